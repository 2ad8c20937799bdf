/*
 * Lets the user pick a photo and upload it as a student or white-collar verification, chosen by
 * the integer job_type extra (1 or 2) that onCreate reads before building the views. Tapping the
 * capture image opens PhotoSelectActivity, and its result stores picturePath and previews the
 * file. The submit button posts that path through HttpFileConnectionUtils, together with the
 * anonymous handler. That handler shows or hides the loading dialog and turns the server's JSON
 * "msg" into a dialog. After a confirmed success it calls the shared AuthenticStateCallBack, then
 * a delayed self-message opens AuthenticStateActivity and finishes this screen.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.AuthenticStateCallBack;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AuthenticJobSubmitActivity extends BaseActivity implements
        OnClickListener {

    private static final String TAG = "AuthenticJobSubmitActivity";

    private Context context;
    private RelativeLayout authentic_job_submit_tab_layout;
    private Button authentic_job_submit_return;
    private TextView authentic_job_submit_title;
    private Button authentic_job_submit;
    private ImageView authentic_job_photo_capture;
    private ImageView authentic_job_submit_poster;
    private LinearLayout.LayoutParams authentic_job_photo_layout_params;
    private int job_type;
    /**
     * Empty until a photo is picked; doUploadJobPhoto treats the empty string as "no photo yet"
     * and refuses to upload.
     */
    private String picturePath = "";

    private LoadingDialog loadingDlg;
    private AuthenticStateCallBack authenticStateCallBack;
    /**
     * Set just before an upload is posted and cleared by the first success, fail or full response,
     * so each of those dialogs appears once per upload; a response arriving while it is false only
     * closes the loading dialog.
     */
    private boolean isUploadPicture = false;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate with a white placeholder for loading, empty URI and failure, disc caching
     * without memory caching, and RGB_565 decoding, which uses 2 bytes per pixel instead of 4.
     */
    DisplayImageOptions options;

    /**
     * Message code the handler posts to itself to leave for the state page; it shares one switch
     * with the HttpConnectionUtils codes, and a duplicate value would not compile as a case label.
     */
    private static final int GO_TO_AUTHENTIC_STATE_PAGE = 5;
    /**
     * Request code for PhotoSelectActivity; onActivityResult matches it to take the chosen path.
     */
    public static final int TO_SELECT_PHOTO_BY_AUTHENTIC = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentic_job_submit_main);

        context = this;

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.color_white)
                .showImageForEmptyUri(R.color.color_white)
                .showImageOnFail(R.color.color_white).cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Shared singleton; invokeMethod runs both after a confirmed upload success and on every
        // exit, so whatever it triggers happens whichever way this screen closes.
        authenticStateCallBack = AuthenticStateCallBack.getInstance();
        // The loading dialog text asks the user to wait while the submission runs.
        loadingDlg = new LoadingDialog(this,"正在提交，请稍后...");

        // intentInit must run before viewInit, because viewInit picks the title and poster from
        // job_type.
        intentInit();
        viewInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session covers only the time this screen is in
        // front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void intentInit(){
        Bundle extras = this.getIntent().getExtras();
        // An absent job_type reads as 0, which matches neither branch in viewInit or
        // doUploadJobPhoto.
        job_type = extras.getInt("job_type");
    }

    private void viewInit() {
        authentic_job_submit_tab_layout = (RelativeLayout) findViewById(R.id.authentic_job_submit_tab_layout);
        // The tab bar spans the full screen width and 6.8% of its height; on a 1080×1920 screen
        // that is 1080×130 px, after the int cast truncates 130.56.
        authentic_job_submit_tab_layout
                .setLayoutParams(new LayoutParams(SimpleLoveApplication
                        .getAppInstance().getScreenWidth(),
                        (int) (SimpleLoveApplication.getAppInstance()
                                .getScreenHeight() * 0.068f)));

        // One params object is shared by both image views, so they keep the same size; 1080×1920
        // gives 460×460 px (0.426×1080 = 460.08 and 0.240×1920 = 460.8, both truncated). The
        // margins are in pixels.
        authentic_job_photo_layout_params = new LayoutParams(
                (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.426f),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.240f));
        authentic_job_photo_layout_params.setMargins(10, 0, 10, 0);

        authentic_job_submit_return = (Button) findViewById(R.id.authentic_job_submit_return);
        authentic_job_submit_return.setOnClickListener(this);

        authentic_job_submit = (Button) findViewById(R.id.authentic_job_submit);
        // The submit button is 39.7% by 5.7% of the screen, e.g. 428×109 px on 1080×1920, centred
        // horizontally with a 10 px top margin.
        LayoutParams authentic_job_btn_layout_params = new LayoutParams(
                (int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.397f),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057f));
        authentic_job_btn_layout_params.gravity = Gravity.CENTER_HORIZONTAL;
        authentic_job_btn_layout_params.setMargins(0, 10, 0, 0);
        authentic_job_submit.setLayoutParams(authentic_job_btn_layout_params);
        authentic_job_submit.setOnClickListener(this);

        authentic_job_photo_capture = (ImageView) findViewById(R.id.authentic_job_submit_poster_capture);
        authentic_job_photo_capture.setLayoutParams(authentic_job_photo_layout_params);
        // Shows a placeholder bitmap, sized with half the screen width and height, until a photo
        // is chosen; onActivityResult later replaces it through ImageLoader.
        authentic_job_photo_capture.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.upload_photo_bg, SimpleLoveApplication
                .getAppInstance().getScreenWidth() / 2, SimpleLoveApplication
                .getAppInstance().getScreenHeight() / 2));
        authentic_job_photo_capture.setOnClickListener(this);

        authentic_job_submit_poster = (ImageView) findViewById(R.id.authentic_job_submit_poster);
        authentic_job_submit_poster.setLayoutParams(authentic_job_photo_layout_params);
        // The poster shows the sample image for the job type; any value other than 1 or 2 leaves
        // it untouched here.
        if(1 == job_type){
            authentic_job_submit_poster.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.pv_student, SimpleLoveApplication
                    .getAppInstance().getScreenWidth() / 2, SimpleLoveApplication
                    .getAppInstance().getScreenHeight() / 2));
        }else if(2 == job_type){
            authentic_job_submit_poster.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.pv_white_collar, SimpleLoveApplication
                    .getAppInstance().getScreenWidth() / 2, SimpleLoveApplication
                    .getAppInstance().getScreenHeight() / 2));
        }

        authentic_job_submit_title = (TextView) findViewById(R.id.authentic_job_submit_title);
        // The title reads student verification for 1 and white-collar verification for 2.
        if(1 == job_type){
            authentic_job_submit_title.setText("学生认证");
        }else if(2 == job_type){
            authentic_job_submit_title.setText("白领认证");
        }
    }

    private void doUploadJobPhoto(){
        // Without a chosen photo it shows a prompt to take a compliant photo and returns, leaving
        // isUploadPicture false.
        if (picturePath.equals("")) {
            CustomDialog.showRadioDialog(context, "请先拍摄一张符合规定的照片", new CustomDialog.DialogClickListener() {
                @Override
                public void confirm() {

                }

                @Override
                public void cancel() {

                }
            });
            return;
        }

        // The flag is set before posting so the success, fail or full branch in the handler shows
        // its dialog for this upload.
        isUploadPicture = true;
        if(1 == job_type){
            // Both job types post the same URL and arguments except the fourth, which is "1" for
            // students and "3" for white-collar.
            new HttpFileConnectionUtils(context, handler).post("https://api.service.example:9099/uploadMedia","5",
                    picturePath,"1","","1");
        }else if(2 == job_type){
            new HttpFileConnectionUtils(context, handler).post("https://api.service.example:9099/uploadMedia","5",
                    picturePath,"3","","1");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case HttpConnectionUtils.DID_START:
                    // The check stops repeated start messages from showing the dialog twice.
                    if (!loadingDlg.isShowing()) {
                        loadingDlg.show();
                    }
                    break;
                case HttpConnectionUtils.DID_ERROR:
                    // Hides the loading dialog and shows a generic "request error, try again
                    // later" dialog; the JSON catch below also routes here.
                    if (context != null) {
                        if (loadingDlg.isShowing()) {
                            loadingDlg.dismiss();
                        }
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
                    String result = (String) message.obj;
                    result = stripBom(result);
                    Log.i(TAG, result);
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                    try {
                        // A null response becomes "". JSONObject then throws, and the catch below
                        // reports it as a request error.
                        if (result == null) {
                            result = "";
                        }
                        JSONObject jObject = new JSONObject(result.trim());
                        // A missing "msg" key throws JSONException, reported the same way. A "msg"
                        // value other than the three checked only closes the loading dialog.
                        if ("success".equals(jObject.getString("msg"))) {
                            // Only an upload started here produces a dialog. Its confirm calls the
                            // callback first, then schedules the state page 500 ms later instead
                            // of opening it at once.
                            if (isUploadPicture) {
                                isUploadPicture = false;
                                CustomDialog.showRadioDialog(context, "图片上传成功，请等待审核", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                        authenticStateCallBack.invokeMethod();
                                        // Delivered to this same handler, where the
                                        // GO_TO_AUTHENTIC_STATE_PAGE case opens the state page and
                                        // finishes this activity.
                                        handler.sendEmptyMessageDelayed(GO_TO_AUTHENTIC_STATE_PAGE, 500);
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        }else if("fail".equals(jObject.getString("msg"))){
                            // picturePath is kept after a failure, so pressing submit again
                            // resends the same file.
                            if (isUploadPicture) {
                                isUploadPicture = false;
                                CustomDialog.showRadioDialog(context, "图片上传失败，请重新上传", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {

                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            }
                        }else if("full".equals(jObject.getString("msg"))){
                            // A "full" response shows a dialog asking the user not to verify
                            // again, and the screen stays open.
                            if (isUploadPicture) {
                                isUploadPicture = false;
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
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Routed through the DID_ERROR case so a bad response shows the same error
                        // dialog as a failed request; the loading dialog was already dismissed
                        // above.
                        handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
                    }
                    break;
                case GO_TO_AUTHENTIC_STATE_PAGE:
                    // Opens the state page and finishes this one; the right-slide animation
                    // applies to that transition.
                    Intent intent = new Intent(context, AuthenticStateActivity.class);
                    context.startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
                    break;
            }
        };
    };

    // Removes a leading byte order mark from the server response.
    private String stripBom(String str) {
        if (str != null && str.startsWith("\uFEFF")) {
            return str.substring(1);
        } else {
            return str;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentic_job_submit:
                doUploadJobPhoto();
                break;
            case R.id.authentic_job_submit_poster_capture:
                // Opens the picker without cropping and with needUploadInRegisterStep false; the
                // result returns to onActivityResult under TO_SELECT_PHOTO_BY_AUTHENTIC.
                Intent intent = new Intent(context, PhotoSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("NeedCrop", false);
                bundle.putBoolean("needUploadInRegisterStep", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, TO_SELECT_PHOTO_BY_AUTHENTIC);
                break;
            case R.id.authentic_job_submit_return:
                exit();
                break;
            case GO_TO_AUTHENTIC_STATE_PAGE:
                Intent intent_state_phone = new Intent(context, AuthenticStateActivity.class);
                context.startActivity(intent_state_phone);
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves any earlier picturePath and preview in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_PHOTO_BY_AUTHENTIC:
                    picturePath = data.getStringExtra("photo_path");
                    imageLoader.displayImage("file://" + picturePath, authentic_job_photo_capture, options);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void exit(){
        // Runs the shared callback before finishing, so back and the return button notify the same
        // listener as a successful upload.
        authenticStateCallBack.invokeMethod();
        finish();
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        exit();
    }
}
