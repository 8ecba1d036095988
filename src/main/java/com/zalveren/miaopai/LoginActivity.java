/*
 * Login screen that runs a WeChat or Weibo third-party login and acts as that login's listener.
 * When the third party succeeds, it calls the matching account endpoint. It then stores the
 * returned token and login time and hands the uid, token and type code to LoginManager, which sets
 * up the session. The type chosen at the tap is kept in type, and later in paramsType, so the
 * callbacks know which flow finished.
 */
package com.zalveren.miaopai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.httplibrary.http.RequestParam;
import com.common.httplibrary.listener.SimpleHttpListener;
import com.zalveren.miaopai.base.CommonActivity;
import com.zalveren.miaopai.common.constant.Url;
import com.zalveren.miaopai.common.http.HttpUtil;
import com.zalveren.miaopai.common.model.LoginData;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.security.MD5;
import com.zalveren.miaopai.common.third.login.Login;
import com.zalveren.miaopai.common.third.login.LoginType;
import com.zalveren.miaopai.common.third.login.SinaLogin;
import com.zalveren.miaopai.common.third.login.ThirdLoginListener;
import com.zalveren.miaopai.common.third.login.WxLogin;
import com.zalveren.miaopai.common.utils.GsonUtil;
import com.zalveren.miaopai.common.utils.PreferencesHelper;
import com.zalveren.miaopai.common.utils.Tip;
import com.zalveren.miaopai.module.AgreementActivity;
import com.zalveren.miaopai.module.HomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class LoginActivity extends CommonActivity implements View.OnClickListener, ThirdLoginListener {
	/**
	 * Numeric login-type codes sent to LoginManager. LaunchActivity reads the same codes back from
	 * login_type.
	 */
	private static final int TYPE_WEIXIN = 3; // 3-微信
	private static final int TYPE_WEIBO = 5; // 5-微博
	/**
	 * Holds the code of the last request that was built. It is read inside the HTTP callback,
	 * after onSuccess has returned.
	 */
	private int paramsType = 0;

	private Login login;

	/**
	 * Set before start() is called, so onSuccess can pick the endpoint for the provider that
	 * answered.
	 */
	private LoginType type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		findViewById(R.id.btn_login_gohome).setOnClickListener(this);
		findViewById(R.id.iv_weixin).setOnClickListener(this);
		findViewById(R.id.iv_weibo).setOnClickListener(this);
		findViewById(R.id.login_agree).setOnClickListener(this);

	}


	@Override
	protected boolean isTransparentStatus() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_weixin:
				// Each tap releases and replaces the login object, so only the latest attempt
				// receives onActivityResult and its callbacks.
				if (login != null) login.release();
				type=LoginType.WX;
				login = new WxLogin(this);
				// If WeChat login cannot start, a tip is shown. A Weibo start result is not
				// checked.
				if (!login.start(this)) {
					Tip.show(R.string.register_weixin_fail);
				}
				break;
			case R.id.iv_weibo:
				if (login != null) login.release();
				type=LoginType.WB;
				login = new SinaLogin(this);
				login.start(this);
				break;
			case R.id.btn_login_gohome:
				startActivity(new Intent(this,HomeActivity.class));
				break;
			case R.id.login_agree:
				startActivity(new Intent(this, AgreementActivity.class));
				break;
			default:
				break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Weibo login needs the activity result passed on to finish authorisation.
		if (login != null && login instanceof SinaLogin) {
			((SinaLogin) login).authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSuccess(String id, String access) {
		Tip.show(R.string.auth_success);
		RequestParam params = null;
		if (type==LoginType.WX) {
			params = new RequestParam(Url.getMiaoBoLink("/Account/WeixinLogin"));
			params.put("code", access);
			params.put("key", MD5.encrypt(access+ "&KEY_SALT_PLACEHOLDER"));
			paramsType = TYPE_WEIXIN;
		} else if(type==LoginType.WB) {
			params = new RequestParam(Url.getMiaoBoLink("/Account/SinaWeiboLogin"));
			params.put("uid", id);
			params.put("access_token", access);
			params.put("key", MD5.encrypt(id + "&KEY_SALT_PLACEHOLDER"));
			paramsType = TYPE_WEIBO;
		}

	 	HttpUtil.doGetJson(params, new SimpleHttpListener(){

			@Override
			public void onSuccess(String response) {
				LoginData login = GsonUtil.getObject(response, LoginData.class);
				// A ret of 1 marks a newly created user. That user is counted through LoginManager
				// and reported as an analytics event before the session is set up.
				if (login.getRet() == 1) {
					LoginManager.getLoginManager(LoginActivity.this).newUserCount(paramsType, login.getUidx());
					MobclickAgent.onEvent(LoginActivity.this, "video_new_user");
				}
				// The token is saved before LoginManager initialises the session. login_time is
				// then set to now, which restarts the 5-day expiry check in LaunchActivity.
				PreferencesHelper.setStringValue(LoginActivity.this, "token_key", login.getToken());
				LoginManager.getLoginManager(LoginActivity.this).initMiaoBaoData(String.valueOf(login.getUidx()), login.getToken(), paramsType);
				PreferencesHelper.setLongValue(LoginActivity.this,"login_time",System.currentTimeMillis());
				// Any code other than TYPE_WEIXIN is reported as "WB".
				MobclickAgent.onProfileSignIn(paramsType ==TYPE_WEIXIN?"WX":"WB",
						String.valueOf(login.getUidx()));
			}

			@Override
			public void onFailure(IOException e) {
				Tip.show(e.getMessage(), true);
			}
		});
	}

	@Override
	public void onFail(String reason) {
		Tip.show(reason, true);
	}

	@Override
	public void onCancel() {
		Tip.show(R.string.auth_canceled, true);
	}
}
