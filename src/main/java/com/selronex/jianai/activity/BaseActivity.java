/*
 * Abstract base for the app's screens, holding shared setup, session restore and exit handling.
 * onCreate opens the private preferences file, grabs system services and registers the activity
 * with the application so finishAllActivity can close it later. Each onResume starts a fresh
 * HomeWatcher; if Home was pressed since the last resume, it re-sends a login request whose reply,
 * handled in handler, refreshes uid, sk and gender on the application or opens LoginActivity on
 * "kill". Back must be pressed twice within 2 seconds to quit, which stops the services, clears
 * cached profile keys and closes every activity. The remaining methods implement IActivitySupport
 * helpers over the same preferences and system services.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.service.IMChatService;
import com.selronex.jianai.service.IMContactService;
import com.selronex.jianai.service.IMSystemMsgService;
import com.selronex.jianai.service.ReConnectService;
import com.selronex.jianai.util.HomeWatcher;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.IActivitySupport;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.XmppConnectionManager;
import com.selronex.jianai.util.XmppLoginConfig;
import com.selronex.jianai.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各界面的抽象基类
 */
@SuppressLint("HandlerLeak")
public abstract  class BaseActivity extends FragmentActivity implements HomeWatcher.OnHomePressedListener,IActivitySupport
{
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Preferences file shared by every subclass; holds the XMPP login keys written below, the
	 * cookie, saved credentials and cached profile fields.
	 */
	protected SharedPreferences sp;
	/** 通知栏管理器 **/
	protected NotificationManager notificationManager;
	/** 引入imageloader 异步加载图片 **/
	protected ImageLoader imageLoader_base = ImageLoader.getInstance();
	
	protected Context context;
	/**
	 * Double-back state: isExit marks that a first press happened, fTime holds its time in
	 * milliseconds.
	 */
	private boolean isExit;
	private long fTime;
	private InputMethodManager manager;
	/**
	 * Created anew on each onResume and stopped in onPause.
	 */
	private HomeWatcher mHomeWatcher;
	/**
	 * Set by onHomePressed and consumed once in the next onResume.
	 */
	private boolean isHomeKeyPressed = false;
	
	private PushAgent mPushAgent;
	
	/**
	 * Registering here is what lets finishAllActivity close this activity later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		sp = this.getSharedPreferences("com.selronex.jianai", Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mPushAgent = PushAgent.getInstance(context);
		
		SimpleLoveApplication.getAppInstance().addActivity(this);
	}
	
	@Override
	protected void onResume()
	{
		Log.i(TAG, "baseActivity is OnResume");
		
		// A new watcher each time, since onPause stops the previous one.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(this);
		mHomeWatcher.startWatch();
		
		// The flag is cleared before the request, so one Home press triggers only one background
		// login.
		if(isHomeKeyPressed)
		{
			isHomeKeyPressed = false;
			doBackstageLogin();
		}
		super.onResume();
	}
	
	/**
	 * Relies on onResume having created mHomeWatcher, which the activity lifecycle order
	 * guarantees before any onPause.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		mHomeWatcher.setOnHomePressedListener(null);
		mHomeWatcher.stopWatch();
	}
	
	/**
	 * Hides the soft keyboard on any touch-down that no view consumed, since only such touches
	 * reach this method.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) 
			{
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
	    }
		return super.onTouchEvent(event);
	}

	/**
	 * Starts the four IM-related services; starting one that is already running only delivers
	 * another start command to it.
	 */
	@Override
	public void startService()
	{
		Intent server = new Intent(context,IMContactService.class);
		context.startService(server);
		Intent  chatServer = new Intent(context,IMChatService.class);
		context.startService(chatServer);
		Intent  reConnectService = new Intent(context,ReConnectService.class);
		context.startService(reConnectService);
		Intent  imSystemMsgService = new Intent(context,IMSystemMsgService.class);
		context.startService(imSystemMsgService);
		
	}
	@Override
	public void stopService()
	{
		Intent server = new Intent(context,IMContactService.class);
		context.stopService(server);
		Intent  chatServer = new Intent(context,IMChatService.class);
		context.stopService(chatServer);
		Intent  reConnectService = new Intent(context,ReConnectService.class);
		context.stopService(reConnectService );
		Intent  imSystemMsgService = new Intent(context,IMSystemMsgService.class);
		context.stopService(imSystemMsgService);
		
	}
	/**
	 * Counts a network that is still connecting as connected.
	 */
	@Override
	public boolean hasInternetConnected()
	{
		ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != cm) 
        {
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if ((ni != null) && (ni.isConnectedOrConnecting())) 
	        {
	            return true;
	        }
        }
        return false;
	}
	
	/**
	 * Stricter than hasInternetConnected: needs some network in CONNECTED state, and as a side
	 * effect shows the settings dialog whenever it returns false.
	 */
	@Override
	public boolean validateInternet()
	{
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager)
		                          context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null) 
		{
		    openWirelessSet();
		}
		else 
		{
		    NetworkInfo[] info = cm.getAllNetworkInfo();
		    if (info != null) 
		    {
		        for (int i = 0; i < info.length; i++) 
		        {
		            if (info[i].getState() == NetworkInfo.State.CONNECTED) 
		            {
		                result = true;
		                break;
		            }
		        }
		    }
		    if (!result) 
		    {
		    	openWirelessSet();
		    }
		}

		return result;
	}
	
	public void openWirelessSet()
	{
		CustomDialog.showSelectDialog(context, "请进行网络设置", new CustomDialog.DialogClickListener()
		{
			@Override
			public void confirm()
			{
				Intent intent = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
				context.startActivity(intent);
			}
			@Override
			public void cancel() {}
		});
	}
	
	/**
	 * 关闭软键盘
	 */
	public  void closeInput()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) 
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Always uses notification id 0, so each call replaces the previous notification; request code
	 * 0 with FLAG_UPDATE_CURRENT also replaces the pending intent's "to" extra.
	 */
	@Override  
	public void setNotiType(int iconId,  String contentTitle,   String contentText, Class activity,String from) 
	{  
		Intent notifyIntent = new Intent(this, activity); 
		notifyIntent.putExtra("to",from);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification.Builder(this).setContentTitle(contentTitle).setContentText(contentText)
				.setSmallIcon(iconId).setTicker(contentTitle).setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true).setContentIntent(appIntent).build();
		notificationManager.notify(0, myNoti);
	}   
	
	@Override
	public Context getContext() 
	{
		return context;
	}
	
	@Override
	public void saveLoginConfig(XmppLoginConfig loginConfig) 
	{
			  //保存当前登录用户的xmpp信息。
	sp.edit().putString("xmpp_host", loginConfig.getXmppHost()).commit();
	// Each key is committed separately, so five synchronous writes happen per save.
	sp.edit().putInt("xmpp_port", loginConfig.getXmppPort()).commit();
	sp.edit().putString("username", loginConfig.getUsername()).commit();
	sp.edit().putString("password", loginConfig.getPassword()).commit();
	sp.edit().putBoolean("is_online", loginConfig.isOnline()).commit();
   }

	/**
	 * Host and port fall back to resource defaults; username and password are null if never saved.
	 * Online state is read separately through getUserOnlineState.
	 */
	@Override
	public XmppLoginConfig getLoginConfig() 
	{
		XmppLoginConfig loginConfig = new XmppLoginConfig();
		loginConfig.setXmppHost(sp.getString("xmpp_host", getResources().getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(sp.getInt("xmpp_port", getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setUsername(sp.getString("username", null));
		loginConfig.setPassword(sp.getString("password", null));
		return loginConfig;
	}


	@Override
	public boolean getUserOnlineState()
	{
		// Defaults to online when nothing has been stored.
		return sp.getBoolean("is_online", true);
	}

	@Override
	public void setUserOnlineState(boolean isOnline)
	{
		sp.edit().putBoolean("is_online", isOnline).commit();
	}

	/**
	 * GPS定位是否可用
	 */
	@Override
	public boolean hasLocationGPS()
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 网络定位是否可用
	 */
	@Override
	public boolean hasLocationNetWork()
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * super.onBackPressed is never called, so Back never just pops a screen here. The first press,
	 * or one more than 2 s after it, only shows a toast. A second press within 2 s clears the
	 * cookie and the cached profile keys for the stored gender (any other gender value clears only
	 * the cookie), then closes everything.
	 */
	@Override
	public void onBackPressed() 
	{
		if(exit())
		{
			stopService();
			// 清除cookie
			sp.edit().remove("sp_cookie").commit();
			// 清除本地缓存的资料
			if(SimpleLoveApplication.getAppInstance().getGender().equals("男"))
			{
				sp.edit().remove("sp_age").commit();
				sp.edit().remove("sp_tall").commit();
				sp.edit().remove("sp_weight").commit();
				sp.edit().remove("sp_photo").commit();
				sp.edit().remove("sp_education").commit();
				sp.edit().remove("sp_video_authentic").commit();
				sp.edit().remove("sp_job_authentic").commit();
				sp.edit().remove("sp_date_intention").commit();
				sp.edit().remove("sp_city").commit();
				
			}
			else if(SimpleLoveApplication.getAppInstance().getGender().equals("女"))
			{
				sp.edit().remove("sp_age").commit();
				sp.edit().remove("sp_tall").commit();
				sp.edit().remove("sp_weight").commit();
				sp.edit().remove("sp_photo").commit();
				sp.edit().remove("sp_marriage").commit();
				sp.edit().remove("sp_year_revenue").commit();
				sp.edit().remove("sp_video_authentic").commit();
				sp.edit().remove("sp_city").commit();
			}
			
			finishAllActivity();
		}
		// Runs on every press, including the ones that only show the toast.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Trace: first press at t=0 gives a toast, sets fTime=0 and returns false; a press at t=1500
	 * returns true since 1500 < 2000; a press at t=2500 instead shows the toast again and restarts
	 * the window.
	 */
	private boolean exit()
	{
		boolean result = true;
		
		if(!isExit || (System.currentTimeMillis() - fTime) >= 2000)
		{
			Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
			isExit = true;
			fTime = System.currentTimeMillis();
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Re-logs in with the credentials saved under sp_user_phone_number and sp_user_password, or
	 * empty strings if absent; manual is "0" and the mac field carries the IMEI. The reply goes to
	 * handler.
	 */
	private void doBackstageLogin()
	{
		Log.i(TAG, "doBackstageLogin");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", sp.getString("sp_user_phone_number", "")));
		params.add(new BasicNameValuePair("password", sp.getString("sp_user_password", "")));
		params.add(new BasicNameValuePair("manual", "0"));
		params.add(new BasicNameValuePair("mac", SimpleLoveApplication.getAppInstance().getImei()));
		
		HttpConnectionUtils utils = new HttpConnectionUtils(this, handler);
		utils.post("https://api.service.example:9099/login", params);
	}
	
	/**
	 * Handles the background login reply. A reply without "msg" throws inside the try, so nothing
	 * changes.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HttpConnectionUtils.DID_ERROR:	// 请求错误
					if(context != null)
					{
						CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener()
						{
							@Override
							public void confirm() {}
							@Override
							public void cancel() {}
						});
					}
					break;
					
				case HttpConnectionUtils.DID_SUCCEED:
					String resultString = JsonTokener((String) msg.obj);
					Log.i(TAG, "doBackstageLogin response received");
					
					try
					{
						JSONObject jObject = new JSONObject(resultString == null ? "" : resultString.trim());
						if("success".equals(jObject.getString("msg")))
						{
							// uid and sk are copied only when both are still unset on the
							// application.
							if((SimpleLoveApplication.getAppInstance().getUid() == null) && (SimpleLoveApplication.getAppInstance().getSk() == null))
							{
								SimpleLoveApplication.getAppInstance().setUid(jObject.getString("uid"));
								SimpleLoveApplication.getAppInstance().setSk(jObject.getString("sk"));
							}
							// Gender comes from the first digit of the returned uid: "1..." is
							// male, "2..." female, anything else leaves it unchanged. This runs
							// even when the stored uid was kept.
							if(jObject.getString("uid").substring(0, 1).equals("1"))
								SimpleLoveApplication.getAppInstance().setGender("男");
							else if(jObject.getString("uid").substring(0, 1).equals("2"))
								SimpleLoveApplication.getAppInstance().setGender("女");
						}
						else if("kill".equals(jObject.getString("msg")))
						{
							// The server ended the session; the login screen opens on top, and
							// this activity is not finished.
							Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * Same BOM-stripping helper as in the subclass: a leading U+FEFF would make JSONObject fail,
	 * so it is removed; null is returned unchanged.
	 */
	private String JsonTokener(String value)
	{
		if ( value != null && value.startsWith( "\uFEFF" ) )	
         value = value.substring( 1 );
		
		return value;
	}
	
	/**
	 * Trims the text and shows nothing for null or blank input; showToastLongTime follows the same
	 * rule.
	 */
	public void showToast(String str)
	{
		if (str != null && !str.trim().equals(""))
			Toast.makeText(this, str.trim(), Toast.LENGTH_SHORT).show();
	}

	public void showToastLongTime(String str)
	{
		if (str != null && !str.trim().equals(""))
			Toast.makeText(this, str.trim(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onHomePressed() 
	{
		// Only records the press; the login refresh waits for the next onResume.
		isHomeKeyPressed = true;
	}

	@Override
	public void onHomeLongPressed() {}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.e(TAG, "onLowMemory");
		// Clears both the disk and the memory image caches.
		imageLoader_base.clearDiscCache();
		imageLoader_base.clearMemoryCache();
	}

	public void dlgNetworkChangeLeft()
	{
		Log.v(TAG, "dlgNetworkChangeLeft()");
	}

	public void dlgNetworkChangeRight() 
	{
		Log.v(TAG, "dlgNetworkChangeRight()");
	}
	
	/**
	 * Order: disconnect XMPP, turn off push if it is on, then close every activity registered in
	 * onCreate.
	 */
	public void finishAllActivity()
	{
		// 下线
		XmppConnectionManager.getInstance().disconnect();
		if(mPushAgent.isEnabled())
			mPushAgent.disable();
		// 关闭所有activity
		SimpleLoveApplication.getAppInstance().finishAllActivity();
	}
}
