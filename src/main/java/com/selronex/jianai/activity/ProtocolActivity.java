/*
 * Displays the protocol_main layout, sizes its title bar from the screen size, and closes with a
 * slide animation when either the return button or the back key is pressed. It also reports resume
 * and pause to the Umeng analytics agent.
 */
package com.selronex.jianai.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 协议展示页面
 */
public class ProtocolActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout protocol_tab_layout; // 标题

	private Button btn_protocol_return; // 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_main);
		viewInit();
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

	private void viewInit() {
		protocol_tab_layout = (RelativeLayout) findViewById(R.id.protocol_tab_layout);
		// Full screen width and 6.8% of the screen height, the same ratio as the profile editing
		// screen, e.g. 1280 * 0.068 = 87.04, cut to 87 px.
		protocol_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication
				.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication
				.getAppInstance().getScreenHeight() * 0.068F)));
		
		btn_protocol_return = (Button) findViewById(R.id.protocol_return);
		btn_protocol_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.protocol_return: // 返回
			exit();
			break;
		default:
			break;
		}
	}

	private void exit() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * The back key shares exit(), so both ways out use the same slide animation.
	 */
	public void onBackPressed() {
		exit();
	}
}
