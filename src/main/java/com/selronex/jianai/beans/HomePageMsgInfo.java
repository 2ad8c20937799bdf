/*
 * Serializable holder for one message entry about another user, made only of fields with getters
 * and setters and no validation or logic. The String fields start as empty strings, so a new
 * instance returns "" rather than null until a setter runs. The numeric fields start at zero, so
 * an unset id and a real id of 0 look the same.
 */
package com.selronex.jianai.beans;

import java.io.Serializable;

public class HomePageMsgInfo implements Serializable {
	
	/**
	 * Fixed serialization version; if it changes, instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int datingType;//约会类型
	/**
	 * Any int is stored; no allowed range is checked here, and it follows no named constant in
	 * this file.
	 */
	private int invitationOrApplying;
	private String message = "";//消息内容
	private long messageId;//消息id
	private String oppositeIcon = "";//对方的头像id
	private long oppositeId;//对方id id
	private String oppositeNickName = "";//对方的昵称
	private int status;//消息状态
	private String updateAt = "";//更新时间
	private int whoOwner;//我的用户id
	
	public int getDatingType() {
		return datingType;
	}
	public void setDatingType(int datingType) {
		this.datingType = datingType;
	}
	public int getInvitationOrApplying() {
		return invitationOrApplying;
	}
	public void setInvitationOrApplying(int invitationOrApplying) {
		this.invitationOrApplying = invitationOrApplying;
	}
	public String getMessage() {
		return message;
	}
	/**
	 * Each setter stores its argument as given, so passing null replaces the "" default and the
	 * matching getter then returns null.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	public long getMessageId() {
		return messageId;
	}
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public String getOppositeIcon() {
		return oppositeIcon;
	}
	public void setOppositeIcon(String oppositeIcon) {
		this.oppositeIcon = oppositeIcon;
	}
	public long getOppositeId() {
		return oppositeId;
	}
	public void setOppositeId(long oppositeId) {
		this.oppositeId = oppositeId;
	}
	public String getOppositeNickName() {
		return oppositeNickName;
	}
	public void setOppositeNickName(String oppositeNickName) {
		this.oppositeNickName = oppositeNickName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUpdateAt() {
		return updateAt;
	}
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
	public int getWhoOwner() {
		return whoOwner;
	}
	public void setWhoOwner(int whoOwner) {
		this.whoOwner = whoOwner;
	}
}
