/*
 * Lets the user pay a recharge amount by either of two channels. Tapping the UnionPay or Alipay
 * row shows a progress dialog and posts the amount to the charge endpoint, with channel "1" or
 * "2". The reply arrives on mHandler, which strips a byte-order mark and parses the JSON. It then
 * either starts the UnionPay payment activity with the returned "tn" or runs the Alipay SDK on a
 * background thread with the returned "args". The Alipay outcome comes back through the same
 * handler as RQF_PAY, and the UnionPay outcome through onActivityResult. mLoadingDialog is shared
 * state: each request sets it and the handler dismisses it.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.selronex.jianai.R;
import com.selronex.jianai.alipay.Result;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class ReChargeTypeActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ReChargeTypeActivtiy";

	// 充值方式tab
	private RelativeLayout recharge_type_tab_layout;
	private RelativeLayout unionpay_layout;
	private RelativeLayout alipay_layout;
	private Button btn_recharge_type_return;
	private Context context;
	// Replaced on every tap. The handler branches call isShowing on it, so they rely on a request
	// having set it before any reply arrives.
	private ProgressDialog mLoadingDialog = null;
	// Passed unchanged as the mode argument of the UPPayAssistEx start calls.
	private final String mMode = "00";
	private static final int TYPE_UNION = 5;
	private double subject;
	// Sent as the "money" parameter by string concatenation, so a value of 30.0 goes out as
	// "30.0".
	private double price;

	// Message codes kept apart from the 1 and 2 that the handler uses for HTTP outcomes. doAlipay
	// posts RQF_PAY, and both codes share the toast branch.
	private static final int RQF_PAY = 3;
	private static final int RQF_LOGIN = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.recharge_type_main);
		IntentInit();
		viewInit();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void IntentInit() {
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply both extras, because a missing key gives 0 from the Bundle
		// getters. The int "subject" is widened into a double field.
		subject = bundle.getInt("subject");

		price = bundle.getDouble("price");
	}

	private void viewInit() {
		recharge_type_tab_layout = (RelativeLayout) this.findViewById(R.id.recharge_type_tab_layout);
		// The tab bar is 6.8% of the screen height, truncated to whole pixels. For example, 1920
		// px gives 130 px.
		recharge_type_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance()
				.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

		unionpay_layout = (RelativeLayout) this.findViewById(R.id.recharge_type_unionpay_layout);
		// Each payment row is 15% of the screen height, so 1920 px gives 288 px.
		unionpay_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance()
				.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.15f)));
		unionpay_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "PageRechargeUnion");
				// The analytics event is recorded before the request, so it counts taps, not
				// payments.
				getTn();
			}
		});

		alipay_layout = (RelativeLayout) this.findViewById(R.id.recharge_type_alipay_layout);
		alipay_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance()
				.getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.15f)));
		alipay_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "PageRechargeAlipay");
				getAlipayInfo();
			}
		});

		btn_recharge_type_return = (Button) this.findViewById(R.id.recharge_type_return);
		btn_recharge_type_return.setOnClickListener(this);
	}

	// 获取银联支付流水信息
	private void getTn() {
		// The dialog stays up until mHandler dismisses it on a reply or an error.
		mLoadingDialog = ProgressDialog.show(context, "", "请稍候...", true);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channel", "1"));
		params.add(new BasicNameValuePair("money", price + ""));
		// The reply goes to mHandler, whose success branch decides what to do from the keys
		// present in the JSON, not from which channel was requested.
		new HttpConnectionUtils(context, mHandler).post("https://api.lovematch.example:9099/charge", params);
	}

	// 获取支付宝支付信息
	private void getAlipayInfo() {
		mLoadingDialog = ProgressDialog.show(context, "", "请稍候...", true);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channel", "2"));
		params.add(new BasicNameValuePair("money", price + ""));
		// Same request as getTn apart from the channel value.
		new HttpConnectionUtils(context, mHandler).post("https://api.lovematch.example:9099/charge", params);

	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		// 关闭本页，切换前一页
		finish();
		// 动画效果
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Only the return button uses this listener; the two payment rows have their own anonymous
		// listeners.
		case R.id.recharge_type_return:// 返回
			exit();
			break;

		}
	}

	/**
	 * 
	 * 调用支付宝支付
	 * 
	 */
	private void doAlipay(final String aply_info) {
		try {
			Log.i(TAG, "info = " + aply_info);

			// AliPay.pay returns its result string synchronously, so it runs on a new thread. The
			// result is posted back to mHandler so the toast is shown on the UI thread.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(ReChargeTypeActivity.this, mHandler);

					String result = alipay.pay(aply_info);

					// A null result posts nothing, so the user sees no toast.
					if (result != null) {
						Log.i(TAG, "result = " + result);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

				}
			}.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(context, "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			// Also reached when the success branch cannot parse the reply, because that branch
			// re-sends message 1.
			case 1: // 请求失败
				if (context != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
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
			case 2: // 请求成功
				String resultCaptcha = JsonTokener((String) msg.obj);
				Log.i(TAG, (String) resultCaptcha);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				JSONObject jObject;
				try {
					jObject = new JSONObject(resultCaptcha == null ? "" : resultCaptcha.trim());
					// Keys are checked in this order: "tn", then "args", then "msg". For example,
					// {"msg":"fail"} shows the failure dialog, any other "msg" value does nothing,
					// and an empty "tn" or "args" also does nothing.
					if (jObject.has("tn")) { // 银联
						if (!jObject.getString("tn").equals("")) {
							unionPayDetails(jObject.getString("tn"));
						}
					} else if (jObject.has("args")) {// 支付宝
						if (!jObject.getString("args").equals("")) {
							doAlipay(jObject.getString("args"));
						}
					} else if (jObject.has("msg")) {

						if (jObject.getString("msg").equals("fail")) {
							CustomDialog.showRadioDialog(context, "充值失败，请重试", new CustomDialog.DialogClickListener() {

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
					e.printStackTrace();
					// The loading dialog is already dismissed at this point, and the isShowing
					// guard in case 1 stops a second dismiss.
					mHandler.sendEmptyMessage(1);
				}
				break;
			case RQF_PAY:
			// A toast appears only when the parsed Result yields a non-null text.
			case RQF_LOGIN: {
				if (resultObj.getResult() != null) {
					Toast.makeText(context, resultObj.getResult(), Toast.LENGTH_SHORT).show();
				}
			}

			}
		}
	};

	// Dismisses the loading dialog again behind an isShowing guard. The empty-tn branch only
	// matters for callers that do not check tn first, since the handler already skips empty
	// values.
	private void unionPayDetails(String tn) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (tn.equals("") || tn.length() == 0) {
			CustomDialog.showRadioDialog(context, "网络连接失败，请重试！", new CustomDialog.DialogClickListener() {

				@Override
				public void confirm() {
				}

				@Override
				public void cancel() {
				}
			});
		} else {
			// 使用jar包 启动
			doStartUnionPayViaJar(ReChargeTypeActivity.this, tn, mMode);
		}
	}

	/**
	 * 通过jar包启动银联支付
	 */
	private void doStartUnionPayViaJar(Activity activity, String tn, String mode) {
		// Starts PayActivity from the bundled library. Its result string returns later through
		// onActivityResult.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}

	/**
	 * 使用控件启动银联支付，控件未安装或需升级时提示安装
	 */
	private void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// ret is compared with the PLUGIN_ constants below. The install prompt appears only when
		// the plugin is missing or needs an upgrade. The negative button, labelled as confirm,
		// starts the install; the positive button, labelled as cancel, only closes the dialog.
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(TAG, " plugin not found or need upgrade!!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 安装银联支付控件
					UPPayAssistEx.installUPPayPlugin(ReChargeTypeActivity.this);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		// Logged for every return value, including a successful start.
		Log.e(TAG, "cost ret is:" + ret);
	}

	private String JsonTokener(String str) {
		// Drops one leading U+FEFF byte-order mark so the reply parses as JSON. Null passes
		// through unchanged.
		if (str != null && str.startsWith("\uFEFF")) {
			return str.substring(1);
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent returns without any toast.
		if (null == data) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// Any value other than the three listed leaves msg empty, and an empty toast is still
		// shown.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// Status values compared against the return of UPPayAssistEx.startPay. PLUGIN_VALID is not
	// compared anywhere here.
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

}
