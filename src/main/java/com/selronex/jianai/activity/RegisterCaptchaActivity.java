/*
 * Second registration step: checks the SMS code sent to the phone number held by the application
 * object. Opening the page requests a code. The reply arrives on mHandler, which stores the
 * returned "vcode" in the application object and starts a 60-second TimeCountRegister. Each tick
 * marks the code valid and shows the seconds left on the get-code button; onFinish marks it
 * expired and re-enables the button. The next-step row compares the typed text with the stored
 * code and opens RegisterCipherActivity only while the countdown is running, so isVcodeVaildate is
 * the state the timer and the button share.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterCaptchaActivity extends BaseActivity implements View.OnClickListener {

	private EditText register_edit_captcha;
	private TextView register_get_captcha;
	private RelativeLayout user_register_captcha_next_step_layout;
	private RelativeLayout user_register_captcha_tab_layout;
	private TextView register_captcha_tip;
	private TimeCountRegister time;
	private Button btn_captcha_return;
	private TextView register_captcha_title;
	private InputMethodManager imm;

	/**
	 * Set true on every tick, and false when the timer finishes or the user moves on. A matching
	 * code is accepted only while it is true.
	 */
	private boolean isVcodeVaildate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Runs for 60000 ms with a tick every 1000 ms. Its callbacks update the views found in
		// viewInit.
		time = new TimeCountRegister(60000, 1000);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.user_chosen_captcha);
		viewInit();
	}

	private void viewInit() {

		// 注册tab
		user_register_captcha_tab_layout = (RelativeLayout) this.findViewById(R.id.register_captcha_tab_layout);
		user_register_captcha_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication
				.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

		user_register_captcha_next_step_layout = (RelativeLayout) this.findViewById(R.id.user_register_captcha_next_step);
		LinearLayout.LayoutParams captcha_next_step_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance()
				.getScreenWidth() * 0.8f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.069f));
		captcha_next_step_params.gravity = android.view.Gravity.CENTER;
		// Margin values are in pixels, so the 112 px top gap looks different from screen to
		// screen.
		captcha_next_step_params.setMargins(0, 112, 0, 0);
		user_register_captcha_next_step_layout.setLayoutParams(captcha_next_step_params);
		user_register_captcha_next_step_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (register_edit_captcha.getText().toString().equals("")) {
					CustomDialog.showRadioDialog(context, "请先获取验证码", new CustomDialog.DialogClickListener() {

						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
				} else {
					// The typed text must equal the code last stored by mHandler. If the text
					// differs, nothing is reset and the countdown keeps running.
					if (!register_edit_captcha.getText().toString().equals(SimpleLoveApplication.getAppInstance().getVcode())) {
						if (context != null) {
							CustomDialog.showRadioDialog(context, "请输入当前获取的正确验证码", new CustomDialog.DialogClickListener() {

								@Override
								public void confirm() {
								}

								@Override
								public void cancel() {
								}
							});
						}
						return;
					} else {
						if (isVcodeVaildate) {
							isVcodeVaildate = false;
							// Cancelling stops onFinish from later showing the expiry dialog over
							// the next page. This page is not finished, so the user can come back
							// to it.
							time.cancel();

							register_captcha_tip.setText("");
							register_get_captcha.setText("获取验证码");
							register_get_captcha.setClickable(true);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(register_edit_captcha.getWindowToken(), 0);
							}
							Intent intent = new Intent(context, RegisterCipherActivity.class);
							context.startActivity(intent);
							RegisterCaptchaActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						} else {
							if (context != null) {
								CustomDialog.showRadioDialog(context, "验证码已过期，请重新获取", new CustomDialog.DialogClickListener() {

									@Override
									public void confirm() {
									}

									@Override
									public void cancel() {
									}
								});
							}
						}
					}
				}
			}
		});

		register_edit_captcha = (EditText) this.findViewById(R.id.register_edit_captcha);
		register_edit_captcha.setLayoutParams(new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance()
				.getScreenWidth() * 0.38f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.069f)));

		// 输入框获取焦点并弹出软键盘
		register_edit_captcha.requestFocus();
		register_edit_captcha.setFocusable(true);
		register_edit_captcha.setFocusableInTouchMode(true);
		imm.showSoftInput(register_edit_captcha, InputMethodManager.SHOW_FORCED);
		// Forces the soft keyboard open so the user can type the code right away.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		register_get_captcha = (TextView) this.findViewById(R.id.register_get_captcha);

		LinearLayout.LayoutParams captcha_edit_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance()
				.getScreenWidth() * 0.4f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.069f));
		captcha_edit_params.setMargins(20, 0, 0, 0);
		register_get_captcha.setLayoutParams(captcha_edit_params);

		register_get_captcha.setOnClickListener(this);

		register_captcha_tip = (TextView) this.findViewById(R.id.register_captcha_tip);

		btn_captcha_return = (Button) this.findViewById(R.id.register_captcha_return);
		btn_captcha_return.setOnClickListener(this);

		register_captcha_title = (TextView) this.findViewById(R.id.register_captcha_title);
		// Any gender value other than these two leaves the title text from the layout.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			register_captcha_title.setText("男士注册");
		} else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			register_captcha_title.setText("女士注册");
		}

		// 获取验证码字符串并主动发到手机
		doGetCaptcha();

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		// Cancelled before finishing so onFinish cannot update views or show a dialog after the
		// page closes.
		time.cancel();
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(register_edit_captcha.getWindowToken(), 0);
		}
		// 关闭本页，切换前一页
		finish();
		// 动画效果
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	// 请求验证码发送到手机
	private void doGetCaptcha() {
		// The button stays disabled until an error re-enables it or the countdown ends. After a
		// successful reply, onTick keeps it disabled.
		register_get_captcha.setClickable(false);
		// The phone number is appended to the query string as it is, without encoding.
		new HttpConnectionUtils(context, mHandler).get(new StringBuffer("https://api.lovematch.example:9099/validate?phoneNumber=")
				.append(SimpleLoveApplication.getAppInstance().getPhoneNumber()).toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_captcha_return:// 返回
			exit();
			break;
		case R.id.register_get_captcha:// 获取验证码
			doGetCaptcha();
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR: // 请求失败
				// Re-enabled so the user can retry. This branch is also reached when a reply is
				// unusable.
				register_get_captcha.setClickable(true);
				if (context != null) {
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener() {

						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED: // 请求成功
				JSONObject jObject;
				String resultCaptcha = JsonTokener((String) msg.obj);
				try {
					jObject = new JSONObject(resultCaptcha == null ? "" : resultCaptcha.trim());

					// The countdown starts only when a code is present. The button is disabled
					// while the countdown runs, so the timer is never started twice.
					if (jObject.has("vcode")) {
						time.start();

						SimpleLoveApplication.getAppInstance().setVcode(jObject.getString("vcode"));
					} else if (jObject.has("msg")) {
						// A reply with neither "vcode" nor "msg" changes nothing.
						mHandler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR); // 没拿到验证码，按请求失败处理
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
				}
				break;
			}
		}
	};

	class TimeCountRegister extends CountDownTimer {
		public TimeCountRegister(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// Expiry resets the button text and colour, which lets the user request a new code.
			isVcodeVaildate = false;
			register_captcha_tip.setText("");
			register_get_captcha.setText("获取验证码");
			register_get_captcha.setTextColor(context.getResources().getColor(R.color.tv_blue));
			register_get_captcha.setClickable(true);

			if (context != null) {
				CustomDialog.showRadioDialog(context, "验证码已过期，请重新获取。", new CustomDialog.DialogClickListener() {

					@Override
					public void confirm() {
						// Confirming the expiry dialog clears the stale code from the input.
						register_edit_captcha.setText("");
					}

					@Override
					public void cancel() {
					}
				});
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			isVcodeVaildate = true;

			register_captcha_tip.setText("验证码已发送到您的手机  " + SimpleLoveApplication.getAppInstance().getPhoneNumber());
			register_get_captcha.setClickable(false);
			register_get_captcha.setTextColor(context.getResources().getColor(R.color.color_black_2));
			// The remaining time is shown in whole seconds using integer division. For example,
			// 45500 ms left shows 45 seconds.
			register_get_captcha.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}
	}

	private String JsonTokener(String str) {
		// Same byte-order-mark stripping as the recharge page; null passes through unchanged.
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}
}
