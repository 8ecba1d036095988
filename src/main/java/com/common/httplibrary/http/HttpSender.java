/*
 * Static wrapper over OkHttpUtil for GET, POST, header-only GET requests and file downloads. Apart
 * from init, sendRequest and the two getters, each method first checks connectivity. The
 * synchronous variants let the resulting HttpException propagate. The callback variants catch it
 * and pass it to callback.onFailure, so no request is started. init hands the ErrorHandler to
 * OkHttpUtil.
 */
package com.common.httplibrary.http;

import android.os.Handler;

import com.common.httplibrary.error.ErrorHandler;
import com.common.httplibrary.error.HttpException;
import com.common.httplibrary.listener.HttpListener;
import com.common.httplibrary.listener.HttpLoadListener;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Description: 网络请求入口
 */
public class HttpSender {

    public static void init(ErrorHandler errorHandler) {
        OkHttpUtil.init(errorHandler);
    }

    // ===================== doGet ==========================
    public static String doGet(RequestParam params) throws IOException {
        validationNetwork();
        return OkHttpUtil.executeGet(params.getLink(), params);
    }

    public static void doGet(RequestParam params, HttpListener callback) {
        try {
            validationNetwork();
            OkHttpUtil.enqueueGet(params.getLink(), params, callback);
        } catch (HttpException e) {
            callback.onFailure(e);
        }
    }

    public static void doGetJson(RequestParam params, HttpListener callback) {
        try {
            validationNetwork();
            Request.Builder builder = new Request.Builder();
            // Uses getFullLink instead of getLink. Only the URL and headers from params go into
            // the request, which is then given directly to OkHttpUtil.sendRequest.
            builder.url(params.getFullLink());
            // 添加头部信息
            Map<String, String> headersMap = params.getHeaders();
            Set<Map.Entry<String, String>> entrySet = headersMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            OkHttpUtil.sendRequest(builder.build(), callback);
        } catch (HttpException e) {
            callback.onFailure(e);
        }
    }

    // ===================== doPost ==========================
    public static String doPost(String url, String jsonString) throws IOException {
        validationNetwork();
        return OkHttpUtil.executePost(url, jsonString);
    }

    public static void doPost(String url, String jsonString, HttpListener callback) {
        try {
            validationNetwork();
            OkHttpUtil.enqueuePost(url, jsonString, callback);
        } catch (HttpException e) {
            callback.onFailure(e);
        }
    }

    public static String doPost(RequestParam params) throws IOException {
        validationNetwork();
        // The file map is passed as an extra argument only when hasFile is true; otherwise the
        // plain params overload handles the post.
        return (!params.hasFile()) ? OkHttpUtil.executePost(params.getLink(), params) : OkHttpUtil.executePost(params.getLink(), params, params.getFileMap());
    }

    public static void doPost(RequestParam params, HttpListener callback) {
        try {
            validationNetwork();
            // Makes the same choice between the file and no-file overloads as the synchronous
            // doPost, here with a callback.
            if (!params.hasFile()) {
                OkHttpUtil.enqueuePost(params.getLink(), params, callback);
            } else {
                OkHttpUtil.enqueuePost(params.getLink(), params, params.getFileMap(), callback);
            }
        } catch (HttpException e) {
            callback.onFailure(e);
        }
    }

    public static void downloadFile(String url, String destinationFilePath, HttpLoadListener callback) {
        try {
            validationNetwork();
            OkHttpUtil.downloadAsync(url, destinationFilePath, callback);
        } catch (HttpException e) {
            callback.onFailure(e);
        }
    }

    public static Handler getHandler() {
        return OkHttpUtil.getHandler();
    }

    public static OkHttpClient getOkHttpClient() {
        return OkHttpUtil.getOkHttpClient();
    }

    /**
     * Unlike the other request methods, this one does no connectivity check before handing the
     * request over.
     */
    public static void sendRequest(Request request, HttpListener callback) {
        OkHttpUtil.sendRequest(request, callback);
    }

    private static void validationNetwork() throws HttpException {
        // A failed Util.validationNetwork check becomes an HttpException with
        // NETWORK_NOT_AVAILABLE, which callers either rethrow or route to onFailure.
        if (!Util.validationNetwork()) {
            throw new HttpException(HttpException.NETWORK_NOT_AVAILABLE);
        }
    }
}
