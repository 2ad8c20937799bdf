/*
 * Screen for editing the user's mood text, saving it to a server and handing the text back to the
 * activity that launched it. onCreate stores the context and the launching intent, sizes the
 * header and edit box from the screen dimensions, and prefills the box from the application's
 * stored mood. Saving checks the text length, sets a pending flag and posts the text
 * asynchronously; the reply reaches myHandler, which parses the JSON "msg" field and shows a
 * dialog. Every path that leaves the screen runs through exit, which writes the text and the
 * modified flag into the launching intent as the result.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.StringUtils;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.CustomDialog.DialogClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改心情
 */
@SuppressLint("HandlerLeak")
public class ModifyMoodActivity extends BaseActivity implements OnClickListener{

    private Button btn_modify_mood_return;
    private TextView save_modified_mood;
    private Context context;
    /**
     * Set just before a save request is posted; the handler reacts to "success" or "fail" only
     * while it is true and then clears it.
     */
    private boolean isImproveMyMood = false;
    /**
     * Returned to the caller by exit; only a "success" reply sets it true.
     */
    private boolean isMoodModified = false;
    private EditText modify_mood;
    private RelativeLayout modify_mood_tab_layout;
    /**
     * The launching intent is reused as the result intent, so any extras the caller put in come
     * back along with the two added in exit.
     */
    private Intent lastIntent;

    // handler更新修改后的资料
    private Handler myHandler = new Handler(){
        // Receives the outcome of the post made in doImproveMyMood, on the thread that created
        // this handler.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case HttpConnectionUtils.DID_ERROR:
                    // 连接异常
                    if (context != null) {
                        // A connection error counts as not modified; the dialog only informs, both
                        // buttons do nothing.
                        isMoodModified = false;
                        CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new DialogClickListener() {
                            @Override
                            public void confirm() { }
                            @Override
                            public void cancel() { }
                        });
                    }
                    break;

                case HttpConnectionUtils.DID_SUCCEED:
                    // 修改我的心情返回消息
                    String modifyResult = JsonTokener((String) msg.obj);
                    try {
                        // A null reply becomes an empty string, which JSONObject rejects with a
                        // JSONException that the catch below logs.
                        JSONObject jObject = new JSONObject(modifyResult == null ? "" : modifyResult.trim());
                        // Replies without "msg", or with a value other than "success" or "fail",
                        // are ignored without any dialog.
                        if (jObject.has("msg")) {
                            if ("success".equals(jObject.getString("msg"))) {
                                // 更新我的心情成功
                                if (isImproveMyMood) {
                                    isImproveMyMood = false;
                                    isMoodModified = true;
                                    CustomDialog.showRadioDialog(context, "保存心情成功", new DialogClickListener() {
                                        @Override
                                        public void confirm() {
                                            // Only confirming the success dialog leaves the
                                            // screen; cancelling keeps the user here with
                                            // isMoodModified already true.
                                            exit();
                                        }
                                        @Override
                                        public void cancel() { }
                                    });
                                }
                            } else if("fail".equals(jObject.getString("msg"))) {
                                // 更新我的心情错误
                                if (isImproveMyMood) {
                                    isImproveMyMood = false;
                                    isMoodModified = false;
                                    CustomDialog.showRadioDialog(context, "保存心情失败", new DialogClickListener() {
                                        @Override
                                        public void confirm() {}
                                        @Override
                                        public void cancel() {}
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        lastIntent = getIntent();
        setContentView(R.layout.modify_mood_main);
        viewInit();
    }

    private void viewInit() {
        modify_mood_tab_layout = (RelativeLayout) findViewById(R.id.modify_mood_tab_layout);
        // Full screen width and 6.8% of screen height; on a 1920-pixel-high screen that is 130
        // pixels (130.56 truncated).
        modify_mood_tab_layout.setLayoutParams(new LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
        // 返回按钮
        btn_modify_mood_return = (Button) findViewById(R.id.modify_mood_return);
        btn_modify_mood_return.setOnClickListener(this);
        // 保存修改心情按钮
        save_modified_mood = (TextView) findViewById(R.id.save_modified_mood);
        save_modified_mood.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doImproveMyMood();
            }
        });

        modify_mood = (EditText) findViewById(R.id.modify_mood);
        // 90% of width and 7% of height, e.g. 972 by 134 pixels on a 1080 by 1920 screen.
        LayoutParams mood_edit_params = new LayoutParams((int)(SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.9), (int)(SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.07f));
        mood_edit_params.setMargins(0, 10, 0, 0);
        mood_edit_params.gravity = Gravity.CENTER_HORIZONTAL;
        modify_mood.setLayoutParams(mood_edit_params);
        if (null != SimpleLoveApplication.getAppInstance().getMood()) {
            // The placeholder text "暂无心情动态" is shown as an empty box; a null mood leaves the
            // layout's default text.
            if (SimpleLoveApplication.getAppInstance().getMood().equals("暂无心情动态")) {
                modify_mood.setText("");
            } else {
                modify_mood.setText(SimpleLoveApplication.getAppInstance().getMood());
            }
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called in pairs.
		MobclickAgent.onResume(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/**
	 *  当前用户保存修改的心情
	 */
	private void doImproveMyMood() {
		// The length measured by StringUtils.getStringLengthD must lie between 0 and 16 inclusive
		// before anything is sent.
		if (StringUtils.getStringLengthD(modify_mood.getText().toString()) >= 0 && StringUtils.getStringLengthD(modify_mood.getText().toString()) <= 16) {
			isImproveMyMood = true;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("mood", modify_mood.getText().toString()));
			// The post returns at once; success or failure arrives later in myHandler as
			// DID_SUCCEED or DID_ERROR.
			new HttpConnectionUtils(context, myHandler).post("https://api.mood-app.example:9099/updateMood", nvps);
		} else {
			CustomDialog.showRadioDialog(context, "请讲当前心情长度控制在16个字符", new DialogClickListener() {
				@Override
				public void confirm() { }
				@Override
				public void cancel() { }
			});		
		}
	}
	
	/**
	 * 验证心情动态长度
	 */
	private void doVerifyMoodLength() {
		// Same length rule as saving, so over-long text blocks leaving the screen until it is
		// shortened.
		if (StringUtils.getStringLengthD(modify_mood.getText().toString()) >= 0 && StringUtils.getStringLengthD(modify_mood.getText().toString()) <= 16) {
			exit();
		} else {
			CustomDialog.showRadioDialog(context, "请讲当前心情长度控制在16个字符", new DialogClickListener() {
				@Override
				public void confirm() { }
				@Override
				public void cancel() { }
			});
		}
	}

	/**
	 * Returns the input unchanged apart from one leading U+FEFF character; null passes through as
	 * null.
	 */
	private String JsonTokener(String in) {
		// consume an optional byte order mark (BOM) if it exists
		if (in != null && in.startsWith("\ufeff")) {
			in = in.substring(1);
		}
		return in;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_mood_return: // 返回按钮
				// The return button always reports isMoodModified as false, while the system back
				// key keeps its current value.
				isMoodModified = false;
				doVerifyMoodLength();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default finish with the length check; super is not called, so the screen
		// closes only through exit.
		doVerifyMoodLength();
	}
	
	private void exit() {
		// The caller reads "current_mood" and "isMoodModified" from the result.
		lastIntent.putExtra("current_mood", modify_mood.getText().toString());
		lastIntent.putExtra("isMoodModified", isMoodModified);
		setResult(RESULT_OK, lastIntent);
		finish();
        // Must follow finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
