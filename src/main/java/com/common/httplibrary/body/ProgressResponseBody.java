/*
 * Wraps a response body so that reading it reports download progress through
 * HttpLoadListener.loading, on the reading thread. source() builds one counting source on first
 * use and returns that same source afterwards, so the count carries on across calls. percent is
 * shared with ProgressRequestBody.
 */
package com.common.httplibrary.body;

import com.common.httplibrary.listener.HttpLoadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Description: 包装响应体，读取时在请求线程中报告下载进度
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final HttpLoadListener listener;
    /**
     * Created lazily by source(); keeping it means every later source() call shares one running
     * count.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, HttpLoadListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    /** 百分比，总大小未知时为-1 */
    static int percent(long current, long total) {
        // Integer division truncates: 250 of 1000 bytes gives 25, and 999 of 1000 gives 99; a
        // total of 0 or below gives -1.
        return total > 0 ? (int) (current * 100 / total) : -1;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // -1 marks the end of the stream, so it is neither added to the count nor
                    // reported.
                    if (count != -1) {
                        read += count;
                        long total = contentLength();
                        listener.loading(percent(read, total), read, total);
                    }
                    return count;
                }
            });
        }
        return bufferedSource;
    }
}
