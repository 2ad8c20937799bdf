/*
 * Shows the user's own dates in a rounded list, loads them from the server the first time the view
 * is built, and lets a long press delete one. Every network reply comes to one handler. It tells
 * the kind of request apart by the reply's top-level key ("msg", "datings" or "coins") and by the
 * flags isGetMyDate and isDeleteDate. Deleting takes two requests: a GET for the coin cost, then a
 * POST that closes the date. The POST is sent at once if the cost is zero, or after the user
 * accepts the charge. current_position ties both steps to the pressed row.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.adapter.MyPageDateAdapter;
import com.selronex.jianai.beans.MyPageDateInfo;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CornerListView;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed because handler is a non-static anonymous Handler that holds a
 * reference to the fragment.
 */
@SuppressLint("HandlerLeak")
public class MyPageDateFragment extends Fragment{
	private static final String TAG = "MyPageDateFragment";
	private View view;
	private CornerListView my_page_date_list;
	/**
	 * The same list instance is passed to the adapter, so adding to or removing from it changes
	 * what the list shows once the adapter is notified.
	 */
	private ArrayList<MyPageDateInfo> dateInfo;
	private MyPageDateAdapter myPageDateAdapter;
	/**
	 * Row picked for deletion, set only when the user confirms. It is read again when the "coins"
	 * reply arrives and when the "success" reply removes the row, so a second confirmed deletion
	 * before the first finishes replaces it.
	 */
	private int current_position;
	/**
	 * True only between sending the dates request and handling its "datings" reply.
	 */
	private boolean isGetMyDate = false;
	/**
	 * True from sending a close request until its "msg" reply is handled, so that reply is read as
	 * a deletion result and not as a list result.
	 */
	private boolean isDeleteDate = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView returns the same tree without
		// building a new adapter or fetching again.
		if (null == view) {
			view = inflater.inflate(R.layout.my_page_date_fragment_main, container,
					false);
			dateInfo = new ArrayList<MyPageDateInfo>();
			myPageDateAdapter = new MyPageDateAdapter(getActivity(),dateInfo, 0);
			// The request is asynchronous and its reply is posted to the handler on the main
			// thread, so the adapter below is already set on the list before setMyDate fills it.
			doGetMyDate();
			my_page_date_list = (CornerListView) view.findViewById(R.id.my_page_date_list);
			my_page_date_list.setAdapter(myPageDateAdapter);
			my_page_date_list.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					CustomDialog.showSelectDialog(getActivity(), "确定删除此约会?", new DialogClickListener() {
						
						@Override
						public void confirm() {
							current_position = position;
							// First step of deletion: this only asks the cost, and the reply's
							// "coins" key sends the handler into the close branch.
							new HttpConnectionUtils(getActivity(), handler).get("http://api.app-server.example:9090/get_consume_coins?action=" + Const.HTTP_ACTION_DELETE_DATE);
						}
						
						@Override
						public void cancel() {
						}
					});
					// Returning true consumes the long press, so no ordinary item click follows
					// it.
					return true;
				}
			});
		}
		
		return view;
	}

	private void doGetMyDate() {
		isGetMyDate = true;
		// Removing a list's own contents from itself empties it, so a reload does not add the
		// entries a second time.
		dateInfo.removeAll(dateInfo);
		new HttpConnectionUtils(getActivity(), handler).get("http://api.app-server.example:9090/datings");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR:
				// No dialog is shown if the fragment is no longer attached to an activity.
				if (null != getActivity()) {
					CustomDialog.showRadioDialog(getActivity(), "请求错误,请稍候再试", new DialogClickListener() {
						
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
				if (null == getActivity()) {
					break;
				}
				String json = JsonTokener((String) msg.obj);
				Log.i(TAG, json);
				try {
					// A null reply becomes an empty string, which JSONObject rejects with a
					// JSONException that the catch below handles.
					JSONObject jsonObject = new JSONObject(null == json ? "" : json.trim());
					if (jsonObject.has("msg")) {
						// A "fail" reply while no deletion is pending means the list load failed.
						// During a deletion, the later "fail" branch handles it instead.
						if ("fail".equals(jsonObject.getString("msg")) && !isDeleteDate) {
							CustomDialog.showRadioDialog(getActivity(), "获取约会失败", new DialogClickListener() {
								
								@Override
								public void confirm() {
								}
								
								@Override
								public void cancel() {
								}
							});
						}else if ("success".equals(jsonObject.getString("msg"))) {
							// "success" is acted on only for a deletion. It drops the row at
							// current_position and redraws the list.
							if (isDeleteDate) {
								isDeleteDate = false;
								dateInfo.remove(current_position);
								myPageDateAdapter.setDate(dateInfo);
								myPageDateAdapter.notifyDataSetChanged();
								CustomDialog.showRadioDialog(getActivity(), "成功删除此约会", new DialogClickListener() {
									
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
							}
						}else if ("Parameter error".equals(jsonObject.getString("msg"))) {
							if (isDeleteDate) {
								isDeleteDate = false;
								CustomDialog.showRadioDialog(getActivity(), "删除此约会失败", new DialogClickListener() {
									
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
							}
						}else if ("Not enough coins".equals(jsonObject.getString("msg"))) {
							if (isDeleteDate) {
								isDeleteDate = false;
								CustomDialog.showSelectDialog(getActivity(), "您当前余额不足，去充值吗？", new DialogClickListener() {
									
									@Override
									public void confirm() {
										Intent intent = new Intent(getActivity(), ReChargeActivity.class);
										getActivity().startActivity(intent);
										getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
										MobclickAgent.onEvent(getActivity(), "PageRecharge");
									}
									
									@Override
									public void cancel() {
									}
								});
							}
						}else if ("fail".equals(jsonObject.getString("msg"))) {
							if (isDeleteDate) {
								isDeleteDate = false;
								CustomDialog.showRadioDialog(getActivity(), "删除此约会失败", new DialogClickListener() {
									
									@Override
									public void confirm() {
									}
									
									@Override
									public void cancel() {
									}
								});
							}
						}
					}else if (jsonObject.has("datings")) {
						// A "datings" reply is used only when a list request is pending, and the
						// flag is cleared before parsing.
						if (isGetMyDate) {
							isGetMyDate = false;
							setMyDate(new JSONArray(jsonObject.getString("datings")));
						}
					}else if (jsonObject.has("coins")) {
						// Deleting is free: close the date right away; otherwise ask the user to pay first
						if (jsonObject.getInt("coins") == 0) {
							// The flag is set before the POST so its "msg" reply is handled as a
							// deletion result.
							isDeleteDate = true;
							ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("dating_id", dateInfo.get(current_position).getDatingId()+""));
							// datingType 1 is closed through close_money_dating, and every other
							// type through close_gift_dating. Both take the row's dating_id as
							// their only parameter.
							if (1 == dateInfo.get(current_position).getDatingType()) {
								new HttpConnectionUtils(getActivity(), handler).post("http://api.app-server.example:9090/close_money_dating", params);
							}else {
								new HttpConnectionUtils(getActivity(), handler).post("http://api.app-server.example:9090/close_gift_dating", params);
							}
						}else {
							// Puts the price in the question. For example, a reply of coins 5
							// shows a prompt asking the user to pay 5 coins to delete the date.
							CustomDialog.showSelectDialog(getActivity(), "您需要支付"+jsonObject.getInt("coins")+"简爱币来删除当前约会，继续吗？", new DialogClickListener() {
								
								@Override
								public void confirm() {
									isDeleteDate = true;
									ArrayList<NameValuePair> params= new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("dating_id", dateInfo.get(current_position).getDatingId()+""));
									if (1 == dateInfo.get(current_position).getDatingType()) {
										new HttpConnectionUtils(getActivity(), handler).post("http://api.app-server.example:9090/close_money_dating", params);
									}else {
										new HttpConnectionUtils(getActivity(), handler).post("http://api.app-server.example:9090/close_gift_dating", params);
									}
								}
								
								@Override
								public void cancel() {
								}
							});
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only printed, and no dialog tells the user.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		};
	};
	
	/**
	 * Strips a leading U+FEFF byte order mark, which JSONObject would not accept as the start of
	 * an object. A null reply is returned unchanged.
	 */
	private String JsonTokener(String json) {
		if (null != json && json.startsWith("\ufeff")) {
			json = json.substring(1);
		}
		return json;
	}
	/**
	 * Appends one entry per array element to dateInfo and then redraws the list. For example, a
	 * two-element array adds two rows. If an element lacks one of the six keys, a JSONException
	 * stops the loop, keeping earlier rows but skipping the adapter update.
	 */
	private void setMyDate(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			MyPageDateInfo dateinfo = new MyPageDateInfo();
			dateinfo.setCreatedAt(jsonArray.getJSONObject(i).getString("createdAt"));
			dateinfo.setCreateBy(jsonArray.getJSONObject(i).getLong("createdBy"));
			dateinfo.setDating(jsonArray.getJSONObject(i).getString("dating"));
			dateinfo.setDatingId(jsonArray.getJSONObject(i).getLong("datingId"));
			dateinfo.setDatingType(jsonArray.getJSONObject(i).getInt("datingType"));
			dateinfo.setLocation(jsonArray.getJSONObject(i).getString("location"));
			dateInfo.add(dateinfo);
		}
		myPageDateAdapter.setDate(dateInfo);
		myPageDateAdapter.notifyDataSetChanged();
	}
}
