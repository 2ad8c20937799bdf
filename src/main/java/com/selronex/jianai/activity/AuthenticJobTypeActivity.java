/*
 * Offers three kinds of job verification as tappable rows. The student and white-collar rows both
 * open AuthenticJobSubmitActivity, with job_type 1 or 2. The model row opens
 * AuthenticJobModelSubmitActivity with no extras. Each tap also logs an analytics event, and this
 * screen is not finished when it opens another, so it stays beneath it.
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

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.umeng.analytics.MobclickAgent;

public class AuthenticJobTypeActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private RelativeLayout authentic_job_type_tab_layout;
	private Button btn_authentic_job_type_return;
	private LinearLayout authentic_job_type_student_layout;
	private LinearLayout authentic_job_type_white_collar_layout;
	private LinearLayout authentic_job_type_model_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentic_job_type_main);

		context = this;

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
		authentic_job_type_tab_layout = (RelativeLayout) findViewById(R.id.authentic_job_type_tab_layout);
		// The tab bar height is 6.8% of screen height, the same ratio as the other verification
		// screens; 1920 px gives 130 px.
		authentic_job_type_tab_layout.setLayoutParams(new LayoutParams(SimpleLoveApplication.getAppInstance()
				.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance()
				.getScreenHeight() * 0.068f)));

		btn_authentic_job_type_return = (Button) findViewById(R.id.authentic_job_type_return);
		btn_authentic_job_type_return.setOnClickListener(this);

		authentic_job_type_student_layout = (LinearLayout) findViewById(R.id.authentic_job_type_student_layout);
		authentic_job_type_student_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AuthenticJobSubmitActivity.class);
				Bundle bundle = new Bundle();
				// Must match the values AuthenticJobSubmitActivity checks; 1 selects the student
				// title, poster and upload argument.
				bundle.putInt("job_type", 1);
				intent.putExtras(bundle);
				context.startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				MobclickAgent.onEvent(context,"PageAuthenticJobStudent");
			}
		});

		authentic_job_type_model_layout = (LinearLayout) findViewById(R.id.authentic_job_type_model_layout);
		authentic_job_type_model_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model row uses its own activity and passes no job_type.
				Intent intent = new Intent(context, AuthenticJobModelSubmitActivity.class);
				context.startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				MobclickAgent.onEvent(context,"PageAuthenticJobModel");
			}
		});

		authentic_job_type_white_collar_layout = (LinearLayout) findViewById(R.id.authentic_job_type_white_collar_layout);
		authentic_job_type_white_collar_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AuthenticJobSubmitActivity.class);
				Bundle bundle = new Bundle();
				// 2 selects the white-collar variant in AuthenticJobSubmitActivity.
				bundle.putInt("job_type", 2);
				intent.putExtras(bundle);
				context.startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				MobclickAgent.onEvent(context,"PageAuthenticJobWhiteCollar");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back and the return button share exit, so both leave with the right-slide animation.
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authentic_job_type_return:
			exit();
			break;
		}
	}

	private void exit(){
		// Unlike the exit in AuthenticJobSubmitActivity, this one does not call the verification
		// callback.
		finish();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
}
