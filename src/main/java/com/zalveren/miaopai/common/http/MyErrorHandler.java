package com.zalveren.miaopai.common.http;

import com.common.httplibrary.error.HttpException;
import com.common.httplibrary.error.SimpleErrorHandlerImpl;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Unwraps the server's reply {"code":0,"msg":"","data":...} and returns only data: an object or
 * array as JSON text, a bare value (e.g. 1) as its text. A code other than 0 and an empty data
 * (none, [] or "": "no data", "no more") throw HttpException, so empty pages reach onFailure.
 * Network errors are mapped as in SimpleErrorHandlerImpl, which always throws.
 */
public class MyErrorHandler extends SimpleErrorHandlerImpl {

    @Override
    public String handle(String response) throws HttpException {
        JsonObject reply = null;
        try {
            reply = new Gson().fromJson(super.handle(response), JsonObject.class);
        } catch (RuntimeException e) {
            // not JSON: told below
        }
        if (reply == null) {
            throw new HttpException(-1, "服务器返回信息有误");
        }
        int code = reply.has("code") ? reply.get("code").getAsInt() : -1;
        if (code != 0) {
            throw new HttpException(code, reply.has("msg") ? reply.get("msg").getAsString() : "");
        }
        JsonElement data = reply.get("data");
        if (data == null || data.isJsonNull() || data.isJsonArray() && data.getAsJsonArray().size() == 0
                || data.isJsonPrimitive() && data.getAsString().isEmpty()) {
            throw new HttpException(-1, "暂无数据");
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
