/*
 * An IOException that carries a numeric code next to its message, plus ready user-facing messages
 * for common network failures.
 */
package com.common.httplibrary.error;

import java.io.IOException;

/**
 * Description: 网络请求异常，带错误码和提示信息
 */
public class HttpException extends IOException {

    public static final String TIMEOUT_MSG = "网络连接超时，请稍后重试";
    public static final String CONNECT_EXCEPTION = "无法连接服务器，请稍后重试";
    public static final String NETWORK_NOT_NORMAL = "网络异常，请检查网络";
    public static final String THREAD_INTERRUPTED = "请求被中断";
    public static final String REQUEST_FAILURE = "请求失败，请稍后重试";
    public static final String NETWORK_NOT_AVAILABLE = "网络不可用，请检查网络设置";

    /**
     * -1 when the exception is built from a message alone.
     */
    private int code;

    public HttpException(String msg) {
        this(-1, msg);
    }

    public HttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
