// Stand-in for the WeChat SDK answer base class (the SDK is not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 = OK, -2 = cancelled by the user. */
    public int errCode;
    public String errStr;
    public String transaction;
}
