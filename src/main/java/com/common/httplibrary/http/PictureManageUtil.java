/*
 * Shrinks images before upload. For each file, the size is read without decoding pixels, a
 * power-of-two sample size is chosen so that the longest side ends up at most 1280 px, and the
 * decoded bitmap is saved as a quality-80 JPEG in a cache directory. compressFiles calls compress
 * for each entry and keeps only the successes, under their original keys.
 */
package com.common.httplibrary.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 图片压缩
 */
class PictureManageUtil {

    /** 压缩后图片的最长边，单位：px */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 把每张图片缩小并压缩为jpg放到cacheDir中，返回压缩后的文件(键不变)，压缩失败的图片不在其中
     */
    static Map<String, File> compressFiles(Map<String, File> photos, String cacheDir) {
        Map<String, File> result = new HashMap<String, File>();
        File dir = new File(cacheDir);
        // When the directory neither exists nor can be created, an empty map is returned and
        // nothing is compressed.
        if (!dir.isDirectory() && !dir.mkdirs()) return result;

        for (Map.Entry<String, File> entry : photos.entrySet()) {
            // The current time in the name keeps files from earlier runs from being overwritten.
            File file = new File(dir, System.currentTimeMillis() + "_" + entry.getKey() + ".jpg");
            if (compress(entry.getValue(), file)) {
                result.put(entry.getKey(), file);
            }
        }
        return result;
    }

    private static Bitmap decode(File photo, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(photo)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean compress(File photo, File target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(photo, options);
        // For an unreadable or non-image file the bounds stay unset and are not positive, so the
        // file is skipped.
        if (options.outWidth <= 0 || options.outHeight <= 0) return false;

        // 按2的倍数缩小，直到最长边不超过MAX_SIDE
        int sampleSize = 1;
        // Example: a 4000x3000 image gives 4000, then 2000, then 1000, which is not above 1280, so
        // sampleSize is 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // This flag must be cleared, or the second decode would again read only the bounds and
        // return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(photo, options);
        if (bitmap == null) return false;

        try (FileOutputStream out = new FileOutputStream(target)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            LogUtil.getInstance().e("compress failure:" + photo.getAbsolutePath());
            return false;
        } finally {
            // Frees the pixel memory whether the JPEG write succeeds, fails or throws.
            bitmap.recycle();
        }
    }
}
