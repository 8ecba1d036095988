/*
 * Shows a web page in a WebView under the custom toolbar. The page is either an advertising link
 * or a video pay page built from intent extras. onCreate first reads the intent into the type, url
 * and title fields, and only then, if the network is connected, sets up the WebView, which loads
 * that url. Scripts on the page can call payResult, which posts the value on EventBus, and the
 * title follows the page's own title once it arrives.
 */
package com.zalveren.miaopai.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalveren.miaopai.R;
import com.zalveren.miaopai.base.CustomToolBarActivity;
import com.zalveren.miaopai.base.Title;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.model.event.EventVideoPay;
import com.zalveren.miaopai.common.utils.NetworkUtil;
import com.zalveren.miaopai.common.utils.Tip;

import org.greenrobot.eventbus.EventBus;

public class WebActivity extends CustomToolBarActivity {

    private WebView web;
    private String type;
    private String title;
    private String url;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getName();
        setContentView(R.layout.web_activity);
        // When offline, only a toast is shown and initWeb never runs, so web stays null and
        // nothing loads.
        if (!NetworkUtil.isConnected(this)) {
            Tip.show(R.string.network_error);
        } else {
            initWeb();
        }
    }

    @Override
    public Title initTitle() {
        return new Title("");
    }

    public class JsInjection {
        public JsInjection() {
            super();
        }

        /** The pay page tells its result: 0 paid, other values not. */
        @JavascriptInterface
        public void payResult(int payType) {
            EventBus.getDefault().post(new EventVideoPay(payType));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        web = (WebView) findViewById(R.id.web);
        //设置WebView属性，开启js
        web.getSettings().setJavaScriptEnabled(true);
        // Exposed to the page's scripts as window.android, so the pay page calls
        // android.payResult(...).
        web.addJavascriptInterface(new JsInjection(), "android");
        web.loadUrl(url);
        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String h5Title) {
                // An empty page title keeps the previous value, so an advert keeps its home_adv
                // title.
                if (!TextUtils.isEmpty(h5Title)) title = h5Title;
                //设置返回标题
                setTitle(title);

            }
        };
        web.setWebChromeClient(wvcc);
        // 开启DOM存储功能
        web.getSettings().setDomStorageEnabled(true);
        // 设置为使用webview推荐的窗口： setUseWideViewPort方法设置webview推荐使用的窗口。
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setSupportZoom(true);
        // 关闭webview中缓存
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Fills type, url and title from the intent and returns the title, which onCreate ignores; any
     * type other than web_adv and web_video_pay leaves url empty.
     */
    public Object getName() {
        Intent intent = getIntent();
        type = intent.getStringExtra("web_type");
        if (type.equals("web_adv")) {
            url = intent.getStringExtra("web_url");
            title = getString(R.string.home_adv);
            return title;
        } else {
            // The gift popup's pay type opens the server's pay page, which calls JsInjection.payResult.
            url = !type.equals("web_video_pay") ? "" : Url.getFullLink("/pay/video?uid=" + intent.getStringExtra("web_video_uid")
                    + "&suid=" + intent.getStringExtra("web_video_suid") + "&vid=" + intent.getStringExtra("web_video_vid")
                    + "&money=" + intent.getStringExtra("web_video_money"));
            title = "";
            return title;
        }
    }
}
