/*
 * Plain holder of the messaging server host, port and credentials that XmppConnectionManager.login
 * reads to build its connection.
 */
package com.selronex.jianai.util;

/**
 * 即时通讯服务器的登录信息
 */
public class XmppLoginConfig {

	private String xmppHost;
	/**
	 * The int default is 0 until setXmppPort is called, and login uses it as given.
	 */
	private int xmppPort;
	private String username;
	private String password;
	private boolean isOnline;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isOnline() {
		return isOnline;
	}
}
