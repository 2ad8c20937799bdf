/*
 * Shows a fixed screen of five equal rows under a title bar, with one button that goes back and
 * one that opens AuthenticJobTypeActivity. viewInit sizes every view as a fraction of the screen
 * size from SimpleLoveApplication, and it runs after the layout is inflated. Umeng session
 * tracking is paired in onResume and onPause. The back key and the return button both leave
 * through exit, so closing always uses the slide-right animation.
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.umeng.analytics.MobclickAgent;

public class AuthenticJobActivity extends BaseActivity implements View.OnClickListener {
    //UI references.
    private RelativeLayout authentic_job_tab_layout;
    private RelativeLayout authentic_job_first_layout;
    private RelativeLayout authentic_job_second_layout;
    private RelativeLayout authentic_job_third_layout;
    private RelativeLayout authentic_job_fourth_layout;
    private RelativeLayout authentic_job_fifth_layout;
    private Button btn_authentic_job_return;
    private Button btn_authentic_job_go;

    //Others.
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentic_job_main);

        context = this;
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
        authentic_job_tab_layout = (RelativeLayout) findViewById(R.id.authentic_job_tab_layout);
        // The title bar spans the full width and 6.8% of the height; on a 1080x1920 screen that is
        // 1080x130, since the cast truncates 130.56.
        authentic_job_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));
        // One params object is shared by all five rows, so they get one size: full width by 8% of
        // the height (153 px on a 1920 px screen). Margins are in pixels: 15 on each side and 10
        // on top.
        LinearLayout.LayoutParams authentic_job_sub_layout_params =  new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(),
                (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() *  0.08f));
        authentic_job_sub_layout_params.setMargins(15, 10, 15, 0);
        authentic_job_first_layout = (RelativeLayout) findViewById(R.id.authentic_job_first_layout);
        authentic_job_first_layout.setLayoutParams(authentic_job_sub_layout_params);
        authentic_job_second_layout = (RelativeLayout) findViewById(R.id.authentic_job_second_layout);
        authentic_job_second_layout.setLayoutParams(authentic_job_sub_layout_params);
        authentic_job_third_layout = (RelativeLayout) findViewById(R.id.authentic_job_third_layout);
        authentic_job_third_layout.setLayoutParams(authentic_job_sub_layout_params);
        authentic_job_fourth_layout = (RelativeLayout) findViewById(R.id.authentic_job_fourth_layout);
        authentic_job_fourth_layout.setLayoutParams(authentic_job_sub_layout_params);
        authentic_job_fifth_layout = (RelativeLayout) findViewById(R.id.authentic_job_fifth_layout);
        authentic_job_fifth_layout.setLayoutParams(authentic_job_sub_layout_params);
        btn_authentic_job_return = (Button) findViewById(R.id.authentic_job_return);
        btn_authentic_job_return.setOnClickListener(this);
        btn_authentic_job_go = (Button) findViewById(R.id.authentic_job_go);
        // The go button is 29.2% of the width by 5.5% of the height, e.g. 315x105 on 1080x1920,
        // and sits 120 px below the rows.
        LinearLayout.LayoutParams authentic_job_btn_layout_params = new LinearLayout.LayoutParams((int)
                (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.292f), (int)
                (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.055f));
        authentic_job_btn_layout_params.setMargins(0, 120, 0, 0);
        btn_authentic_job_go.setLayoutParams(authentic_job_btn_layout_params);
        btn_authentic_job_go.setOnClickListener(this);
    }

    /**
     * super is not called, so the default close is replaced by exit and its animation.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentic_job_return:
                exit();
                break;
            case R.id.authentic_job_go:
                Intent intent = new Intent(context, AuthenticJobTypeActivity.class);
                context.startActivity(intent);
                // Called right after startActivity to set the forward slide-left transition; this
                // screen stays on the stack beneath the next one.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    private void exit() {
        finish();
        // Placed after finish so the slide-right animation applies to this screen closing.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
