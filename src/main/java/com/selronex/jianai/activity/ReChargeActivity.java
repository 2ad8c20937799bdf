/*
 * Shows the price list for buying coins with money. onCreate requests the table, viewInit attaches
 * an empty list to an adapter, and the handler fills that list when the reply arrives. The handler
 * also shows or dismisses a loading dialog and reports request errors with a dialog.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.RechargeValueAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.RechargeValueInfo;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CornerListView;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ReChargeActivity extends BaseActivity implements View.OnClickListener {
	private CornerListView charge_value_list;
	private Button btn_recharge_return;
	private RechargeValueAdapter rechargeValueAdapter;
	private ArrayList<RechargeValueInfo> chargeInfo;
	private static final String TAG = "ReChargeActivity";
	private Context context;
	private RelativeLayout recharge_tab_layout;
	private LinearLayout recharge_list_layout;
	private LoadingDialog loadingDlg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.recharge_main);
		// The loading dialog is built before any request is sent, so the handler can show and
		// dismiss it.
		loadingDlg = new LoadingDialog(this, "正在获取，请稍后...");
		doGetCurrentMoneyCost();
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

	private void doGetCurrentMoneyCost() {
		new HttpConnectionUtils(context, mHandler)
				.get("https://api.app.example:9099/list_money_to_coins");
	}

	private void viewInit() {
		chargeInfo = new ArrayList<RechargeValueInfo>();
		rechargeValueAdapter = new RechargeValueAdapter(context, chargeInfo);
		charge_value_list = (CornerListView) findViewById(R.id.recharge_value_list);
		charge_value_list.setAdapter(rechargeValueAdapter);

		// The list box is 85% of the screen width, centred, with margins of 10, 60, 10 and 10
		// pixels. For example, a screen 1080 px wide gives a box 918 px wide.
		LinearLayout.LayoutParams recharge_sub_first_layout_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85F),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recharge_sub_first_layout_params.setMargins(10, 60, 10, 10);
		recharge_sub_first_layout_params.gravity = Gravity.CENTER;

		recharge_tab_layout = (RelativeLayout) findViewById(R.id.recharge_tab_layout);
		recharge_tab_layout
				.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F)));
		recharge_list_layout = (LinearLayout) findViewById(R.id.recharge_list_layout);
		recharge_list_layout.setLayoutParams(recharge_sub_first_layout_params);
		btn_recharge_return = (Button) findViewById(R.id.recharge_return);
		btn_recharge_return.setOnClickListener(this);
	}

	// strips a leading UTF-8 byte order mark
	private String JsonTokener(String in) {
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	/**
	 * Appends one price row per array element. optInt gives 0 when "coins" is missing, and
	 * optDouble gives NaN when "money" is missing, so a missing field does not throw.
	 */
	private void setMoneyCost(JSONArray arr) throws JSONException {
		int count = arr.length();
		for (int i = 0; i < count; i++) {
			RechargeValueInfo info = new RechargeValueInfo();
			info.setRechargeTitle(arr.optJSONObject(i).optInt("coins"));
			info.setRechargeValue(arr.optJSONObject(i).optDouble("money"));
			chargeInfo.add(info);
		}
		rechargeValueAdapter.setDate(chargeInfo);
		rechargeValueAdapter.notifyDataSetChanged();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 shows the loading dialog unless it is already showing. Message 1 dismisses
			// it and shows an error dialog. Message 2 carries the reply body.
			case 0:
				if (!loadingDlg.isShowing()) {
					loadingDlg.show();
				}
				break;
			case 1:
				if (context != null) {
					if (loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {
								}

							});
				}
				break;
			case 2:
				JSONObject jsonObj;
				String response = JsonTokener((String) msg.obj);
				Log.i(TAG, response);
				// The dialog is dismissed before parsing, so it closes even when the reply fails
				// to parse.
				if (loadingDlg.isShowing()) {
					loadingDlg.dismiss();
				}
				try {
					jsonObj = new JSONObject(response == null ? "" : response
							.trim());
					// A reply without "money_to_coins" leaves the list unchanged. Parse errors are
					// only printed, and no dialog is shown for them.
					if (jsonObj.has("money_to_coins")) {
						setMoneyCost(new JSONArray(jsonObj
								.getString("money_to_coins")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	public void onBackPressed() {
		exit();
	}

	/**
	 * The activity finishes first, and then the slide-out animation is applied.
	 */
	private void exit() {
		finish();
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_return:
			exit();
			break;
		default:
			break;
		}
	}

}
