package com.zalveren.miaopai.common.third.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zalveren.miaopai.common.utils.IOUtil;

import java.io.IOException;
import java.io.OutputStream;

public class CropUtil {

    /**
     * Writes the bitmap as a JPEG to uri; false when it could not be written.
     */
    public static boolean saveOutput(Context context, Uri uri, Bitmap bitmap, int quality) {
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.close(out);
        }
    }
}
