/*
 * Shows the profile of the user who posted a video: name, avatar, a blurred avatar background,
 * counters, a follow button and a three-column grid of that user's videos. The VideoInfo passed in
 * through getIntent fills the header at once. onCreate then starts two independent requests, one
 * for profile data that replaces those values and one for the first page of videos. Scrolling to
 * the bottom of the outer scroll view loads more pages of 10 into mVideoList, the same list the
 * adapter displays. The same scroll position also fades the toolbar from transparent to white and
 * switches its icons from white to dark.
 */
package com.zalveren.miaopai.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.model.VideoUser;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.utils.Blur;
import com.zalveren.miaopai.common.utils.DeviceUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.StatusBarUtil;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.common.view.ImageDialogFragment;
import com.zalveren.miaopai.common.view.SpacesItemDecoration;
import com.zalveren.miaopai.common.view.TranslucentScrollView;
import com.zalveren.miaopai.common.view.popupwindow.ReportPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoUserActivity extends CommonActivity implements View.OnClickListener,TranslucentScrollView.OnScrollChangedListener {

    private TextView user_video_name, user_video_follow_num, user_video_fans, user_video_idx, user_video_sign, user_video_works;
    private SimpleDraweeView user_video_head;
    private Button user_video_follow;
    private RecyclerView recyclerview;
    private TranslucentScrollView scrollView;
    private RelativeLayout rl_toolbar, relativeLayout;
    private VideoInfo mVideo;
    private List<VideoInfo> mVideoList;
    private ImageView user_video_sex, user_video_more, user_video_end;
    /**
     * isRoll is true when no "load more" request is pending. It is cleared before a
     * scroll-triggered request and set again on success, on failure, or when there is no network.
     * isFollow starts from the intent's video and is replaced by the server's value.
     */
    private boolean isRoll = true, isFollow;
    /**
     * The extra is stored under "video" and read back in onCreate with getSerializableExtra under
     * the same key.
     */
    public static Intent getIntent(Context context, VideoInfo video) {
        Intent intent = new Intent(context, VideoUserActivity.class);
        intent.putExtra("video", video);
        return intent;
    }

    private VideoUserAdapter videoUserAdapter;
    private float headerHeight;//顶部状态栏高度
    private float minHeaderHeight;//toolbar高度
    /**
     * Total number of videos reported by the profile request. Paging stops once mVideoList.size()
     * equals it. For example, with 23 videos, the page requests at begin 1, 11 and 21 bring the
     * list to 23, and further scrolls send nothing. It stays 0 until that response arrives.
     */
    private int videoSize = 0;// 防止超出总数，继续请求数据
    /**
     * Value sent as "begin" for the next page request. It starts at 1 and moves up by 10 each
     * time, matching the page size "num".
     */
    private int begin = 1;
    private ReportPopupWindow reportPopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_user_activity);
        mVideo = (VideoInfo) getIntent().getSerializableExtra("video");
        // Uses the follow state known when the video was opened so the button is right before the
        // profile request returns.
        isFollow=(mVideo.getIsFollow()==1)?true:false;
        mVideoList = new ArrayList<>();
        // The adapter keeps this same list object, so later addAll calls in getWorksData appear
        // once the adapter is notified.
        videoUserAdapter = new VideoUserAdapter(this, mVideoList,isFollow);
        initView();
        getUserData();
        getWorksData(1,true);
    }

    private void initView() {
        user_video_name = (TextView) findViewById(R.id.user_video_name);
        user_video_head = (SimpleDraweeView) findViewById(R.id.user_video_head);
        user_video_follow_num = (TextView) findViewById(R.id.user_video_follow_num);
        user_video_fans = (TextView) findViewById(R.id.user_video_fans);
        user_video_idx = (TextView) findViewById(R.id.user_video_idx);
        user_video_follow = (Button) findViewById(R.id.user_video_follow);
        user_video_sign = (TextView) findViewById(R.id.user_video_sign);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        user_video_works = (TextView) findViewById(R.id.user_video_works);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        rl_toolbar = (RelativeLayout) findViewById(R.id.rl_toolbar);
        user_video_sex = (ImageView) findViewById(R.id.user_video_sex);
        user_video_more = (ImageView) findViewById(R.id.user_video_more);
        user_video_end = (ImageView) findViewById(R.id.user_video_end);
        user_video_end.setOnClickListener(this);
        user_video_more.setOnClickListener(this);
        scrollView = (TranslucentScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollChangedListener(this);
        user_video_follow.setOnClickListener(this);
        user_video_head.setOnClickListener(this);
        // Falls back to getNickName only when getNickname returns an empty string. The server name
        // later replaces this text in getUserData.
        user_video_name.setText("".equals(mVideo.getNickname()) ? mVideo.getNickName() : mVideo.getNickname());
        FrescoUtil.loadUrl(mVideo.getHeadphoto(), user_video_head);
        // The bitmap is read from Fresco's disk cache, not from the network. If the avatar is not
        // cached yet, getHeadBitmap returns a default image and that image is the one blurred.
        Bitmap bmp = getHeadBitmap(Uri.parse(mVideo.getHeadphoto()));
        Bitmap blurBmp = Blur.blurBitmap(bmp, this);//在这里使用，上一步获取的bitmap
        relativeLayout.setBackgroundDrawable(new BitmapDrawable(blurBmp));
        user_video_idx.setText(getString(R.string.me_idx, mVideo.getUidx()));
        // Counters show 0 until getUserData's response fills in the real numbers.
        user_video_follow_num.setText(getString(R.string.user_follow_num, 0));
        user_video_fans.setText(getString(R.string.user_fanns_num, 0));
        user_video_works.setText(getString(R.string.user_works_num, 0));
        // Alpha 0 makes the toolbar fully transparent at the top of the page. onScrollChanged
        // later replaces this color with white at a scroll-dependent alpha.
        rl_toolbar.setBackgroundColor(Color.argb(0, 18, 176, 242));
        initMeasure();
        user_video_follow.setEnabled(!isFollow);
        user_video_follow.setBackgroundResource(isFollow?R.drawable.icon_follow:R.drawable.icon_follow_no);

        /**
         * 上拉加载
         */
        scrollView.setOnScrollToBottomListener(new TranslucentScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom) {
                // Two checks prevent a request here: one already pending (isRoll false), or all
                // videos already loaded. begin moves forward before the call, and getWorksData
                // moves it back if there is no network.
                if (isBottom) {
                    if(isRoll&&videoSize!=mVideoList.size()){
                        isRoll=false;
                        begin += 10;
                        getWorksData(begin,false);
                    }
                }
            }
        });
        // Three columns, to match the adapter, which sizes each cell to a third of the screen
        // width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.addItemDecoration(new SpacesItemDecoration(3));
        recyclerview.setAdapter(videoUserAdapter);
        // The grid does not scroll by itself, so the outer TranslucentScrollView handles all
        // scrolling and its bottom callback drives paging.
        recyclerview.setNestedScrollingEnabled(false);
    }

    /**
     * 获取用户详细数据 用户信息（关注，粉丝数）
     */
    private void getUserData() {
        // Without a network this only shows a tip. The header keeps the intent's values and zero
        // counters, and nothing retries later.
        if (!NetworkUtil.isConnected(this)) {
            Tip.show(R.string.network_error);
        }else {
            RequestParam params=new RequestParam(Url.getFullLink("/User/getUserByTa"));
            // Sends the logged-in session's idx as "uidx" and the profile owner's uidx as "buidx".
            params.put("uidx", LoginSession.getLoginSession().getIdx());
            params.put("buidx", mVideo.getUidx());
            HttpUtil.doPost(params,new SimpleHttpListener(){
                @Override
                public void onSuccess(String response) {
                    VideoUser videoUser = GsonUtil.getObject(response, VideoUser.class);
                    user_video_follow_num.setText(getString(R.string.user_follow_num, videoUser.getFollowNum()));
                    user_video_fans.setText(getString(R.string.user_fanns_num, videoUser.getFansNum()));
                    user_video_sign.setText(videoUser.getSignature());
                    user_video_works.setText(getString(R.string.user_works_num, videoUser.getVideoNum()));
                    // Enables the size check in the bottom-scroll listener. Until this runs,
                    // videoSize is 0 and only isRoll limits paging.
                    videoSize = videoUser.getVideoNum();
                    user_video_sex.setImageResource(videoUser.getGender()==1?R.drawable.gr_icon:R.drawable.gr_woman_icon);
                    user_video_name.setText(videoUser.getNickName());
                    isFollow = (videoUser.getIsFollow() == 1) ? true : false;
                    user_video_follow.setEnabled(!isFollow);
                    user_video_follow.setBackgroundResource(isFollow ? R.drawable.icon_follow : R.drawable.icon_follow_no);
                    // The adapter reads isFollow when a cell is clicked, so updating the flag is
                    // enough and no rebind is needed.
                    videoUserAdapter.setIsFollow(isFollow);
                }
            });
        }
    }

    /**
     * 获取视频作品列表
     * @param begin
     * @param isRefresh
     */
    private void getWorksData(int begin,final boolean isRefresh) {
           // The parameter begin shadows the field here, so the field is reached as this.begin.
           if (!NetworkUtil.isConnected(this)) {
            Tip.show(R.string.network_error);
            // The next scroll to the bottom asks for the same page again.
            isRoll = true;
            if (!isRefresh) {
                // Undoes the scroll listener's += 10. For example, a failed request for begin 11
                // sets the field back to 1, so the next bottom scroll asks for 11 again. The first
                // load passes isRefresh true and never changed the field, so it is left alone.
                this.begin -= 10;
            }
        }else {
            RequestParam params=new RequestParam(Url.getFullLink("/works/getVideoInfo"));
            params.put("uidx", mVideo.getUidx());
            params.put("loginUidx",LoginSession.getLoginSession().getIdx());
            params.put("begin", begin);
            params.put("num", 10);
            HttpUtil.doPost(params,new SimpleHttpListener(){
                @Override
                public void onSuccess(String response) {
                    List<VideoInfo> videoList = GsonUtil.getObjects(response, VideoInfo[].class);
                    // Pages are appended in arrival order and nothing is cleared, so the list only
                    // grows.
                    mVideoList.addAll(videoList);
                    isRoll = true;
                    if(isRefresh){
                        videoUserAdapter.notifyDataSetChanged();
                    }else{
                        // The new rows start at the old size. For example, with 10 rows already
                        // present and 10 arriving, the size becomes 20 and rows 10 to 19 are
                        // reported as inserted.
                        videoUserAdapter.notifyItemRangeInserted(mVideoList.size()-videoList.size(),videoList.size());
                    }
                }
                @Override
                public void onFailure(IOException e) {
                    // Reopens the gate so a later scroll to the bottom can start another request.
                    isRoll = true;
                }
            });
        }
    }

    /**
     * 返回布局需要的bitmap
     * @param uri
     * @return
     */
    private Bitmap getHeadBitmap(Uri uri) {
        // Looks up Fresco's main disk cache by the avatar URL string and treats the entry as a
        // file on disk.
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainDiskStorageCache().getResource(new SimpleCacheKey(uri.toString()));
        Bitmap bitmap = null;
        // The same default drawable is used when there is no cache entry and when the cached file
        // cannot be decoded.
        if (resource == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.me_user_admin);
        } else {
            File file = resource.getFile();
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if(bitmap==null){
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.me_user_admin);
            }
        }
        return bitmap;
    }

    @Override
    protected boolean isStatusBarColorTheme() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_video_head:
                // Opens the full avatar in a dialog fragment, passing the photo URL under the
                // "image_dialog" argument.
                if (mVideo != null) {
                    ImageDialogFragment fragment = new ImageDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("image_dialog", mVideo.getHeadphoto());
                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), "ImageDialogFragment");
                }
                break;
            case R.id.user_video_follow:
                // Following needs a logged-in user. Without one, LoginManager opens the login flow
                // and no request is sent.
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                } else {
                    addFollowAnchor();
                }
                break;
            case R.id.user_video_end:
                finish();
                break;
            case R.id.user_video_more:
                // The popup is built on first use and then reused. It receives the profile owner's
                // uidx and 0.
                if (reportPopupWindow == null) {
                    reportPopupWindow = new ReportPopupWindow(mActivity, mActivity.getWindow().getDecorView(), mVideo.getUidx(), 0);
                }
                reportPopupWindow.show();
                break;
        }
    }


    private void initMeasure() {
        // headerHeight is the status bar height and minHeaderHeight is the toolbar's height when
        // this runs. onScrollChanged uses their difference as the scroll distance over which the
        // toolbar fades in.
        headerHeight = DeviceUtil.getStatusBarHeight(this);
        minHeaderHeight = rl_toolbar.getHeight();
    }

    /**
     * 关注用户
     */
    private void addFollowAnchor() {
        // Only reached from onClick after the login check, so user is set here.
        User user = LoginSession.getLoginSession().getLoginUser();
        RequestParam params=new RequestParam(Url.getMiaoBoLink("/Fans/SetFollowing"));
        // Sent as JSON to the getMiaoBoLink base rather than the getFullLink base used by the
        // other requests. fuserIdx is the follower and userIdx is the profile owner.
        params.put("type", 1);
        params.put("fuserIdx", user.getUseridx());
        params.put("userIdx", mVideo.getUidx());
        HttpUtil.doPostJson(params,new SimpleHttpListener(){
            @Override
            public void onSuccess(String response) {
                // On success the button is disabled and shows the followed image, the passed-in
                // video is marked as followed, and the session records the new follow.
                user_video_follow.setEnabled(false);
                user_video_follow.setBackgroundResource(R.drawable.icon_follow);
                mVideo.setIsFollow(1);
                LoginSession.getLoginSession().addFollowNum(mVideo.getUidx());
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // The toolbar alpha rises from 0 to 1 as the page scrolls through headerBarOffsetY pixels
        // and stays at 1 after that. For example, with an offset of 60, y = 0 gives 0, y = 30
        // gives 1 − 0.5 = 0.5 (alpha 127), and y ≥ 60 makes the ratio ≤ 0, which max clamps to 0,
        // giving 1 (alpha 255).
        float y = who.getScrollY();//有渐变颜色
        float headerBarOffsetY = headerHeight - minHeaderHeight;
        float alpha = 1 - Math.max((headerBarOffsetY - y) / headerBarOffsetY, 0);//这里的alpha范围是0到1
        rl_toolbar.setBackgroundColor(Color.argb((int) (alpha * 255), 255, 255, 255));
        // Above 30 of 255 the toolbar is pale enough that the name and icons turn black, fading in
        // with the same alpha, and the status bar turns light gray. At 30 or below they stay solid
        // white over a transparent status bar.
        if (((int) (alpha * 255)) > 30) {
            user_video_name.setTextColor(Color.argb((int) (alpha * 255), 0, 0, 0));
            user_video_more.setColorFilter(Color.argb((int) (alpha * 255), 0, 0, 0));
            user_video_end.setColorFilter(Color.argb((int) (alpha * 255), 0, 0, 0));
            StatusBarUtil.StatusBarColor(this, Color.argb((int) (alpha * 255) >= 25 ? (int) (alpha * 255) : 25, 220, 220, 220));
        } else {
            user_video_name.setTextColor(Color.argb(255, 255, 255, 255));
            user_video_more.setColorFilter(Color.argb(255, 255, 255, 255));
            user_video_end.setColorFilter(Color.argb(255, 255, 255, 255));
            StatusBarUtil.StatusBarColor(this, Color.TRANSPARENT);
        }
    }

}
