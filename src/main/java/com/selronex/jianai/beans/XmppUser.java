/*
 * Wraps one contact's full XMPP address; unlike the other beans it has no default, so getJID
 * returns null until set.
 */
package com.selronex.jianai.beans;

/**
 * 即时通讯的联系人
 */
public class XmppUser {

	private String JID;// 完整地址，如 10000001@im.service.example

	public String getJID() {
		return JID;
	}

	public void setJID(String JID) {
		this.JID = JID;
	}
}
