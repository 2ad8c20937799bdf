/*
 * Lets the user complete a profile and send it to the server, then opens the home page. The fields
 * are age, height, weight and area, plus income and marriage for the male gender value or
 * education and date type for any other, and their starting values come from the launching
 * Intent's extras. Each row opens a FilterDialog or ProvinceDialog whose callback stores a parsed
 * value in a String field and shows the chosen label. When type is 1, a photo upload starts during
 * creation. Because the upload and the profile post both answer msg "success", the isUploadPoster
 * and isImproveInfo flags shared with the handler decide which request a reply completes.
 */
package com.selronex.jianai.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.selronex.jianai.util.HttpConnectionUtils;
import com.selronex.jianai.util.HttpFileConnectionUtils;
import com.selronex.jianai.util.Log;
import com.selronex.jianai.view.CustomDialog;
import com.selronex.jianai.view.FilterDialog;
import com.selronex.jianai.view.ProvinceDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener only for the return button; every other row and the
 * finish label get anonymous listeners in viewInit.
 */
@SuppressLint("HandlerLeak")
public class ImproveInfoActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Tag under which the handler logs each successful server reply.
	 */
	private static final String TAG = "ImproveInfoActivity";
	/** 上下文对象 */
	private Context context;
	/** 择偶条件筛选对话框对象 */
	private FilterDialog dlg_filter;
	/** 地区筛选对话框对象 */
	private ProvinceDialog dlg_province;
	/** 完善资料主布局对象 */
	private LinearLayout improve_info_layout;
	/** 完善资料导航条布局对象 */
	private RelativeLayout improve_info_tab_layout;
	/** 完善资料返回按钮对象 */
	private Button btn_improve_return;
	/** 完成完善资料对象 */
	private TextView tv_improve_info_finish;

	/** 年龄布局对象 */
	private RelativeLayout improve_age_layout;
	/** 年龄显示值 */
	private TextView improve_age_new;
	/** 身高布局对象 */
	private RelativeLayout improve_tall_layout;
	/** 身高显示值 */
	private TextView improve_tall_new;
	/** 体重布局对象 */
	private RelativeLayout improve_weight_layout;
	/** 体重显示值 */
	private TextView improve_weight_new;
	/** 年收入布局对象 */
	private RelativeLayout improve_year_revenue_layout;
	/** 年收入显示值 */
	private TextView improve_year_revenue_new;
	/** 婚姻状况布局对象 */
	private RelativeLayout improve_marriage_layout;
	/** 婚姻状况显示值 */
	private TextView improve_marriage_new;
	/** 教育程度布局对象 */
	private RelativeLayout improve_education_layout;
	/** 教育程度显示值 */
	private TextView improve_education_new;
	/** 约会意向布局对象 */
	private RelativeLayout improve_date_intention_layout;
	/** 约会意向显示值 */
	private TextView improve_date_intention_new;
	/** 地区布局对象 */
	private RelativeLayout improve_permanent_area_layout;
	/** 地区显示值 */
	private TextView improve_permanent_area_new;

	/** 照片保存路径 */
	private String poster_path = "";
	/** 用户年龄 */
	private String age = "";
	/** 用户身高 */
	private String height = "";
	/** 用户体重 */
	private String weight = "";
	/** 用户年收入 */
	private String year_revenue = "";
	/** 用户婚否状态 */
	private String marriage = "";
	/** 用户教育程度 */
	private String education = "";
	/** 用户约会意向 */
	private String date_intention = "";
	/** 用户居住地区 */
	private String address = "";
	/** 进入方式(1时上传用户照片) */
	private int improve_type;

	/** 是否完善个人资料 */
	private boolean isImproveInfo = false;
	/** 头像是否在上传：它与资料提交的回复一样是 "success"，所以资料在它回复后才提交 */
	private boolean isUploadPoster = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// intentInit must run before viewInit, because viewInit fills the text views and chooses
		// visible rows from the fields intentInit sets; the handler field is already built by
		// then, so an upload started in intentInit can report to it.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.improve_info_main);
		intentInit();
		viewInit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 数据初始化
	 */
	private void intentInit()
	{
		// The launching Intent must carry extras; Bundle.getInt returns 0 for an absent key, so
		// missing numbers become "0" below.
		Bundle bundle = this.getIntent().getExtras();
		improve_type = bundle.getInt("type");
		// Only type 1 carries a photo path and starts the upload; type 2 and any other value skip
		// that step.
		if (1 == improve_type)
		{
			poster_path = bundle.getString("poster_path");
			doUploadUserPoster();
		} else if (2 == improve_type)
		{

		}
		// An absent or zero value gives the string "0", which viewInit shows as a blank field, so
		// the user must pick it before validation passes.
		age = bundle.getInt("age") + "";
		height = bundle.getInt("height") + "";
		weight = bundle.getInt("weight") + "";

		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
		{
			year_revenue = bundle.getInt("income") + "";
			// Entry codes map as 0 to "", 1 to "1" and 2 to "2"; any other code leaves marriage
			// empty, which counts as unfilled.
			if (bundle.getInt("marriage") == 0)
			{
				marriage = "";
			} else if (1 == bundle.getInt("marriage"))
			{
				marriage = "1";
			} else if (2 == bundle.getInt("marriage"))
			{
				marriage = "2";
			}
		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女"))
		{
			education = bundle.getString("education");
			date_intention = bundle.getString("datetype");
		}
		// Only the initial area text; the value sent later is read from the area text view, not
		// from this field.
		address = bundle.getString("address");
	}

	/**
	 * 用户照片上传提交处理
	 */
	private void doUploadUserPoster()
	{
		// An empty path skips the upload and leaves isUploadPoster false, so a later form submit
		// posts at once.
		if (!poster_path.equals(""))
		{
			// Raised before the request so the handler treats the next "success" as the upload's
			// reply rather than the form's.
			isUploadPoster = true;
			HttpFileConnectionUtils hfcu = new HttpFileConnectionUtils(context,
					handler);
			hfcu.post("http://api.app.example:9090/uploadMedia", "1",
					poster_path, "", "", "1");
		}
	}

	/**
	 * View初始化
	 */
	private void viewInit()
	{
		// Rows are 85% of the screen width; on a 1080 px wide screen that is (int) 918.0 = 918 px,
		// with a 60 px top margin.
		LinearLayout.LayoutParams improve_info_layout_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85F),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		improve_info_layout_params.setMargins(0, 60, 0, 0);
		improve_info_layout_params.gravity = Gravity.CENTER;

		// One params object is shared by every row; its height is 7% of the screen, e.g. 1920 *
		// 0.07 = 134.4, truncated to 134 px.
		LinearLayout.LayoutParams improve_info_sub_layout_params = new LinearLayout.LayoutParams(
				(int) (SimpleLoveApplication.getAppInstance().getScreenWidth() * 0.85F),
				(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.07F));

		improve_info_layout = (LinearLayout) this
				.findViewById(R.id.improve_info_main_layout);
		improve_info_layout.setLayoutParams(improve_info_layout_params);

		improve_info_tab_layout = (RelativeLayout) this
				.findViewById(R.id.improve_info_tab_layout);
		// The tab bar spans the full width and 6.8% of the height, e.g. 1920 * 0.068 = 130.56,
		// truncated to 130 px.
		improve_info_tab_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						SimpleLoveApplication.getAppInstance().getScreenWidth(),
						(int) (SimpleLoveApplication.getAppInstance().getScreenHeight() * 0.068F)));

		improve_age_layout = (RelativeLayout) this
				.findViewById(R.id.improve_age_layout);
		improve_age_layout.setLayoutParams(improve_info_sub_layout_params);
		improve_age_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A new dialog is built on every tap, and its select listener is attached after
				// show; the chosen label arrives through getValue.
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createAgeItems(), "请选择年龄", 1, 1);
				if (!dlg_filter.isShowing())
				{
					dlg_filter.show();
				}
				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
						{
							public void getValue(String distance, String showText)
							{
								// Example: "25岁" splits on "岁" to "25". Choosing "不限" keeps the
								// previous age yet still shows "不限", which passes the blank check
								// in doImproveInfo.
								if (!showText.equals("不限"))
								{
									age = showText.split("岁")[0];
								}
								if (dlg_filter.isShowing())
								{
									dlg_filter.dismiss();
								}
								// The displayed label, not the age field, is what doImproveInfo
								// checks for emptiness.
								improve_age_new.setText(showText);
							}
						});
			}
		});
		improve_age_new = (TextView) this.findViewById(R.id.improve_age_new);
		// "0" means the extra was absent or zero, so the row stays blank; otherwise the unit is
		// added, e.g. 28 shows "28岁".
		if (age.equals("0"))
		{
			improve_age_new.setText("");
		} else
		{
			improve_age_new.setText(age + "岁");
		}

		improve_tall_layout = (RelativeLayout) this
				.findViewById(R.id.improve_tall_layout);
		improve_tall_layout.setLayoutParams(improve_info_sub_layout_params);
		improve_tall_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createTallFilterItems(), "请选择身高",
						1, 1);
				if (!dlg_filter.isShowing())
				{
					dlg_filter.show();
				}
				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
						{
							public void getValue(String distance, String showText)
							{
								if (!showText.equals("不限"))
								{
									// Example: "170cm" splits to "170"; "不限" keeps the old height.
									height = showText.split("cm")[0];
								}
								if (dlg_filter.isShowing())
								{
									dlg_filter.dismiss();
								}
								improve_tall_new.setText(showText);
							}
						});
			}
		});
		improve_tall_new = (TextView) this.findViewById(R.id.improve_tall_new);
		// Same rule as age: "0" shows blank, 165 shows "165cm".
		if (height.equals("0"))
		{
			improve_tall_new.setText("");
		} else
		{
			improve_tall_new.setText(height + "cm");
		}

		improve_weight_layout = (RelativeLayout) this
				.findViewById(R.id.improve_weight_layout);
		improve_weight_layout.setLayoutParams(improve_info_sub_layout_params);
		improve_weight_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				dlg_filter = new FilterDialog(context,
						FilterDataSource.createWeightFilterItems(), "请选择体重",
						1, 1);
				if (!dlg_filter.isShowing())
				{
					dlg_filter.show();
				}
				dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
						{
							public void getValue(String distance, String showText)
							{
								if (!showText.equals("不限"))
								{
									// Example: "60kg" splits to "60"; "不限" keeps the old weight.
									weight = showText.split("kg")[0];
								}
								if (dlg_filter.isShowing())
								{
									dlg_filter.dismiss();
								}
								improve_weight_new.setText(showText);
							}
						});
			}
		});
		improve_weight_new = (TextView) this
				.findViewById(R.id.improve_weight_new);
		// Same rule as age: "0" shows blank, 55 shows "55kg".
		if (weight.equals("0"))
		{
			improve_weight_new.setText("");
		} else
		{
			improve_weight_new.setText(weight + "kg");
		}

		improve_year_revenue_layout = (RelativeLayout) this
				.findViewById(R.id.improve_year_revenue_layout);
		// Income and marriage rows are shown and clickable only for the male gender value; for any
		// other value they are removed from layout with GONE.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
		{
			improve_year_revenue_layout.setVisibility(View.VISIBLE);
			improve_year_revenue_layout
					.setLayoutParams(improve_info_sub_layout_params);
			improve_year_revenue_layout.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dlg_filter = new FilterDialog(context,
							FilterDataSource.createYearRevenueFilterItems(), "请选择年薪",
							1, 1);
					if (!dlg_filter.isShowing())
					{
						dlg_filter.show();
					}
					dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
							{
								public void getValue(String distance,
										String showText)
								{
									// Example: "20万" splits to "20". The top label "1000万以上" is
									// sent as "2000", and "不限" keeps the previous income.
									if (!showText.equals("不限") && !showText.equals("1000万以上"))
									{
										year_revenue = showText.split("万")[0];
									}else if(!showText.equals("不限") && showText.equals("1000万以上")){
										year_revenue = "2000";
									}
									if (dlg_filter.isShowing())
									{
										dlg_filter.dismiss();
									}
									improve_year_revenue_new.setText(showText);
								}
							});
				}
			});
		} else
		{
			improve_year_revenue_layout.setVisibility(View.GONE);
		}
		improve_year_revenue_new = (TextView) this
				.findViewById(R.id.improve_year_revenue_new);
		// For any other gender the text keeps its layout default; the non-male validation never
		// reads it.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
		{
			if (year_revenue.equals("0"))
			{
				improve_year_revenue_new.setText("");
			} else
			{
				// Example: income 30 shows "30万".
				improve_year_revenue_new.setText(year_revenue + "万");
			}
		}

		improve_marriage_layout = (RelativeLayout) this
				.findViewById(R.id.improve_marriage_layout);
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
		{
			improve_marriage_layout.setVisibility(View.VISIBLE);
			improve_marriage_layout
					.setLayoutParams(improve_info_sub_layout_params);
			improve_marriage_layout.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dlg_filter = new FilterDialog(context,
							FilterDataSource.createMarriageItems(), "请选择婚姻状况",
							1, 2);
					if (!dlg_filter.isShowing())
					{
						dlg_filter.show();
					}
					dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
							{
								public void getValue(String distance,
										String showText)
								{
									// "已婚" stores "2" and "未婚" stores "1"; any other label leaves
									// marriage unchanged but is still displayed.
									if (showText.equals("已婚"))
									{
										marriage = "2";
									} else if (showText.equals("未婚"))
									{
										marriage = "1";
									}
									if (dlg_filter.isShowing())
									{
										dlg_filter.dismiss();
									}
									improve_marriage_new.setText(showText);
								}
							});
				}
			});
		} else
		{
			improve_marriage_layout.setVisibility(View.GONE);
		}
		improve_marriage_new = (TextView) this
				.findViewById(R.id.improve_marriage_new);
		// Shows the stored code string: an entry code of 1 appears as "1", while 0 leaves the row
		// blank so validation treats it as unfilled.
		improve_marriage_new.setText(marriage);

		improve_education_layout = (RelativeLayout) this
				.findViewById(R.id.improve_education_layout);
		// Education and date-type rows appear only for the female gender value.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女"))
		{
			improve_education_layout.setVisibility(View.VISIBLE);
			improve_education_layout
					.setLayoutParams(improve_info_sub_layout_params);
			improve_education_layout.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dlg_filter = new FilterDialog(context,
							FilterDataSource.createEducationItems(), "请选择教育程度",
							1, 1);
					if (!dlg_filter.isShowing())
					{
						dlg_filter.show();
					}
					dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
							{
								public void getValue(String distance,
										String showText)
								{
									if (dlg_filter.isShowing())
									{
										dlg_filter.dismiss();
									}
									// Education is kept as the full label, with no parsing, and
									// sent as is.
									education = showText;
									improve_education_new.setText(showText);
								}
							});
				}
			});
		} else
		{
			improve_education_layout.setVisibility(View.GONE);
		}
		improve_education_new = (TextView) this
				.findViewById(R.id.improve_education_new);
		// Starts from the extra's text, which may already satisfy validation without opening the
		// dialog.
		improve_education_new.setText(education);

		improve_date_intention_layout = (RelativeLayout) this
				.findViewById(R.id.improve_date_intention_layout);
		if (SimpleLoveApplication.getAppInstance().getGender().equals("女"))
		{
			improve_date_intention_layout.setVisibility(View.VISIBLE);
			improve_date_intention_layout
					.setLayoutParams(improve_info_sub_layout_params);
			improve_date_intention_layout.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					dlg_filter = new FilterDialog(context,
							FilterDataSource.createDateIntentionFilterItems(),
							"请选择约会类型", 1, 1);
					if (!dlg_filter.isShowing())
					{
						dlg_filter.show();
					}
					dlg_filter.setOnSelectListener(new FilterDialog.OnSelectListener()
							{
								public void getValue(String distance,
										String showText)
								{
									if (dlg_filter.isShowing())
									{
										dlg_filter.dismiss();
									}
									// Date type is kept as the full label, with no parsing, and
									// sent as is.
									date_intention = showText;
									improve_date_intention_new.setText(showText);
								}
							});
				}
			});
		} else
		{
			improve_date_intention_layout.setVisibility(View.GONE);
		}
		improve_date_intention_new = (TextView) this
				.findViewById(R.id.improve_date_intention_new);
		improve_date_intention_new.setText(date_intention);

		improve_permanent_area_layout = (RelativeLayout) this
				.findViewById(R.id.improve_permanent_area_layout);
		improve_permanent_area_layout
				.setLayoutParams(improve_info_sub_layout_params);
		improve_permanent_area_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// A pick only updates the area text view; doImproveInfo reads that text for both
				// the request and the app-wide address.
				dlg_province = new ProvinceDialog(context, 2, 2);
				if (!dlg_province.isShowing())
				{
					dlg_province.show();
				}
				dlg_province.setOnSelectListener(new ProvinceDialog.OnItemSelectListener()
						{
							public void getValue(String showText)
							{
								if (dlg_province.isShowing())
								{
									dlg_province.dismiss();
								}
								improve_permanent_area_new.setText(showText);
							}
						});
			}
		});
		improve_permanent_area_new = (TextView) this
				.findViewById(R.id.improve_permanent_area_new);
		improve_permanent_area_new.setText(address);

		btn_improve_return = (Button) this
				.findViewById(R.id.improve_info_return);
		// Routed to onClick below, which finishes without sending anything.
		btn_improve_return.setOnClickListener(this);

		tv_improve_info_finish = (TextView) this
				.findViewById(R.id.improve_info_finish);
		tv_improve_info_finish.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Validates the displayed values and sends them, or defers sending while the
				// upload is pending.
				doImproveInfo();
			}
		});
	}

	/**
	 * 跳转至首页
	 */
	private void goToHomePage()
	{
		Intent mIntent = new Intent(context, MainActivity.class);
		// MainActivity starts before this activity finishes, so Back from the home page does not
		// return here; the transition override after finish sets this exit's animation.
		startActivity(mIntent);
		MobclickAgent.onEvent(context, "PageHomePage");
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onBackPressed()
	{
		// Back behaves like the return button: the activity closes with the slide animation and
		// nothing is sent.
		exit();
	}

	/**
	 * 返回上级窗口
	 */
	private void exit()
	{
		this.finish();
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the return button is registered with this listener, so no other id is handled.
			case R.id.improve_info_return:
			{
				exit();
				break;
			}
		}
	}

	/**
	 * 完成个人资料完善
	 */
	private void doImproveInfo()
	{
		// The flag is set only when the form is sent (after validation). It lets the next "success"
		// reply open the home page; while the upload started on entry runs, the form waits for it.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Parameters are built before validation from the parsed fields, e.g. age "25", height
		// "170", weight "60".
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("height", height));
		params.add(new BasicNameValuePair("weight", weight));
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
		{
			params.add(new BasicNameValuePair("income", year_revenue));
			// Marriage is added only as "1" or "2"; an empty value is left out of the request.
			if (marriage.equals("1"))
			{
				params.add(new BasicNameValuePair("marriage", "1"));
			} else if (marriage.equals("2"))
			{
				params.add(new BasicNameValuePair("marriage", "2"));
			}
		} else
		{
			params.add(new BasicNameValuePair("education", education));
			params.add(new BasicNameValuePair("datetype", date_intention));
		}
		// The address comes from the displayed area text, so a dialog pick is included even though
		// the address field is unchanged.
		params.add(new BasicNameValuePair("address", improve_permanent_area_new
				.getText().toString()));

		if (SimpleLoveApplication.getAppInstance().getGender().equals("男"))
		{
			// Any blank displayed value shows the reminder dialog and returns without a request;
			// both flags stay as they were.
			if (improve_age_new.getText().toString().equals("")
					|| improve_tall_new.getText().toString().equals("")
					|| improve_weight_new.getText().toString().equals("")
					|| improve_year_revenue_new.getText().toString().equals("")
					|| improve_marriage_new.getText().toString().equals("")
					|| improve_permanent_area_new.getText().toString()
							.equals(""))
			{
				CustomDialog.showRadioDialog(context, "请先完善您的个人资料",
						new CustomDialog.DialogClickListener()
						{
							public void confirm()
							{

							}

							public void cancel()
							{

							}
						});
			} else
			{
				// The app-wide address is updated before the server answers, so a later failure
				// still leaves the new value stored.
				SimpleLoveApplication.getAppInstance().setAddress(
						improve_permanent_area_new.getText().toString());
				isImproveInfo = true;
				HttpConnectionUtils hcu = new HttpConnectionUtils(context,
						handler);
				// Example: upload pending, flag raised, no post. The upload's success clears
				// isUploadPoster and calls this method again, which rebuilds params from the
				// current fields and posts.
				if (!isUploadPoster)
					hcu.post("http://api.app.example:9090/updateInfo", params);
			}

		} else if (SimpleLoveApplication.getAppInstance().getGender()
				.equals("女"))
		{
			// Same check for the female value, with education and date type in place of income and
			// marriage.
			if (improve_age_new.getText().toString().equals("")
					|| improve_tall_new.getText().toString().equals("")
					|| improve_weight_new.getText().toString().equals("")
					|| improve_education_new.getText().toString().equals("")
					|| improve_date_intention_new.getText().toString()
							.equals("")
					|| improve_permanent_area_new.getText().toString()
							.equals(""))
			{
				CustomDialog.showRadioDialog(context, "请先完善您的个人资料",
						new CustomDialog.DialogClickListener()
						{
							public void confirm()
							{

							}

							public void cancel()
							{

							}
						});
			} else
			{
				SimpleLoveApplication.getAppInstance().setAddress(
						improve_permanent_area_new.getText().toString());
				isImproveInfo = true;
				HttpConnectionUtils hcu = new HttpConnectionUtils(context,
						handler);
				if (!isUploadPoster)
					hcu.post("http://api.app.example:9090/updateInfo", params);
			}
		}
	}

	/**
	 * 消息处理器
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes come from HttpConnectionUtils constants; any other code is ignored.
			switch (msg.what)
			{
				case HttpConnectionUtils.DID_ERROR: // 请求错误
				{
					isUploadPoster = false; // 上传时不提交资料，失败的只能是上传
					// An informational dialog only; the user can tap finish again to retry.
					CustomDialog.showRadioDialog(context, "请求错误,请稍候再试",
							new CustomDialog.DialogClickListener()
							{
								public void confirm()
								{

								}

								public void cancel()
								{

								}
							});
					break;
				}
				case HttpConnectionUtils.DID_SUCCEED:
				{
					// The response body is expected as a String in msg.obj.
					String result = (String) msg.obj;
					// A leading byte-order mark is stripped first, so the JSON parser sees the
					// opening brace.
					result = JsonTokener(result);
					Log.i(TAG, result);
					try
					{
						// A null body becomes "", and new JSONObject("") throws. That exception,
						// and a missing "msg" key, are told as a failed request (what 1).
						JSONObject jObject = new JSONObject(
								result == null ? "" : result.trim());
						// Reply order: success while uploading completes the upload and, if the
						// form is waiting, resends it; success otherwise completes the form and
						// opens the home page. A success with neither flag set does nothing.
						if ("success".equals(jObject.getString("msg")))
						{
							if (isUploadPoster)
							{
								isUploadPoster = false;
								if (isImproveInfo)
									doImproveInfo();
							} else if (isImproveInfo)
							{
								isImproveInfo = false;
								goToHomePage();
							}
						} else if ("fail".equals(jObject.getString("msg")))
						{
							isUploadPoster = false;
							CustomDialog.showRadioDialog(context, "完善资料失败,请重试",
									new CustomDialog.DialogClickListener()
									{
										public void confirm()
										{

										}

										public void cancel()
										{

										}
									});
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						// Re-posted as an error so the error dialog and flag reset above apply; it
						// is handled later on the same thread.
						handler.sendEmptyMessage(HttpConnectionUtils.DID_ERROR);
					}
					break;
				}
			}
		}
	};

	/**
	 * 去除字符串开头的BOM字符
	 */
	private String JsonTokener(String str)
	{
		if (str != null && str.startsWith("\ufeff"))
		{
			return str.substring(1);
		}
		return str;
	}

	@Override
	public Context getContext()
	{
		return null;
	}
}
