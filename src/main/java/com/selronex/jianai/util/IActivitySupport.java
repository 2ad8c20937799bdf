/*
 * Contract for shared screen behaviour: starting and stopping the messaging services, network and
 * location checks, notifications, and reading and saving the messaging login info and the user's
 * online flag.
 */
package com.selronex.jianai.util;

import android.content.Context;

/**
 * 界面的公共能力，由 BaseActivity 实现
 */
public interface IActivitySupport {

	/** 启动即时通讯的各服务 */
	public void startService();

	/** 停止即时通讯的各服务 */
	public void stopService();

	/** 是否有网络连接（含正在连接） */
	public boolean hasInternetConnected();

	/** 检查网络，无网络时提示去设置 */
	public boolean validateInternet();

	/** 发出通知，点开后进入 activity，extra "to" 为 from */
	public void setNotiType(int iconId, String contentTitle, String contentText, Class activity, String from);

	public Context getContext();

	/** 保存即时通讯的登录信息 */
	public void saveLoginConfig(XmppLoginConfig loginConfig);

	/** 读取即时通讯的登录信息 */
	public XmppLoginConfig getLoginConfig();

	public boolean getUserOnlineState();

	public void setUserOnlineState(boolean isOnline);

	/** GPS定位是否可用 */
	public boolean hasLocationGPS();

	/** 网络定位是否可用 */
	public boolean hasLocationNetWork();
}
