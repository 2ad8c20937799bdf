/*
 * Holds one row of the homepage member list as a plain mutable bean. Every field is filled through
 * a setter and read back through a getter, with no checks or conversion except the income text.
 * String fields start as "", so a getter returns "" rather than null until a setter is called; a
 * setter given null stores null. Coded ints and flag strings keep the values named in the field
 * notes. The bean does not tie related fields together, so whoever fills it must keep them
 * consistent.
 */
package com.selronex.jianai.beans;

/**
 * 首页会员列表的一行
 */
public class HomepageMemberInfo {

	private long uid;// 会员 id，首位 1 男 2 女
	private int vip;// 1 为 VIP
	private int photoVisibilityState;// 1 相册仅 VIP 可看
	private String photo = "";// 相册第一张，"" 为无
	private int photoNumber;// 相册张数
	/**
	 * Kept as text, so a check must compare with the string "true"; the default "" and any other
	 * value mean the number has not been looked at.
	 */
	private String phoneLooked = "";// "true" 已查看过手机号
	private String profile = "";// 头像，"" 为无
	private String nickname = "";
	private int age;
	private int height;
	private int weight;
	private int income;// 年收入（万）
	private String education = "";
	private String address = "";
	private String activeLocation = "";
	private String activeTime = "";
	/**
	 * Each flag is one character at a fixed position: member, then video, then job. Reading a
	 * position of the default "" would throw, so check the length before indexing.
	 */
	private String level = "";// 认证状态：会员、视频、职业各一位，'1' 为已认证
	private int jobType;// 1 学生 2 模特 3 白领
	private String mood = "";
	private String dateType = "";
	private int datingType;// 1 金钱约会 2 礼物约会
	private String dating = "";// 已发布的约会，"" 为无
	/**
	 * Stored apart from dating, and setting one never updates the other, so the code that fills
	 * the row sets both; for example, a posted date gives a non-empty dating and true here.
	 */
	private boolean dateStatus;// 是否有已发布的约会
	private long datingId;
	private String createAt = "";
	private long createBy;
	/**
	 * Three states decide the action offered: 0 apply, 1 cancel a pending application, 2 open the
	 * chat.
	 */
	private int applyStatus;// 0 可申请 1 可取消申请 2 可聊天
	private long applyingId;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getPhotoVisibilityState() {
		return photoVisibilityState;
	}

	public void setPhotoVisibilityState(int photoVisibilityState) {
		this.photoVisibilityState = photoVisibilityState;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getPhotoNumber() {
		return photoNumber;
	}

	public void setPhotoNumber(int photoNumber) {
		this.photoNumber = photoNumber;
	}

	public String getPhoneLooked() {
		return phoneLooked;
	}

	public void setPhoneLooked(String phoneLooked) {
		this.phoneLooked = phoneLooked;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * 年收入，如 "10万"；未填为 "0万"
	 */
	public String getIncome() {
		// Appends the unit to the raw number on every call, so setIncome(30) makes this return
		// "30万". The getter returns String while the setter takes int, so the number cannot be
		// read back as a number through this bean.
		return income + "万";
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getActiveLocation() {
		return activeLocation;
	}

	public void setActiveLocation(String activeLocation) {
		this.activeLocation = activeLocation;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public int getDatingType() {
		return datingType;
	}

	public void setDatingType(int datingType) {
		this.datingType = datingType;
	}

	public String getDating() {
		return dating;
	}

	public void setDating(String dating) {
		this.dating = dating;
	}

	public boolean getDateStatus() {
		return dateStatus;
	}

	public void setDateStatus(boolean dateStatus) {
		this.dateStatus = dateStatus;
	}

	public long getDatingId() {
		return datingId;
	}

	public void setDatingId(long datingId) {
		this.datingId = datingId;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public void setCreateBy(long createBy) {
		this.createBy = createBy;
	}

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
}
