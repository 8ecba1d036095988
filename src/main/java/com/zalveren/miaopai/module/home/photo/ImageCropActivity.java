/*
 * Crops the first image that the shared picker has selected and returns the result to the calling
 * screen. onCreate reads the aspect ratio and output size from the picker singleton and sets up
 * the crop view. The menu action saves the cropped bitmap to a JPEG file in a cache folder, swaps
 * it in for the first selected item, and returns the list. Back cancels.
 */
package com.zalveren.miaopai.module.home.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.common.model.ImageItem;
import com.zalveren.miaopai.common.picker.ImagePicker;
import com.zalveren.miaopai.common.third.crop.CropUtil;
import com.zalveren.miaopai.common.third.crop.CropView;
import com.zalveren.miaopai.common.utils.FileUtil;
import com.zalveren.miaopai.common.utils.Tip;

import java.io.File;
import java.util.ArrayList;

/**
 * @description 图片裁剪保存
 */
public class ImageCropActivity extends CustomToolBarActivity {

    private CropView cropView;
    private ArrayList<ImageItem> mImageItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setTitle(getString(R.string.photo_crop));
        ImagePicker picker = ImagePicker.getInstance();



        setMenuText(getString(R.string.complete));

        cropView = (CropView) findViewById(R.id.crop_image);

        final int mOutputX = picker.getOutPutX();
        final int mOutputY = picker.getOutPutY();
        int focusWidth = picker.getFocusWidth();
        int focusHeight = picker.getFocusHeight();
        // This list comes from the picker and is changed in place in onMenu. It must hold at least
        // one item, or get(0) throws.
        mImageItems = picker.getSelectedImages();
        String path = mImageItems.get(0).path;

        cropView.of(Uri.fromFile(new File(path)))
                .withAspect(focusWidth, focusHeight)
                .withOutputSize(mOutputX, mOutputY)
                .initialize(this);
    }

    @Override
    public void onBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onMenu() {
        Bitmap out = cropView.getOutput();
        // If no cropped bitmap is available, the activity closes without setting a result.
        if (out == null) {
            Tip.show(R.string.crop_error);
            finish();
        } else {
            File dir = FileUtil.getCacheFileByType(this, "crop");
            File saveFile = FileUtil.createFile(dir, "IMG_", ".jpg");
            Uri saveUri = Uri.fromFile(saveFile);
            CropUtil.saveOutput(this, saveUri, out, 100);
            // Removing index 0 and then appending puts the cropped copy at the end. With a single
            // selected image, the returned list holds only the cropped file.
            mImageItems.remove(0);
            ImageItem imageItem = new ImageItem();
            imageItem.path = saveUri.getPath();
            mImageItems.add(imageItem);
            Intent intent = new Intent();
            intent.putExtra("extra_result_items", mImageItems);
            // The caller must check for RESULT_CODE_ITEMS and read the list under
            // "extra_result_items".
            setResult(ImageGridActivity.RESULT_CODE_ITEMS, intent);
            finish();
        }
    }



}
