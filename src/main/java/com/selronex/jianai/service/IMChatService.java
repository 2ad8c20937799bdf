/*
 * A started service that attaches an incoming-message listener to each XMPP connection the
 * connection manager creates, and detaches it from the current connection when destroyed. Messages
 * with a body are handed from the Smack thread to the main thread. There each one is stamped with
 * the local time, written to the logged-in user's history, broadcast with
 * Const.NEW_MESSAGE_ACTION, and shown as a notification unless the chat screen is already open
 * with the sender.
 */
package com.selronex.jianai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.AChatActivity;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.model.IMMessage;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.MessageHistory;
import com.selronex.jianai.util.XmppConnectionManager;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.EntityBareJid;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天消息服务：收到的消息存入聊天记录并广播，没有打开与对方的聊天界面时在通知栏提示
 */
public class IMChatService extends Service
{
	private static final String TAG = "IMChatService";

	private NotificationManager notificationManager;
	/**
	 * Created while the service is constructed on the main thread, so posted work runs on the main
	 * looper.
	 */
	private Handler handler = new Handler();

	private IncomingChatMessageListener messageListener = new IncomingChatMessageListener()
	{
		@Override
		public void newIncomingMessage(final EntityBareJid from, final Message message, Chat chat)
		{
			// Bodiless messages are dropped, so nothing is saved, broadcast or notified for them.
			if (message.getBody() == null)
			{
				return;
			}
			// 在主线程处理
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// from is a bare JID, so the string has no resource part; the history key, the
					// broadcast and the chattingWith check all use this form.
					receiveMessage(from.toString(), message.getBody());
				}
			});
		}
	};

	private XmppConnectionManager.OnConnectionCreatedListener connectionListener = new XmppConnectionManager.OnConnectionCreatedListener()
	{
		@Override
		public void onConnectionCreated(XMPPTCPConnection connection)
		{
			ChatManager.getInstanceFor(connection).addIncomingListener(messageListener);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		XmppConnectionManager.getInstance().addOnConnectionCreatedListener(connectionListener);
	}

	@Override
	public void onDestroy()
	{
		XmppConnectionManager.getInstance().removeOnConnectionCreatedListener(connectionListener);
		XMPPTCPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null)
		{
			ChatManager.getInstanceFor(connection).removeIncomingListener(messageListener);
		}
		super.onDestroy();
	}

	private void receiveMessage(String from, String content)
	{
		Log.i(TAG, "message from " + from);
		IMMessage message = new IMMessage(IMMessage.RECEIVED,
				new SimpleDateFormat(Const.MS_FORMART).format(new Date()), content);
		MessageHistory.save(this, SimpleLoveApplication.getAppInstance().getUid(), from, message);

		Intent intent = new Intent(Const.NEW_MESSAGE_ACTION);
		intent.putExtra("from", from);
		intent.putExtra("time", message.getTime());
		intent.putExtra("content", content);
		sendBroadcast(intent);

		// Only an exact string match suppresses the notification, so chattingWith must hold the
		// same bare JID form.
		if (!from.equals(AChatActivity.chattingWith))
		{
			setNotiType(R.drawable.ic_launcher, "简爱新消息", content, ChatActivity.class, from);
		}
	}

	/** 与 BaseActivity.setNotiType 相同的通知 */
	private void setNotiType(int iconId, String contentTitle, String contentText, Class<?> activity, String from)
	{
		Intent notifyIntent = new Intent(this, activity);
		notifyIntent.putExtra("to", from);
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its "to" extra is
		// replaced by the newest sender. The fixed notify id 0 replaces the previous notification,
		// so only the latest message is shown, and tapping it opens that sender's chat.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification.Builder(this).setContentTitle(contentTitle).setContentText(contentText)
				.setSmallIcon(iconId).setTicker(contentTitle).setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true).setContentIntent(appIntent).build();
		notificationManager.notify(0, myNoti);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
