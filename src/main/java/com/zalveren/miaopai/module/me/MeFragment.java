/*
 * Profile tab for the logged-in user. onViewCreated binds the views and fills them from
 * LoginSession through initData. initData also starts a background download of the large avatar,
 * which is blurred into the user-info background. Pull-to-refresh re-fetches only the follow and
 * fan counts. EventBus registration, held from onCreate to onDestroy, lets other screens push new
 * counts, signature, nickname, avatar or a whole User. Clicks open profile editing, an enlarged
 * avatar, follow or fans lists, or feedback. The exit button opens a logout confirmation that
 * clears stored login data and finishes the activity.
 */
package com.zalveren.miaopai.module.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.AppHolder;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CommonFragment;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.User;
import com.zalveren.miaopai.common.model.VideoUser;
import com.zalveren.miaopai.common.model.event.EventFollow;
import com.zalveren.miaopai.common.model.event.EventName;
import com.zalveren.miaopai.common.model.event.EventSign;
import com.zalveren.miaopai.common.model.event.EventUploadImage;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.utils.AppUtil;
import com.zalveren.miaopai.common.utils.Blur;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.common.view.ImageDialogFragment;
import com.zalveren.miaopai.module.home.search.SearchListActivity;
import com.zalveren.miaopai.module.me.edit.EditProfileActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息页面
 */
public class MeFragment extends CommonFragment implements View.OnClickListener {
    /**
     * The view fields stay null until onViewCreated assigns them.
     */
    private SimpleDraweeView iv_head;
    private TextView tv_nick, tv_idx, tv_sign, tv_followsum, tv_fanssum;
    private ImageView iv_sex;
    private TextView tv_version;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlUserInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the onEvent subscribers below receive events for
        // the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.me_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //找到用户的头像
        iv_head = (SimpleDraweeView) view.findViewById(R.id.iv_me_head);
        //找到用户的昵称
        tv_nick = (TextView) view.findViewById(R.id.tv_me_nick);
        //找到用户的iv_sex
        iv_sex = (ImageView) view.findViewById(R.id.iv_me_sex);
        //找到用户idx
        tv_idx = (TextView) view.findViewById(R.id.tv_me_idx);
        //找到用户签名
        tv_sign = (TextView) view.findViewById(R.id.tv_me_sign);
        //找到用户关注的总数量
        tv_followsum = (TextView) view.findViewById(R.id.tv_me_followsum);
        //找到用户的粉丝总数量
        tv_fanssum = (TextView) view.findViewById(R.id.tv_me_fanssum);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.me_swipeRefreshLayout);
        // Serves three roles: the click target for editing the profile, the view whose background
        // shows the blurred avatar, and the handler used to post that background back to the UI
        // thread.
        rlUserInfo = (RelativeLayout) view.findViewById(R.id.rl_user_info);
        //找到版本号
        tv_version = (TextView) view.findViewById(R.id.tv_me_version);
        //找到反馈界面的按钮
        view.findViewById(R.id.rl_me_feedback).setOnClickListener(this);
        //找到修改个人信息
        rlUserInfo.setOnClickListener(this);
        //找到安全退出登录
        view.findViewById(R.id.btn_me_exitlogin).setOnClickListener(this);
        //找到关注页面
        view.findViewById(R.id.ll_me_follow).setOnClickListener(this);
        //找到粉丝页面
        view.findViewById(R.id.tv_me_fans).setOnClickListener(this);
        //头像点击放大
        iv_head.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A refresh only re-requests counts; nickname, signature and avatar keep the values from
        // initData or from later events.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserData();
            }
        });
        initData();
    }

    /**
     * Does nothing when no user is logged in. It runs at view creation and again whenever a User
     * event arrives.
     */
    private void initData() {
        User user = LoginSession.getLoginSession().getLoginUser();
        if (user != null) {
            FrescoUtil.loadUrl(user.getBigpic(), iv_head);
            tv_nick.setText(user.getMyname());
            tv_idx.setText(getString(R.string.me_idx, user.getUseridx()));
            tv_sign.setText(getString(R.string.me_sign, user.getSignatures()));
            tv_followsum.setText(String.valueOf(user.getFollowNum()));
            tv_fanssum.setText(String.valueOf(user.getFansNum()));
            tv_version.setText(getString(R.string.me_version, AppUtil.getVersionName(AppHolder.getInstance())));
            // A value of 1 picks gr_icon; any other value, including 0, picks gr_woman_icon.
            iv_sex.setImageResource(user.getMysex() == 1 ? R.drawable.gr_icon : R.drawable.gr_woman_icon);
            // Each call starts a new download thread, so every initData run fetches and blurs the
            // avatar again.
            loadBlurBackground(user.getBigpic());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_info:
                startActivity(new Intent(getActivity(), EditProfileActivity.class));
                break;
            case R.id.iv_me_head:
                // The user is re-read here instead of being cached, so the dialog shows the
                // current avatar URL under the "image_dialog" argument key.
                User user = LoginSession.getLoginSession().getLoginUser();
                if (user != null) {
                    ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("image_dialog", user.getBigpic());
                    imageDialogFragment.setArguments(bundle);
                    imageDialogFragment.show(getFragmentManager(), "ImageDialogFragment");
                }
                break;
            case R.id.ll_me_follow:
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                // "hybrid_follow" is the same string SearchListAdapter tests to show its
                // follow-only button. The fans entry below passes "hybrid_fans", which takes the
                // adapter's other branch.
                intent.putExtra("hybrid_type", "hybrid_follow");
                startActivity(intent);
                break;
            case R.id.tv_me_fans:
                Intent fansIntent = new Intent(getActivity(), SearchListActivity.class);
                fansIntent.putExtra("hybrid_type", "hybrid_fans");
                startActivity(fansIntent);
                break;
            case R.id.rl_me_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.btn_me_exitlogin:
                //安全退出登录
                showClose();
                break;
        }
    }

    /**
     * 关闭app发送消息
     */
    private void closeLogin() {
        //当点击按钮关闭app,发送消息
        RequestParam rp = new RequestParam(Url.getFullLink("/user/uploadUserCoordinates"));
        // The reply to this post is ignored; onSuccess is left empty.
        rp.put("uidx", LoginSession.getLoginSession().getIdx());
        HttpUtil.doPost(rp, new SimpleHttpListener() {
            @Override
            public void onSuccess(String data) {
            }
        });
    }

    private void getUserData() {
        // When offline, the spinner is stopped and a tip is shown, and no request is made.
        if (!NetworkUtil.isConnected(getActivity())) {
            swipeRefreshLayout.setRefreshing(false);
            Tip.show(R.string.network_error);
            return;
        }
        RequestParam rp = new RequestParam(Url.getFullLink("/User/getUserByTa"));
        rp.put("uidx", LoginSession.getLoginSession().getIdx());
        // uidx and buidx are both the logged-in user's own index, so the reply describes this
        // user.
        rp.put("buidx", LoginSession.getLoginSession().getIdx());
        HttpUtil.doPost(rp, new SimpleHttpListener() {
            @Override
            public void onSuccess(String data) {
                // Only the follow and fan counts are taken from the reply; the rest of VideoUser
                // is not shown here.
                VideoUser videoUser = GsonUtil.getObject(data, VideoUser.class);
                tv_followsum.setText(String.valueOf(videoUser.getFollowNum()));
                tv_fanssum.setText(String.valueOf(videoUser.getFansNum()));
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(IOException e) {
                // On failure the spinner is stopped without any message, and the counts keep their
                // previous values.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 显示关闭提示框
     */
    public void showClose() {
        //创建对话框对象
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.close_login);//设置信息
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //当点击ok
                //清空填写信息并跳转到登录界面
                PreferencesHelper.setStringValue(AppHolder.getInstance(), "login_token", "");
                PreferencesHelper.setStringValue(AppHolder.getInstance(), "login_account", "");
                PreferencesHelper.setIntValue(AppHolder.getInstance(), "login_type", 0);
                // After this, initData and the avatar click both see no user and skip their work.
                LoginSession.getLoginSession().setLoginUser(null);
                LoginManager.getLoginManager(getActivity()).goToLogin();
                // This is sent after the session user is cleared. It reads the index through
                // LoginSession.getIdx, not through the User object.
                closeLogin();
                dialog.dismiss();
                // Finishing the hosting activity keeps the logged-out profile from remaining
                // behind the login screen.
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 后台加载 url 图片，模糊后设为用户信息背景，返回值始终为 null
    private Bitmap loadBlurBackground(final String url) {
        // The download runs on its own thread because Android forbids network access on the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) imageUrl.openConnection();
                    InputStream is = httpUrlConnection.getInputStream();
                    // decodeStream returns null for data it cannot decode; the posted task then
                    // blurs the head_default drawable instead.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    httpUrlConnection.disconnect();
                    // The blur and background change are posted to rlUserInfo so they run on the
                    // UI thread, where view changes must happen.
                    rlUserInfo.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap afterBlur = Blur.blurBitmap(bitmap == null
                                    ? BitmapFactory.decodeResource(getResources(), R.drawable.head_default)
                                    : bitmap, getActivity());
                            rlUserInfo.setBackgroundDrawable(new BitmapDrawable(afterBlur));
                        }
                    });
                } catch (Exception e) {
                    // Any failure while opening, reading or decoding, including a malformed URL,
                    // is only printed, and the background stays as it was.
                    e.printStackTrace();
                }

            }
        }.start();
        return null;
    }

    /**
     * Only the follow count changes; the fan count waits for the next refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFollow event) {
        //修改关注的数量
        tv_followsum.setText(String.valueOf(event.getFollowNum()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(User event) {
        // The event's own fields are not used; initData re-reads everything from LoginSession.
        initData();
    }

    /**
     * 编辑签名的eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSign eventSign) {
        // The same me_sign format as initData is used, so an edited signature looks the same as
        // the loaded one.
        tv_sign.setText(getString(R.string.me_sign, eventSign.getSign()));
    }

    /**
     * 编辑昵称的eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventName eventName) {
        tv_nick.setText(eventName.getName());
    }

    /**
     * 上传成功后的eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUploadImage event) {
        // A new avatar updates both the head image and the blurred background, which is downloaded
        // again from the new path.
        FrescoUtil.loadUrl(event.getImagePath(), iv_head);
        loadBlurBackground(event.getImagePath());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so the fragment stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
