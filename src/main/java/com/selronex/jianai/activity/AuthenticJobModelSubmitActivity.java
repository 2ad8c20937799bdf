/*
 * Lets the user pick a photo, type a nickname and upload both, then reports the result in a
 * dialog. Tapping the placeholder starts PhotoSelectActivity for a result, and onActivityResult
 * stores and previews the returned path. The apply button posts through HttpFileConnectionUtils,
 * which reports back as messages to the handler field: start shows the loading dialog, error and
 * success dismiss it, and success parses the reply's "msg" field. A confirmed success notifies
 * AuthenticStateCallBack and then moves to AuthenticStateActivity after 500 ms; the return button
 * and back key notify it as well.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
public class AuthenticJobModelSubmitActivity extends BaseActivity implements View.OnClickListener {
    //Consts.
    private static final int GO_TO_AUTHENTIC_STATE_PAGE = 5;

    private static final String TAG = "AuthenticJobModelSubmitActivity";
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's reply.
     */
    public static final int TO_SELECT_PHOTO_BY_AUTHENTIC = 2;

    //UI references.
    private RelativeLayout authentic_job_model_submit_tab_layout;
    private Button authentic_job_model_submit_return;
    private ImageView authentic_model_photo;
    private Button authentic_model_apply;
    private EditText authentic_model_nickname;
    /**
     * Kept as a field because the preview size replaces the placeholder's layout only after a
     * photo has been picked.
     */
    private LinearLayout.LayoutParams authentic_model_photo_layout_params;

    //Others.
    private Context context;
    private LoadingDialog loadingDlg;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    private AuthenticStateCallBack mBridge;

    /**
     * Stays empty until a photo is picked; doUploadPictureAndNickname treats the empty string as
     * no photo.
     */
    private String picturePath = "";
    /**
     * True only between starting an upload and handling its success or fail reply, so those
     * dialogs appear only for an upload this screen started.
     */
    private boolean isUploadPicture = false;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread, where dialogs can be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnectionUtils.DID_START:
                    if (!loadingDlg.isShowing())
                        loadingDlg.show();
                    break;
                case HttpConnectionUtils.DID_ERROR:
                    // context is set in onCreate; if it is still null, the error dialog is
                    // skipped.
                    if (context != null) {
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
                    // Removes a leading byte-order mark before the text reaches JSONObject.
                    String result = JsonTokener((String) msg.obj);
                    Log.i(TAG, result);
                    if (loadingDlg.isShowing())
                        loadingDlg.dismiss();
                    try {
                        //Judge the return of api.
                        JSONObject jObject = new JSONObject(result == null ? "" : result.trim());
                        // getString throws when "msg" is missing, which also leads to DID_ERROR; a
                        // msg other than "success" or "fail" shows nothing.
                        if ("success".equals(jObject.getString("msg"))) {
                            if (isUploadPicture) {
                                // Cleared before the dialog so that a second reply cannot show it
                                // again.
                                isUploadPicture = false;
                                CustomDialog.showRadioDialog(context, "图片上传成功，请等待审核", new CustomDialog.DialogClickListener() {
                                    @Override
                                    public void confirm() {
                                        mBridge.invokeMethod();
                                        // Navigation runs as a separate message 500 ms after the
                                        // callback is invoked, handled by the
                                        // GO_TO_AUTHENTIC_STATE_PAGE case.
                                        handler.sendEmptyMessageDelayed(GO_TO_AUTHENTIC_STATE_PAGE, 500);
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                });
                            }
                        } else if ("fail".equals(jObject.getString("msg"))) {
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
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Sends the reply to the error case, so a malformed reply shows the same
                        // error dialog as a failed request.
                        handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
                    }
                    break;
                case GO_TO_AUTHENTIC_STATE_PAGE:
                    Intent intent = new Intent(context, AuthenticStateActivity.class);
                    context.startActivity(intent);
                    // Finishing after starting the state screen takes this submit screen off the
                    // back stack.
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentic_job_model_submit_main);

        context = this;
        // The preview shows white while loading and on an empty or failed load. Caching is off, so
        // each pick is decoded again from its file. RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.color_white)
                .showImageForEmptyUri(R.color.color_white)
                .showImageOnFail(R.color.color_white)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The same shared instance is invoked on exit and after a confirmed success.
        mBridge = AuthenticStateCallBack.getInstance();

        // Created before any request can post DID_START, because the handler calls it without a
        // null check.
        loadingDlg = new LoadingDialog(this, "正在提交，请稍后...");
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
        authentic_job_model_submit_tab_layout = (RelativeLayout) findViewById(R.id.authentic_job_model_submit_tab_layout);
        authentic_job_model_submit_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
        // Preview size for a picked photo, 60% of the width by 30% of the height and centred, e.g.
        // 648x576 on 1080x1920.
        authentic_model_photo_layout_params = new LinearLayout.LayoutParams
                ((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.6f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.3f));
        authentic_model_photo_layout_params.gravity = Gravity.CENTER;
        authentic_model_photo = (ImageView) findViewById(R.id.authentic_model_photo);
        // The placeholder is decoded with half the screen width and height as its target size,
        // e.g. 540x960 on 1080x1920.
        authentic_model_photo.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(),
                R.drawable.upload_photo_bg, SimpleLoveApplication.getAppInstance().getScreenWidth() / 2, SimpleLoveApplication.getAppInstance().getScreenHeight() / 2));
        authentic_model_photo.setOnClickListener(this);
        // The apply button is 39.7% of the width by 5.7% of the height, e.g. 428x109 on 1080x1920.
        LinearLayout.LayoutParams authentic_job_submit_btn_params = new LinearLayout.LayoutParams((int)
                (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.397f), (int)
                (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057f));
        authentic_job_submit_btn_params.setMargins(10, 30, 10, 10);
        // The nickname field is 60% of the width and as tall as the apply button.
        LinearLayout.LayoutParams authentic_job_submit_edit_params = new LinearLayout.LayoutParams
                ((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.6f),
                        (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.057f));
        authentic_job_submit_edit_params.setMargins(0, 10, 0, 10);

        authentic_model_apply = (Button) findViewById(R.id.authentic_model_apply);
        authentic_model_apply.setLayoutParams(authentic_job_submit_btn_params);
        authentic_model_apply.setOnClickListener(this);
        authentic_job_model_submit_return = (Button) findViewById(R.id.authentic_job_model_submit_return);
        authentic_job_model_submit_return.setOnClickListener(this);
        authentic_model_nickname = (EditText) findViewById(R.id.authentic_model_nickname);
        authentic_model_nickname.setLayoutParams(authentic_job_submit_edit_params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentic_job_model_submit_return:
                exit();
                break;
            case R.id.authentic_model_photo:
                Intent select_intent = new Intent(context, PhotoSelectActivity.class);
                Bundle select_bundle = new Bundle();
                // Both flags are passed as false; PhotoSelectActivity reads them by these keys.
                select_bundle.putBoolean("NeedCrop", false);
                select_bundle.putBoolean("needUploadInRegisterStep", false);
                select_intent.putExtras(select_bundle);
                startActivityForResult(select_intent, TO_SELECT_PHOTO_BY_AUTHENTIC);
                break;
            case R.id.authentic_model_apply:
                doUploadPictureAndNickname();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves picturePath and the placeholder unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SELECT_PHOTO_BY_AUTHENTIC) {
                // The picker returns the file path under "photo_path"; this code expects data to
                // be present when the result is OK.
                picturePath = data.getStringExtra("photo_path");
                authentic_model_photo.setLayoutParams(authentic_model_photo_layout_params);
                imageLoader.displayImage("file://" + picturePath, authentic_model_photo, options);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doUploadPictureAndNickname() {
        //Judge the picturePath and edit text is empty or not.
        if (!picturePath.equals("") && !authentic_model_nickname.getText().toString().equals("")) {
            // Set before posting so that the reply handler shows the upload dialogs for this
            // request.
            isUploadPicture = true;
            // Sends the chosen path and the raw nickname text along with fixed literal arguments;
            // progress and the reply come back through handler.
            new HttpFileConnectionUtils(context, handler).post("https://api.app.example:9099/uploadMedia", "5", picturePath, "",
                    authentic_model_nickname.getText().toString(), "1");
        } else {
            CustomDialog.showRadioDialog(context, "请先选择或拍摄一张跟您相关的照片并附上您的昵称", new CustomDialog.DialogClickListener() {
                @Override
                public void confirm() {

                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    private String JsonTokener(String str) {
        if (str != null && str.startsWith("\ufeff"))
            return str.substring(1);
        else
            return str;
    }

    private void exit() {
        // The callback is notified before finishing, on both the return button and the back key.
        mBridge.invokeMethod();
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        exit();
    }
}
