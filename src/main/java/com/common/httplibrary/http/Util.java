/*
 * Helpers for the HTTP layer: copying a stream into a file or another stream, checking for a
 * usable network through the library's Context, and showing a short toast.
 */
package com.common.httplibrary.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.common.httplibrary.HttpLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Util {

    static void write(InputStream is, File file) throws IOException {
        write(is, new FileOutputStream(file));
    }

    static void write(InputStream is, OutputStream os) throws IOException {
        // Copies in 8192-byte chunks, writing only the bytes each read returned: a 10000-byte
        // stream is written as 8192 then 1808 bytes.
        byte[] bytes = new byte[8192];
        int readLength = 0;

        try {
            while ((readLength = is.read(bytes, 0, bytes.length)) != -1) {
                os.write(bytes, 0, readLength);
            }
        } finally {
            // Both streams are closed, whether the copy completes or fails.
            is.close();
            os.close();
        }
    }

    /**
     * 验证手机是否有可用网络
     */
    static boolean validationNetwork() {
        Context context = HttpLibrary.getContext();

        // Without a Context the check is skipped and true is returned; with one, a missing or
        // unavailable active network gives false.
        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                return false;
            }
        }

        return true;
    }

    static void show(String content) {
        Toast.makeText(HttpLibrary.getContext(), content,  Toast.LENGTH_SHORT).show();
    }
}
