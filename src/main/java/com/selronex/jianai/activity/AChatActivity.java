/*
 * Backs a one-to-one chat screen. It loads the newest history page with the peer named by the "to"
 * extra, and adds messages the user sends over the XMPP connection and messages announced by a
 * NEW_MESSAGE_ACTION broadcast. The whole list then goes to the subclass through refreshMessage.
 * message_pool is the one list all these paths share: older pages are inserted at its front and
 * new messages appended at its end. chattingWith names the peer only between onResume and onPause,
 * so it is set only while the screen is visible.
 */
package com.selronex.jianai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.model.IMMessage;
import com.selronex.jianai.util.MessageHistory;
import com.selronex.jianai.util.XmppConnectionManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单人聊天界面的基类：与对方(to)的聊天记录、发送消息、接收新消息
 */
public abstract class AChatActivity extends BaseActivity {

	/** 正在聊天的对方，没有打开聊天界面时为 null；IMChatService 据此决定是否在通知栏提示 */
	public static String chattingWith;

	protected String to;
	protected String to_nickname;
	protected boolean isComplain;
	protected String complain_who;

	private String owner;
	/** 打开界面时最新一条记录的编号，之后翻页都以它为准 */
	private long lastId;
	private List<IMMessage> message_pool = new ArrayList<IMMessage>();

	/**
	 * Broadcasts from other peers are ignored. A matching message is added to the pool and passed
	 * to receiveNewMessage, and then the full list is redrawn.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's from extra is compared with equals, so the sender must arrive in
			// exactly the same form as the to extra.
			if (to.equals(intent.getStringExtra("from"))) {
				IMMessage message = new IMMessage(IMMessage.RECEIVED, intent.getStringExtra("time"),
						intent.getStringExtra("content"));
				message_pool.add(message);
				receiveNewMessage(message);
				refreshMessage(message_pool);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		to = getIntent().getStringExtra("to");
		to_nickname = getIntent().getStringExtra("nickname");
		if (to_nickname == null) { // 从通知栏进入时只有 to
			to_nickname = to.split("@")[0];
		}
		isComplain = getIntent().getBooleanExtra("isComplain", false);
		complain_who = getIntent().getStringExtra("complainWho");

		owner = SimpleLoveApplication.getAppInstance().getUid();
		// lastId is read once, before page 1 is loaded, and addNewMessage passes the same value,
		// so every page is counted from the same starting record.
		lastId = MessageHistory.lastId(this, owner, to);
		message_pool.addAll(MessageHistory.page(this, owner, to, lastId, 1));
		// The receiver is registered only after the first page is in message_pool, and it is
		// unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(Const.NEW_MESSAGE_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		chattingWith = to;
	}

	@Override
	protected void onPause() {
		chattingWith = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected List<IMMessage> getMessages() {
		return message_pool;
	}

	/** 发送消息并存入聊天记录，未连接或发送失败时抛出异常 */
	protected void sendMessage(String content) throws Exception {
		XMPPTCPConnection connection = XmppConnectionManager.getInstance().getConnection();
		// The method fails before sending when there is no connection or the connection is not
		// logged in, so nothing is saved for a message that never left.
		if (connection == null || !connection.isAuthenticated()) {
			throw new SmackException.NotConnectedException();
		}
		// Sending comes first. If send throws, the message is neither saved to history nor added
		// to the list.
		ChatManager.getInstanceFor(connection).chatWith(JidCreate.entityBareFrom(to)).send(content);
		IMMessage message = new IMMessage(IMMessage.SENT,
				new SimpleDateFormat(Const.MS_FORMART).format(new Date()), content);
		MessageHistory.save(this, owner, to, message);
		message_pool.add(message);
		refreshMessage(message_pool);
	}

	/** 载入第 pageIndex 页(更早的 30 条)到列表前面，有新载入的消息时返回 true */
	protected boolean addNewMessage(int pageIndex) {
		List<IMMessage> older = MessageHistory.page(this, owner, to, lastId, pageIndex);
		// Older records go to the front, so the list stays in order. An empty page leaves the list
		// as it was and returns false, which tells the caller there is nothing more to load.
		message_pool.addAll(0, older);
		return !older.isEmpty();
	}

	/**
	 * Called once for each incoming message from this peer, before the list is redrawn.
	 */
	protected abstract void receiveNewMessage(IMMessage message);

	/**
	 * Receives the live message_pool itself, so the subclass sees the same list that later
	 * additions change.
	 */
	protected abstract void refreshMessage(List<IMMessage> messages);
}
