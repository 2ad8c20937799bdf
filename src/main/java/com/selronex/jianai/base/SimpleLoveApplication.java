/*
 * Holds process-wide state for the app: a static handle to itself set in onCreate, the screen
 * size, and a list of open activities that can be closed in groups. It also keeps plain getters
 * and setters for session, device, registration and profile values. The image loader is set up
 * here once, with the default configuration. Activities join the list through addActivity and
 * leave it only through the finish methods, which match them by simple class name.
 */
package com.selronex.jianai.base;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序入口：单例，屏幕尺寸，已打开的界面列表，以及登录会话和个人资料的缓存
 */
public class SimpleLoveApplication extends Application {

	/**
	 * Null until onCreate runs. getAppInstance and getAppResources depend on it being set.
	 */
	private static SimpleLoveApplication instance;

	/** 注册流程的界面，注册完成后一并关闭 */
	private static final List<String> REGISTER_ACTIVITIES = Arrays.asList("UserChosenActivity",
			"RegisterMobileActivity", "RegisterCaptchaActivity", "RegisterCipherActivity",
			"RegisterNicknameActivity");

	/**
	 * Filled only by addActivity. Entries leave only when a finish method closes them.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Read once in onCreate from the default display's metrics.
	 */
	private int screenWidth;
	private int screenHeight;

	// 会话
	private String uid;
	private String sk;
	private String gender = "";
	private boolean loginAcountState = true;// true 为游客（未登录）

	// 设备与应用信息
	private String imei;
	private String location;
	private String phoneType;
	private String carrier;
	private String appVersion;
	private String netWorkType;
	private String os;
	private String deviceToken;

	// 注册流程
	private String phoneNumber;
	private String vcode;
	private String cipher;
	private String myPosterPath;
	private int nextPagerItem;

	// 个人资料，"0" 表示未选择
	private String mood;
	private String age = "0";
	private String height = "0";
	private String weight = "0";
	private String income = "";
	private String marriage = "";
	private String education = "";
	private String dateIntention = "";
	private String address = "";

	// 正在查看的会员
	private long oppositeMemberId;
	private String oppositeMemberNickname = "";
	private boolean photoCanOnlyBeCheckedByVip = false;

	private int myPhotoListNum = 0;
	private int currentLoadingProcess = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so code reached from the rest of onCreate can already use
		// getAppInstance.
		instance = this;

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Initialised once per process, so every screen can call
		// ImageLoader.getInstance().displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static SimpleLoveApplication getAppInstance() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance.getResources();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void finishAllActivity() {
		// Every listed activity is finished, and then the list is emptied.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 关闭已打开的主界面，新的主界面随后打开
	 */
	public void finishMainActivity() {
		// Closes every listed MainActivity and keeps the rest.
		finishActivities(Arrays.asList("MainActivity"), true);
	}

	/**
	 * 注册完成：关闭注册流程的各界面
	 */
	public void finishSpecifyRegisterActivity() {
		finishActivities(REGISTER_ACTIVITIES, true);
	}

	/**
	 * 注销：关闭登录后的各界面，设置界面自己关闭
	 */
	public void finishSpecifyActivity() {
		// inList is false here, so every listed activity except SettingActivity is closed.
		finishActivities(Arrays.asList("SettingActivity"), false);
	}

	/**
	 * inList 为 true 时关闭名单中的界面，为 false 时关闭名单以外的界面
	 */
	private void finishActivities(List<String> names, boolean inList) {
		// An explicit iterator lets entries be removed during the loop. Removing through the list
		// itself would throw ConcurrentModificationException.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Each name is compared with what getSimpleName returns, so a subclass with another
			// name is not matched. For example, with MainActivity and SettingActivity open, inList
			// false over [SettingActivity] closes only MainActivity.
			if (names.contains(activity.getClass().getSimpleName()) == inList) {
				activity.finish();
				it.remove();
			}
		}
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Used as the chat user name and as the owner of chat history.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public boolean getLoginAcountState() {
		// MainActivity signs in to chat only when this is false.
		return loginAcountState;
	}

	public void setLoginAcountState(boolean loginAcountState) {
		this.loginAcountState = loginAcountState;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The device fields from here to setDeviceToken have setters but no getters.
	 */
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setNetWorkType(String netWorkType) {
		this.netWorkType = netWorkType;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getMyPosterPath() {
		return myPosterPath;
	}

	public void setMyPosterPath(String myPosterPath) {
		// The photo picker sets this to the uncropped photo path during registration.
		this.myPosterPath = myPosterPath;
	}

	public int getNextPagerItem() {
		return nextPagerItem;
	}

	public void setNextPagerItem(int nextPagerItem) {
		this.nextPagerItem = nextPagerItem;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getDateIntention() {
		return dateIntention;
	}

	public void setDateIntention(String dateIntention) {
		this.dateIntention = dateIntention;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getOppositeMemberId() {
		return oppositeMemberId;
	}

	public void setOppositeMemberId(long oppositeMemberId) {
		this.oppositeMemberId = oppositeMemberId;
	}

	public String getOppositeMemberNickname() {
		return oppositeMemberNickname;
	}

	public void setOppositeMemberNickname(String oppositeMemberNickname) {
		this.oppositeMemberNickname = oppositeMemberNickname;
	}

	public boolean getPhotoCanOnlyBeCheckedByVip() {
		return photoCanOnlyBeCheckedByVip;
	}

	public void setPhotoCanOnlyBeCheckedByVip(boolean photoCanOnlyBeCheckedByVip) {
		this.photoCanOnlyBeCheckedByVip = photoCanOnlyBeCheckedByVip;
	}

	public int getMyPhotoListNum() {
		return myPhotoListNum;
	}

	public void setMyPhotoListNum(int myPhotoListNum) {
		this.myPhotoListNum = myPhotoListNum;
	}

	/** APK 下载进度（百分比），由更新服务显示 */
	public int getCurrentLoadingProcess() {
		return currentLoadingProcess;
	}

	public void setCurrentLoadingProcess(int currentLoadingProcess) {
		this.currentLoadingProcess = currentLoadingProcess;
	}
}
