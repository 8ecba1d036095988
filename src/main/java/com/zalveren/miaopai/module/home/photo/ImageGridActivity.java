/*
 * Lists device images in a three-column grid and turns one chosen image into a crop request.
 * Images arrive from ImageDataSource.load through onImagesLoaded, and a tap on an item or on the
 * camera cell comes back through onImageItemClick. A picked or photographed image becomes the only
 * entry of ImagePicker's shared selected list before ImageCropActivity starts. A crop that returns
 * RESULT_CODE_ITEMS is passed to this activity's caller unchanged. mTakeUri holds the MediaStore
 * row between launching the camera and receiving its result.
 */
package com.zalveren.miaopai.module.home.photo;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.base.Title;
import com.zalveren.miaopai.common.listener.OnImageItemClickListener;
import com.zalveren.miaopai.common.listener.OnImagesLoadedListener;
import com.zalveren.miaopai.common.model.ImageFolder;
import com.zalveren.miaopai.common.model.ImageItem;
import com.zalveren.miaopai.common.picker.ImageDataSource;
import com.zalveren.miaopai.common.picker.ImagePicker;
import com.zalveren.miaopai.common.utils.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 选择图片：手机里的图片（最新在前），点一张即进入裁剪，裁剪结果（1004, "extra_result_items"）原样返回
 */
public class ImageGridActivity extends CustomToolBarActivity implements OnImagesLoadedListener,
        OnImageItemClickListener {
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_CROP = 1002;
    public static final int RESULT_CODE_ITEMS = 1004;

    private ImageGridAdapter mAdapter;
    /**
     * The MediaStore row the camera writes into.
     */
    private Uri mTakeUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ImageGridAdapter(this, ImagePicker.getInstance().isShowCamera(), this);
        recyclerView.setAdapter(mAdapter);
        ImageDataSource.load(this, getString(R.string.picker_all_images), this);
    }

    @Override
    protected Title initTitle() {
        return new Title(R.string.picker_title);
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // Only the first folder in the loaded list is shown.
        mAdapter.setImages(imageFolders.get(0).images);
    }

    /**
     * A null item is the camera cell.
     */
    @Override
    public void onImageItemClick(View view, ImageItem imageItem, int position) {
        // The camera cell and the image cells share this callback, told apart only by the null
        // item.
        if (imageItem == null) {
            takePicture();
        } else {
            crop(imageItem);
        }
    }

    private void crop(ImageItem imageItem) {
        // The crop intent carries no extras, so this shared list is how the chosen image is handed
        // over; clearing it first leaves exactly one item.
        ArrayList<ImageItem> selected = ImagePicker.getInstance().getSelectedImages();
        selected.clear();
        selected.add(imageItem);
        startActivityForResult(new Intent(this, ImageCropActivity.class), REQUEST_CROP);
    }

    private void takePicture() {
        // An empty row is created first so the camera has a content Uri to write into; null means
        // the insert failed.
        mTakeUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (mTakeUri == null) {
            Tip.show(R.string.picker_camera_error);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakeUri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app, the empty row would be left in MediaStore, so it is removed.
            getContentResolver().delete(mTakeUri, null, null);
            mTakeUri = null;
            Tip.show(R.string.picker_camera_error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a crop that ends with 1004 closes this screen; any other crop result leaves the
        // grid open for another pick.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_CODE_ITEMS) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA && mTakeUri != null) {
            // A cancelled shot skips the query; an OK one reads back the row the camera was told
            // to fill.
            List<ImageItem> taken = resultCode == RESULT_OK
                    ? ImageDataSource.query(this, mTakeUri) : new ArrayList<ImageItem>();
            // Nothing read back means the placeholder row holds no photo, so it is deleted rather
            // than left behind.
            if (taken.isEmpty()) {
                getContentResolver().delete(mTakeUri, null, null);
            } else {
                crop(taken.get(0));
            }
            // Cleared so that a later camera result without a fresh takePicture fails the mTakeUri
            // check and is ignored.
            mTakeUri = null;
        }
    }
}
