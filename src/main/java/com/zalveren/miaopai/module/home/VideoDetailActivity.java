/*
 * Shows one video and its comment list: the player sits in a header view inflated into the list,
 * and the list, video details and play count come from HTTP calls started in onCreate. Clicks from
 * the toolbar, list rows and the player's full-screen button all go through one onClick, and most
 * actions first require a logged-in user. screenMode, canScroll and isComplete are shared by the
 * player callbacks, back handling, rotation and switchScreen's resize animations to keep the
 * layout consistent. EventBus is registered in onCreate and unregistered in onDestroy, and
 * delivers payment and share results back to this screen.
 */
package com.zalveren.miaopai.module.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.SampleVideoListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.tencent.tauth.Tencent;
import com.zalveren.miaopai.AppHolder;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.Comment;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.model.event.EventShare;
import com.zalveren.miaopai.common.model.event.EventVideoPay;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.permission.EasyPermission;
import com.zalveren.miaopai.common.share.QShare;
import com.zalveren.miaopai.common.share.SharePopupWindow;
import com.zalveren.miaopai.common.utils.ComponentUtil;
import com.zalveren.miaopai.common.utils.DeviceUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.StatusBarUtil;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.common.view.ObservableRecyclerView;
import com.zalveren.miaopai.common.view.VideoView;
import com.zalveren.miaopai.common.view.popupwindow.ExceptionalPopupWindow;
import com.zalveren.miaopai.common.view.popupwindow.ReportPopupWindow;
import com.zalveren.miaopai.module.VideoUserActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the comment list's scroll listener, which fades the top bar, and as the click listener
 * for every clickable view here; onClick dispatches on the view id.
 */
public class VideoDetailActivity extends CommonActivity implements ObservableRecyclerView.ScrollViewListener, View.OnClickListener {
    /**
     * Read from the intent extra in onCreate and then changed in place by the play count, likes,
     * comments, follow state and fetched details; it is posted on EventBus when the screen is
     * destroyed.
     */
    protected VideoInfo mVideo;
    public static int shareTarget;
    protected EditText etInput;
    private RelativeLayout rlInput;
    private RelativeLayout rlTopLayout;
    private ImageView iv_back;
    private ImageView iv_more;
    private VideoView videoPlayer;
    private OrientationUtils orientationUtils;
    private ObservableRecyclerView recyclerView;
    /**
     * PORTRAIT is the normal layout, PORTRAIT_FULL the player stretched to screen height inside
     * this layout, LANDSCAPE_FULL the player's own window full screen, and SWITCHING the state
     * while a 300 ms resize animation runs; switchScreen does nothing in SWITCHING, so repeated
     * clicks during an animation are ignored.
     */
    public static final int PORTRAIT = 1;
    public static final int PORTRAIT_FULL = 2;
    public static final int LANDSCAPE_FULL = 3;
    public static final int SWITCHING = 4;
    private int screenMode = PORTRAIT;
    /**
     * Set when playback reaches its end and cleared when the player is prepared again; while set,
     * rotation changes are ignored and collapsing the view does not re-enable rotation.
     */
    private boolean isComplete;
    /**
     * Static, so the value from the most recent getIntent call applies to every instance; a
     * successful like calls onCollection only when it is true.
     */
    public static boolean isHomeClick;
    private ExceptionalPopupWindow exceptionalPopupWindow;
    private VideoDetailAdapter videoAdapter;
    /**
     * The adapter is built with this same list, so clearing or appending here followed by
     * notifyDataSetChanged is how the screen refreshes.
     */
    private List<Comment> commentList = new ArrayList<>();
    /**
     * isReply and currentComment are set by tapping another user's comment and read by onComment
     * to choose the reply target.
     */
    private boolean isReply;
    private Comment currentComment;
    /**
     * Read by the layout manager's canScrollVertically; it is false only while the player fills
     * the screen in PORTRAIT_FULL.
     */
    private boolean canScroll = true;
    /**
     * Player height in the normal layout, set by setVideoSize; it is the start height of the
     * expand animation and the base of the top-bar fade in onScrollChanged.
     */
    private int videoViewHeight;
    /**
     * Offset sent by onLoadData; it starts at 0 and grows by 20 on each call.
     */
    private int begin = 0;
    /**
     * cid of the last comment received, sent with the next page request; reset to 0 after a
     * comment is posted.
     */
    private int commentId = 0;
    private ReportPopupWindow reportPopupWindow;
    /**
     * Set on a failed comment request and blocks further paging until a successful comment post
     * sets it back to false.
     */
    private boolean commentLoaded = false;
    /**
     * The home-click flag goes into the static field, not the intent; only the video travels as a
     * Serializable extra.
     */
    public static Intent getIntent(Context context, VideoInfo video, boolean isHomeClicks) {
        isHomeClick = isHomeClicks;
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("video", video);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be registered before any payment or share event can arrive; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        // On Lollipop and later the layout draws under a transparent status bar; on KitKat the
        // translucent-status flag gives a similar overlay.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mVideo = (VideoInfo) getIntent().getSerializableExtra("video");
        // Counts this viewing locally right away; addPlayNum reports it to the server separately.
        mVideo.setPlayNum(mVideo.getPlayNum()+1);
        setContentView(R.layout.video_detail_activity);
        rlTopLayout = (RelativeLayout) findViewById(R.id.rl_top_layout);
        // Below KitKat the content does not extend under the status bar, so the top bar is made
        // shorter by the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = rlTopLayout.getLayoutParams();
            params.height -= DeviceUtil.getStatusBarHeight(mActivity);
            rlTopLayout.setLayoutParams(params);
        }
        rlInput = (RelativeLayout) findViewById(R.id.rl_input);
        etInput = (EditText) findViewById(R.id.et_input);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        ImageView ivGift = (ImageView) findViewById(R.id.iv_gift);
        ivGift.setOnClickListener(this);
        // Inflated with no parent and handed to the adapter as its header, so the player scrolls
        // together with the comments.
        final View view = LayoutInflater.from(this).inflate(R.layout.video_item, null);
        videoPlayer = (VideoView) view.findViewById(R.id.player);
        // setVideoSize needs mVideo and videoPlayer to be set, which is why it runs only after
        // both lines above.
        setVideoSize();
        videoPlayer.setSeekOnStart(mVideo.getSeekOnStart());
        initVideoPlayer(videoPlayer);
        videoPlayer.startPlayLogic();
        final View viewRoot = findViewById(R.id.rl_root);
        // Keeps the input bar above the soft keyboard: the keyboard height is the root height
        // minus the visible frame height, with the status bar height taken off. Example: root 1920
        // px, visible frame 1100 px tall and status bar 60 px give a bottom margin of 760.
        // Negative values are ignored, and the margin is reset only when it changes, because
        // setLayoutParams triggers another layout pass and therefore another call here.
        viewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                viewRoot.getWindowVisibleDisplayFrame(r);
                int h = viewRoot.getHeight();
                int keyboardHeight = h - (r.bottom - r.top);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlInput.getLayoutParams();
                keyboardHeight -= DeviceUtil.getStatusBarHeight(mActivity);
                if (params.bottomMargin != keyboardHeight && keyboardHeight >= 0) {
                    params.bottomMargin = keyboardHeight;
                    rlInput.setLayoutParams(params);
                }
            }
        });
        recyclerView = (ObservableRecyclerView) findViewById(R.id.recyclerView);
        // Vertical scrolling follows canScroll, so switchScreen can freeze the list while the
        // player fills the screen.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return canScroll;
            }
        };
        recyclerView.setLayoutManager(manager);
        videoAdapter = new VideoDetailAdapter(this, commentList, mVideo);
        videoAdapter.setHeader(view);
        videoAdapter.setOnClickListener(this);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setScrollViewListener(this);
        // Sound is on while this screen is open; onDestroy turns mute back on.
        GSYVideoManager.instance().setNeedMute(false);
        // A begin of 1 makes the success handler clear the list before adding the first page.
        getCommentList(1);
        addPlayNum();
        //加载视频详情
        getVideoData();
        MobclickAgent.onEvent(this, "video_paly_number");
    }

    /**
     * Fits the player to the screen width with height width / ratio, capped at 300 dp. Example:
     * width 1080 px and ratio 0.5625 give 1920 px; at density 3 the cap is 900 px, so the view is
     * 900 px tall and the video is drawn at 506 x 900 px, keeping its ratio inside the full-width
     * view.
     */
    void setVideoSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
        params.width = dm.widthPixels;
        videoViewHeight = params.height = (int) (dm.widthPixels / mVideo.getRatio());
        if (videoViewHeight > DeviceUtil.dp2px(this, 300)) {
            videoViewHeight = params.height = DeviceUtil.dp2px(this, 300);
            videoPlayer.setVideoSize((int) (videoViewHeight * mVideo.getRatio()), videoViewHeight);
        }
        videoPlayer.setLayoutParams(params);
    }

    /**
     * Requests 20 comments after commentId at the given offset. On success, page 1 first clears
     * the list, the last item's cid becomes the next commentId, and the new items are appended and
     * shown. On failure only commentLoaded is set, which stops onLoadData from asking for more.
     */
    private void getCommentList(final int begin) {
        RequestParam param = new RequestParam(Url.getFullLink("/works/getCommentInfoByVid"));
        param.put("vid", mVideo.getVid());
        param.put("cid", commentId);
        param.put("begin", begin);
        param.put("num", "20");
        HttpUtil.doPost(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                if (begin == 1) {
                    commentList.clear();
                }
                List<Comment> mList = GsonUtil.getObjects(response, Comment[].class);
                commentId = mList.get(mList.size() - 1).getCid();
                commentList.addAll(mList);
                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(IOException e) {
                commentLoaded = true;
            }
        });
    }

    /**
     * Configures the header player: the title is set but hidden, caching to external storage is
     * enabled only when write permission is held, the cover is loaded with Fresco, and the
     * full-screen button is routed to onClick so switchScreen decides how to expand.
     */
    private void initVideoPlayer(final VideoView videoPlayer) {
        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.getTitleTextView().setText(mVideo.getDescriptions());
        videoPlayer.getBackButton().setVisibility(View.GONE);
        String cacheDir = Environment.getExternalStorageDirectory() + "/VideoCache";
        File file = new File(cacheDir);
        //设置资源，并可选缓存路径.(注意，若是不使用cache缓存功能，则传null即可)
        videoPlayer.setUp(mVideo.getVideoUrl(), EasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE), file, mVideo.getDescriptions());
        //增加封面
        SimpleDraweeView imageView = (SimpleDraweeView) videoPlayer.getThumbImageView();
        FrescoUtil.loadUrl(mVideo.getVideoPicUrl(), imageView);
        //增加旋转
        orientationUtils = new OrientationUtils(this, videoPlayer);
        // Rotation stays off until onPrepared enables it, so turning the device before playback
        // starts does not go full screen.
        orientationUtils.setEnable(false);
        videoPlayer.setTouchWidget(false);
        videoPlayer.setRotateViewAuto(false);
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(true);
        videoPlayer.getFullscreenButton().setOnClickListener(this);
        //设置播放过程中的回调
        videoPlayer.setStandardVideoAllCallBack(new SampleVideoListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                isComplete = false;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                orientationUtils.setEnable(false);
                isComplete = true;
                if (screenMode == PORTRAIT_FULL || screenMode == LANDSCAPE_FULL) {
                    switchScreen();
                }
                if (orientationUtils.getScreenType() == 0) {
                    videoPlayer.clearFullscreenLayout();
                }
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                screenMode = PORTRAIT;
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                screenMode = LANDSCAPE_FULL;
            }

            @Override
            public void onVideoSizeChanged(float ratio) {
                if (ratio != mVideo.getRatio()) {
                    mVideo.setImgScale(new String(Base64.encode(String.valueOf(ratio).getBytes(), Base64.NO_WRAP)));
                    setVideoSize();
                }
            }
        });
        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });
    }

    /**
     * Closes the gift popup whatever the result; a pay type of 0 shows the success toast, and any
     * other value shows the error tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventVideoPay event) {
        if (null != exceptionalPopupWindow) {
            exceptionalPopupWindow.dismiss();
        }
        if (event.getPayType() == 0) {
            showImg(getString(R.string.exceptiona_pay_ok));
        } else {
            Tip.show(getString(R.string.exceptiona_pay_err));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventShare event) {
        if ("success".equals(event.getResult())) {
            shareStatistical();
        }
    }

    /**
     * Shows a toast with a custom layout; it is built on the application context rather than this
     * activity.
     */
    public void showImg(String text) {
        View v = LayoutInflater.from(AppHolder.getInstance()).inflate(R.layout.toast_pay_view, null);
        TextView t = (TextView) v.findViewById(R.id.toast_text);
        t.setText(text);
        Toast toast = new Toast(AppHolder.getInstance());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        if (screenMode == PORTRAIT_FULL) {
            switchScreen();
        } else {
            if (orientationUtils != null) {
                orientationUtils.backToProtVideo();
            }
            if (VideoView.backFromWindowFull(this)) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        videoPlayer.onVideoPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts the video object with whatever counts and follow state this screen changed.
        EventBus.getDefault().post(mVideo);
        GSYVideoManager.instance().setNeedMute(true);
        // Releases the main and preview players and restores mute, so playback does not continue
        // after this screen.
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isComplete) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!videoPlayer.isIfCurrentIsFullscreen()) {
                videoPlayer.startWindowFullscreen(mActivity, true, true);
            }
        } else {
            if (videoPlayer.isIfCurrentIsFullscreen()) {
                VideoView.backFromWindowFull(this);
            }
            if (orientationUtils != null) {
                orientationUtils.setEnable(true);
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.sd_head:
                if(LoginSession.getLoginSession().getLoginUser() == null){
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                }
                startActivity(VideoUserActivity.getIntent(this,mVideo));
                break;
            case R.id.comment_item:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(VideoDetailActivity.this).goToLogin();
                    return;
                }
                // The adapter stores the row position in the view's tag; it indexes commentList.
                int position = (int) v.getTag();
                currentComment = commentList.get(position);
                // Tapping your own comment does nothing; any other comment becomes the reply
                // target and the keyboard opens with a reply hint.
                if (currentComment.getUidx() != LoginSession.getLoginSession().getIdx()) {
                    isReply = true;
                    etInput.requestFocus();
                    etInput.setHint(getString(R.string.reply_name, currentComment.getNickName()));
                    ComponentUtil.openKeyboard(etInput);
                }
                break;
            case R.id.sd_head_item:
                if (LoginSession.getLoginSession().getLoginUser() ==null){
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                }
                // Builds a minimal VideoInfo holding only the commenter's id, name and photo so
                // VideoUserActivity can open that user.
                int  headPosition =  (int)v.getTag();
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setUidx(commentList.get(headPosition).getUidx());
                // VideoInfo keeps the name encoded, as the server sends it: its getter decodes.
                videoInfo.setNickname(new String(Base64.encode(commentList.get(headPosition).getNickName().getBytes(), Base64.NO_WRAP)));
                videoInfo.setHeadphoto(commentList.get(headPosition).getNoDecryptionHeadphoto());
                startActivity(VideoUserActivity.getIntent(this,videoInfo));
                break;
            case R.id.iv_more:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(VideoDetailActivity.this).goToLogin();
                    return;
                }
                ComponentUtil.closeKeyboard(etInput);
                // Created once with this video's owner and id, and reused on later clicks.
                if (reportPopupWindow == null) {
                    reportPopupWindow = new ReportPopupWindow(this, getWindow().getDecorView(), mVideo.getUidx(), mVideo.getVid());
                }
                reportPopupWindow.show();
                break;
            case R.id.iv_gift:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(VideoDetailActivity.this).goToLogin();
                    return;
                }
                showExceptionalPopup(v);
                break;

            case R.id.bt_send:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(VideoDetailActivity.this).goToLogin();
                    return;
                }
                // The text is trimmed first; whitespace-only input shows a tip and clears the
                // field, and text longer than 140 characters shows another tip but keeps the text
                // so it can be edited.
                String contentStr = etInput.getText().toString().trim();
                if (TextUtils.isEmpty(contentStr)) {
                    Tip.show(getString(R.string.comment_tips1));
                    etInput.setText("");
                    return;
                }
                if (contentStr.length() > 140) {
                    Tip.show(getString(R.string.comment_tips2));
                    return;
                }
                onComment(contentStr, mVideo);
                break;
            case R.id.bt_follow:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                }
                onFollow((Button) v);
                break;
            case R.id.ll_like:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                }
                onPraise(mVideo, v);
                break;
            case R.id.ll_comment:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(VideoDetailActivity.this).goToLogin();
                    return;
                }
                // Clears the reply state, so the next send comments on the video itself.
                isReply = false;
                etInput.requestFocus();
                etInput.setHint(R.string.input_comment);
                ComponentUtil.openKeyboard(etInput);
                break;
            case R.id.ll_share:
                addShare();
                break;
            case R.id.fullscreen:
                // The keyboard is closed before resizing so it does not overlap the expanded
                // player.
                ComponentUtil.closeKeyboardVideo(etInput);
                switchScreen();
                break;
            default:

                break;
        }
    }

    /**
     * Wide videos (ratio above 1) rotate and enter the player's window full screen. Taller videos
     * instead grow in place: the list scrolls to the top and stops taking touches, rotation is
     * disabled, the input and top bars are hidden, and a 300 ms animation resizes the player. The
     * icon changes at the start, but the mode becomes PORTRAIT_FULL only when the animation ends.
     */
    private void switchScreen() {
        switch (screenMode) {
            case PORTRAIT:
                if (mVideo.getRatio() > 1) {
                    orientationUtils.resolveByClick();
                    videoPlayer.startWindowFullscreen(mActivity, true, true);
                    screenMode = LANDSCAPE_FULL;
                } else {
                    screenMode = SWITCHING;
                    recyclerView.smoothScrollToPosition(0);
                    recyclerView.setCanTouch(false);
                    orientationUtils.setEnable(false);
                    rlInput.setVisibility(View.GONE);
                    rlTopLayout.setVisibility(View.GONE);
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Only after the animation ends does the player take touch gestures
                            // and the list stop scrolling.
                            screenMode = PORTRAIT_FULL;
                            videoPlayer.setTouchWidget(true);
                            canScroll = false;
                        }
                    });
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            DisplayMetrics dm = getResources().getDisplayMetrics();
                            float value = (float) animation.getAnimatedValue();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                            // Height moves linearly from videoViewHeight to screen height. The
                            // drawn video is capped at width / ratio so it never gets wider than
                            // the screen. Example: 900 to 1920 px at value 0.5 gives 1410 px; with
                            // a cap of 1920, the video is drawn at 793 x 1410.
                            int videoPlayerHeight = videoViewHeight + (int) ((dm.heightPixels - videoViewHeight) * value);
                            params.height = videoPlayerHeight;
                            videoPlayer.setLayoutParams(params);
                            int defaultVideoHeight = (int) (dm.widthPixels / mVideo.getRatio());
                            if (videoPlayerHeight >= defaultVideoHeight) {
                                videoPlayerHeight = defaultVideoHeight;
                            }
                            videoPlayer.setVideoSize((int) (videoPlayerHeight * mVideo.getRatio()), videoPlayerHeight);
                        }
                    });
                    animator.start();
                    videoPlayer.getFullscreenButton().setImageResource(videoPlayer.getShrinkImageRes());
                }
                break;
            // Runs the same resize in reverse, from 1 to 0. The bars are shown again immediately,
            // while scrolling, list touch and PORTRAIT mode are restored only when the animation
            // ends.
            case PORTRAIT_FULL:
                screenMode = SWITCHING;
                recyclerView.setCanTouch(false);
                videoPlayer.setTouchWidget(false);
                rlInput.setVisibility(View.VISIBLE);
                rlTopLayout.setVisibility(View.VISIBLE);
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        canScroll = true;
                        recyclerView.setCanTouch(true);
                        screenMode = PORTRAIT;
                        // Rotation is re-enabled only if playback has not finished, matching
                        // onAutoComplete, which disabled it.
                        if (!isComplete) {
                            orientationUtils.setEnable(true);
                        }
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        float value = (float) animation.getAnimatedValue();
                        int videoPlayerHeight = videoViewHeight + (int) ((dm.heightPixels - videoViewHeight) * value);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
                        params.height = videoPlayerHeight;
                        videoPlayer.setLayoutParams(params);
                        int defaultVideoHeight = (int) (dm.widthPixels / mVideo.getRatio());
                        if (videoPlayerHeight >= defaultVideoHeight) {
                            videoPlayerHeight = defaultVideoHeight;
                        }
                        videoPlayer.setVideoSize((int) (videoPlayerHeight * mVideo.getRatio()), videoPlayerHeight);
                    }
                });
                animator.start();
                videoPlayer.getFullscreenButton().setImageResource(videoPlayer.getEnlargeImageRes());
                break;
            // SWITCHING and LANDSCAPE_FULL are not handled here; the player's own full-screen
            // callbacks reset the mode from LANDSCAPE_FULL.
            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        int differ = videoViewHeight - scrollY - DeviceUtil.dp2px(this, 60);
        if (differ < 0) {
            differ = 0;
        }
        int size = DeviceUtil.dp2px(this, 50);
        if (differ <= size) {
            rlTopLayout.setBackgroundColor(getGradientColor(Color.parseColor("#ffffff"), (differ * 1f / size)));
            iv_back.setColorFilter(getGradientColor(Color.parseColor("#000000"), (differ * 1f / size)));
            iv_more.setColorFilter(getGradientColor(Color.parseColor("#000000"), (differ * 1f / size)));
            StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
            StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            StatusBarUtil.StatusBarColor(this, getGradientColor(Color.parseColor("#BFBFBF"), (differ * 1f / size)));
        } else {
            rlTopLayout.setBackgroundResource(R.drawable.video_top_shadow);
            // A fraction of 0 gives alpha 255, so the icons are fully opaque white.
            iv_back.setColorFilter(getGradientColor(Color.parseColor("#ffffff"), 0));
            iv_more.setColorFilter(getGradientColor(Color.parseColor("#ffffff"), 0));
            StatusBarUtil.StatusBarDarkMode(this, 1);
            StatusBarUtil.StatusBarDarkMode(this, 2);
            StatusBarUtil.StatusBarColor(this, Color.TRANSPARENT);
        }
    }

    @Override
    public void onLoadData() {
        if (!commentLoaded) {
            begin = begin + 20;
            getCommentList(begin);
        }
    }

    /**
     * 赏  点击
     */
    public void showExceptionalPopup(View view) {
        exceptionalPopupWindow = new ExceptionalPopupWindow(this);
        exceptionalPopupWindow.setVideoInfo(mVideo);
        exceptionalPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 点赞
     *
     * @param videoInfo
     */
    public void onPraise(final VideoInfo videoInfo, final View view) {
        RequestParam param = new RequestParam(Url.getFullLink("/works/addPraise"));
        param.put("uidx", LoginSession.getLoginSession().getIdx());
        param.put("vid", videoInfo.getVid());
        HttpUtil.doPost(param, new SimpleHttpListener() {
                    @Override
                    public void onSuccess(String response) {

                        ImageView ivLike = (ImageView) view.findViewById(R.id.iv_like);
                        if (response.equals("1")) {
                            videoInfo.setPraiseCount(videoInfo.getPraiseCount() + 1);
                            videoInfo.setGoodNum(videoInfo.getGoodNum() + 1);
                            TextView tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
                            ivLike.setImageResource(R.drawable.video_like);
                            tvLikeCount.setText(String.valueOf(videoInfo.getGoodNum()));
                            if (isHomeClick) {
                                onCollection();
                            }
                        } else {
                            ivLike.setImageResource(R.drawable.video_like);
                            Tip.show(VideoDetailActivity.this.getResources().getString(R.string.liked));
                        }
                    }
                }
        );
    }

    /**
     * 评论
     *
     * @param text
     * @param video
     */
    public void onComment(String text, final VideoInfo video) {
        RequestParam param = new RequestParam(Url.getFullLink("/works/addCommentForDetails"));
        param.put("identify", isReply ? "1" : "0");
        param.put("comment", URLEncoder.encode(text));
        param.put("vid", video.getVid());
        param.put("replyCid", isReply ? String.valueOf(currentComment.getCid()) : "0");
        param.put("uidx", LoginSession.getLoginSession().getIdx());
        param.put("buidx", isReply ? currentComment.getUidx() : video.getUidx());
        HttpUtil.doPost(param, new SimpleHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        video.setCNum(video.getCNum() + 1);
                        etInput.setText("");
                        commentId = 0;
                        commentLoaded = false;
                        ComponentUtil.closeKeyboard(etInput);
                        getCommentList(1);
                        Tip.show(R.string.comment_success);
                        MobclickAgent.onEvent(VideoDetailActivity.this, "video_comments");
                    }
                }
        );
    }

    /**
     * 关注
     *
     * @param btFollow
     */
    private void onFollow(final Button btFollow) {
        User user = LoginSession.getLoginSession().getLoginUser();
        RequestParam param = new RequestParam(Url.getMiaoBoLink("/Fans/SetFollowing"));
        param.put("type", 1);
        param.put("fuserIdx", user.getUseridx());
        param.put("userIdx", mVideo.getUidx());
        HttpUtil.doPostJson(param, new SimpleHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The button is disabled and marked followed, and the follow count
                        // recorded; a failed request leaves them as they were.
                        btFollow.setEnabled(false);
                        btFollow.setText(R.string.followed);
                        mVideo.setIsFollow(1);
                        LoginSession.getLoginSession().addFollowNum(mVideo.getUidx());
                    }

                    @Override
                    public void onFailure(IOException e) {
                    }
                }
        );
    }

    /**
     * 点赞收藏
     */
    public void onCollection() {
        RequestParam param = new RequestParam(Url.getFullLink("/Works/getVideoInfoByVidFrom91"));
        param.put("uidx", LoginSession.getLoginSession().getIdx());
        param.put("vid", mVideo.getVid());
        HttpUtil.doPost(param, null);
    }

    /**
     * 分享
     */
    public void addShare() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow(mActivity,mActivity.getWindow().getDecorView(),mVideo);
        sharePopupWindow.show();
    }
    /**
     * 播放量
     */
    public void addPlayNum() {
        RequestParam param = new RequestParam(Url.getFullLink("/works/addWorksWatchNum"));
        param.put("loginUidx", LoginSession.getLoginSession().getIdx());
        param.put("vid", mVideo.getVid());
        HttpUtil.doPost(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String s) {
            }
        });
    }
    /**
     * Keeps the colour's RGB and sets alpha to 255 * (1 - percent), so 0 is opaque and 1 is
     * transparent; for example, percent 0.5 gives alpha 127.
     */
    private int getGradientColor(int color, float percent) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0x00ff00) >> 8;
        int b = (color & 0x0000ff);
        int a = (int) (255f * (1f - percent));
        return Color.argb(a, r, g, b);
    }

    @Override
    protected boolean isDarkTheme() {
        return false;
    }

    /**
     * Does nothing but show a tip when offline. On success, the fetched fields are merged into
     * mVideo, which the adapter also holds, so notifyDataSetChanged shows them.
     */
    public void getVideoData() {
        if (!NetworkUtil.isConnected(this)) {
            Tip.show(R.string.network_error);
            return;
        }
        RequestParam param = new RequestParam(Url.getFullLink("/works/getVideoInfoByVid"));
        param.put("vid", mVideo.getVid());
        param.put("uidx", mVideo.getUidx());
        HttpUtil.doGet(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                VideoInfo info = GsonUtil.getObject(response, VideoInfo.class);
                mVideo.setVideoInfo(info);
                videoAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ / QZone share request codes
        if (requestCode == 10104 || requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QShare.qqShareListener);
        }
    }

    /**
     * 分享成功 之后的接口
     */
    private void shareStatistical() {
        RequestParam param = new RequestParam(Url.getFullLink("/Works/addShare"));
        param.put("vid", mVideo.getVid());
        param.put("uidx", mVideo.getUidx());
        // shareTarget is a static value read when the share success event arrives.
        param.put("stype", shareTarget);
        HttpUtil.doPost(param, new SimpleHttpListener() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

}
