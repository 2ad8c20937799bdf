/*
 * Runs the launch screen: it checks connectivity, waits for one location fix, then decides where
 * the user goes next. All steps meet in splashHandler, whose message codes act as a small state
 * machine. Code 7 starts InitDataTask, which picks 3 (guide), 4 (main page) or 5 (silent login).
 * Code 5 posts the saved credentials, 2 handles any server reply, and a successful login sends 6,
 * which fetches the homepage; that reply comes back as 2 again. The fields what and checkUserInfo
 * carry state between these messages, and the session values must be written to the application
 * before code 5 reads the device id.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.control.PipiControl;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *判断网络状态，获取手机id，先初始化常量，
 *判断是否需要显示引导页面或登录页面
 *
 */
@SuppressLint({ "HandlerLeak", "NewApi" })
public class SplashActivity extends BaseActivity {
	public static final String TAG = "SplashActivity";
	private static final String MORE_IMAGE_NAME = "my_page_photo_more.png";
	private static final String MORE_IMAGE_ONLY_FOR_VIP_NAME = "my_page_photo_more_only_for_vip.png"; 
	private static final String ADD_IMAGE_NAME = "my_page_photo_add.png";
	// Started only from initData when a network is present; stays null when offline.
	public LocationClient mLocationClient = null;
	// Created at field initialisation so it is ready when initData registers it with the location
	// client.
	public BDLocationListener myListener = new MyLocationListener();
	private Context context;
	private PushAgent mPushAgent;
	private RelativeLayout splash_iv_layout;
	private TelephonyManager tm;
	// Filled in InitDataTask.doInBackground with the three placeholder images that must exist in
	// FileUtils.pictureDir.
	private File[] img_files;
	// Set just before the homepage request and cleared when its reply arrives, so a code-2 reply
	// that arrives with a session present goes to doCheckMyInfo instead of the login handling.
	private boolean checkUserInfo = false;
	// Next destination code, chosen in InitDataTask.onPreExecute and sent when the task finishes;
	// set to 6 after a successful login.
	private int what;
	// True only when no network was found, so during normal startup the back key cannot leave the
	// splash screen.
	private boolean isBackKeyEnable = false;
	// Filled by MyLocationListener and joined with mCity into the session location as province,
	// space, city.
	private String mProvince = ""; 
	private String mCity = "";
	
	// Created during field initialisation on the main thread, so every navigation and dialog
	// triggered by these messages runs on the UI thread.
	private Handler splashHandler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Code 0 is ignored; codes 1 to 7 each either open another screen, finishing this one
			// through doRelease, or start the next startup step.
			if (msg.what != 0) {
				if (1 == msg.what ) {// 进到登录页面
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					doRelease();
				}else if( 2 == msg.what ){//onResult
					String response = (String)msg.obj;
					Log.i(TAG, "response received");
					// No session yet means this reply answers the silent login; otherwise it
					// answers either the homepage check or a repeated login.
					if(SimpleLoveApplication.getAppInstance().getSk() == null && SimpleLoveApplication.getAppInstance().getUid() == null)
					{
						try {
							// A null response is parsed as an empty string, which throws
							// JSONException and reaches the catch that shows a toast.
							JSONObject jObject = new JSONObject(response==null?"":response.trim());
							if ("success".equals(jObject.getString("msg"))) {
								SimpleLoveApplication.getAppInstance().setSk(jObject.getString("sk"));
								SimpleLoveApplication.getAppInstance().setUid(jObject.getString("uid"));
								
								// Gender comes from the first character of uid: for example
								// "20013" starts with "2" and sets 女; any other leading character
								// leaves gender unchanged.
								if(jObject.getString("uid").substring(0, 1).equals("1")){
									SimpleLoveApplication.getAppInstance().setGender("男");
								}else if(jObject.getString("uid").substring(0, 1).equals("2")){
									SimpleLoveApplication.getAppInstance().setGender("女");
								}
								
								// Waits 500 ms, then code 6 checks the profile with the new
								// session.
								what = 6;
								splashHandler.sendEmptyMessageDelayed(what, 500);
							} else if ("fail".equals(jObject.getString("msg"))) {
								// The user must confirm the dialog to reach the login page; cancel
								// leaves the splash screen showing.
								CustomDialog.showRadioDialog(context, "登录失败", new CustomDialog.DialogClickListener() {

									@Override
									public void confirm() {
										Intent intent = new Intent(context, LoginActivity.class);
										startActivity(intent);
										doRelease();
									}
									
									@Override
									public void cancel() {
									}
								});
							} else if ("kill".equals(jObject.getString("msg"))) {
								// A "kill" reply goes straight to the login page with no dialog.
								Intent intent = new Intent(context, LoginActivity.class);
								startActivity(intent);
								doRelease();
							}else if("phone_not_exist".equals(jObject.getString("msg"))){
								CustomDialog.showRadioDialog(context, "此帐号不存在", new CustomDialog.DialogClickListener() {

									@Override
									public void confirm() {
										// An unknown account leads to the registration screen
										// after confirmation.
										Intent intent = new Intent(context, UserChosenActivity.class);//注册页面
										startActivity(intent);
										doRelease();
									}
									
									@Override
									public void cancel() {
									}
								});
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "亲,无数据哦", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						if(checkUserInfo){
							// Cleared before parsing, so a later reply is not taken for another
							// homepage answer even if this one fails to parse.
							checkUserInfo = false;

							try {
								JSONObject jObject = new JSONObject(response==null?"":response.trim());
								
								doCheckMyInfo(jObject);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}else{
							// Same handling as the first-login branch above, except that a parse
							// failure is only logged and no toast is shown.
							try {
								JSONObject jObject = new JSONObject(response==null?"":response.trim());
								if ("success".equals(jObject.getString("msg"))) {
									SimpleLoveApplication.getAppInstance().setSk(jObject.getString("sk"));
									SimpleLoveApplication.getAppInstance().setUid(jObject.getString("uid"));
									
									if(jObject.getString("uid").substring(0, 1).equals("1")){
										SimpleLoveApplication.getAppInstance().setGender("男");
									}else if(jObject.getString("uid").substring(0, 1).equals("2")){
										SimpleLoveApplication.getAppInstance().setGender("女");
									}
									
									what = 6;
									splashHandler.sendEmptyMessageDelayed(what, 500);
								} else if ("fail".equals(jObject.getString("msg"))) {
									CustomDialog.showRadioDialog(context, "登录失败", new CustomDialog.DialogClickListener() {

										@Override
										public void confirm() {
											Intent intent = new Intent(context, LoginActivity.class);
											startActivity(intent);
											doRelease();
										}
										
										@Override
										public void cancel() {
										}
									});
								} else if ("kill".equals(jObject.getString("msg"))) {
									Intent intent = new Intent(context, LoginActivity.class);
									startActivity(intent);
									doRelease();
								}else if("phone_not_exist".equals(jObject.getString("msg"))){
									CustomDialog.showRadioDialog(context, "此帐号不存在", new CustomDialog.DialogClickListener() {

										@Override
										public void confirm() {
											Intent intent = new Intent(context, UserChosenActivity.class);//注册页面
											startActivity(intent);
											doRelease();
										}
										
										@Override
										public void cancel() {
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						
						
						}
						
					}
					
					
				}else if (3 == msg.what) {// 需要进到引导页面
					Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);
					doRelease();
				} else if (4 == msg.what) {// 直接进到主页面
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					doRelease();
				} else if (5 == msg.what) {// 后台登录
					doBackstageLogin();
				} else if (6 == msg.what ) {//验证信息
					checkUserInfo();
				} else if (7 == msg.what ) {
					initNext();
				} 
			}

		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// context must be set before initView and initData, which both use it.
		context = this;
		initView();
		initData();
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		splash_iv_layout = (RelativeLayout)findViewById(R.id.splash_iv_layout);
		
		try {
			// Decodes the startup image sampled to screen width and half the screen height to
			// limit memory use; on IOException the layout keeps its default background.
			splash_iv_layout.setBackground(FileUtils.decodeSampledBitmapFromResource(context.getResources(), R.drawable.startup,
					SimpleLoveApplication.getAppInstance().getScreenWidth(), SimpleLoveApplication.getAppInstance().getScreenHeight()/2));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// An empty result means no usable network; the dialog's confirm closes every activity.
		String content = checkNetWorkInfo();
		if(content.equals("")) {
			isBackKeyEnable = true;
			CustomDialog.showRadioDialog(context, "加载数据失败，请检查网络或稍后再试", new CustomDialog.DialogClickListener() {
				
				@Override
				public void confirm() {
					finishAllActivity();
				}
				@Override
				public void cancel() {
					
				}
			});
		} else {
			isBackKeyEnable = false;
			// Startup continues only when the listener receives a location, so with no fix the
			// screen stays here.
			mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
			mLocationClient.registerLocationListener( myListener ); //注册监听函数
			setLocationOption();
			mLocationClient.start();
			
			getCurrentLocation();// 当前定位
			tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mPushAgent = PushAgent.getInstance(SplashActivity.this);
			mPushAgent.onAppStart();
			mPushAgent.enable();
			// Automatic duration tracking is turned off; onResume and onPause still report to
			// MobclickAgent.
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(this);
		}
	}
	
	private void setLocationOption(){  
		LocationClientOption option = new LocationClientOption();  
		
		option.setOpenGps(true);              // 打开GPS  
		option.setIsNeedAddress(true);        // 需要地址信息  
		option.setCoorType("bd09ll");         // 返回的定位结果是百度经纬度  
		// Requests repeat every 5000 ms until MyLocationListener stops the client after the first
		// non-null fix.
		option.setScanSpan(5000);             // 设置发起定位请求的间隔时间为5000ms 
		
		mLocationClient.setLocOption(option);
	} 

	private void copyTestImageToSdCard(final File  testImageOnSdCard ){
		Log.i(TAG,"9527+++" + testImageOnSdCard.getName());
		

		// Each missing image is copied on its own thread, so doInBackground does not wait for the
		// copy, and an IOException is swallowed silently.
		new Thread( new Runnable(){
			
			@Override
			public void run() {
				try{
					InputStream is = null;
					// The asset is chosen by the target file's name, so an asset and its copy
					// share one name.
					if (testImageOnSdCard.getName().equals(MORE_IMAGE_NAME)){
						is = getAssets().open(MORE_IMAGE_NAME);
					}else if(testImageOnSdCard.getName().equals( MORE_IMAGE_ONLY_FOR_VIP_NAME)){
						is = getAssets().open(MORE_IMAGE_ONLY_FOR_VIP_NAME);
					}else if(testImageOnSdCard.getName().equals(ADD_IMAGE_NAME)){
						is = getAssets().open(ADD_IMAGE_NAME);
					}
						
					FileOutputStream fos = new FileOutputStream(testImageOnSdCard );
					// Copies in 8 KB chunks until read returns -1.
					byte[] buffer = new byte[8192];
					int count = 0;
					try{
				                 while ((count = is.read(buffer)) != -1) {
								fos.write(buffer, 0, count);
						}
				
					}finally{
						// Streams are flushed and closed even when the copy throws.
						fos.flush();
						fos.close();
						is.close();
					}
				}catch (IOException e) {
					
				}
			}
		}).start();
		
	}
	
	/**
	 * 初始化session需要的数据信息
	 */
	private void getUserSessionInfo(){
		// Runs on the AsyncTask background thread, before the destination message is sent, so code
		// 5 can read the imei.
		SimpleLoveApplication.getAppInstance().setImei(getDevicesUUID(SplashActivity.this));
		// With no location fix yet this is a single space.
		SimpleLoveApplication.getAppInstance().setLocation(mProvince +" " +mCity);
		SimpleLoveApplication.getAppInstance().setPhoneType(getPhoneType());
		SimpleLoveApplication.getAppInstance().setCarrier(getCarrier());
		SimpleLoveApplication.getAppInstance().setAppVersion(Const.versionName);
		SimpleLoveApplication.getAppInstance().setNetWorkType(checkNetWorkInfo());
		SimpleLoveApplication.getAppInstance().setOs(Build.VERSION.RELEASE);
		
		String device_token = UmengRegistrar.getRegistrationId(context);
		// The device token is stored only when the push registrar already has one.
		if(device_token != null){
			SimpleLoveApplication.getAppInstance().setDeviceToken(device_token);
		}
	}
	
	// 当前定位
	private void getCurrentLocation() {
		// Requests a fix only when the client exists and is running.
		if(mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}
	
	/**
	 * 获得运营商信息
	 */
	private String getCarrier() {
		// The carrier is chosen from the subscriber id prefix; a null id or any other prefix gives
		// an empty string.
		if(tm.getSubscriberId() != null) {
			if(tm.getSubscriberId().startsWith("46000") || tm.getSubscriberId().startsWith("46002")) {
				return "中国移动";
			} else if(tm.getSubscriberId().startsWith("46001")) {
				return "中国联通";
			} else if(tm.getSubscriberId().startsWith("46003")) {
				return "中国电信";
			}
		}
		return "";
	}
	
	/**
	 * 获得手机型号和品牌
	 */
	private String getPhoneType() {
		// Joins brand and model with an underscore, for example brand "abc" and model "x1" give
		// "abc_x1".
		return new StringBuilder(Build.BRAND).append("_").append(Build.MODEL).toString();
	}
	
	
	/**
	 * 获取当前网络类型
	 */
	private String checkNetWorkInfo() {
		// PipiControl.getNetWorkType codes 1 to 3 are reported as mobile and 4 as Wifi; 0 or any
		// other value gives an empty string, which initData treats as offline.
		if(PipiControl.getNetWorkType(context) == 1 || PipiControl.getNetWorkType(context) == 2 
				|| PipiControl.getNetWorkType(context) == 3) {
			return "移动网络";
		} else if(PipiControl.getNetWorkType(context) == 4) {
			return "Wifi";
		} else if(PipiControl.getNetWorkType(context) == 0){
			return "";
		}
		
		return "";
	}
	/**
	 * 获取手机设备串号
	 */
	private String getDevicesUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with an empty string turns a null id into the text "null", so hashCode is
		// never called on null.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits; the low 64 bits hold the device-id hash
		// shifted into the upper half, OR-ed with the SIM serial hash. The id stays the same as
		// long as those three values do.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		return uniqueId;
	}

	private void initNext() {
		// Runs only after the location listener posts code 7.
		new InitDataTask().execute();
	}

	class InitDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// A stored run count of 0 sends the user to the guide. Otherwise the saved credentials
			// decide: both empty opens the main page, and anything else triggers a silent login.
			int intRun = sp.getInt("sp_int_run", 0);
			if (intRun == 0) {
				what = 3;
			} else {
				String user_number = sp.getString("sp_user_phone_number", "");
				String user_password = sp.getString("sp_user_password", "");
				if (user_number.equals("") && user_password.equals("")) {//没有登录
					SimpleLoveApplication.getAppInstance().setLoginAcountState(true);
					what = 4;
				} else {//已经登录过
					SimpleLoveApplication.getAppInstance().setLoginAcountState(false);
					SimpleLoveApplication.getAppInstance().finishMainActivity();
					what = 5;
				}
			}
			
			// Runs on the UI thread before doInBackground, so Const.versionName is set before
			// getUserSessionInfo stores it.
			initConst();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = true;
			// If the cache directory cannot be created, the task reports failure and no
			// destination message is sent.
			if (FileUtils.makeAppCacheDir(context)) {
				img_files = new File[3];
				img_files[0] = new File(FileUtils.pictureDir, MORE_IMAGE_NAME);
				img_files[1] = new File(FileUtils.pictureDir, MORE_IMAGE_ONLY_FOR_VIP_NAME);
				img_files[2] = new File(FileUtils.pictureDir, ADD_IMAGE_NAME);
				for (File file : img_files) {
					if (!file.exists()) {
						copyTestImageToSdCard( file );
					}
				}
				
				getUserSessionInfo();	
				
			} else {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean isOk) {
			if (isOk) {
				Const.getInstance();
				// Sends the code chosen in onPreExecute after 500 ms.
				splashHandler.sendEmptyMessageDelayed(what, 500);
			} else {
				// Both buttons do nothing, so startup stops at this dialog.
				CustomDialog.showRadioDialog(context, "您当前设备不存在外置存储空间", new CustomDialog.DialogClickListener() {
					
					@Override
					public void confirm() {
						
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}
		}
	}

	/**
	 * 根据屏幕参数初始化常量并保存到sp，获取版本信息
	 */
	private void initConst() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Const.screen_height = dm.heightPixels;
		Const.screen_width = dm.widthPixels;
		Const.screen_dpi = dm.densityDpi;
		Const.screen_density = dm.density;
		// For a 1080 x 1920 screen this gives an 864 x 460 dialog, because 1920 * 0.24 = 460.8 is
		// truncated.
		Const.dialog_width = (int) (dm.widthPixels * 0.8f);
		Const.dialog_height = (int) (dm.heightPixels * 0.24f);
		// Each value is committed at once, so later reads of these keys see the new numbers.
		sp.edit().putInt("sp_screen_height", Const.screen_height).commit();
		sp.edit().putInt("sp_screen_width", Const.screen_width).commit();
		sp.edit().putInt("sp_density_dpi", Const.screen_dpi).commit();
		sp.edit().putFloat("sp_density", Const.screen_density).commit();
		sp.edit().putInt("sp_dialog_width", Const.dialog_width).commit();
		sp.edit().putInt("sp_dialog_height", Const.dialog_height).commit();
		
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			Const.versionName = packInfo.versionName;
			Const.versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback values used when the package lookup fails.
			Const.versionName = "1.0.0";
			Const.versionCode = 1;
		}
	}

	// 后台登录
	private void doBackstageLogin() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", sp.getString("sp_user_phone_number", "")));
		params.add(new BasicNameValuePair("password", sp.getString("sp_user_password", "")));
		params.add(new BasicNameValuePair("manual", "0"));
		params.add(new BasicNameValuePair("mac", SimpleLoveApplication.getAppInstance().getImei()));
		// The reply reaches splashHandler, whose code-2 branch parses it; mac carries the UUID
		// stored earlier as imei.
		new HttpConnectionUtils(context, splashHandler).post("https://api.app.example:9099/login", params);
	}
	
	// 验证信息
	private void checkUserInfo() {
		// The flag must be set before the request so that its reply is routed to doCheckMyInfo.
		checkUserInfo = true;
		new HttpConnectionUtils(context,splashHandler).get("https://api.app.example:9099/homepage?memberId="+SimpleLoveApplication.getAppInstance().getUid());
	}
	

	/**
	 * 验证用户信息
	 * @param jobject
	 */
	private void doCheckMyInfo(JSONObject jobject) {
		try {
			// A reply without profile stores the address and opens the main page. A reply with
			// profile, or one missing address, leads to the login page.
			if(!jobject.has("profile")) {//未完善资料
				SimpleLoveApplication.getAppInstance().setAddress(jobject.getString("address"));
				
				goToHomePage();
				doRelease();
			} else {//无此会员，转到登录页面
				startActivity(new Intent(context, LoginActivity.class));
				doRelease();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			startActivity(new Intent(context, LoginActivity.class));
			doRelease();
		}
		
	}
	
	/**
	 * 跳转到首页面
	 */
	private void goToHomePage() {
		Intent intent = new Intent(context , MainActivity.class);
		context.startActivity(intent);
		
		// Records the home page visit as an analytics event.
		MobclickAgent.onEvent(context, "PageHomePage");
	}

	private void doRelease() {
		// Every forward navigation finishes this activity with a left slide, so back does not
		// return to the splash screen.
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@Override
	public void onBackPressed() {
		// During normal startup back is ignored; it only closes the screen after the offline
		// dialog.
		if(isBackKeyEnable) {
			exit();
		}
	}

	private void exit() {
		this.finish();
		// Leaves with a right slide, the reverse of doRelease's animation.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Context getContext() {
		return null;
	}
	
	
	/**
	 * 通过定位服务获取位置
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if(location.getProvince() != null)
					mProvince = location.getProvince().substring(0, location.getProvince().length()-1);
				if(location.getCity() != null)
					mCity = location.getCity().substring(0, location.getCity().length()-1);
				
				Log.i(TAG, "province is:" + mProvince +" city is:" +mCity);
				// Stopping after the first fix keeps the 5000 ms scan from posting code 7 again.
				if(mLocationClient != null && mLocationClient.isStarted())
					mLocationClient.stop();
				
				
				// Waits one second before starting InitDataTask.
				splashHandler.sendEmptyMessageDelayed(7,1000);//加载数据
				
			}
		}
	}



}
