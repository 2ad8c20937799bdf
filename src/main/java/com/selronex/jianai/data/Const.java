/*
 * Central store of app-wide values: integer result codes, SharedPreferences key names, broadcast
 * action strings, server endpoint strings and numeric action codes. It also holds static screen
 * metrics, a network type and version fields that other code assigns at runtime. getInstance
 * lazily builds one shared instance. Its constructor fills dev with the URL-encoded device name
 * and dver with the URL-encoded version name read from string resources, while its per-user
 * boolean flags start at fixed defaults. Static members need no instance. Creating the instance
 * calls SimpleLoveApplication for its application object and resources.
 */
package com.selronex.jianai.data;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Const {
	/**
	 * Public and writable: code elsewhere can set it back to null, and the next getInstance then
	 * builds a fresh instance whose flags are at their defaults.
	 */
	public static Const sInstance = null;

	// define some types
	public static final int FAIL = 1;// 返回0是正确
	public static final int SUCCESS = 0;
	public static final int UNKNOWERROR = 2;// 未知错误
	public static final int NETWORKERROR = 3;// 网络中断
	public static final int SERVER_UNAVAILABLE  = 4;// 服务器不可用
	public static final int LOGIN_ERROR  = 5;// 登陆错误
	
	/**
	 * Pattern in SimpleDateFormat syntax: date, then time to the second, a space, and then
	 * three-digit milliseconds.
	 */
	public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss SSS";

	public static final String PREFENCE_USER_STATE = "prefence_user_state";

	public final static String SP_NAME = "com.selronex.jianai";// 和包名一致
	/**
	 * Each SP_ constant names one stored preference entry. Changing a key's string makes values
	 * saved under the old string unreachable, and two keys with the same string would overwrite
	 * each other.
	 */
	public final static String SP_SCREEN_HEIGHT = "sp_screen_height";
	public final static String SP_SCREEN_WIDTH = "sp_screen_width";
	public final static String SP_SCREEN_DPI = "sp_density_dpi";
	public final static String SP_USER_COOKIE = "sp_cookie";
	public final static String SP_USER_PHONE_NUMBER = "sp_user_phone_number";
	public final static String SP_USER_PASSWORD = "sp_user_password";
	public final static String SP_DIALOG_WIDTH = "sp_dialog_width";
	public final static String SP_DIALOG_HEIGHT = "sp_dialog_height";
	public final static String SP_SCREEN_DENSITY = "sp_density";
	public final static String SP_INT_RUN = "sp_int_run";
	public final static String SP_IS_SHOW_DIALOG = "is_show_dialog";
	public final static String SP_USER_LOGIN_MANUAL = "sp_user_login_manual";
	/**
	 * Each search filter has its own key. A new filter needs a string distinct from all the others
	 * listed here.
	 */
	public final static String SP_FILTER_AGE = "sp_age";
	public final static String SP_FILTER_CITY = "sp_city";
	public final static String SP_FILTER_DATE_INTENTION = "sp_date_intention";
	public final static String SP_FILTER_EDUCATION = "sp_education";
	public final static String SP_FILTER_JOB_AUTHENTIC = "sp_job_authentic";
	public final static String SP_FILTER_MARRIAGE = "sp_marriage";
	public final static String SP_FILTER_PHOTO = "sp_photo";
	public final static String SP_FILTER_TALL = "sp_tall";
	public final static String SP_FILTER_VIDEO_AUTHENTIC = "sp_video_authentic";
	public final static String SP_FILTER_WEIGHT = "sp_weight";
	public final static String SP_FILTER_YEAR_REVENUE = "sp_year_revenue";

	/**
	 * Shared mutable screen metrics that start at 0 and only become meaningful after other code
	 * assigns them. Before that, int division by a dimension throws ArithmeticException and float
	 * division by screen_density yields Infinity.
	 */
	public static float screen_density = 0;
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static int screen_dpi = 0;
	public static int status_bar_height = 0;
	public static int navigation_bar_height = 0;
	public static int dialog_width =0 ;
	public static int dialog_height =0 ;
	/**
	 * Request code used to match a returned result to its request; it has to differ from other
	 * request codes handled by the same activity.
	 */
	public static final int REQUEST_CODE_WIRELESS_SETTINGS = 119;
	/**
	 * Evaluated once when the class initializes, by joining the external storage directory's text
	 * with the folder name. The path is therefore fixed at that moment and does not follow later
	 * storage changes.
	 */
	public static final String SDCARD_BASEPATH = Environment.getExternalStorageDirectory() + "/simpleLove";

	/**
	 * These codes are compared as strings, so the leading zero matters: "0" would not equal add
	 * and "2" would not equal remove.
	 */
	public static final int containsZz = 0;
	public static final String add = "00";
	public static final String rename = "01";
	public static final String remove = "02";
	
	public static final String JIANAI_SERVER = "jianai10000";
	public static final String JIANAI_SERVER_CN = "简爱客服";
	
	public static final int IS_NEW_VERSION = 2;
	public static final int HAS_NEW_VERSION = 1;
	
	public static final String NEW_MESSAGE_ACTION = "roster.newmessage";

	/**
	 * Shared mutable state that starts at -1; any reader that runs before something assigns it
	 * sees -1.
	 */
	public static int networkType = -1;

	public static final String LOGIN = "login";
	public static final String RELOGIN = "relogin";

	public static final String SYS_MSG = "sysMsg";
	public static final String SYS_MSG_DIS = "系统消息";
	public static final String ALL_FRIEND = "所有好友";
	public static final String ADD_FRIEND_QEQUEST = "好友请求";
	public static final String NO_GROUP_FRIEND = "未分组好友";
	public static final String IS_ONLINE = "is_online";
	public static final String HTTP_IM = "http://im.service.example";
	/**
	 * Ends with '/', so a relative image path is appended directly, without a leading slash, to
	 * form the full address.
	 */
	public static final String HTTP_IMG_PREFIX = "http://img.service.example:9091/";
	
	/**
	 * Starts with '@', so appending it to a user name gives a full member address in name@host
	 * form.
	 */
	public static final String HTTP_XMPP_MEMBER_SUFFIX = "@im.service.example";// 服务器成员后缀
	
	public static final String HTTP_IM_PASSWORD = "IM_PASSWORD_PLACEHOLDER";//App登入消息服务器带密码

	public final static String MSG_TYPE = "broadcast";

	/**
	 * Each roster action string has a matching _KEY string below. Sender and receiver must use the
	 * same pair to find the data carried with the broadcast.
	 */
	public final static String ROSTER_ADDED = "roster.added";
	public final static String ROSTER_UPDATED = "roster.updated";
	public final static String ROSTER_DELETED = "roster.deleted";
	public final static String ROSTER_PRESENCE_CHANGED = "roster.presence.changed";

	public final static String ROSTER_ADDED_KEY = "roster.added.key";
	public final static String ROSTER_UPDATED_KEY = "roster.updated.key";
	public final static String ROSTER_DELETED_KEY = "roster.deleted.key";
	public final static String ROSTER_PRESENCE_CHANGED_KEY = "roster.presence.changed.key";

	public final static String ROSTER_SUBSCRIPTION = "roster.subscribe";
	public final static String ROSTER_SUB_FROM = "roster.subscribe.from";
	public final static String XMPP_CONNECTION_CLOSED = "xmpp_connection_closed";
	public static final String ACTION_SYS_MSG = "action_sys_msg";
	public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";
	public static final String NOTICE_ID = "notice.id";
	/**
	 * Login outcomes reuse general code values: LOGIN_SECCESS equals SUCCESS (0), and
	 * LOGIN_ERROR_ACCOUNT_PASS equals NETWORKERROR (3).
	 */
	public static final int LOGIN_SECCESS = 0;
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;

	public static final String MY_NEWS = "my.news";
	public static final String MY_NEWS_DATE = "my.news.date";
	public static final String RECONNECT_STATE = "reconnect_state";
	/**
	 * A reconnect state has only two outcomes, so it is carried as a boolean, with true for
	 * success.
	 */
	public static final boolean RECONNECT_STATE_SUCCESS = true;
	public static final boolean RECONNECT_STATE_FAIL = false;
	/**
	 * Static defaults of "1.0.0" and 0 last until other code reassigns them. dver in the
	 * constructor is read from a string resource and not from versionName, so the two can differ.
	 */
	public static String versionName = "1.0.0";
	public static int versionCode = 0;

	private static final String TAG = "Const";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String XMPP_HOST = "xmpp_host";
	public static final String XMPP_PORT = "xmpp_port";
	/**
	 * Paging values are kept as strings so they can go into request text without conversion: 1000
	 * items per page, starting at page 1.
	 */
	public static final String pagesize = "1000";
	public static final String currentpage = "1";

	/**
	 * Both fields are filled only by the constructor with URL-encoded text, and they stay "" if
	 * encoding throws before they are assigned.
	 */
	public String dev = "";// 设备名称
	public String dver = "";// 版本号
	/**
	 * Instance flags with fixed starting values. They live on the shared instance, so every
	 * getInstance caller reads and writes the same copies.
	 */
	public boolean isNetworkConnected = true;// 是否连接了互联网
	public boolean date_message_notify = false;//约会提醒通知
	public boolean video_authentic_check_available = false;//视频验证通过
	public boolean msg_push_notify = false;//信息推送提醒
	public boolean photo_can_be_checked_only_by_vip = false;//相册只能被VIP用户查看
	public boolean phone_number_can_be_checked = true;//电话号码可以被查看
	
	/**
	 * Most endpoints are full paths without a query string. The ones ending in "=" (for example
	 * ?type=, ?uid=, ?phoneNumber=, ?ids=) are prefixes, and the caller appends the value.
	 */
	public final static String HTTP_IMPROVE_INFO = "https://api.service.example:9099/updateInfo";// 完善个人信息
	public final static String HTTP_SEND_GIFT_INVITATION = "https://api.service.example:9099/send_gift_invitation";// 发出礼物约会邀请
	public final static String HTTP_SEND_MONEY_INVITATION = "https://api.service.example:9099/send_money_invitation";// 发出金钱约会邀请
	public final static String HTTP_ACCEPT_GIFT_INVITATION = "https://api.service.example:9099/accept_gift_invitation";// 接受礼物约会邀请
	public final static String HTTP_ACCEPT_MONEY_INVITATION = "https://api.service.example:9099/accept_money_invitation";// 接受金钱约会邀请
	public final static String HTTP_DENY_GIFT_INVITATION = "https://api.service.example:9099/deny_gift_invitation";// 拒绝礼物约会邀请
	public final static String HTTP_DENY_MONEY_INVITATION = "https://api.service.example:9099/deny_money_invitation";// 拒绝金钱约会邀请
	public final static String HTTP_CANCEL_GIFT_INVITATION = "https://api.service.example:9099/cancel_gift_invitation";// 取消礼物约会邀请
	public final static String HTTP_CANCEL_MONEY_INVITATION = "https://api.service.example:9099/cancel_money_invitation";// 取消金钱约会邀请
	public final static String HTTP_APPLY_GIFT_DATE = "https://api.service.example:9099/apply_gift_dating";// 申请礼物约会
	public final static String HTTP_APPLY_MONEY_DATE = "https://api.service.example:9099/apply_money_dating";// 申请金钱约会
	public final static String HTTP_ACCEPT_GIFT_APPLY = "https://api.service.example:9099/accept_gift_applying";// 接受礼物约会申请
	public final static String HTTP_ACCEPT_MONEY_APPLY = "https://api.service.example:9099/accept_money_applying";// 接受金钱约会申请
	public final static String HTTP_DENY_GIFT_APPLY = "https://api.service.example:9099/deny_gift_applying";// 拒绝礼物约会申请
	public final static String HTTP_DENY_MONEY_APPLY = "https://api.service.example:9099/deny_money_applying";// 拒绝金钱约会申请
	public final static String HTTP_CANCEL_GIFT_APPLY = "https://api.service.example:9099/cancel_gift_applying";// 取消礼物约会申请
	public final static String HTTP_CANCEL_MONEY_APPLY = "https://api.service.example:9099/cancel_money_applying";// 取消金钱约会申请
	public final static String HTTP_DOWNLOAD_MEDIA = "https://api.service.example:9099/downloadMedia?type=";// 下载个人照片信息
	public final static String HTTP_CERTIFICATION_INFO = "https://api.service.example:9099/certificate";// 查看个人认证信息
	/**
	 * Same string as HTTP_CERTIFICATION_INFO; HTTP_PURCHASE_VIP likewise equals HTTP_BUY_VIP, and
	 * HTTP_CHECK_MEMBER_VIDEO equals HTTP_VIDEO_WATCH_COST. Editing one constant of such a pair
	 * does not change the other.
	 */
	public final static String HTTP_HOME_PAGE_CERTIFICATION = "https://api.service.example:9099/certificate";//查看对应的个人认证信息
	public final static String HTTP_HOME_PAGE = "https://api.service.example:9099/homepage";//查看其他会员主页
	public final static String HTTP_HOME_PAGE_MEDIA_INFO = "https://api.service.example:9099/mediainfo";//查看其他会员相册信息
	public final static String HTTP_SETTING_VIDEO_VISIBLE = "https://api.service.example:9099/video_watch";//设置视频审核可见
	public final static String HTTP_SETTING_SMS_NOTIFY = "https://api.service.example:9099/set_sms";//设置短信通知
	public final static String HTTP_SETTING_INFO = "https://api.service.example:9099/settings";//设置信息
	public final static String HTTP_SETTING_MSG_PUSH = "https://api.service.example:9099/set_push";//设置信息推送
	public final static String HTTP_SETTING_PHONE_NUMBER_VISIBILITY = "https://api.service.example:9099/set_phonenumber_not_allowed";//设置电话号码可见性
	public final static String HTTP_SETTING_PHOTO_VISIBILITY = "https://api.service.example:9099/set_photo_only_vip";//设置图片可见性
	public final static String HTTP_VIP_EXPIRE_TIME = "https://api.service.example:9099/vip_expired_time";//查看VIP有效时间
	public final static String HTTP_BUY_VIP = "https://api.service.example:9099/buy_vip";//购买vip
	public final static String HTTP_PURCHASE_VIP = "https://api.service.example:9099/buy_vip";//购买vip
	public final static String HTTP_ACCESS_MEMBER = "https://api.service.example:9099/access";//增加看过他/她用户记录
	/**
	 * Action codes are strings, so leading zeros are significant: "03" and "3" are different
	 * values when compared or sent.
	 */
	public final static String HTTP_ACTION_SEND_INVITATION = "30";//发送约会邀请
	public final static String HTTP_ACTION_ACCEPT_INVITATION = "32";//接受约会邀请
	public final static String HTTP_ACTION_APPLY_DATE = "03";//申请约会
	public final static String HTTP_ACTION_ACCEPT_APPLY = "05";//接受约会申请
	public final static String HTTP_ACTION_LADY_SEND_INVITATION = "30000";//女士端发送约会邀请
	public final static String HTTP_ACTION_CANCEL_INVITATION_MAN = "31000";//取消约会邀请
	public final static String HTTP_ACTION_CANCEL_APPLY_MAN = "04000";//取消约会申请
	public final static String HTTP_ACTION_DELETE_DATE = "02000";//删除约会
	public final static String HTTP_ACTION_CHECK_AUTHENTIC_VIDEO = "1000";//检查验证视频
	public final static String HTTP_ACTION_CHECK_PHONE_NUMBER = "1001";//查看电话号码
	public final static String HTTP_ACTION_BUY_VIP = "1002";//购买VIP
	public final static String HTTP_OBTAIN_MEMBERS = "https://api.service.example:9099/members";// 获取会员信息
	public final static String HTTP_REGISTER = "https://api.service.example:9099/register";// 用户注册
	public final static String HTTP_RESET_PASSWORD = "https://api.service.example:9099/reset";//重置密码密码
	public final static String HTTP_GET_ANDROID_VERSION = "https://api.service.example:9099/android_upgrade";// 获取安卓版本信息
	public final static String HTTP_LOGIN = "https://api.service.example:9099/login";// 用户登录
	public final static String HTTP_LOGOUT = "https://api.service.example:9099/logout?uid=";// 用户注销
	public final static String HTTP_GET_FRIENDS_INFO = "https://api.service.example:9099/friends?friendsID=";// 获取用户好友信息
	public final static String HTTP_GET_USER_MESSAGES = "https://api.service.example:9099/list_user_messages";// 获取系统消息
	public final static String HTTP_GET_UNCHECKED_MESSAGES_NUMBER = "https://api.service.example:9099/get_unread_messages_count";//获取未查看消息数目
	public final static String HTTP_GET_UNCHECKED_MESSAGES = "https://api.service.example:9099/list_unread_messages";//获取未查看消息详细列表
	public final static String HTTP_GET_CHECKED_MESSAGES = "https://api.service.example:9099/list_read_messages";//获取已查看消息详细列表
	public final static String HTTP_DELETE_MESSAGE = "https://api.service.example:9099/delete_message";//删除消息
	public final static String HTTP_CHARGE = "https://api.service.example:9099/charge";//充值
	public final static String HTTP_GATHER_APP_INFO = "https://api.service.example:9099/launcher";//搜集应用信息
	public final static String HTTP_GET_CAPTCHA = "https://api.service.example:9099/validate?phoneNumber=";
	public final static String HTTP_GET_DATING = "https://api.service.example:9099/datings";//获取约会列表
	public final static String HTTP_VERIFY_PHONE_NUMBER_EXISTS = "https://api.service.example:9099/phone_exist";//验证手机号是否存在
	public final static String HTTP_GET_CONSUME_COINS = "https://api.service.example:9099/get_consume_coins";//获取消费的金币数目
	public final static String HTTP_SET_TOKEN = "https://api.service.example:9099/set_token";//设置token给消息推送服务器
	public final static String HTTP_VIDEO_WATCH_COST = "https://api.service.example:9099/watch_fee_show";//查看视频验证费用
	public final static String HTTP_PUBLISH_GIFT_DATE = "https://api.service.example:9099/publish_gift_dating";//发布礼物约会
	public final static String HTTP_PUBLISH_MONEY_DATE = "https://api.service.example:9099/publish_money_dating";//发布金钱约会
	public final static String HTTP_CLOSE_PUBLISH_GIFT_DATE = "https://api.service.example:9099/close_gift_dating";//关闭发布礼物约会
	public final static String HTTP_CLOSE_PUBLISH_MONEY_DATE = "https://api.service.example:9099/close_money_dating";//关闭发布金钱约会
	public final static String HTTP_UPDATE_MOOD = "https://api.service.example:9099/updateMood";//更新心情状态
	public final static String HTTP_PERSONAL_CENTER = "https://api.service.example:9099/center";//查看个人中心信息
	public final static String HTTP_CHECK_MEMBER_VIDEO = "https://api.service.example:9099/watch_fee_show";//查看会员视频审核
	public final static String HTTP_OPPOSITE_DATING = "https://api.service.example:9099/opposite_datings";//查看对方约会
	public final static String HTTP_DELETE_MEDIA = "https://api.service.example:9099/deleteMediaByUser?ids=";//删除图像信息
	public final static String HTTP_UPLOAD_MEDIA = "https://api.service.example:9099/uploadMedia";//上传图像
	public final static String HTTP_GET_CURRENT_MONEY_COST = "https://api.service.example:9099/list_money_to_coins";//获取当前小费标准
	public final static String HTTP_GET_PUBLISHED_DATE_NUM = "https://api.service.example:9099/datings_count";//获取已发约会数目
	public final static String HTTP_CHECK_UPDATE = "https://api.service.example:9099/version";//检查版本升级
	public final static String HTTP_GET_LADY_LEVEL_AND_LIMIT = "https://api.service.example:9099/female_level_and_limit";//获取女性权限和限制
	public final static String HTTP_CHECK_MEMBER_PAIRED_STATUS = "https://api.service.example:9099/is_paired";//检测会员配对状况
	public final static String HTTP_CHECK_MEMBER_PHONE_NUMBER = "https://api.service.example:9099/look_phonenumber";//查看会员手机号码
	public final static String HTTP_CHECK_MEMBER_PHONE_NUMBER_VISIBILITY = "https://api.service.example:9099/is_user_phonenumber_not_allowed";//查看会员是否允许对方查看手机

	/**
	 * Every call takes the class lock around the null check, so only the first call constructs and
	 * every later call returns that same object. Because the constructor runs while the lock is
	 * held, other callers wait until it finishes.
	 */
	public static Const getInstance() {
		synchronized (Const.class) {
			if (sInstance == null) {
				sInstance = new Const();
			}
		}
		return sInstance;
	}

	/**
	 * Public, so calling it directly creates a separate instance with its own flags that is never
	 * stored in sInstance.
	 */
	public Const() {
		Log.d(TAG, "initConst");
		isNetworkConnected = true;
		PreferenceManager.getDefaultSharedPreferences(SimpleLoveApplication.getAppInstance());
		try {
			// URLEncoder leaves letters, digits and '.' unchanged, so dev becomes "android" and a
			// version name like 1.0.0 stays 1.0.0, while a space in the name would become '+'.
			dev = URLEncoder.encode("android", "UTF-8");
			dver = URLEncoder.encode(SimpleLoveApplication.getAppResources().getString(R.string.simplelove_versionname),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nested holder for build-wide switches that can be read without creating a Const instance.
	 */
	public static class Config {
		/**
		 * A constant expression, so its value is copied into the code that reads it, and a change
		 * takes effect only where that code is rebuilt.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

}
