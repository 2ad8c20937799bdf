/*
 * Runs the password reset: the user enters a phone number, requests a verification code, then
 * submits a new password with that code. Both requests go through HttpConnectionUtils to one
 * Handler. The isGetCaptcha flag tells the handler which request a reply belongs to. A successful
 * code request starts a 30-second countdown that keeps the request button disabled. A successful
 * reset leads, after the user confirms a dialog, to LoginActivity. The analytics agent is notified
 * on every resume and pause so its session timing pairs up. Field sizes are set in code as
 * fractions of the screen size.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.RegexUtils;
import com.selronex.jianai.util.StringUtils;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FindCipherActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FindCipherActivity";
	
	/**
	 * A local message code that the handler uses to open the login screen. It is posted from the
	 * reset-success dialog.
	 */
	private static final int GO_TO_LOGIN = 5;
	
	private TextView find_password_submit;         // 提交
	private TextView tv_find_password_get_captcha; // 获取验证码
	
	private Button btn_find_password_return;       // 返回
	private LinearLayout find_password_edit_layout; 
	private EditText find_password_edit_captcha; // 验证码
	private EditText find_password_edit_phone_number;   // 手机号
	private EditText find_password_edit_password; // 密码
	
	private RelativeLayout find_password_tab_layout;
	
	private Context context;
	/**
	 * Counts down 30,000 ms in 1,000 ms steps. It is created once in onCreate and started again
	 * after each successful code request.
	 */
	private TimeCountFindPassword time;
	
	/**
	 * True from the moment a code request is sent until its reply, or its failure, is handled. The
	 * handler uses it to tell a code reply from a reset reply.
	 */
	private boolean isGetCaptcha = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_main);
		context = this;
		time = new TimeCountFindPassword(30000L, 1000L);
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

	@Override 
	public void onBackPressed() { 
		exit();
	}
	
	private void viewInit(){
		find_password_tab_layout = (RelativeLayout) findViewById(R.id.find_password_tab_layout);
		LinearLayout.LayoutParams find_password_tab_layout_params = new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F));
		find_password_tab_layout.setLayoutParams(find_password_tab_layout_params);
		
		btn_find_password_return = (Button) findViewById(R.id.find_passwprd_return);
		btn_find_password_return.setOnClickListener(this);
		
		tv_find_password_get_captcha = (TextView) findViewById(R.id.find_password_get_captcha);
		// The code button takes the row width left beside the code field: int(0.85w) - int(0.35w).
		// On a 1080-pixel-wide screen that is 918 - 378 = 540.
		LinearLayout.LayoutParams tv_find_password_get_captcha_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85F) - (int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.35F), (int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083F));
		tv_find_password_get_captcha.setLayoutParams(tv_find_password_get_captcha_params);
		tv_find_password_get_captcha.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				doGetCaptcha();
			}
		});
		
		
		find_password_edit_layout = (LinearLayout) findViewById(R.id.find_password_edit_layout);
		LinearLayout.LayoutParams find_password_edit_layout_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85F), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 68 top margin is in raw pixels, not dp, so its visual size depends on screen
		// density.
		find_password_edit_layout_params.setMargins(0, 68, 0, 0);
		find_password_edit_layout.setLayoutParams(find_password_edit_layout_params);
		
		// One params object is shared by the phone and password fields: 85% of screen width and
		// 8.3% of screen height.
		LinearLayout.LayoutParams find_password_edit_item_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083F));
		
		find_password_edit_phone_number = (EditText) findViewById(R.id.find_password_edit_phone_number);
		find_password_edit_phone_number.setLayoutParams(find_password_edit_item_params);
		
		find_password_edit_captcha = (EditText) findViewById(R.id.find_password_edit_captcha);
		find_password_edit_captcha.setLayoutParams(new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.35F), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083F)));
		
		find_password_edit_password = (EditText) findViewById(R.id.find_password_edit_password);
		find_password_edit_password.setLayoutParams(find_password_edit_item_params);
		
		find_password_submit = (TextView) findViewById(R.id.find_password_submit);
		find_password_submit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				doFindPassword();
			}
		});
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.find_passwprd_return:
			exit();
			break;
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case HttpConnectionUtils.DID_ERROR: // 请求错误
				// Only a failed code request re-enables the code button. A failed reset just shows
				// the dialog.
				if(isGetCaptcha) { // 验证码请求失败，可重新获取
					isGetCaptcha = false;
					tv_find_password_get_captcha.setClickable(true);
				}
				if(context != null)
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener() {
						public void confirm() {
						}
						public void cancel() {
						}
					});
				break;
			case GO_TO_LOGIN:
				goToLogin();
				break;
			case HttpConnectionUtils.DID_SUCCEED: {  // 请求成功
				// A leading byte-order mark is stripped first, because JSONObject would reject
				// text that starts with it.
				String httpResult = JsonTokener((String) msg.obj);			
				Log.i(TAG, httpResult);
				JSONObject jObject = null;
				try {
					// A null or unparsable body throws here and is taken as a request error.
					jObject = new JSONObject(httpResult == null ? "" : httpResult.trim());
					// For a code request, any reply that parses as JSON counts as success and
					// starts the countdown. Its contents are not read.
					if(isGetCaptcha) {
						isGetCaptcha = false;
						time.start(); // 开始计时
					} else  {
						// Each branch calls getString("msg"). If the key is missing, the resulting
						// JSONException sends DID_ERROR. A msg value not listed here shows
						// nothing.
						if("success".equals(jObject.getString("msg"))){ // 密码修改成功
							CustomDialog.showRadioDialog(context, "密码修改成功", new CustomDialog.DialogClickListener() {
								public void confirm() {
									// Going to login is posted back through the handler instead of
									// being called directly from the dialog callback.
									handler.sendEmptyMessage(GO_TO_LOGIN);
								}
								public void cancel() {
								}
							});
						} else if("fail".equals(jObject.getString("msg"))) { // 密码修改失败
							CustomDialog.showRadioDialog(context, "密码修改失败", new CustomDialog.DialogClickListener() {
								public void confirm() {
								}
								public void cancel() {
								}
							});
						} else if("vcode_not_sent".equals(jObject.getString("msg"))) { // 未获取验证码
							CustomDialog.showRadioDialog(context, "请先获取验证码", new CustomDialog.DialogClickListener() {
								public void confirm() {
								}
								public void cancel() {
								}
							});
						} else if("vcode_timeout".equals(jObject.getString("msg"))) { // 验证码过期
							CustomDialog.showRadioDialog(context, "验证码已过期", new CustomDialog.DialogClickListener() {
								public void confirm() {
								}
								public void cancel() {
								}
							});
						} else if("vcode_error".equals(jObject.getString("msg"))) { // 验证码错误
							CustomDialog.showRadioDialog(context, "验证码错误", new CustomDialog.DialogClickListener() {
								public void confirm() {
								}
								public void cancel() {
								}
							});
						}
					}			
				} catch (JSONException e) {
					e.printStackTrace();
					// If parsing failed on a code reply, isGetCaptcha is still true at this point,
					// so the DID_ERROR case that follows re-enables the code button.
					handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
				}
				break;
			}
			}
		};
	};
	
	private void exit(){
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	
	/**
	 * 执行找回密码操作
	 */
	private void doFindPassword(){
		// The checks run in order: phone format, then password rules, then a non-empty code. The
		// first failure shows its dialog and nothing is sent.
		if(!RegexUtils.isMobileNumber(find_password_edit_phone_number.getText().toString())) { // 按标准验证手机号
			CustomDialog.showRadioDialog(context, "请输入正确的手机号码", new CustomDialog.DialogClickListener() {
				public void confirm() {
				}
				public void cancel() {
				}
			});
		} else if(!verifyPasswordCorrect()){ // 验证密码
			CustomDialog.showRadioDialog(context, "请输入正确的密码(6到15位字母与数字组合)", new CustomDialog.DialogClickListener() {
				public void confirm() {
				}
				public void cancel() {
				}
			});
		} else if(find_password_edit_captcha.getText().toString().equals("")){ // 验证验证码
			CustomDialog.showRadioDialog(context, "请输入验证码", new CustomDialog.DialogClickListener() {
				public void confirm() {
				}
				public void cancel() {
				}
			});
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNumber", find_password_edit_phone_number.getText().toString()));
			params.add(new BasicNameValuePair("password", find_password_edit_password.getText().toString()));
			params.add(new BasicNameValuePair("validateCode", find_password_edit_captcha.getText().toString()));
			// The reset posts the phone number, new password and code as form fields. Its reply
			// arrives at the handler with isGetCaptcha false.
			HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(context, handler);
			httpConnectionUtils.post("https://api.service.example:9099/reset", params);
		}
	}
	
	/**
	 * 获取验证码操作
	 */
	private void doGetCaptcha(){
		// Disabled at once. Invalid input re-enables it when the dialog is confirmed; on the
		// request path a failed request or the countdown's onFinish does.
		tv_find_password_get_captcha.setClickable(false);
		if(find_password_edit_phone_number.getText().toString().equals("")){ // 判断是否为空
			CustomDialog.showRadioDialog(context, "请输入正确的手机号码", new CustomDialog.DialogClickListener() {
				public void confirm() {
					tv_find_password_get_captcha.setClickable(true);
				}
				public void cancel() {
				}
			});
		} else if(!RegexUtils.isMobileNumber(find_password_edit_phone_number.getText().toString())){ // 按标准验证手机号
			CustomDialog.showRadioDialog(context, "请输入正确的手机号码", new CustomDialog.DialogClickListener() {
				public void confirm() {
					tv_find_password_get_captcha.setClickable(true);
				}
				public void cancel() {
				}
			});
		} else {
			// The flag is set before the request starts, so the handler sees it when the reply
			// arrives.
			isGetCaptcha = true;
			HttpConnectionUtils httpConnectionUtils = new HttpConnectionUtils(context, handler);
			// The phone number is appended to the query string as typed. It was already checked to
			// be non-empty and in mobile-number format.
			httpConnectionUtils.get(new StringBuffer("https://api.service.example:9099/validate?phoneNumber=")
					.append(find_password_edit_phone_number.getText().toString()).toString());
		}
	}
	
	/**
	 * 进入用户登录界面
	 */
	private void goToLogin(){
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	
	/**
	 * 倒计时
	 * @param millisInFuture 总时长
	 * @param countDownInterval 间隔时长
	 */
	class TimeCountFindPassword extends CountDownTimer {
		public TimeCountFindPassword(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * On finish the button gets back its plain label, its blue colour and its clickability, so
		 * a new code can be requested.
		 */
		public void onFinish() {
			tv_find_password_get_captcha.setText("获取验证码");
			tv_find_password_get_captcha.setTextColor(context.getResources().getColor(R.color.tv_blue));
			tv_find_password_get_captcha.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			tv_find_password_get_captcha.setClickable(false);
			tv_find_password_get_captcha.setTextColor(context.getResources().getColor(R.color.color_black_2));
			// Integer division truncates: 29,500 ms remaining shows as 29 seconds.
			tv_find_password_get_captcha.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}
	}
	
	private String JsonTokener(String str) {
		// Removes only a single leading U+FEFF. null is returned unchanged.
		if(str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}
	
	private boolean verifyPasswordCorrect(){
		// The password must pass RegexUtils.isCode, and its length as measured by
		// StringUtils.getStringLengthD must be between 6 and 15 inclusive.
		return RegexUtils.isCode(find_password_edit_password.getText().toString()) && StringUtils.getStringLengthD(find_password_edit_password.getText().toString()) >= 6 && StringUtils.getStringLengthD(find_password_edit_password.getText().toString()) <= 15;
	}
}
