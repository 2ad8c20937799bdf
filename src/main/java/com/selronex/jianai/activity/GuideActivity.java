/*
 * Shows a three-page intro pager and, when the start button on the last page is tapped, either
 * opens the main screen directly or logs in again with the phone number and password kept in the
 * preference store `sp`. Login is two chained requests that share one Handler: a POST whose reply
 * carries a msg field, then a homepage GET whose reply has none, and the getUserInfo flag tells
 * the handler which reply it is reading. A successful round stores uid, gender, sk and address on
 * the application object, starts MainActivity and leaves through exit, which calls
 * finishAllActivity.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.GuideAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class GuideActivity extends BaseActivity {

    private static final String TAG = "GuideActivity";

    private Context mContext;
    private ViewPager viewPager;
    private GuideAdapter guideAdapter;
    private View view1, view2, view3;
    private ArrayList<View> views;
    private ImageView img1, img2, img3, img3_bt;
    private LoadingDialog loadingDlg;
    // Set to true just before the homepage GET and cleared when its reply is handled. A reply
    // without msg that arrives while this is false is dropped, so at most one profile reply is
    // processed per request.
    private boolean getUserInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created once here and shared by the login start, every failure branch and exit. Each of
        // them checks isShowing before calling show or dismiss, so calling them twice does
        // nothing.
        loadingDlg = new LoadingDialog(context, "正在登录，请稍后...");
        setContentView(R.layout.guide_main);
        sp.edit().putInt("sp_int_run", 1).commit();// 引导页已显示，以后启动不再显示
        //初始化界面对象
        viewInit();
        //添加数据，页面
        dataInit();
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

    private void viewInit() {
        LayoutInflater guideFlater = LayoutInflater.from(this);
        view1 = guideFlater.inflate(R.layout.guide_view01, null);
        view2 = guideFlater.inflate(R.layout.guide_view02, null);
        view3 = guideFlater.inflate(R.layout.guide_view03, null);

        img1 = (ImageView) view1.findViewById(R.id.guide_view1_img);
        // Each page image is requested at half the screen size, so a 1080x1920 screen asks for
        // 540x960. The start button on the third page uses a third of the screen instead.
        img1.setImageBitmap(FileUtils.getBitmapConsideringSize(mContext.getResources(), R.drawable.guide_view_1,
                SimpleLoveApplication.getAppInstance().getScreenWidth() / 2,
                SimpleLoveApplication.getAppInstance().getScreenHeight() / 2));
        img2 = (ImageView) view2.findViewById(R.id.guide_view2_img);
        img2.setImageBitmap(FileUtils.getBitmapConsideringSize(mContext.getResources(), R.drawable.guide_view_2,
                SimpleLoveApplication.getAppInstance().getScreenWidth() / 2,
                SimpleLoveApplication.getAppInstance().getScreenHeight() / 2));
        img3 = (ImageView) view3.findViewById(R.id.guide_view3_img);
        img3.setImageBitmap(FileUtils.getBitmapConsideringSize(mContext.getResources(), R.drawable.guide_view_3,
                SimpleLoveApplication.getAppInstance().getScreenWidth() / 2,
                SimpleLoveApplication.getAppInstance().getScreenHeight() / 2));
        img3_bt = (ImageView) view3.findViewById(R.id.start);
        img3_bt.setImageBitmap(FileUtils.getBitmapConsideringSize(mContext.getResources(), R.drawable.guide_view_3_start,
                SimpleLoveApplication.getAppInstance().getScreenWidth() / 3,
                SimpleLoveApplication.getAppInstance().getScreenHeight() / 3));

        // The adapter is built over the still-empty list, and dataInit fills it.
        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        views = new ArrayList<View>();
        guideAdapter = new GuideAdapter(views);
    }

    private void dataInit() {
        // 给ViewPager设置适配器
        viewPager.setAdapter(guideAdapter);

        // The pages are added after setAdapter, so notifyDataSetChanged is needed for the pager to
        // pick up the three views.
        views.add(view1);
        views.add(view2);
        views.add(view3);
        guideAdapter.notifyDataSetChanged();

        //开启App
        img3_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoApp();
            }
        });
    }

    /**
     * 从本地中取用户信息，然后自动登陆
     */
    private void intoApp() {
        // If either stored credential is empty, the network is skipped entirely. The account-state
        // flag is set to true, MainActivity opens at once and this activity is finished.
        if (sp.getString("sp_user_phone_number", "").equals("") || sp.getString("sp_user_password", "").equals("")) {
            SimpleLoveApplication.getAppInstance().setLoginAcountState(true);
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            // With both credentials present, the old main screen is closed first. MainActivity is
            // started again only after both requests succeed, in goToHomePage.
            SimpleLoveApplication.getAppInstance().setLoginAcountState(false);
            SimpleLoveApplication.getAppInstance().finishMainActivity();
            doLogin();
        }
    }

    /**
     * 登录
     */
    private void doLogin() {
        // The dialog stays up across both requests and is dismissed by an error branch or by exit.
        if (!loadingDlg.isShowing())
            loadingDlg.show();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("phoneNumber", sp.getString("sp_user_phone_number", "")));
        params.add(new BasicNameValuePair("password", sp.getString("sp_user_password", "")));
        params.add(new BasicNameValuePair("manual", "1"));
        // The device id from the application object is sent under the mac key, and manual is
        // always 1, the same as on the login screen.
        params.add(new BasicNameValuePair("mac", SimpleLoveApplication.getAppInstance().getImei()));
        new HttpConnectionUtils(context, handler).post("https://api.service.example:9099/login", params);
    }

    // Runs on the main thread for both request replies. DID_ERROR is also posted from inside this
    // handler and from doCheckMyInfo, so every failure reuses the same dismiss-and-alert path.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnectionUtils.DID_ERROR:
                    if (null != context) {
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
                    // A leading byte order mark is stripped before parsing; otherwise that U+FEFF
                    // character would reach the JSON parser as part of the text.
                    String result = JsonTokener((String) msg.obj);
                    // 响应中含有会话密钥，不记录内容
                    Log.i(TAG, "response received");
                    try {
                        // A null body becomes the empty string, which makes the JSONObject
                        // constructor throw and lands in the catch, so the user sees the error
                        // alert.
                        JSONObject jObject = new JSONObject(result == null ? "" : result.trim());
                        // Only the login reply carries msg. The homepage reply is recognised by
                        // the absence of msg together with getUserInfo being true.
                        if (jObject.has("msg")) {
                            if ("success".equals(jObject.getString("msg"))) {
                                // succeed must run before checkUserInfo, because the homepage
                                // query is built from the uid that succeed stores.
                                succeed(jObject);
                                checkUserInfo();
                            } else if ("fail".equals(jObject.getString("msg"))) {
                                if (loadingDlg.isShowing())
                                    loadingDlg.dismiss();
                                CustomDialog.showRadioDialog(context, "登录失败", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                            } else if ("phone_not_exist".equals(jObject.getString("msg"))) {//帐号不存在
                                if (loadingDlg.isShowing())
                                    loadingDlg.dismiss();
                                CustomDialog.showRadioDialog(context, "此帐号不存在", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                            } else if ("not_match".equals(jObject.getString("msg"))) {
                                if (loadingDlg.isShowing())
                                    loadingDlg.dismiss();
                                CustomDialog.showRadioDialog(context, "密码错误", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                            }
                        } else {
                            if (getUserInfo) {
                                getUserInfo = false;
                                doCheckMyInfo(jObject);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures, including a missing uid or sk inside succeed, dismiss
                        // the dialog and are re-posted as DID_ERROR, so the user gets the generic
                        // alert.
                        if (loadingDlg.isShowing())
                            loadingDlg.dismiss();
                        e.printStackTrace();
                        handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
                    }
                    break;
            }
        }

    };

    private String JsonTokener(String str) {
        // Drops exactly one leading U+FEFF. A body made of U+FEFF followed by {...} comes back as
        // {...}, while null and any other string are returned unchanged.
        if (str != null && str.startsWith("\uFEFF")) {
            str = str.substring(1);
        }
        return str;
    }

    // Stores uid and sk on the application object and derives gender from the first character of
    // uid: "1" gives 男, "2" gives 女, and anything else leaves gender as it was. It throws
    // JSONException if uid or sk is absent, and the handler turns that into DID_ERROR.
    private void succeed(JSONObject jObject) throws JSONException {
        SimpleLoveApplication.getAppInstance().setUid(jObject.getString("uid"));
        if (jObject.getString("uid").substring(0, 1).equals("1")) {
            SimpleLoveApplication.getAppInstance().setGender("男");
        } else if (jObject.getString("uid").substring(0, 1).equals("2")) {
            SimpleLoveApplication.getAppInstance().setGender("女");
        }
        SimpleLoveApplication.getAppInstance().setSk(jObject.getString("sk"));
    }

    /**
     * 检查当前用户的信息，将信息拉取到本地
     */
    private void checkUserInfo() {
        getUserInfo = true;
        // The uid that succeed set is appended as memberId, and the reply returns to the same
        // handler.
        new HttpConnectionUtils(context, handler).get("https://api.service.example:9099/homepage?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
    }

    /**
     * 处理拉取到的用户信息，存储地址后进入主页
     */
    private void doCheckMyInfo(JSONObject jobject) {
        try {
            // A reply that has a profile key is treated as an error. Otherwise address is
            // required, and if it is absent the exception goes to the catch below.
            if (!jobject.has("profile")) {
                /** 存储用户当前地址 */
                SimpleLoveApplication.getAppInstance().setAddress(jobject.getString("address"));
                goToHomePage();
            } else {
                handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
        }
    }

    private void goToHomePage() {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        // 友盟统计
        MobclickAgent.onEvent(context, "PageHomePage");
        // exit dismisses the loading dialog and calls finishAllActivity, so the guide does not
        // remain behind the new main screen.
        exit();
    }

    @Override
    public void onBackPressed() {
        // Back also leaves through exit, so it calls finishAllActivity instead of returning to a
        // previous screen.
        exit();
    }

    private void exit() {
        if (loadingDlg.isShowing())
            loadingDlg.dismiss();
        finishAllActivity();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

}
