package com.zalveren.miaopai.scratchpk;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.ImageItem;
import com.zalveren.miaopai.common.picker.FrescoImageLoader;
import com.zalveren.miaopai.common.picker.ImagePicker;
import com.zalveren.miaopai.common.third.crop.CropView;
import com.zalveren.miaopai.module.home.photo.ImageCropActivity;
import com.zalveren.miaopai.module.home.photo.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerScratchTest {
    public static class Media extends android.content.ContentProvider {
        static android.database.Cursor cursor;
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return cursor; }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
    @Test
    public void chain() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        Bitmap b = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name", "_size", "width", "height", "mime_type", "date_added"});
        c.addRow(new Object[]{f.getPath(), "p.jpg", f.length(), 1000, 600, "image/jpeg", 100L});
        Media.cursor = c; android.content.pm.ProviderInfo pi = new android.content.pm.ProviderInfo(); pi.authority = "media"; Robolectric.buildContentProvider(Media.class).create(pi);
        ImagePicker p = ImagePicker.getInstance();
        p.setImageLoader(new FrescoImageLoader());
        p.setOutPutX(800); p.setOutPutY(800); p.setFocusWidth(320); p.setFocusHeight(320);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) grid.findViewById(R.id.rv_images);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(2, rv.getChildCount());
        rv.getChildAt(1).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ImageCropActivity> cc = Robolectric.buildActivity(ImageCropActivity.class, next).setup();
        ImageCropActivity crop = cc.get();
        CropView cv = (CropView) crop.findViewById(R.id.crop_image);
        cv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        cv.layout(0, 0, 1080, 1600);
        // drag and pinch-ish
        long t = 0;
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 300, 800, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 100, 800, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, 100, 800, 0));
        cv.computeScroll();
        crop.findViewById(R.id.tv_menu).performClick();
        assertEquals(1004, shadowOf(crop).getResultCode());
        Intent res = shadowOf(crop).getResultIntent();
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) res.getSerializableExtra("extra_result_items");
        File outF = new File(items.get(0).path);
        assertTrue(outF.exists());
        BitmapFactory.Options o = new BitmapFactory.Options(); o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outF.getPath(), o);
        assertEquals(800, o.outWidth); assertEquals(800, o.outHeight);
        Bitmap ob = BitmapFactory.decodeFile(outF.getPath());
        int px = ob.getPixel(400, 400);
        System.out.println("PIXEL " + Integer.toHexString(px) + " size " + outF.length());
        shadowOf(grid).receiveResult(next, 1004, res);
        assertTrue(grid.isFinishing());
        assertEquals(1004, shadowOf(grid).getResultCode());
    }
}
