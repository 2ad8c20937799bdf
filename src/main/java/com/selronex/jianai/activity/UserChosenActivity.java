/*
 * Runs the first sign-up screen, where the user picks a gender or goes to log in instead. viewInit
 * sizes the tab bar and the three option areas as fractions of the screen size held by
 * SimpleLoveApplication, then wires up their clicks. A gender tap opens a confirmation dialog, and
 * only on confirm is the gender stored in the application object and RegisterMobileActivity
 * started, so later screens can read it. The return button and the back key both call exit(),
 * which opens MainActivity when sp.getString gives empty strings for both the phone-number and
 * password keys, then closes this screen.
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class UserChosenActivity extends BaseActivity {
    private RelativeLayout user_chosen_man_layout,user_chosen_lady_layout;
    private RelativeLayout user_chosen_login_layout;
    private RelativeLayout user_chosen_tab_layout;
    private Button user_chosen_return;

    /**
     * Holds this activity so the anonymous click listeners and dialog callbacks below can build
     * intents and start activities with it. It is set in onCreate before viewInit runs.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.user_chosen_main);

        // Must come after setContentView, because every findViewById in viewInit searches that
        // layout and would return null before it is set.
        viewInit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below; the analytics library uses the two calls to bracket
        // the time this screen is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void viewInit()
    {
        user_chosen_tab_layout = (RelativeLayout)findViewById(R.id.user_chosen_tab_layout);
        // Full screen width by 6.8% of screen height, so 1080 x 1920 gives 1080 x 130 px (1920 *
        // 0.068 = 130.56, cut to 130 by the int cast). These are LinearLayout params, so the
        // view's parent must be a LinearLayout.
        user_chosen_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(SimpleLoveApplication.getAppInstance().getScreenWidth(), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068f)));

        user_chosen_man_layout = (RelativeLayout) findViewById(R.id.user_chosen_man_layout);
        // 30.5% of width by 5.8% of height, which is 329 x 111 px on 1080 x 1920. The lady option
        // below gets the same size and mirrored margins.
        LinearLayout.LayoutParams man_layout_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.305f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.058f));
        man_layout_params.setMargins(0,130,20,0);
        user_chosen_man_layout.setLayoutParams(man_layout_params);
        user_chosen_man_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message says the gender cannot be changed once chosen and asks whether to
                // continue as male. Nothing is stored unless the user confirms.
                CustomDialog.showSelectDialog(context, "性别选定后将不能更改，当前为男性，您继续吗？", new CustomDialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        // Stored before the next screen starts. ImproveInfoFouthAdapter compares
                        // against this exact string "男" to choose its item widths.
                        SimpleLoveApplication.getAppInstance().setGender("男");
                        Intent intent = new Intent(context,RegisterMobileActivity.class);
                        context.startActivity(intent);
                        // Called right after startActivity so the left-slide animation applies to
                        // this transition. This screen is not finished and stays in the back
                        // stack.
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        MobclickAgent.onEvent(context, "PageRegisterMan");
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });

        user_chosen_lady_layout = (RelativeLayout)findViewById(R.id.user_chosen_lady_layout);
        LinearLayout.LayoutParams lady_layout_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth()* 0.305f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.058f));
        lady_layout_params.setMargins(20,130,0,0);
        user_chosen_lady_layout.setLayoutParams(lady_layout_params);
        user_chosen_lady_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.showSelectDialog(context, "性别选定后将不能更改，当前为女性，您继续吗？",new CustomDialog.DialogClickListener() {
                    @Override
                    public void confirm() {
                        // Any value other than "男" makes ImproveInfoFouthAdapter give every item
                        // the same width.
                        SimpleLoveApplication.getAppInstance().setGender("女");
                        Intent intent = new Intent(context,RegisterMobileActivity.class);
                        context.startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        MobclickAgent.onEvent(context, "PageRegisterWoman");
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });



        user_chosen_login_layout = (RelativeLayout)findViewById(R.id.user_chosen_login_layout);
        // 70% of width by 7% of height, centred in its LinearLayout parent, which is 756 x 134 px
        // on 1080 x 1920.
        LinearLayout.LayoutParams user_chosen_login_params = new LinearLayout.LayoutParams((int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.7f), (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.07f));
        user_chosen_login_params.setMargins(0,44,0,0);
        user_chosen_login_params.gravity = Gravity.CENTER;
        user_chosen_login_layout.setLayoutParams(user_chosen_login_params);
        user_chosen_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login needs no gender, so it opens directly without a dialog and stores nothing.
                Intent intent = new Intent(context,LoginActivity.class);
                context.startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });


        user_chosen_return = (Button)findViewById(R.id.user_chosen_return);
        user_chosen_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

    }



    @Override
    public void onBackPressed() {
        exit();
    }


    /**
     * Both stored strings default to "" when missing, so MainActivity opens only when neither a
     * phone number nor a password is stored. If either one is present, the screen just finishes.
     * In both cases the right-slide animation plays, the reverse of the left-slide used when
     * moving forward.
     */
    private void exit()
    {
        if(sp.getString("sp_user_phone_number","").equals("") && sp.getString("sp_user_password","").equals(""))
        {
            SimpleLoveApplication.getAppInstance().setLoginAcountState(true);
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
        }
        // finish comes before overridePendingTransition so the animation applies to this screen
        // closing.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }




}
