/*
 * Turns a server reply into the text passed on, or maps a request's IOException; either may throw
 * HttpException.
 */
package com.common.httplibrary.error;

import java.io.IOException;

/**
 * Description: 错误处理，处理服务器返回的数据和请求中的异常，处理不了时抛出HttpException
 */
public interface ErrorHandler {

    String handle(String response) throws HttpException;

    void handle(IOException e) throws HttpException;
}
