/*
 * Shows the date-publishing menu. It reads the sex type, callback flag and homepage flag from the
 * launching intent, sizes the poster images and tab bar from the screen dimensions, and wires four
 * tiles that open the money, gift, my-dates and photo screens. During startup it also requests the
 * count of already-published dates; the reply comes back to mHandler, which writes the count into
 * the my-dates tip. need_callback shapes both the extras passed to the money and gift screens and
 * the result that exit reports to the caller.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.util.FileUtils;
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is suppressed because mHandler is an anonymous inner Handler that holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class PublishDateActivity extends BaseActivity implements OnClickListener {

    private Button btn_return;

    private ImageView money_img;
    private ImageView gift_img;
    private ImageView photo_img;

    private TextView publish_date_money_discription0;
    private TextView publish_date_money_discription1;
    private TextView publish_date_gift_discription0;
    private TextView publish_date_gift_discription1;
    private TextView publish_my_date_tip;

    private RelativeLayout publish_tab_layout;
    private LinearLayout publish_money_layout;
    private LinearLayout publish_gift_layout;
    private LinearLayout publish_my_date_layout;
    private LinearLayout publish_photo_layout;
    private LinearLayout publish_photo_main_layout;

    /**
     * A value of 1 means the caller is waiting for a result: exit sets RESULT_OK and the money and
     * gift screens get needBack2MainPage false. Any other value sends true and sets no result.
     */
    private int need_callback;
    /**
     * 0 selects the man texts and the man screen, 1 selects the lady ones; any other value leaves
     * the layout's default texts in place.
     */
    private int sex_type;
    private Context context;

    /**
     * When true, the my-dates and photo sections are hidden in viewInit.
     */
    private boolean isPublishDteFromHomepage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before intentInit, because doGetPublishedDateNum hands it to the
        // HTTP helper.
        context = this;
        setContentView(R.layout.publish_date_main);
        // intentInit runs before viewInit because viewInit reads sex_type and
        // isPublishDteFromHomepage. The request starts before the views exist; a reply that
        // arrives as a message on the main looper is handled only after onCreate returns, by which
        // time publish_my_date_tip has been assigned.
        intentInit();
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

    private void intentInit(){
        // The launching intent must carry extras. A missing int key reads as 0 and a missing
        // boolean as false, so an absent Sex picks the man texts.
        Bundle extras = getIntent().getExtras();
        sex_type = extras.getInt("Sex");
        need_callback = extras.getInt("needCallBack");
        isPublishDteFromHomepage = extras.getBoolean("isPublishDteFromHomepage");
        doGetPublishedDateNum();
    }

    private void viewInit(){

        btn_return = (Button) findViewById(R.id.publish_return);
        btn_return.setOnClickListener(this);

        money_img = (ImageView) findViewById(R.id.money_img);
        // The poster is decoded against a quarter of the screen in each direction; for example, a
        // 1080 by 1920 screen passes 270 by 480.
        money_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.publish_date_money_poster, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));

        gift_img = (ImageView) findViewById(R.id.gift_img);
        gift_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.publish_date_gift_poster, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));

        photo_img = (ImageView) findViewById(R.id.photo_img);
        photo_img.setImageBitmap(FileUtils.getBitmapConsideringSize(context.getResources(), R.drawable.publish_date_photo_poster, SimpleLoveApplication.getAppInstance().getScreenWidth() / 4, SimpleLoveApplication.getAppInstance().getScreenHeight() / 4));

        publish_my_date_tip = (TextView) findViewById(R.id.publish_my_date_tip);

        publish_date_money_discription0 = (TextView) findViewById(R.id.publish_date_money_discription0);
        publish_date_money_discription1 = (TextView) findViewById(R.id.publish_date_money_discription1);
        publish_date_gift_discription0 = (TextView) findViewById(R.id.publish_date_gift_discription0);
        publish_date_gift_discription1 = (TextView) findViewById(R.id.publish_date_gift_discription1);

        if (sex_type == 0){
            publish_date_money_discription0.setText(getResources().getString(R.string.publish_money_tip0_man));
            publish_date_money_discription1.setText(getResources().getString(R.string.publish_money_tip1_man));
            publish_date_gift_discription0.setText(getResources().getString(R.string.publish_gift_tip0_man));
            publish_date_gift_discription1.setText(getResources().getString(R.string.publish_gift_tip1_man));
        }else{
            if(1 == sex_type){
                publish_date_money_discription0.setText(getResources().getString(R.string.publish_money_tip0_lady));
                publish_date_money_discription1.setText(getResources().getString(R.string.publish_money_tip1_lady));
                publish_date_gift_discription0.setText(getResources().getString(R.string.publish_gift_tip0_lady));
                publish_date_gift_discription1.setText(getResources().getString(R.string.publish_gift_tip1_lady));
            }
        }

        publish_tab_layout = (RelativeLayout) findViewById(R.id.publish_tab_layout);
        // The tab bar fills the screen width and 6.8% of the height; for example, a height of 1920
        // gives 130 px after truncation to int.
        publish_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication
                .getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication
                .getAppInstance().getScreenHeight() * 0.068f)));

        publish_money_layout = (LinearLayout) findViewById(R.id.publish_money_layout);
        publish_money_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = null;
                if (sex_type == 0){
                    mainIntent = new Intent(context, PublishDateMoneyOrGiftManActivity.class);
                }else{
                    if (1 == sex_type){
                        mainIntent = new Intent(context, PublishDateMoneyOrGiftLadyActivity.class);
                    }
                }
                Bundle bundle = new Bundle();
                // Type 0 marks the money flow; the gift tile sends 1 to the same activity. Uid is
                // always 0 and NickName is always empty from this screen.
                bundle.putInt("Type", 0);
                bundle.putLong("Uid", 0);
                bundle.putString("NickName", "");
                if (1 == need_callback){
                    bundle.putBoolean("needBack2MainPage", false);
                }else{
                    bundle.putBoolean("needBack2MainPage", true);
                }
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
                // The slide-left animation is applied right after startActivity so that it covers
                // this transition.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        publish_gift_layout = (LinearLayout) findViewById(R.id.publish_gift_layout);
        publish_gift_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = null;
                if (sex_type == 0){
                    mainIntent = new Intent(context, PublishDateMoneyOrGiftManActivity.class);
                }else{
                    if (1 == sex_type){
                        mainIntent = new Intent(context, PublishDateMoneyOrGiftLadyActivity.class);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 1);
                bundle.putLong("Uid", 0);
                bundle.putString("NickName", "");
                if (1 == need_callback){
                    bundle.putBoolean("needBack2MainPage", false);
                }else{
                    bundle.putBoolean("needBack2MainPage", true);
                }
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        publish_my_date_layout = (LinearLayout) findViewById(R.id.publish_my_date_layout);
        publish_my_date_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(context, PublishMyDateActivity.class);
                Bundle bundle = new Bundle();
                // The fixed value 1 is the only extra sent to the my-dates screen.
                bundle.putInt("from_who", 1);
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        publish_photo_main_layout = (LinearLayout) findViewById(R.id.publish_photo_main_layout);

        publish_photo_layout = (LinearLayout) findViewById(R.id.publish_photo_layout);
        publish_photo_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(context, PublishDatePhotoActivity.class);
                Bundle bundle = new Bundle();
                // An empty Photo_owner is the only extra passed to the photo screen.
                bundle.putString("Photo_owner", "");
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        // Whichever branch runs, both sections are set explicitly, so the layout's default
        // visibility never decides the outcome.
        if (isPublishDteFromHomepage){
            publish_my_date_layout.setVisibility(View.GONE);
            publish_photo_main_layout.setVisibility(View.GONE);
        }else{
            publish_my_date_layout.setVisibility(View.VISIBLE);
            publish_photo_main_layout.setVisibility(View.VISIBLE);
        }
    }

    private void doGetPublishedDateNum(){
        // This issues a GET and passes this activity's handler. The outcome arrives as the
        // DID_ERROR or DID_SUCCEED messages handled below.
        new HttpConnectionUtils(context, mHandler).get("https://api.datingapp.example:9099/datings_count");
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpConnectionUtils.DID_ERROR:
                    // The dialog's confirm and cancel callbacks do nothing; it only informs the
                    // user that the request failed.
                    if (context != null){
                        CustomDialog.showRadioDialog(context, "请求错误,请稍候再试", new CustomDialog.DialogClickListener(){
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
                    String result = (String)msg.obj;
                    // A leading byte-order mark is stripped first, because JSONObject would
                    // otherwise fail to parse the text.
                    result = JsonTokener(result);
                    try {
                        // A null result becomes an empty string, which makes JSONObject throw; the
                        // exception is caught below and the tip is left unchanged. A reply such as
                        // {"datings_count":3} puts 3 in parentheses after the label.
                        JSONObject jData = new JSONObject(result == null ? "" : result.trim());
                        if (jData.has("datings_count")){
                            String num = jData.getString("datings_count");
                            publish_my_date_tip.setText("已发布约会(" + num + ")");
                        }else{
                            // A msg of "fail" shows the label without a count. Any other msg, or
                            // neither key, leaves the tip as it was.
                            if (jData.has("msg")){
                                String flag = jData.getString("msg");
                                if ("fail".equals(flag)){
                                    publish_my_date_tip.setText("已发布约会");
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
        }
    };

    /**
     * Removes a single leading U+FEFF character. Null input and strings without the mark are
     * returned unchanged.
     */
    private String JsonTokener(String in) {
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * The back key goes through exit, so the result code and the right-slide animation match the
     * return button.
     */
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_return:
                exit();
                break;
            default:
                break;
        }
    }

    /**
     * The result is set before finish so that the caller receives RESULT_OK when need_callback is
     * 1. In every other case no result is set, and the caller sees the default result.
     */
    private void exit(){
        if (1 == need_callback){
            setResult(RESULT_OK, null);
        }
        finish();
        // The animation is overridden after finish so that it applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
