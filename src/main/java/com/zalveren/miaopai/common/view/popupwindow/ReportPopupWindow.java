/*
 * A bottom popup that offers to report a user or a video. Confirming in a ReportDialogFragment
 * sends the report to /user/addFeedback, and the popup closes once the request succeeds. The
 * activity passed in must be a FragmentActivity, because the dialog is shown through its support
 * FragmentManager. userIdx and videoIdx are sent as the reported user and video, and a videoIdx of
 * 0 switches the button to the report-user label.
 */
package com.zalveren.miaopai.common.view.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.utils.Tip;

public class ReportPopupWindow extends PopupWindow implements View.OnClickListener {

    private Button button;
    private Activity activity;
    private View mParent;
    private View mMenuView;
    private FragmentActivity fragmentActivity;
    private int userIdx;
    private int videoIdx;

    public ReportPopupWindow(Activity activity, View parent, int userIdx, int videoIdx) {
        super(activity);
        this.activity = activity;
        mParent = parent;
        // This cast throws a ClassCastException when the activity is not a FragmentActivity.
        this.fragmentActivity = (FragmentActivity) activity;
        this.userIdx = userIdx;
        this.videoIdx = videoIdx;
        initView();
    }

    private void initView() {

        mMenuView = View.inflate(activity, R.layout.report_popup, null);
        button = (Button) mMenuView.findViewById(R.id.tv_report);
        mMenuView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        button.setOnClickListener(this);

        // A videoIdx of 0 shows report_user. Any other value shows report_video.
        button.setText(videoIdx == 0 ? R.string.report_user : R.string.report_video);

        setContentView(mMenuView);
        //设置宽度
        setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置高度
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置可以获取焦点
        setFocusable(true);
        //设置弹窗外不可点击
        setOutsideTouchable(false);

        // A background drawable lets the back key close the popup on older platform versions.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹窗的背景
        setBackgroundDrawable(dw);
    }


    /**
     * show() does nothing while the popup is already showing, so repeated calls neither restart
     * the slide-in animation nor show the popup twice. mParent only supplies the window for
     * showAtLocation, and the popup sits at the bottom, centred, with no offset.
     */
    public void show() {

        if (!isShowing()) {

            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_view_in);
            mMenuView.startAnimation(animation);
            showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.tv_report:

                ReportDialogFragment reportDialogFragment = new ReportDialogFragment();
                // The listener is set right after show(). The dialog reads the field only when its
                // confirm button is clicked, so the listener is in place before any report can be
                // sent.
                reportDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "report_dialog_fragment");
                reportDialogFragment.setReportListener(new ReportListener() {
                    @Override
                    public void report() {
                        // The request sends uidx for the logged-in user, buidx for the reported
                        // user and vidx for the video, which is 0 when a user is reported, as a
                        // GET to /user/addFeedback.
                        RequestParam param = new RequestParam(Url.getFullLink("/user/addFeedback"));
                        param.put("uidx", LoginSession.getLoginSession().getLoginUser().getUseridx());
                        param.put("buidx", userIdx);
                        param.put("vidx", videoIdx);
                        HttpUtil.doGet(param, new SimpleHttpListener() {

                            @Override
                            public void onSuccess(String response) {
                                Tip.show(R.string.report_ok);
                                ReportPopupWindow.this.dismiss();

                            }
                        });
                    }
                });
                break;
            case R.id.tv_cancel:

                // Cancel only dismisses the popup and sends nothing.
                dismiss();
                break;
        }

    }
}
