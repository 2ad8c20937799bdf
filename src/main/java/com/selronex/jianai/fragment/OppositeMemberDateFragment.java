/*
 * Fetches the dates belonging to the member whose page is being viewed and lists them, showing a
 * separate state text when there are none. onCreateView sends one request and binds the adapter to
 * dateInfo. The handler parses the reply, and setMemberDate fills dateInfo and toggles the
 * empty-state view. A reply whose "msg" is "fail", or a reply that cannot be parsed, shows a
 * failure dialog instead.
 */
package com.selronex.jianai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.OppositeMemberDateAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.OppositePageDateInfo;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CornerListView;
import com.selronex.jianai.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class OppositeMemberDateFragment extends Fragment {
	private final static String TAG = "OppositeMemberDateFragment";

	private View view;

	private CornerListView my_page_date_list;

	private OppositeMemberDateAdapter oppositePageDateAdapter;

	/**
	 * Shared with the adapter and emptied before every request, so each reply replaces the list
	 * rather than adding to it.
	 */
	private ArrayList<OppositePageDateInfo> dateInfo;

	// 是否正在获取约会信息
	private boolean isGetMemberDate = false;

	/**
	 * Assigned in onCreateView after the request has been sent, and used by setMemberDate to show
	 * or hide the empty-state text.
	 */
	private TextView date_state;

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

		// The view is kept and reused, so the request and the view lookups happen once per
		// fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.my_page_date_fragment_main,
					container, false);

			dateInfo = new ArrayList<OppositePageDateInfo>();

			oppositePageDateAdapter = new OppositeMemberDateAdapter(
					getActivity(), dateInfo, 0);

			doGetMemberDate();

			my_page_date_list = (CornerListView) view
					.findViewById(R.id.my_page_date_list);

			my_page_date_list.setAdapter(oppositePageDateAdapter);

			date_state = (TextView) view.findViewById(R.id.date_state);
		}

		return view;
	}

	private void doGetMemberDate() {
		isGetMemberDate = true;

		// Clears the old entries before the new request is sent; the adapter is notified only once
		// the reply has been parsed.
		dateInfo.removeAll(dateInfo);

		// 获取约会页面信息
		HttpConnectionUtils getMemberDateTask = new HttpConnectionUtils(
				getActivity(), handler);
		// The member id is read from the application object when the request is sent, so it must
		// already be set when the page opens.
		getMemberDateTask
				.get("http://api.lovematch.example:9090/opposite_datings?oppositeUid="
						+ SimpleLoveApplication.getAppInstance()
								.getOppositeMemberId());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnectionUtils.DID_ERROR:
				// 错误
				if (getActivity() != null) {
					CustomDialog.showRadioDialog(getActivity(), "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener() {

								@Override
								public void confirm() {

								}

								@Override
								public void cancel() {

								}
							});
				}
				break;
			case HttpConnectionUtils.DID_SUCCEED: {
				String str = JsonTokener((String) msg.obj);
				Log.i(TAG, str);
				try {
					JSONObject jObject = new JSONObject(str == null ? "" : str
							.trim());

					// A "msg" key is checked before "datings"; a message other than "fail" is
					// ignored, and so is a reply that has neither key.
					if (jObject.has("msg")) {
						if ("fail".equals(jObject.getString("msg"))) {
							showGetDateFailed();
						}

					} else if (jObject.has("datings")) {
						// A datings reply is used only while a request is pending, and the flag is
						// cleared before parsing so a repeated reply is not appended twice.
						if (isGetMemberDate) {
							isGetMemberDate = false;

							setMemberDate(new JSONArray(jObject
									.getString("datings")));
						}
					}
				} catch (JSONException e) {
					// A parse failure or a missing field in any entry ends here; entries added
					// before the failing one stay in dateInfo.
					e.printStackTrace();
					showGetDateFailed();
				}
			}
				break;

			default:
				break;
			}
		}
	};

	// The page may have left before the reply comes; then no dialog is shown.
	private void showGetDateFailed() {
		if (getActivity() != null) {
			CustomDialog.showRadioDialog(getActivity(),
					"获取约会失败", new CustomDialog.DialogClickListener() {

						@Override
						public void confirm() {

						}

						@Override
						public void cancel() {

						}
					});
		}
	}

	// 去掉JSON数据中的\ufeff字符
	private String JsonTokener(String str) {
		// Strips a single leading U+FEFF so the JSON parser accepts the reply; null passes through
		// and then fails to parse.
		if (str == null || !str.startsWith("\ufeff")) {
			return str;
		}
		return str.substring(1);
	}

	private void setMemberDate(JSONArray jsonArray) throws JSONException {
		// The single-element branch fills the same fields as the loop below, so both branches give
		// the same list.
		if (1 == jsonArray.length()) {
			OppositePageDateInfo info = new OppositePageDateInfo();

			// getInt, getLong and getString throw when a field is missing, which sends the whole
			// reply to the failure dialog.
			info.setApplyStatus(jsonArray.getJSONObject(0).getInt("applyStatus"));
			info.setApplyingId(jsonArray.getJSONObject(0).getLong("applyingId"));
			info.setCreatedAt(jsonArray.getJSONObject(0).getString("createdAt"));
			info.setCreateBy(jsonArray.getJSONObject(0).getLong("createdBy"));
			info.setDating(jsonArray.getJSONObject(0).getString("dating"));
			info.setDatingId(jsonArray.getJSONObject(0).getLong("datingId"));
			info.setDatingType(jsonArray.getJSONObject(0).getInt("datingType"));
			info.setLocation(jsonArray.getJSONObject(0).getString("location"));

			dateInfo.add(info);

			oppositePageDateAdapter.setDate(dateInfo);
			oppositePageDateAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				OppositePageDateInfo info = new OppositePageDateInfo();

				info.setApplyStatus(jsonArray.getJSONObject(i).getInt(
						"applyStatus"));
				info.setApplyingId(jsonArray.getJSONObject(i).getLong(
						"applyingId"));
				info.setCreatedAt(jsonArray.getJSONObject(i).getString(
						"createdAt"));
				info.setCreateBy(jsonArray.getJSONObject(i).getLong("createdBy"));
				info.setDating(jsonArray.getJSONObject(i).getString("dating"));
				info.setDatingId(jsonArray.getJSONObject(i).getLong("datingId"));
				info.setDatingType(jsonArray.getJSONObject(i)
						.getInt("datingType"));
				info.setLocation(jsonArray.getJSONObject(i).getString(
						"location"));

				dateInfo.add(info);
			}

			oppositePageDateAdapter.setDate(dateInfo);
			oppositePageDateAdapter.notifyDataSetChanged();
		}
		// An empty array leaves dateInfo empty, so the state text is shown in place of the list.
		if (dateInfo.size() == 0) {
			date_state.setVisibility(View.VISIBLE);
		} else {
			date_state.setVisibility(View.GONE);
		}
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
}
