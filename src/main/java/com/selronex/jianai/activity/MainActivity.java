/*
 * Hosts the two bottom tabs, home page and personal centre, and swaps fragments as the radio group
 * changes. For a logged-in member it also saves the chat login settings, starts the services and
 * signs in to the chat server on a background thread. Guests skip this part.
 */
package com.selronex.jianai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.fragment.HomePageFragment;
import com.selronex.jianai.fragment.PersonalCenterFragment;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.XmppConnectionManager;
import com.selronex.jianai.util.XmppLoginConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：底部页签（首页、个人中心）；登录后的会员在此登录即时通讯服务器并启动各服务
 */
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";

	private RadioGroup tabs_rg;
	/**
	 * One fragment per tab, created with the activity and reused for its whole life. Index 0 is
	 * home and index 1 is the personal centre.
	 */
	private Fragment[] tabs = { new HomePageFragment(), new PersonalCenterFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		tabs_rg = (RadioGroup) findViewById(R.id.tabs_rg);
		tabs_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// The listener is attached before this check, so checking the home button can show the
		// home tab through showTab.
		tabs_rg.check(R.id.tab_rb_homepage);

		// 游客不登录即时通讯
		if (!SimpleLoveApplication.getAppInstance().getLoginAcountState()) {
			loginChatServer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 显示选中的页签，其他页签隐藏（保留各自的内容）
	 */
	private void showTab(int checkedId) {
		// Any id other than the personal-centre button selects home.
		Fragment shown = checkedId == R.id.tab_rb_personal_center ? tabs[1] : tabs[0];
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment tab : tabs) {
			// A tab is added only the first time it is shown. After that it is only shown or
			// hidden, so its view and state survive switching between tabs.
			if (tab == shown) {
				if (tab.isAdded())
					ft.show(tab);
				else
					ft.add(R.id.tab_content, tab);
			} else if (tab.isAdded()) {
				ft.hide(tab);
			}
		}
		ft.commit();
	}

	/**
	 * 启动各服务（登录时送达的离线消息也能收到；登录失败时由重连服务在网络恢复后再登录），
	 * 再在后台线程登录即时通讯服务器（用户名为uid）
	 */
	private void loginChatServer() {
		final XmppLoginConfig loginConfig = getLoginConfig();
		// The chat user name is the app's uid, so the uid must be set before this runs.
		loginConfig.setUsername(SimpleLoveApplication.getAppInstance().getUid());
		loginConfig.setPassword(Const.HTTP_IM_PASSWORD);
		saveLoginConfig(loginConfig);
		startService();
		// Login runs off the main thread because Android does not allow network work there. A
		// failure is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XmppConnectionManager.getInstance().login(loginConfig);
				} catch (Exception e) {
					Log.e(TAG, "chat login failed: " + e);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 交给各页签（由页签发起的请求）
		super.onActivityResult(requestCode, resultCode, data);
	}
}
