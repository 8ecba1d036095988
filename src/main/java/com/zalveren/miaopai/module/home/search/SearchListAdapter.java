/*
 * Binds a list of VideoInfo entries to search-list rows, each showing an avatar, a nickname and
 * one of two follow buttons. The type string given to the constructor picks the button:
 * "hybrid_follow" shows btn_followOnly, and any other value shows btn_follow. Every clickable view
 * in a row stores its adapter position as a tag and shares the one listener passed to
 * setOnClickListener. That listener tells rows apart by getTag and tells views apart by id.
 */
package com.zalveren.miaopai.module.home.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.DeviceUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter {
    /**
     * Shared by the avatar and both buttons of every row. It is copied onto the views during
     * binding, so it must be set before rows bind. Rows bound earlier keep the old value.
     */
    private View.OnClickListener onClickListener;
    /**
     * The caller's list is kept by reference, so item count and binding always read its current
     * contents.
     */
    private List<VideoInfo> mListVideo;
    private Activity mActivity;
    /**
     * Must not be null, because onBindViewHolder calls equals on it for every row.
     */
    private String type;

    public SearchListAdapter(Activity mActivity, List<VideoInfo> mListVideo, String type) {
        this.mListVideo = mListVideo;
        this.mActivity = mActivity;
        this.type = type;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        return new ItemViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.search_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoInfo videoInfo = mListVideo.get(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The same 50dp pixel value is used as width and height, so the avatar is requested as a
        // square.
        int w = DeviceUtil.dp2px(mActivity, 50.0F);
        FrescoUtil.loadUrl(videoInfo.getHeadphoto(), itemHolder.iv_head, w, w);
        itemHolder.tv_name.setText(videoInfo.getNickName());
        boolean isFollow;
        if (type.equals("hybrid_follow")) {
            //isfollow 1即已关注，0没有关注
            itemHolder.btn_followOnly.setVisibility(View.VISIBLE);
            itemHolder.btn_follow.setVisibility(View.GONE);
            // In this mode the button stays enabled whether or not the user is followed, so it can
            // be pressed in both states. Text and background switch together.
            isFollow = videoInfo.getIsFollow() == 1;
            itemHolder.btn_followOnly.setEnabled(true);
            itemHolder.btn_followOnly.setText(isFollow ? R.string.followed : R.string.addfollow);
            itemHolder.btn_followOnly.setBackgroundResource(isFollow ? R.drawable.selector_button_only_sel : R.drawable.selector_button_only);
            // Holders are recycled, so the tag must be reset on every bind or the listener would
            // read an old row's position.
            itemHolder.btn_followOnly.setTag(position);
            itemHolder.btn_followOnly.setOnClickListener(onClickListener);
        } else {
            itemHolder.btn_followOnly.setVisibility(View.GONE);
            itemHolder.btn_follow.setVisibility(View.VISIBLE);
            isFollow = videoInfo.getIsFollow() == 1;
            // Once followed, this button is disabled, so the follow action can only be started
            // from the not-followed state.
            itemHolder.btn_follow.setEnabled(!isFollow);
            itemHolder.btn_follow.setText(isFollow ? R.string.followed : R.string.addfollow);
            itemHolder.btn_follow.setTag(position);
            itemHolder.btn_follow.setOnClickListener(onClickListener);
        }
        // The avatar is tagged with the same position so the shared listener can resolve which
        // user was tapped.
        itemHolder.iv_head.setTag(position);
        itemHolder.iv_head.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return mListVideo.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not repeat findViewById.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv_head;
        TextView tv_name;
        Button btn_follow, btn_followOnly;

        ItemViewHolder(View itemView) {
            super(itemView);
            iv_head = (SimpleDraweeView) itemView.findViewById(R.id.iv_searchlist_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_searchlist_name);
            btn_follow = (Button) itemView.findViewById(R.id.btn_searchlist_follow);
            btn_followOnly = (Button) itemView.findViewById(R.id.btn_searchlist_followonly);
        }
    }
}
