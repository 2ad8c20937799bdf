/*
 * Shows the VIP purchase screen and runs a two-request purchase flow through one handler. The
 * purchase button sends a GET for the coin price. A reply containing "coins" asks the user to
 * confirm, and confirming POSTs the buy request, whose reply carries a "msg" status that picks the
 * result dialog. Both requests report to mHandler, which treats what 1 as a failed request and
 * what 2 as a body to parse. Leaving by the return button, Back, or the already-VIP path calls
 * invokeMethod on the shared AuthenticStateCallBack before finishing.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.AuthenticStateCallBack;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AuthenticVipActivity extends BaseActivity implements View.OnClickListener 
{
	private static final String TAG = "AuthenticVipActivity";
	/**
	 * Message code for the delayed switch to AuthenticStateActivity; kept distinct from 1 and 2,
	 * which the same handler uses for HTTP results.
	 */
	private static final int GO_TO_AUTHENTIC_STATE_PAGE = 5;
	/**
	 * Set to this in onCreate; this field hides BaseActivity's own context, and every dialog and
	 * intent in this class uses it.
	 */
	private Context context;
	/**
	 * Shared singleton whose invokeMethod is called on every way out of this screen.
	 */
	private AuthenticStateCallBack mBridge;
	
	private RelativeLayout authentic_vip_tab_layout;
	private RelativeLayout authentic_vip_first_layout;
	private RelativeLayout authentic_vip_second_layout;
	private RelativeLayout authentic_vip_third_layout;
	private RelativeLayout authentic_vip_fourth_layout;
	
	private Button btn_authentic_vip_return;
	private Button btn_authentic_vip_purchase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentic_vip_main);
		
		context = this;
		
		mBridge = AuthenticStateCallBack.getInstance();

		viewInit();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics session tracking; must stay paired with the onPause call. super.onResume also
		// restarts BaseActivity's Home-key watcher.
		MobclickAgent.onResume(this);
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	
	/**
	 * Sizes the views from the screen size in pixels and wires both buttons to onClick.
	 */
	private void viewInit()
	{
		authentic_vip_tab_layout = (RelativeLayout)findViewById(R.id.authentic_vip_tab_layout);
		// Full width, height 6.8% of screen height: a 1920-pixel-tall screen gives (int)(1920 *
		// 0.068) = 130 px.
		authentic_vip_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
		
		
		// One params object is shared by all four rows, so changing it later changes every row.
		// Height is 13% of screen width: 1080 px wide gives (int)140.4 = 140 px.
		LinearLayout.LayoutParams authentic_vip_sub_layout_params = new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.13f));
		// Margins are raw pixels, not scaled by density.
		authentic_vip_sub_layout_params.setMargins(15, 10, 15, 0);
		
		authentic_vip_first_layout = (RelativeLayout)findViewById(R.id.authentic_vip_first_layout);
		authentic_vip_first_layout.setLayoutParams(authentic_vip_sub_layout_params);
		
		authentic_vip_second_layout = (RelativeLayout)findViewById(R.id.authentic_vip_second_layout);
		authentic_vip_second_layout.setLayoutParams(authentic_vip_sub_layout_params);
		
		authentic_vip_third_layout = (RelativeLayout)findViewById(R.id.authentic_vip_third_layout);
		authentic_vip_third_layout.setLayoutParams(authentic_vip_sub_layout_params);
		
		authentic_vip_fourth_layout = (RelativeLayout)findViewById(R.id.authentic_vip_fourth_layout);
		authentic_vip_fourth_layout.setLayoutParams(authentic_vip_sub_layout_params);
	
		
		btn_authentic_vip_return = (Button)findViewById(R.id.authentic_vip_return);
		btn_authentic_vip_return.setOnClickListener(this);
		
		btn_authentic_vip_purchase = (Button)findViewById(R.id.authentic_vip_purchase);
		// Button is 39.7% of width by 5.7% of height: a 1080 x 1920 screen gives 428 x 109 px.
		LinearLayout.LayoutParams authentic_vip_btn_layout_params = new LinearLayout.LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.397f),
				(int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057f));
		// 120 px top margin, also unscaled.
		authentic_vip_btn_layout_params.setMargins(0, 120, 0, 0);
		btn_authentic_vip_purchase.setLayoutParams(authentic_vip_btn_layout_params);
		btn_authentic_vip_purchase.setOnClickListener(this);
	}
	
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// Request failed; only a notice is shown and nothing is retried.
			case 1:
				if(context != null)
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener()
					{
						@Override
						public void confirm() {}

						@Override
						public void cancel() {}
					});
				break;
				
			case 2:
				// Body from either request: the price query answers with "coins", the buy request
				// with "msg". A null body becomes "", which fails to parse and ends in the catch
				// with no dialog.
				String responseStr = JsonTokener((String)msg.obj);
				Log.i(TAG, responseStr);
				try 
				{
					JSONObject jObject = new JSONObject(responseStr == null ? "" : responseStr.trim());
					
					// A "msg" value other than the four handled below shows nothing, and a reply
					// with neither key also shows nothing.
					if(jObject.has("msg"))
					{	
						if(jObject.getString("msg").equals("success"))
						{
							CustomDialog.showRadioDialog(context, "恭喜您，您已是尊贵的简爱VIP", new CustomDialog.DialogClickListener()
							{
								@Override
								public void confirm() {}

								@Override
								public void cancel() {}
							});
						}
						else if(jObject.getString("msg").equals("No need buy vip"))
						{
							CustomDialog.showRadioDialog(context, "您已经是尊贵的简爱VIP", new CustomDialog.DialogClickListener()
							{
								@Override
								public void confirm()
								{
									// Notify the shared callback, then open the state page 500 ms
									// later through a GO_TO_AUTHENTIC_STATE_PAGE message rather
									// than at once.
									mBridge.invokeMethod();
									mHandler.sendEmptyMessageDelayed(GO_TO_AUTHENTIC_STATE_PAGE, 500);
								}

								@Override
								public void cancel() {}
							});
						}
						else if(jObject.getString("msg").equals("fail"))
						{
							CustomDialog.showRadioDialog(context, "购买失败，请重试", new CustomDialog.DialogClickListener()
							{
								@Override
								public void confirm() {}

								@Override
								public void cancel() {}
							});
						}
						else if(jObject.getString("msg").equals("Not enough coins"))
						{
							CustomDialog.showSelectDialog(context, "您当前账户余额不足，去充值吗？", new CustomDialog.DialogClickListener()
							{
								@Override
								public void confirm()
								{
									Intent intent = new Intent(context, ReChargeActivity.class);
									context.startActivity(intent);
									overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
									MobclickAgent.onEvent(context, "PageRecharge");
								}

								@Override
								public void cancel() {}
							});
						}
					}
					else if(jObject.has("coins"))
					{
						// Confirming sends the purchase POST with no parameters; its reply comes
						// back here as what 2 carrying "msg".
						CustomDialog.showSelectDialog(context, "您将消费" + jObject.getInt("coins") + "简爱币来成为简爱VIP,确定吗？", new CustomDialog.DialogClickListener()
						{
							@Override
							public void confirm() 
							{
								HttpConnectionUtils utils = new HttpConnectionUtils(context, mHandler);
								utils.post("https://api.service.example:9099/buy_vip", null);
							}

							@Override
							public void cancel() {}
						});
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				break;
				
			// Reached only from the already-VIP confirm; this screen is finished so it is removed
			// from the back stack.
			case GO_TO_AUTHENTIC_STATE_PAGE:
				Intent intent = new Intent(context, AuthenticStateActivity.class);
				context.startActivity(intent);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
				
			default:
				break;
			}
		}
	};
	
	private String JsonTokener(String value)
	{
		if ( value != null && value.startsWith( "\uFEFF" ) )	
         value = value.substring( 1 );
		
		return value;
	}
	
	
	
	/**
	 * First step of the purchase: asks the server for the coin price; the reply arrives in
	 * mHandler case 2.
	 */
	private void buyVip()
	{
		HttpConnectionUtils utils = new HttpConnectionUtils(context, mHandler);
		utils.get("https://api.service.example:9099/get_consume_coins?action=1002");
	}
	
	
	
	/**
	 * Replaces BaseActivity's press-twice-to-quit handling, so Back here only leaves this screen.
	 */
	@Override
	public void onBackPressed() 
	{
		exit();
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.authentic_vip_return:
			exit();
			break;
			
		case R.id.authentic_vip_purchase:
			buyVip();
			break;
			
		default:
			break;
		}
	}


	
	/**
	 * Shared exit path: notify the callback, finish, then slide right; the animation call follows
	 * finish so it applies to the closing transition.
	 */
	private void exit()
	{
		mBridge.invokeMethod();
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
