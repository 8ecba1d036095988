/*
 * A map of string parameters together with the request URL, headers and a separate map of files;
 * hasFile tells when the request is to be sent as multipart. getFullLink builds a GET URL from the
 * map entries. The header and file maps are returned directly, so callers add to them in place.
 */
package com.common.httplibrary.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 请求参数，键值对为请求参数，另有请求地址、头部信息和上传的文件
 */
public class RequestParam extends HashMap<String, String> {

    private final String link;
    private final HashMap<String, String> headers = new HashMap<String, String>();
    private final HashMap<String, File> fileMap = new HashMap<String, File>();

    public RequestParam(String link) {
        this.link = link;
    }

    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /** 文件放入文件列表，有文件时以Multipart提交 */
    public File put(String key, File file) {
        // Returns the file previously stored under key, or null; files stay out of the map
        // entries, so getFullLink leaves them out.
        return fileMap.put(key, file);
    }

    public String getLink() {
        return link;
    }

    /** 地址加上URL编码后的参数 */
    public String getFullLink() {
        StringBuilder sb = new StringBuilder(link);
        // The first pair is joined with '?' and the rest with '&'; for example, link "/a" with
        // {q=a b} gives "/a?q=a+b". Pairs come in HashMap order, not insertion order.
        char separator = '?';
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps a checked exception that
            // is not expected.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean hasFile() {
        return !fileMap.isEmpty();
    }

    public HashMap<String, File> getFileMap() {
        return fileMap;
    }
}
