package com.zalveren.miaopai.common.http;

import com.common.httplibrary.http.HttpSender;
import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.HttpListener;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.google.gson.Gson;

/**
 * The app's requests, handed on to HttpSender. A null listener is allowed: the answer is then
 * dropped.
 */
public class HttpUtil {

    public static void doGet(RequestParam params, HttpListener listener) {
        HttpSender.doGet(params, orEmpty(listener));
    }

    public static void doPost(RequestParam params, HttpListener listener) {
        HttpSender.doPost(params, orEmpty(listener));
    }

    public static void doGetJson(RequestParam params, HttpListener listener) {
        HttpSender.doGetJson(params, orEmpty(listener));
    }

    /**
     * The parameters go as a JSON object body, e.g. {"type":"1","userIdx":"7"}.
     */
    public static void doPostJson(RequestParam params, HttpListener listener) {
        HttpSender.doPost(params.getLink(), new Gson().toJson(params), orEmpty(listener));
    }

    private static HttpListener orEmpty(HttpListener listener) {
        return listener != null ? listener : new SimpleHttpListener();
    }
}
