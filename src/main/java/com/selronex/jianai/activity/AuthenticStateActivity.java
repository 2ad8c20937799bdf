/*
 * Shows the current member's verification screen with member, video and job status plus VIP
 * status, and lets the user start or restart each verification. Loading is a chain of three GET
 * requests that all answer to the one handler: mediainfo fills the uploaded media paths, then
 * certificate sets the three status codes, then homepage sets the VIP state. Each step is posted
 * 500 ms after the previous answer is used. Every answer arrives as the same success message, so a
 * flag set before each request tells the handler which answer it holds. Restarting video or job
 * verification first deletes the uploaded media and then opens the form, and doMethod reruns the
 * whole chain.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.AuthenticStateCallBack;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的认证状态
 **/
@SuppressLint("HandlerLeak")
public class AuthenticStateActivity extends BaseActivity implements View.OnClickListener, AuthenticStateCallBack.OnMethodCallback {

    private final static String TAG = "AuthenticStateActivity";

    /**
     * Set to this activity in onCreate and used for dialogs, intents and resources. It is null
     * only before then, which the error branch checks.
     */
    private Context context;

    private Button btn_authentic_state_return;

    private RelativeLayout authentic_state_tab_layout;

    /**
     * Container of the job section. It is visible only when the app gender is "女".
     */
    private LinearLayout job_state_layout;

    /**
     * The status labels are clickable and route through onClick. The two tips texts are chosen by
     * gender in viewInit.
     */
    private TextView member_state, video_state, job_state, vip_state, member_state_tips, video_state_tips;

    private ImageView member_state_img, video_state_img, job_state_img, vip_state_img;

    private TextView job_state_line;

    /**
     * Local copy of the verification video. After a video re-verification delete succeeds, the
     * file is removed and this path is set to "".
     */
    private String video_local_path = FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4";

    /**
     * isVip follows the homepage vip field and decides what doVipAuthentic does. Each other flag
     * marks a request in flight: it is set just before its request and cleared by the handler when
     * the matching answer is used.
     */
    private boolean isVip = false, isReAuthenticVideo = false, isReAuthenticJob = false, isGetAuthenticInfo = false, isGetAuthenticState = false, isGetHomepage = false;

    /**
     * The three status fields are one-character codes cut from the certificate string, and each is
     * "" until that answer arrives. As the display code reads them, "1" is done and "2" is under
     * review. For video and job, "0" is failed and "3" is not started; for member, "0" and "3"
     * both mean non-member.
     */
    private String member_certificate_info = "";

    private String video_certificate_info = "";

    private String job_certificate_info = "";

    /**
     * Server paths of the uploaded video (type 3), picture (type 4) and job file (type 5), taken
     * from mediainfo. The media ids sent in delete requests are cut from these paths.
     */
    private String video_net_path = "", picturePath = "", my_authentic_job_path = "";

    /**
     * Codes the handler posts to itself to chain the certificate and homepage requests. They share
     * one switch with the HttpConnectionUtils result codes, so their values must not equal those.
     */
    private static final int DO_GET_CERTIFICATION = 5, DO_GET_VIP = 6;

    /**
     * Shared callback object through which doMethod is reached.
     */
    private AuthenticStateCallBack mBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback object is a shared instance. Registering this activity on it lets doMethod
        // be invoked later to reload every state.
        mBridge = AuthenticStateCallBack.getInstance();
        mBridge.setOnMethodCallback(this);

        // The layout must be in place before viewInit looks up its views.
        this.setContentView(R.layout.authentic_state_main);

        context = this;

        // viewInit ends by starting the request chain, so loading begins as soon as the screen is
        // built.
        viewInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics onResume and onPause calls are paired so that page time is measured.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void viewInit() {
        authentic_state_tab_layout = (RelativeLayout) this.findViewById(R.id.authentic_state_tab_layout);
        // The bar takes the full screen width and 6.8% of the screen height. For example, a height
        // of 1920 px gives (int) 130.56, which is 130 px.
        authentic_state_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

        job_state_layout = (LinearLayout) this.findViewById(R.id.job_state_layout);
        if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
            job_state_layout.setVisibility(View.VISIBLE);
        } else {
            job_state_layout.setVisibility(View.GONE);
        }

        member_state_img = (ImageView) this.findViewById(R.id.member_state_img);
        video_state_img = (ImageView) this.findViewById(R.id.video_state_img);
        job_state_img = (ImageView) this.findViewById(R.id.job_state_img);
        vip_state_img = (ImageView) this.findViewById(R.id.vip_state_img);

        member_state_tips = (TextView) this.findViewById(R.id.member_state_tips);
        video_state_tips = (TextView) this.findViewById(R.id.video_state_tips);
        // Tip texts depend on gender: "男" gets strings 39 and 41, and any other value gets 40 and
        // 44.
        if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
            member_state_tips.setText(this.getResources().getString(R.string.authentic_tips_39));
            video_state_tips.setText(this.getResources().getString(R.string.authentic_tips_41));
        } else {
            member_state_tips.setText(this.getResources().getString(R.string.authentic_tips_40));
            video_state_tips.setText(this.getResources().getString(R.string.authentic_tips_44));
        }

        member_state = (TextView) this.findViewById(R.id.member_state);
        member_state.setOnClickListener(this);

        video_state = (TextView) this.findViewById(R.id.video_state);
        video_state.setOnClickListener(this);

        job_state = (TextView) this.findViewById(R.id.job_state);
        job_state.setOnClickListener(this);

        job_state_line = (TextView) this.findViewById(R.id.job_state_line);

        // Any gender other than "男" shows the job label and its divider.
        if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
            job_state.setVisibility(View.GONE);
            job_state_line.setVisibility(View.GONE);
        } else {
            job_state_line.setVisibility(View.VISIBLE);
            job_state.setVisibility(View.VISIBLE);
        }

        vip_state = (TextView) this.findViewById(R.id.vip_state);
        vip_state.setOnClickListener(this);

        btn_authentic_state_return = (Button) this.findViewById(R.id.authentic_state_return);
        btn_authentic_state_return.setOnClickListener(this);

        // Starts the chain. The certificate and homepage requests follow from the handler.
        doGetAuthenticInfo();
    }

    private void doGetAuthenticInfo() {
        // The flag must be set before sending so the handler reads the answer as media info.
        isGetAuthenticInfo = true;
        HttpConnectionUtils request = new HttpConnectionUtils(context, handler);
        // The answer returns to the handler as DID_SUCCEED with the body text in msg.obj, or as
        // DID_ERROR.
        request.get("https://api.lovematch.example:9099/mediainfo?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
    }

    private void doGetMyAuthenticState() {
        // Second step of the chain, posted by the handler after the media info is used. Its answer
        // carries the certificate string.
        isGetAuthenticState = true;
        HttpConnectionUtils request = new HttpConnectionUtils(context, handler);
        request.get("https://api.lovematch.example:9099/certificate?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
    }

    private void doGetHomepage() {
        // Third step of the chain. Its answer carries the vip field read by doRefreshMyPageFile.
        isGetHomepage = true;
        HttpConnectionUtils request = new HttpConnectionUtils(context, handler);
        request.get("https://api.lovematch.example:9099/homepage?memberId=" + SimpleLoveApplication.getAppInstance().getUid());
    }

    /**
     * Built with the activity on the main thread, so responses and chain steps run on the UI
     * thread and may update views directly. A JSONException anywhere ends handling of that message
     * after printing its trace.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // On error the pending flag is not cleared and no next step is posted, so the
                    // loading chain stops at this request.
                    case HttpConnectionUtils.DID_ERROR:
                        if (context != null) {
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
                        // The BOM must be stripped first, because the fixed offsets below would
                        // otherwise be off by one.
                        String result = JsonTokener((String) msg.obj);
                        Log.i(TAG, result);

                        // A mediainfo answer with no media looks like {"media":"empty"}, with
                        // "media" at index 2 and "empty" at index 10. Such an answer clears the
                        // paths instead of being parsed as an array. Any response that starts this
                        // way ends handling here, even when mediainfo is not pending.
                        if (result.regionMatches(2, "media", 0, 5) && result.regionMatches(10, "empty", 0, 5)) {
                            if (isGetAuthenticInfo) {
                                isGetAuthenticInfo = false;
                                try {
                                    doRefreshMyAuthenticInfo(null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                handler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION, 500);
                            }
                            break;
                        } else {
                            // Otherwise, if mediainfo is pending, the body is a JSON array of
                            // media entries, one per uploaded file.
                            if (isGetAuthenticInfo) {
                                isGetAuthenticInfo = false;
                                try {
                                    doRefreshMyAuthenticInfo(new JSONArray(result == null ? "" : result.trim()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                handler.sendEmptyMessageDelayed(DO_GET_CERTIFICATION, 500);

                                break;
                            }
                        }

                        // All remaining answers are JSON objects. Delete results carry "msg";
                        // certificate and homepage answers do not.
                        JSONObject object = new JSONObject(result == null ? "" : result.trim());

                        if (object.has("msg")) {
                            // This is the answer to doDeleteMyVideoAuthenticInfo.
                            if (isReAuthenticVideo) {
                                isReAuthenticVideo = false;
                                if (object.getString("msg").equals("success")) {
                                    // The local copy is removed so the new recording starts fresh.
                                    File local_video = new File(video_local_path);
                                    if (local_video.isFile() && local_video.exists()) {
                                        local_video.delete();
                                    }
                                    video_local_path = "";

                                    video_net_path = "";
                                    picturePath = "";

                                    // Marking the video as not started makes a later tap open the
                                    // form directly instead of asking to restart again.
                                    video_certificate_info = "3";
                                    video_state.setTextColor(getResources().getColor(R.color.tv_blue));
                                    video_state.setText("去认证");

                                    Intent intent_video = new Intent(context, AuthenticVideoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("needCallBack", true);
                                    intent_video.putExtras(bundle);
                                    context.startActivity(intent_video);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    MobclickAgent.onEvent(context, "PageAuthenticVideo");
                                } else {
                                    CustomDialog.showRadioDialog(context, "重新认证失败，请重试", new CustomDialog.DialogClickListener() {
                                        @Override
                                        public void confirm() {

                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                }
                            }
                            // This is the answer to doDeleteMyJobAuthenticInfo. Both flags are
                            // checked in turn, so one "msg" answer is applied to every delete
                            // still marked pending.
                            if (isReAuthenticJob) {
                                isReAuthenticJob = false;
                                if (object.getString("msg").equals("success")) {
                                    my_authentic_job_path = "";
                                    job_certificate_info = "3";
                                    job_state.setTextColor(getResources().getColor(R.color.tv_blue));
                                    job_state.setText("去认证");

                                    Intent intent_job = new Intent(context, AuthenticJobActivity.class);
                                    context.startActivity(intent_job);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    MobclickAgent.onEvent(context, "PageAuthenticJob");
                                } else {
                                    CustomDialog.showRadioDialog(context, "重新认证失败，请重试", new CustomDialog.DialogClickListener() {
                                        @Override
                                        public void confirm() {

                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                }
                            }
                            // A "msg" answer never reaches the homepage or certificate handling
                            // below.
                            break;
                        }

                        if (isGetHomepage) {
                            isGetHomepage = false;

                            doRefreshMyPageFile(object);
                        }

                        if (isGetAuthenticState) {
                            isGetAuthenticState = false;

                            // The answer must hold a "certificate" string. If it is missing,
                            // getString throws and the chain stops without posting the homepage
                            // step.
                            doRefreshCertificationInfo(object.getString("certificate"));

                            // The VIP step starts only after the statuses are shown.
                            handler.sendEmptyMessageDelayed(DO_GET_VIP, 500);
                        }
                        break;
                    case DO_GET_CERTIFICATION:
                        doGetMyAuthenticState();
                        break;
                    case DO_GET_VIP:
                        doGetHomepage();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the text with one leading U+FEFF removed and otherwise unchanged. null passes
     * through as null.
     */
    private String JsonTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * Fills the three media paths from the mediainfo array, and null clears all three. Entries are
     * matched by their type field, so a later entry of the same type overwrites an earlier one. A
     * type missing from the array keeps the path held before.
     */
    private void doRefreshMyAuthenticInfo(JSONArray authentic_info) throws JSONException {
        if (authentic_info == null) {
            video_net_path = "";
            picturePath = "";

            my_authentic_job_path = "";
        } else {
            int authentic_info_size = authentic_info.length();
            for (int i = 0; i < authentic_info_size; i++) {
                // type 3: video, 4: picture, 5: job
                if (3 == authentic_info.optJSONObject(i).optInt("type")) {
                    video_net_path = authentic_info.optJSONObject(i).optString("path");
                } else if (4 == authentic_info.optJSONObject(i).optInt("type")) {
                    picturePath = authentic_info.optJSONObject(i).optString("path");
                } else if (5 == authentic_info.optJSONObject(i).optInt("type")) {
                    my_authentic_job_path = authentic_info.optJSONObject(i).optString("path");
                }
            }
        }
    }

    /**
     * 1为完成认证
     * 2为正在认证
     */
    private void doRefreshCertificationInfo(String info) {
        // info must have at least three characters, or substring throws
        // StringIndexOutOfBoundsException. For example, "132" gives member "1", video "3" and job
        // "2", shown as member, not started and under review.
        member_certificate_info = info.substring(0, 1);

        video_certificate_info = info.substring(1, 2);

        job_certificate_info = info.substring(2, 3);

        // Each status sets one icon, requested at a quarter of the screen width and height, plus a
        // label and colour. A code outside the listed ones leaves that view as it was.
        if (member_certificate_info.equals("1")) {// 完成认证
            member_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_member_state_3, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            member_state.setTextColor(getResources().getColor(R.color.tv_blue));
            member_state.setText("简爱会员");
        } else if (member_certificate_info.equals("2")) {// 正在认证
            member_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_member_state_2, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            member_state.setText("审核中");
            member_state.setTextColor(getResources().getColor(R.color.red));
        } else if (member_certificate_info.equals("3") || member_certificate_info.equals("0")) {// 未认证 认证失败
            member_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_member_state_1, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            member_state.setText("非会员");
            member_state.setTextColor(getResources().getColor(R.color.tv_blue));
        }

        // For video, failed "0" reuses the under-review icon but keeps its own label and red
        // colour. Job status below follows the same scheme.
        if (video_certificate_info.equals("0")) {
            video_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_video_state_2, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            video_state.setTextColor(getResources().getColor(R.color.red));
            video_state.setText("审核失败");
        } else if (video_certificate_info.equals("1")) {// 1为完成认证
            video_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_video_state_3, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            video_state.setTextColor(getResources().getColor(R.color.tv_blue));
            video_state.setText("已认证");
        } else if (video_certificate_info.equals("2")) {// 2为正在认证
            video_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_video_state_2, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            video_state.setTextColor(getResources().getColor(R.color.red));
            video_state.setText("审核中");
        } else if (video_certificate_info.equals("3")) {
            video_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_video_state_1, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            video_state.setTextColor(getResources().getColor(R.color.tv_blue));
            video_state.setText("去认证");
        }

        if (job_certificate_info.equals("0")) {
            job_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_job_state_2, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            job_state.setTextColor(getResources().getColor(R.color.red));
            job_state.setText("审核失败");
        } else if (job_certificate_info.equals("1")) {// 1为完成认证
            job_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_job_state_3, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            job_state.setTextColor(getResources().getColor(R.color.tv_blue));
            job_state.setText("已认证");
        } else if (job_certificate_info.equals("2")) {// 2为正在认证
            job_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_job_state_2, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            job_state.setTextColor(getResources().getColor(R.color.red));
            job_state.setText("审核中");
        } else if (job_certificate_info.equals("3")) {
            job_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_job_state_1, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
            job_state.setTextColor(getResources().getColor(R.color.tv_blue));
            job_state.setText("去认证");
        }
    }

    /**
     * Only an object without a "profile" key is read. vip 1 marks VIP, 0 marks not VIP, and any
     * other number changes nothing. A missing vip key throws a JSONException, which the handler
     * catches.
     */
    private void doRefreshMyPageFile(JSONObject PageFileObject) throws JSONException {
        if (PageFileObject.has("profile")) {
        } else {
            if (1 == PageFileObject.getInt("vip")) {
                isVip = true;
                vip_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_vip_state_2, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
                vip_state.setTextColor(getResources().getColor(R.color.red));
                vip_state.setText("简爱VIP");
            } else if (PageFileObject.getInt("vip") == 0) {
                isVip = false;
                vip_state_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.authentic_vip_state_1, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));
                vip_state.setTextColor(getResources().getColor(R.color.tv_blue));
                vip_state.setText("购买");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each label tap and the return button by view id.
        switch (v.getId()) {
            case R.id.authentic_state_return:
                exit();
                break;
            case R.id.member_state:
                doMemberAuthentic();
                break;
            case R.id.video_state:
                doVideoAuthentic();
                break;
            case R.id.job_state:
                doJobAuthentic();
                break;
            case R.id.vip_state:
                doVipAuthentic();
                break;
            default:
                break;
        }
    }

    private void doMemberAuthentic() {
        // Only a non-member code ("0" or "3") opens the member form. "1", "2" and the "" held
        // before the certificate answer all show the duplicate warning.
        if (member_certificate_info.equals("0") || member_certificate_info.equals("3")) {
            Intent intent = new Intent(context, AuthenticMemberActivity.class);
            context.startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            MobclickAgent.onEvent(context, "PageAuthenticMember");
        } else {
            CustomDialog.showRadioDialog(context, "请勿重复认证", new CustomDialog.DialogClickListener() {
                @Override
                public void confirm() {

                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    private void doVideoAuthentic() {
        // Only a not-started video (3) opens the form. Any other state, including the "" held
        // before loading, asks to restart, and confirming deletes the uploaded video and picture
        // first (once mediainfo has given their paths).
        if (video_certificate_info.equals("3")) {
            Intent intent_video = new Intent(context, AuthenticVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("needCallBack", true);
            intent_video.putExtras(bundle);
            context.startActivity(intent_video);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            MobclickAgent.onEvent(context, "PageAuthenticVideo");
        } else {
            CustomDialog.showSelectDialog(context, "您确定要重新进行认证吗？", new CustomDialog.DialogClickListener() {
                @Override
                public void confirm() {
                    doDeleteMyVideoAuthenticInfo();
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    private void doJobAuthentic() {
        // Same rule as the video: only "3" opens the form. Failed, under review, done, or not yet
        // loaded all ask to restart.
        if (job_certificate_info.equals("3")) {
            Intent intent_job = new Intent(context, AuthenticJobActivity.class);
            context.startActivity(intent_job);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            MobclickAgent.onEvent(context, "PageAuthenticJob");
        } else {
            CustomDialog.showSelectDialog(context, "您确定要重新进行认证吗？", new CustomDialog.DialogClickListener() {
                @Override
                public void confirm() {
                    doDeleteMyJobAuthenticInfo();
                }

                @Override
                public void cancel() {
                }
            });
        }
    }

    private void doVipAuthentic() {
        // isVip stays false until homepage reports vip 1, so a tap before that answer opens the
        // purchase page.
        if (isVip) {
            CustomDialog.showRadioDialog(context, "您已是简爱VIP", new CustomDialog.DialogClickListener() {
                @Override
                public void confirm() {

                }

                @Override
                public void cancel() {

                }
            });
        } else {
            Intent intent = new Intent(context, AuthenticVipActivity.class);
            context.startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            MobclickAgent.onEvent(context, "PageAuthenticVIP");
        }
    }

    private void doDeleteMyVideoAuthenticInfo() {
        // Before mediainfo has answered, or after it found no video, there is no id to cut.
        if (video_net_path.equals("") || picturePath.equals("")) {
            return;
        }
        // The flag must be set before sending so that the "msg" answer is handled as a video
        // delete.
        isReAuthenticVideo = true;

        HttpConnectionUtils request = new HttpConnectionUtils(context, handler);
        // Each id is the first nine characters of the segment after the first '-'. For example,
        // "v-123456789.mp4" gives "123456789". A path without '-', or with a shorter segment after
        // it, throws. Both ids go in one request, joined by a comma.
        request.get("https://api.lovematch.example:9099/deleteMediaByUser?ids=" + video_net_path.split("-")[1].substring(0, 9) + "," + picturePath.split("-")[1].substring(0, 9));
    }

    private void doDeleteMyJobAuthenticInfo() {
        // As for the video: no job path yet, no id to cut.
        if (my_authentic_job_path.equals("")) {
            return;
        }
        // The flag routes the "msg" answer to the job branch of the handler.
        isReAuthenticJob = true;

        HttpConnectionUtils request = new HttpConnectionUtils(context, handler);
        // The id is cut the same way as the video ids, and only one id is sent.
        request.get("https://api.lovematch.example:9099/deleteMediaByUser?ids=" + my_authentic_job_path.split("-")[1].substring(0, 9));
    }

    @Override
    public void onBackPressed() {

        // Back goes through exit so it plays the same slide-out animation as the return button.
        exit();
    }

    private void exit() {
        // The transition call comes after finish so the slide-right animation applies to this
        // screen's close.
        AuthenticStateActivity.this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void doMethod() {
        // Reached through the shared callback object. Restarting at mediainfo refreshes the paths,
        // then the statuses, then the VIP state.
        Log.i(TAG, "authenticState is invoked");
        doGetAuthenticInfo();
    }
}
