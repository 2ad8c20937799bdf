/*
 * Serializable holder for a dating record seen from the other user's side, which adds applyStatus
 * and applyingId to the usual dating fields. Unlike MyPageDateInfo, createBy and datingId here are
 * primitive long, so they read 0 instead of null until set.
 */
package com.selronex.jianai.beans;

import java.io.Serializable;

public class OppositePageDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Any int is accepted and stored unchanged; no range is enforced here.
	 */
	private int applyStatus;//约会状态
	private long applyingId;
	/**
	 * The time is kept as text and is never parsed here; "" is its value until a setter runs.
	 */
	private String createdAt = "";//表示发起时间
	private long createBy;
	private String dating = "";
	private long datingId;
	private int datingType;
	private String location = "";

	public int getApplyStatus() {
		return applyStatus;
	}
	public void setApplyStatus(int applyStatus) {
		this.applyStatus = applyStatus;
	}
	public long getApplyingId() {
		return applyingId;
	}
	public void setApplyingId(long applyingId) {
		this.applyingId = applyingId;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public long getCreateBy() {
		return createBy;
	}
	public void setCreateBy(long createBy) {
		this.createBy = createBy;
	}
	public String getDating() {
		return dating;
	}
	public void setDating(String dating) {
		this.dating = dating;
	}
	public long getDatingId() {
		return datingId;
	}
	public void setDatingId(long datingId) {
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
