/*
 * Queries the MediaStore image table for seven columns, newest first, and turns each row that has
 * a file path into an ImageItem. load() wraps that whole list in one ImageFolder and hands it to
 * the listener synchronously. query() can also be called on its own with any image URI.
 */
package com.zalveren.miaopai.common.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalveren.miaopai.common.listener.OnImagesLoadedListener;
import com.zalveren.miaopai.common.model.ImageFolder;
import com.zalveren.miaopai.common.model.ImageItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads the device's pictures from MediaStore, newest first.
 */
public class ImageDataSource {

    /**
     * The column order here fixes the indexes 0 to 6 read in query(), so adding or moving a column
     * means changing those getters too.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    /**
     * Hands all pictures to the listener as one folder named folderName.
     */
    public static void load(Context context, String folderName, OnImagesLoadedListener listener) {
        ImageFolder all = new ImageFolder();
        all.name = folderName;
        all.path = "/";
        all.images = query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The sort in query() puts the newest picture first, so it becomes the cover; an empty
        // device gives a null cover.
        all.cover = all.images.isEmpty() ? null : all.images.get(0);
        listener.onImagesLoaded(Collections.singletonList(all));
    }

    /**
     * The pictures under uri (a table or a single row); empty when nothing can be read.
     */
    public static ArrayList<ImageItem> query(Context context, Uri uri) {
        ArrayList<ImageItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver can return null instead of a cursor; the caller then gets an empty list.
        if (cursor == null) return items;
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                // Rows without a file path are skipped, so the list can be shorter than the
                // cursor.
                if (item.path == null) continue;
                item.name = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.mimeType = cursor.getString(5);
                item.addTime = cursor.getLong(6);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
