/*
 * Shows the user's personal center. It has the profile poster and its review badge, the coin
 * count, the nickname, the badge icons, and a paged message list with pull-to-refresh, plus
 * buttons that open other screens. Every request goes through HttpConnectionUtils with the one
 * shared handler. The handler tells replies apart by which JSON key they hold, and acts only while
 * the matching isGet flag shows that request is pending. Handling the center info reply sets
 * job_type and then asks for the certificate, whose reply uses job_type to pick the job badge. The
 * message list restarts at page 1 on first creation and on pull-down, and grows by one page on
 * each pull-up.
 */
package com.selronex.jianai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.AuthenticStateActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.activity.SettingActivity;
import com.selronex.jianai.adapter.UserMessageInfoAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.beans.UserMessageInfo;
import com.selronex.jianai.util.ActivitiesCallBack;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CircularImageView;
import com.selronex.jianai.view.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass below, which holds a
 * reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class PersonalCenterFragment extends Fragment implements ActivitiesCallBack.OnMethodCallback,
        PullToRefreshLayout.OnRefreshListener, View.OnClickListener
{

    private static final String TAG = "PersonalCenterFragment";

    /**
     * Root view, inflated once and kept, so later onCreateView calls return it without building
     * the widgets again.
     */
    private View view;

    private Button btn_mypage;
    private Button btn_myauthentic;
    private Button btn_recharge;
    private TextView coin_num;
    private TextView homepage_login_status;
    private CircularImageView personal_poster;
    private LinearLayout personal_center_main_layout;
    private RelativeLayout personal_center_tab_layout;
    private LinearLayout personal_center_sub_layout;
    private FrameLayout personal_center_poster_layout;
    private ImageView personal_poster_review;

    private ImageView title_authentic_member;
    private ImageView title_authentic_vip;
    private ImageView title_authentic_video;
    private ImageView title_authentic_job;

    /**
     * Poster image address. Empty means no uploaded poster, and onCreateView then picks a default
     * by gender. doRefreshPersonal sets it from the path key.
     */
    private String img_path = "";
    /**
     * Job type code from the center reply, read later by refreshCertificateIcon. Only "1", "2" and
     * "3" map to a badge drawable.
     */
    private String job_type = "";
    /**
     * Page number sent with the message list request. It starts at 1.
     */
    private int msg_index = 1;

    private ListView personal_message_list;
    private UserMessageInfoAdapter userMsgInfoAdapter;
    private PullToRefreshLayout pull_refresh_view;

    private TextView tv_personal_center_setting;

    private ArrayList<UserMessageInfo> msgInfo;  //服务器下载下来的消息实体对象的存储列表
    /**
     * Singleton bridge through which doMethod is called back to reload center info.
     */
    private ActivitiesCallBack mBridge;

    /**
     * Built in onCreateView: a white placeholder while loading, for an empty address and on
     * failure, memory and disc caching, and RGB_565 bitmaps.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Each isGet flag marks one request as pending. The handler acts on a reply of that type only
     * while its flag is set, and clears the flag before handling the reply.
     */
    private boolean isGetCenterInfo = false;
    private boolean isGetUserMessage = false;
    private boolean isGetUserCertificate = false;

    //是否正在刷新/加载更多标志位
    private boolean isRefreshing = false;
    private boolean isLoadMore = false;

    /**
     * 处理资料信息接收消息handler
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Replies to every request land here on the handler's looper, and what holds the
            // outcome code from HttpConnectionUtils.
            switch (msg.what)
            {
                // Message 1 carries no body. It only closes whichever pull indicator is open, with
                // result 1, takes back the page a load-more asked for, and leaves the data alone.
                case HttpConnectionUtils.DID_ERROR:
                    if (isRefreshing)
                    {
                        isRefreshing = false;
                        pull_refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                    if (isLoadMore)
                    {
                        isLoadMore = false;
                        msg_index -= 1;
                        pull_refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                    break;
                // A success is stripped of a leading byte order mark, parsed, then routed by its
                // keys in this order: msg, messages, certificate, else center info. A reply
                // holding both msg and messages goes to the first branch.
                case HttpConnectionUtils.DID_SUCCEED:
                    String response = JsonTokener((String) msg.obj);
                    Log.i(TAG, response);
                    try
                    {
                        // A null body becomes the empty string, which JSONObject rejects with a
                        // JSONException. The catch below handles it, so nothing changes on screen.
                        JSONObject jObject = new JSONObject(response == null ? "" : response.trim());

                        if (jObject.has("msg"))
                        {
                            // Only the msg value fail is acted on. It closes the open indicator
                            // with FAIL and, for load-more, lowers msg_index so the same page is
                            // asked for next time. Any other msg value is ignored.
                            if ("fail".equals(jObject.getString("msg")))
                            {
                                if (isRefreshing)
                                {
                                    isRefreshing = false;
                                    pull_refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                                }
                                if (isLoadMore)
                                {
                                    isLoadMore = false;
                                    msg_index -= 1;
                                    pull_refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
                                }
                            }
                        }
                        else if (jObject.has("messages"))
                        {
                            if (isGetUserMessage)
                            {
                                isGetUserMessage = false;
                                // The indicators are closed before parsing, so a parse error in
                                // setUserMessage still leaves them closed with SUCCEED.
                                if (isRefreshing)
                                {
                                    isRefreshing = false;
                                    pull_refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                                }
                                if (isLoadMore)
                                {
                                    isLoadMore = false;
                                    pull_refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                }

                                // Rows are appended, not replaced. For a fresh first page,
                                // doGetUserMessage has already emptied the list.
                                setUserMessage(new JSONArray(jObject.getString("messages")));
                            }
                        }
                        else if (jObject.has("certificate"))
                        {
                            if (isGetUserCertificate)
                            {
                                isGetUserCertificate = false;
                                refreshCertificateIcon(jObject.getString("certificate"));
                            }
                        }
                        else
                        {
                            // Any reply with none of the three keys is taken as center info, but
                            // only while a center request is pending.
                            if (isGetCenterInfo)
                            {
                                isGetCenterInfo = false;
                                doRefreshPersonal(jObject);
                                // The certificate is asked for only after doRefreshPersonal has
                                // stored job_type, which refreshCertificateIcon needs to choose
                                // the job badge.
                                doGetUserCertificate();
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // A parse error is only printed as a stack trace. This block changes no
                        // flag and closes no indicator.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the UI only on the first call. Later calls reuse the same widgets and field
        // state, so the first message page is also requested only once from here.
        if (view == null)
        {
            view = inflater.inflate(R.layout.personal_center_main, container, false);

            options = new DisplayImageOptions.Builder().showStubImage(R.color.color_white)
                    .showImageForEmptyUri(R.color.color_white).showImageOnFail(R.color.color_white).cacheInMemory(true)
                    .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            // The adapter is given this same list, so adding to msgInfo and notifying the adapter
            // updates the rows.
            msgInfo = new ArrayList<UserMessageInfo>();
            userMsgInfoAdapter = new UserMessageInfoAdapter(getActivity(), msgInfo);

            // Registering here lets doMethod be triggered through the bridge, which reloads center
            // info.
            mBridge = ActivitiesCallBack.getInstance();
            mBridge.setOnMethodCallback(this);

            personal_center_main_layout = (LinearLayout) view.findViewById(R.id.personal_center_main_layout);
            // The main layout is sized to the full screen width and height reported by the
            // application.
            personal_center_main_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    SimpleLoveApplication.getAppInstance().getScreenWidth(), SimpleLoveApplication.getAppInstance()
                    .getScreenHeight()));

            personal_center_tab_layout = (RelativeLayout) view.findViewById(R.id.personal_center_tab_layout);
            // The tab bar height is 6.8% of screen height, truncated. A 1920-pixel screen gives
            // (int) 130.56 = 130.
            personal_center_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication
                    .getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance()
                    .getScreenHeight() * 0.068f)));

            personal_center_poster_layout = (FrameLayout) view.findViewById(R.id.personal_center_poster_layout);
            personal_center_poster_layout.setOnClickListener(this);

            personal_center_sub_layout = (LinearLayout) view.findViewById(R.id.personal_center_sub_layout);
            // The sub layout takes 82% of the height: 1920 gives (int) 1574.4 = 1574.
            personal_center_sub_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication
                    .getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance()
                    .getScreenHeight() * 0.82f)));

            // Each of the three buttons is 27% of screen width by 5.5% of height, so a 1080 by
            // 1920 screen gives 291 by 105. The margins are in pixels: 38 outside the first and
            // last buttons, 30 between them.
            LinearLayout.LayoutParams personal_main_btn_layout_params_1 = new LinearLayout.LayoutParams(
                    (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.27f), (int) (SimpleLoveApplication
                    .getAppInstance().getScreenHeight() * 0.055f));
            personal_main_btn_layout_params_1.setMargins(38, 0, 30, 0);

            LinearLayout.LayoutParams personal_main_btn_layout_params_2 = new LinearLayout.LayoutParams(
                    (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.27f), (int) (SimpleLoveApplication
                    .getAppInstance().getScreenHeight() * 0.055f));
            personal_main_btn_layout_params_2.setMargins(0, 0, 30, 0);

            LinearLayout.LayoutParams personal_main_btn_layout_params_3 = new LinearLayout.LayoutParams(
                    (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.27f), (int) (SimpleLoveApplication
                    .getAppInstance().getScreenHeight() * 0.055f));
            personal_main_btn_layout_params_3.setMargins(0, 0, 38, 0);

            personal_poster = (CircularImageView) view.findViewById(R.id.personal_poster);

            // The poster is a square whose sides both follow the screen height, at 9.2% of it:
            // 1920 gives 176.
            RelativeLayout.LayoutParams personal_poster_params = new RelativeLayout.LayoutParams(
                    (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.092f),
                    (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.092f));
            personal_poster.setLayoutParams(personal_poster_params);

            // img_path is still empty on first creation, so a default poster is chosen from the
            // stored gender. A gender matching neither value leaves the image set in the layout.
            if (img_path.equals(""))
            {
                if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
                {
                    personal_poster.setImageResource(R.drawable.man_poster_default);
                }
                else if (SimpleLoveApplication.getAppInstance().getGender().equals("女"))
                {
                    personal_poster.setImageResource(R.drawable.lady_poster_default);
                }
            }

            personal_message_list = (ListView) view.findViewById(R.id.personal_message_list);
            personal_message_list.setAdapter(userMsgInfoAdapter);

            pull_refresh_view = (PullToRefreshLayout) view.findViewById(R.id.personal_message_pull_refresh_view);
            // Pull-down and pull-up reach this fragment through onRefresh and onLoadMore.
            pull_refresh_view.setOnRefreshListener(this);

            btn_mypage = (Button) view.findViewById(R.id.personal_my_page);
            btn_mypage.setLayoutParams(personal_main_btn_layout_params_1);
            btn_mypage.setOnClickListener(this);

            btn_myauthentic = (Button) view.findViewById(R.id.personal_authentic);
            btn_myauthentic.setLayoutParams(personal_main_btn_layout_params_2);
            btn_myauthentic.setOnClickListener(this);

            btn_recharge = (Button) view.findViewById(R.id.presonal_recharge);
            btn_recharge.setLayoutParams(personal_main_btn_layout_params_3);
            btn_recharge.setOnClickListener(this);

            title_authentic_member = (ImageView) view.findViewById(R.id.title_authentic_member);
            title_authentic_vip = (ImageView) view.findViewById(R.id.title_authentic_vip);
            title_authentic_video = (ImageView) view.findViewById(R.id.title_authentic_video);
            title_authentic_job = (ImageView) view.findViewById(R.id.title_authentic_job);

            personal_poster_review = (ImageView) view.findViewById(R.id.personal_poster_review);

            tv_personal_center_setting = (TextView) view.findViewById(R.id.personal_center_setting);
            // Settings opens through its own listener rather than onClick, with the same slide
            // animation and its own analytics event.
            tv_personal_center_setting.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    MobclickAgent.onEvent(getActivity(), "PageSetting");
                }
            });

            homepage_login_status = (TextView) view.findViewById(R.id.homepage_login_status);
            coin_num = (TextView) view.findViewById(R.id.coin_num);

            // The first message page is requested during view creation, while center info waits
            // for onResume.
            doGetUserMessage();
        }
        return view;
    }

    private void doGetPersonalInfo()
    {
        // The flag is set before sending so the handler accepts the reply, which it recognises by
        // the absence of the msg, messages and certificate keys.
        isGetCenterInfo = true;
        new HttpConnectionUtils(getActivity(), handler).get("https://api.service.example:9099/center");
    }

    private void doGetUserMessage()
    {
        // Starts over: the shared list is emptied and the adapter notified at once, so the old
        // rows vanish before page 1 is requested.
        isGetUserMessage = true;
        // Removing every element of the list from itself empties it, the same result as clear.
        msgInfo.removeAll(msgInfo);
        if (userMsgInfoAdapter != null)
        {
            userMsgInfoAdapter.notifyDataSetChanged();
        }
        msg_index = 1;
        new HttpConnectionUtils(getActivity(), handler).get("https://api.service.example:9099/list_user_messages?page="
                + msg_index);
    }

    private void doLoadUserMessage()
    {
        // Asks for the page held in msg_index without clearing the list. onLoadMore has already
        // raised it.
        isGetUserMessage = true;
        new HttpConnectionUtils(getActivity(), handler).get("https://api.service.example:9099/list_user_messages?page="
                + msg_index);
    }

    private void doGetUserCertificate()
    {
        // Looks up the certificate by the current user id from the application. The reply's
        // certificate string goes to refreshCertificateIcon.
        isGetUserCertificate = true;
        new HttpConnectionUtils(getActivity(), handler).get("https://api.service.example:9099/certificate?memberId="
                + SimpleLoveApplication.getAppInstance().getUid());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Center info is reloaded every time the fragment resumes, so coins, nickname, poster and
        // badges are fetched again on return from another screen.
        doGetPersonalInfo();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onClick(View v)
    {

        // The poster area and the my page button do the same thing: open MyHomePageActivity with
        // from_where set to 1 and log the same analytics event.
        switch (v.getId())
        {

            case R.id.personal_center_poster_layout:
                // 我的主页
                Intent my_page_intent_poster = new Intent(getActivity(), MyHomePageActivity.class);

                Bundle poster_bundle = new Bundle();
                poster_bundle.putInt("from_where", 1);
                my_page_intent_poster.putExtras(poster_bundle);

                getActivity().startActivity(my_page_intent_poster);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                MobclickAgent.onEvent(getActivity(), "PagePersonalPageSelf");
                break;

            case R.id.personal_my_page:
                // 我的主页
                Intent my_page_intent = new Intent(getActivity(), MyHomePageActivity.class);

                Bundle my_page_bundle = new Bundle();
                my_page_bundle.putInt("from_where", 1);
                my_page_intent.putExtras(my_page_bundle);

                getActivity().startActivity(my_page_intent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                MobclickAgent.onEvent(getActivity(), "PagePersonalPageSelf");
                break;

            case R.id.personal_authentic:
                // 身份认证
                Intent authentic_intent = new Intent(getActivity(), AuthenticStateActivity.class);
                getActivity().startActivity(authentic_intent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                MobclickAgent.onEvent(getActivity(), "PageAuthentic");
                break;

            case R.id.presonal_recharge:
                // 简爱币
                Intent recharge_intent = new Intent(getActivity(), ReChargeActivity.class);
                getActivity().startActivity(recharge_intent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                MobclickAgent.onEvent(getActivity(), "PageRecharge");
                break;

            default:
                break;
        }
    }

    /**
     * 去除返回 Json 字符串开头的 BOM
     */
    private String JsonTokener(String str)
    {
        // Only one leading U+FEFF is removed. null and any other string come back unchanged, and
        // the handler turns null into an empty string.
        if (str != null && str.startsWith("\uFEFF"))
        {
            return str.substring(1);
        }

        return str;
    }

    /**
     * 更新用户证书，绘制对应标识
     */
    private void refreshCertificateIcon(String certificate)
    {
        // The first three characters are flags for member, video and job, in that order. A "1"
        // shows that badge and anything else hides it, so "101" shows member and job and hides
        // video. The string must hold at least three characters, or substring throws.
        String member_certificate_info = certificate.substring(0, 1);
        String video_certificate_info = certificate.substring(1, 2);
        String job_certificate_info = certificate.substring(2, 3);

        if (member_certificate_info.equals("1"))
        {
            title_authentic_member.setVisibility(View.VISIBLE);
        }
        else
        {
            title_authentic_member.setVisibility(View.GONE);
        }

        if (video_certificate_info.equals("1"))
        {
            title_authentic_video.setVisibility(View.VISIBLE);
        }
        else
        {
            title_authentic_video.setVisibility(View.GONE);
        }

        if (job_certificate_info.equals("1"))
        {
            title_authentic_job.setVisibility(View.VISIBLE);
            // With the job badge shown, job_type from the last center reply picks its drawable. A
            // value other than "1", "2" or "3" leaves the image already set.
            if (job_type.equals("1"))
            {
                title_authentic_job.setImageResource(R.drawable.job_authentic_student);
            }
            else if (job_type.equals("2"))
            {
                title_authentic_job.setImageResource(R.drawable.job_authentic_model);
            }
            else if (job_type.equals("3"))
            {
                title_authentic_job.setImageResource(R.drawable.job_authentic_white_collar);
            }
        }
        else
        {
            title_authentic_job.setVisibility(View.GONE);
        }
    }

    /**
     * 处理消息列表信息
     */

    private void setUserMessage(JSONArray ObjMessages) throws JSONException
    {
        // Each element needs createdAt, event, oppositeIcon and an integer oppositeId. A missing
        // or mistyped field throws JSONException, which leaves earlier elements added but the
        // adapter not yet notified. An empty array adds nothing but still notifies.
        int len = ObjMessages.length();

        for (int i = 0; i < len; i++)
        {
            UserMessageInfo info = new UserMessageInfo();
            info.setCreatedAt(ObjMessages.getJSONObject(i).getString("createdAt"));
            info.setEvent(ObjMessages.getJSONObject(i).getString("event"));
            info.setOppositeIcon(ObjMessages.getJSONObject(i).getString("oppositeIcon"));
            info.setOppositeId(ObjMessages.getJSONObject(i).getInt("oppositeId"));
            msgInfo.add(info);
        }
        // setDate receives the same list the adapter already holds, and notifyDataSetChanged then
        // redraws the rows.
        userMsgInfoAdapter.setDate(msgInfo);
        userMsgInfoAdapter.notifyDataSetChanged();
    }

    private void doRefreshPersonal(JSONObject jobject)
    {
        try
        {
            // A reply with profile takes the first branch: only the value empty resets img_path,
            // and approved and path are not read. Without profile, approved drives the review
            // badge: 1 hides it, -1 and 0 set two different backgrounds and show it, and any other
            // value shows it with its previous background.
            if (jobject.has("profile"))
            {
                if (jobject.getString("profile").equals("empty"))
                {
                    img_path = "";
                }
            }
            else
            {
                if (1 == jobject.getInt("approved"))
                {
                    personal_poster_review.setVisibility(View.GONE);
                }
                else
                {
                    if (-1 == jobject.getInt("approved"))
                    {
                        personal_poster_review.setBackgroundResource(R.drawable.image_review_icon);
                    }
                    else if (jobject.getInt("approved") == 0)
                    {
                        personal_poster_review.setBackgroundResource(R.drawable.image_review_fail_icon);
                    }
                    personal_poster_review.setVisibility(View.VISIBLE);
                }

                // A non-empty path is appended to the image host base to form img_path, and the
                // poster then loads it.
                if (jobject.has("path") && !jobject.getString("path").equals(""))
                {
                    img_path = "http://img.service.example:9091/" + jobject.getString("path");
                    refreshPoster();
                }
            }

            // vip, coins and nickname are read with getInt or getString, which throw when the key
            // is missing. The catch then skips every later update in this method, though the
            // handler still requests the certificate afterwards.
            if (1 == jobject.getInt("vip"))
            {
                title_authentic_vip.setVisibility(View.VISIBLE);
            }
            else
            {
                title_authentic_vip.setVisibility(View.GONE);
            }

            // The coin count shows as the number followed by the currency label, so 20 becomes
            // "20" and then the label.
            coin_num.setText(jobject.getInt("coins") + "简爱币");

            // jobtype is optional. Without it, job_type keeps its last value.
            if (jobject.has("jobtype"))
            {
                job_type = jobject.getString("jobtype");
            }

            // An empty nickname leaves the status text as it was.
            if (!jobject.getString("nickname").equals(""))
            {
                homepage_login_status.setText(jobject.getString("nickname"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void refreshPoster()
    {
        // Loads img_path into the circular poster through the shared ImageLoader with the
        // white-placeholder options built in onCreateView.
        imageLoader.displayImage(img_path, personal_poster, options);
    }

    @Override
    public void doMethod()
    {
        // Triggered through the ActivitiesCallBack bridge, it reloads center info the same way
        // onResume does.
        doGetPersonalInfo();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
    {
        // post defers the work to the view's message queue, so the flag is set and the request
        // sent on the UI thread after this callback returns.
        pull_refresh_view.post(new Runnable()
        {
            @Override
            public void run()
            {
                // isRefreshing tells the handler to close the pull-down indicator.
                // doGetUserMessage itself also resets msg_index to 1 and clears the list.
                isRefreshing = true;
                msg_index = 1;
                doGetUserMessage();
            }
        });
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
    {
        pull_refresh_view.post(new Runnable()
        {
            @Override
            public void run()
            {
                // isLoadMore tells the handler that the next message reply belongs to the pull-up
                // indicator.
                isLoadMore = true;
                // The page number is raised before the request, so each load-more asks for the
                // next page; a failure takes it back. setUserMessage appends the results to the
                // rows already shown.
                msg_index += 1;
                doLoadUserMessage();
            }
        });
    }

}
