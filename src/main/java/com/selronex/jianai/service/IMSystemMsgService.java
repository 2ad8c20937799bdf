/*
 * A started service that adds a second incoming-message listener to each new XMPP connection and
 * detaches it from the current connection in onDestroy. It broadcasts only the text of messages
 * from the system sender, using Const.ACTION_SYS_MSG with the body under Const.SYS_MSG.
 */
package com.selronex.jianai.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.selronex.jianai.data.Const;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.XmppConnectionManager;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.EntityBareJid;

/**
 * 系统消息服务：简爱客服(Const.JIANAI_SERVER)发来的消息以 Const.ACTION_SYS_MSG 广播
 */
public class IMSystemMsgService extends Service
{
	private static final String TAG = "IMSystemMsgService";

	private Handler handler = new Handler();

	private IncomingChatMessageListener messageListener = new IncomingChatMessageListener()
	{
		@Override
		public void newIncomingMessage(EntityBareJid from, final Message message, Chat chat)
		{
			// Matching uses the local part only, so a message from Const.JIANAI_SERVER at any
			// domain passes. Messages from anyone else, or without a body, are ignored here.
			if (message.getBody() == null || !Const.JIANAI_SERVER.equals(from.getLocalpart().toString()))
			{
				return;
			}
			// The body is read inside the posted Runnable on the main thread; message is final so
			// the anonymous class can capture it.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Log.i(TAG, "system message");
					Intent intent = new Intent(Const.ACTION_SYS_MSG);
					intent.putExtra(Const.SYS_MSG, message.getBody());
					sendBroadcast(intent);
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

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
