/*
 * Wraps another request body so that each chunk written to the network reports upload progress
 * through HttpLoadListener.loading, on the thread that writes the request. Content type and length
 * pass straight through; writeTo puts a counting sink between the wrapped body and the real sink.
 */
package com.common.httplibrary.body;

import com.common.httplibrary.listener.HttpLoadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Description: 包装请求体，写出时在请求线程中报告上传进度
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final HttpLoadListener listener;

    public ProgressRequestBody(RequestBody requestBody, HttpLoadListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per writeTo; an unknown length, which OkHttp gives as -1, makes percent report
        // -1 for every chunk.
        final long total = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count runs over all writes of this one writeTo call: with a total of 1000,
                // writes of 400 and then 600 report 40% and then 100%.
                written += byteCount;
                listener.loading(ProgressResponseBody.percent(written, total), written, total);
            }
        });
        requestBody.writeTo(progressSink);
        // Without the flush, the last bytes could stay in the Okio buffer, never reaching sink and
        // never firing their progress call.
        progressSink.flush();
    }
}
