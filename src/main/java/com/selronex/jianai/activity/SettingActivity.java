/*
 * Shows the settings screen and keeps five privacy and notification switches in sync with the
 * server and with the shared `Const` singleton. It also handles the customer chat link, logout,
 * and the app upgrade check with its APK download. Every HTTP request gets the same `handler`,
 * which receives the replies, the download progress and the download result. Because replies carry
 * no tag, three boolean fields record which request is pending, and the handler uses them together
 * with the keys in each JSON reply to choose a branch. `loadFile` runs on a worker thread and
 * reports only through `sendMsg`, so all view and dialog work stays on the main thread.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.control.PipiControl;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.service.UpdateService;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SettingActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag used when the raw body of every successful reply is logged in the handler.
     */
    private static final String TAG = "SettingActivity";
    /**
     * Set to this activity in `onCreate`; the requests, intents and dialogs all use it as their
     * context.
     */
    private Context context;

    /**
     * Message codes that `loadFile` posts from its worker thread; the handler's switch tells them
     * apart from the `HttpConnectionUtils` codes.
     */
    private static final int APK_DOWNLOAD_ING = 5;
    private static final int APK_DOWNLOAD_FINISH = 6;
    private static final int APK_DOWNLOAD_FAIL = 7;
    /**
     * The handler has no per-request tag, so these flags tell it which request a reply belongs to.
     * A reply with "msg", or with none of them set, goes to the generic "msg" branch.
     */
    private boolean isGetSettingInfo = false;
    /**
     * Set only by `checkAppVersion` and cleared once a reply containing `latest_version` arrives,
     * so a later tap can start a new check.
     */
    private boolean isCheckUpdateState = false;
    /**
     * Set only when the logout dialog is confirmed; the handler acts on it when a `msg` reply
     * equals "success".
     */
    private boolean isLogout = false;
    /**
     * Version name of the running app, read from a string resource in `onCreate` and compared with
     * the server's minimum and latest versions.
     */
    private String currentV = "";
    private String latestV = "";
    private String minV = "";
    /**
     * Download address from the last upgrade reply; `startApkDownload` does nothing while it is
     * still empty.
     */
    private String apk_latest_path = "";

    // 设置界面
    private RelativeLayout setting_tab_layout;
    private RelativeLayout setting_main_first_layout;
    private RelativeLayout setting_main_second_layout;
    private RelativeLayout setting_main_third_layout;
    private RelativeLayout setting_main_fourth_layout;
    private RelativeLayout setting_main_fivth_layout;
    private RelativeLayout setting_main_sixth_layout;
    private RelativeLayout setting_main_seventh_layout;
    private TextView current_version;
    private Button btn_setting_return;
    private Button btn_setting_reload;
    private Button btn_problem_submit;
    private Button btn_version_check;
    private ImageView message_notify;
    private ImageView video_authentic_visible;
    private ImageView msg_push_notify;
    private ImageView my_photo_visible;
    private ImageView phone_number_visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The settings request goes out before `viewInit` binds the switches, but the handler runs
        // its messages on the main looper only after `onCreate` returns, so the views exist when
        // `settingInfoInit` touches them.
        super.onCreate(savedInstanceState);
        context = this;
        // `currentV` is filled before `viewInit` because `viewInit` writes it into the version
        // label.
        currentV = context.getResources().getString(R.string.simplelove_versionname, "UTF-8");
        setContentView(R.layout.setting_main);
        doGetSettingInfo();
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
        setting_tab_layout = (RelativeLayout) findViewById(R.id.setting_tab_layout);
        // The tab bar is 6.8% of the screen height; on a 1920 px screen that is (int) 130.56 = 130
        // px.
        setting_tab_layout.setLayoutParams(new LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

        // All seven rows share one params object, 6.7% of the screen height; on a 1920 px screen
        // that is (int) 128.64 = 128 px.
        LayoutParams setting_sub_layout_params = new LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.067f));
        setting_main_first_layout = (RelativeLayout) findViewById(R.id.setting_main_first_layout);
        setting_main_first_layout.setLayoutParams(setting_sub_layout_params);

        setting_main_second_layout = (RelativeLayout) findViewById(R.id.setting_main_second_layout);
        setting_main_second_layout.setLayoutParams(setting_sub_layout_params);

        setting_main_third_layout = (RelativeLayout) findViewById(R.id.setting_main_third_layout);
        setting_main_third_layout.setLayoutParams(setting_sub_layout_params);

        setting_main_fourth_layout = (RelativeLayout) findViewById(R.id.setting_main_fouth_layout);
        setting_main_fourth_layout.setLayoutParams(setting_sub_layout_params);

        setting_main_fivth_layout = (RelativeLayout) findViewById(R.id.setting_main_fivth_layout);
        setting_main_fivth_layout.setLayoutParams(setting_sub_layout_params);

        setting_main_sixth_layout = (RelativeLayout) findViewById(R.id.setting_main_sixth_layout);
        setting_main_sixth_layout.setLayoutParams(setting_sub_layout_params);

        // Rows six and seven do the same thing as the problem-submit and version-check buttons, so
        // the whole row can be tapped.
        setting_main_sixth_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chatWithCustomer();
            }
        });

        setting_main_seventh_layout = (RelativeLayout) findViewById(R.id.setting_main_seventh_layout);
        setting_main_seventh_layout.setLayoutParams(setting_sub_layout_params);

        setting_main_seventh_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAppVersion();
            }
        });

        btn_setting_return = (Button) findViewById(R.id.setting_return);
        btn_setting_return.setOnClickListener(this);

        btn_setting_reload = (Button) findViewById(R.id.setting_reload);
        // The logout button is 70% of the screen width (756 px on a 1080 px screen), as tall as a
        // row, and set 110 px below the element above it.
        LayoutParams btn_setting_reload_params = new LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.7f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.067f));
        btn_setting_reload_params.setMargins(0, 110, 0, 0);
        btn_setting_reload.setLayoutParams(btn_setting_reload_params);
        btn_setting_reload.setOnClickListener(this);

        btn_problem_submit = (Button) findViewById(R.id.problem_submit);
        btn_problem_submit.setOnClickListener(this);

        btn_version_check = (Button) findViewById(R.id.version_check);
        btn_version_check.setOnClickListener(this);

        message_notify = (ImageView) findViewById(R.id.message_notify);
        message_notify.setOnClickListener(this);

        video_authentic_visible = (ImageView) findViewById(R.id.video_authentic_visible);
        video_authentic_visible.setOnClickListener(this);

        msg_push_notify = (ImageView) findViewById(R.id.msg_push_visible);
        msg_push_notify.setOnClickListener(this);

        my_photo_visible = (ImageView) findViewById(R.id.my_photo_visible);
        my_photo_visible.setOnClickListener(this);

        phone_number_visible = (ImageView) findViewById(R.id.phone_number_visible);
        phone_number_visible.setOnClickListener(this);

        current_version = (TextView) findViewById(R.id.current_version);
        // The label is the tips string followed by the running version name.
        current_version.setText(context.getResources().getString(R.string.setting_version_tips) + currentV);
    }

    private void doGetSettingInfo() {
        // Sets the flag before the request so the handler recognises the reply by its
        // `can_be_watch` key.
        isGetSettingInfo = true;
        new HttpConnectionUtils(context, handler).get("https://api.app.example:9099/settings");
    }

    /**
     * Copies each server flag into the matching switch image and `Const` field, and shows each
     * switch only after its state is set. `getInt` throws `JSONException` when a key is absent, so
     * the switches after that key stay untouched; the handler catches the exception.
     */
    private void settingInfoInit(JSONObject jObject) throws JSONException {

        // A value of 1 turns a switch on; any other integer turns it off.
        if (1 == jObject.getInt("can_be_watch")) {
            video_authentic_visible.setBackgroundResource(R.drawable.setting_switch_on);
            Const.getInstance().video_authentic_check_available = true;
        } else {
            video_authentic_visible.setBackgroundResource(R.drawable.setting_switch_off);
            Const.getInstance().video_authentic_check_available = false;
        }
        video_authentic_visible.setVisibility(View.VISIBLE);

        if (1 == jObject.getInt("sms")) {
            message_notify.setBackgroundResource(R.drawable.setting_switch_on);
            Const.getInstance().date_message_notify = true;
        } else {
            message_notify.setBackgroundResource(R.drawable.setting_switch_off);
            Const.getInstance().date_message_notify = false;
        }
        message_notify.setVisibility(View.VISIBLE);

        if (1 == jObject.getInt("push")) {
            msg_push_notify.setBackgroundResource(R.drawable.setting_switch_on);
            Const.getInstance().msg_push_notify = true;
        } else {
            msg_push_notify.setBackgroundResource(R.drawable.setting_switch_off);
            Const.getInstance().msg_push_notify = false;
        }
        msg_push_notify.setVisibility(View.VISIBLE);

        if (1 == jObject.getInt("photo_only_vip")) {
            my_photo_visible.setBackgroundResource(R.drawable.setting_switch_on);
            Const.getInstance().photo_can_be_checked_only_by_vip = true;
        } else {
            my_photo_visible.setBackgroundResource(R.drawable.setting_switch_off);
            Const.getInstance().photo_can_be_checked_only_by_vip = false;
        }
        my_photo_visible.setVisibility(View.VISIBLE);

        // This key is inverted: 1 means the number is hidden, so the switch shows "on" while
        // `phone_number_can_be_checked` becomes false.
        if (1 == jObject.getInt("phonenumber_not_allowed")) {
            phone_number_visible.setBackgroundResource(R.drawable.setting_switch_on);
            Const.getInstance().phone_number_can_be_checked = false;
        } else {
            phone_number_visible.setBackgroundResource(R.drawable.setting_switch_off);
            Const.getInstance().phone_number_can_be_checked = true;
        }
        phone_number_visible.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the new state as "1" or "0". No flag is set, so the reply goes to the handler's `msg`
     * branch, where a success does nothing further.
     */
    private void doDateMessageNotify(boolean isDateMessageNotify) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (isDateMessageNotify) {
            params.add(new BasicNameValuePair("sms", "1"));
        } else {
            params.add(new BasicNameValuePair("sms", "0"));
        }
        new HttpConnectionUtils(context, handler).post("https://api.app.example:9099/set_sms", params);
    }

    private void doVideoAuthenticVisible(boolean isVideoAuthenticVisible) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (isVideoAuthenticVisible) {
            params.add(new BasicNameValuePair("can_watch", "1"));
        } else {
            params.add(new BasicNameValuePair("can_watch", "0"));
        }
        new HttpConnectionUtils(context, handler).post("https://api.app.example:9099/video_watch", params);
    }

    private void doMsgPushState(boolean isMsgPushOrNot) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (isMsgPushOrNot) {
            params.add(new BasicNameValuePair("push", "1"));
        } else {
            params.add(new BasicNameValuePair("push", "0"));
        }
        new HttpConnectionUtils(context, handler).post("https://api.app.example:9099/set_push", params);
    }

    private void doMyPhotoVisibilityState(boolean isPhotoCheckedOnlyByVip) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (isPhotoCheckedOnlyByVip) {
            params.add(new BasicNameValuePair("only_vip", "1"));
        } else {
            params.add(new BasicNameValuePair("only_vip", "0"));
        }
        new HttpConnectionUtils(context, handler).post("https://api.app.example:9099/set_photo_only_vip", params);
    }

    /**
     * Sends the inverse of the argument: a visible number (true) is posted as `not_allowed` = "0",
     * which matches how `settingInfoInit` reads the key.
     */
    private void doMyPhoneNumberVisibilityState(boolean isPhoneNumberCanBeChecked) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (isPhoneNumberCanBeChecked) {
            params.add(new BasicNameValuePair("not_allowed", "0"));
        } else {
            params.add(new BasicNameValuePair("not_allowed", "1"));
        }
        new HttpConnectionUtils(context, handler).post("https://api.app.example:9099/set_phonenumber_not_allowed", params);
    }

    private void doLogout() {
        // Nothing is sent unless the user confirms; cancel leaves the session as it is.
        CustomDialog.showSelectDialog(context, "您确定退出吗？", new DialogClickListener() {
            @Override
            public void confirm() {
                // The flag is set just before the request, so only a `msg` reply that arrives
                // afterwards can complete the logout.
                isLogout = true;
                // The user id travels as a query parameter on a GET request.
                new HttpConnectionUtils(context, handler).get(new StringBuffer("https://api.app.example:9099/logout?uid=").append(SimpleLoveApplication.getAppInstance().getUid()).toString());
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.setting_return:
                this.exit();
                break;

            case R.id.message_notify:

                // Each switch works the same way: flip the shared `Const` flag, redraw the tapped
                // view from the new value, then post it. The image and `Const` change before the
                // server answers, and no branch of the handler changes them back.
                Const.getInstance().date_message_notify = Const.getInstance().date_message_notify ? false : true;
                v.setBackgroundResource(Const.getInstance().date_message_notify ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
                doDateMessageNotify(Const.getInstance().date_message_notify);

                break;

            case R.id.video_authentic_visible:

                Const.getInstance().video_authentic_check_available = Const.getInstance().video_authentic_check_available ? false : true;
                v.setBackgroundResource(Const.getInstance().video_authentic_check_available ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
                doVideoAuthenticVisible(Const.getInstance().video_authentic_check_available);

                break;

            case R.id.msg_push_visible:

                Const.getInstance().msg_push_notify = Const.getInstance().msg_push_notify ? false : true;
                v.setBackgroundResource(Const.getInstance().msg_push_notify ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
                doMsgPushState(Const.getInstance().msg_push_notify);

                break;

            case R.id.my_photo_visible:

                Const.getInstance().photo_can_be_checked_only_by_vip = Const.getInstance().photo_can_be_checked_only_by_vip ? false : true;
                v.setBackgroundResource(Const.getInstance().photo_can_be_checked_only_by_vip ? R.drawable.setting_switch_on : R.drawable.setting_switch_off);
                doMyPhotoVisibilityState(Const.getInstance().photo_can_be_checked_only_by_vip);

                break;

            case R.id.phone_number_visible:

                Const.getInstance().phone_number_can_be_checked = Const.getInstance().phone_number_can_be_checked ? false : true;
                // The image mapping is inverted here as well: a visible number (true) shows the
                // "off" image.
                v.setBackgroundResource(Const.getInstance().phone_number_can_be_checked ? R.drawable.setting_switch_off : R.drawable.setting_switch_on);
                doMyPhoneNumberVisibilityState(Const.getInstance().phone_number_can_be_checked);

                break;

            case R.id.problem_submit:
                chatWithCustomer();
                break;

            case R.id.version_check:
                checkAppVersion();
                break;

            case R.id.setting_reload:
                doLogout();
                break;

            default:

                break;
        }
    }

    private void chatWithCustomer() {
        // Opens a chat with the support account, which is built from two `Const` values. The
        // extras mark it as a normal chat rather than a complaint, with no complaint target.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("to", Const.JIANAI_SERVER + Const.HTTP_XMPP_MEMBER_SUFFIX);
        intent.putExtra("nickname", "简爱客服");
        intent.putExtra("isComplain", false);
        intent.putExtra("complainWho", "");
        context.startActivity(intent);
        // Slide-left animation for opening; `exit` uses slide-right for closing.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        MobclickAgent.onEvent(context, "PageChat");
    }

    /**
     * Without a network it returns silently, showing no dialog and leaving the flag unset.
     */
    private void checkAppVersion() {
        // 0 means no network connection
        if (PipiControl.getNetWorkType(context) != 0) {
            isCheckUpdateState = true;
            new HttpConnectionUtils(context, handler).get("https://api.app.example:9099/android_upgrade");
        }
    }

    /**
     * Starts `UpdateService` first, then downloads on a new thread because `loadFile` blocks on
     * network I/O. The service is stopped later by the handler, on either the finish or the fail
     * message.
     */
    private void startApkDownload() {
        if (!apk_latest_path.equals("")) {
            Intent intent = new Intent(this, UpdateService.class);
            startService(intent);
            new Thread() {
                public void run() {
                    loadFile(apk_latest_path);
                }
            }.start();
        }
    }

    /**
     * Returns true only if the first version is newer than the second. The first three
     * dot-separated parts are compared in order, as numbers, and a missing part counts as 0. For
     * example, "1.10.0" against "1.9.0" is true, "1.1" against "1.0.0" is true, and equal versions
     * give false.
     */
    private boolean versionCompare(String minVersion, String currentVersion) {

        // `split` takes a regex, so the dot must be escaped; an unescaped "." would match every
        // character.
        String minV[] = minVersion.split("\\.");
        String currentV[] = currentVersion.split("\\.");

        // the first differing part decides which version is newer
        for (int i = 0; i < 3; i++) {
            int result = Integer.compare(i < minV.length ? Integer.parseInt(minV[i]) : 0,
                    i < currentV.length ? Integer.parseInt(currentV[i]) : 0);
            if (result != 0) {
                return result > 0;
            }
        }
        return false;
    }

    /**
     * Downloads the APK on the calling (worker) thread, overwriting `simpleLove.apk` in the update
     * directory. It reports progress and the outcome only through `sendMsg`. The downloaded file
     * counts as finished only if its signature matches the installed app; any exception on the way
     * yields the fail message.
     */
    public void loadFile(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        FileOutputStream fileOutputStream = null;
        try {
            response = client.execute(get);
            HttpEntity entity = response.getEntity();
            // Content-Length is kept as a float so the percentage below is computed without
            // integer division.
            float length = entity.getContentLength();
            InputStream is = entity.getContent();
            if (is != null) {
                File file = new File(FileUtils.fileUpdateDir, "simpleLove.apk");
                fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int ch = -1;
                float count = 0;
                while ((ch = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, ch);
                    count += ch;
                    // The percentage is the bytes written so far times 100 over the total; for a
                    // 2048-byte body, the first 1024-byte read reports 50.
                    sendMsg(APK_DOWNLOAD_ING, (int) (count * 100 / length));
                }
            }
            fileOutputStream.flush();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // The stream is closed before the check so the file is complete on disk when the
            // package manager parses it.
            if (isSignedLikeThisApp(new File(FileUtils.fileUpdateDir, "simpleLove.apk"))) {
                sendMsg(APK_DOWNLOAD_FINISH, 0);
            } else {
                sendMsg(APK_DOWNLOAD_FAIL, 0);
            }
        } catch (Exception e) {
            sendMsg(APK_DOWNLOAD_FAIL, 0);
        }
    }

    /**
     * Accepts an archive only if its package name equals this app's and its signature array is
     * non-empty and equal, element by element and in order, to the installed package's array. An
     * archive that cannot be parsed, or a failed lookup of the installed package, gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Packs a code and one integer into a message; no data bundle is attached, which the fail
     * branch of the handler relies on for its default text.
     */
    private void sendMsg(int what, int arg) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        handler.sendMessage(msg);
    }

    private void stopNotifyService() {
        Intent intent = new Intent(this, UpdateService.class);
        stopService(intent);
    }

    /**
     * Removes a leading UTF-8 byte order mark (U+FEFF), which `JSONObject` would otherwise reject;
     * a null input is returned unchanged.
     */
    private String JsonTokener(String result) {
        // 去掉UTF8 BOM
        return result != null && result.startsWith("\uFEFF") ? result.substring(1) : result;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnectionUtils.DID_ERROR:
                    // The error dialog only informs the user; neither button does anything.
                    if (context != null) {
                        CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new DialogClickListener() {

                            @Override
                            public void confirm() {

                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }

                    break;

                case HttpConnectionUtils.DID_SUCCEED:// 正常返回

                    String result = JsonTokener((String) msg.obj);

                    Log.i(TAG, (String) msg.obj);
                    try {
                        // A null body is parsed as an empty string, which throws `JSONException`
                        // and lands in the catch below.
                        JSONObject jObject = new JSONObject(result == null ? "" : result.trim());

                        // A reply with "msg" answers a switch or the logout. Otherwise its keys
                        // tell the settings from the upgrade data, whichever request came first.
                        if ((isGetSettingInfo || isCheckUpdateState) && !jObject.has("msg")) {

                            // If both flags are set, a reply is matched by its keys, and the flag
                            // of the request not yet answered stays set for the next reply.
                            if (isGetSettingInfo && jObject.has("can_be_watch")) {
                                isGetSettingInfo = false;
                                settingInfoInit(jObject);
                            }

                            if (isCheckUpdateState && jObject.has("latest_version")) {
                                isCheckUpdateState = false;
                                latestV = jObject.getString("latest_version");
                                minV = jObject.getString("min_version");
                                apk_latest_path = jObject.getString("latest_version_url");

                                // The minimum version is checked first: if it is newer than the
                                // running one, a forced update dialog is shown and the handler
                                // returns without showing the optional dialog. For example,
                                // running 1.2.0 with a minimum of 1.3.0 forces the update.
                                if (minV != null && versionCompare(minV, currentV)) {

                                    CustomDialog.showForceUpdateDialog(context, context.getResources().getString(R.string.versionForceUpdate), new DialogClickListener() {
                                        @Override
                                        public void confirm() {
                                            startApkDownload();
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                    return;
                                }

                                // Otherwise a latest version newer than the running one offers an
                                // optional update with the server's `description` text; for
                                // example, 1.2.1 against 1.2.0 offers it, while 1.2.0 against
                                // 1.2.0 shows the up-to-date dialog.
                                if (latestV != null && versionCompare(latestV, currentV)) {

                                    CustomDialog.showAutoUpdateDialog(context, jObject.getString("description"), new DialogClickListener() {
                                        @Override
                                        public void confirm() {
                                            startApkDownload();
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                } else {
                                    CustomDialog.showRadioDialog(context, "当前为最新版本", new DialogClickListener() {

                                        @Override
                                        public void confirm() {

                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                }
                            }
                        } else {// 其他接口
                            // `getString("msg")` throws when the key is missing, for instance when
                            // no flag is set and the reply carries neither `msg` nor a known key.
                            // The catch below then handles it.
                            if ("success".equals(jObject.getString("msg"))) {
                                if (isLogout) {
                                    isLogout = false;
                                    // Logout closes the other activities, clears the stored phone
                                    // number and password, and opens the user selection screen
                                    // before closing this one.
                                    SimpleLoveApplication.getAppInstance().finishSpecifyActivity();
                                    sp.edit().putString("sp_user_phone_number", "").commit();
                                    sp.edit().putString("sp_user_password", "").commit();
                                    Intent intent = new Intent(context, UserChosenActivity.class);
                                    context.startActivity(intent);
                                    exit();
                                }

                            } else if ("fail".equals(jObject.getString("msg"))) {

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case APK_DOWNLOAD_ING: {
                    // Stores the latest percentage in the application object; this branch only
                    // records the value.
                    SimpleLoveApplication.getAppInstance().setCurrentLoadingProcess(msg.arg1);
                }
                break;
                case APK_DOWNLOAD_FINISH: {
                    // Hands the verified APK to the system installer by its file Uri and the
                    // package-archive MIME type. `FLAG_ACTIVITY_NEW_TASK` starts it in a new task.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(FileUtils.fileUpdateDir, "simpleLove.apk")), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // The update service started in startApkDownload is stopped once the installer is
                    // launched.
                    stopNotifyService();
                }
                break;
                case APK_DOWNLOAD_FAIL: {
                    Bundle data = msg.getData();
                    // `sendMsg` never attaches a bundle, so the data is empty and the default
                    // download-failure text is shown.
                    String error = data.getString("error", "更新包下载失败，请稍后重试");

                    // The service is stopped before the dialog so it does not outlive a failed
                    // download.
                    stopNotifyService();

                    CustomDialog.showRadioDialog(context, error, new DialogClickListener() {

                        @Override
                        public void confirm() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through `exit` so it plays the same closing animation as the return button.
        exit();
    }

    /**
     * Finishes the activity and plays the slide-right animation, the reverse of the slide-left
     * used when opening the chat.
     */
    private void exit() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
