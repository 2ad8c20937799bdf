/*
 * Shows a screen of filter rows (age, height, weight, photo, education and others) whose labels
 * the user changes through pick dialogs, keeps the chosen labels in the sp preferences and hands
 * them back to the launching screen. onCreate reads sex_type from the launch intent. viewInit then
 * sizes the rows from the screen size, wires a dialog to each row, hides rows by sex_type and
 * fills the labels from preferences according to the app-wide gender string. The row TextViews are
 * the only store of the current selection: resetFilter, saveSpDate and setIntentDate read or write
 * their text, each choosing its key set from the same gender check. Submit saves, copies the
 * labels into the launch intent and returns it with RESULT_OK; back and return leave without
 * setting a result.
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.view.FilterDialog;
import com.selronex.jianai.view.ProvinceDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户过滤器设置
 */
public class UserFilterActivity extends BaseActivity implements OnClickListener {
    /**
     * Read from the launch intent's "sex_type" extra, 0 when the extra is absent; viewInit shows
     * one row set for 0 and a second set for any other value.
     */
    private int sex_type;
    /**
     * The same intent that started this activity; setIntentDate adds the filter extras to it and
     * onClick returns it as the result, so the caller also gets back every extra it sent in,
     * including sex_type.
     */
    private Intent lastIntent;
    private Button btn_user_filter_return;
    private Button user_filter_submit;
    private RelativeLayout user_filter_tab_layout;

    /**
     * Holds this activity for the anonymous click listeners in viewInit, which need a Context to
     * build dialogs; it is set in onCreate before viewInit runs.
     */
    private Context context;
    /**
     * One field shared by all the FilterDialog rows: each row click replaces it with a new dialog,
     * and the selection callback dismisses whichever dialog this field holds at that moment.
     */
    private FilterDialog dlg_filter;
    /**
     * Used only by the city row; replaced with a new ProvinceDialog on each click, like
     * dlg_filter.
     */
    private ProvinceDialog dlg_province;

    private RelativeLayout filter_age_layout;
    private TextView filter_age;

    private RelativeLayout filter_tall_layout;
    private TextView filter_tall;

    private RelativeLayout filter_weight_layout;
    private TextView filter_weight;

    private RelativeLayout filter_photo_layout;
    private TextView filter_photo;

    private RelativeLayout filter_education_layout;
    private TextView filter_education;

    private RelativeLayout filter_marriage_layout;
    private TextView filter_marriage;

    private RelativeLayout filter_year_revenue_layout;
    private TextView filter_year_revenue;

    private RelativeLayout filter_video_authentic_layout;
    private TextView filter_video_authentic;

    private RelativeLayout filter_job_authentic_layout;
    private TextView filter_job_authentic;

    private RelativeLayout filter_date_intention_layout;
    private TextView filter_date_intention;

    private RelativeLayout filter_city_layout;
    private TextView filter_city;

    /**
     * A plain TextView used as a button; its clicks go to this activity's onClick and clear the
     * labels through resetFilter.
     */
    private TextView filter_condition_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.user_filter_main);

        // intentInit must come before viewInit, because viewInit picks the visible rows from
        // sex_type and would otherwise always see 0.
        intentInit();
        viewInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; it is paired with MobclickAgent.onPause in onPause so
        // each visible period of the screen is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void intentInit() {
        // A missing extra gives 0, which selects the first row layout in viewInit.
        sex_type = getIntent().getIntExtra("sex_type", 0);
    }

    private void viewInit() {
        // Sizes are fractions of the screen and are truncated by the int cast. On a 1080x1920
        // screen the tab bar is 1920*0.068=130.56, so 130 px tall; each row is 1920*0.073=140.16,
        // so 140 px tall, and 1080*0.77=831.6, so 831 px wide.
        int filter_layout_width = SimpleLoveApplication.getAppInstance().getScreenWidth();
        int filter_tab_layout_height = (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F);
        int filter_sub_layout_height = (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.073F);
        int filter_sub_layout_width = (int) (filter_layout_width * 0.77F);

        // A single LayoutParams object is set on all eleven rows, so any later change to it
        // resizes every row at once.
        LinearLayout.LayoutParams filter_sub_layout_params = new LinearLayout.LayoutParams(
                filter_sub_layout_width, filter_sub_layout_height);

        // Kept so the submit path can put extras into the launch intent and return that intent as
        // the result.
        lastIntent = getIntent();

        user_filter_tab_layout = (RelativeLayout) findViewById(R.id.user_filter_tab_layout);
        // The tab bar spans the full screen width and takes the 6.8% height computed above.
        user_filter_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(
                filter_layout_width, filter_tab_layout_height));

        filter_age_layout = (RelativeLayout) findViewById(R.id.filter_age_layout);
        filter_age_layout.setLayoutParams(filter_sub_layout_params);
        // Each click builds a fresh dialog from the matching FilterDataSource list. A new dialog
        // is not yet showing, so the isShowing guard lets show run. The listener is attached right
        // after show, still inside the click handler, so it is in place before the user picks.
        filter_age_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createAgeFilterRegion(),
                        "请选择年龄", 1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    // Only showText is used and distance is ignored, so the label text is the only
                    // record of the choice; it is that text that later goes into preferences and
                    // the result intent.
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_age.setText(showText);
                    }
                });
            }
        });
        // The label is looked up after its listener is registered. This works because the listener
        // reads filter_age only when a click arrives, after onCreate has returned.
        filter_age = (TextView) findViewById(R.id.filter_age);

        filter_tall_layout = (RelativeLayout) findViewById(R.id.filter_tall_layout);
        filter_tall_layout.setLayoutParams(filter_sub_layout_params);
        // Height row: same pattern as age, with its own data list and title.
        filter_tall_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createTallFilterRegion(),
                        "请选择身高", 1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_tall.setText(showText);
                    }
                });
            }
        });
        filter_tall = (TextView) findViewById(R.id.filter_tall);

        filter_weight_layout = (RelativeLayout) findViewById(R.id.filter_weight_layout);
        filter_weight_layout.setLayoutParams(filter_sub_layout_params);
        // Weight row: same flow as age, but it passes 1, 1 as the last two constructor arguments
        // where most rows pass 1, 2.
        filter_weight_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createWeightFilterRegion(),
                        "请选择体重", 1, 1);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_weight.setText(showText);
                    }
                });
            }
        });
        filter_weight = (TextView) findViewById(R.id.filter_weight);

        filter_education_layout = (RelativeLayout) findViewById(R.id.filter_education_layout);
        filter_education_layout.setLayoutParams(filter_sub_layout_params);
        // Education row; like weight it passes 1, 1 to the dialog. It is hidden when sex_type is
        // not 0.
        filter_education_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createEducationFilterItems(),
                        "请选择教育程度", 1, 1);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_education.setText(showText);
                    }
                });
            }
        });
        filter_education = (TextView) findViewById(R.id.filter_education);

        filter_marriage_layout = (RelativeLayout) findViewById(R.id.filter_marriage_layout);
        filter_marriage_layout.setLayoutParams(filter_sub_layout_params);
        // Marriage row; hidden when sex_type is 0 and loaded, saved and returned only for the "女"
        // gender.
        filter_marriage_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createMarriageFilterItems(),
                        "请选择婚姻状况", 1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_marriage.setText(showText);
                    }
                });
            }
        });
        filter_marriage = (TextView) findViewById(R.id.filter_marriage);

        filter_photo_layout = (RelativeLayout) findViewById(R.id.filter_photo_layout);
        filter_photo_layout.setLayoutParams(filter_sub_layout_params);
        // Photo row; visible in both layouts and handled in both gender branches.
        filter_photo_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createPhotoFilterItems(),
                        "请选择照片", 1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_photo.setText(showText);
                    }
                });
            }
        });
        filter_photo = (TextView) findViewById(R.id.filter_photo);

        filter_year_revenue_layout = (RelativeLayout) findViewById(R.id.filter_year_revenue_layout);
        filter_year_revenue_layout.setLayoutParams(filter_sub_layout_params);
        // Yearly income row; visible only when sex_type is not 0 and handled only in the "女"
        // branches.
        filter_year_revenue_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(context,
                        FilterDataSource.createYearRevenueFilterRegion(),
                        "请选择年薪", 1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_year_revenue.setText(showText);
                    }
                });
            }
        });

        filter_year_revenue = (TextView) findViewById(R.id.filter_year_revenue);

        filter_job_authentic_layout = (RelativeLayout) findViewById(R.id.filter_job_authentic_layout);
        filter_job_authentic_layout.setLayoutParams(filter_sub_layout_params);
        // Job row; visible only when sex_type is 0 and handled only in the "男" branches.
        filter_job_authentic_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(
                        context,
                        FilterDataSource.createJobAuthenticFilterItems(),
                        "请选择职业",
                        1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_job_authentic.setText(showText);
                    }
                });
            }
        });

        filter_job_authentic = (TextView) findViewById(R.id.filter_job_authentic);

        filter_video_authentic_layout = (RelativeLayout) findViewById(R.id.filter_video_authentic_layout);
        filter_video_authentic_layout.setLayoutParams(filter_sub_layout_params);
        // Video row; visible in both layouts and handled in both gender branches.
        filter_video_authentic_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(
                        context,
                        FilterDataSource.createVideoAuthenticFilterItems(),
                        "请选择视频认证",
                        1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_video_authentic.setText(showText);
                    }
                });
            }
        });

        filter_video_authentic = (TextView) findViewById(R.id.filter_video_authentic);

        filter_date_intention_layout = (RelativeLayout) findViewById(R.id.filter_date_intention_layout);
        filter_date_intention_layout.setLayoutParams(filter_sub_layout_params);
        // Date-type row; visible only when sex_type is 0 and handled only in the "男" branches.
        filter_date_intention_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_filter = new FilterDialog(
                        context,
                        FilterDataSource.createDateIntentionFilterItems(),
                        "请选择约会类型",
                        1, 2);
                if (!dlg_filter.isShowing())
                    dlg_filter.show();
                dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener() {
                    @Override
                    public void getValue(String distance, String showText) {
                        if (dlg_filter.isShowing())
                            dlg_filter.dismiss();
                        filter_date_intention.setText(showText);
                    }
                });
            }
        });

        filter_date_intention = (TextView) findViewById(R.id.filter_date_intention);

        filter_city_layout = (RelativeLayout) findViewById(R.id.filter_city_layout);
        filter_city_layout.setLayoutParams(filter_sub_layout_params);
        // City row: uses ProvinceDialog, whose callback passes only the display text. The shared
        // dlg_province field follows the same build, show, then attach-listener order as the other
        // rows.
        filter_city_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg_province = new ProvinceDialog(context, 2, 1);
                if (!dlg_province.isShowing())
                    dlg_province.show();
                dlg_province.setOnSelectListener(new ProvinceDialog.OnItemSelectListener() {
                    @Override
                    public void getValue(String showText) {
                        if (dlg_province.isShowing())
                            dlg_province.dismiss();
                        filter_city.setText(showText);
                    }
                });
            }
        });

        filter_city = (TextView) findViewById(R.id.filter_city);

        // The return button, the reset text and the submit button all route to this activity's
        // onClick, which switches on the view id.
        btn_user_filter_return = (Button) findViewById(R.id.user_filter_return);
        btn_user_filter_return.setOnClickListener(this);

        filter_condition_reset = (TextView) findViewById(R.id.filter_condition_reset);
        filter_condition_reset.setOnClickListener(this);

        user_filter_submit = (Button) findViewById(R.id.user_filter_submit);
        // On a 1080x1920 screen the submit button is 1080*0.25=270 px wide and 1920*0.055=105.6,
        // so 105 px tall. The 56 top margin is in raw pixels because setMargins takes pixels, so
        // the gap does not scale with screen density the way the size does.
        int btn_filter_submit_width = (int) (filter_layout_width * 0.25F);
        int btn_filter_submit_height = (int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.055F);
        LinearLayout.LayoutParams btn_filter_submit_params = new LinearLayout.LayoutParams(
                btn_filter_submit_width,
                btn_filter_submit_height);
        btn_filter_submit_params.setMargins(0, 56, 0, 0);
        btn_filter_submit_params.gravity = Gravity.CENTER;

        user_filter_submit.setLayoutParams(btn_filter_submit_params);
        user_filter_submit.setOnClickListener(this);

        // With sex_type 0 the fifth and seventh arguments hide the marriage and yearly income
        // rows. Every other row stays visible.
        if (sex_type == 0) {
            setFilterItemsVisible(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.GONE, //marriage_layout不可见
                    View.VISIBLE,
                    View.GONE, //year_revenue_layout不可见
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE
            );

        } else {
            // With any other sex_type the fourth, ninth and tenth arguments hide the education,
            // job and date-type rows. This is the complementary layout.
            setFilterItemsVisible(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.GONE, //education_layout不可见
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.GONE,
                    View.GONE,
                    View.VISIBLE
            );

        }

        // Labels are filled from preferences by the app-wide gender string, not by sex_type. A
        // missing key shows "不限". When the gender is null or neither value, the labels keep their
        // layout text and nothing is loaded.
        if (SimpleLoveApplication.getAppInstance().getGender() != null)
            if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
                // The "男" set has nine keys. It covers age, height, weight, photo, education,
                // video, job, date type and city.
                filter_age.setText(sp.getString("sp_age", "不限"));
                filter_tall.setText(sp.getString("sp_tall", "不限"));
                filter_weight.setText(sp.getString("sp_weight", "不限"));
                filter_photo.setText(sp.getString("sp_photo", "不限"));
                filter_education.setText(sp.getString("sp_education", "不限"));
                filter_video_authentic.setText(sp.getString("sp_video_authentic", "不限"));
                filter_job_authentic.setText(sp.getString("sp_job_authentic", "不限"));
                filter_date_intention.setText(sp.getString("sp_date_intention", "不限"));
                filter_city.setText(sp.getString("sp_city", "不限"));
            } else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
                filter_age.setText(sp.getString("sp_age", "不限"));
                filter_tall.setText(sp.getString("sp_tall", "不限"));
                filter_weight.setText(sp.getString("sp_weight", "不限"));
                filter_photo.setText(sp.getString("sp_photo", "不限"));
                filter_marriage.setText(sp.getString("sp_marriage", "不限"));
                filter_year_revenue.setText(sp.getString("sp_year_revenue", "不限"));
                filter_video_authentic.setText(sp.getString("sp_video_authentic", "不限"));
                filter_city.setText(sp.getString("sp_city", "不限"));
            }
    }

    /**
     * Arguments must be passed in exactly this order, each a View visibility constant. Photo comes
     * sixth, after education and marriage, not in the order the rows are set up in viewInit, so
     * callers need to count positions carefully.
     */
    private void setFilterItemsVisible(int age, int tall, int weight,
                                       int education, int marriage, int photo,
                                       int year_revenue, int video_authentic,
                                       int job_authentic, int date_intention, int city) {
        filter_age_layout.setVisibility(age);
        filter_tall_layout.setVisibility(tall);
        filter_weight_layout.setVisibility(weight);

        filter_education_layout.setVisibility(education);
        filter_marriage_layout.setVisibility(marriage);
        filter_photo_layout.setVisibility(photo);

        filter_year_revenue_layout.setVisibility(year_revenue);
        filter_video_authentic_layout.setVisibility(video_authentic);
        filter_job_authentic_layout.setVisibility(job_authentic);

        filter_date_intention_layout.setVisibility(date_intention);
        filter_city_layout.setVisibility(city);
    }

    /**
     * Sets every row label of the current gender's set to "不限", then saves, so the cleared state
     * also persists. It does not set a result; the caller sees it only after a later submit. With
     * a null or unknown gender no label changes, and saveSpDate writes nothing either.
     */
    private void resetFilter() {
        if (SimpleLoveApplication.getAppInstance().getGender() != null)
            if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
                filter_age.setText("不限");
                filter_tall.setText("不限");
                filter_weight.setText("不限");
                filter_photo.setText("不限");
                filter_education.setText("不限");
                filter_video_authentic.setText("不限");
                filter_job_authentic.setText("不限");
                filter_date_intention.setText("不限");
                filter_city.setText("不限");
            } else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
                filter_age.setText("不限");
                filter_tall.setText("不限");
                filter_weight.setText("不限");
                filter_photo.setText("不限");
                filter_marriage.setText("不限");
                filter_year_revenue.setText("不限");
                filter_video_authentic.setText("不限");
                filter_city.setText("不限");
            }
        // Saving here makes the reset stick. Without it, the next visit would reload the old
        // values from preferences.
        saveSpDate();
    }

    /**
     * Writes the current label text of the gender's row set to preferences, using the same keys
     * the load step in viewInit reads. Rows outside that set are neither read nor written.
     */
    private void saveSpDate() {
        if (SimpleLoveApplication.getAppInstance().getGender() != null)
            if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
                // Each key gets its own edit and commit, so each line is a separate synchronous
                // write. A failure on one key does not stop the following keys from being tried.
                sp.edit().putString("sp_age", filter_age.getText().toString()).commit();
                sp.edit().putString("sp_tall", filter_tall.getText().toString()).commit();
                sp.edit().putString("sp_weight", filter_weight.getText().toString()).commit();
                sp.edit().putString("sp_photo", filter_photo.getText().toString()).commit();
                sp.edit().putString("sp_education", filter_education.getText().toString()).commit();
                sp.edit().putString("sp_video_authentic", filter_video_authentic.getText().toString()).commit();
                sp.edit().putString("sp_job_authentic", filter_job_authentic.getText().toString()).commit();
                sp.edit().putString("sp_date_intention", filter_date_intention.getText().toString()).commit();
                sp.edit().putString("sp_city", filter_city.getText().toString()).commit();
            } else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
                sp.edit().putString("sp_age", filter_age.getText().toString()).commit();
                sp.edit().putString("sp_tall", filter_tall.getText().toString()).commit();
                sp.edit().putString("sp_weight", filter_weight.getText().toString()).commit();
                sp.edit().putString("sp_photo", filter_photo.getText().toString()).commit();
                sp.edit().putString("sp_marriage", filter_marriage.getText().toString()).commit();
                sp.edit().putString("sp_year_revenue", filter_year_revenue.getText().toString()).commit();
                sp.edit().putString("sp_video_authentic", filter_video_authentic.getText().toString()).commit();
                sp.edit().putString("sp_city", filter_city.getText().toString()).commit();
            }
    }

    /**
     * Copies the same label set that saveSpDate stores into lastIntent. The extra names drop the
     * "sp_" prefix, for example "age" for sp_age. With a null or unknown gender no extras are
     * added, but submit still returns the intent with RESULT_OK.
     */
    private void setIntentDate() {
        if (SimpleLoveApplication.getAppInstance().getGender() != null)
            if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
                lastIntent.putExtra("age", filter_age.getText().toString());
                lastIntent.putExtra("tall", filter_tall.getText().toString());
                lastIntent.putExtra("weight", filter_weight.getText().toString());
                lastIntent.putExtra("photo", filter_photo.getText().toString());
                lastIntent.putExtra("education", filter_education.getText().toString());
                lastIntent.putExtra("video_authentic", filter_video_authentic.getText().toString());
                lastIntent.putExtra("job_authentic", filter_job_authentic.getText().toString());
                lastIntent.putExtra("date_intention", filter_date_intention.getText().toString());
                lastIntent.putExtra("city", filter_city.getText().toString());
            } else if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
                lastIntent.putExtra("age", filter_age.getText().toString());
                lastIntent.putExtra("tall", filter_tall.getText().toString());
                lastIntent.putExtra("weight", filter_weight.getText().toString());
                lastIntent.putExtra("photo", filter_photo.getText().toString());
                lastIntent.putExtra("marriage", filter_marriage.getText().toString());
                lastIntent.putExtra("year_revenue", filter_year_revenue.getText().toString());
                lastIntent.putExtra("video_authentic", filter_video_authentic.getText().toString());
                lastIntent.putExtra("city", filter_city.getText().toString());
            }
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered with this listener. Any other id falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.user_filter_return:
                // Leaves without calling setResult, so the caller receives the platform default,
                // RESULT_CANCELED. Unsaved label changes are dropped.
                exit();
                break;
            case R.id.filter_condition_reset:
                resetFilter();
                break;
            case R.id.user_filter_submit:
                // Order matters: labels are saved and copied into lastIntent before setResult, and
                // setResult runs before exit calls finish. This way the launching screen receives
                // the filled intent.
                saveSpDate();
                setIntentDate();
                setResult(RESULT_OK, lastIntent);
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the return button: no result is set and the slide-out animation is
        // used.
        exit();
    }

    private void exit() {
        // overridePendingTransition comes right after finish, so the closing uses the slide_right
        // animations instead of the default transition.
        finish();
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }
}
