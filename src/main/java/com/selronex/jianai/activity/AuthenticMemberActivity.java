/*
 * Lists member verification items and adapts them to the user's gender, read once from the
 * application in onCreate. Male users see fewer rows, because the second and fifth rows are hidden
 * for them. Female users see those rows and a different tip in the third row. The upload button
 * opens AuthenticMemberSubActivity, while back and the return button just finish with a slide
 * animation.
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.umeng.analytics.MobclickAgent;

public class AuthenticMemberActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private RelativeLayout authentic_member_tab_layout;
	private RelativeLayout authentic_member_first_layout;
	private RelativeLayout authentic_member_second_layout;
	private RelativeLayout authentic_member_third_layout;
	private RelativeLayout authentic_member_fourth_layout;
	private RelativeLayout authentic_member_fifth_layout;
	private Button btn_authentic_member_return;
	private Button btn_authentic_member_upload;
	private TextView authentic_member_third_layout_tips;

	private String sex_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentic_member_main);

		context = this;

		// Read once here, so a gender change while this screen is open is not reflected; viewInit
		// compares it with the literals for male (男) and female (女).
		sex_type = SimpleLoveApplication.getAppInstance().getGender();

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
		authentic_member_tab_layout = (RelativeLayout) findViewById(R.id.authentic_member_tab_layout);
		authentic_member_tab_layout.setLayoutParams(new LayoutParams(SimpleLoveApplication.getAppInstance()
				.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance()
				.getScreenHeight() * 0.068f)));

		// One params object is shared by all five rows: full screen width with 15 px side margins,
		// and 8% of screen height, e.g. 153 px on a 1920 px screen (153.6 truncated).
		LayoutParams authentic_member_sub_layout_params = new LayoutParams(SimpleLoveApplication.getAppInstance()
				.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance()
				.getScreenHeight() * 0.08f));
		authentic_member_sub_layout_params.setMargins(15,10,15,0);


		authentic_member_first_layout = (RelativeLayout) findViewById(R.id.authentic_member_first_layout);
		authentic_member_first_layout.setLayoutParams(authentic_member_sub_layout_params);

		authentic_member_second_layout = (RelativeLayout) findViewById(R.id.authentic_member_second_layout);
		authentic_member_second_layout.setLayoutParams(authentic_member_sub_layout_params);
		// For any value other than male or female, neither branch runs and the row keeps the
		// visibility it already has.
		if (sex_type.equals("男")) {
			authentic_member_second_layout.setVisibility(View.GONE);
		} else if (sex_type.equals("女")) {
			authentic_member_second_layout.setVisibility(View.VISIBLE);
		}

		authentic_member_third_layout = (RelativeLayout) findViewById(R.id.authentic_member_third_layout);
		authentic_member_third_layout.setLayoutParams(authentic_member_sub_layout_params);
		authentic_member_third_layout_tips = (TextView) findViewById(R.id.authentic_member_third_layout_tips);
		// Female users get authentic_tips_5; everyone else, including an unrecognised value, gets
		// authentic_tips_43.
		if (sex_type.equals("女")) {
			authentic_member_third_layout_tips.setText(getResources().getString(
					R.string.authentic_tips_5));
		} else {
			authentic_member_third_layout_tips.setText(getResources().getString(
					R.string.authentic_tips_43));
		}

		authentic_member_fourth_layout = (RelativeLayout) findViewById(R.id.authentic_member_fourth_layout);
		authentic_member_fourth_layout.setLayoutParams(authentic_member_sub_layout_params);

		authentic_member_fifth_layout = (RelativeLayout) findViewById(R.id.authentic_member_fifth_layout);
		authentic_member_fifth_layout.setLayoutParams(authentic_member_sub_layout_params);
		// Same rule as the second row: hidden for male, shown for female, untouched otherwise.
		if (sex_type.equals("男")) {
			authentic_member_fifth_layout.setVisibility(View.GONE);
		} else if (sex_type.equals("女")) {
			authentic_member_fifth_layout.setVisibility(View.VISIBLE);
		}

		btn_authentic_member_return = (Button) findViewById(R.id.authentic_member_return);
		btn_authentic_member_return.setOnClickListener(this);

		btn_authentic_member_upload = (Button) findViewById(R.id.authentic_member_upload);
		// The upload button is 29.2% by 5.5% of the screen, e.g. 315×105 px on 1080×1920, with a
		// 120 px top margin.
		LayoutParams authentic_member_btn_layout_params = new LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.292f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.055f));
		authentic_member_btn_layout_params.setMargins(0, 120, 0, 0);
		btn_authentic_member_upload.setLayoutParams(authentic_member_btn_layout_params);
		btn_authentic_member_upload.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authentic_member_return:
			exit();
			break;
		case R.id.authentic_member_upload: {
			// Opens the next step without finishing, so returning from it comes back to this
			// screen.
			Intent intent = new Intent(context, AuthenticMemberSubActivity.class);
			context.startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		}
			break;
		}
	}

	private void exit(){
		finish();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
}
