/*
 * Screen that collects free-text feedback and sends it to the server. Pressing send trims the
 * input and rejects empty text with a tip. Otherwise it URL-encodes the text as UTF-8 and issues a
 * GET to /user/addFeedback with the logged-in user's index. Only a successful reply shows the
 * confirmation tip and closes the screen.
 */
package com.zalveren.miaopai.module.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginSession;
import com.zalveren.miaopai.common.utils.Tip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends CustomToolBarActivity implements View.OnClickListener {

    private EditText et_feedback_input;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        setTitle(getString(R.string.feedback_title));
        //找到用户反馈输入
        et_feedback_input = (EditText) findViewById(R.id.et_feedback_input);
        //找到Button
        findViewById(R.id.btn_feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_send:
                //发送反馈
                String content = et_feedback_input.getText().toString().trim();
                // Trimming happens first, so input made only of spaces counts as empty and nothing
                // is sent.
                if ("".equals(content)) {
                    Tip.show(R.string.feedback_no);
                    return;
                }
                RequestParam rp=new RequestParam(Url.getFullLink("/user/addFeedback"));
                // The user index is read from the user currently held in LoginSession at the
                // moment of sending.
                rp.put("uidx",LoginSession.getLoginSession().getLoginUser().getUseridx());
                try {
                    // The text goes out with a GET request, so it is percent-encoded first. For
                    // example, "a b" becomes "a+b", and non-ASCII characters become %XX byte
                    // sequences.
                    rp.put("content",URLEncoder.encode(content, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only onSuccess is overridden here, so the tip and finish happen only after the
                // server replies successfully.
                HttpUtil.doGet(rp, new SimpleHttpListener() {
                    @Override
                    public void onSuccess(String data) {
                        Tip.show(R.string.feedback_ok);
                        finish();
                    }
                });
        }
    }
}
