/*
 * Lets the signed-in user edit their profile page: mood text, avatar, cover image and a set of
 * basic attributes. It starts from the values held by SimpleLoveApplication and from the poster
 * and background paths in the launching intent. Each attribute row opens a picker dialog whose
 * choice is written into that row's TextView, and doUpdateUserInfo later reads those TextViews
 * when saving. Picking an avatar or cover goes through PhotoSelectActivity and onActivityResult,
 * previews the image and uploads it at once through uploadHandler, which forwards responses to
 * handler with isUpload set so a successful upload calls mBridge. Leaving by the return button or
 * back key checks the mood length, posts mood and info, and after a delayed EXIT message calls
 * exit, which notifies mBridgeF and mBridgeT and finishes.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.util.ActivitiesCallBack;
import com.selronex.jianai.util.ActivityFragmentCallBackF;
import com.selronex.jianai.util.ActivityFragmentCallBackT;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.util.StringUtils;
import com.selronex.jianai.view.CircularImageView;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.FilterDialog;
import com.selronex.jianai.view.ProvinceDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的 -- 信息编辑
 */
@SuppressLint("HandlerLeak")
public class MyPageEditActivity extends BaseActivity implements OnClickListener,
		ActivityFragmentCallBackF.OnMethodCallback
		,ActivitiesCallBack.OnMethodCallback
		,ActivityFragmentCallBackT.OnMethodCallback {

	private static final String TAG = "MyPageEditActivity";
	/**
	 * Message code that handler turns into exit(); doVerifyMoodLength posts it to handler with a
	 * delay.
	 */
	private static final int EXIT = 3;

	private RelativeLayout my_page_edit_tab_layout;

	private FrameLayout my_page_edit_poster_layout;

	private EditText mood_state_edit;

	private RelativeLayout standard_info_first_layout;
	private TextView my_page_edit_age;

	private RelativeLayout standard_info_second_layout;
	private TextView my_page_edit_tall;

	private RelativeLayout standard_info_third_layout;
	private TextView my_page_edit_weight;

	private RelativeLayout standard_info_fourth_layout;
	private TextView my_page_edit_education;

	private RelativeLayout standard_info_fivth_layout;
	private TextView my_page_edit_date_intention;

	private RelativeLayout standard_info_sixth_layout;
	private TextView my_page_edit_year_revenue;

	private RelativeLayout standard_info_seventh_layout;
	private TextView my_page_edit_marriage;

	private RelativeLayout standard_info_eighth_layout;
	private TextView my_page_edit_permanent_area;

	private CircularImageView my_page_edit_poster;
	private ImageView my_page_edit_cover;

	private Button btn_my_page_edit_return;

	private FilterDialog dlg_filter;
	private ProvinceDialog dlg_province;

	private Context context;
	/**
	 * Both are shared by every displayImage call here: white colour for stub, empty URI and
	 * failure, caching in memory and on disc, decoded as RGB_565.
	 */
	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	//各个接收的页面
	private ActivityFragmentCallBackF mBridgeF;
	/**
	 * Singletons fetched in onCreate: exit() invokes mBridgeF and mBridgeT, and a successful
	 * upload response invokes mBridge.
	 */
	private ActivityFragmentCallBackT mBridgeT;
	private ActivitiesCallBack mBridge;

	//接收头像背景界面用户海报头像数据
	private String poster_path = "";
	/**
	 * Relative image paths from the launching intent, appended to the image host; an empty string
	 * means no image, so viewInit shows the default avatar or the bundled cover.
	 */
	private String background_path = "";
	private String user_chosen_poster_img = "";
	private String user_chosen_background_img = "";
	/**
	 * Lets handler tell upload responses from mood and info responses, which share it.
	 */
	private boolean isUpload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loader, options and context must be ready before viewInit, which calls displayImage
		// with options and builds dialogs with context.
		imageLoader = ImageLoader.getInstance();
		context = this;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.color_white)
				.showImageForEmptyUri(R.color.color_white)
				.showImageOnFail(R.color.color_white)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mBridgeF = ActivityFragmentCallBackF.getInstance();
		mBridgeT = ActivityFragmentCallBackT.getInstance();
		mBridge = ActivitiesCallBack.getInstance();
		// setContentView comes before viewInit so findViewById finds the views, and intentInit
		// before viewInit because viewInit reads poster_path and background_path.
		setContentView(R.layout.my_page_edit_main);

		intentInit();
		viewInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void intentInit() {
		// The intent must carry extras; a missing key gives null here, and viewInit then calls
		// equals on it, so both keys have to be put by the caller.
		poster_path = getIntent().getExtras().getString("poster_path");
		background_path = getIntent().getExtras().getString("background_path");
	}

	private void viewInit() {
		// One params object shared by all eight attribute rows: 95% of screen width by 8.3% of
		// height, e.g. 1080x1920 gives 1026x159 px.
		LinearLayout.LayoutParams mypage_edit_sub_layout_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.95f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083f));

		my_page_edit_poster_layout = (FrameLayout) findViewById(R.id.my_page_edit_poster_layout);
		// Poster area and cover share the size full width by 35% of height, e.g. 1920 px high
		// gives 672 px.
		my_page_edit_poster_layout.setLayoutParams(
				new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance().getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.35f)));

		my_page_edit_tab_layout = (RelativeLayout) findViewById(R.id.my_page_edit_tab_layout);
		my_page_edit_tab_layout.setLayoutParams(
				new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance().getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

		mood_state_edit = (EditText) findViewById(R.id.mood_state_edit);
		mood_state_edit.setLayoutParams(
				new LinearLayout.LayoutParams(
						(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.95f),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.08f)));
		// Prefills the stored mood; a null mood shows as empty text.
		if (SimpleLoveApplication.getAppInstance().getMood()!=null) {
			mood_state_edit.setText(SimpleLoveApplication.getAppInstance().getMood());
		} else {
			mood_state_edit.setText("");
		}

		my_page_edit_poster = (CircularImageView) findViewById(R.id.my_page_edit_poster);
		// Square avatar whose side is 10% of screen height, e.g. 192 px on a 1920 px screen.
		my_page_edit_poster.setLayoutParams(
				new RelativeLayout.LayoutParams(
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.1f),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.1f)));
		// With no poster path the default avatar is picked by gender: "男" gets the man default,
		// any other value the lady default; getGender must not be null here.
		if (poster_path.equals("")) {
			if (SimpleLoveApplication.getAppInstance().getGender().equals(
					"男")) {
				my_page_edit_poster
						.setImageResource(R.drawable.man_poster_default);
			} else {
				my_page_edit_poster
						.setImageResource(R.drawable.lady_poster_default);
			}
		} else {
			imageLoader.displayImage("http://img.app.example:9091/" + poster_path,
					my_page_edit_poster, options);
		}
		// Request code 4 with NeedCrop true; onActivityResult maps code 4 back to the avatar.
		my_page_edit_poster.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PhotoSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("NeedCrop", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}});

		my_page_edit_cover = (ImageView) findViewById(R.id.my_page_edit_cover);
		my_page_edit_cover.setLayoutParams(
				new FrameLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance().getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.35f)));
		// With no background path the bundled image is decoded through FileUtils at a third of
		// screen size, e.g. 360x640 on a 1080x1920 screen.
		if (background_path.equals("")) {
			my_page_edit_cover.setImageBitmap(
					FileUtils.getBitmapConsideringSize(
							context.getResources(),
							R.drawable.mypage_bg,
							SimpleLoveApplication
									.getAppInstance().getScreenWidth()/3,
							SimpleLoveApplication
									.getAppInstance().getScreenHeight()/3));
		} else {
			imageLoader.displayImage(
					"http://img.app.example:9091/" + background_path,
					my_page_edit_cover, options);
		}
		// Request code 5 with NeedCrop false; onActivityResult maps code 5 back to the cover.
		my_page_edit_cover.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PhotoSelectActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("NeedCrop", false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 5);
			}});

		standard_info_first_layout = (RelativeLayout) findViewById(R.id.standard_info_first_layout);
		standard_info_first_layout.setLayoutParams(mypage_edit_sub_layout_params);
		// Each row click takes focus off the mood field, builds a fresh FilterDialog with that
		// row's items and title, shows it, then registers the listener; a selection dismisses the
		// dialog and writes only showText into the row, ignoring the distance argument.
		standard_info_first_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createAgeItems(),
						"请选择年龄", 1, 1);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_age.setText(showText);
					}
				});
			}
		});
		// The TextView is looked up after the listener is set, which works because the listener
		// only runs on a later click. The row is made visible only when a stored age exists;
		// otherwise the layout's own visibility applies.
		my_page_edit_age = (TextView) findViewById(R.id.my_page_edit_age);
		if(SimpleLoveApplication.getAppInstance().getAge()!=null) {
			standard_info_first_layout.setVisibility(View.VISIBLE);
			my_page_edit_age.setText(SimpleLoveApplication.getAppInstance().getAge());
		}

		standard_info_second_layout = (RelativeLayout) findViewById(R.id.standard_info_second_layout);
		standard_info_second_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_second_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createTallFilterItems(),
						"请选择身高", 1, 1);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_tall.setText(showText);
					}
				});
			}
		});
		my_page_edit_tall = (TextView) findViewById(R.id.my_page_edit_tall);
		if(SimpleLoveApplication.getAppInstance().getHeight()!=null) {
			standard_info_second_layout.setVisibility(View.VISIBLE);
			my_page_edit_tall.setText(SimpleLoveApplication.getAppInstance().getHeight());
		}

		standard_info_third_layout = (RelativeLayout) findViewById(R.id.standard_info_third_layout);
		standard_info_third_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_third_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createWeightFilterItems(),
						"请选择体重", 1, 1);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_weight.setText(showText);
					}
				});
			}
		});
		my_page_edit_weight = (TextView) findViewById(R.id.my_page_edit_weight);
		if(SimpleLoveApplication.getAppInstance().getWeight()!=null) {
			standard_info_third_layout.setVisibility(View.VISIBLE);
			my_page_edit_weight.setText(SimpleLoveApplication.getAppInstance().getWeight());
		}

		standard_info_fourth_layout = (RelativeLayout) findViewById(R.id.standard_info_fourth_layout);
		standard_info_fourth_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_fourth_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createEducationItems(),
						"请选择教育程度", 1, 1);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_education.setText(showText);
					}
				});
			}
		});
		my_page_edit_education = (TextView) findViewById(R.id.my_page_edit_education);
		// Education and date-intention rows are shown for "女", income and marriage rows for "男",
		// matching the gender branch in doUpdateUserInfo that decides which of these fields are
		// sent.
		if(SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			standard_info_fourth_layout.setVisibility(View.VISIBLE);
			my_page_edit_education.setText(SimpleLoveApplication.getAppInstance().getEducation());
		}

		standard_info_fivth_layout = (RelativeLayout) findViewById(R.id.standard_info_fivth_layout);
		standard_info_fivth_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_fivth_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createDateIntentionFilterItems(),
						"请选择约会类型", 1, 1);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_date_intention.setText(showText);
					}
				});
			}
		});
		my_page_edit_date_intention = (TextView) findViewById(R.id.my_page_edit_date_intention);
		if(SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			standard_info_fivth_layout.setVisibility(View.VISIBLE);
			my_page_edit_date_intention.setText(
					SimpleLoveApplication.getAppInstance().getDateIntention());
		}

		standard_info_sixth_layout = (RelativeLayout) findViewById(R.id.standard_info_sixth_layout);
		standard_info_sixth_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_sixth_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createYearRevenueFilterItems(),
						"请选择年薪", 1, 1);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_year_revenue.setText(showText);
					}
				});
			}
		});
		my_page_edit_year_revenue = (TextView) findViewById(R.id.my_page_edit_year_revenue);
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			standard_info_sixth_layout.setVisibility(View.VISIBLE);
			my_page_edit_year_revenue.setText(
					SimpleLoveApplication.getAppInstance().getIncome());
		}

		standard_info_seventh_layout = (RelativeLayout) findViewById(R.id.standard_info_seventh_layout);
		standard_info_seventh_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_seventh_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createMarriageItems(),
						"请选择婚姻状况", 1, 2);
				if(!dlg_filter.isShowing()) {
					dlg_filter.show();
				}

				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
					@Override
					public void getValue(String distance, final String showText) {
						if(dlg_filter.isShowing()) {
							dlg_filter.dismiss();
						}
						my_page_edit_marriage.setText(showText);
					}
				});
			}
		});
		my_page_edit_marriage = (TextView) findViewById(R.id.my_page_edit_marriage);
		if(SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			standard_info_seventh_layout.setVisibility(View.VISIBLE);
			my_page_edit_marriage.setText(
					SimpleLoveApplication.getAppInstance().getMarriage());
		}

		standard_info_eighth_layout = (RelativeLayout) findViewById(R.id.standard_info_eighth_layout);
		standard_info_eighth_layout.setLayoutParams(mypage_edit_sub_layout_params);
		standard_info_eighth_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mood_state_edit.clearFocus();
				// The permanent-area row uses ProvinceDialog, whose listener passes only the
				// display text.
				dlg_province = new ProvinceDialog(context, 2, 2);
				if(!dlg_province.isShowing()) {
					dlg_province.show();
				}

				dlg_province.setOnSelectListener(new ProvinceDialog.OnItemSelectListener() {
					@Override
					public void getValue(final String showText) {
						if(dlg_province.isShowing()) {
							dlg_province.dismiss();
						}
						my_page_edit_permanent_area.setText(showText);
					}
				});
			}
		});
		my_page_edit_permanent_area = (TextView) findViewById(R.id.my_page_edit_permanent_area);
		if(SimpleLoveApplication.getAppInstance().getAddress()!=null) {
			standard_info_eighth_layout.setVisibility(View.VISIBLE);
			my_page_edit_permanent_area.setText(
					SimpleLoveApplication.getAppInstance().getAddress());
		}

		btn_my_page_edit_return = (Button) findViewById(R.id.my_page_edit_return);
		// The return button is routed through the activity's own onClick.
		btn_my_page_edit_return.setOnClickListener(this);
	}

	/**
	 * Both the return button and the back key end up here, so the screen is left only after the
	 * mood passes the 16-unit limit measured by StringUtils.getStringLengthD. A longer mood shows
	 * a dialog, sends nothing and keeps the user on the screen.
	 */
	private void doVerifyMoodLength() {
		if (StringUtils.getStringLengthD(mood_state_edit.getText().toString()) >= 0.0d&&
				StringUtils.getStringLengthD(mood_state_edit.getText().toString()) <=  16.0d) {
			doUpdateMood();
			doUpdateUserInfo();
			// exit runs 500 ms later whether or not the two posts have answered.
			handler.sendEmptyMessageDelayed(EXIT, 500);
		} else {
			CustomDialog.showRadioDialog(context, "请讲当前心情长度控制在16个字符", new CustomDialog.DialogClickListener() {
				@Override
				public void cancel() {
				}
				@Override
				public void confirm() {
				}
			});
		}
	}

	/**
	 * Sends the mood text as typed under the single key "mood"; the response goes to handler.
	 */
	private void doUpdateMood() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mood", mood_state_edit.getText().toString()));
		HttpConnectionUtils connection = new HttpConnectionUtils(
				context, handler);
		connection.post("http://api.app.example:9090/updateMood", params);
	}

	/**
	 * Each value is the text before its unit suffix, e.g. "25岁" gives "25", "170cm" gives "170"
	 * and "60kg" gives "60". Text without the suffix is sent whole, and empty text is sent as "".
	 */
	private void doUpdateUserInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("age", 
				my_page_edit_age.getText().toString().split("岁")[0]));
		params.add(new BasicNameValuePair("height", 
				my_page_edit_tall.getText().toString().split("cm")[0]));
		params.add(new BasicNameValuePair("weight",
				my_page_edit_weight.getText().toString().split("kg")[0]));
		// A null gender sends none of the gender-specific fields. For "男" the income text is cut
		// before "万", and marriage is sent as "2" when the text is "已婚" and as "1" for any other
		// text. Every other gender sends education and date type as raw text.
		if (SimpleLoveApplication.getAppInstance().getGender()!=null) {
			if(SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
				params.add(new BasicNameValuePair("income", 
						my_page_edit_year_revenue.getText().toString().split("万")[0]));
				if(my_page_edit_marriage.getText().toString().equals("已婚")) {
					params.add(new BasicNameValuePair("marriage", "2"));
				} else {
					params.add(new BasicNameValuePair("marriage", "1"));
				}
			} else {
				params.add(new BasicNameValuePair("education", my_page_edit_education.getText().toString()));
				params.add(new BasicNameValuePair("datetype", my_page_edit_date_intention.getText().toString()));
			}
		}

		// The address is sent for every gender, as shown in the row.
		params.add(new BasicNameValuePair("address", my_page_edit_permanent_area.getText().toString()));
		HttpConnectionUtils connection = new HttpConnectionUtils(
				context, handler);
		connection.post("http://api.app.example:9090/updateInfo", params);
	}

	/**
	 * Removes a leading U+FEFF byte-order mark, since JSONObject needs the text to start with the
	 * JSON value itself; null and other strings come back unchanged.
	 */
	private String JsonTokener(String in) {
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage can touch views and show dialogs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every connection helper created here reports to this handler (uploads through
			// uploadHandler), so their messages arrive alongside the internal EXIT. Case 1 only
			// shows an error dialog. Case 2 reads msg.obj as response text.
			switch (msg.what) {
				case EXIT:
					exit();
					break;
				case HttpConnectionUtils.DID_ERROR:
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener() {
								@Override
								public void confirm() {
								}

								@Override
								public void cancel() {
								}
							});
					break;
				case HttpConnectionUtils.DID_SUCCEED:
					String jString = (String) msg.obj;
					jString = JsonTokener(jString);
					Log.i(TAG, jString);
					JSONObject jObject = null;
					try {
						// Null becomes "", and that or any non-JSON text makes the JSONObject
						// constructor throw; the catch below only prints the trace, so such a
						// response changes nothing.
						jString = (jString == null) ? "" : jString.trim();
						jObject = new JSONObject(jString);
						if (jObject.has("msg")) {
							// Only a response that arrives while isUpload is set can notify
							// mBridge. The first response carrying "msg" clears the flag whether
							// or not it reports success. Mood and info posts share this handler,
							// so their responses land here too; uploadHandler sets the flag again
							// for each upload's own response.
							if(isUpload) {
								isUpload = false;
								if ("success".equals(jObject.getString("msg"))) {
									mBridge.invokeMethod();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	// An upload's messages reach handler with isUpload set, so its success notifies mBridge even
	// after a mood, info or other upload response has cleared the flag.
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Set before delegating so the DID_SUCCEED branch sees it. handleMessage is called
			// directly, so the message is handled at once rather than queued again. An error
			// message leaves the flag set until some later response carrying "msg" clears it.
			isUpload = true;
			handler.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled, so a cancelled pick leaves both images as they were. The
		// result must carry "photo_path", because setUserPosterAndUpload calls startsWith on it.
		switch (resultCode) {
			case RESULT_OK:
				if (4 == requestCode) {
					user_chosen_poster_img = data.getStringExtra("photo_path");
					setUserPosterAndUpload("poster");
				} else if (5 == requestCode) {
					user_chosen_background_img = data.getStringExtra("photo_path");
					setUserPosterAndUpload("background");
				}
				break;
		}
	}

	private void setUserPosterAndUpload(String img_type) {

		isUpload = true;
		if(img_type.equals("poster")) {
			if (user_chosen_poster_img.startsWith("http:")) {
				imageLoader.displayImage(user_chosen_poster_img,
						my_page_edit_poster, options);
			} else {
				imageLoader.displayImage("file://"+ user_chosen_poster_img,
						my_page_edit_poster, options);
			}

			if (!user_chosen_poster_img.equals("")) {
				HttpFileConnectionUtils connection = new HttpFileConnectionUtils(MyPageEditActivity.this, uploadHandler);
				connection.post("http://api.app.example:9090/uploadMedia","1",user_chosen_poster_img,"","","1");
			}
		} else if(img_type.equals("background")) {
			if (user_chosen_background_img.startsWith("http:")) {
				imageLoader.displayImage(user_chosen_background_img,
						my_page_edit_cover, options);
			} else {
				imageLoader.displayImage("file://"+ user_chosen_background_img,
						my_page_edit_cover, options);
			}

			if (!user_chosen_background_img.equals("")) {
				HttpFileConnectionUtils connection = new HttpFileConnectionUtils(MyPageEditActivity.this, uploadHandler);
				connection.post("http://api.app.example:9090/uploadMedia","6",user_chosen_background_img,"","","1");
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Only the return button registers this listener, so the default branch does nothing.
		switch (v.getId()) {
			case R.id.my_page_edit_return:
				doVerifyMoodLength();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through exit after a successful mood
		// check.
		doVerifyMoodLength();
	}

	/**
	 * The bridges are notified before finish. overridePendingTransition follows finish so the
	 * slide-right animation applies to this close.
	 */
	private void exit() {
		mBridgeF.invokeMethod();
		mBridgeT.invokeMethod();
		MyPageEditActivity.this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void doMethod() {

	}
}
