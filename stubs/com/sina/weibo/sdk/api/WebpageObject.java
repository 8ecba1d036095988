// Stand-in for the Weibo SDK web page share object (the SDK is not served by any registry).
package com.sina.weibo.sdk.api;

public class WebpageObject {
    public String actionUrl;
    public String title;
    public String description;
}
