/*
 * Holds one chat message as an immutable value: direction, formatted timestamp and text, all fixed
 * in the constructor.
 */
package com.selronex.jianai.model;

/**
 * 一条聊天消息
 */
public class IMMessage {

	public static final int RECEIVED = 0;// 收到的消息
	public static final int SENT = 1;// 发出的消息

	private int msgType;
	private String time;// Const.MS_FORMART 格式："yyyy-MM-dd HH:mm:ss SSS"
	private String content;

	/**
	 * msgType is stored without being checked against RECEIVED or SENT.
	 */
	public IMMessage(int msgType, String time, String content) {
		this.msgType = msgType;
		this.time = time;
		this.content = content;
	}

	/** 0 为收到的消息，其他为发出的消息 */
	public int getMsgType() {
		return msgType;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
