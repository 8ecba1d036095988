/*
 * Wraps one shared OkHttpClient for GET, form POST, multipart POST, JSON POST and file download.
 * Each of the first four has a blocking form that returns the body text and an asynchronous form
 * that reports to an HttpListener. init must run first: it sets the client, a main-thread Handler
 * and the ErrorHandler that the other methods read. Blocking calls go through execute and
 * getResultByResponse. Async calls go through sendRequest, which posts onStart and enqueues an
 * HttpCallback that later posts onSuccess or onFailure, then onStop, on the main thread. Text
 * results pass through the ErrorHandler before reaching callers.
 */
package com.common.httplibrary.http;

import android.os.Handler;
import android.os.Looper;

import com.common.httplibrary.body.ProgressRequestBody;
import com.common.httplibrary.body.ProgressResponseBody;
import com.common.httplibrary.error.ErrorHandler;
import com.common.httplibrary.error.HttpException;
import com.common.httplibrary.listener.HttpListener;
import com.common.httplibrary.listener.HttpLoadListener;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp请求
 */
class OkHttpUtil {

    private static final int CONNECT_TIMEOUT    = 10;   // 连接超时时间,单位：s
    private static final int READ_TIMEOUT       = 20;   // 读取超时时间,单位：s
    private static final int WRITE_TIMEOUT      = 10;   // 写入超时时间,单位：s
    /**
     * Marker passed as the result to signal failure; onResult compares the result against it to
     * choose onFailure over onSuccess.
     */
    private static final String FALSE           = "tag_false";       //请求失败标识
    private static final String TRUE            = "true";

    // 请求体的数据类型
    private static final MediaType MEDIA_TYPE_JSON      = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_ATTACH    = MediaType.parse("application/octet-stream");

    /**
     * Set by init and shared by every request; the client and handler are used without a null
     * check, so init must come before any request.
     */
    private static OkHttpClient mOkHttpClient;
    private static Handler mHandler;
    private static ErrorHandler mErrorHandler;

    /**
     * 初始化OkHttp请求
     */
    static void init(ErrorHandler errorHandler) {

        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).build();

        mHandler = new Handler(Looper.getMainLooper());  //OkHttp返回的数据在子线程中，需要通过handler传回主线程中

        mErrorHandler = errorHandler;
    }

    /**
     * 获取Handler
     */
    static Handler getHandler() {
        return mHandler;
    }

    /**
     * 同步请求执行Get请求
     */
    static String executeGet(String url) throws IOException {
        return executeGet(url, null);
    }

    /**
     * 同步请求执行Get请求
     */
    static String executeGet(String url, Map<String, String> params) throws IOException {
        // Params go into the query string, so the GET carries no body; the call then runs on the
        // calling thread.
        url = mergeUrlAndParams(url, params);
        Request request = builderRequest(url);
        Response response = execute(request);
        return getResultByResponse(response);
    }

    /**
     * 异步请求执行Get请求
     */
    static void enqueueGet(String url, Map<String, String> params, HttpListener httpListener) {
        url = mergeUrlAndParams(url, params);
        Request request = builderRequest(url);
        sendRequest(request, httpListener);
    }


    /**
     * 同步请求执行Post请求
     */
    static String executePost(String url, Map<String, String> params) throws IOException {

        mergeUrlAndParams(url, params);
        // Params become a url-encoded form body; params must not be null here, since its entries
        // are read directly.
        RequestBody requestBody = builderFormBody(params);

        Request request = builderRequest(url, requestBody);
        Response response = execute(request);
        return getResultByResponse(response);
    }

    /**
     * 异步请求执行Post请求
     */
    static void enqueuePost(String url, Map<String, String> params, HttpListener httpListener) {
        mergeUrlAndParams(url, params);
        RequestBody requestBody = builderFormBody(params);

        Request request = builderRequest(url, requestBody);
        sendRequest(request, httpListener);
    }

    /**
     * 同步请求执行Multipart提交, Post请求
     */
    static String executePost(String url, Map<String, String> param, Map<String, File> file) throws IOException {
        mergeUrlAndParams(url, param);
        RequestBody requestBody = builderMultipartBody(param, file);
        Request request = builderRequest(url, requestBody);
        Response response = execute(request);
        return getResultByResponse(response);
    }

    /**
     * 异步请求执行Multipart提交, Post请求
     */
    static void enqueuePost(String url, Map<String, String> params, Map<String, File> file, HttpListener httpListener) {
        mergeUrlAndParams(url, params);

        Request request;

        RequestBody requestBody = builderMultipartBody(params, file); //构造请求体
        if(httpListener instanceof HttpLoadListener) { //上传文件监听
            requestBody = new ProgressRequestBody(requestBody, (HttpLoadListener) httpListener); //对上传文件，增加回调监听
            request = builderRequest(url, requestBody);
        }

        else {
            request = builderRequest(url, requestBody);
        }

        sendRequest(request, httpListener);
    }

    /**
     * 同步请求执行Post请求,json格式
     */
    static String executePost(String url, String json) throws IOException {
        // The JSON text is sent as given, typed application/json with utf-8; nothing is added to
        // the URL.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        Request request = builderRequest(url, body);
        Response response = execute(request);
        return getResultByResponse(response);
    }

    /**
     * 异步请求执行Post请求,json格式
     */
    static void enqueuePost(String url, String json, HttpListener httpListener) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);

        Request request = builderRequest(url, body);
        sendRequest(request, httpListener);
    }

    /**
     * 下载文件
     */
    static void downloadAsync(final String downloadUrl, final String localFilePath, HttpLoadListener httpListener) {
        LogUtil.getInstance().e(downloadUrl);
        //开始回传
        onCallStart(httpListener);
        // Downloads use GET; passing localFilePath to HttpCallback makes it write the body to that
        // file instead of returning it as text.
        Request request = builderRequest(downloadUrl);
        // A client is derived for this call so the progress interceptor wraps only this download's
        // response body; it keeps the base client's timeouts and settings.
        addProgressResponseListener(mOkHttpClient, httpListener).newCall(request).enqueue(new HttpCallback(localFilePath, httpListener));
    }


    /**
     * 同步执行请求
     */
    private static Response execute(Request request) throws IOException {
        Response response = null;

        try {
            // If mErrorHandler takes the exception without throwing, the exception is thrown as it is.
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            if(mErrorHandler == null ) {//如果没有指定错误处理对象
                throw e;
            }
            // handle may throw its own exception, which then leaves this method in place of e.
            mErrorHandler.handle(e);
            throw e;
        }

        return response;
    }

    /**
     * 发送异步请求
     */
    static void sendRequest(Request request, HttpListener httpListener) {
        // onStart is posted to the main looper before the call is enqueued, and results are posted
        // to the same handler later, so onStart runs first.
        onCallStart(httpListener);
        enqueue(request, new HttpCallback(httpListener));
    }

    /**
     * 发送异步请求
     */
    private static void enqueue(Request request, Callback responseCallback) {
        mOkHttpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * 创建Get请求对象
     */
    private static Request builderRequest(String url) {
        // A null body leaves the builder's default method, GET.
        return builderRequest(url, null);
    }

    /**
     * 创建post请求对象
     */
    private static Request builderRequest(String url, RequestBody requestBody) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        // Any non-null body turns the request into a POST.
        if(requestBody != null) {
            builder.post(requestBody);
        }

        return builder.build();
    }

    /**
     * 构建一个form表单
     */
    private static FormBody builderFormBody(Map<String, String> params) {
        // 1、构建FormBody.Builder提交表单键值对
        FormBody.Builder builder = new FormBody.Builder();

        // 2、设置要提交的键值对
        Set<Map.Entry<String, String>> sets = params.entrySet();
        // Each entry becomes one form field; FormBody.Builder.add url-encodes keys and values,
        // unlike the query string built by mergeUrlAndParams.
        for (Map.Entry<String, String> entry : sets) {
            builder.add(entry.getKey(), entry.getValue());
        }

        return builder.build();
    }

    /**
     * 构建一个Multipart表单
     */
    private static MultipartBody builderMultipartBody(Map<String, String> params, Map<String, File> fileMap) {
        // 1、构建MultipartBody.Builder提交表单键值对
        MultipartBody.Builder builder = new MultipartBody.Builder();

        // 2、设置表单为Multipart
        builder.setType(MultipartBody.FORM);

        // 3、设置参数
        Set<Map.Entry<String, String>> sets = params.entrySet();
        // Text params are added first as plain form-data parts, then the files follow.
        for (Map.Entry<String, String> entry : sets) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        // 4、设置文件
        Set<Map.Entry<String, File>> fileSets = fileMap.entrySet();
        for (Map.Entry<String, File> entry : fileSets) {
            File file = entry.getValue();

            // Missing paths and directories are skipped silently, so the body can hold fewer files
            // than the map.
            if (!file.exists() || !file.isFile()) continue;
            LogUtil.getInstance().e(file.getAbsolutePath());

            // Example: key "avatar" mapped to /sdcard/a.png gives a part named avatar with
            // filename a.png and type application/octet-stream.
            builder.addFormDataPart(
                    entry.getKey(), //表单字段名
                    file.getName(),
                    RequestBody.create(MEDIA_TYPE_ATTACH, file));
        }

        return builder.build();
    }

    /**
     * 由Response获取响应的结果
     */
    private static String getResultByResponse(Response response) throws IOException {

        // Any non-2xx status becomes HttpException; the body is closed unread.
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpException(HttpException.REQUEST_FAILURE);
        }

        // string() reads the whole body into memory and closes it; the text then goes to the
        // ErrorHandler, whose return value is what the caller receives.
        String result = response.body().string();
        LogUtil.getInstance().e(result);

        return mErrorHandler.handle(result);
    }

    /**
     * 合并Url和参数
     */
    private static String mergeUrlAndParams(String url, Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();

        // Null or empty params return the URL unchanged, with no '?' added.
        if(params == null || params.size() == 0) {
            stringBuilder.append(url);
        }

        else {
            // Pairs are joined as given, without URL encoding (callers encode free text such as a
            // search key themselves): "/api" with {id=1, n=2} gives
            // "/api?id=1&n=2". The order follows the map's iteration.
            stringBuilder.append(url).append("?");
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());

                // The separator goes only between pairs, so no trailing '&' is left.
                if (iterator.hasNext()) {
                    stringBuilder.append("&");
                }
            }
        }

        url = stringBuilder.toString();

        LogUtil.getInstance().e(url);

        return url;
    }





    /**
     * Returns the client set by init, or null if init has not run.
     */
    static OkHttpClient getOkHttpClient()     //暴露的接口
    {
        return mOkHttpClient;
    }

    /**
     * 回调，开始请求
     */
    static void onCallStart(final HttpListener httpListener) {
        // The listener is checked inside the Runnable, so onStart, when there is a listener, runs
        // on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(httpListener != null) {
                    httpListener.onStart();
                }
            }
        });
    }

    /**
     * 网络请求结果回调
     */
    private static class HttpCallback implements Callback {

        /**
         * Non-null only for downloads; it selects the branch in onResponse that saves the body to
         * this path.
         */
        private String downFilePath;
        private HttpListener httpListener;

        private HttpCallback(HttpListener httpListener) {
            this(null, httpListener);
        }

        private HttpCallback(String downFilePath, HttpListener httpListener) {
            this.downFilePath = downFilePath;
            this.httpListener = httpListener;
        }

        @Override
        public void onFailure(Call call, IOException e) { //错误处理
            try {
                // An HttpException the handler throws is passed on; when it returns normally, the
                // original exception is.
                if (mErrorHandler != null) {
                    mErrorHandler.handle(e); //由错误处理对象处理
                    onResult(FALSE, e);
                }

                else {
                    onResult(FALSE, e);
                }

            } catch (HttpException httpException) {
                onResult(FALSE, httpException);
            }
        }

        @Override
        public void onResponse(Call call, Response response)  { //请求成功
            try {
                String result =  null;

                if (downFilePath != null) { //下载文件
                    // An error status fails like any other request and writes no file.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new HttpException(HttpException.REQUEST_FAILURE);
                    }
                    // Util.write copies the stream and closes both ends; the listener then
                    // receives the local path as its result, not the body.
                    Util.write(response.body().byteStream(), new File(downFilePath));
                    LogUtil.getInstance().e("download success:" + downFilePath);
                    result = downFilePath;
                }

                else {
                    // Other responses take the same status check and ErrorHandler step as blocking
                    // calls.
                    result = getResultByResponse(response);
                }

                onResult(result, null);

            } catch (IOException e) {
                // A failure while reading or saving the body is reported like a network failure,
                // through the FALSE marker.
                onResult(FALSE, e);
            }
        }

        /**
         * Called on OkHttp's thread; with a null listener nothing is posted, otherwise one of
         * onFailure or onSuccess runs on the main thread, then onStop.
         */
        private void onResult(final String result, final IOException e) {
            if (httpListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {                          //在主线程中执行
                        if (FALSE.equals(result)) { //请求失败
                            httpListener.onFailure(e);

                        } else {
                            httpListener.onSuccess(result);     //成功，并返回结果
                        }

                        httpListener.onStop();
                    }
                });
            }
        }
    }

    /**
     * Wraps each network response body in ProgressResponseBody so reading it reports progress to
     * progressListener; the returned client is a copy of client with this interceptor added.
     */
    private static OkHttpClient addProgressResponseListener(OkHttpClient client, final HttpLoadListener progressListener) {
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                //拦截
                Response originalResponse = chain.proceed(chain.request());
                //包装响应体并返回
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressListener)).build();
            }
        }).build();
    }
}
