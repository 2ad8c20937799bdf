/*
 * Runs the registration step in which the user picks an avatar and a nickname, then signs up and
 * logs in without further input. A tap on the avatar opens PhotoSelectActivity, and the returned
 * path is kept in cropedPosterImg and shown. The next-step button checks the photo and nickname,
 * then posts the register request. Both the register and login requests report to the same
 * mHandler, and the isRegister and isBackstageLogin flags decide how each success reply is
 * handled. A register success saves the credentials and schedules a login one second later. A
 * login success stores uid and sk and, once the user confirms, opens RegisterImproveInfoActivity.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.RegexUtils;
import com.selronex.jianai.util.StringUtils;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.selronex.jianai.view.LoadingDialog;
import com.selronex.jianai.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-选择昵称-设置头像
 */
@SuppressLint("HandlerLeak")
public class RegisterNicknameActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout user_register_nickname_tab_layout;
	private RelativeLayout user_register_nickname_next_step_layout;

	private Button btn_nickname_return;

	private EditText register_edit_nickname;

	private RoundAngleImageView register_nickname_upload;// 用户头像

	private TextView register_nickname_title;

	// 用于从相册中选择头像
	public static final int TO_SELECT_PHOTO_BY_REGISTER = 3;
	/**
	 * Shown for the register request and dismissed only on an error reply or when the final
	 * success dialog is confirmed, so it stays visible across both requests.
	 */
	private LoadingDialog loadingDlg;

	private InputMethodManager imm;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	/**
	 * Starts as "" so the next-step click can tell that no photo has been chosen yet;
	 * onActivityResult overwrites it with the returned path.
	 */
	private String cropedPosterImg = "";// 获取头像路径地址

	/**
	 * Set by doRegister and cleared when its success reply arrives, so a later success reply from
	 * the login request is not taken for a register reply.
	 */
	private boolean isRegister = false;// 判断是否为注册请求

	/**
	 * Message code handled by mHandler beside the HttpConnectionUtils codes, so it must differ
	 * from them.
	 */
	private final static int BACKSTAGE_LOGIN = 4;// 后台自动做登录请求

	/**
	 * Set by doBackstageLogin so that the next success reply is read as a login result carrying
	 * uid and sk.
	 */
	private boolean isBackstageLogin = false;// 判断是否为后台登录请求
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// context is used by the click listeners and the handler, so it is set before viewInit
		// attaches them.
		context = this;

		// 隐藏键盘
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method manager reports itself active.
		if (imm.isActive()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		// A white colour stands in while loading, for an empty URI and on failure; images are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.color_white)
				.showImageForEmptyUri(R.color.color_white)
				.showImageOnFail(R.color.color_white).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		setContentView(R.layout.user_chosen_nickname);

		loadingDlg = new LoadingDialog(this, "正在注册，请稍后...");

		viewInit();//初始化控件

	}

	private void viewInit() {

		user_register_nickname_tab_layout = (RelativeLayout) findViewById(R.id.register_nickname_tab_layout);

		// Sizes are fractions of the screen, cast to int by truncation; on a 1080x1920 screen the
		// tab bar gets 1080 by 130 (1920 * 0.068 = 130.56).
		LinearLayout.LayoutParams register_layout_params = new LinearLayout.LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance()
						.getScreenHeight() * 0.068f));
		user_register_nickname_tab_layout
				.setLayoutParams(register_layout_params);

		user_register_nickname_next_step_layout = (RelativeLayout) findViewById(R.id.user_register_nickname_next_step);

		// For the same screen the button is 867 wide (1080 * 0.803 = 867.24) and 132 high; the 92
		// top margin is in raw pixels.
		LinearLayout.LayoutParams nickname_next_step_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.803f),
				(int) (SimpleLoveApplication.getAppInstance()
						.getScreenHeight() * 0.069f));
		nickname_next_step_params.gravity = Gravity.CENTER;
		nickname_next_step_params.setMargins(0, 92, 0, 0);
		user_register_nickname_next_step_layout
				.setLayoutParams(nickname_next_step_params);

		user_register_nickname_next_step_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The checks run in order: photo, then a non-empty nickname, then its
						// format, and only when all pass is doRegister called.
						if (cropedPosterImg.equals("")) {
							CustomDialog.showRadioDialog(context, "请先上传您的图像",
									new DialogClickListener() {

										@Override
										public void confirm() {

										}

										@Override
										public void cancel() {
										}
									});
						} else {

							if (register_edit_nickname.getText().toString()
									.equals("")) {
								CustomDialog.showRadioDialog(context, "请输入您的昵称",
										new DialogClickListener() {

											@Override
											public void confirm() {

											}

											@Override
											public void cancel() {
											}
										});
							} else {
								// Rejects a nickname whose getStringLengthD result is below 2 or
								// above 10, or that RegexUtils.isNickname refuses; each getText
								// call reads the current field again.
								if (StringUtils
										.getStringLengthD(register_edit_nickname
												.getText().toString()) < 2
										|| StringUtils
												.getStringLengthD(register_edit_nickname
														.getText().toString()) > 10
										|| !RegexUtils.isNickname(register_edit_nickname
												.getText().toString())) {
									CustomDialog.showRadioDialog(context,
											"请输入正确的昵称(2-10个数字字母或中文字符且首字符不为数字)",
											new DialogClickListener() {

												@Override
												public void confirm() {

												}

												@Override
												public void cancel() {
												}
											});
								} else {
									doRegister();
								}
							}
						}
					}
				});

		register_edit_nickname = (EditText) findViewById(R.id.register_edit_nickname);

		LinearLayout.LayoutParams nickname_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.803f),
				(int) (SimpleLoveApplication.getAppInstance()
						.getScreenHeight() * 0.069f));
		nickname_params.setMargins(70, 0, 70, 0);
		register_edit_nickname.setLayoutParams(nickname_params);

		btn_nickname_return = (Button) findViewById(R.id.register_nickname_return);
		btn_nickname_return.setOnClickListener(this);

		register_nickname_upload = (RoundAngleImageView) findViewById(R.id.register_nickname_upload);

		LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.306f),
				(int) (SimpleLoveApplication.getAppInstance()
						.getScreenHeight() * 0.172f));
		img_params.gravity = Gravity.CENTER;
		img_params.setMargins(0, 72, 0, 40);
		register_nickname_upload.setLayoutParams(img_params);
		register_nickname_upload.setOnClickListener(this);

		register_nickname_title = (TextView) findViewById(R.id.register_nickname_title);
		// Any gender other than "男" or "女" keeps the title from the layout.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			register_nickname_title.setText("男士注册");

		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			register_nickname_title.setText("女士注册");
		}
	}

	// 统计时长
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session timing needs onResume and onPause to be paired on every screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 点击手机返回按钮
	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * Shared by the hardware back button and the return button, so both use the same slide-right
	 * animation.
	 */
	private void exit() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_nickname_return:
			exit();// 返回
			break;
		case R.id.register_nickname_upload: {// 上传图像
			goToSelectPhoto();
		}
			break;
		}
	}

	private void goToSelectPhoto() {
		Intent intent = new Intent(context, PhotoSelectActivity.class);
		Bundle bundle = new Bundle();
		// Asks PhotoSelectActivity to crop and flags the register step; the result comes back to
		// onActivityResult under request code 3.
		bundle.putBoolean("NeedCrop", true);
		bundle.putBoolean("needUploadInRegisterStep", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, TO_SELECT_PHOTO_BY_REGISTER);

	}

	/**
	 * Reads the phone number, getCipher value and getVcode value from the application object,
	 * where earlier steps stored them, and sends them with the typed nickname.
	 */
	private void doRegister() {
		if (!loadingDlg.isShowing()) {
			loadingDlg.show();
		}
		isRegister = true;// 判断是不是注册请求
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", SimpleLoveApplication
				.getAppInstance().getPhoneNumber()));
		params.add(new BasicNameValuePair("password", SimpleLoveApplication
				.getAppInstance().getCipher()));
		params.add(new BasicNameValuePair("nickname", register_edit_nickname
				.getText().toString()));
		params.add(new BasicNameValuePair("validateCode",
				SimpleLoveApplication.getAppInstance().getVcode()));

		// "女" maps to "2" and "男" to "1"; for any other value the gender parameter is left out.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女"))
			params.add(new BasicNameValuePair("gender", "2"));
		else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("男")) {
			params.add(new BasicNameValuePair("gender", "1"));
		}
		new HttpConnectionUtils(context, mHandler).post(
				"https://api.app.example:9099/register", params);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 3 replaces the stored path; super is still called for
		// every result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO_BY_REGISTER:
				cropedPosterImg = data.getStringExtra("photo_path");
				setCropedUserPosterAndUpload();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setCropedUserPosterAndUpload() {// 设置头像
		if (cropedPosterImg.startsWith("https://")) {
			imageLoader.displayImage(cropedPosterImg, register_nickname_upload,
					options);
		} else {
			imageLoader.displayImage("file://" + cropedPosterImg,
					register_nickname_upload, options);
		}
	}

	/**
	 * Runs on the thread that created the activity and handles both request replies as well as the
	 * delayed login message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HttpConnectionUtils.DID_ERROR:
				if (context != null) {
					if (loadingDlg.isShowing())
						loadingDlg.dismiss();
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {
								}
							});
				}
				break;

			case HttpConnectionUtils.DID_SUCCEED:
				String result = (String) msg.obj;
				// A null body becomes "", and new JSONObject("") throws JSONException, which the
				// catch below handles by dismissing the loading dialog.
				result = JsonTokener(result);
				JSONObject jObject;

				try {
					jObject = new JSONObject(result == null ? "" : result
							.trim());
					// A reply with no msg key, or with a msg value not listed here, leaves the
					// loading dialog shown and shows nothing.
					if (jObject.has("msg")) {
						if ("success".equals(jObject.getString("msg"))) {// 请求成功
							// isRegister is cleared before the login is scheduled, and
							// isBackstageLogin is still false at this point, so the block below is
							// skipped for the register reply.
							if (isRegister) {// 判断是否是用户注册成功
								isRegister = false;
								saveUserInfo();
								// The login goes out through this handler one second later, using
								// the credentials that saveUserInfo has just written.
								mHandler.sendEmptyMessageDelayed(BACKSTAGE_LOGIN, 1000);
							}
							if(isBackstageLogin){
								isBackstageLogin = false;
								succeed(jObject);
								// The loading dialog stays up until the user confirms, which then
								// moves on to the profile screen.
								CustomDialog.showRadioDialog(context, "注册成功", new DialogClickListener() {

									@Override
									public void confirm() {
										if (loadingDlg.isShowing())
											loadingDlg.dismiss();
										goToImproveInfo();// 转入完善信息
									}

									@Override
									public void cancel() {
									}
								});
							}

						} else if ("fail".equals(jObject.getString("msg"))) {
							if (loadingDlg.isShowing())
								loadingDlg.dismiss();
							CustomDialog.showRadioDialog(context, "操作失败，请重试",
									new DialogClickListener() {

										@Override
										public void confirm() {

										}

										@Override
										public void cancel() {
										}
									});
						} else if ("nickname_exist".equals(jObject
								.getString("msg"))) {
							if (loadingDlg.isShowing())
								loadingDlg.dismiss();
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
							if (loadingDlg.isShowing())
								loadingDlg.dismiss();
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
							if (loadingDlg.isShowing())
								loadingDlg.dismiss();
							CustomDialog.showRadioDialog(context, "验证码已过期",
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
							if (loadingDlg.isShowing())
								loadingDlg.dismiss();
							CustomDialog.showRadioDialog(context, "请输入正确的验证码",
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
				} catch (JSONException e) {
					if (loadingDlg.isShowing())
						loadingDlg.dismiss();
					e.printStackTrace();
				}

				break;
				
			case BACKSTAGE_LOGIN:// 后台登录请求
				doBackstageLogin();
				break;
			}

		}
	};

	/**
	 * Drops a leading byte order mark so that JSONObject can parse the body; null is returned
	 * unchanged.
	 */
	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	/**
	 * Each key is written with its own edit and commit, and commit writes to storage before it
	 * returns, so doBackstageLogin can read both values.
	 */
	private void saveUserInfo() {
		sp.edit()
				.putString("sp_user_phone_number",
						SimpleLoveApplication.getAppInstance().getPhoneNumber())
				.commit();
		sp.edit()
				.putString("sp_user_password",
						SimpleLoveApplication.getAppInstance().getCipher())
				.commit();
	}

	/**
	 * getString throws JSONException when uid or sk is missing, and the handler's catch then
	 * dismisses the loading dialog without showing the success dialog.
	 */
	private void succeed(JSONObject jObject) throws JSONException {
		SimpleLoveApplication.getAppInstance().setUid(
				jObject.getString("uid"));
		SimpleLoveApplication.getAppInstance().setSk(
				jObject.getString("sk"));
	}

	/**
	 * Passes the chosen avatar path on as "poster_path", logs an analytics event (any gender other
	 * than "男" counts as the woman page), then asks the application to finish the register
	 * activities.
	 */
	private void goToImproveInfo() {
		Intent intent = new Intent(context, RegisterImproveInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("poster_path", cropedPosterImg);
		intent.putExtras(bundle);
		context.startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
			MobclickAgent.onEvent(context, "PageImproveInfoMan");
		else
			MobclickAgent.onEvent(context, "PageImproveInfoWoman");
		SimpleLoveApplication.getAppInstance()
				.finishSpecifyRegisterActivity();

	}
	
	/**
	 * Sets the flag before posting so that the success reply takes the login branch; sends the
	 * saved phone number and password, with "" if either is missing, plus manual "1" and the
	 * getImei value as mac.
	 */
	private void doBackstageLogin() {// 后台登录请求
		isBackstageLogin = true;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", sp.getString("sp_user_phone_number", "")));
		params.add(new BasicNameValuePair("password", sp.getString("sp_user_password", "")));
		params.add(new BasicNameValuePair("manual", "1"));
		params.add(new BasicNameValuePair("mac", SimpleLoveApplication
				.getAppInstance().getImei()));
		new HttpConnectionUtils(context, mHandler).post(
				"https://api.app.example:9099/login", params);

	}
}
