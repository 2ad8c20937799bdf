/*
 * A started service that listens for connectivity changes while it lives. When a network is
 * connected and there is no authenticated XMPP connection, it rebuilds the login settings from
 * shared preferences and logs in on a background thread. It then broadcasts the outcome from the
 * main thread.
 */
package com.selronex.jianai.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.selronex.jianai.R;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.XmppConnectionManager;
import com.selronex.jianai.util.XmppLoginConfig;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 重连服务：网络恢复后，若已与即时通讯服务器断开，则用保存的登录信息重新登录，
 * 结果以 Const.ACTION_RECONNECT_STATE 广播(Const.RECONNECT_STATE)
 */
public class ReConnectService extends Service
{
	private static final String TAG = "ReConnectService";

	private Handler handler = new Handler();

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			XMPPTCPConnection connection = XmppConnectionManager.getInstance().getConnection();
			// Every connectivity broadcast is checked. Nothing happens while there is no connected
			// network, or when the current connection is already authenticated.
			if (ni != null && ni.isConnected() && (connection == null || !connection.isAuthenticated()))
			{
				reConnect();
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	/** 与 BaseActivity.getLoginConfig 读同一份登录信息 */
	private void reConnect()
	{
		SharedPreferences sp = getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
		final XmppLoginConfig loginConfig = new XmppLoginConfig();
		// Saved host and port take precedence; the resource values apply only when the preference
		// was never stored.
		loginConfig.setXmppHost(sp.getString(Const.XMPP_HOST, getResources().getString(R.string.xmpp_host)));
		loginConfig.setXmppPort(sp.getInt(Const.XMPP_PORT, getResources().getInteger(R.integer.xmpp_port)));
		loginConfig.setUsername(sp.getString(Const.USERNAME, null));
		loginConfig.setPassword(sp.getString(Const.PASSWORD, null));
		// Without a saved username, no login is tried and no result is broadcast, so listeners
		// hear nothing in that case.
		if (loginConfig.getUsername() == null)
		{
			return;
		}
		new Thread()
		{
			public void run()
			{
				// Starts as success and switches to failure only if login throws; any Exception
				// ends as RECONNECT_STATE_FAIL.
				boolean state = Const.RECONNECT_STATE_SUCCESS;
				try
				{
					XmppConnectionManager.getInstance().login(loginConfig);
				} catch (Exception e)
				{
					Log.e(TAG, "reconnect failed: " + e);
					state = Const.RECONNECT_STATE_FAIL;
				}
				final Intent intent = new Intent(Const.ACTION_RECONNECT_STATE);
				intent.putExtra(Const.RECONNECT_STATE, state);
				// The broadcast is posted to the main handler, so the result is delivered on the
				// main thread after the login attempt has finished.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						sendBroadcast(intent);
					}
				});
			}
		}.start();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
