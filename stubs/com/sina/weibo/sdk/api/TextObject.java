// Stand-in for the Weibo SDK text share object (the SDK is not served by any registry).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
