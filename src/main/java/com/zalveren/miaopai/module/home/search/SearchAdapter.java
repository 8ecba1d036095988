/*
 * Drives a RecyclerView list with one header row followed by one row per video. Position 0 is
 * always the header and positions 1 to n map to mListVideo index position - 1, so getItemViewType,
 * onBindViewHolder and getItemCount must all keep the same one-row shift. The header draws up to
 * five avatars from mListTop, and item rows draw a player, counters and action buttons from
 * mListVideo. Every clickable view gets the one listener given to setOnClickListener and an
 * Integer tag holding its index, so the screen that owns the adapter decides what a click does.
 */
package com.zalveren.miaopai.module.home.search;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.DeviceUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.view.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {
    /**
     * The only two view types; getItemViewType returns nothing else, so onCreateViewHolder never
     * reaches its null default.
     */
    final static class ItemType {
        final static int TYPE_HEADER = 0x00;
        final static int TYPE_ITEM = 0x01;
    }

    /**
     * The caller's list is held by reference and read at bind time, so the caller must notify the
     * adapter after changing it.
     */
    private List<VideoInfo> mListVideo;
    /**
     * Starts empty rather than null so headData can call size() even if setListTop is never
     * called.
     */
    private List<VideoInfo> mListTop = new ArrayList<>();
    /**
     * Passed as is to every VideoView.setUp call in itemData.
     */
    private boolean isPermission;
    private Activity mActivity;
    /**
     * Shared by every clickable view in both row types; it is null until setOnClickListener runs,
     * and rows bound before then keep a null listener.
     */
    private View.OnClickListener onClickListener;

    public SearchAdapter(Activity activity, List<VideoInfo> videoInfoList, boolean isPermission) {
        this.mActivity = activity;
        this.mListVideo = videoInfoList;
        this.isPermission = isPermission;
    }

    /**
     * No notify happens here, so the header shows the new list only when position 0 is bound
     * again.
     */
    public void setListTop(List<VideoInfo> listTop) {
        mListTop = listTop;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case ItemType.TYPE_ITEM:
                view = LayoutInflater.from(mActivity).inflate(R.layout.search_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            case ItemType.TYPE_HEADER:
                view = LayoutInflater.from(mActivity).inflate(R.layout.search_item_head, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case ItemType.TYPE_ITEM:
                // Removes the header row from the position, so adapter position 1 reads mListVideo
                // index 0.
                itemData((ItemViewHolder) holder, position - 1);
                break;
            case ItemType.TYPE_HEADER:
                headData((HeaderViewHolder) holder);
                break;
        }
    }

    /**
     * position is an index into mListVideo, already shifted past the header.
     */
    private void itemData(ItemViewHolder holder, int position) {
        // An entry whose uidx is 0 shows the no-data layout instead of a video row.
        VideoInfo videoInfo = mListVideo.get(position);
        if (videoInfo.getUidx() == 0) {
            holder.ll_nodata.setVisibility(View.VISIBLE);
            holder.ll_data.setVisibility(View.GONE);
        } else {
            holder.ll_nodata.setVisibility(View.GONE);
            holder.ll_data.setVisibility(View.VISIBLE);
            //个人头像
            FrescoUtil.loadUrl(videoInfo.getHeadphoto(), holder.iv_head, DeviceUtil.dp2px(mActivity, 50), DeviceUtil.dp2px(mActivity, 50));
            //昵称
            holder.tv_name.setText(videoInfo.getNickname());
            //秀帧时间
            holder.tv_time.setText(videoInfo.getCreateTime());
            //播放数
            holder.tv_paysum.setText(mActivity.getString(R.string.search_paysum, videoInfo.getPlayNum()));
            //视频Logo
            int width = ((Activity) (holder.vv_logo.getContext())).getWindowManager().getDefaultDisplay().getWidth();
            // The player takes the full screen width, and its height comes from the video's ratio.
            // For example, a width of 1080 and a ratio of 1.5 give a height of 720.
            ViewGroup.LayoutParams params = holder.vv_logo.getLayoutParams();
            params.width = width;
            params.height = (int) (width / videoInfo.getRatio());
            holder.vv_logo.setLayoutParams(params);
            // Cached video goes to a VideoCache folder in external storage.
            String path = Environment.getExternalStorageDirectory() + "/VideoCache";
            File cachePath = new File(path);
            holder.vv_logo.setUp(videoInfo.getVideoUrl(), isPermission, cachePath, "");
            // The thumbnail is requested at the same size computed for the player, so the image
            // fits the resized view.
            SimpleDraweeView imageView = (SimpleDraweeView) holder.vv_logo.getThumbImageView();
            FrescoUtil.loadUrl(videoInfo.getVideoPicUrl(), imageView, width, (int) (width / videoInfo.getRatio()));
            // The mute flag lives on the global GSYVideoManager instance and is set to unmuted on
            // every bind.
            GSYVideoManager.instance().setNeedMute(false);
            //简介
            holder.tv_instructions.setText(videoInfo.getDescriptions());
            //评论数
            holder.tv_comments.setText(String.valueOf(videoInfo.getCNum()));
            //点赞数
            holder.tv_like.setText(String.valueOf(videoInfo.getGoodNum()));
            //分享数
            holder.tv_share.setText(String.valueOf(videoInfo.getSNum()));
            //添加关注
            final boolean isFollowed = videoInfo.getIsFollow() == 1;
            // A user who is already followed gets a disabled button showing the followed text.
            holder.btn_follow.setEnabled(!isFollowed);
            holder.btn_follow.setText(isFollowed ? R.string.followed : R.string.addfollow);
            //点赞图标状态
            holder.iv_like.setImageResource(videoInfo.getPraiseCount() > 0 ? R.drawable.icon_love : R.drawable.icon_love_in);
            //监听点击事件
            holder.ll_comments.setTag(position);
            // Each tag is the shifted mListVideo index, not the adapter position, so the listener
            // can index the list directly. For example, the row at adapter position 3 carries tag
            // 2.
            holder.ll_comments.setOnClickListener(onClickListener);
            holder.ll_like.setTag(position);
            holder.ll_like.setOnClickListener(onClickListener);
            holder.ll_share.setTag(position);
            holder.ll_share.setOnClickListener(onClickListener);
            holder.ll_down.setTag(position);
            holder.ll_down.setOnClickListener(onClickListener);
            holder.btn_follow.setTag(position);
            holder.btn_follow.setOnClickListener(onClickListener);
            holder.iv_head.setTag(position);
            holder.iv_head.setOnClickListener(onClickListener);
            holder.vv_logo.setTag(position);
            holder.vv_logo.setOnClickListener(onClickListener);
            // The thumbnail gets the same tag and listener as the player, so a click on either one
            // reaches the handler with the row's index.
            imageView.setTag(position);
            imageView.setOnClickListener(onClickListener);
        }
    }
    /**
     * Shows up to five avatars in fixed slots and hides any slot without an entry; entries past
     * the fifth are never shown.
     */
    private void headData(HeaderViewHolder holder) {
        // With no top entries the avatar strip is hidden and the no-data layout is shown in its
        // place.
        if (mListTop.size() == 0) {
            holder.ll_top.setVisibility(View.GONE);
            holder.ll_nodata.setVisibility(View.VISIBLE);
        } else {
            holder.ll_top.setVisibility(View.VISIBLE);
            holder.ll_nodata.setVisibility(View.GONE);
            int dp50 = DeviceUtil.dp2px(mActivity, 50);
            // Slot k is visible only when the list has at least k entries. With three entries, for
            // example, slots 1 to 3 show and slots 4 and 5 are gone. Each visible slot is tagged
            // with its index into mListTop (0 to 4).
            if (mListTop.size() >= 1) {
                holder.iv_top1.setVisibility(View.VISIBLE);
                FrescoUtil.loadUrl(mListTop.get(0).getHeadphoto(), holder.iv_top1, dp50, dp50);
                holder.iv_top1.setTag(0);
                holder.iv_top1.setOnClickListener(onClickListener);
            } else {
                holder.iv_top1.setVisibility(View.GONE);
            }
            if (mListTop.size() >= 2) {
                holder.iv_top2.setVisibility(View.VISIBLE);
                FrescoUtil.loadUrl(mListTop.get(1).getHeadphoto(), holder.iv_top2, dp50, dp50);
                holder.iv_top2.setTag(1);
                holder.iv_top2.setOnClickListener(onClickListener);
            } else {
                holder.iv_top2.setVisibility(View.GONE);
            }
            if (mListTop.size() >= 3) {
                holder.iv_top3.setVisibility(View.VISIBLE);
                FrescoUtil.loadUrl(mListTop.get(2).getHeadphoto(), holder.iv_top3, dp50, dp50);
                holder.iv_top3.setTag(2);
                holder.iv_top3.setOnClickListener(onClickListener);
            } else {
                holder.iv_top3.setVisibility(View.GONE);
            }
            if (mListTop.size() >= 4) {
                holder.iv_top4.setVisibility(View.VISIBLE);
                FrescoUtil.loadUrl(mListTop.get(3).getHeadphoto(), holder.iv_top4, dp50, dp50);
                holder.iv_top4.setTag(3);
                holder.iv_top4.setOnClickListener(onClickListener);
            } else {
                holder.iv_top4.setVisibility(View.GONE);
            }
            if (mListTop.size() >= 5) {
                holder.iv_top5.setVisibility(View.VISIBLE);
                FrescoUtil.loadUrl(mListTop.get(4).getHeadphoto(), holder.iv_top5, dp50, dp50);
                holder.iv_top5.setTag(4);
                holder.iv_top5.setOnClickListener(onClickListener);
            } else {
                holder.iv_top5.setVisibility(View.GONE);
            }
            // The more button gets the shared listener but no tag, so a handler reading its tag
            // gets null.
            holder.iv_search_more.setVisibility(View.VISIBLE);
            holder.iv_search_more.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a video row.
        return position == 0 ? ItemType.TYPE_HEADER : ItemType.TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty video list gives zero rows, so the header is hidden even when mListTop has
        // entries. Otherwise there is one extra row: for example, 4 videos give 5 rows.
        return mListVideo.size() == 0 ? 0 : mListVideo.size() + 1;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Looks up the search_item views once per holder, so binding only sets their content.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_nodata;
        private LinearLayout ll_data;
        private SimpleDraweeView iv_head;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_distance;
        private TextView tv_paysum;
        private VideoView vv_logo;
        private TextView tv_instructions;
        private RelativeLayout ll_comments;
        private TextView tv_comments;
        private ImageView iv_like;
        private RelativeLayout ll_like;
        private TextView tv_like;
        private RelativeLayout ll_share;
        private TextView tv_share;
        private RelativeLayout ll_down;
        private Button btn_follow;

        ItemViewHolder(View itemView) {
            super(itemView);
            iv_head = (SimpleDraweeView) itemView.findViewById(R.id.iv_search_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_search_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_search_time);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_search_distance);
            tv_paysum = (TextView) itemView.findViewById(R.id.tv_search_paysum);
            vv_logo = (VideoView) itemView.findViewById(R.id.vv_search_logo);
            tv_instructions = (TextView) itemView.findViewById(R.id.tv_search_instructions);
            tv_comments = (TextView) itemView.findViewById(R.id.tv_search_comments);
            tv_like = (TextView) itemView.findViewById(R.id.tv_search_like);
            tv_share = (TextView) itemView.findViewById(R.id.tv_search_share);
            btn_follow = (Button) itemView.findViewById(R.id.btn_search_follow);
            iv_like = (ImageView) itemView.findViewById(R.id.iv_search_like);
            ll_comments = (RelativeLayout) itemView.findViewById(R.id.ll_search_comments);
            ll_like = (RelativeLayout) itemView.findViewById(R.id.ll_search_like);
            ll_share = (RelativeLayout) itemView.findViewById(R.id.ll_search_share);
            ll_down = (RelativeLayout) itemView.findViewById(R.id.ll_search_down);
            ll_nodata = (LinearLayout) itemView.findViewById(R.id.ll_nodata);
            ll_data = (LinearLayout) itemView.findViewById(R.id.ll_data);
        }
    }

    /**
     * Looks up the search_item_head views once per holder: five avatar slots, the strip that
     * contains them, a no-data layout and the more button.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_top;
        private LinearLayout ll_nodata;
        private SimpleDraweeView iv_top1;
        private SimpleDraweeView iv_top2;
        private SimpleDraweeView iv_top3;
        private SimpleDraweeView iv_top4;
        private SimpleDraweeView iv_top5;
        private ImageView iv_search_more;

        HeaderViewHolder(View itemView) {
            super(itemView);
            iv_top1 = (SimpleDraweeView) itemView.findViewById(R.id.iv_search_top1);
            iv_top2 = (SimpleDraweeView) itemView.findViewById(R.id.iv_search_top2);
            iv_top3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_search_top3);
            iv_top4 = (SimpleDraweeView) itemView.findViewById(R.id.iv_search_top4);
            iv_top5 = (SimpleDraweeView) itemView.findViewById(R.id.iv_search_top5);
            ll_top = (LinearLayout) itemView.findViewById(R.id.ll_search_top);
            ll_nodata = (LinearLayout) itemView.findViewById(R.id.ll_nodata);
            iv_search_more = (ImageView) itemView.findViewById(R.id.iv_search_more);
        }
    }
}
