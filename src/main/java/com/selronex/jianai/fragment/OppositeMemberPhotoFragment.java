/*
 * Shows the other member's approved photos in a grid and opens a full-screen viewer when one is
 * tapped. The first onCreateView inflates the layout, binds the grid to an adapter backed by
 * pageInfo, and sends one HTTP GET whose reply arrives on handler. On success, handler strips a
 * leading BOM, parses the body as a JSON array and passes it to setMyPagePhoto. setMyPagePhoto
 * fills pageInfo and img_urls_no_default in step and toggles the empty-state text. A click hands
 * the URL list and the tapped position to ImageDetailsActivity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ImageDetailsActivity;
import com.selronex.jianai.adapter.PersonalPhotoAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.MyPagePhotoInfo;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:    异性个人主页照片碎片
 */
@SuppressLint("HandlerLeak")
public class OppositeMemberPhotoFragment extends Fragment {

    private static final String  TAG = "OppositeMemberPhotoFragment";

    private View view;
    /**
     * Declared as AbsListView but always assigned a GridView in initView; only setAdapter and
     * setOnItemClickListener are used on it.
     */
    private AbsListView gridView;
    private PersonalPhotoAdapter adapter;
    private ArrayList<MyPagePhotoInfo> pageInfo;
    private TextView photo_state; // 没有照片时显示
    /**
     * Holds full image URLs in the same order as pageInfo, so a grid position is also an index
     * into this list; setMyPagePhoto always appends to both together.
     */
    private ArrayList<String> img_urls_no_default;
    
    /**
     * True while the photo-list request is pending; handler reads it to parse a success body as a
     * JSON array rather than as an object with a msg field, then clears it.
     */
    private boolean isGetPhoto = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built and the request sent only once per fragment instance; later calls
        // return the cached view, so the photos are not fetched again when the view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.my_page_photo_fragment_main, container, false);
            initView(view);
            doGetPhoto();

            //对gridview里的图片监听
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // position indexes img_urls_no_default, which matches the adapter order
                    // because every item added to pageInfo also adds its URL at the same point.
                    bundle.putInt("image_position", position);
                    bundle.putSerializable("img_urls", img_urls_no_default);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        }
        return view;
    }

    private void doGetPhoto() {
        // Set before sending so that handler routes the reply to setMyPagePhoto.
        isGetPhoto = true;
        // Without a uid no request is sent, and the grid keeps its empty adapter.
        if(SimpleLoveApplication.getAppInstance().getUid() != null) {
            // The query carries the logged-in uid and the viewed member's id; HttpConnectionUtils
            // reports back through handler.
            new HttpConnectionUtils(getActivity(), handler).get("http://api.app.example:9090/downloadMedia?type=2&myUid=" + SimpleLoveApplication.getAppInstance().getUid() + "&memberId=" + SimpleLoveApplication.getAppInstance().getOppositeMemberId());
        }
    }

    private void initView(View view) {
        gridView     = (GridView) view.findViewById(R.id.my_page_photo_grid);
        photo_state  = (TextView) view.findViewById(R.id.photo_state);
        // The lists are created before the adapter so that it starts bound to the same pageInfo
        // instance that setMyPagePhoto later fills.
        img_urls_no_default = new ArrayList<String>();
        pageInfo     = new ArrayList<MyPagePhotoInfo>();
        adapter = new PersonalPhotoAdapter(getActivity(), pageInfo);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 去掉字符串开头的BOM字符
     */
    private String JsonTokener(String str){
        // A leading U+FEFF would make the JSON parsers fail on the first character, so only that
        // one char is removed; null passes through unchanged.
        if(str != null && str.startsWith("\uFEFF")){
            return str.substring(1);
        }else{
            return str;
        }
    }

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment; setMyPagePhoto touches views from here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnectionUtils.DID_ERROR:
                    // The reply can arrive after the fragment is detached, when getActivity() is
                    // null and no dialog can be shown; both dialog buttons have empty handlers.
                    if(getActivity() != null){
                        CustomDialog.showRadioDialog(getActivity(),
                                "请求错误,请稍候再试",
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
                case HttpConnectionUtils.DID_SUCCEED:
                    String jsonStr = JsonTokener((String) msg.obj);
                    Log.i(TAG, jsonStr);
                    try {
                        JSONObject jObject;
                        if (isGetPhoto == true) {
                            isGetPhoto = false;
                            // A null body becomes "", which JSONArray rejects with JSONException;
                            // that and any malformed reply are only printed, leaving the grid
                            // unchanged.
                            setMyPagePhoto(new JSONArray(jsonStr == null ? "" : jsonStr.trim()));
                        } else {
                            // Replies other than the photo list are parsed as an object with a msg
                            // field; neither the success nor the fail outcome has any effect here.
                            jObject = new JSONObject(jsonStr == null ? "" : jsonStr.trim());
                            if ("success".equals(jObject.getString("msg"))) {
                            } else if ("fail".equals(jObject.getString("msg"))) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * 填充图片数据
     * @param jsonArray
     * @throws JSONException
     */
    private void setMyPagePhoto(JSONArray jsonArray) throws JSONException {

        // A one-element reply is checked for a media key first: an object carrying media is
        // ignored, and one without it is treated as a single photo. For example, [{"media":...}]
        // adds nothing and leaves pageInfo empty.
        if (1 == jsonArray.length()) {
            if (!jsonArray.getJSONObject(0).has("media")) {
                // optString returns "" for a missing approved field, so such entries pass; only
                // "-1" and "0" are skipped.
                if (!jsonArray.getJSONObject(0).optString("approved").equals("-1")
                        && !jsonArray.getJSONObject(0).optString("approved").equals("0")) {
                    MyPagePhotoInfo info = new MyPagePhotoInfo();
                    info.setApproved(jsonArray.getJSONObject(0).optString("approved"));
                    info.setPath("http://img.app.example:9091/"
                            + jsonArray.getJSONObject(0).optString("path"));
                    info.setStat(jsonArray.getJSONObject(0).optString("stat"));
                    pageInfo.add(info);
                    img_urls_no_default.add("http://img.app.example:9091/" + jsonArray.getJSONObject(0).optString("path"));
                    adapter.setDate(pageInfo);
                    adapter.notifyDataSetChanged();
                }
            }

        } else {
            // An empty array also lands here and adds nothing. For example, approved values "1",
            // "0", "-1" add only the first photo, so pageInfo grows by one.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.getJSONObject(i).optString("approved")
                        .equals("-1")
                        && !jsonArray.getJSONObject(i).optString("approved")
                        .equals("0")) {
                    MyPagePhotoInfo info = new MyPagePhotoInfo();
                    // optJSONObject(i) is non-null here because getJSONObject(i) in the condition
                    // already succeeded for the same index.
                    info.setApproved(jsonArray.optJSONObject(i).optString("approved"));
                    info.setPath("http://img.app.example:9091/"
                            + jsonArray.optJSONObject(i).optString("path"));
                    info.setStat(jsonArray.optJSONObject(i).optString("stat"));
                    // The path is appended to the same image host for both the grid item and the
                    // viewer URL, keeping the two lists aligned.
                    img_urls_no_default.add("http://img.app.example:9091/" + jsonArray.optJSONObject(i).optString("path"));
                    pageInfo.add(info);
                }
            }
            adapter.setDate(pageInfo);
            adapter.notifyDataSetChanged();
        }
        // Checks pageInfo as a whole rather than only this reply, and also runs when a single
        // media entry was ignored.
        if(pageInfo.size() == 0){
            photo_state.setVisibility(View.VISIBLE);
        }else{
            photo_state.setVisibility(View.GONE);
        }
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
