/*
 * Lays out a video detail screen as one RecyclerView list. Row 0 is a header view holding the
 * player, row 1 shows the uploader, counts and follow state from one VideoInfo, and each later row
 * shows one comment. getItemViewType picks the row kind from the position alone, and comment rows
 * read commentList at position minus 2. setHeader and setOnClickListener must be called before the
 * first holders are created, because holders take the header view and capture the listener in
 * their constructors.
 */
package com.zalveren.miaopai.module.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.Comment;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.DeviceUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.view.VideoView;

import java.text.DecimalFormat;
import java.util.List;

public class VideoDetailAdapter extends RecyclerView.Adapter {
    /**
     * Row kinds: position 0, position 1, and every position from 2 on.
     */
    private static final int ITEM_VIDEO = 0;
    private static final int ITEM_VIDEO_DETAIL = 1;
    private static final int ITEM_VIDEO_COMMENT = 2;

    private Activity mActivity;
    private VideoInfo mVideo;
    /**
     * Set through setHeader; this same view instance becomes row 0's item view.
     */
    private View header;
    private List<Comment> commentList;
    private View.OnClickListener onClickListener;

    public VideoDetailAdapter(Activity activity, List<Comment> commentList, VideoInfo video) {
        mActivity = activity;
        this.mVideo = video;
        this.commentList = commentList;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case ITEM_VIDEO:
                // Row 0 reuses the header view instead of inflating a layout, so the header must
                // already be set when this runs.
                holder = new VideoHolder(header);
                break;
            case ITEM_VIDEO_DETAIL:
                holder = new VideoDetailHolder(parent);
                break;
            // Comment rows and any unexpected type end up here.
            default:
                holder = new VideoCommentHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ITEM_VIDEO) {
            // Row 0 binds no data; it only asks the player inside the header to refresh its
            // progress display.
            VideoView player = (VideoView) holder.itemView.findViewById(R.id.player);
            player.refreshProgress();
        } else if (type == ITEM_VIDEO_DETAIL) {
            VideoDetailHolder detailHolder = (VideoDetailHolder) holder;
            // 刷新数据
            int dp40 = DeviceUtil.dp2px(mActivity, 40);
            FrescoUtil.loadUrl(mVideo.getHeadphoto(), detailHolder.sdHead, dp40, dp40);
            detailHolder.tvNickname.setText(mVideo.getNickname());
            // 播放次数
            if (mVideo.getPlayNum() < 10000) {
                detailHolder.tvPlayCount.setText(mActivity.getString(R.string.palySum1, String.valueOf(mVideo.getPlayNum())));
            } else {
                DecimalFormat df = new DecimalFormat("0.0");
                detailHolder.tvPlayCount.setText(mActivity.getString(R.string.palySum, df.format(mVideo.getPlayNum() / 10000.0)));
            }
            //判断有没有关注
            if (!VideoDetailActivity.isHomeClick) {
                detailHolder.btFollow.setEnabled(false);
                detailHolder.btFollow.setText(R.string.followed);
            } else {
                boolean isFollow = mVideo.getIsFollow() == 1; // 是否关注
                detailHolder.btFollow.setEnabled(!isFollow);
                detailHolder.btFollow.setText(isFollow ? R.string.followed : R.string.addfollow);
            }
            detailHolder.ivLike.setImageResource(mVideo.isPraise() ? R.drawable.video_like : R.drawable.video_unlike);
            detailHolder.tvDesc.setText(mVideo.getDescriptions());
            detailHolder.tvLikeCount.setText(String.valueOf(mVideo.getGoodNum()));
            detailHolder.tvCommentCount.setText(String.valueOf(mVideo.getCNum()));
            // 点击事件
            detailHolder.btFollow.setOnClickListener(onClickListener);
            detailHolder.iv_share.setOnClickListener(onClickListener);
        } else {
            // 刷新数据
            VideoCommentHolder commentHolder = (VideoCommentHolder) holder;
            // Rows 0 and 1 are not comments, so row 2 shows commentList entry 0.
            Comment comment = commentList.get(position - 2);
            commentHolder.tvTime.setText(comment.getCDate());
            String content = comment.getComment();
            // Identify 1 puts the reply_name string, formatted with getBnickName(), in front of
            // the comment text.
            if (comment.getIdentify() == 1) {
                content = mActivity.getString(R.string.reply_name, comment.getBnickName()) + content;
            }
            commentHolder.tvContent.setText(content);
            commentHolder.tvNickname.setText(comment.getNickName());
            int dp35 = DeviceUtil.dp2px(mActivity, 35);
            FrescoUtil.loadUrl(comment.getHeadphoto(), commentHolder.sdHeadItem, dp35, dp35);
            // The avatar and the whole row both carry the comment's index in commentList as their
            // tag, so the shared listener can find which comment was clicked.
            commentHolder.sdHeadItem.setTag(position - 2);
            commentHolder.sdHeadItem.setOnClickListener(onClickListener);
            commentHolder.commentItem.setTag(position - 2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_VIDEO;
        } else if (position == 1) {
            return ITEM_VIDEO_DETAIL;
        } else {
            return ITEM_VIDEO_COMMENT;
        }
    }

    @Override
    public int getItemCount() {
        // A null comment list still yields the header and detail rows; otherwise the two rows come
        // before the comments.
        return commentList == null ? 2 : commentList.size() + 2;
    }

    /*************************
     * ViewHolder
     **************************/

    class VideoHolder extends RecyclerView.ViewHolder {

        public VideoHolder(View itemView) {
            super(itemView);
        }
    }

    class VideoDetailHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdHead;
        private TextView tvNickname;
        private TextView tvPlayCount;
        private Button btFollow;
        private TextView tvDesc;
        private ImageView ivLike;
        private TextView tvLikeCount;
        private TextView tvCommentCount;
        private ImageView iv_share;

        public VideoDetailHolder(ViewGroup parent) {
            // Views wired in this constructor keep the listener current when the holder was built;
            // a later setOnClickListener does not reach them.
            super(inflate(R.layout.video_detail_item, parent));
            sdHead = (SimpleDraweeView) itemView.findViewById(R.id.sd_head);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvPlayCount = (TextView) itemView.findViewById(R.id.tv_play_count);
            btFollow = (Button) itemView.findViewById(R.id.bt_follow);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
            tvLikeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
            itemView.findViewById(R.id.ll_comment).setOnClickListener(onClickListener);
            itemView.findViewById(R.id.ll_like).setOnClickListener(onClickListener);
            itemView.findViewById(R.id.ll_share).setOnClickListener(onClickListener);
            sdHead.setOnClickListener(onClickListener);
        }
    }

    class VideoCommentHolder extends RecyclerView.ViewHolder {
        private View commentItem;
        private SimpleDraweeView sdHeadItem;
        private TextView tvTime;
        private TextView tvNickname;
        private TextView tvContent;

        public VideoCommentHolder(ViewGroup parent) {
            // The row container gets its listener once here, while the avatar's listener is set
            // again on each bind.
            super(inflate(R.layout.video_comment_item, parent));
            commentItem = itemView.findViewById(R.id.comment_item);
            sdHeadItem = (SimpleDraweeView) itemView.findViewById(R.id.sd_head_item);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            commentItem.setOnClickListener(onClickListener);
        }
    }

    private View inflate(int layoutResId, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent is
        // passed only so the layout's parameters are resolved.
        return LayoutInflater.from(mActivity).inflate(layoutResId, parent, false);
    }

    public void setHeader(View header) {
        this.header = header;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
