/*
 * Shows a list of image items as a three-column grid of square thumbnails, with an optional camera
 * cell at position 0. getItem maps an adapter position back to a list index, shifting by one when
 * the camera cell is present. onBindViewHolder treats a null item as the camera cell and switches
 * which child view is visible. setImages replaces the backing list and redraws every cell, and
 * thumbnails load through the ImagePicker's image loader at the cell size.
 */
package com.zalveren.miaopai.module.home.photo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.listener.OnImageItemClickListener;
import com.zalveren.miaopai.common.model.ImageItem;
import com.zalveren.miaopai.common.picker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Square cells, three a row; with the camera cell first when it is shown. A tap goes to the
 * listener with the item, or null for the camera cell.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {
    private final Activity mActivity;
    private final boolean mShowCamera;
    private final OnImageItemClickListener mListener;
    /**
     * One third of the screen width in pixels, used as both the cell height and the thumbnail load
     * size so cells stay square; for example, 1080 px wide gives 360.
     */
    private final int mCellSize;
    private List<ImageItem> mImages = new ArrayList<>();

    public ImageGridAdapter(Activity activity, boolean showCamera, OnImageItemClickListener listener) {
        mActivity = activity;
        mShowCamera = showCamera;
        mListener = listener;
        mCellSize = activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public void setImages(List<ImageItem> images) {
        // The caller's list is kept as given, so any later change to it needs another notify to
        // show.
        mImages = images;
        notifyDataSetChanged();
    }

    private ImageItem getItem(int position) {
        // With the camera cell, position 0 gives index -1, which is returned as null for the
        // camera, and position 3 gives index 2.
        int index = mShowCamera ? position - 1 : position;
        return index < 0 ? null : mImages.get(index);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the camera cell when it is shown.
        return mImages.size() + (mShowCamera ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.image_grid_item, parent, false);
        // Inflating with the parent but not attaching gives the view layout params to set the
        // height on; the width comes from the layout.
        view.getLayoutParams().height = mCellSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImageItem item = getItem(position);
        // Both views are set on every bind because a recycled holder may move between camera and
        // image cells.
        holder.tvCamera.setVisibility(item == null ? View.VISIBLE : View.GONE);
        holder.ivThumb.setVisibility(item == null ? View.GONE : View.VISIBLE);
        if (item != null) {
            ImagePicker.getInstance().getImageLoader()
                    .displayImage(mActivity, item.path, holder.ivThumb, mCellSize, mCellSize);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not at bind time, so it stays
                // current after items shift.
                mListener.onImageItemClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final View tvCamera;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            tvCamera = itemView.findViewById(R.id.tv_camera);
        }
    }
}
