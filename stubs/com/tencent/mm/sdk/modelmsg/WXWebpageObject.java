// Stand-in for the WeChat SDK web page share object (the SDK is not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
