/*
 * Runs a search screen: submitting a keyword from the keyboard fires two requests, one for a
 * five-entry top row shown at adapter position 0 and one for paged video results of ten rows each,
 * which fill the list below it. Scrolling to the bottom while idle asks for the next page, and
 * pull-to-refresh restarts both requests from offset 1 with the last keyword. The fields selData,
 * begin, isRoll and mListVideo are shared by the scroll listener, the refresh listener and the
 * network callbacks. A single click handler uses each view's id plus an Integer tag as the row
 * index, and sends most actions through a login check first. Downloading goes confirm dialog, then
 * downVideo, then saveVideo, which adds the finished file to the device gallery.
 */
package com.zalveren.miaopai.module.home.search;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.httplibrary.http.HttpSender;
import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.HttpLoadListener;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.permission.EasyPermission;
import com.zalveren.miaopai.common.share.SharePopupWindow;
import com.zalveren.miaopai.common.utils.ComponentUtil;
import com.zalveren.miaopai.common.utils.FileUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.StatusBarUtil;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.common.view.LinearLayoutManagerWrapper;
import com.zalveren.miaopai.common.view.WaitDialog;
import com.zalveren.miaopai.module.VideoUserActivity;
import com.zalveren.miaopai.module.home.VideoDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Its spinner is turned off on every path that finishes a request, including the early returns
     * when no keyword has been entered yet.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText me_input;
    private SearchAdapter mSearchAdapter;
    /**
     * The adapter receives this same list object, so every clear, add or remove here must be
     * followed by a notify call on mSearchAdapter.
     */
    private List<VideoInfo> mListVideo;
    /**
     * Replaced by a new list on each top-five reply; it stays null until the first reply arrives.
     */
    private List<VideoInfo> mSearchTop5;
    /**
     * True when no page request is pending; the scroll listener sets it false and both searchData
     * callbacks set it back to true.
     */
    private boolean isRoll = true;
    /**
     * 1-based offset of the next results page, moved in steps of 10 to match the page size sent by
     * searchData.
     */
    private int begin = 1;
    /**
     * Last submitted keyword; null until the first search, which makes refresh and paging calls
     * return without a request.
     */
    private String selData;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // The permission is checked once here and given to the adapter; a grant made later is not
        // seen by the adapter.
        boolean isPermission = EasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerview);
        me_input = findViewById(R.id.me_input);
        findViewById(R.id.me_cancel).setOnClickListener(this);

        LinearLayout ll_toolbar = findViewById(R.id.ll_toolbar);
        // Below KitKat the toolbar only gets a plain white background with no padding. From KitKat
        // on, the two vendor helpers are both tried for a light status bar.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            ll_toolbar.setBackgroundColor(Color.WHITE);
            ll_toolbar.setPadding(0, 0, 0, 0);
        } else {
            boolean isMiui = StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            boolean isFlyme = StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
            // The white toolbar is kept only when a vendor call reports success or the device runs
            // Android 6.0 or later.
            if (isFlyme || isMiui || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                ll_toolbar.setBackgroundColor(Color.WHITE);
            }
        }
        me_input.setFocusable(true); //可输入
        me_input.requestFocus(); //以请求焦点
        mListVideo = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(this, mListVideo, isPermission);
        mSearchAdapter.setOnClickListener(this);
        // The scroll listener below casts this manager to LinearLayoutManager, so the wrapper
        // class must stay a subclass of it.
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        mRecyclerView.setAdapter(mSearchAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at offset 1 makes the searchData reply replace the list instead of
                // appending to it.
                mSwipeRefreshLayout.setRefreshing(true);
                begin = 1;
                searchTop5(selData);
                searchData(selData, begin, true);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging needs at least one row, so nothing happens after a failed first search
                // that left the list empty.
                if (recyclerView != null && mListVideo.size() != 0) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // Fires only when the last visible position is the adapter's final item,
                        // which means the user reached the bottom and stopped scrolling.
                        if (lastPosition == (recyclerView.getLayoutManager().getItemCount() - 1)) {
                            // More results load only when online.
                            if (!isNetworkUnavailable()) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                // isRoll blocks a second page request while one is in flight. Its
                                // reply, success or failure, sets it back to true.
                                if (isRoll) {
                                    isRoll = false;
                                    // Example: after the first page begin is 1, so this asks for
                                    // offset 11, then 21 on the next scroll.
                                    begin += 10;
                                    searchData(selData, begin, false);
                                }
                            }
                        }
                    }
                }
            }
        });

        me_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 搜索功能在此实现
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ComponentUtil.closeKeyboard(SearchActivity.this);
                    // An empty field shows a tip and keeps the previous keyword and results
                    // unchanged.
                    if (v.getText().length() == 0) {
                        Tip.show("不能为空");
                        return false;
                    }
                    selData = v.getText().toString();
                    // Clearing at once removes the old results before the new replies arrive.
                    mListVideo.clear();
                    searchTop5(selData);
                    begin = 1;
                    searchData(selData, begin, true);
                }
                return false;
            }
        });
    }

    /**
     * Called together with searchData from the search action and from refresh, so the top row
     * always uses the same keyword as the list.
     */
    public void searchTop5(String data) {
        // Only happens before the first search, for example when pull-to-refresh is used on an
        // empty screen.
        if (data == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        RequestParam params = new RequestParam(Url.getFullLink("/works/getSearchKeyTopFive"));
        params.put("uidx", LoginSession.getLoginSession().getIdx());
        try {
            // UTF-8 is supported on every Java platform, so the catch never runs in practice; if
            // it did, the request would go out with no keyword.
            params.put("skey", URLEncoder.encode(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Always asks for the first five matches, so paging never changes the top row.
        params.put("begin", 1);
        params.put("num", 5);

        HttpUtil.doGet(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // A new list is built for each reply rather than reusing the old one.
                mSearchTop5 = new ArrayList<>();
                List<VideoInfo> mList = GsonUtil.getObjects(response, VideoInfo[].class);
                mSearchTop5.addAll(mList);
                mSearchAdapter.setListTop(mSearchTop5);
                // Only position 0, the top row, is redrawn; the result rows are not touched.
                mSearchAdapter.notifyItemChanged(0);
            }

            @Override
            public void onFailure(IOException e) {
                // On failure the top row gets an empty list, so it no longer shows entries from an
                // earlier keyword.
                mSearchTop5 = new ArrayList<>();
                mSearchAdapter.setListTop(mSearchTop5);
                mSearchAdapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * The begin parameter hides the field of the same name, so the callbacks below see the offset
     * this request was sent with, not the field's current value.
     */
    private void searchData(String data, final int begin, final boolean isRefresh) {
        if (data == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        RequestParam params = new RequestParam(Url.getFullLink("/works/getSearchKey"));
        params.put("uidx", LoginSession.getLoginSession().getIdx());
        try {
            params.put("skey", URLEncoder.encode(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("begin", begin);
        params.put("num", 10);

        HttpUtil.doGet(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The first page replaces the rows; later pages are appended after them.
                if (begin == 1) {
                    mListVideo.clear();
                }
                List<VideoInfo> mList = GsonUtil.getObjects(response, VideoInfo[].class);
                mListVideo.addAll(mList);
                // A first row with uidx 0 is taken to be the placeholder added by onFailure and is
                // removed, so it disappears once a later search succeeds.
                if (!mListVideo.isEmpty() && mListVideo.get(0).getUidx() == 0) {
                    mListVideo.remove(0);
                }
                isRoll = true;
                // Refresh redraws everything. For a later page the insert starts at size minus
                // page size plus 1, because row i of the list sits at adapter position i + 1 below
                // the top row. Example: 10 rows plus a page of 10 gives size 20 and an insert of
                // 10 items from position 11.
                if (isRefresh) {
                    mSearchAdapter.notifyDataSetChanged();
                } else {
                    //刷新部分数据
                    mSearchAdapter.notifyItemRangeInserted(mListVideo.size() - mList.size() + 1, mList.size());
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(IOException e) {
                // The placeholder row is added only when there are no results to keep. On later
                // pages the existing rows stay, and the offset goes back so the page is asked again.
                if (mListVideo.size() == 0) {
                    // A row with uidx 0 marks the empty or failed state in the list; searchData's
                    // onSuccess removes it.
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setUidx(0);
                    mListVideo.add(videoInfo);
                    mSearchAdapter.notifyDataSetChanged();
                }
                if (!isRefresh) {
                    // The field is written through SearchActivity.this because the parameter hides
                    // it. Example: the request for offset 21 fails, the field goes back to 11, and
                    // the next scroll asks for 21 again.
                    SearchActivity.this.begin = begin - 10;
                }
                isRoll = true;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //当网络不可用时
    public boolean isNetworkUnavailable() {
        boolean state = false;
        if (!NetworkUtil.isConnected(this)) {
            mSwipeRefreshLayout.setRefreshing(false);
            Tip.show(R.string.network_error);
            state = true;
        }
        return state;
    }

    @Override
    public void onClick(View v) {
        // Rows put their list index in the view tag; views with no Integer tag keep -1, and row
        // actions then do nothing.
        int position = -1;
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            position = (int) tag;
        }

        switch (v.getId()) {
            case R.id.me_cancel:   //取消按钮
                finish();
                break;
            case R.id.iv_search_head:  //头像或昵称
                // Each gated case sends a logged-out user to login and returns without acting;
                // share is the only row action that skips this check.
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    if (position != -1) {
                        startActivity(VideoUserActivity.getIntent(this, mListVideo.get(position)));
                    }
                }
                break;
            case R.id.btn_search_follow:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    if (position != -1) {
                        // The login check above is what guarantees that addFollowAnchor finds a
                        // non-null login user.
                        addFollowAnchor(v, position);
                    }
                }
                break;
            case R.id.ll_search_comments:  //评论
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    if (position != -1) {
                        startActivity(VideoDetailActivity.getIntent(this, mListVideo.get(position), true));
                    }
                }
                break;
            case R.id.ll_search_like:  //点赞
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    if (position != -1) {
                        addPraise(v, position);
                    }
                }
                break;
            case R.id.ll_search_share:  //分享
                if (position != -1) {
                    addShare(position);
                }
                break;
            case R.id.ll_search_down:  //下载
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    if (position != -1) {
                        showDownVideo(position);
                    }
                }
                break;
            case R.id.iv_search_top1:
            case R.id.iv_search_top2:
            case R.id.iv_search_top3:
            case R.id.iv_search_top4:
            case R.id.iv_search_top5:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    if (position != -1) {
                        // For the top-row images the tag indexes mSearchTop5, not mListVideo.
                        startActivity(VideoUserActivity.getIntent(this, mSearchTop5.get(position)));
                    }
                }
                break;
            case R.id.iv_search_more:
                if (LoginSession.getLoginSession().getLoginUser() == null) {
                    LoginManager.getLoginManager(this).goToLogin();
                    return;
                } else {
                    Intent intent = new Intent(this, SearchListActivity.class);
                    intent.putExtra("hybrid_type", "hybrid_user");
                    // The current keyword is passed along so the full list can repeat the same
                    // search.
                    intent.putExtra("search_stype", selData);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showDownVideo(final int position) {
        // Connectivity is checked before the dialog opens, so no dialog appears when offline.
        if (!NetworkUtil.isConnected(this)) {
            Tip.show(R.string.network_error);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.local_photo);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new WaitDialog is built on each confirm before downVideo runs, because
                // downVideo calls show on this field straight away.
                waitDialog = new WaitDialog(SearchActivity.this);
                downVideo(position);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void downVideo(int position) {
        // waitDialog is created in showDownVideo's confirm handler just before this call.
        waitDialog.show();

        // mkdir creates only the last folder of the path, so its parent must already exist.
        String dirPath = getVideoDirPath();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The file is named after the last segment of the video URL; for example a/b/clip.mp4 is
        // saved as clip.mp4 in the video folder.
        String[] arr = mListVideo.get(position).getVideoUrl().split("/");
        String fileName = arr[arr.length - 1];
        String filePath = dirPath + "/" + fileName;
        final File file = new File(filePath);
        // A file with that name already on disk counts as downloaded, so the request is skipped
        // and the wait dialog closed at once.
        if (file.exists()) {
            Tip.show(R.string.download_exists);
            waitDialog.dismiss();
        } else {
            HttpSender.downloadFile(mListVideo.get(position).getVideoUrl(), filePath, new HttpLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void loading(int progress, long currentSize, long fileSize) {

                }

                @Override
                public void onSuccess(String json) {
                    // The wait dialog is not closed here or in onFailure; only onStop closes it.
                    Tip.show(R.string.download_success);
                    // saveVideo runs only after the download succeeds, so the size it reads is
                    // that of the complete file.
                    saveVideo(file);
                }

                @Override
                public void onFailure(IOException exception) {
                    Tip.show(R.string.network_error);
                    // A partial file would later count as already downloaded.
                    file.delete();
                }

                @Override
                public void onStop() {
                    waitDialog.dismiss();
                }
            });
        }
    }

    public void saveVideo(File file) {
        ContentResolver resolver = getContentResolver();
        // One timestamp fills every date column, so all three dates match.
        ContentValues values = getVideoContentValues(this, file, System.currentTimeMillis());
        // This registers the file in the media store. The broadcast below also asks the media
        // scanner to read the file. From Android 10 the media store refuses a given _data path,
        // so there the broadcast alone registers it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The sleep runs on a separate thread and does not hold up the broadcast below, which is
        // sent right away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        Uri uri = Uri.fromFile(file);
        // The scan broadcast carries a file URI built from the absolute path of the saved video.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(uri);
        sendBroadcast(intent);
    }

    public String getVideoDirPath() {
        // The folder comes from FileUtil's cache location for the "video" type, and downVideo
        // checks the same folder for existing files.
        File file = FileUtil.getCacheFileByType(this, "video");
        return file.getAbsolutePath();
    }

    /**
     * Builds the row for MediaStore: the file name is used as both title and display name, and the
     * type is fixed to video/mp4.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", time);
        values.put("date_modified", time);
        values.put("date_added", time);
        values.put("_data", file.getAbsolutePath());
        // length() is read when this is called, so a file still being written would be recorded
        // with a smaller size.
        values.put("_size", file.length());
        return values;
    }

    /**
     * The model and the row's views are changed in place; the adapter is not notified, so the
     * clicked view is the only one updated.
     */
    private void addPraise(View view, final int position) {
        final VideoInfo info = mListVideo.get(position);
        RequestParam params = new RequestParam(Url.getFullLink("/works/addPraise"));

        params.put("uidx", LoginSession.getLoginSession().getIdx());
        params.put("vid", info.getVid());

        HttpUtil.doPost(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Only a reply of exactly "1" counts as a successful like; any other reply shows a
                // limit tip and changes nothing.
                if (response.equals("1")) {
                    ImageView ivLike = view.findViewById(R.id.iv_search_like);
                    TextView tvLike = view.findViewById(R.id.tv_search_like);

                    // Both counters go up, but only goodNum is shown in the row's text.
                    info.setGoodNum(info.getGoodNum() + 1);
                    info.setPraiseCount(info.getPraiseCount() + 1);
                    ivLike.setImageResource(R.drawable.icon_love);
                    tvLike.setText(String.valueOf(info.getGoodNum()));
                } else {
                    Tip.show(R.string.follow_max);
                }
            }
        });
    }

    /**
     * Sends the logged-in user as fuserIdx and the row's author as userIdx, with type 1, as a JSON
     * post.
     */
    private void addFollowAnchor(View view, final int position) {
        final VideoInfo info = mListVideo.get(position);
        final User loginUser = LoginSession.getLoginSession().getLoginUser();
        RequestParam params = new RequestParam(Url.getMiaoBoLink("/Fans/SetFollowing"));

        params.put("type", 1);
        params.put("fuserIdx", loginUser.getUseridx());
        params.put("userIdx", info.getUidx());

        HttpUtil.doPostJson(params, new SimpleHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The clicked view is the follow button itself, so it can be disabled and
                // relabelled directly.
                Button btFollow = (Button) view;
                btFollow.setEnabled(false);
                btFollow.setText(R.string.followed);

                info.setIsFollow(1);
                // The session's follow count is updated here as well, so other screens can read it
                // without reloading.
                LoginSession.getLoginSession().addFollowNum(info.getUidx());

                //同步更改分页集合中关注状态
                for (int i = 0; i < mListVideo.size(); i++) {
                    if (info.getUidx() == mListVideo.get(i).getUidx()) {
                        mListVideo.get(i).setIsFollow(1);
                        mSearchAdapter.notifyItemChanged(i + 1);
                    }
                }
            }
        });
    }

    public void addShare(final int position) {
        // The share popup gets the row's VideoInfo and is attached to the window's decor view.
        SharePopupWindow sharePopupWindow = new SharePopupWindow(
                mActivity, mActivity.getWindow().getDecorView(), mListVideo.get(position));

        sharePopupWindow.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mutes the shared GSYVideoPlayer manager and then releases every player and the preview
        // player, so audio cannot keep playing after the screen closes.
        GSYVideoManager.instance().setNeedMute(true);
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
    }
}
