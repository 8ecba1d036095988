// Stand-in for the Weibo SDK share answer (the SDK is not served by any registry).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 = OK, 1 = cancelled, 2 = failed. */
    public int errCode;
    public String transaction;
}
