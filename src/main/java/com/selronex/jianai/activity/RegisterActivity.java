/*
 * Drives the phone-number registration screen: it sizes the form to the screen, checks phone,
 * password and nickname input, fetches an SMS verification code, submits the registration, then
 * logs in in the background before opening the profile-completion screen. Every network call goes
 * through HttpConnectionUtils with the single handler below, so a reply does not say which request
 * it answers; the boolean fields record what is pending and decide how each JSON "msg" value is
 * read. The expected order is phone check, then code request, then register, then a delayed
 * background login, with the countdown timer blocking repeat code requests for 30 seconds.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.RegexUtils;
import com.selronex.jianai.util.StringUtils;
import com.selronex.jianai.view.CircularImageView;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SdCardPath", "HandlerLeak" })
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "RegisterActivity";

	// Request code given to startActivityForResult for the photo picker and matched again in
	// onActivityResult.
	public static final int TO_SELECT_PHOTO_BY_REGISTER = 3;// 选择头像

	/* 注册页面控件 */
	private InputMethodManager inputMethodManager;
	private TextView tv_register_get_captcha; // 获取验证码
	private LinearLayout register_edit_layout; // 注册信息
	private EditText register_edit_phone_number; // 用户输入的手机号用户名
	private EditText register_edit_password; // 用户输入的登录密码
	private EditText register_edit_nickname; // 用户输入的昵称
	private EditText register_edit_captcha; // 验证码
	private Button btn_register_return; // 返回
	private CheckBox protocolBox; // 是否同意服务协议
	private CircularImageView img_register_user_poster; // 用户上传图片
	private Context context;
	private TextView go_to_protocol; // 查看《服务协议》
	private TextView register_title; // 女士注册，男士注册
	// 0 selects the female title, default poster and gender "2"; 1 selects gender "1"; read once
	// from the launching intent.
	private int sex_type; // 选择是男性还是女性

	private TextView tv_register_submit;

	private RelativeLayout register_tab_layout; // 标题区域
	private LinearLayout register_poster_layout; // 上传头像区域

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageView user_register_camera; // 头像上传照相按钮

	// Stays empty until the picker returns a path; doRegister refuses to submit while it is empty,
	// and goToImproveInfo forwards it as poster_path.
	private String picturePath = "";

	// Set by the manual code button and by confirming the auto-send dialog; the handler consumes
	// it on a "vcode" reply to start the countdown once.
	private boolean isGetCaptcha = false; // 是否是用户手动请求获取验证码
	// Marks that the next "success" reply answers the login sent by doBackstageLogin rather than
	// the registration.
	private boolean isBackstageLogin = false; // 是否是在注册之后的后台登陆
	private boolean isRegister = false; // 是否是注册
	// True only while the phone-exists POST is pending, so a "fail" reply is reported as a failed
	// phone lookup rather than a generic failure.
	private boolean isVerifyPhoneNumberExists = false; // 验证手机号码是否被注册
	// Set true only by a phone_not_exist reply; doRegister requires it, so the number must have
	// been checked by the server before submitting.
	private boolean isPhoneNumberCorrect = false; // 输入的手机号码是否正确
	// True when the check started from leaving the phone field, which makes a phone_not_exist
	// reply ask for confirmation before sending the code; false for the manual button, which sends
	// at once.
	private boolean isGetCaptchaAuto = false; // 是否自动获取验证码
	// Held true by the countdown's ticks and cleared in onFinish; it stops the confirm dialog from
	// requesting another code and keeps request errors from re-enabling the code button
	// mid-countdown.
	private boolean isReceivingCaptcha = false; // 是否等待验证码有效期

	// Posted by the handler to itself and handled in the same switch as the HttpConnectionUtils
	// result codes, so its value must differ from theirs.
	private static final int BACKSTAGE_LOGIN = 4;

	private TimeCountRegister time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// White placeholder while loading, for an empty URI and on failure; RGB_565 uses two bytes
		// per pixel instead of four for ARGB_8888, halving the poster's memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.color_white)
				.showImageForEmptyUri(R.color.color_white)
				.showImageOnFail(R.color.color_white).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 30000 ms total with a 1000 ms interval gives about thirty one-second ticks; the label
		// shows millisUntilFinished / 1000, e.g. 29400 / 1000 = 29.
		time = new TimeCountRegister(30000, 1000);

		setContentView(R.layout.register_main);

		// intentInit must run before viewInit, because viewInit reads sex_type to choose the title
		// and default poster.
		intentInit();
		viewInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are both reported to MobclickAgent so analytics sessions open and close
		// in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/* 获取上一个页面传过来的数据 */
	private void intentInit() {
		// The launching intent must carry extras; Bundle.getInt returns 0 when "Sex" is absent,
		// which selects the female form.
		sex_type = this.getIntent().getExtras().getInt("Sex");
	}

	/* 注册页面控件初始化 */
	private void viewInit() {
		/* 定义注册页面布局 */
		android.widget.LinearLayout.LayoutParams improve_info_layout_first_params = new android.widget.LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083f));

		// Title bar spans the full screen width and 6.8% of its height.
		register_tab_layout = (RelativeLayout) this
				.findViewById(R.id.register_tab_layout);
		register_tab_layout
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance()
								.getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.068f)));

		register_poster_layout = (LinearLayout) this
				.findViewById(R.id.register_poster_layout);
		android.widget.LinearLayout.LayoutParams register_poster_layout_params = new android.widget.LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85f),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Poster and edit blocks are 85% of the screen width, matching the input rows, with fixed
		// top margins of 100 and 30 pixels.
		register_poster_layout_params.setMargins(0, 100, 0, 0);
		register_poster_layout.setLayoutParams(register_poster_layout_params);

		register_edit_layout = (LinearLayout) this
				.findViewById(R.id.register_edit_layout);
		android.widget.LinearLayout.LayoutParams register_edit_layout_params = new android.widget.LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85f),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		register_edit_layout_params.setMargins(0, 30, 0, 0);
		register_edit_layout.setLayoutParams(register_edit_layout_params);

		/* 初始化返回按钮 */
		btn_register_return = (Button) this.findViewById(R.id.register_return);
		btn_register_return.setOnClickListener(this);

		/* 初始化服务协议复选框 */
		protocolBox = (CheckBox) this.findViewById(R.id.protocol_check);

		/* 设置注册页头像控件点击事件 */
		img_register_user_poster = (CircularImageView) this
				.findViewById(R.id.register_user_poster);
		// Square poster sized from screen height on both sides, e.g. 1920 * 0.136 = 261.12, cast
		// to 261 pixels.
		FrameLayout.LayoutParams poster_params = new FrameLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.136f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.136f));
		poster_params.gravity = Gravity.CENTER;
		img_register_user_poster.setLayoutParams(poster_params);
		img_register_user_poster.setOnClickListener(this);
		
		/* 设置查看《服务协议》点击事件 */
		go_to_protocol = (TextView) this.findViewById(R.id.go_to_protocol);
		go_to_protocol.setOnClickListener(this);

		/* 设置用户上传头像默认图片 */
		register_title = (TextView) this.findViewById(R.id.register_title);
		// Any sex_type other than 0 shows the male title and image here, though doRegister sends a
		// gender only for 0 or 1.
		if (sex_type == 0) {
			register_title.setText("女士注册");
			// Default avatar decoded with a quarter of the screen width and height as size limits.
			img_register_user_poster.setImageBitmap(FileUtils
					.getBitmapConsideringSize(
							context.getResources(),
							R.drawable.lady_poster_default,
							SimpleLoveApplication.getAppInstance().getScreenWidth() / 4,
							SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
		} else {
			register_title.setText("男士注册");
			img_register_user_poster.setImageBitmap(FileUtils
					.getBitmapConsideringSize(
							context.getResources(),
							R.drawable.man_poster_default,
							SimpleLoveApplication.getAppInstance().getScreenWidth() / 4,
							SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
		}

		user_register_camera = (ImageView) this
				.findViewById(R.id.user_register_camera);
		user_register_camera.setOnClickListener(this);

		/* 初始化注册页面提交信息按钮控件 */
		tv_register_submit = (TextView) this
				.findViewById(R.id.register_submit);
		tv_register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before validation so the result dialogs are not covered by
				// it.
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				doRegister();
			}
		});

		/* 获取验证码按钮 */
		tv_register_get_captcha = (TextView) this
				.findViewById(R.id.register_get_captcha);
		// Width is 85% minus 35% of the screen width, so with the 35%-wide code field beside it
		// the row matches the 85% rows: for 1080 pixels, 918 - 378 = 540, and 540 + 378 = 918.
		tv_register_get_captcha
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85f)
								- (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.35f),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083f)));
		tv_register_get_captcha
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 设置isGetCaptchaAuto值为false，表示手动获取验证码
						isGetCaptchaAuto = false;
						// 设置isGetCaptcha值为true，收到验证码后开始倒计时
						isGetCaptcha = true;
						// 判断手机号码输入框内容是否为空及合法，然后发送请求至后台
						doGetCaptcha();
					}
				});

		/* 输入手机号码的输入框 */
		register_edit_phone_number = (EditText) this
				.findViewById(R.id.register_edit_phone_number);
		// The three text fields share one LayoutParams object: 85% of the width and 8.3% of the
		// height, e.g. 918 by 159 on a 1080x1920 screen.
		register_edit_phone_number
				.setLayoutParams(improve_info_layout_first_params);
		register_edit_phone_number
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Leaving a non-empty phone field starts the server check in auto mode;
						// leaving it empty only marks the number as not confirmed, without a
						// request.
						if (!hasFocus) {
							if (register_edit_phone_number.getText()
									.toString().equals("")) {
								isPhoneNumberCorrect = false;
							} else {
								isGetCaptchaAuto = true;
								doVerifyPhoneNumberexists();
							}
						}
					}
				});

		/* 输入密码的输入框 */
		register_edit_password = (EditText) this
				.findViewById(R.id.register_edit_password);
		register_edit_password.setLayoutParams(improve_info_layout_first_params);
		register_edit_password
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Only warns when focus leaves; doRegister repeats the check through
						// verifyPasswordCorrect, and an empty field is left to doRegister's
						// completeness check.
						if (!hasFocus) {
							if (!register_edit_password.getText().toString()
									.equals("")) {
								// Accepted only if RegexUtils.isCode passes and getStringLengthD
								// gives 6.0 to 15.0 inclusive; any failure shows the dialog.
								if (!RegexUtils.isCode(register_edit_password
										.getText().toString())
										|| !(StringUtils
												.getStringLengthD(register_edit_password
														.getText().toString()) >= 6.0)
										|| !(StringUtils
												.getStringLengthD(register_edit_password
														.getText().toString()) <= 15.0)) {
									CustomDialog
											.showRadioDialog(
													context,
													"请输入正确的密码(6到15位字母与数字组合)",
													new DialogClickListener() {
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
				});

		/* 输入昵称的输入框 */
		register_edit_nickname = (EditText) this
				.findViewById(R.id.register_edit_nickname);
		register_edit_nickname
				.setLayoutParams(improve_info_layout_first_params);
		register_edit_nickname
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							if (!register_edit_nickname.getText().toString()
									.equals("")) {
								// Same bounds as verifyNicknameCorrect: length 2.0 to 16.0
								// inclusive and RegexUtils.isNickname.
								if (!(StringUtils
										.getStringLengthD(register_edit_nickname
												.getText().toString()) >= 2.0)
										|| !(StringUtils
												.getStringLengthD(register_edit_nickname
														.getText().toString()) <= 16.0)
										|| !RegexUtils.isNickname(register_edit_nickname
												.getText().toString())) {
									CustomDialog.showRadioDialog(context,
											"请输入正确的昵称(2-16个数字字母或中文字符且首字符不为数字)",
											new DialogClickListener() {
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
				});

		/* 输入验证码的输入框 */
		register_edit_captcha = (EditText) this
				.findViewById(R.id.register_edit_captcha);
		// Code field takes 35% of the screen width; the get-code button fills the rest of the 85%
		// row.
		register_edit_captcha
				.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.35f),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083f)));
	}
	
	/* 设置用户头像路径 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves picturePath unchanged, so an earlier choice or the empty default
		// stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			/* 选择用户头像返回 */
			case TO_SELECT_PHOTO_BY_REGISTER:
				// The picker returns the chosen path under "photo_path"; data must be non-null
				// whenever the result is RESULT_OK.
				picturePath = data.getStringExtra("photo_path");
				setUserPoster();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 设置用户头像 */
	private void setUserPoster() {
		/* 判断用户头像是否来自于服务器 */
		if (picturePath.startsWith("https://")) {
			imageLoader.displayImage(picturePath, img_register_user_poster,
					options);
		} else {
			imageLoader.displayImage("file://" + picturePath,
					img_register_user_poster, options);
		}
	}
	
	/** 监听返回按钮 */
	@Override
	public void onBackPressed() {
		// Back key and return button share exit(), so both play the slide-right animation.
		exit();
	}
	
	/** Activity销毁时调用,释放内存 */
	@Override
	public void onDestroy() {
		// 优先尝试回收内部图片.
		if (img_register_user_poster != null) {
			if (img_register_user_poster.getDrawable() != null) {
				// Recycles the poster bitmap before super.onDestroy; the drawable is cast to
				// BitmapDrawable, as produced by setImageBitmap in viewInit.
				Bitmap oldBitmap = ((BitmapDrawable) img_register_user_poster
						.getDrawable()).getBitmap();
				if (oldBitmap != null) {
					oldBitmap.recycle();
				}
			}
		}

		System.gc(); // 释放内存
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Poster image and camera icon both open the same picker.
		switch (v.getId()) {
		case R.id.register_return:
			exit();
			break;
		case R.id.register_user_poster:
			// 点击注册页头像控件去到选择头像页
			goToSelectPhoto();
			break;
		case R.id.user_register_camera:
			// 点击相机图标上传头像
			goToSelectPhoto();
			break;
		case R.id.go_to_protocol:
			// 点击跳转至《服务协议》
			goToCheckProtocol();
			break;
		default:
			break;
		}
	}
	
	/** 点击返回按钮或者手机返回键退出当前页面动画 */
	private void exit() {
		finish();
		// Calling overridePendingTransition right after finish chooses the animation used when
		// leaving this screen.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/* 判断手机号码是否输入正确 */
	private void doGetCaptcha() {

		// The button stays disabled while a check runs; it comes back by confirming an error
		// dialog, by a request error outside the countdown, by cancelling the send dialog, or when
		// the countdown ends.
		tv_register_get_captcha.setClickable(false);

		if (register_edit_phone_number.getText().toString().equals("")) {
			CustomDialog.showRadioDialog(context, "请输入正确的手机号码",
					new DialogClickListener() {
						@Override
						public void confirm() {
							tv_register_get_captcha.setClickable(true);
						}

						@Override
						public void cancel() {
						}
					});
		} else {
			// Non-empty input goes on to the format check and server lookup; with isGetCaptchaAuto
			// false, a phone_not_exist reply sends the code request without asking.
			doVerifyPhoneNumberexists();
		}
	}

	/**
	 * 验证手机号码是否被注册
	 */
	private void doVerifyPhoneNumberexists() {
		/* 判断手机号码输入是否合法 */
		if (RegexUtils.isMobileNumber(register_edit_phone_number.getText()
				.toString())) {
			// Marks the pending lookup so the handler reads a "fail" reply as a failed phone
			// check.
			isVerifyPhoneNumberExists = true;
			tv_register_get_captcha.setClickable(false);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNumber",
					register_edit_phone_number.getText().toString()));
			// The handler receives the reply, whose "msg" is read as phone_exist, phone_not_exist
			// or fail.
			new HttpConnectionUtils(context, handler).post(
					"http://api.dating-app.example:9090/phone_exist", params);

		} else {
			// A malformed number clears isPhoneNumberCorrect, so doRegister rejects it until a
			// later check passes.
			isPhoneNumberCorrect = false;

			CustomDialog.showRadioDialog(context, "请输入正确的手机号码",
					new DialogClickListener() {
						@Override
						public void confirm() {
							tv_register_get_captcha.setClickable(true);
						}

						@Override
						public void cancel() {
						}
					});
		}
	}

	/** 注册成功之后设置uid和sk */
	private void succeed(JSONObject jObject) throws JSONException {
		/* 把uid和sk保存为全局变量 */
		SimpleLoveApplication.getAppInstance().setUid(jObject.getString("uid"));
		// Both uid and sk must be in the login reply; a missing key throws JSONException, which
		// the handler turns into the request-error dialog.
		SimpleLoveApplication.getAppInstance().setSk(jObject.getString("sk"));
	}

	/** 注册成功保存用户信息 */
	private void saveUserInfo() {
		// Writes the credentials doBackstageLogin reads back; commit() writes synchronously, so
		// they are stored before the login that runs one second later.
		sp.edit()
				.putString("sp_user_phone_number",
						register_edit_phone_number.getText().toString())
				.commit();
		sp.edit()
				.putString("sp_user_password",
						register_edit_password.getText().toString()).commit();
	}

	/**
	 * 后台登录
	 */
	private void doBackstageLogin() {
		// Marks the next "success" reply as the login's, so the handler stores uid and sk and
		// moves on instead of showing the registration dialog again.
		isBackstageLogin = true;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Credentials are read from preferences, not the fields, with "" when a key is absent.
		params.add(new BasicNameValuePair("phoneNumber", sp.getString(
				"sp_user_phone_number", "")));
		params.add(new BasicNameValuePair("password", sp.getString(
				"sp_user_password", "")));
		params.add(new BasicNameValuePair("manual", "1"));
		params.add(new BasicNameValuePair("mac", 
						SimpleLoveApplication.getAppInstance().getImei()));

		new HttpConnectionUtils(context, handler).post(
				"https://api.dating-app.example:9099/login", params);
	}

	/* 点击头像跳转到去选择图片页 */
	private void goToSelectPhoto() {
		// Passes NeedCrop=true to the picker; its result returns to onActivityResult under
		// TO_SELECT_PHOTO_BY_REGISTER.
		Intent intent = new Intent(context, PhotoSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("NeedCrop", true);
		intent.putExtras(bundle);
		RegisterActivity.this.startActivityForResult(intent,
				TO_SELECT_PHOTO_BY_REGISTER);
	}

	/* 查看《服务协议》 */
	private void goToCheckProtocol() {
		Intent intent = new Intent(context, ProtocolActivity.class);
		context.startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/* 跳转至完善用户信息页 */
	private void goToImproveInfo() {
		// Sends type 1 with zeros and empty strings as starting values; the gender string stored
		// by doRegister chooses which set of keys is sent.
		Intent intent = new Intent(context, ImproveInfoActivity.class);
		Bundle bundle = new Bundle();

		bundle.putInt("type", 1);

		/* 如果是男 */
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			// The male set includes income and marriage; the female set sends education and
			// datetype instead.
			bundle.putInt("age", 0);
			bundle.putInt("height", 0);
			bundle.putInt("weight", 0);
			bundle.putInt("income", 0);
			bundle.putInt("marriage", 0);
			bundle.putString("address", "");
			bundle.putString("poster_path", picturePath);

			intent.putExtras(bundle);
			context.startActivity(intent);
			MobclickAgent.onEvent(context, "PageImproveInfoMan");
		} else { // 女
			bundle.putInt("age", 0);
			bundle.putInt("height", 0);
			bundle.putInt("weight", 0);
			bundle.putString("education", "");
			bundle.putString("datetype", "");
			bundle.putString("address", "");
			bundle.putString("poster_path", picturePath);

			intent.putExtras(bundle);
			context.startActivity(intent);
			MobclickAgent.onEvent(context, "PageImproveInfoWoman");
		}

		// Finishing after starting the next screen removes the registration form from the back
		// stack.
		exit();
	}

	/** 提交注册 */
	private void doRegister() {
		// Checks run in a fixed order and show only the first failing message: empty fields,
		// missing avatar, phone not confirmed by the server, password, nickname, then the
		// agreement box.
		if (register_edit_phone_number.getText().toString().equals("")
				|| register_edit_password.getText().toString().equals("")
				|| register_edit_nickname.getText().toString().equals("")
				|| register_edit_captcha.getText().toString().equals("")) { // 用户信息是否为空
			
			CustomDialog.showRadioDialog(context, "请将您的信息填写完整",
					new DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else if (picturePath.equals("")) {
			CustomDialog.showRadioDialog(context, "请上传您的头像",
					new DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else if (!isPhoneNumberCorrect) { // 手机号码
			CustomDialog.showRadioDialog(context, "请输入正确的手机号码",
					new DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else if (!verifyPasswordCorrect()) { // 密码
			CustomDialog.showRadioDialog(context,
					"请输入正确的密码(6到15位字母与数字组合)",
					new DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else if (!verifyNicknameCorrect()) { // 昵称
			CustomDialog.showRadioDialog(context,
					"请输入正确的昵称(2-16个数字字母或中文字符且首字符不为数字)",
					new DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else if (!protocolBox.isChecked()) {
			CustomDialog.showRadioDialog(context, "请先阅读并同意用户协议",
					new DialogClickListener() {
						@Override
						public void confirm() {
						}

						@Override
						public void cancel() {
						}
					});
		} else {
			// Set before posting so the "success" reply is handled as a registration.
			isRegister = true;

			/* 向服务器发送提交注册信息请求 */
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNumber",
					register_edit_phone_number.getText().toString()));
			params.add(new BasicNameValuePair("password",
					register_edit_password.getText().toString()));
			params.add(new BasicNameValuePair("nickname",
					register_edit_nickname.getText().toString()));
			params.add(new BasicNameValuePair("validateCode",
					register_edit_captcha.getText().toString()));
			// sex_type 0 sends gender "2" and stores "女"; 1 sends "1" and stores "男"; any other
			// value adds no gender parameter and leaves the stored gender as it was.
			if (sex_type == 0) {
				params.add(new BasicNameValuePair("gender", "2"));
				SimpleLoveApplication.getAppInstance().setGender("女");
			} else {
				if (1 == sex_type) {
					params.add(new BasicNameValuePair("gender", "1"));
					SimpleLoveApplication.getAppInstance().setGender("男");
				}
			}
			new HttpConnectionUtils(context, handler).post(
					"https://api.dating-app.example:9099/register", params);
		}
	}

	/** 验证输入的密码是否正确 */
	private boolean verifyPasswordCorrect() {
		// Same rule as the password focus check, so a password accepted there also passes here.
		return RegexUtils.isCode(register_edit_password.getText().toString())
				&& StringUtils.getStringLengthD(register_edit_password
						.getText().toString()) >= 6.0
				&& StringUtils.getStringLengthD(register_edit_password
						.getText().toString()) <= 15.0;
	}

	/** 验证输入的昵称是否正确 */
	private boolean verifyNicknameCorrect() {
		return (StringUtils.getStringLengthD(register_edit_nickname.getText()
				.toString()) >= 2.0)
				&& (StringUtils.getStringLengthD(register_edit_nickname
						.getText().toString()) <= 16.0)
				&& RegexUtils.isNickname(register_edit_nickname.getText().toString());
	}
	
	// Strips one leading U+FEFF byte order mark so JSONObject parsing starts at the JSON text;
	// null passes through unchanged.
	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
	
	/** 服务器返回信息处理 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles network replies and its own BACKSTAGE_LOGIN message on the main thread,
			// where the activity and this field were created.
			switch (msg.what) {

			case HttpConnectionUtils.DID_ERROR: {
				// While the countdown runs the button stays disabled, so a failed request cannot
				// allow an early repeat.
				if (!isReceivingCaptcha)
					tv_register_get_captcha.setClickable(true);
				CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
						new DialogClickListener() {
							@Override
							public void confirm() {
							}

							@Override
							public void cancel() {
							}
						});
				break;
			}
			case HttpConnectionUtils.DID_SUCCEED: {
				/* 服务器返回信息 */
				String json = JsonTokener((String) msg.obj);

				JSONObject jObject;
				try {
					// null becomes "", which JSONObject rejects with JSONException, so it ends in
					// the request-error dialog.
					if (json == null)
						json = "";
					jObject = new JSONObject(json.trim());
					
					/* 判断返回的数据中是否包含"vcode"，若包含则表示成功获取验证码 */
					if (jObject.has("vcode")) {

						/* 判断是否是用户手动触发get */
						if (isGetCaptcha) {
							// Only a requested code starts the countdown; clearing the flag keeps
							// another vcode reply from restarting it.
							isGetCaptcha = false;
							time.start();
						}

					} else if (jObject.has("msg")) {
						/* 请求成功 */
						if ("success".equals(jObject.getString("msg"))) {
							/* 注册 */
							if (isRegister) {
								// isRegister is cleared here and isBackstageLogin is set only when
								// the login is sent after confirm, so one success reply triggers
								// only one branch.
								isRegister = false;

								CustomDialog.showRadioDialog(context, "注册成功",
										new DialogClickListener() {
											// Nothing continues until the user confirms: then the
											// credentials are saved and BACKSTAGE_LOGIN reaches
											// this handler 1000 ms later.
											@Override
											public void confirm() {
												// 注册成功保存用户信息
												saveUserInfo();
												// 后台登录
												handler.sendEmptyMessageDelayed(
														BACKSTAGE_LOGIN, 1000);
											}

											@Override
											public void cancel() {

											}
										});
							}
							
							/* 注册成功后登陆后台 */
							if (isBackstageLogin) {
								isBackstageLogin = false;
								// succeed throws if uid or sk is missing, so goToImproveInfo runs
								// only after both are stored.
								succeed(jObject);
								/* 跳去完善用户信息页 */
								goToImproveInfo();
							}

						} else {
							
							// Number already taken: the lookup ends, the number counts as not
							// valid, and the code button comes back once the dialog is confirmed.
							if ("phone_exist".equals(jObject.getString("msg"))) {
								isVerifyPhoneNumberExists = false;
								isPhoneNumberCorrect = false;

								/* 此手机号码已经被注册 */
								CustomDialog.showRadioDialog(context, "此手机号码已经被注册",
										new DialogClickListener() {
											@Override
											public void confirm() {
												tv_register_get_captcha
														.setClickable(true);
											}

											@Override
											public void cancel() {
											}
										});
							} else if ("phone_not_exist".equals(jObject
									.getString("msg"))) {
								isVerifyPhoneNumberExists = false;
								isPhoneNumberCorrect = true;

								// Auto mode asks before sending; confirming sends only when no
								// countdown is running, and cancelling re-enables the button.
								if (isGetCaptchaAuto) {
									/* 是否向此号码发送验证码 */
									CustomDialog.showSelectDialog(
											context,
											"您确定往"
													+ register_edit_phone_number
															.getText()
															.toString()
													+ "发送验证码吗？",
											new DialogClickListener() {
												@Override
												public void confirm() {
													/* 用户请求获取验证码 */
													if (!isReceivingCaptcha) {
														// Set here so the vcode reply to this confirmed
														// request also starts the countdown.
														isGetCaptcha = true;
														new HttpConnectionUtils(context, handler)
																		.get("http://api.dating-app.example:9090/validate?phoneNumber="
																				+ register_edit_phone_number
																						.getText()
																						.toString());
													}
												}

												@Override
												public void cancel() {
													tv_register_get_captcha.setClickable(true);
												}
											});
								} else {
									
									/* 用户请求获取验证码 */
									new HttpConnectionUtils(context, handler)
											.get("http://api.dating-app.example:9090/validate?phoneNumber="
													+ register_edit_phone_number
															.getText()
															.toString());
								}
							} else if ("fail".equals(jObject.getString("msg"))) {

								// A failed phone lookup re-enables the code button on confirm; any
								// other "fail" only shows a generic message.
								if (isVerifyPhoneNumberExists) {
									isVerifyPhoneNumberExists = false;
									isPhoneNumberCorrect = false;

									CustomDialog.showRadioDialog(context,
											"无法验证此手机号码注册状态，请重试",
											new DialogClickListener() {
												@Override
												public void confirm() {
													tv_register_get_captcha
															.setClickable(true);
												}

												@Override
												public void cancel() {
												}
											});
								} else {
									CustomDialog.showRadioDialog(context,
											"操作失败，请重试",
											new DialogClickListener() {
												@Override
												public void confirm() {
												}

												@Override
												public void cancel() {

												}
											});
								}
							} else if ("nickname_exist".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "此昵称已存在",
										new DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {

											}
										});
							} else if ("vcode_not_sent".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "请先获取验证码",
										new DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {

											}
										});
							} else if ("vcode_timeout".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "验证码已过期",
										new DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {

											}
										});
							} else if ("phone_exist".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "此号码已被注册",
										new DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {

											}
										});
							} else if ("vcode_error".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "请输入正确的验证码",
										new DialogClickListener() {
											@Override
											public void confirm() {
											}

											@Override
											public void cancel() {

											}
										});
							} else if ("number_null".equals(jObject
									.getString("msg"))) {
								CustomDialog.showRadioDialog(context, "手机号码不能为空",
										new DialogClickListener() {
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
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures are re-posted as DID_ERROR, giving the same dialog and button
					// handling as a network error.
					handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR); // 按请求失败处理
				}

				break;
			}
			// Arrives one second after the registration-success dialog is confirmed and sends the
			// background login.
			case BACKSTAGE_LOGIN:
				/* 注册成功后登陆后台 */
				doBackstageLogin();
				break;
			}

		}
	};

	@Override
	public Context getContext() {
		return null;
	}
	
	/* 获取验证码时间定时器 */
	class TimeCountRegister extends CountDownTimer {
		/**
		 * Inner class, so its callbacks can reach the activity's code button and
		 * isReceivingCaptcha.
		 */
		public TimeCountRegister(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores label, colour and clickability and clears isReceivingCaptcha so a code can
			// be requested again.
			isReceivingCaptcha = false;
			tv_register_get_captcha.setText("获取验证码");
			tv_register_get_captcha.setTextColor(context.getResources()
					.getColor(R.color.tv_blue));
			tv_register_get_captcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and greyed and shows whole seconds left, e.g.
			// 14600 ms shows 14.
			isReceivingCaptcha = true;
			tv_register_get_captcha.setClickable(false);
			tv_register_get_captcha.setTextColor(context.getResources()
					.getColor(R.color.color_black_2));
			tv_register_get_captcha.setText("获取验证码("
					+ millisUntilFinished / 1000 + "秒)");
		}
	}
}
