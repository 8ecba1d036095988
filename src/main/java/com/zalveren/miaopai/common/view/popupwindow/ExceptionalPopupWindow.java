/*
 * A full-screen popup for sending a money amount to the owner of a video and then passing the
 * payment to WebActivity. setVideoInfo must run before the pay button is pressed: it fills in the
 * avatar, the nickname and a random suggested amount, and it stores the video the request uses.
 * The user either keeps the suggested amount, which tv_msgtype rerolls, or switches to manual
 * entry. In manual entry the text watcher validates the input and keeps resMoney. onClick sends
 * whichever amount is showing, together with the logged-in user, owner and video ids.
 */
package com.zalveren.miaopai.common.view.popupwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.model.VideoInfo;
import com.zalveren.miaopai.common.utils.ComponentUtil;
import com.zalveren.miaopai.common.utils.FrescoUtil;
import com.zalveren.miaopai.module.WebActivity;

import java.util.Random;

public class ExceptionalPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * 自动
     */
    private RelativeLayout rlAutomatic;
    /**
     * 手动
     */
    private RelativeLayout rlManual;
    private Button btnExceptional;
    private SimpleDraweeView ivHead;
    private TextView tvName;
    private ImageView ivLive;
    private ImageView ivUpdmoney;
    private TextView tvMoney;
    private TextView tvMsgtype;
    private EditText etInputmoney;
    private TextView tvMsgprompt;
    private Activity mActivity;

    private VideoInfo videoInfo;

    /**
     * These are the preset amounts that getRandom picks from, each with equal chance.
     */
    private float[] arrMoney = new float[]{0.01f, 0.1f, 0.18f, 0.66f, 0.88f, 1.00f, 5.20f, 6.66f, 8.88f, 9.99f, 11.11f, 12.12f, 13.14f, 18.88f, 19.99f};
    /**
     * The last non-empty manual entry as text, with a "0" added in front when it starts with a
     * dot. Clearing the field does not reset it.
     */
    private String resMoney;

    public ExceptionalPopupWindow(Activity activity) {
        super();

        mActivity = activity;
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent because the PopupWindow supplies its own
        // container once it is shown.
        View contentView = View.inflate(mActivity, R.layout.video_exceptional, null);
        setContentView(contentView);
        //设置宽度
        setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置高度
        setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置可以获取焦点
        setFocusable(true);
        //设置弹窗外不可点击
        setOutsideTouchable(false);

        ivHead = (SimpleDraweeView) contentView.findViewById(R.id.iv_head);
        tvName = (TextView) contentView.findViewById(R.id.tv_name);
        ivLive = (ImageView) contentView.findViewById(R.id.iv_live);
        tvMoney = (TextView) contentView.findViewById(R.id.tv_money);
        ivUpdmoney = (ImageView) contentView.findViewById(R.id.iv_updmoney);
        tvMsgtype = (TextView) contentView.findViewById(R.id.tv_msgtype);
        btnExceptional = (Button) contentView.findViewById(R.id.btn_exceptional);

        rlAutomatic = (RelativeLayout) contentView.findViewById(R.id.rl_automatic);
        rlManual = (RelativeLayout) contentView.findViewById(R.id.rl_manual);
        etInputmoney = (EditText) contentView.findViewById(R.id.et_inputmoney);
        tvMsgprompt = (TextView) contentView.findViewById(R.id.tv_msgprompt);

        ivLive.setOnClickListener(this);
        ivUpdmoney.setOnClickListener(this);
        tvMsgtype.setOnClickListener(this);
        btnExceptional.setOnClickListener(this);
        // A tap on pl_parent closes the keyboard and dismisses the popup. rl_popupwindow is
        // registered too, but onClick has no case for it, so its clicks do nothing.
        contentView.findViewById(R.id.pl_parent).setOnClickListener(this);
        contentView.findViewById(R.id.rl_popupwindow).setOnClickListener(this);
        etInputmoney.addTextChangedListener(textWatcher);
        // With long click and text selection turned off, the amount field shows no selection or
        // paste menu.
        etInputmoney.setLongClickable(false);
        etInputmoney.setTextIsSelectable(false);
    }


    /**
     * 给输入框添加文字改变监听事件
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field disables the pay button and returns early, so resMoney keeps its
            // previous value.
            if (etInputmoney.getText().length() == 0) {
                btnExceptional.setEnabled(false);
                return;
            }
            // For example, ".5" is stored as "0.5" before it is parsed.
            if (etInputmoney.getText().charAt(0) == '.') {
                resMoney = "0" + etInputmoney.getText();
            } else {
                resMoney = etInputmoney.getText().toString();
            }
            // Amounts of 0 or less disable the button, for example "0". Amounts up to 200
            // inclusive enable it and clear the prompt. Anything above, such as "200.01", disables
            // it and shows the maximum-amount message.
            if (Float.valueOf(resMoney) <= 0) {
                btnExceptional.setEnabled(false);
            } else if (Float.valueOf(resMoney) <= 200) {
                btnExceptional.setEnabled(true);
                tvMsgprompt.setText("");
            } else {
                btnExceptional.setEnabled(false);
                tvMsgprompt.setText(mActivity.getResources().getString(R.string.exceptiona_max_money));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void setVideoInfo(VideoInfo videoinfo) {
        this.videoInfo = videoinfo;
        FrescoUtil.loadUrl(videoinfo.getHeadphoto(), ivHead);
        tvName.setText(videoinfo.getNickname());
        // The suggested amount is formatted with String.valueOf. For example, a pick of 5.20f
        // shows as "5.2" inside the money_price string.
        tvMoney.setText(mActivity.getResources().getString(R.string.money_price, String.valueOf(getRandom())));
    }

    //自动生成的数字
    public float getRandom() {
        // A new Random is created on every call, and the index is drawn uniformly from 0 to
        // arrMoney.length - 1.
        Random r = new Random();
        int index = r.nextInt(arrMoney.length);
        return arrMoney[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pl_parent:  //退出
                ComponentUtil.closeKeyboardVideo(etInputmoney);
                dismiss();
                break;
            case R.id.iv_updmoney:    //切换手动
                rlAutomatic.setVisibility(View.GONE);
                rlManual.setVisibility(View.VISIBLE);
                tvMsgtype.setVisibility(View.GONE);
                tvMsgprompt.setVisibility(View.VISIBLE);
                // The button stays disabled until the text watcher sees a valid amount in the
                // manual field.
                btnExceptional.setEnabled(false);
                openInput();
                break;
            case R.id.tv_msgtype:  // 刷新
                tvMoney.setText(mActivity.getResources().getString(R.string.money_price, String.valueOf(getRandom())));
                break;
            case R.id.btn_exceptional:
                Intent intent = new Intent(mActivity, WebActivity.class);
                Bundle bundle = new Bundle();
                // This needs a logged-in session and a prior setVideoInfo call. Every id is passed
                // to WebActivity as a string.
                bundle.putString("web_video_uid", String.valueOf(LoginSession.getLoginSession().getIdx()));     //登录用户ID
                bundle.putString("web_video_suid", String.valueOf(videoInfo.getUidx()));        //主播ID
                bundle.putString("web_video_vid", String.valueOf(videoInfo.getVid()));           //视频ID
                // The manual panel's visibility decides the source. When it is shown, the typed
                // amount in resMoney is sent. Otherwise the amount comes from the suggested-amount
                // text.
                if (rlManual.getVisibility() == View.VISIBLE) {
                    bundle.putString("web_video_money", resMoney);
                } else {
                    // The first two characters of the displayed suggested amount are dropped, and
                    // the rest of the string is sent as the amount.
                    bundle.putString("web_video_money", tvMoney.getText().toString().substring(2, (tvMoney.getText().toString().length())));
                }
                intent.putExtra("web_type", "web_video_pay");
                intent.putExtras(bundle);
                mActivity.startActivity(intent);


                break;
        }
    }

    /**
     * 打开输入键盘
     */
    public void openInput() {
        etInputmoney.setFocusable(true);
        etInputmoney.requestFocus();
        ComponentUtil.openKeyboardVideo(etInputmoney);
    }

}
