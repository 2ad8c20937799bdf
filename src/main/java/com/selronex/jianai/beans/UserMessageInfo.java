/*
 * Carries one personal-centre message: creation time and event text as strings, the sender's icon
 * and the sender's member id, each stored exactly as set.
 */
package com.selronex.jianai.beans;

/**
 * 个人中心的一条消息
 */
public class UserMessageInfo {

	private String createdAt = "";
	private String event = "";
	/**
	 * Compare with the two fixed names first; only other values are image paths.
	 */
	private String oppositeIcon = "";// "default.icon"、"system.icon" 或图片路径
	private int oppositeId;// 对方会员 id

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getOppositeIcon() {
		return oppositeIcon;
	}

	public void setOppositeIcon(String oppositeIcon) {
		this.oppositeIcon = oppositeIcon;
	}

	public int getOppositeId() {
		return oppositeId;
	}

	public void setOppositeId(int oppositeId) {
		this.oppositeId = oppositeId;
	}
}
