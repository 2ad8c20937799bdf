/*
 * Shows the user's profile values held by the SimpleLoveApplication singleton, lets each value be
 * changed through a picker dialog, and returns the shown values to the caller when the screen is
 * left. onCreate keeps the launching Intent, then viewInit sizes each row from the screen height,
 * gives each row a click handler that opens a FilterDialog or ProvinceDialog, and fills the row's
 * TextView. A picker callback only rewrites its own TextView, and nothing is stored here. exit()
 * copies the TextView texts into the kept Intent and returns it with RESULT_OK. Which of the
 * education, date type, income and marriage rows are shown and returned depends on whether the
 * gender string is "男" or "女".
 */
package com.selronex.jianai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 编辑用户信息类
 */
public class ModifyMyUserInfoActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout modify_my_info_tab_layout; // 标题栏
	private RelativeLayout standard_info_first_layout; // 第一个标准化信息
	private RelativeLayout standard_info_second_layout; // 第二个标准化信息
	private RelativeLayout standard_info_third_layout; // 第三个标准化信息
	private RelativeLayout standard_info_fourth_layout;// 第四个标准化信息
	private RelativeLayout standard_info_fivth_layout;// 第五个标准化信息
	private RelativeLayout standard_info_sixth_layout;// 第六个标准化信息
	private RelativeLayout standard_info_seventh_layout;// 第七个标准化信息
	private RelativeLayout standard_info_eighth_layout;// 第八个标准化信息

	private Button btn_modify_my_info_return; // 编辑用户信息界面返回

	private TextView my_page_edit_age; // 年龄
	private TextView my_page_edit_tall; // 身高
	private TextView my_page_edit_weight; // 体重
	private TextView my_page_edit_education; // 教育程度
	private TextView my_page_edit_date_intention; // 约会类型
	private TextView my_page_edit_year_revenue; // 年薪
	private TextView my_page_edit_marriage; // 婚姻状况
	private TextView my_page_edit_permanent_area; // 常驻地区

	/**
	 * The Activity itself, kept so the anonymous click handlers can pass it to the dialog
	 * constructors.
	 */
	private Context context;
	/**
	 * Area picker of the last area row click; its selection callback reads this field to dismiss
	 * it.
	 */
	private ProvinceDialog dlg_province;
	/**
	 * One field shared by seven rows: each row click replaces it with a new dialog, and the
	 * selection callback reads this field to dismiss it.
	 */
	private FilterDialog dlg_filter;
	/**
	 * The Intent that started this screen, reused in exit() as the result Intent, so the new
	 * extras are added on top of whatever it already carried.
	 */
	private Intent lastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Taken before viewInit so exit() has an Intent to fill whichever way the screen is left.
		lastIntent = getIntent();
		setContentView(R.layout.modify_my_info_main);
		viewInit();
	}

	private void viewInit() {
		// Shared row height is 8.3% of the screen height, e.g. 1920 * 0.083 = 159.36, cut to 159
		// px by the int cast; the same params object is given to all eight rows.
		LinearLayout.LayoutParams my_page_edit_sub_layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.083F));
		modify_my_info_tab_layout = (RelativeLayout) findViewById(R.id.modify_my_info_tab_layout);
		// Title bar takes the full screen width and 6.8% of the height, e.g. 1920 * 0.068 =
		// 130.56, so 130 px.
		modify_my_info_tab_layout.setLayoutParams(new LinearLayout.LayoutParams(
				SimpleLoveApplication.getAppInstance().getScreenWidth(),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F)));

		/** 年龄设置 */
		standard_info_first_layout = (RelativeLayout) findViewById(R.id.standard_info_first_layout);
		standard_info_first_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_first_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new dialog is built on every click rather than reused, so the previous picker
				// in the field is dropped.
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createAgeWithoutNullItems(), "请选择年龄（岁）", 1, 1);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {

							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								// The top label "50以上" is rewritten as "50岁以上" so the unit comes
								// before 以上; any other label, e.g. "25", becomes "25岁".
								if (showText.equals("50以上")) {
									my_page_edit_age.setText(50 + "岁以上");
								} else {
									my_page_edit_age.setText(showText + "岁");
								}
							}
						});
			}
		});
		my_page_edit_age = (TextView) findViewById(R.id.my_page_edit_age);
		// The row is made visible and filled only when the application holds an age; otherwise its
		// visibility and text are left as the layout set them.
		if (SimpleLoveApplication.getAppInstance().getAge() != null) {
			standard_info_first_layout.setVisibility(View.VISIBLE);
			my_page_edit_age.setText(SimpleLoveApplication.getAppInstance()
					.getAge());
		}

		/** 身高设置 */
		standard_info_second_layout = (RelativeLayout) findViewById(R.id.standard_info_second_layout);
		standard_info_second_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_second_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createTallItems(), "请选择身高（cm）", 1, 1);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {

							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								// Height labels get a cm suffix, e.g. "170" becomes "170cm", and
								// the top label "180以上" becomes "180cm以上".
								if (showText.equals("180以上")) {
									my_page_edit_tall.setText("180cm以上");
								} else {
									my_page_edit_tall.setText(showText + "cm");
								}
							}
						});
			}
		});
		my_page_edit_tall = (TextView) findViewById(R.id.my_page_edit_tall);
		// Same null rule as age: the row is shown and filled only when a height is stored.
		if (SimpleLoveApplication.getAppInstance().getHeight() != null) {
			standard_info_second_layout.setVisibility(View.VISIBLE);
			my_page_edit_tall.setText(SimpleLoveApplication.getAppInstance()
					.getHeight());
		}

		/** 体重设置 */
		standard_info_third_layout = (RelativeLayout) findViewById(R.id.standard_info_third_layout);
		standard_info_third_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_third_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createWeightItems(), "请选择体重（kg）", 1, 1);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {

							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								// Weight labels get a kg suffix, e.g. "60" becomes "60kg", and
								// "75以上" becomes "75kg以上".
								if (showText.equals("75以上")) {
									my_page_edit_weight.setText("75kg以上");
								} else {
									my_page_edit_weight.setText(showText + "kg");
								}
							}
						});
			}
		});
		my_page_edit_weight = (TextView) findViewById(R.id.my_page_edit_weight);
		if (SimpleLoveApplication.getAppInstance().getWeight() != null) {
			standard_info_third_layout.setVisibility(View.VISIBLE);
			my_page_edit_weight.setText(SimpleLoveApplication.getAppInstance()
					.getWeight());
		}

		/** 教育程度设置，只有女性才能修改和填写 */
		standard_info_fourth_layout = (RelativeLayout) findViewById(R.id.standard_info_fourth_layout);
		standard_info_fourth_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_fourth_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createEducationItems(), "请选择教育程度",
						1, 1);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {
							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								// Education labels are shown as chosen, with no unit added.
								my_page_edit_education.setText(showText);
							}
						});
			}

		});
		my_page_edit_education = (TextView) findViewById(R.id.my_page_edit_education);
		// Unlike the null checks above, this row depends on gender: it is made visible and filled
		// only when the gender string is exactly "女".
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			standard_info_fourth_layout.setVisibility(View.VISIBLE);
			my_page_edit_education.setText(SimpleLoveApplication.getAppInstance().getEducation());
		}

		/** 约会类型设置，只有女生才能修改和填写 */
		standard_info_fivth_layout = (RelativeLayout) findViewById(R.id.standard_info_fivth_layout);
		standard_info_fivth_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_fivth_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createDateIntentionFilterItems(),
						"请选择约会类型", 1, 1);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {

							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								// Date type labels are shown as chosen, with no unit added.
								my_page_edit_date_intention.setText(showText);
							}
						});
			}
		});
		my_page_edit_date_intention = (TextView) findViewById(R.id.my_page_edit_date_intention);
		// Same gender rule as education, so the two rows appear together.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女")) {
			standard_info_fivth_layout.setVisibility(View.VISIBLE);
			my_page_edit_date_intention.setText(SimpleLoveApplication.getAppInstance().getDateIntention());
		}

		/** 年薪设置 */
		standard_info_sixth_layout = (RelativeLayout) findViewById(R.id.standard_info_sixth_layout);
		standard_info_sixth_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_sixth_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createYearRevenueItems(), "请选择年薪（万）",
						1, 1);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {

							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								// Income is in 万: "30" becomes "30万", and the top label "500以上"
								// becomes "500万以上".
								if (showText.equals("500以上")) {
									my_page_edit_year_revenue.setText("500"
											+ "万以上");
								} else {
									my_page_edit_year_revenue.setText(showText
											+ "万");
								}
							}
						});
			}
		});
		my_page_edit_year_revenue = (TextView) findViewById(R.id.my_page_edit_year_revenue);
		// The income row is made visible and filled only when the gender string is exactly "男",
		// the opposite of the education and date type rows.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			standard_info_sixth_layout.setVisibility(View.VISIBLE);
			my_page_edit_year_revenue.setText(SimpleLoveApplication
					.getAppInstance().getIncome());
		}

		/** 婚姻状况设置 */
		standard_info_seventh_layout = (RelativeLayout) findViewById(R.id.standard_info_seventh_layout);
		standard_info_seventh_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_seventh_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The marriage picker gets 1, 2 as its last two arguments, where every other
				// FilterDialog here gets 1, 1.
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createMarriageItems(), "请选择婚姻状况", 1, 2);
				if (!dlg_filter.isShowing()) {
					dlg_filter.show();
				}
				dlg_filter
						.setOnSelectListener(new FilterDialog.OnSelectListener() {

							@Override
							public void getValue(String distance,
									String showText) {
								if (dlg_filter.isShowing()) {
									dlg_filter.dismiss();
								}
								my_page_edit_marriage.setText(showText);
							}
						});
			}
		});
		my_page_edit_marriage = (TextView) findViewById(R.id.my_page_edit_marriage);
		// Same gender rule as income, so the income and marriage rows appear together.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			standard_info_seventh_layout.setVisibility(View.VISIBLE);
			my_page_edit_marriage.setText(SimpleLoveApplication.getAppInstance().getMarriage());
		}

		/** 常驻地区设置 */
		standard_info_eighth_layout = (RelativeLayout) findViewById(R.id.standard_info_eighth_layout);
		standard_info_eighth_layout
				.setLayoutParams(my_page_edit_sub_layout_params);
		standard_info_eighth_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The area row uses ProvinceDialog instead of FilterDialog; its listener hands
				// back only the display text, which is shown unchanged.
				dlg_province = new ProvinceDialog(context, 2, 2);
				if (!dlg_province.isShowing()) {
					dlg_province.show();
				}
				dlg_province
						.setOnSelectListener(new ProvinceDialog.OnItemSelectListener() {

							@Override
							public void getValue(String showText) {
								if (dlg_province.isShowing()) {
									dlg_province.dismiss();
								}
								my_page_edit_permanent_area.setText(showText);
							}
						});
			}
		});
		my_page_edit_permanent_area = (TextView) findViewById(R.id.my_page_edit_permanent_area);
		// Shown and filled only when an address is stored, like the age, height and weight rows.
		if (SimpleLoveApplication.getAppInstance().getAddress() != null) {
			standard_info_eighth_layout.setVisibility(View.VISIBLE);
			my_page_edit_permanent_area.setText(SimpleLoveApplication
					.getAppInstance().getAddress());
		}

		btn_modify_my_info_return = (Button) findViewById(R.id.modify_my_info_return);

		// Only the return button goes through the Activity's onClick; the rows use their own
		// anonymous listeners.
		btn_modify_my_info_return.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_my_info_return: // 返回
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * The back key goes through exit() instead of the default handling, so the edited values are
	 * returned on this path as well.
	 */
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		// Every extra is read from a TextView, so a row the user never touched returns whatever it
		// showed when the screen opened.
		lastIntent.putExtra("current_age", my_page_edit_age.getText()
				.toString());
		lastIntent
				.putExtra("current_tall", my_page_edit_tall.getText().toString());
		lastIntent.putExtra("current_weight", my_page_edit_weight.getText()
				.toString());
		// The gender-specific extras follow the same rule as row visibility in viewInit: "男" sends
		// income and marriage, "女" sends education and date type, and any other value sends
		// neither.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			lastIntent.putExtra("current_year_revenue",
					my_page_edit_year_revenue.getText().toString());
			lastIntent.putExtra("current_marriage", my_page_edit_marriage
					.getText().toString());
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女")) {
			lastIntent.putExtra("current_education", my_page_edit_education
					.getText().toString());
			lastIntent.putExtra("current_date_intention",
					my_page_edit_date_intention.getText().toString());
		}
		lastIntent.putExtra("current_permanent_area",
				my_page_edit_permanent_area.getText().toString());
		// The result is set before finish() so the caller receives it along with this Intent.
		setResult(RESULT_OK, lastIntent);
		finish();
		// Called right after finish() so the slide animation replaces the default closing
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
