/*
 * Binds a two-column staggered list in which adapter position 0 is a full-width ad banner and each
 * later position shows one video from the list passed in, offset by one. The video list is held by
 * reference, so the owner adds to it and sends the notifications; the ad list is replaced through
 * initAd and read whenever the header binds. Each video cell stores its list index as a tag. The
 * shared onClick uses that index to open the uploader page after a login check, or the video
 * detail page. Banner taps open the ad's link in a web screen.
 */
package com.zalveren.miaopai.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.AdData;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.third.banner.CBViewHolderCreator;
import com.zalveren.miaopai.common.third.banner.NetworkImageHolderView;
import com.zalveren.miaopai.common.third.banner.OnItemClickListener;
import com.zalveren.miaopai.common.utils.DeviceUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.view.ConvenientBanner;
import com.zalveren.miaopai.module.VideoUserActivity;
import com.zalveren.miaopai.module.WebActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表Adapter
 */
public class VideoLatestAdapter extends RecyclerView.Adapter implements View.OnClickListener, OnItemClickListener {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; only position 0 gets TYPE_HEADER.
     */
    public static final class ItemType {
        public final static int TYPE_HEADER = 0;//表头
        public final static int TYPE_SMALL_ITEM = 1;//内容


    }

    /**
     * Same list object the caller passed in, not a copy, so the caller's additions appear here
     * once it notifies the adapter.
     */
    private List<VideoInfo> mVideoList;
    private Activity activity;
    /**
     * Scratch reference reassigned on each bind; no value carries over from one bind to the next.
     */
    private StaggeredGridLayoutManager.LayoutParams staggeredLayout;
    /**
     * Tab id compared with HomeFragment.TAB_LATEST_ID to decide whether the creation time is
     * shown.
     */
    private int typeFragment;
    /**
     * Starts empty so the header can bind before any ads have arrived; initAd replaces the
     * reference.
     */
    private List<AdData> adInfoList = new ArrayList<>();


    public VideoLatestAdapter(List<VideoInfo> videoList, Activity activity, int typeFragment) {
        this.mVideoList = videoList;
        this.activity = activity;
        this.typeFragment = typeFragment;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two ItemType codes.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case ItemType.TYPE_HEADER:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_header, parent, false);
                viewHolder = new HeaderViewHolder(itemView);
                break;
            case ItemType.TYPE_SMALL_ITEM://内容
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
                viewHolder = new ItemSmallViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        //如果position是第一个返回类型是表头

        if (position == 0) {
            return ItemType.TYPE_HEADER;
        } else {
            return ItemType.TYPE_SMALL_ITEM;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case ItemType.TYPE_HEADER:
                // Full span stretches the banner across both columns of the staggered grid.
                if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    staggeredLayout = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    staggeredLayout.setFullSpan(true);
                }
                addHeader((HeaderViewHolder) holder);
                break;
            case ItemType.TYPE_SMALL_ITEM://内容

                // Video cells each occupy a single column.
                if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    staggeredLayout = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    staggeredLayout.setFullSpan(false);
                }

                ItemSmallViewHolder small = (ItemSmallViewHolder) holder;
                // Subtracts one because adapter position 0 is the header, so adapter position 1
                // maps to list index 0.
                smallBindItemData(small, position - 1);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the banner, so an empty video list still shows the header.
        return mVideoList.size() + 1;
    }


    /**
     * Stores the reference only; the banner redraws only after the caller notifies position 0.
     */
    public void initAd(List<AdData> list) {
        adInfoList = list;
    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        ConvenientBanner convenientBanner;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            convenientBanner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
            // The adapter itself receives banner taps, handled in onItemClick by page index.
            convenientBanner.setOnItemClickListener(VideoLatestAdapter.this);

        }

    }

    private void addHeader(HeaderViewHolder headerHolder) {
        // Runs on every header bind and rebuilds the pages from the current adInfoList, with
        // two-state dot indicators centered horizontally.
        headerHolder.convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, adInfoList).setPageIndicator(new int[]{R.drawable.icon_dot, R.drawable.icon_dot_selected})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }


    private class ItemSmallViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sd_logo;
        private TextView tv_filesize, tv_time, tv_description, tv_line;
        private LinearLayout view_lin;
        private SimpleDraweeView sd_head;

        public ItemSmallViewHolder(View view) {
            super(view);

            sd_logo = (SimpleDraweeView) view.findViewById(R.id.sd_logo);
            tv_filesize = (TextView) view.findViewById(R.id.tv_filesize);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_description = (TextView) view.findViewById(R.id.tv_description);
            sd_head = (SimpleDraweeView) view.findViewById(R.id.sd_head);
            tv_line = (TextView) view.findViewById(R.id.tv_line);
            view_lin = (LinearLayout) view.findViewById(R.id.view_lin);
        }
    }

    private void smallBindItemData(ItemSmallViewHolder holder, int position) {

        // position here is already the list index, not the adapter position.
        VideoInfo videoInfo = mVideoList.get(position);

        int width = ((Activity) holder.sd_logo.getContext()).getWindowManager().getDefaultDisplay().getWidth();//获取屏幕的宽度

        //设置SimpleDraweeview的宽高
        ViewGroup.LayoutParams params = holder.sd_logo.getLayoutParams();
        // Each column gets half the screen width, and the height follows the video's ratio. With a
        // width of 1080 and a ratio of 0.75, the cover is 540 by 720 pixels, and the image loader
        // gets the same size.
        params.width = width / 2;
        params.height = (int) (width / 2 / videoInfo.getRatio());
        holder.sd_logo.setLayoutParams(params);
        FrescoUtil.loadUrl(videoInfo.getVideoPicUrl(), holder.sd_logo, width / 2, (int) (width / 2 / videoInfo.getRatio()));

        //设置头像
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(DeviceUtil.dp2px(activity, 40), DeviceUtil.dp2px(activity, 40));
        // Places the 40 dp avatar 5 dp from the left and 60 pixels above the cover's bottom edge;
        // with a 720-pixel cover the top margin is 660.
        layoutParam.setMargins(DeviceUtil.dp2px(activity, 5), (int) (width / 2 / videoInfo.getRatio()) - 60, 0, 0);
        holder.sd_head.setLayoutParams(layoutParam);
        FrescoUtil.loadUrl(videoInfo.getHeadphoto(), holder.sd_head, DeviceUtil.dp2px(activity, 35), DeviceUtil.dp2px(activity, 35));

        /***
         * 视频大小设置
         */
        if (!"".equals(videoInfo.getVideoSize())) {
            holder.tv_line.setVisibility(View.VISIBLE);
            holder.tv_filesize.setVisibility(View.VISIBLE);
            // The size string is parsed as a number and shown with one decimal, so "3.456" becomes
            // "3.5M"; an empty string hides both the size and its separator line.
            holder.tv_filesize.setText(new DecimalFormat("0.0").format(Double.valueOf(videoInfo.getVideoSize())) + "M");
        } else {
            holder.tv_line.setVisibility(View.INVISIBLE);
            holder.tv_filesize.setVisibility(View.INVISIBLE);
        }
        // Only the latest tab shows the creation time. Other tabs hide the time and the separator
        // line.
        if (typeFragment != HomeFragment.TAB_LATEST_ID) {
            holder.tv_line.setVisibility(View.INVISIBLE);
            holder.tv_time.setVisibility(View.GONE);
        }

        /**
         * wifi下不显示视频大小
         */
        if (NetworkUtil.isWifi(activity)) {
            // These checks run after the size branch so they override it: on Wi-Fi the size is
            // removed even when it is known.
            holder.tv_line.setVisibility(View.INVISIBLE);
            holder.tv_filesize.setVisibility(View.GONE);
        }


        // The text is set even on tabs where the time view was hidden above.
        holder.tv_time.setText(videoInfo.getCreateTime());
        // With no description, view_lin is shown in its place.
        if (TextUtils.isEmpty(videoInfo.getDescriptions())) {
            holder.tv_description.setVisibility(View.GONE);
            holder.view_lin.setVisibility(View.VISIBLE);
        } else {
            holder.view_lin.setVisibility(View.GONE);
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.tv_description.setText(videoInfo.getDescriptions());
        }
        // The tags carry the list index that onClick reads back to find the VideoInfo.
        holder.sd_logo.setTag(position);
        holder.sd_logo.setOnClickListener(this);
        holder.sd_head.setTag(position);
        holder.sd_head.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // A missing or non-Integer tag leaves position at -1, and then no screen is opened.
        Object tag = v.getTag();
        int position = -1;
        if (tag instanceof Integer) {
            position = (Integer) tag;
        }
        switch (v.getId()) {
            case R.id.sd_head: {
                // The uploader page needs a logged-in user; otherwise the login flow starts and
                // the tap does nothing else.
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(activity).goToLogin();
                    return;
                }
                if (position != -1) {
                    activity.startActivity(VideoUserActivity.getIntent(activity,
                            mVideoList.get(position)));
                }
                break;
            }
            case R.id.sd_logo: {
                if (position != -1) {
                    activity.startActivity(VideoDetailActivity.getIntent(activity, mVideoList.get(position), true));
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The banner page index is used directly as the index into adInfoList.
        AdData info = adInfoList.get(position);
        String link = info.getLinkUrl();
        Intent intent = new Intent(activity, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", link);
        bundle.putString("web_type", "web_adv");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
