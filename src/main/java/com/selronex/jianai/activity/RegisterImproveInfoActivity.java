/*
 * Runs the profile-completion step of sign-up: a six-page ViewPager where the user picks age,
 * height, weight, two gender-dependent items and a location, then submits them to the server. The
 * pages, the tab RadioGroup and the pager share one index, so a tab tap or a swipe keeps all three
 * in step. On creation it starts a cropped-poster upload, chains the full poster upload after it,
 * and sends the profile update only after that. All three HTTP requests, plus the delayed page
 * advance triggered through the callback bridge, report back through one Handler, and a successful
 * update replaces this screen with the home activity.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.ImproveInfoPagersAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.ActivityLayoutCallBack;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.ImproveInfoFirstLayout;
import com.selronex.jianai.view.ImproveInfoFivthLayout;
import com.selronex.jianai.view.ImproveInfoFouthLayout;
import com.selronex.jianai.view.ImproveInfoSecondLayout;
import com.selronex.jianai.view.ImproveInfoSixthLayout;
import com.selronex.jianai.view.ImproveInfoThirdLayout;
import com.selronex.jianai.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that keeps a reference to
 * this activity.
 */
@SuppressLint("HandlerLeak")
public class RegisterImproveInfoActivity extends BaseActivity implements View.OnClickListener,
		ActivityLayoutCallBack.OnMethodCallback {

	private TextView improve_info_current_selected;
	private TextView current_location;
	private LinearLayout improve_info_location_layout;
	private RadioGroup titleGroup;
	private RadioButton radio_btn_4;
	private RadioButton radio_btn_5;
	private ViewPager improve_info_pager;
	private RelativeLayout user_improve_info_next_step_layout;
	private RelativeLayout user_register_improve_info_tab_layout;

	private ImproveInfoFirstLayout improve_info_first_layout;
	private ImproveInfoSecondLayout improve_info_second_layout;
	private ImproveInfoThirdLayout improve_info_third_layout;
	private ImproveInfoFouthLayout improve_info_fouth_layout;
	private ImproveInfoFivthLayout improve_info_fivth_layout;
	private ImproveInfoSixthLayout improve_info_sixth_layout;

	/**
	 * Page views in pager order; index i is page i of the adapter and tab i of titleGroup, which
	 * onPageSelected, clickListener and setRadioGroupState all rely on.
	 */
	private ArrayList<View> pages = new ArrayList<View>();

	private String poster_path = "";

	private LoadingDialog loadingDlg;

	/**
	 * Message code handled by mHandler next to the HTTP result codes; only doMethod sends it.
	 */
	private static final int GO_TO_NEXT_PAGER_ITEM = 5; 
	
	/**
	 * Shared bridge singleton; this activity registers itself on it so calls made through the
	 * bridge reach doMethod.
	 */
	private ActivityLayoutCallBack mBridge;
	
	/**
	 * All three requests report back through the same mHandler. These flags are the only way a
	 * "success" reply is tied to the request that produced it, so only one request runs at a time:
	 * the profile update waits until the poster uploads have replied.
	 */
	private boolean isImproveInfo = false;
	private boolean isUploadCropedPoster = false;
	private boolean isUploadEntirePoster = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and loadingDlg are set before intentInit because the upload it starts replies to
		// mHandler, which uses both.
		context = this;
		loadingDlg = new LoadingDialog(context, "正在登录，请稍后...");
		
		mBridge = ActivityLayoutCallBack.getInstance();
		mBridge.setOnMethodCallback(this);
		
		setContentView(R.layout.user_chosen_improve_info);
		// intentInit runs before the views exist; it only reads the extra and starts a network
		// request whose reply arrives later on the main thread.
		intentInit();
		dataInit();
		viewInit();
	}

	@SuppressWarnings("static-access")
	private void intentInit() {

		// The launching intent must carry extras, or getExtras() returns null here. An empty path
		// skips the cropped upload and its flag.
		poster_path = getIntent().getExtras().getString("poster_path");
		doUploadCropedUserPoster();
	}

	/**
	 * Builds the six pages and appends them in order; that order fixes each page's index, so
	 * reordering them shifts every tab, label and next-button rule tied to an index.
	 */
	private void dataInit() {
		improve_info_first_layout = new ImproveInfoFirstLayout(this);
		pages.add(improve_info_first_layout);
		improve_info_second_layout = new ImproveInfoSecondLayout(this);
		pages.add(improve_info_second_layout);
		improve_info_third_layout = new ImproveInfoThirdLayout(this);
		pages.add(improve_info_third_layout);
		improve_info_fouth_layout = new ImproveInfoFouthLayout(this);
		pages.add(improve_info_fouth_layout);
		improve_info_fivth_layout = new ImproveInfoFivthLayout(this);
		pages.add(improve_info_fivth_layout);
		improve_info_sixth_layout = new ImproveInfoSixthLayout(this);
		pages.add(improve_info_sixth_layout);
	}

	private void viewInit() {
		
		user_register_improve_info_tab_layout = (RelativeLayout)findViewById(R.id.register_improve_info_tab_layout);
		// Tab bar spans the screen width and 6.8% of its height, e.g. 0.068 × 1920 px gives 130
		// px.
		user_register_improve_info_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
		
		user_improve_info_next_step_layout = (RelativeLayout) findViewById(R.id.user_improve_info_next_step);
		// Button is sized from the screen, e.g. 1080×1920 px gives 450 px wide (0.417 × 1080) and
		// 132 px tall (0.069 × 1920).
		LinearLayout.LayoutParams improve_info_next_step_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication
				.getAppInstance().getScreenWidth() * 0.417f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.069f));
		improve_info_next_step_params.gravity = Gravity.CENTER;
		improve_info_next_step_params.setMargins(0, 50, 0, 0);
		user_improve_info_next_step_layout.setLayoutParams(improve_info_next_step_params);
		user_improve_info_next_step_layout.setOnClickListener(this);
		// setOnClickListener makes the view clickable, so clickable is cleared after it; the
		// button stays inert until onPageSelected reaches page 3 or later.
		user_improve_info_next_step_layout.setSelected(false);
		user_improve_info_next_step_layout.setClickable(false);

		improve_info_location_layout = (LinearLayout) findViewById(R.id.user_chosen_improve_info_location_layout);
		improve_info_current_selected = (TextView) findViewById(R.id.improve_info_current_selected);
		improve_info_current_selected.setText("选择您的年龄（岁）");

		current_location = (TextView) findViewById(R.id.current_location);
		current_location.setText(SimpleLoveApplication.getAppInstance().getLocation());

		titleGroup = (RadioGroup) findViewById(R.id.improve_title_group);
		// The first tab starts selected to match the pager's initial page 0.
		titleGroup.getChildAt(0).setSelected(true);
		int childCount = titleGroup.getChildCount();
		// Each tab is tagged with its child index, which clickListener uses as the page to open;
		// tabs must therefore sit in page order.
		for (int i = 0; i < childCount; i++) {
			View v = titleGroup.getChildAt(i);
			v.setTag(i);
			v.setOnClickListener(clickListener);
		}

		radio_btn_4 = (RadioButton) findViewById(R.id.improve_title_group_4);
		radio_btn_5 = (RadioButton) findViewById(R.id.improve_title_group_5);
		// Tabs 4 and 5 are relabelled by gender, matching the page labels in onPageSelected and
		// the fields doImproveInfo posts.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			radio_btn_4.setText("收入");
			radio_btn_5.setText("婚姻");
		} else {
			radio_btn_4.setText("学历");
			radio_btn_5.setText("意向");
		}

		improve_info_pager = (ViewPager) findViewById(R.id.improve_info_layout_pager);
		// Pager takes 91% of the screen width and half its height.
		LinearLayout.LayoutParams improve_info_viewpager_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.91f),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.5f));
		improve_info_viewpager_params.gravity = Gravity.CENTER;
		improve_info_pager.setLayoutParams(improve_info_viewpager_params);
		improve_info_pager.setAdapter(new ImproveInfoPagersAdapter(pages));
		improve_info_pager.setCurrentItem(0);
		improve_info_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Guards the RadioButton cast: the pager has as many pages as the group has tabs,
				// but a page index beyond the tabs would not be cast.
				if (arg0 < titleGroup.getChildCount()) {
					((RadioButton) titleGroup.getChildAt(arg0)).setChecked(true);
					// Pages 0 to 2 (age, height, weight) keep the next button disabled; from page
					// 3 on it is enabled and shown pressed.
					if (arg0 == 0 || arg0 == 1 || arg0 == 2) {
						user_improve_info_next_step_layout.setClickable(false);
						user_improve_info_next_step_layout.setPressed(false);
					} else {
						user_improve_info_next_step_layout.setClickable(true);
						user_improve_info_next_step_layout.setPressed(true);
					}
				}
				// Sets the prompt for the page and the tab highlight; only the location page (5)
				// shows the location row.
				switch (arg0) {
				case 0:
					improve_info_current_selected.setText("选择您的年龄（岁）");
					improve_info_location_layout.setVisibility(View.GONE);
					setRadioGroupState(true, false, false, false, false, false);
					break;
				case 1:
					improve_info_current_selected.setText("选择您的身高（cm）");
					improve_info_location_layout.setVisibility(View.GONE);
					setRadioGroupState(false, true, false, false, false, false);
					break;
				case 2:
					improve_info_current_selected.setText("选择您的体重（kg）");
					improve_info_location_layout.setVisibility(View.GONE);
					setRadioGroupState(false, false, true, false, false, false);
					break;
				case 3:
					if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
						improve_info_current_selected.setText("选择您的年收入（万）");
					} else {
						improve_info_current_selected.setText("选择您的最高学历");
					}
					improve_info_location_layout.setVisibility(View.GONE);
					setRadioGroupState(false, false, false, true, false, false);
					break;
				case 4:
					if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
						improve_info_current_selected.setText("选择您的婚姻状况");
					} else {
						improve_info_current_selected.setText("选择您的约会意向");
					}
					improve_info_location_layout.setVisibility(View.GONE);
					setRadioGroupState(false, false, false, false, true, false);
					break;
				case 5:
					improve_info_current_selected.setText("选择您当前所处的位置");
					improve_info_location_layout.setVisibility(View.VISIBLE);
					setRadioGroupState(false, false, false, false, false, true);
					break;
				default:
					break;
				}
			}

		});

		// The chosen location is shown and stored on the application, where doImproveInfo reads it
		// as the address field.
		improve_info_sixth_layout.setOnSelectListener(new ImproveInfoSixthLayout.OnItemSelectListener() {

			@Override
			public void getValue(String distance) {

				current_location.setText(distance);
				SimpleLoveApplication.getAppInstance().setAddress(distance);
			}
		});

		// Each page builds its own content only after the listeners above are in place.
		improve_info_first_layout.initView();
		improve_info_second_layout.initView();
		improve_info_third_layout.initView();
		improve_info_fouth_layout.initView();
		improve_info_fivth_layout.initView();
		improve_info_sixth_layout.initView();
	}

	/**
	 * Shared by every tab: the tag set in viewInit is the page index, so tab 3 opens page 3 with a
	 * smooth scroll.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			// 打开页卡
			improve_info_pager.setCurrentItem(pos, true);
		}
	};

	/**
	 * Skipped when the path is empty; otherwise it sets the flag first so mHandler knows the next
	 * success reply belongs to this upload.
	 */
	private void doUploadCropedUserPoster() {
		if (!poster_path.equals("")) {
			isUploadCropedPoster = true;
			new HttpFileConnectionUtils(context, mHandler).post("https://api.app.example:9099/uploadMedia", "1", poster_path,
					"", "", "1");
		}
	}

	/**
	 * Second link of the upload chain, started only from mHandler after the cropped upload
	 * succeeds; its second argument is "2" where the cropped upload passes "1".
	 */
	private void doUploadEntireUserPoster() {
		isUploadEntirePoster = true;
		new HttpFileConnectionUtils(context, mHandler).post("https://api.app.example:9099/uploadMedia", "2",
				SimpleLoveApplication.getAppInstance().getMyPosterPath(), "", "", "1");
	}

	/**
	 * Assumes exactly six tabs; getChildAt returns null for an index past the last child, which
	 * would throw here.
	 */
	private void setRadioGroupState(boolean selected_0, boolean selected_1, boolean selected_2, boolean selected_3,
			boolean selected_4, boolean selected_5) {
		titleGroup.getChildAt(0).setSelected(selected_0);
		titleGroup.getChildAt(1).setSelected(selected_1);
		titleGroup.getChildAt(2).setSelected(selected_2);
		titleGroup.getChildAt(3).setSelected(selected_3);
		titleGroup.getChildAt(4).setSelected(selected_4);
		titleGroup.getChildAt(5).setSelected(selected_5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics sessions are paired: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back does not return to the previous screen; it ends through exit instead.
		this.exit();
	}
	
	/**
	 * finishAllActivity is called before the transition so the slide-right animation applies to
	 * this closing screen.
	 */
	private void exit() {
		
		this.finishAllActivity();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_improve_info_next_step:
			doImproveInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * Receives HTTP results and the page-advance message on the main thread; the flags decide
	 * which request a success reply belongs to.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR:
				// Uploads run alone, so a failure while their flags are set is theirs.
				isUploadCropedPoster = false;
				isUploadEntirePoster = false;
				if (context != null) {
					if (loadingDlg.isShowing())
						loadingDlg.dismiss();
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener() {

						@Override
						public void confirm() {

						}

						@Override
						public void cancel() {

						}
					});
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED:
				// Strips a leading byte order mark so JSONObject can parse the body.
				String result = JsonTokener((String) msg.obj);
				try {
					// A null body becomes "", which makes JSONObject throw. The catch then
					// handles the reply as a failed request (what 1).
					JSONObject jObject = new JSONObject(result == null ? "" : result.trim());
					// A missing "msg" key makes getString throw, which falls into the catch below.
					if ("success".equals(jObject.getString("msg"))) {
						
						// Checked before the upload branches so that an upload reply, which clears
						// its own flag below, is never taken as the profile update's reply; e.g.
						// the full-poster reply clears its flag and calls doImproveInfo, and only
						// the next reply reaches home.
						if (isImproveInfo && !isUploadCropedPoster && !isUploadEntirePoster) {
							isImproveInfo = false;
							goToHomePage();
						}
						
						// Cropped success starts the full upload; full success releases a profile
						// update the user already asked for.
						if (isUploadCropedPoster) {
							isUploadCropedPoster = false;
							doUploadEntireUserPoster();
						} else if (isUploadEntirePoster) {
							isUploadEntirePoster = false;
							// The profile update waited for this reply.
							if (isImproveInfo)
								doImproveInfo();
						}
					} else if ("fail".equals(jObject.getString("msg"))) {
						// A "fail" reply ends any upload chain; any other msg value is ignored
						// without a dialog.
						isUploadCropedPoster = false;
						isUploadEntirePoster = false;
						if (loadingDlg.isShowing())
							loadingDlg.dismiss();
						CustomDialog.showRadioDialog(context, "完善资料失败,请重试", new CustomDialog.DialogClickListener() {

							@Override
							public void confirm() {

							}

							@Override
							public void cancel() {

							}
						});
					}
				} catch (JSONException e) {
					if (loadingDlg.isShowing())
						loadingDlg.dismiss();
					e.printStackTrace();
					// Reposted to this handler so a parse failure shows the same error dialog as a
					// network error.
					mHandler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
				}
				break;
			case GO_TO_NEXT_PAGER_ITEM:
				// The target page index comes from the application, not from the message.
				improve_info_pager.setCurrentItem(SimpleLoveApplication.getAppInstance().getNextPagerItem(), true);
				break;
			}
		}

	};
	
	/**
	 * Dismisses the dialog before leaving, starts the home activity and finishes this one with a
	 * slide-left transition.
	 */
	private void goToHomePage() {

		if (loadingDlg.isShowing())
			loadingDlg.dismiss();
		// Clears the login state flag and calls finishMainActivity before starting a fresh
		// MainActivity.
		SimpleLoveApplication.getAppInstance().setLoginAcountState(false);
		SimpleLoveApplication.getAppInstance().finishMainActivity();
		Intent homepage = new Intent(context, MainActivity.class);
		startActivity(homepage);
		MobclickAgent.onEvent(context, "PageHomePage");
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@SuppressWarnings("static-access")
	private void doImproveInfo() {

		// "0" marks an unset value; age, height and weight must all be set before anything is sent
		// or queued.
		if (!SimpleLoveApplication.getAppInstance().getAge().equals("0")
				&& !SimpleLoveApplication.getAppInstance().getHeight().equals("0")
				&& !SimpleLoveApplication.getAppInstance().getWeight().equals("0")) {

			if (!loadingDlg.isShowing())
				loadingDlg.show();
			// The flag is set before the early return so mHandler calls doImproveInfo again once
			// the full-poster reply arrives.
			isImproveInfo = true;
			// While a poster upload runs, the update is sent after its reply (see mHandler).
			if (isUploadCropedPoster || isUploadEntirePoster)
				return;
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

			// 年龄
			if (SimpleLoveApplication.getAppInstance().getAge().equals("50岁以上")) {
				// Open-ended choice maps to a fixed number; otherwise the unit is cut off, e.g.
				// "25岁" splits to "25".
				list.add(new BasicNameValuePair("age", "100"));
			} else {
				list.add(new BasicNameValuePair("age", SimpleLoveApplication.getAppInstance().getAge().split("岁")[0]));
			}
			// 身高
			if (SimpleLoveApplication.getAppInstance().getHeight().equals("180cm以上")) {
				// Same pattern: "180cm以上" becomes "200", while "170cm" becomes "170"; for weight
				// "75kg以上" becomes "100" and "60kg" becomes "60".
				list.add(new BasicNameValuePair("height", "200"));
			} else {
				list.add(new BasicNameValuePair("height", SimpleLoveApplication.getAppInstance().getHeight().split("cm")[0]));
			}
			// 体重
			if (SimpleLoveApplication.getAppInstance().getWeight().equals("75kg以上")) {
				list.add(new BasicNameValuePair("weight", "100"));
			} else {
				list.add(new BasicNameValuePair("weight", SimpleLoveApplication.getAppInstance().getWeight().split("kg")[0]));
			}
			// Male profiles send income and marriage; others send education and date intention,
			// matching tabs 4 and 5.
			if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
				// 收入
				if (SimpleLoveApplication.getAppInstance().getIncome().equals("500万以上")) {
					// "500万以上" maps to "1000"; any other value keeps its text before "万", e.g.
					// "20万" gives "20".
					list.add(new BasicNameValuePair("income", "1000"));
				} else {
					list.add(new BasicNameValuePair("income", SimpleLoveApplication.getAppInstance().getIncome().split("万")[0]));
				}
				// 婚姻
				if (SimpleLoveApplication.getAppInstance().getMarriage().equals("未婚")) {
					// Marriage is coded as "1" or "2"; any other value is sent as an empty string.
					list.add(new BasicNameValuePair("marriage", "1"));
				} else if (SimpleLoveApplication.getAppInstance().getMarriage().equals("已婚")) {
					list.add(new BasicNameValuePair("marriage", "2"));
				} else {
					list.add(new BasicNameValuePair("marriage", ""));
				}
			} else {
				// 学历
				list.add(new BasicNameValuePair("education", SimpleLoveApplication.getAppInstance().getEducation()));

				// 约会意向
				list.add(new BasicNameValuePair("datetype", SimpleLoveApplication.getAppInstance().getDateIntention()));
			}
			// 地址
			list.add(new BasicNameValuePair("address", SimpleLoveApplication.getAppInstance().getAddress()));
			// Reply goes to mHandler; with isImproveInfo set and no upload flag set, a success
			// reply opens the home page.
			new HttpConnectionUtils(context, mHandler).post("https://api.app.example:9099/updateInfo", list);
		} else {
			// Only the first unset value is reported, and the pager jumps to its page (0, 1 or 2).
			if (SimpleLoveApplication.getAppInstance().getAge().equals("0")) {
				CustomDialog.showRadioDialog(context, "请选择年龄", new CustomDialog.DialogClickListener() {

					@Override
					public void confirm() {

					}

					@Override
					public void cancel() {

					}
				});
				improve_info_pager.setCurrentItem(0, true);
			} else if (SimpleLoveApplication.getAppInstance().getHeight().equals("0")) {
				CustomDialog.showRadioDialog(context, "请选择身高", new CustomDialog.DialogClickListener() {

					@Override
					public void confirm() {

					}

					@Override
					public void cancel() {

					}
				});
				improve_info_pager.setCurrentItem(1, true);
			} else if (SimpleLoveApplication.getAppInstance().getWeight().equals("0")) {
				CustomDialog.showRadioDialog(context, "请选择体重", new CustomDialog.DialogClickListener() {

					@Override
					public void confirm() {

					}

					@Override
					public void cancel() {

					}
				});
				improve_info_pager.setCurrentItem(2, true);

			}
		}
	}

	/**
	 * Returns the input without its first character only when that character is a byte order mark;
	 * null passes through unchanged and is handled by the caller.
	 */
	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	@Override
	public void doMethod() {
		// Posts the page-advance message 200 ms later rather than moving the pager within the
		// callback itself.
		mHandler.sendEmptyMessageDelayed(GO_TO_NEXT_PAGER_ITEM, 200);
	}
}
