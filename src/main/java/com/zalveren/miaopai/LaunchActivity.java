/*
 * Launch screen that subscribes itself to EventBus and registers a NetworkReceiver for
 * connectivity changes. A network event starts an update check. An update-check event that is not
 * forced then either sends the user to login or restores the session from the stored token,
 * account and login type. Both registrations made in onCreate are undone in onDestroy.
 */
package com.zalveren.miaopai;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.zalveren.miaopai.base.CommonActivity;
import com.zalveren.miaopai.common.model.event.EventCheckUpdate;
import com.zalveren.miaopai.common.model.event.EventInstall;
import com.zalveren.miaopai.common.model.event.EventNetWork;
import com.zalveren.miaopai.common.model.manager.LoginManager;
import com.zalveren.miaopai.common.model.manager.UpdateManager;
import com.zalveren.miaopai.common.notify.NetworkReceiver;
import com.zalveren.miaopai.common.utils.PreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends CommonActivity {
	private NetworkReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.launch_activity);
		registerReceiver();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventNetWork event) {
		// Each connectivity broadcast that produces this event starts another update check.
		UpdateManager.getManager().checkUpdate(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventInstall event) {

	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventCheckUpdate event) {
		// A forced update leaves the user on this screen, so nothing about login happens.
		if (!event.isForce()) {
			String token = PreferencesHelper.getStringValue(AppHolder.getInstance(), "token_key", "");
			String uidx = PreferencesHelper.getStringValue(AppHolder.getInstance(), "login_account", "");
			int type = PreferencesHelper.getIntValue(AppHolder.getInstance(), "login_type", 0);

			// Any missing value (empty token or account, or type 0) or a stale login sends the
			// user to the login screen instead of restoring the session.
			if ("".equals(token) || "".equals(uidx) || type==0
					|| judgeLoginObsolete(type)) {
				LoginManager.getLoginManager(this).goToLogin();
			} else {
				LoginManager.getLoginManager(this).initMiaoBaoData(uidx, token, type);
			}
		}
	}

	private void registerReceiver(){
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new NetworkReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
		EventBus.getDefault().unregister(this);
	}





	/**
	 * Returns true when more than 5 days have passed since the stored login_time. If no time was
	 * stored, the default of 0 makes any current time count as expired. Type 0 always returns
	 * false.
	 */
	private boolean judgeLoginObsolete(int type){
		if (type!=0){
			long nowTime = System.currentTimeMillis();
			long loginTime = PreferencesHelper.getLongValue(this, "login_time", 0L);
			// 5 days in milliseconds: 5*24*3600*1000 = 432,000,000, which still fits in an int.
			long time=5*24*3600*1000;

			if (nowTime-loginTime>time){ //5天登录过期
				return true;
			}

		} return false;
	}

}
