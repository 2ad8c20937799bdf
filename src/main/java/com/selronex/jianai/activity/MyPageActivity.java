/*
 * Shows a member's personal page: the current user's own page when from_where is 1, or another
 * member's page when it is 2. The page has a header with the poster, the cover, the name and
 * stats, and a three-tab ViewPager of fragments. Data comes from two chained GET requests whose
 * replies all arrive in myPageHandler. The homepage reply fills in the name and stats, then starts
 * the media request, whose JSON array sets the poster and cover images and their review badges.
 * The isGetHomepageInfo and isGetMediaInfo flags tell the handler which reply it is parsing. The
 * shared ActivitiesCallBack lets other code ask this page to reload its images through doMethod.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.FragmentMyPageAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.fragment.MyPageDateFragment;
import com.selronex.jianai.fragment.MyPageFileFragment;
import com.selronex.jianai.fragment.MyPagePhotoFragment;
import com.selronex.jianai.fragment.OppositeMemberDateFragment;
import com.selronex.jianai.fragment.OppositeMemberFileFragment;
import com.selronex.jianai.fragment.OppositeMemberPhotoFragment;
import com.selronex.jianai.util.ActivitiesCallBack;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CircularImageView;
import com.selronex.jianai.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyPageActivity extends BaseActivity implements View.OnClickListener,
		ActivitiesCallBack.OnMethodCallback {
	private final static String TAG = "MyPageActivity";
	private Context context;
	private RelativeLayout my_page_tab_layout;
	private FrameLayout my_page_first_layout;
	private LinearLayout my_page_second_layout;
	private Button btn_mypage_return;
	private ImageView my_page_cover, poster_review, cover_review;
	private CircularImageView my_page_poster;
	private TextView my_page_user_name, tv_my_page_file, tv_my_page_photo,
			tv_my_page_date, tv_my_page_edit, user_trend;
	private ViewPager viewPager;
	/**
	 * Holds three pages in tab order (file, photo, date), built in dataInit before viewInit hands
	 * the list to the pager adapter; it stays empty if from_where is neither 1 nor 2.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Kept separately so onActivityResult can forward results to it; it is created for both values
	 * of from_where but only added to the pager list on the own page.
	 */
	private Fragment myPagePhotoFragment;
	/**
	 * regdays and trend are copied from the homepage reply only to build the stats line in
	 * doRefreshMyPageInfo.
	 */
	private int from_where, regdays, trend;
	private String nickname;
	/**
	 * Start empty and are filled from the media reply; the edit screen receives whatever they hold
	 * when it is opened.
	 */
	private String poster_path = "", background_path = "";
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Each flag is set just before its request is sent and cleared by the handler when the
	 * matching reply is consumed; the handler checks isGetMediaInfo first, so any reply is read as
	 * the media array while that flag is set.
	 */
	private boolean isGetHomepageInfo = false, isGetMediaInfo = false,
			isUploadImg = false;
	/**
	 * A shared singleton; registering this activity lets outside callers trigger doMethod.
	 */
	private ActivitiesCallBack mBridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// While an image loads, when its URI is empty, or when loading fails, a plain white colour
		// is shown; RGB_565 uses two bytes per pixel instead of four to cut memory.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.color_white)
				.showImageForEmptyUri(R.color.color_white)
				.showImageOnFail(R.color.color_white).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mBridge = ActivitiesCallBack.getInstance();
		mBridge.setOnMethodCallback(this);
		setContentView(R.layout.my_page_main);

		// Must run first, because dataInit and viewInit both branch on from_where.
		intentInit();

		dataInit();

		viewInit();
	}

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

	private void intentInit() {
		// Requires the launching intent to carry extras; if the key is missing, getInt returns 0
		// and neither page variant is built.
		from_where = getIntent().getExtras().getInt("from_where");
	}

	private void dataInit() {
		// Only sends the request; the reply is handled later in myPageHandler, which then starts
		// the media request.
		doGetHomepageInfo();
		myPagePhotoFragment = new MyPagePhotoFragment();
		if (1 == from_where) {
			fragments.add(new MyPageFileFragment());
			fragments.add(myPagePhotoFragment);
			fragments.add(new MyPageDateFragment());
		} else if (2 == from_where) {
			fragments.add(new OppositeMemberFileFragment());
			fragments.add(new OppositeMemberPhotoFragment());
			fragments.add(new OppositeMemberDateFragment());
		}
	}

	/**
	 * Both branches send the current user's id; for another member's page the target's id is added
	 * as memberId.
	 */
	private void doGetHomepageInfo() {
		isGetHomepageInfo = true;
		if (1 == from_where) {// 自己的个人页面请求信息
			new HttpConnectionUtils(context, myPageHandler).get("http://api.sample-host.example:9090/homepage?memberId="
					+ SimpleLoveApplication.getAppInstance().getUid());
		} else if (2 == from_where) {// 对方的个人页面请求信息
			new HttpConnectionUtils(context, myPageHandler).get("http://api.sample-host.example:9090/homepage?myUid="
					+ SimpleLoveApplication.getAppInstance().getUid()
					+ "&memberId="
					+ SimpleLoveApplication.getAppInstance()
							.getOppositeMemberId());
		}
	}

	/**
	 * Called only after the homepage reply has been consumed, or from doMethod; it uses the same
	 * query scheme as doGetHomepageInfo.
	 */
	private void doGetMediaInfo() {
		isGetMediaInfo = true;
		if (1 == from_where) {
			new HttpConnectionUtils(context, myPageHandler).get("http://api.sample-host.example:9090/mediainfo?memberId="
					+ SimpleLoveApplication.getAppInstance().getUid());
		} else if (2 == from_where) {
			new HttpConnectionUtils(context, myPageHandler).get("http://api.sample-host.example:9090/mediainfo?myUid="
					+ SimpleLoveApplication.getAppInstance().getUid()
					+ "&memberId="
					+ SimpleLoveApplication.getAppInstance()
							.getOppositeMemberId());
		}
	}

	private void viewInit() {
		my_page_tab_layout = (RelativeLayout) findViewById(R.id.my_page_tab_layout);
		// Heights are fractions of the screen height; for example, on a 1920-pixel-high screen
		// this gives 130 (1920 × 0.068 = 130.56, truncated), the header 672 and the tab bar 134.
		my_page_tab_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance()
								.getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.068f)));

		my_page_first_layout = (FrameLayout) findViewById(R.id.my_page_first_layout);
		my_page_first_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance()
								.getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.35f)));

		my_page_second_layout = (LinearLayout) findViewById(R.id.my_page_second_layout);
		my_page_second_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance()
								.getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.07f)));

		btn_mypage_return = (Button) findViewById(R.id.my_page_return);
		btn_mypage_return.setOnClickListener(this);

		my_page_cover = (ImageView) findViewById(R.id.my_page_cover);
		my_page_cover.setLayoutParams(new FrameLayout.LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance()
						.getScreenHeight() * 0.35f)));
		// The stock cover is decoded at about a third of the screen size, for example 360 × 640 on
		// a 1080 × 1920 screen, which saves memory.
		my_page_cover.setImageBitmap(FileUtils.getBitmapConsideringSize(
				context.getResources(), R.drawable.mypage_bg, SimpleLoveApplication.getAppInstance()
						.getScreenWidth() / 3, SimpleLoveApplication.getAppInstance()
						.getScreenHeight() / 3));

		my_page_poster = (CircularImageView) findViewById(R.id.my_page_poster);
		// A square sized by screen height, for example 192 × 192 on a 1920-pixel-high screen.
		my_page_poster
				.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.1f),
						(int) (SimpleLoveApplication.getAppInstance()
								.getScreenHeight() * 0.1f)));

		cover_review = (ImageView) findViewById(R.id.cover_review);
		poster_review = (ImageView) findViewById(R.id.poster_review);

		my_page_user_name = (TextView) findViewById(R.id.my_page_user_name);

		tv_my_page_file = (TextView) findViewById(R.id.my_page_file);
		tv_my_page_file.setOnClickListener(this);
		// Matches the pager's first page (index 0) before the user taps or swipes.
		tv_my_page_file.setSelected(true);

		tv_my_page_photo = (TextView) findViewById(R.id.my_page_photo);
		tv_my_page_photo.setOnClickListener(this);

		tv_my_page_date = (TextView) findViewById(R.id.my_page_date);
		tv_my_page_date.setOnClickListener(this);

		user_trend = (TextView) findViewById(R.id.user_trend);

		tv_my_page_edit = (TextView) findViewById(R.id.my_page_edit);
		// Stays disabled until setPageDefaultInfo or setMyPageInfo runs, so the edit screen only
		// opens after the media reply has set the image paths.
		tv_my_page_edit.setEnabled(false);
		if (1 == from_where) {
			tv_my_page_edit.setVisibility(View.VISIBLE);
			tv_my_page_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MyPageEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("poster_path", poster_path);
					bundle.putString("background_path", background_path);
					intent.putExtras(bundle);
					context.startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			});
		} else if (2 == from_where) {
			tv_my_page_edit.setVisibility(View.GONE);
		}

		viewPager = (ViewPager) findViewById(R.id.my_page_viewpager);
		FragmentMyPageAdapter adapter = new FragmentMyPageAdapter(
				getSupportFragmentManager(), viewPager, fragments);
		// Keeps the tab highlight in step when the user swipes; tab taps go the other way through
		// go2ViewPager. Indexes outside 0–2 leave the tabs unchanged.
		adapter.setOnExtraPageChangeListener(new FragmentMyPageAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				if (i == 0) {
					setTextSelectedState(true, false, false);
				} else if (1 == i) {
					setTextSelectedState(false, true, false);
				} else if (2 == i) {
					setTextSelectedState(false, false, true);
				}
			}
		});
	}

	private void setTextSelectedState(boolean file_selected,
			boolean photo_selected, boolean date_selected) {
		tv_my_page_file.setSelected(file_selected);
		tv_my_page_photo.setSelected(photo_selected);
		tv_my_page_date.setSelected(date_selected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_page_return:
			exit();
			break;

		case R.id.my_page_file:
			go2ViewPager(0, true, false, false);
			break;

		case R.id.my_page_photo:
			go2ViewPager(1, false, true, false);
			break;

		case R.id.my_page_date:
			go2ViewPager(2, false, false, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Moves the pager first, then sets each tab's selected state from the three flags, so exactly
	 * one tab is highlighted on a tap.
	 */
	private void go2ViewPager(int viewPager_index, boolean file_checked,
			boolean photo_checked, boolean date_checked) {
		viewPager.setCurrentItem(viewPager_index);
		tv_my_page_file.setSelected(file_checked);
		tv_my_page_photo.setSelected(photo_checked);
		tv_my_page_date.setSelected(date_checked);
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	/**
	 * The slide-right transition must be set right after finish so it replaces the default exit
	 * animation.
	 */
	private void exit() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@SuppressLint("HandlerLeak")
	private Handler myPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR:// 请求错误
				// Only a notice is shown; both buttons do nothing, and the request flags keep
				// their values.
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

			case HttpConnectionUtils.DID_SUCCEED:// 请求成功
				String datas = (String) msg.obj;
				// Strips a leading byte-order mark, which the JSON parsers below would otherwise
				// reject.
				datas = JsonTokener(datas);

				Log.i(TAG, datas);

				// Matches a reply that starts exactly with {"media":"empty" — "media" sits at
				// index 2 and "empty" at index 10 — and means there are no images, so defaults are
				// shown and nothing is parsed.
				if (datas.regionMatches(2, "media", 0, 5)
						&& datas.regionMatches(10, "empty", 0, 5)) {// 没有图片信息时只显示默认图片
					if (isGetMediaInfo) {
						isGetMediaInfo = false;
						setPageDefaultInfo();// 这里只要把图片的默认信息显示出来就可以了
					}
					return;
				}

				// The media reply is a JSON array, while the homepage and upload replies are
				// objects.
				if (isGetMediaInfo) {
					isGetMediaInfo = false;

					try {
						setMyPageInfo(new JSONArray(datas == null? "" : datas.trim()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						JSONObject jObject = new JSONObject(datas == null? "" : datas.trim());
						// An object with a "msg" key is treated as an upload acknowledgement and
						// starts no further request.
						if (jObject.has("msg")) {// 是上传图片成功之后的信息返回
							String succMsg = jObject.getString("msg");
							if (succMsg.equals("success")) {
								if (isUploadImg) {
									isUploadImg = false;
								}
							}
						} else {// 是个人信息数据
							// Only the first homepage reply is applied; clearing the flag before
							// doGetMediaInfo sets its own flag keeps the next reply from taking
							// this branch.
							if (isGetHomepageInfo) {
								isGetHomepageInfo = false;
								doRefreshMyPageInfo(jObject);
								doGetMediaInfo();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private String JsonTokener(String str) {
		if (str != null) {
			if (str.startsWith("" + '\ufeff')) {
				str = str.substring(1);
			}
		}
		return str;
	}

	/**
	 * Hides both review badges and resets only the poster; the cover keeps its current image. It
	 * also enables the edit button.
	 */
	private void setPageDefaultInfo() {//设置默认的图片信息
		poster_review.setVisibility(View.GONE);
		cover_review.setVisibility(View.GONE);
		if (1 == from_where) {
			if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
				my_page_poster.setImageResource(R.drawable.man_poster_default);// 设置男生的海报图
			} else {
				my_page_poster.setImageResource(R.drawable.lady_poster_default);// 设置女生的海报图
			}
		} else if (2 == from_where) {
			// On another member's page the gender comes from the member id: an id whose first
			// digit is 1 gets the man default, and any other id gets the lady default.
			if (String.valueOf(
					SimpleLoveApplication.getAppInstance()
							.getOppositeMemberId()).substring(0, 1)
					.equals("1")) {
				my_page_poster.setImageResource(R.drawable.man_poster_default);// 设置男生的海报图
			} else {
				my_page_poster.setImageResource(R.drawable.lady_poster_default);// 设置女生的海报图
			}
		}
		tv_my_page_edit.setEnabled(true);
	}

	/**
	 * Each array element is read by "type": 1 is the poster and 6 is the cover, and other types
	 * are ignored. optInt returns 0 for a missing key, so an entry without "approved" is treated
	 * as 0.
	 */
	private void setMyPageInfo(JSONArray jsonArray) throws JSONException {
		// Resetting first means that a reply with no poster entry still leaves the default poster
		// shown.
		setPageDefaultInfo();// 先把数据还原成默认的图片
		for (int i = 0; i < jsonArray.length(); i++) {
			if (1 == jsonArray.optJSONObject(i).optInt("type")) {
				poster_path = jsonArray.optJSONObject(i).optString("path");
				if ("".equals(poster_path)) {
					setPageDefaultInfo();
				} else {
					if (1 == from_where) {
						// On the own page, approved -1 shows the pending icon and 0 shows the
						// failed icon; any other value hides the badge. The image is loaded in
						// every case.
						if (-1 == jsonArray.optJSONObject(i).optInt("approved")) {
							poster_review.setBackgroundResource(R.drawable.image_review_icon);
							poster_review.setVisibility(View.VISIBLE);
						} else if (jsonArray.optJSONObject(i).optInt("approved") == 0) {
							poster_review.setBackgroundResource(R.drawable.image_review_fail_icon);
							poster_review.setVisibility(View.VISIBLE);
						} else {
							poster_review.setVisibility(View.GONE);
						}
						imageLoader.displayImage(
								"http://img.sample-host.example:9091/"
										+ poster_path, my_page_poster, options);
					} else if (2 == from_where) {
						// On another member's page only approved images (1) are loaded; -1
						// restores the default, and any other value leaves the poster as it is.
						if (-1 == jsonArray.optJSONObject(i).optInt("approved")) {
							poster_review.setVisibility(View.GONE);
							setPageDefaultInfo();
						} else if (1 == jsonArray.optJSONObject(i)
								.optInt("approved")) {
							poster_review.setVisibility(View.GONE);
							imageLoader.displayImage(
									"http://img.sample-host.example:9091/"
											+ poster_path, my_page_poster,
									options);
						}
					}
				}
			} else if (6 == jsonArray.optJSONObject(i).optInt("type")) {
				background_path = jsonArray.optJSONObject(i).optString("path");
				// An empty cover path is skipped, so the stock cover set in viewInit stays.
				if (!"".equals(background_path)) {
					if (1 == from_where) {
						if (-1 == jsonArray.optJSONObject(i).optInt("approved")) {
							cover_review.setBackgroundResource(R.drawable.image_review_icon);
							cover_review.setVisibility(View.VISIBLE);
						} else if (jsonArray.optJSONObject(i).optInt("approved") == 0) {
							cover_review.setBackgroundResource(R.drawable.image_review_fail_icon);
							cover_review.setVisibility(View.VISIBLE);
						} else {
							cover_review.setVisibility(View.GONE);
						}
						imageLoader.displayImage(
								"http://img.sample-host.example:9091/"
										+ background_path, my_page_cover,
								options);
					} else if (2 == from_where) {
						// As for the poster, only approved covers are shown on another member's
						// page, but -1 does not reset the cover.
						if (-1 == jsonArray.optJSONObject(i).optInt("approved")) {
							cover_review.setVisibility(View.GONE);
						} else if (1 == jsonArray.optJSONObject(i)
								.optInt("approved")) {
							cover_review.setVisibility(View.GONE);
							imageLoader.displayImage(
									"http://img.sample-host.example:9091/"
											+ background_path, my_page_cover,
									options);
						}
					}
				}
			}
		}
		tv_my_page_edit.setEnabled(true);
	}

	private void doRefreshMyPageInfo(JSONObject jObject) throws JSONException {
		// Fields are applied only when the reply has no "profile" key; each part is set only if
		// all its keys are present.
		if (!jObject.has("profile")) {// 个人页面的数据第一次请求处理
			if (jObject.has("nickname")) {
				nickname = jObject.getString("nickname");
				my_page_user_name.setText(nickname);
				if (2 == from_where) {
					// Stores the nickname on the application so other screens can read it; this
					// happens only on another member's page.
					SimpleLoveApplication.getAppInstance()
							.setOppositeMemberNickname(nickname);
				}
			}
			if (jObject.has("regdays") && jObject.has("trend")) {
				regdays = jObject.getInt("regdays");
				trend = jObject.getInt("trend");
				// For example, regdays 12 and trend 3 give "已加入12天  3条动态".
				user_trend.setText("已加入" + regdays + "天  " + trend + "条动态");
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Only successful results with request code 1 are forwarded to the photo fragment; the
			// super call still runs for every result.
			if (1 == requestCode) {
				myPagePhotoFragment.onActivityResult(requestCode, resultCode,
						data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void doMethod() {
		// Called through the ActivitiesCallBack bridge; only the images are reloaded, not the name
		// or stats.
		doGetMediaInfo();// 重新请求图片信息
	}
}
