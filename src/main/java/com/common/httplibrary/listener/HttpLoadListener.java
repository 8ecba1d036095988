/*
 * Adds progress reports, where the percentage may be -1 when the total size is unknown.
 */
package com.common.httplibrary.listener;

/**
 * Description: 上传/下载回调，loading在传输线程中报告进度(百分比，已传输大小，总大小)
 */
public interface HttpLoadListener extends HttpListener {

    void loading(int progress, long currentSize, long fileSize);
}
