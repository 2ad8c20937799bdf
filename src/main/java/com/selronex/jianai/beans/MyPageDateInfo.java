/*
 * Serializable holder for one dating record. createdAt, dating and location start as "", while
 * createBy and datingId are boxed Long and stay null until set.
 */
package com.selronex.jianai.beans;

import java.io.Serializable;

public class MyPageDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createdAt = "";//发起的时间
	/**
	 * getCreateBy returns null on a new instance, and unboxing that null into a long throws
	 * NullPointerException.
	 */
	private Long createBy;//make the invitation
	private String dating = "";
	private Long datingId;
	private int datingType;
	private String location = "";

	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public Long getCreateBy() {
		return createBy;
	}
	public void setCreateBy(Long createBy) {
		this.createBy = createBy;
	}
	public String getDating() {
		return dating;
	}
	public void setDating(String dating) {
		this.dating = dating;
	}
	public Long getDatingId() {
		return datingId;
	}
	public void setDatingId(Long datingId) {
		this.datingId = datingId;
	}
	public int getDatingType() {
		return datingType;
	}
	public void setDatingType(int datingType) {
		this.datingType = datingType;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
