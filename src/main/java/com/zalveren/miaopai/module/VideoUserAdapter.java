/*
 * Fills the three-column video grid on the profile screen with one square thumbnail per VideoInfo.
 * It reads the list object that VideoUserActivity appends pages to. Tapping a thumbnail opens
 * VideoDetailActivity for that item, passing along the current follow flag.
 */
package com.zalveren.miaopai.module;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.module.home.VideoDetailActivity;

import java.util.List;

/**
 * Desc: 个人VideoUser的adapter
 */
public class VideoUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Activity mActivity;
    private List<VideoInfo> mListVideo;
    /**
     * Set in the constructor and again through setIsFollow once the profile request returns. It is
     * read only when a cell is clicked.
     */
    private boolean isFollow;

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_logo);
        }
    }

    public VideoUserAdapter(Activity mActivity, List<VideoInfo> list,boolean isFollow) {
        this.mActivity = mActivity;
        this.mListVideo = list;
        this.isFollow=isFollow;
    }

    public void setIsFollow(boolean isFollow){
        this.isFollow=isFollow;
    }

    @SuppressWarnings("deprecation")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.video_user_item, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Each cell is a square a third of the display width wide. For example, a 1080-pixel-wide
        // display gives 360 × 360 cells, and the thumbnail is requested at that same size. The
        // width comes from Display.getWidth, which is deprecated, hence the SuppressWarnings.
        Display dm = ((Activity) holder.imageView.getContext()).getWindowManager().getDefaultDisplay();
        int screenWidth = dm.getWidth();
        ViewGroup.LayoutParams cardViewParams = holder.imageView.getLayoutParams();
        cardViewParams.width = (screenWidth) / 3;
        cardViewParams.height = (screenWidth) / 3;
        holder.imageView.setLayoutParams(cardViewParams);
        FrescoUtil.loadUrl(mListVideo.get(position).getVideoPicUrl(), holder.imageView,screenWidth / 3 ,screenWidth / 3);
        // The adapter itself is the click listener for every cell. The position stored in the tag
        // tells the listener which item was tapped.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mListVideo.size();
    }

    @Override
    public void onClick(View v) {

        Object tag = v.getTag();

        // A view without an Integer tag leaves position at -1, and the click is ignored.
        int position = -1;
        if (tag instanceof Integer) {
            position = (Integer) tag;
        }
        switch (v.getId()) {
            case R.id.iv_logo:
                if (position != -1) {
                    // The tag holds the position from the last bind. It still points at the same
                    // item because the activity only appends to the list and never removes or
                    // reorders items.
                    mActivity.startActivity(VideoDetailActivity.getIntent(mActivity, mListVideo.get(position),!isFollow));
                }
                break;
        }
    }
}
