/*
 * Shows download progress for a new version in an ongoing notification with a custom layout,
 * refreshed from the application's current download percentage. onCreate builds the notification
 * once and starts a polling Runnable on a Handler. Each tick rewrites the text and progress bar
 * and re-posts the notification under the same id. Polling stops by itself at 100, and onDestroy
 * removes any pending tick and cancels the notification.
 */
package com.selronex.jianai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;

/**
 * 新版本下载时在通知栏显示下载进度，下载结束由 SettingActivity 停止
 */
public class UpdateService extends Service
{
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Polling period in milliseconds, so the notification is re-posted at most twice a second.
	 */
	private static final int REFRESH_INTERVAL = 500;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews contentView;
	/**
	 * Created during construction, so it is bound to the thread that creates the service and every
	 * refresh tick runs there.
	 */
	private Handler handler = new Handler();

	/** 定时读取下载进度并刷新通知 */
	private Runnable refresh = new Runnable()
	{
		@Override
		public void run()
		{
			// Read fresh on every tick; the value is used directly as the percentage over a
			// maximum of 100.
			int process = SimpleLoveApplication.getAppInstance().getCurrentLoadingProcess();
			contentView.setTextViewText(R.id.n_text, process + "%");
			contentView.setProgressBar(R.id.n_progress, 100, process, false);
			notificationManager.notify(NOTIFICATION_ID, builder.build());
			// The tick that reads 100 still updates the notification before polling ends, so the
			// bar shows full; if 100 is never reached, polling continues until onDestroy.
			if (process < 100)
			{
				handler.postDelayed(this, REFRESH_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.notification_update);
		contentView.setTextViewText(R.id.n_title, getString(R.string.app_name) + "正在下载新版本");
		builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker("开始下载新版本").setContent(contentView).setOngoing(true);
		// Posted rather than run directly, so the first update happens on the handler's next turn
		// after onCreate returns.
		handler.post(refresh);
	}

	@Override
	public void onDestroy()
	{
		// Removed before cancelling, so a pending tick cannot post the notification again after it
		// has been cancelled.
		handler.removeCallbacks(refresh);
		notificationManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// No binding is offered; the service is only started and stopped.
		return null;
	}
}
