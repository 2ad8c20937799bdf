/*
 * Shows a list of dates, either the user's own or those of the member whose page was opened, and
 * lets the user delete their own dates by long press. The "from_who" extra selects the mode: 1 for
 * own dates, 2 for the other member's. Every request reports to one handler, which tells replies
 * apart by their JSON keys: "datings" fills the list through setMyDate, "coins" carries the cost
 * of cancelling, and "msg" reports how a fetch or a delete ended. Deleting is a chain of steps:
 * the long press stores current_position and asks for the cost, the cost reply posts a close
 * request for that item, and isDeleteDate marks that the next "msg" reply belongs to that request.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.MyPageDateAdapter;
import com.selronex.jianai.adapter.OppositeMemberDateAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyPageDateInfo;
import com.selronex.jianai.beans.OppositePageDateInfo;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CornerListView;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PublishMyDateActivity extends BaseActivity implements View.OnClickListener {

	private ImageView my_publish_no_date_pic;
	private TextView my_publish_no_date_tip;
	private TextView my_publish_date_title;
	private Button my_publish_date_return;
	private CornerListView my_published_date_list;
	private MyPageDateAdapter myPageDateAdapter;
	private OppositeMemberDateAdapter oppositePageDateAdapter;
	private ArrayList<MyPageDateInfo> myDateInfo;
	private RelativeLayout my_publish_date_tab_layout;
	private LinearLayout my_publish_no_date_layout;
	private ArrayList<OppositePageDateInfo> oppositeDateInfo;
	/**
	 * Set when a fetch starts and cleared when a "datings" reply arrives.
	 */
	private boolean isGetMyDate = false;
	private boolean isGetOppositeDate = false;
	/**
	 * 1 shows the user's own dates and is the default when the extra is missing; 2 shows the other
	 * member's dates. Any other value leaves the list without an adapter, and no request is sent.
	 */
	private int from_where;
	private static final String TAG = "PublishMyDateActivity";
	private Context context;
	/**
	 * Index into myDateInfo of the item picked by long press. It is read again only when the cost
	 * reply arrives, so the list must not change between those two steps.
	 */
	private int current_position;
	/**
	 * True from the moment a close request is posted until its "msg" reply, or a parse failure,
	 * has been handled. While it is true, replies and errors are treated as belonging to the
	 * delete rather than to a fetch.
	 */
	private boolean isDeleteDate = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.my_publish_date_main);
		// from_where must be read first, because viewInit and dataInit both branch on it. viewInit
		// must run before dataInit, because dataInit attaches an adapter to the list view that
		// viewInit looks up.
		intentInit();
		viewInit();
		dataInit();
	}
	
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this); 
	}
	
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
	
	private void intentInit() {
		from_where = this.getIntent().getIntExtra("from_who", 1);
	}
	
	private void dataInit() {
		myDateInfo = new ArrayList<MyPageDateInfo>();
		// Both adapters are always built, but only the one that matches from_where is attached to
		// the list.
		myPageDateAdapter = new MyPageDateAdapter(context,myDateInfo,1);
		oppositeDateInfo = new ArrayList<OppositePageDateInfo>();
		oppositePageDateAdapter = new OppositeMemberDateAdapter(context,oppositeDateInfo,1);
		if(1 == from_where) { 
			my_published_date_list.setAdapter(myPageDateAdapter);
			doGetMyDate();
		}else if(2 == from_where){//对方主页约会
			my_published_date_list.setAdapter(oppositePageDateAdapter);
			doGetOppositeDate();
		}
		
	}
	
	private void viewInit() {
		my_publish_date_tab_layout = (RelativeLayout) findViewById(R.id.my_publish_date_tab_layout);
		// The tab bar spans the full screen width and 6.8% of the screen height. For example, a
		// screen 1920 px tall gives (int) 130.56, which is 130 px.
		my_publish_date_tab_layout
				.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F)));
		my_publish_no_date_layout = (LinearLayout)findViewById(R.id.my_publish_no_date_layout);
		my_published_date_list = (CornerListView) findViewById(R.id.my_published_date_list);
		my_published_date_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Only the user's own dates can be deleted. Returning false in the other mode
				// leaves the long press unconsumed.
				if(1 == from_where){
					CustomDialog.showSelectDialog(context, "确定删除此约会?", new CustomDialog.DialogClickListener() {
						
						@Override
						public void confirm() {
							// The position is stored only once the user confirms. The GET that
							// follows asks for the cost of cancelling, and its reply arrives in
							// the handler under the "coins" key.
							current_position=position;
							new HttpConnectionUtils(context, handler).get("https://api.app.example:9099/get_consume_coins?action=02000");
						}
						
						@Override
						public void cancel() {
							
						}
					});
					return true;
				}
				return false;
			}
			
		});
		my_publish_no_date_pic = (ImageView) findViewById(R.id.my_publish_no_date_pic);
		// The picture is decoded with a bound of a third of the screen width and a third of the
		// screen height.
		my_publish_no_date_pic.setImageBitmap(FileUtils.getBitmapConsideringSize(
				context.getResources(), R.drawable.result_ok,
				SimpleLoveApplication.getAppInstance().getScreenWidth() / 3, SimpleLoveApplication.getAppInstance().getScreenHeight() / 3));
		my_publish_no_date_tip = (TextView) findViewById(R.id.my_publish_no_date_tip);
		my_publish_date_title = (TextView) findViewById(R.id.my_publish_date_title);
		if(1 == from_where) { 
			my_publish_no_date_tip.setText(context.getResources().getString(R.string.my_published_date_empty));
			my_publish_date_title.setText("我的约会");
		}else if(2 == from_where) {
			my_publish_no_date_tip.setText(context.getResources().getString(R.string.opposite_published_date_empty));
			my_publish_date_title.setText(SimpleLoveApplication.getAppInstance().getOppositeMemberNickname()+"的约会");
		}
		my_publish_date_return = (Button) findViewById(R.id.my_publish_date_return);
		my_publish_date_return.setOnClickListener(this);
	}
	
	private void doGetMyDate() {
		isGetMyDate = true;
		// Removing the list from itself empties it, so a fetch that runs again does not duplicate
		// entries.
		myDateInfo.removeAll(myDateInfo);
		new HttpConnectionUtils(context, handler).get("https://api.app.example:9099/datings");
	}
	
	private void doGetOppositeDate() {
		isGetOppositeDate = true;
		oppositeDateInfo.remove(oppositeDateInfo);
		// The other member's id is taken from application state and sent as a query parameter.
		new HttpConnectionUtils(context, handler).get("https://api.app.example:9099/opposite_datings?oppositeUid="+SimpleLoveApplication.getAppInstance().getOppositeMemberId());
	}
	
	// strips a leading UTF-8 byte order mark
	private String JsonTokener(String in) {
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}
	
	/**
	 * Appends one entry per array element to the list for the current mode, then refreshes that
	 * adapter. A missing key makes a getX call throw JSONException, which reaches the handler's
	 * catch; entries parsed before that point stay in the list.
	 */
	private void setMyDate(JSONArray arr) throws JSONException {
		if(1 == from_where) {
			int count = arr.length();
			for(int i=0;i<count;i++) {
				MyPageDateInfo dinfo = new MyPageDateInfo();
				dinfo.setCreatedAt(arr.getJSONObject(i).getString("createdAt"));
				dinfo.setCreateBy(arr.getJSONObject(i).getLong("createdBy"));
				dinfo.setDating(arr.getJSONObject(i).getString("dating"));
				dinfo.setDatingId(arr.getJSONObject(i).getLong("datingId"));
				dinfo.setDatingType(arr.getJSONObject(i).getInt("datingType"));
				dinfo.setLocation(arr.getJSONObject(i).getString("location"));
				myDateInfo.add(dinfo);
			}
			myPageDateAdapter.setDate(myDateInfo);
			myPageDateAdapter.notifyDataSetChanged();
		}else if(2 == from_where) {
			int count = arr.length();
			for(int i=0;i<count;i++) {
				OppositePageDateInfo dinfo = new OppositePageDateInfo();
				dinfo.setApplyStatus(arr.getJSONObject(i).getInt("applyStatus"));
				dinfo.setApplyingId(arr.getJSONObject(i).getLong("applyingId"));
				dinfo.setCreatedAt(arr.getJSONObject(i).getString("createdAt"));
				dinfo.setCreateBy(arr.getJSONObject(i).getLong("createdBy"));
				dinfo.setDating(arr.getJSONObject(i).getString("dating"));
				dinfo.setDatingId(arr.getJSONObject(i).getLong("datingId"));
				dinfo.setDatingType(arr.getJSONObject(i).getInt("datingType"));
				dinfo.setLocation(arr.getJSONObject(i).getString("location"));
				oppositeDateInfo.add(dinfo);
			}
			oppositePageDateAdapter.setDate(oppositeDateInfo);
			oppositePageDateAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * The handler is created while the activity is being built, so it runs its messages on the
	 * main thread, where it can update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR:
				if (context != null) {
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener() {

								public void confirm() {

								}

								public void cancel() {
								}

							});
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED:
				JSONObject jObj;
				// A leading byte order mark is removed so that the parser sees the opening brace
				// first.
				String response = JsonTokener((String) msg.obj);
				Log.i(TAG, response);
				try {
					// A null body becomes "", which makes JSONObject throw. That exception is
					// caught below, which reports the delete or the fetch as failed.
					jObj = new JSONObject(response == null ? "" : response.trim());

					if (jObj.has("msg")) {

						// "fail" outside a delete means a fetch failed. During a delete, the same
						// value falls through to the later "fail" branch, which reports the delete
						// as failed.
						if ("fail".equals(jObj.getString("msg")) && !isDeleteDate) {
							CustomDialog.showRadioDialog(context, "获取约会失败",
									new CustomDialog.DialogClickListener() {

										public void confirm() {

										}

										public void cancel() {
										}

									});

						} else if ("success".equals(jObj.getString("msg"))) {
							// A "success" reply acts only after a delete. It removes the stored
							// position from the list, and if the list is then empty it shows the
							// empty-state layout.
							if (isDeleteDate) {
								isDeleteDate = false;
								myDateInfo.remove(current_position);
								myPageDateAdapter.setDate(myDateInfo);
								myPageDateAdapter.notifyDataSetChanged();
								CustomDialog.showRadioDialog(context, "成功删除此约会",
										new CustomDialog.DialogClickListener() {

											public void confirm() {

											}

											public void cancel() {
											}

										});
								if (myDateInfo.size() == 0) {
									my_publish_no_date_layout.setVisibility(View.VISIBLE);
								}
							}

						} else if ("Parameter error".equals(jObj
								.getString("msg"))) {
							if (isDeleteDate) {
								isDeleteDate = false;
								CustomDialog.showRadioDialog(context, "删除失败",
										new CustomDialog.DialogClickListener() {

											public void confirm() {

											}

											public void cancel() {
											}

										});
							}
						} else if ("Not enough coins".equals(jObj
								.getString("msg"))) {
							// When the user lacks coins to cancel, they are offered the recharge
							// screen, which slides in from the left.
							if (isDeleteDate) {
								isDeleteDate = false;
								CustomDialog.showSelectDialog(context, "您当前余额不足，去充值吗？",
										new CustomDialog.DialogClickListener() {

											public void confirm() {
												Intent intent = new Intent(
														context,
														ReChargeActivity.class);
												context.startActivity(intent);
												overridePendingTransition(
														R.anim.slide_left_in, 
														R.anim.slide_left_out);
												MobclickAgent.onEvent(
														context, 
														"PageRecharge");
											}

											public void cancel() {
											}

										});
							}
						} else if ("fail".equals(jObj.getString("msg"))) {
							if (isDeleteDate) {
								isDeleteDate = false;
								CustomDialog.showRadioDialog(context, "删除失败",
										new CustomDialog.DialogClickListener() {

											public void confirm() {

											}

											public void cancel() {
											}

										});
							}
						}

					} else if (jObj.has("datings")) {
						if(isGetMyDate) {
							isGetMyDate = false;
						}
						if(isGetOppositeDate) {
							isGetOppositeDate = false;
						}
						// Only the first two characters of the array text are checked. For
						// example, "[]" shows the empty-state layout, while "[{...}]" hides it and
						// is parsed.
						if (jObj.getString("datings").substring(0, 2).equals("[]")) {
							my_publish_no_date_layout.setVisibility(View.VISIBLE);
						} else {
							my_publish_no_date_layout.setVisibility(View.GONE);
							setMyDate(new JSONArray(jObj.getString("datings")));
						}

					} else if (jObj.has("coins")) {

						// A cost of 0 closes the date at once. Any other cost asks the user first;
						// for example, "coins":5 asks them to pay 5 coins, and the close request
						// is posted only if they confirm.
						if (jObj.getInt("coins")==0) {
							isDeleteDate = true;
							ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("dating_id",""+myDateInfo.get(current_position).getDatingId()));
							// datingType 1 is closed through the money endpoint; every other type
							// is closed through the gift endpoint.
							if(1==myDateInfo.get(current_position).getDatingType()){
								new HttpConnectionUtils (context,handler).post("https://api.app.example:9099/close_money_dating", nvps);
							}else{
								new HttpConnectionUtils (context,handler).post("https://api.app.example:9099/close_gift_dating", nvps);
							}
						} else {
							CustomDialog.showSelectDialog(context, "您需要支付"+jObj.getInt("coins")+"简爱币来取消当前约会，继续吗？",
									new CustomDialog.DialogClickListener() {

										public void confirm() {
											isDeleteDate = true;
											ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
											nvps.add(new BasicNameValuePair("dating_id",""+myDateInfo.get(current_position).getDatingId()));
											if(1==myDateInfo.get(current_position).getDatingType()){
												new HttpConnectionUtils (context,handler).post("https://api.app.example:9099/close_money_dating", nvps);
											}else{
												new HttpConnectionUtils (context,handler).post("https://api.app.example:9099/close_gift_dating", nvps);
											}
											}

										public void cancel() {
										}

									});
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported as a failed delete if a close request was
					// pending, and otherwise as a failed fetch. The flag is then reset, so later
					// replies are read as fetches.
					CustomDialog.showRadioDialog(context, isDeleteDate ? "删除失败" : "获取约会失败",
							new CustomDialog.DialogClickListener() {

								public void confirm() {

								}

								public void cancel() {
								}

							});
					isDeleteDate = false;
				}

				break;
			}
		}

	};

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.my_publish_date_return:
			exit();
			break;
		}
	}
	
	private void exit() {
		// RESULT_OK is set only in own-dates mode. In the other mode the result is left as it is.
		if(1 == from_where) {//我发布的约会
			setResult(RESULT_OK, null);
		}
		finish();
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	/**
	 * The back key goes through exit, so it gets the same result and slide animation as the return
	 * button.
	 */
	public void onBackPressed() {
		exit();
	}
}
