/*
 * Lets the user type a phone number and password, prefilled from the preference store, and logs in
 * through the same two-step exchange as the guide. First comes a login POST answered with a msg
 * field, then a homepage GET answered without one; both go to one Handler and are told apart by
 * getUserInfo. On success the typed credentials are saved, uid, gender, sk and address go to the
 * application object, the old main screen is closed and a new MainActivity is opened. Back or the
 * return button finishes only this screen, and opens UserChosenActivity when credentials are
 * already stored.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    // Holds this activity. It is assigned in onCreate before the loading dialog is built, and the
    // error branch checks it for null before showing the alert.
    private Context context;
    private Button btn_return, btn_login;
    private LinearLayout login_main_linearlayout, login_edit_layout, login_forget_password_layout, btn_login_layout;
    private EditText login_number_edit;
    private EditText login_password_edit;
    private TextView tv_forget_password;
    private LoadingDialog loadingDlg;
    // Set to true just before the homepage GET and cleared when its reply is handled. A reply
    // without msg that arrives while this is false is ignored.
    private boolean getUserInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        loadingDlg = new LoadingDialog(context, "正在登录，请稍后...");
        setContentView(R.layout.login_main);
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

    private void viewInit() {
        // The screen size from the application object drives every size below. A width of 1080
        // makes each row 918 px wide (85%). A height of 1920 makes the input rows 159 px tall
        // (8.3%) and the button row 128 px tall (6.7%), after truncation to int.
        int login_layout_width = SimpleLoveApplication.getAppInstance().getScreenWidth();
        int login_layout_height = SimpleLoveApplication.getAppInstance().getScreenHeight();

        btn_return = (Button) findViewById(R.id.login_return);
        btn_return.setOnClickListener(this);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        login_main_linearlayout = (LinearLayout) findViewById(R.id.login_main_linearlayout);
        try {
            // The background is requested at a quarter of the screen size. If decoding throws
            // IOException, the layout keeps its default background.
            login_main_linearlayout.setBackground(
                    FileUtils.decodeSampledBitmapFromResource(context.getResources(),
                            R.drawable.login_bg, (SimpleLoveApplication.getAppInstance().getScreenWidth() / 4), SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
        } catch (IOException e) {
            e.printStackTrace();
        }

        login_edit_layout = (LinearLayout) findViewById(R.id.login_edit_layout);
        LinearLayout.LayoutParams edit_layout_params = new LinearLayout.LayoutParams((int) (login_layout_width * 0.85F), LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so this 181 px top gap, and the 36 and 50 px gaps below, do
        // not scale with screen density or size.
        edit_layout_params.setMargins(0, 181, 0, 0);
        login_edit_layout.setLayoutParams(edit_layout_params);

        // Shared by both input fields, so they get the same width and height.
        LinearLayout.LayoutParams edit_item_params = new LinearLayout.LayoutParams((int) (login_layout_width * 0.85F), (int) (login_layout_height * 0.083F));

        btn_login_layout = (LinearLayout) findViewById(R.id.btn_login_layout);
        LinearLayout.LayoutParams btn_login_layout_params = new LinearLayout.LayoutParams((int) (login_layout_width * 0.85F),
                (int) (login_layout_height * 0.067F));
        btn_login_layout_params.setMargins(0, 36, 0, 0);
        btn_login_layout.setLayoutParams(btn_login_layout_params);

        login_forget_password_layout = (LinearLayout) findViewById(R.id.login_forget_password_layout);
        LinearLayout.LayoutParams login_forget_password_params = new LinearLayout.LayoutParams((int) (login_layout_width * 0.85F), LinearLayout.LayoutParams.WRAP_CONTENT);
        login_forget_password_params.setMargins(0, 50, 0, 0);
        login_forget_password_layout.setLayoutParams(login_forget_password_params);

        tv_forget_password = (TextView) findViewById(R.id.login_forget_password);
        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password-recovery screen on top of this one without finishing it, so
                // returning from there comes back here.
                Intent intent = new Intent(context, FindCipherActivity.class);
                context.startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // 友盟统计
                MobclickAgent.onEvent(context, "PageFindPassword");
            }
        });

        login_number_edit = (EditText) findViewById(R.id.login_number_edit);
        login_number_edit.setLayoutParams(edit_item_params);
        // Each field is prefilled only when a non-empty value is stored; otherwise the text from
        // the layout stays.
        if (!sp.getString("sp_user_phone_number", "").equals("")) {
            login_number_edit.setText(sp.getString("sp_user_phone_number", ""));
        }

        login_password_edit = (EditText) findViewById(R.id.login_password_edit);
        login_password_edit.setLayoutParams(edit_item_params);
        if (!sp.getString("sp_user_password", "").equals("")) {
            login_password_edit.setText(sp.getString("sp_user_password", ""));
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_return:
                exit();
                break;
            case R.id.btn_login:
                doLogin();
                break;
        }
    }

    private void exit() {
        finish();
        // finish only schedules the close, so the activity started below still opens.
        // UserChosenActivity is opened only when both stored credentials are non-empty; otherwise
        // the user simply leaves this screen.
        if (!sp.getString("sp_user_password", "").equals("") && !sp.getString("sp_user_phone_number", "").equals("")) {
            Intent intent = new Intent();
            intent.setClass(this, UserChosenActivity.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Only emptiness is tested here. When the phone is empty, only the phone alert shows,
        // because the password alert also requires a non-empty phone, so at most one dialog
        // appears per tap.
        if (login_number_edit.getText().toString().equals("") || login_password_edit.getText().toString().equals("")) {
            if (login_number_edit.getText().toString().equals("")) {
                CustomDialog.showRadioDialog(context, "请输入正确的手机号码", new CustomDialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
            if (login_password_edit.getText().toString().equals("") && !login_number_edit.getText().toString().equals("")) {
                CustomDialog.showRadioDialog(context, "请输入正确的密码(6-15位)", new CustomDialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        } else {
            if (!loadingDlg.isShowing())
                loadingDlg.show();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // The values are sent as typed, not as stored. They are written to preferences only
            // after the server answers success.
            params.add(new BasicNameValuePair("phoneNumber", login_number_edit.getText().toString()));
            params.add(new BasicNameValuePair("password", login_password_edit.getText().toString()));
            params.add(new BasicNameValuePair("manual", "1"));
            params.add(new BasicNameValuePair("mac", SimpleLoveApplication.getAppInstance().getImei()));
            new HttpConnectionUtils(context, handler).post("https://api.service.example:9099/login", params);
        }
    }

    // Receives both replies on the main thread. DID_ERROR is also posted back into it from the
    // JSON catch and from doCheckMyInfo, so all failures end in the same dismiss-and-alert path.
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
                    // A leading byte order mark is removed before the body is parsed.
                    String result = JsonTokener((String) msg.obj);
                    // 响应中含有会话密钥，不记录内容
                    Log.i(TAG, "response received");
                    try {
                        // A null body becomes the empty string, which makes the JSONObject
                        // constructor throw and go to the catch below.
                        JSONObject jObject = new JSONObject(result == null ? "" : result.trim());
                        if (jObject.has("msg")) {
                            if ("success".equals(jObject.getString("msg"))) {
                                // The order matters. Credentials are saved first, then succeed
                                // stores the uid that checkUserInfo needs for its query. If
                                // succeed throws on a missing uid or sk, the credentials are
                                // already saved.
                                saveUserInfo();
                                succeed(jObject);
                                checkUserInfo();
                            } else if ("fail".equals(jObject.getString("msg"))) {
                                // Each non-success msg dismisses the dialog and shows its own
                                // alert, and the user stays on this screen to try again.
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
                        // Parse failures dismiss the dialog and are re-posted as DID_ERROR, so the
                        // user gets the generic alert.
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
        // Drops exactly one leading U+FEFF. A body made of U+FEFF followed by {...} becomes {...},
        // while null and other strings pass through unchanged.
        if (str != null && str.startsWith("\uFEFF")) {
            str = str.substring(1);
        }
        return str;
    }

    // Stores uid and sk and derives gender from the first character of uid: "1" gives 男, "2" gives
    // 女, and any other character leaves gender untouched. It throws JSONException when uid or sk
    // is absent.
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
     * 保存用户信息
     */
    private void saveUserInfo() {
        //保存当前登录的手机帐号和密码
        sp.edit().putString("sp_user_phone_number", login_number_edit.getText().toString()).commit();
        // Written apart from the phone number, with each commit completing before the next line.
        // These two keys are what the guide reads for automatic login and what exit checks.
        sp.edit().putString("sp_user_password", login_password_edit.getText().toString()).commit();
    }

    /**
     * 检查当前用户的信息，将信息拉取到本地
     */
    private void checkUserInfo() {
        getUserInfo = true;
        // Uses the uid that succeed has just stored, and the reply comes back to the same handler.
        new HttpConnectionUtils(context, handler).get("https://api.service.example:9099/homepage?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
    }

    /**
     * 处理拉取到的用户信息，存储地址后进入主页
     */
    private void doCheckMyInfo(JSONObject jobject) {
        try {
            // A reply with a profile key is treated as an error. Otherwise address must be
            // present, or the exception goes to the catch.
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
        // The account-state flag and finishMainActivity are applied only here, after both requests
        // succeed, so a failed login leaves any existing main screen in place.
        SimpleLoveApplication.getAppInstance().setLoginAcountState(false);
        SimpleLoveApplication.getAppInstance().finishMainActivity();
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        // 友盟统计
        MobclickAgent.onEvent(context, "PageHomePage");
        // doRelease dismisses the dialog and finishes only this activity, unlike the guide, which
        // finishes all activities.
        doRelease();
    }

    private void doRelease() {
        if (loadingDlg.isShowing())
            loadingDlg.dismiss();
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

}
