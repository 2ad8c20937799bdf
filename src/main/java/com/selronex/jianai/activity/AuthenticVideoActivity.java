/*
 * Presents the introduction screen for video verification and opens the recording screen when the
 * user goes on. The rows are sized from the screen dimensions held by SimpleLoveApplication. Some
 * rows are shown or hidden, and one tip text is chosen, according to the stored gender. The
 * needCallBack flag is read from the starting intent in onCreate, passed on to
 * AuthenticVideoSubActivity, and also decides in exit whether a result is set before the screen
 * closes.
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.umeng.analytics.MobclickAgent;

public class AuthenticVideoActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout authentic_video_tab_layout;
	private RelativeLayout authentic_video_first_layout;
	private RelativeLayout authentic_video_second_layout;
	private RelativeLayout authentic_video_third_layout;
	private RelativeLayout authentic_video_fourth_layout;
	private RelativeLayout authentic_video_fifth_layout;
	private RelativeLayout authentic_video_sixth_layout;
	private Button btn_authentic_video_return;
	private Button btn_authentic_video_go;
	private Context context;
	/**
	 * Defaults to false when the starting intent carries no needCallBack extra; read once in
	 * onCreate before any click can happen.
	 */
	private boolean isNeedCallBack = false;

	private TextView authentic_video_third_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentic_video_main);

		context = this;
		intentInit();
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

	private void intentInit() {
		isNeedCallBack = this.getIntent().getBooleanExtra("needCallBack", false);
	}
	
	private void viewInit() {
		this.authentic_video_tab_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_tab_layout);
		// The tab bar is 6.8% of the screen height, so a 1280 px tall screen gives (int) 87.04 =
		// 87 px.
		this.authentic_video_tab_layout.setLayoutParams(new LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

		// A single params object is shared by the first six rows, so changing it resizes all of
		// them; 8% of a 1280 px height gives 102 px, and the 15/10/15/0 margins are raw pixels,
		// not dp.
		LinearLayout.LayoutParams authentic_video_sub_layout_params = new LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.08f));
		authentic_video_sub_layout_params.setMargins(15, 10, 15, 0);

		this.authentic_video_first_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_first_layout);
		this.authentic_video_first_layout
				.setLayoutParams(authentic_video_sub_layout_params);

		this.authentic_video_second_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_second_layout);
		this.authentic_video_second_layout
				.setLayoutParams(authentic_video_sub_layout_params);
		// Rows two, five and six are hidden for "男" and shown for "女"; any other gender value
		// leaves the visibility declared in the layout.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			this.authentic_video_second_layout.setVisibility(View.GONE);
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			this.authentic_video_second_layout.setVisibility(View.VISIBLE);
		}

		this.authentic_video_third_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_third_layout);
		this.authentic_video_third_layout
				.setLayoutParams(authentic_video_sub_layout_params);
		
		this.authentic_video_third_tips = (TextView)findViewById(R.id.authentic_video_third_tips);
		// Only "女" gets authentic_tips_5; every other value, including ones that are neither
		// gender, gets authentic_tips_43.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			this.authentic_video_third_tips.setText(getResources().getString(R.string.authentic_tips_5));
		} else {
			this.authentic_video_third_tips.setText(getResources().getString(R.string.authentic_tips_43));			
		}

		this.authentic_video_fourth_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_fourth_layout);
		this.authentic_video_fourth_layout
				.setLayoutParams(authentic_video_sub_layout_params);

		this.authentic_video_fifth_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_fifth_layout);
		this.authentic_video_fifth_layout
				.setLayoutParams(authentic_video_sub_layout_params);
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			this.authentic_video_fifth_layout.setVisibility(View.GONE);
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			this.authentic_video_fifth_layout.setVisibility(View.VISIBLE);
		}

		this.authentic_video_sixth_layout = (RelativeLayout) this
				.findViewById(R.id.authentic_video_sixth_layout);
		this.authentic_video_sixth_layout
				.setLayoutParams(authentic_video_sub_layout_params);
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			this.authentic_video_sixth_layout.setVisibility(View.GONE);
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			this.authentic_video_sixth_layout.setVisibility(View.VISIBLE);
		}

		this.btn_authentic_video_return = (Button) this
				.findViewById(R.id.authentic_video_return);
		this.btn_authentic_video_return.setOnClickListener(this);

		this.btn_authentic_video_go = (Button) this
				.findViewById(R.id.authentic_video_go);
		// The button is 39.7% of the width and 5.7% of the height, so 720x1280 gives 285x72 px,
		// with a fixed 120 px top margin.
		LinearLayout.LayoutParams authentic_video_btn_layout_params = new LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.397f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057f));
		authentic_video_btn_layout_params.setMargins(0, 120, 0, 0);
		this.btn_authentic_video_go
				.setLayoutParams(authentic_video_btn_layout_params);
		this.btn_authentic_video_go.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back is routed through exit so it sets the same result and uses the same animation as
		// the return button.
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authentic_video_return:
			exit();
			break;
		case R.id.authentic_video_go:
			Intent intent = new Intent(context, AuthenticVideoSubActivity.class);
			Bundle bundle = new Bundle();
			// The flag is always put explicitly, so the next screen's own default of true is never
			// used when it is started from here.
			bundle.putBoolean("needCallBack", isNeedCallBack);
			intent.putExtras(bundle);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		}
	}

	private void exit() {
		// RESULT_OK is set only when no callback was requested; otherwise the caller gets the
		// activity's default result, RESULT_CANCELED.
		if (!isNeedCallBack) {
			setResult(RESULT_OK, null);
		}
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
}
