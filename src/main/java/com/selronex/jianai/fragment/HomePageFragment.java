/*
 * Shows a paged, pull-to-refresh list of members, fetched by POST either unfiltered or with
 * criteria returned from a filter screen. onRefresh and onLoadMore set a mode flag (isRefreshing
 * or isLoadingMore) and adjust page_index. They then pick doGetMember or doGetFilterMember from
 * the login state, the gender and whether any filter differs from 不限. Both request methods set
 * their own flag (isMemberGot or isFilterMemberGot) and post through HttpConnectionUtils with the
 * shared handler. The handler reads these flags to finish the pull view, append parsed members
 * through setMemberList, or show the empty-result layout.
 */
package com.selronex.jianai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.PublishDateActivity;
import com.selronex.jianai.activity.UserChosenActivity;
import com.selronex.jianai.activity.UserFilterActivity;
import com.selronex.jianai.adapter.HomepageMemberAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.HomepageMemberInfo;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anonymous Handler subclass below keeps an implicit reference to this fragment, which is what
 * this lint suppression silences.
 */
@SuppressLint("HandlerLeak")
public class HomePageFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {

	private static final String TAG = "HomePageFragment";
	
	/**
	 * Cached root view, so later onCreateView calls return the same hierarchy without inflating
	 * again or repeating the first request.
	 */
	private View view;
	private TextView tv_publish;
	private TextView tv_filter;
	private ListView home_page_friends_list;
	private PullToRefreshLayout pull_refresh_view;
	/**
	 * The same list instance is handed to the adapter. setMemberList appends to it, and a refresh
	 * or a new filter result empties it first.
	 */
	private ArrayList<HomepageMemberInfo> memberInfo;
	private HomepageMemberAdapter memberAdapter;
	/**
	 * Page sent as "index". onRefresh and a new filter result reset it to 0, and onLoadMore
	 * increments it before requesting; a load-more that fails or cannot be read takes it back.
	 */
	private int page_index;
	/**
	 * Filter fields hold the text picked in the filter screen, and 不限 means no constraint. Which
	 * of them count depends on gender: education, job and date intention apply only to 男, and
	 * marriage and year revenue only to 女.
	 */
	private String filter_age = "不限";
	private String filter_tall = "不限";
	private String filter_weight = "不限";
	private String filter_education = "不限";
	private String filter_marriage = "不限";
	private String filter_photo = "不限";
	private String filter_year_revenue = "不限";
	private String filter_video_authentic = "不限";
	private String filter_job_authentic = "不限";
	private String filter_date_intention = "不限";
	private String filter_city = "不限";
	/**
	 * Set by the request method that was last called and read by the handler to choose how to
	 * parse the response; cleared once that response or an error arrives.
	 */
	private boolean isMemberGot = false;
	private boolean isFilterMemberGot = false;
	private boolean isRefreshFromActivityResult = false;
	/**
	 * Mode flags set by onRefresh and onLoadMore, telling the handler which pull-view finish call
	 * to make and whether page_index must be rolled back.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private TextView tv_title;
	private LinearLayout home_page_no_user_layout;
	private ImageView home_page_no_user_pic;
	/**
	 * Request code matched in onActivityResult so that only the filter screen's result triggers a
	 * filtered reload.
	 */
	private static final int REQUEST_FILTER_DATA = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private RelativeLayout homepage_tab_layout;
	private TextView no_user_tip;
	private LinearLayout refresh_view_layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Everything in this block runs once per fragment instance, because later calls find view
		// already set.
		if (null == view) {
			view = inflater.inflate(R.layout.home_page_main, container, false);
			
			memberInfo = new ArrayList<HomepageMemberInfo>();
			memberAdapter = new HomepageMemberAdapter(getActivity(),
					memberInfo);

			// Requests page 0 (page_index starts at 0) as soon as the list and adapter exist, with
			// isMemberGot marking the response as a member array.
			doGetMember();
			
			home_page_no_user_layout = (LinearLayout) view.findViewById(R.id.home_page_no_user_layout);
			
			refresh_view_layout = (LinearLayout) view.findViewById(R.id.refresh_view_layout);
			// Sizes the refresh area to full screen width and 82% of screen height; on a 1920 px
			// tall screen that is 1920 * 0.82 = 1574.4, truncated to 1574.
			LinearLayout.LayoutParams refresh_view_layout_params = new LinearLayout.LayoutParams(
					SimpleLoveApplication.getAppInstance().getScreenWidth(),
					(int) (SimpleLoveApplication.getAppInstance()
							.getScreenHeight() * 0.82f));
			refresh_view_layout.setLayoutParams(refresh_view_layout_params);
			
			homepage_tab_layout = (RelativeLayout) view.findViewById(R.id.homepage_tab_layout);
			// The tab bar gets 6.8% of screen height; 1920 * 0.068 = 130.56, cast down to 130 px.
			LinearLayout.LayoutParams homepage_tab_layout_params = new LinearLayout.LayoutParams(
					SimpleLoveApplication.getAppInstance().getScreenWidth(),
					(int) (SimpleLoveApplication.getAppInstance()
							.getScreenHeight() * 0.068f));
			homepage_tab_layout.setLayoutParams(homepage_tab_layout_params);
			
			home_page_friends_list = (ListView) view
					.findViewById(R.id.home_page_friends_list);
			home_page_friends_list.setAdapter(memberAdapter);
			
			pull_refresh_view = (PullToRefreshLayout) view.findViewById(R.id.home_page_pull_refresh_view);
			pull_refresh_view.setOnRefreshListener(this);
			
			tv_publish = (TextView) view.findViewById(R.id.home_page_publish);
			tv_publish
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When getLoginAcountState is true, both this button and the filter
							// button open UserChosenActivity instead of their own screen.
							if (SimpleLoveApplication.getAppInstance()
									.getLoginAcountState() == true) {
								Intent chosen_up_intent = new Intent(
										getActivity(), UserChosenActivity.class);
								getActivity().startActivity(chosen_up_intent);
								getActivity().overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);
							} else {
								Intent publish_date_intent = new Intent(
										getActivity(),
										PublishDateActivity.class);
								// Sex is 0 for 男 and 1 for 女, each with needCallBack 2; any other
								// gender value sends only the isPublishDteFromHomepage flag.
								Bundle publish_date_bundle = new Bundle();
								publish_date_bundle.putBoolean("isPublishDteFromHomepage", false);
								if (SimpleLoveApplication.getAppInstance()
										.getGender().equals("男")) {
									publish_date_bundle.putInt("Sex", 0);
									publish_date_bundle.putInt("needCallBack", 2);
								} else if (SimpleLoveApplication.getAppInstance()
										.getGender().equals("女")) {
									publish_date_bundle.putInt("Sex", 1);
									publish_date_bundle.putInt("needCallBack", 2);
								}
								publish_date_intent.putExtras(publish_date_bundle);
								getActivity().startActivity(publish_date_intent);
								getActivity().overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);
								MobclickAgent.onEvent(getActivity(),
										"PagePublish");
							}
						}
					});
			tv_filter = (TextView) view.findViewById(R.id.home_page_filter);
			tv_filter
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (SimpleLoveApplication.getAppInstance().getLoginAcountState() == true) {
								Intent chosen_up_intent = new Intent(getActivity(), UserChosenActivity.class);
								getActivity().startActivity(chosen_up_intent);
								getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							} else {
								// sex_type is 0 for 男 and 1 for every other gender value, unlike
								// the publish button, which sends nothing for other values.
								Intent filter_intent = new Intent(getActivity(), UserFilterActivity.class);
								Bundle filter_type_bundle = new Bundle();
								if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
									filter_type_bundle.putInt("sex_type", 0);
								} else {
									filter_type_bundle.putInt("sex_type", 1);
								}
								filter_intent.putExtras(filter_type_bundle);
								// Started from the fragment rather than the activity, so the
								// result is delivered to this fragment's onActivityResult with
								// REQUEST_FILTER_DATA.
								startActivityForResult(filter_intent, REQUEST_FILTER_DATA);
								getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								MobclickAgent.onEvent(getActivity(), "PageUserFilter");
							}
						}
					});
			tv_title = (TextView) view.findViewById(R.id.home_page_title);
			tv_title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the title scrolls the list back to its first row.
					home_page_friends_list.smoothScrollToPosition(0);
				}
			});
			
			no_user_tip = (TextView) view.findViewById(R.id.no_user_tip);
			home_page_no_user_pic = (ImageView) view.findViewById(R.id.home_page_no_user_pic);
			// Decodes the empty-result picture against a one-third-screen bound, e.g. 360 x 640 on
			// a 1080 x 1920 screen.
			home_page_no_user_pic.setImageBitmap(FileUtils.getBitmapConsideringSize(getActivity().getResources(), R.drawable.result_empty,
					SimpleLoveApplication.getAppInstance().getScreenWidth() / 3,
					SimpleLoveApplication.getAppInstance().getScreenHeight() / 3));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the filter screen counts; the flag makes doGetFilterMember clear
		// the list and restart at page 0.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_FILTER_DATA) {
			isRefreshFromActivityResult = true;
			getResult(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getResult(Intent data) {
		// Copies only the extras that belong to the user's gender, and any field not copied keeps
		// its previous value. If the gender is neither value, nothing is copied, but a filtered
		// request is still sent.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			filter_age = data.getStringExtra("age");
			filter_tall = data.getStringExtra("tall");
			filter_weight = data.getStringExtra("weight");
			filter_photo = data.getStringExtra("photo");
			filter_education = data.getStringExtra("education");
			filter_video_authentic = data
					.getStringExtra("video_authentic");
			filter_job_authentic = data
					.getStringExtra("job_authentic");
			filter_date_intention = data
					.getStringExtra("date_intention");
			filter_city = data.getStringExtra("city");
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			filter_age = data.getStringExtra("age");
			filter_tall = data.getStringExtra("tall");
			filter_weight = data.getStringExtra("weight");
			filter_photo = data.getStringExtra("photo");
			filter_marriage = data.getStringExtra("marriage");
			filter_year_revenue = data.getStringExtra("year_revenue");
			filter_video_authentic = data
					.getStringExtra("video_authentic");
			filter_city = data.getStringExtra("city");
		}
		doGetFilterMember();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void doGetMember() {
		// The unfiltered request carries only the page index.
		isMemberGot = true;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("index", "" + page_index));
		HttpConnectionUtils util = new HttpConnectionUtils(getActivity(),
				handler);
		util.post("https://api.dating-app.example:9099/members", params);
	}

	private void doGetFilterMember() {
		isFilterMemberGot = true;
		// A fresh filter result discards the shown members and paging, whereas a refresh or
		// load-more reuses the stored filters without touching this block.
		if (isRefreshFromActivityResult) {
			isRefreshFromActivityResult = false;
			page_index = 0;
			// removeAll with the list itself as argument empties it.
			memberInfo.removeAll(memberInfo);
			if (null != memberAdapter) {
				memberAdapter.setDate(memberInfo);
				memberAdapter.notifyDataSetChanged();
			}
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			// Age text is either 35岁以上, mapped to 35..100, or "min-max岁". For example, 25-30岁
			// splits on '-' into 25 and 30岁, and the second part is cut at 岁, giving ageMin 25 and
			// ageMax 30.
			if (!filter_age.equals("不限")) {
				if (filter_age.equals("35岁以上")) {
					params.add(new BasicNameValuePair("ageMax", "100"));
					params.add(new BasicNameValuePair("ageMin", "35"));
				} else {
					params.add(new BasicNameValuePair("ageMax", ""
							+ filter_age.split("\\-")[1].split("岁")[0]));
					params.add(new BasicNameValuePair("ageMin", ""
							+ filter_age.split("\\-")[0]));
				}
			}
			if (!filter_tall.equals("不限")) {
				// Height works the same way: 180cm以上 becomes 180..200, and 160-170cm gives
				// heightMin 160 and heightMax 170.
				if (filter_tall.equals("180cm以上")) {
					params.add(new BasicNameValuePair("heightMax", "200"));
					params.add(new BasicNameValuePair("heightMin", "180"));
				} else {
					params.add(new BasicNameValuePair("heightMax", ""
							+ filter_tall.split("\\-")[1].split("cm")[0]));
					params.add(new BasicNameValuePair("heightMin", ""
							+ filter_tall.split("\\-")[0]));
				}
			}
			if (!filter_weight.equals("不限")) {
				// Weight: 70kg以上 becomes 70..100, and 50-60kg gives weightMin 50 and weightMax 60.
				if (filter_weight.equals("70kg以上")) {
					params.add(new BasicNameValuePair("weightMax", "100"));
					params.add(new BasicNameValuePair("weightMin", "70"));
				} else {
					params.add(new BasicNameValuePair("weightMax", ""
							+ filter_weight.split("\\-")[1].split("kg")[0]));
					params.add(new BasicNameValuePair("weightMin", ""
							+ filter_weight.split("\\-")[0]));
				}
			}
			// Any chosen photo value other than 不限 is sent only as photo=1, and the same holds for
			// video below.
			if (!filter_photo.equals("不限")) {
				params.add(new BasicNameValuePair("photo", "1"));
			}
			if (!filter_education.equals("不限")) {
				params.add(new BasicNameValuePair("education", ""
						+ filter_education));
			}
			if (!filter_video_authentic.equals("不限")) {
				params.add(new BasicNameValuePair("video", "1"));
			}
			// Job text maps 学生 to 1, 模特 to 2 and 白领 to 3; any other value adds no job parameter.
			if (!filter_job_authentic.equals("不限")) {
				if (filter_job_authentic.equals("学生")) {
					params.add(new BasicNameValuePair("job", "1"));
				} else if (filter_job_authentic.equals("模特")) {
					params.add(new BasicNameValuePair("job", "2"));
				} else if (filter_job_authentic.equals("白领")) {
					params.add(new BasicNameValuePair("job", "3"));
				}
			}
			if (!filter_date_intention.equals("不限")) {
				params.add(new BasicNameValuePair("dateType", ""
						+ filter_date_intention));
			}
			// 同城 is replaced by the current location, or by the address when the location is
			// empty. Because the result is written back into filter_city, later refreshes and
			// load-mores send that resolved place rather than 同城.
			if (!filter_city.equals("不限")) {
				if (filter_city.equals("同城")) {
					Log.i(TAG, "filter_city is:" + filter_city);
					Log.i(TAG, "location is:" + SimpleLoveApplication.getAppInstance().getLocation());
					Log.i(TAG, "address is:" + SimpleLoveApplication.getAppInstance().getAddress());
					if (SimpleLoveApplication.getAppInstance().getLocation()
							.equals("")) {
						filter_city = SimpleLoveApplication.getAppInstance()
								.getAddress();
					} else {
						filter_city = SimpleLoveApplication.getAppInstance()
								.getLocation();
					}
				}
				params.add(new BasicNameValuePair("address", filter_city));
			}
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			if (!filter_age.equals("不限")) {
				if (filter_age.equals("35岁以上")) {
					params.add(new BasicNameValuePair("ageMax", "100"));
					params.add(new BasicNameValuePair("ageMin", "35"));
				} else {
					params.add(new BasicNameValuePair("ageMax", ""
							+ filter_age.split("\\-")[1].split("岁")[0]));
					params.add(new BasicNameValuePair("ageMin", ""
							+ filter_age.split("\\-")[0]));
				}
			}
			if (!filter_tall.equals("不限")) {
				if (filter_tall.equals("180cm以上")) {
					params.add(new BasicNameValuePair("heightMax", "200"));
					params.add(new BasicNameValuePair("heightMin", "180"));
				} else {
					params.add(new BasicNameValuePair("heightMax", ""
							+ filter_tall.split("\\-")[1].split("cm")[0]));
					params.add(new BasicNameValuePair("heightMin", ""
							+ filter_tall.split("\\-")[0]));
				}
			}
			if (!filter_weight.equals("不限")) {
				if (filter_weight.equals("70kg以上")) {
					params.add(new BasicNameValuePair("weightMax", "100"));
					params.add(new BasicNameValuePair("weightMin", "70"));
				} else {
					params.add(new BasicNameValuePair("weightMax", ""
							+ filter_weight.split("\\-")[1].split("kg")[0]));
					params.add(new BasicNameValuePair("weightMin", ""
							+ filter_weight.split("\\-")[0]));
				}
			}
			if (!filter_photo.equals("不限")) {
				params.add(new BasicNameValuePair("photo", "1"));
			}
			if (!filter_marriage.equals("不限")) {
				// Marriage maps 已婚 to 2 and 未婚 to 1; other values send nothing.
				if (filter_marriage.equals("已婚")) {
					params.add(new BasicNameValuePair("marriage", "2"));
				} else if (filter_marriage.equals("未婚")) {
					params.add(new BasicNameValuePair("marriage", "1"));
				}
			}
			if (!filter_year_revenue.equals("不限")) {
				// Income: 500万以上 becomes 500..1000, and 10-50万 gives incomeMin 10 and incomeMax
				// 50. An unescaped '-' splits the same way here, since it is not special outside a
				// character class.
				if (filter_year_revenue.equals("500万以上")) {
					params.add(new BasicNameValuePair("incomeMax", "1000"));
					params.add(new BasicNameValuePair("incomeMin", "500"));
				} else {
					params.add(new BasicNameValuePair("incomeMax", ""
							+ filter_year_revenue.split("-")[1].split("万")[0]));
					params.add(new BasicNameValuePair("incomeMin", ""
							+ filter_year_revenue.split("-")[0]));
				}
			}
			if (!filter_video_authentic.equals("不限")) {
				params.add(new BasicNameValuePair("video", "1"));
			}
			if (!filter_city.equals("不限")) {
				if (filter_city.equals("同城")) {
					Log.i(TAG, "filter_city is:" + filter_city);
					Log.i(TAG, "location is:" + SimpleLoveApplication.getAppInstance().getLocation());
					Log.i(TAG, "address is:" + SimpleLoveApplication.getAppInstance().getAddress());
					if (SimpleLoveApplication.getAppInstance().getLocation()
							.equals("")) {
						filter_city = SimpleLoveApplication.getAppInstance()
								.getAddress();
					} else {
						filter_city = SimpleLoveApplication.getAppInstance()
								.getLocation();
					}
				}
				params.add(new BasicNameValuePair("address", filter_city));
			}
		}
		// The page index is added after the filters, so the same criteria are sent for every page.
		params.add(new BasicNameValuePair("index", "" + page_index));
		HttpConnectionUtils util = new HttpConnectionUtils(getActivity(),
				handler);
		util.post("https://api.dating-app.example:9099/members", params);
	}

	// Strips a leading byte order mark from the response
	private String JsonTokener(String in) {
		// A leading BOM would make the startsWith("[]") test fail and the JSON constructors throw,
		// so it is removed before either is used.
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed request clears both request flags. A failed load-more also steps page_index
			// back, so the next load-more asks for the same page again.
			case HttpConnectionUtils.DID_ERROR:
				if (isFilterMemberGot) {
					isFilterMemberGot = false;
				}
				if (isMemberGot) {
					isMemberGot = false;
				}
				if (isRefreshing) {
					isRefreshing = false;
					pull_refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				}
				if (isLoadingMore) {
					isLoadingMore = false;
					page_index--;
					pull_refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				}

				break;
			case HttpConnectionUtils.DID_SUCCEED:
				// The JsonTokener call assumes msg.obj carries the response body as a String.
				String response = (String) msg.obj;
				response = JsonTokener(response);
				Log.i(TAG, response);

				try {
					// A member request expects a JSON array; any other response goes to the else
					// branch, which expects an object with a msg field.
					if (isMemberGot || isFilterMemberGot) {
						// The pull view is finished before parsing, so it is already closed if the
						// JSON below throws.
						if (isRefreshing) {
							pull_refresh_view
									.refreshFinish(PullToRefreshLayout.SUCCEED);
						}
						if (isLoadingMore) {
							pull_refresh_view
									.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						if (isFilterMemberGot) {
							isFilterMemberGot = false;
							// A body starting with [] is an empty page. During load-more nothing
							// changes on screen; otherwise the empty layout appears, with a tip
							// naming the opposite gender of the user.
							if (response.startsWith("[]")) {
								if (isLoadingMore) {

								} else {
									home_page_no_user_layout.setVisibility(View.VISIBLE);
									if (SimpleLoveApplication
											.getAppInstance().getGender()
											.equals("男")) {
										no_user_tip.setText("没有符合此条件的女士");
									} else {
										no_user_tip.setText("没有符合此条件的男士");
									}
								}
							} else {
								home_page_no_user_layout.setVisibility(View.GONE);
								// Parsed members are appended to memberInfo; the list was emptied
								// beforehand when this is a refresh or a new filter.
								setMemberList(new JSONArray(
										null == response ? "" : response
												.trim()));
							}
						}

						// Unfiltered responses are handled the same way as filtered ones.
						if (isMemberGot) {
							isMemberGot = false;
							if (response.startsWith("[]")) {
								if (isLoadingMore) {

								} else {
									home_page_no_user_layout.setVisibility(View.VISIBLE);
									if (SimpleLoveApplication
											.getAppInstance().getGender()
											.equals("男")) {
										no_user_tip.setText("没有符合此条件的女士");
									} else {
										no_user_tip.setText("没有符合此条件的男士");
									}
								}
							} else {
								home_page_no_user_layout.setVisibility(View.GONE);
								setMemberList(new JSONArray(
										null == response ? "" : response
												.trim()));
							}
						}

						// The mode flags are cleared only after both branches above have read
						// isLoadingMore.
						if (isRefreshing) {
							isRefreshing = false;
						}
						if (isLoadingMore) {
							isLoadingMore = false;
						}
					} else {
						// Object responses are judged by msg: success finishes the pull view as
						// succeeded and fail as failed, while any other msg value leaves it
						// untouched.
						JSONObject jObject = new JSONObject(
								null == response ? "" : response.trim());
						if ("success".equals(jObject
								.getString("msg"))) {
							if (isRefreshing) {
								isRefreshing = false;
								pull_refresh_view
										.refreshFinish(PullToRefreshLayout.SUCCEED);
							}
							if (isLoadingMore) {
								pull_refresh_view
										.loadmoreFinish(PullToRefreshLayout.SUCCEED);
							}

						} else if ("fail"
								.equals(jObject
										.getString("msg"))) {
							if (isRefreshing) {
								isRefreshing = false;
								pull_refresh_view
										.refreshFinish(PullToRefreshLayout.FAIL);
							}
							if (isLoadingMore) {
								isLoadingMore = false;
								pull_refresh_view
										.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
						}
					}
				} catch (JSONException e) {
					// On unparseable JSON the refresh mode is cleared, and a load-more gives back
					// its page increment, as in the error case.
					e.printStackTrace();
					isRefreshing = false;
					if (isLoadingMore) {
						isLoadingMore = false;
						page_index--;
					}
				}
				break;
			}
		}
	};

	/**
	 * An empty array shows a 已无更多数据 dialog whose buttons do nothing. Otherwise each element
	 * becomes a HomepageMemberInfo appended to memberInfo, and the adapter is refreshed once after
	 * the loop.
	 */
	private void setMemberList(JSONArray result) throws JSONException {

		if (result.length() == 0) {
			CustomDialog.showRadioDialog(getActivity(), "已无更多数据",
					new CustomDialog.DialogClickListener() {

						@Override
						public void confirm() {

						}

						@Override
						public void cancel() {

						}
					});
		} else {
			int jsonLength = result.length();
			for (int i = 0; i < jsonLength; i++) {
				HomepageMemberInfo memberItem = new HomepageMemberInfo();
				// With org.json's opt getters a missing key yields 0 for ints and "" for strings.
				// The fields guarded by has() below instead skip the setter and keep the bean's
				// default.
				memberItem.setUid(result.optJSONObject(i).optInt("uid"));

				memberItem.setVip(result.optJSONObject(i).optInt("vip"));
				
				if (result.optJSONObject(i).has("photo_not_allowed")) {
					memberItem.setPhotoVisibilityState(result.optJSONObject(i)
							.optInt("photo_not_allowed"));
				}
				memberItem.setPhoto(result.optJSONObject(i).optString("photo"));
				memberItem.setPhotoNumber(result.optJSONObject(i).optInt(
						"photo_number"));
				memberItem.setPhoneLooked(result.optJSONObject(i).optString(
						"phone_looked"));
				memberItem.setProfile(result.optJSONObject(i).optString(
						"profile"));
				memberItem.setNickname(result.optJSONObject(i).optString(
						"nickname"));
				memberItem.setAge(result.optJSONObject(i).optInt("age"));
				memberItem.setHeight(result.optJSONObject(i).optInt("height"));
				memberItem.setWeight(result.optJSONObject(i).optInt("weight"));
				if (result.optJSONObject(i).has("education")) {
					memberItem.setEducation(result.optJSONObject(i).optString(
							"education"));
				}
				if (result.optJSONObject(i).has("income")) {
					memberItem.setIncome(result.optJSONObject(i).optInt(
							"income"));
				}
				memberItem.setAddress(result.optJSONObject(i).optString(
						"address"));
				memberItem.setActiveLocation(result.optJSONObject(i).optString(
						"active_location"));
				memberItem.setActiveTime(result.optJSONObject(i).optString(
						"active_time"));
				memberItem.setLevel(result.optJSONObject(i).optString("level"));
				if (result.optJSONObject(i).has("jobtype")) {
					memberItem.setJobType(result.optJSONObject(i).optInt(
							"jobtype"));
				}
				memberItem.setMood(result.optJSONObject(i).optString("mood"));
				if (result.optJSONObject(i).has("datetype")) {
					memberItem.setDateType(result.optJSONObject(i).optString(
							"datetype"));
				}
				if (result.optJSONObject(i).has("datingType")) {
					memberItem.setDatingType(result.optJSONObject(i).optInt(
							"datingType"));						
				}
				// The presence of a dating key alone marks the member as having a date.
				if (result.optJSONObject(i).has("dating")) {
					memberItem.setDating(result.optJSONObject(i).optString(
							"dating"));
					memberItem.setDateStatus(true);
				}
				if (result.optJSONObject(i).has("datingId")) {
					memberItem.setDatingId(result.optJSONObject(i).optLong("datingId"));
				}
				if (result.optJSONObject(i).has("createAt")) {
					memberItem.setCreateAt(result.optJSONObject(i).optString("createAt"));						
				}
				if (result.optJSONObject(i).has("createBy")) {
					memberItem.setCreateBy(result.optJSONObject(i).optLong("createBy"));
				}
				if (result.optJSONObject(i).has("applyStatus")) {
					memberItem.setApplyStatus(result.optJSONObject(i).optInt(
							"applyStatus"));
				}
				if (result.optJSONObject(i).has("applyingId")) {
					memberItem.setApplyingId(result.optJSONObject(i).optLong("applyingId"));
				}
				memberInfo.add(memberItem);
			}
			memberAdapter.setDate(memberInfo);
			memberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Posting defers the reset and request to the view's message queue instead of running them
		// inside the pull callback.
		pull_refresh_view.post(new Runnable() {

			@Override
			public void run() {
				isRefreshing = true;
				page_index = 0;
				// Clears the list and the adapter before the page-0 request, so the old rows
				// vanish while the refresh is in flight.
				memberInfo.removeAll(memberInfo);
				if (null != memberAdapter) {
					memberAdapter.setDate(memberInfo);
					memberAdapter.notifyDataSetChanged();
				}

				// When getLoginAcountState is true, an unfiltered request is always made, ignoring
				// the stored filters.
				if (SimpleLoveApplication.getAppInstance().getLoginAcountState() == true) {
					doGetMember();
				} else {
					if (SimpleLoveApplication.getAppInstance().getGender()
							.equals("男")) {
						// For 男 the nine male-relevant filters are checked and for 女 the seven
						// female-relevant ones; any one that is not 不限 routes the request to
						// doGetFilterMember.
						if (filter_age.equals("不限") && filter_tall.equals("不限")
								&& filter_weight.equals("不限")
								&& filter_photo.equals("不限")
								&& filter_education.equals("不限")
								&& filter_video_authentic.equals("不限")
								&& filter_job_authentic.equals("不限")
								&& filter_date_intention.equals("不限")
								&& filter_city.equals("不限")) {
							doGetMember();
						} else {
							doGetFilterMember();
						}
					} else if (SimpleLoveApplication.getAppInstance()
							.getGender().equals("女")) {
						if (filter_age.equals("不限") && filter_tall.equals("不限")
								&& filter_weight.equals("不限")
								&& filter_photo.equals("不限")
								&& filter_marriage.equals("不限")
								&& filter_year_revenue.equals("不限")
								&& filter_video_authentic.equals("不限")
								&& filter_city.equals("不限")) {
							doGetMember();
						} else {
							doGetFilterMember();
						}
					}
				}
			}
		});
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pull_refresh_view.post(new Runnable() {

			@Override
			public void run() {
				isLoadingMore = true;
				// The page is advanced before the request; the error path and the JSON-failure
				// path step it back, so the page index only moves forward when a response is
				// parsed.
				page_index++;

				if (SimpleLoveApplication.getAppInstance().getLoginAcountState() == true) {
					doGetMember();
				} else {
					if (SimpleLoveApplication.getAppInstance().getGender()
							.equals("男")) {
						if (filter_age.equals("不限") && filter_tall.equals("不限")
								&& filter_weight.equals("不限")
								&& filter_photo.equals("不限")
								&& filter_education.equals("不限")
								&& filter_video_authentic.equals("不限")
								&& filter_job_authentic.equals("不限")
								&& filter_date_intention.equals("不限")
								&& filter_city.equals("不限")) {
							doGetMember();
						} else {
							doGetFilterMember();
						}
					} else if (SimpleLoveApplication.getAppInstance()
							.getGender().equals("女")) {
						if (filter_age.equals("不限") && filter_tall.equals("不限")
								&& filter_weight.equals("不限")
								&& filter_photo.equals("不限")
								&& filter_marriage.equals("不限")
								&& filter_year_revenue.equals("不限")
								&& filter_video_authentic.equals("不限")
								&& filter_city.equals("不限")) {
							doGetMember();
						} else {
							doGetFilterMember();
						}
					}
				}
			}
		});
	}
	
}
