/*
 * Reports Home-key presses to a listener by listening for the system's close-system-dialogs
 * broadcast and reading its reason extra. startWatch and stopWatch register and unregister one
 * inner receiver on the given context, guarded by a flag so repeated calls do nothing. The
 * receiver maps the reason value to a short or long press on the listener.
 */
package com.selronex.jianai.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：系统按下 Home（短按 homekey，长按 recentapps）时关闭系统对话框并发出广播
 */
public class HomeWatcher {

	private static final String TAG = "HomeWatcher";
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerReceiver mReceiver;
	/**
	 * Tracks registration so that startWatch never registers twice and stopWatch never unregisters
	 * a receiver that is not registered; unregisterReceiver throws in that case.
	 */
	private boolean isWatching = false;

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mReceiver = new InnerReceiver();
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		// The receiver stays registered on mContext until stopWatch, so it must be called before
		// that context is destroyed.
		if (!isWatching) {
			mContext.registerReceiver(mReceiver, mFilter);
			isWatching = true;
		}
	}

	public void stopWatch() {
		if (isWatching) {
			mContext.unregisterReceiver(mReceiver);
			isWatching = false;
		}
	}

	class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Broadcasts without a reason, or arriving before a listener is set, are ignored.
			// Reasons other than the two known ones also fall through without a call.
			if (reason == null || mListener == null) {
				return;
			}
			Log.i(TAG, "action:" + intent.getAction() + ",reason:" + reason);
			if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
				mListener.onHomePressed();
			} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
				mListener.onHomeLongPressed();
			}
		}
	}
}
