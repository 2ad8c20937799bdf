/*
 * Shows age options in a grid and records the one the user taps. Options are copied from
 * FilterDataSource in the constructor and bound to ImproveInfoFirstAdapter by initView, which must
 * run once before the view is shown. A tap highlights the cell, fires the shared
 * ActivityLayoutCallBack bridge, sets the next pager item on the application instance, and stores
 * the chosen age there as text with a suffix.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.selronex.jianai.R;
import com.selronex.jianai.adapter.ImproveInfoFirstAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.util.ActivityLayoutCallBack;

import java.util.ArrayList;
import java.util.List;

public class ImproveInfoFirstLayout extends LinearLayout implements
		View.OnClickListener, ActivityLayoutCallBack.OnMethodCallback {
	private Context context;

	private LinearLayout improve_info_frst_view;
	private GridView age_view;
	private List<String> age_list = new ArrayList<String>();

	private ImproveInfoFirstAdapter improve_info_age_adapter;

	private ActivityLayoutCallBack mBridge;

	public ImproveInfoFirstLayout(Context context) {
		super(context);

		this.context = context;

		mBridge = ActivityLayoutCallBack.getInstance();

		// The list is filled here, so it is complete before initView hands it to the adapter.
		for (String s : FilterDataSource.createAgeItems()) {
			age_list.add(s);
		}

	}

	public void initView() {

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		improve_info_frst_view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.improve_info_common, null);
		addView(improve_info_frst_view);

		// This finds the grid only because the inflated layout was added as a child just above;
		// without that addView the lookup would return null.
		age_view = (GridView) findViewById(R.id.improve_info_layout);
		age_view.setSelector(context.getResources().getDrawable(
				R.drawable.tv_common_transparent_selector));
		age_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped position, then redraws the grid so the highlight appears.
				improve_info_age_adapter.setSelection(position, false);
				improve_info_age_adapter.notifyDataSetChanged();
				mBridge.invokeMethod();

				SimpleLoveApplication.getAppInstance().setNextPagerItem(1);
				
				// The top bucket "50以上" is rewritten to "50岁以上" so the suffix sits before 以上. Any
				// other value, such as "25", becomes "25岁".
				if(improve_info_age_adapter.getAges().get(position).equals("50以上")){
					SimpleLoveApplication.getAppInstance().setAge("50岁以上");
				}else{
					SimpleLoveApplication.getAppInstance().setAge(improve_info_age_adapter.getAges().get(position)+ "岁");
				}
			}
		});

		// The click listener reads this field only when a tap happens, so creating the adapter
		// after registering the listener is fine.
		improve_info_age_adapter = new ImproveInfoFirstAdapter(context);
		improve_info_age_adapter.setAges(age_list);
		age_view.setAdapter(improve_info_age_adapter);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void doMethod() {

	}

}
