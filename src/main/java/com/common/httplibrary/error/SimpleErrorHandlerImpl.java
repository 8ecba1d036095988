/*
 * Default ErrorHandler. It passes non-empty server responses through unchanged. It turns every
 * IOException into an HttpException with a fixed message that depends on the exception type, so
 * the handle method always throws.
 */
package com.common.httplibrary.error;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SimpleErrorHandlerImpl implements ErrorHandler {

    /**
     * 处理服务器返回的数据
     * @param response
     * @return 返回处理后的数据
     */
    @Override
    public String handle(String response) throws HttpException{
        // TextUtils.isEmpty is true for both null and "", so either one is rejected with code -1.
        if (TextUtils.isEmpty(response)) {
            throw new HttpException(-1, "服务器返回信息为空");
        }
        return response;
    }

    /**
     * 处理网络请求过程中的异常，如果处理不了，则需要抛出HttpException
     * @param e
     */
    @Override
    public void handle(IOException e) throws HttpException {
        // This check must come first. SocketTimeoutException extends InterruptedIOException, so
        // checking later would turn timeouts into the thread-interrupted message.
        if (e instanceof SocketTimeoutException) {
            throw new HttpException(408, HttpException.TIMEOUT_MSG);
        } else if (e instanceof ConnectException) {
            throw new HttpException(HttpException.CONNECT_EXCEPTION);
        } else if (e instanceof UnknownHostException) {
            throw new HttpException(HttpException.NETWORK_NOT_NORMAL);
        } else if (e instanceof InterruptedIOException) {
            throw new HttpException(HttpException.THREAD_INTERRUPTED);
        } else if (e.getMessage() != null && e.getMessage().startsWith("unexpected end of stream")) {
            throw new HttpException(HttpException.REQUEST_FAILURE);
        } else {
            // Any other IOException keeps its own message, which may be null.
            throw new HttpException(e.getMessage());
        }
    }
}
