/*
 * Holds the single XMPP connection the app uses, behind a synchronized singleton. login drops any
 * existing connection, builds a new one from the login info, and lets registered listeners attach
 * to it before connecting. Only after a successful login is it published through getConnection.
 * Listeners added later are given the current connection at once, so no listener misses a
 * connection.
 */
package com.selronex.jianai.util;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 即时通讯连接：整个应用共用一个，由各服务和聊天界面使用
 */
public class XmppConnectionManager {

	private static final String TAG = "XmppConnectionManager";
	/** 即时通讯服务器的域，与 Const.HTTP_XMPP_MEMBER_SUFFIX 一致 */
	public static final String XMPP_DOMAIN = "im.service.example";

	private static XmppConnectionManager xmppConnectionManager;

	private XMPPTCPConnection connection;

	/** 各服务在每个新连接登录之前挂上自己的监听，登录时送达的离线消息也能收到 */
	public interface OnConnectionCreatedListener {
		void onConnectionCreated(XMPPTCPConnection connection);
	}

	/**
	 * Copy-on-write, so login can iterate over it while the unsynchronized remove runs on another
	 * thread.
	 */
	private final List<OnConnectionCreatedListener> connectionCreatedListeners = new CopyOnWriteArrayList<OnConnectionCreatedListener>();

	private XmppConnectionManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 按登录信息连接并登录，先断开原有的连接
	 */
	public synchronized XMPPTCPConnection login(XmppLoginConfig loginConfig)
			throws IOException, InterruptedException, SmackException, XMPPException {
		// The old connection is closed first, so if this login fails, getConnection returns null
		// rather than the previous session.
		disconnect();
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(XMPP_DOMAIN)
				.setHost(loginConfig.getXmppHost())
				.setPort(loginConfig.getXmppPort())
				.setSecurityMode(SecurityMode.disabled)
				.setUsernameAndPassword(loginConfig.getUsername(), loginConfig.getPassword())
				.build();
		XMPPTCPConnection newConnection = new XMPPTCPConnection(config);
		// Listeners run before connect, on a connection that may still fail to connect or log in.
		for (OnConnectionCreatedListener listener : connectionCreatedListeners) {
			listener.onConnectionCreated(newConnection);
		}
		try {
			newConnection.connect();
			newConnection.login();
		} catch (IOException | InterruptedException | SmackException | XMPPException e) {
			// A failed attempt is closed here and the error is rethrown; the connection field
			// stays null.
			newConnection.disconnect();
			throw e;
		}
		// Published only after login succeeds, so getConnection never returns a connection that
		// has not logged in.
		connection = newConnection;
		Log.i(TAG, "login " + loginConfig.getUsername());
		return connection;
	}

	/**
	 * 当前连接，未登录时为 null
	 */
	public synchronized XMPPTCPConnection getConnection() {
		return connection;
	}

	/**
	 * 下线
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/** 已有连接时马上交给新的监听 */
	public synchronized void addOnConnectionCreatedListener(OnConnectionCreatedListener listener) {
		connectionCreatedListeners.add(listener);
		// Under the same lock as login, so a listener is given a given connection either here or
		// from login, never from both.
		if (connection != null) {
			listener.onConnectionCreated(connection);
		}
	}

	/**
	 * Not synchronized; it relies on the list's thread-safe remove.
	 */
	public void removeOnConnectionCreatedListener(OnConnectionCreatedListener listener) {
		connectionCreatedListeners.remove(listener);
	}
}
