/*
 * Describes one album photo as a bean with an approval code, a location string and a VIP-only
 * flag, all read and written as given.
 */
package com.selronex.jianai.beans;

/**
 * 相册中的一张照片
 */
public class MyPagePhotoInfo {

	/**
	 * Compared as text: "-1" is under review and "0" is rejected. Any other string, including the
	 * default "", counts as approved under this rule.
	 */
	private String approved = "";// -1 审核中，0 未通过，其他为已通过
	private String path = "";// http 地址或本地路径
	private String stat = "";
	private boolean photoIfCanOnlyBeCheckedByVip = false;// 仅 VIP 可看

	public String getApproved() {
		return approved;
	}

	public void setApproved(String approved) {
		this.approved = approved;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public boolean getPhotoIfCanOnlyBeCheckedByVip() {
		return photoIfCanOnlyBeCheckedByVip;
	}

	public void setPhotoIfCanOnlyBeCheckedByVip(boolean photoIfCanOnlyBeCheckedByVip) {
		this.photoIfCanOnlyBeCheckedByVip = photoIfCanOnlyBeCheckedByVip;
	}
}
