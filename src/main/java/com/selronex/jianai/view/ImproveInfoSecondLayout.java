/*
 * Shows height options in a grid and records the one the user taps. Options come from
 * FilterDataSource in the constructor and are bound to ImproveInfoSecondAdapter by initView, which
 * must be called once before the view is shown. A tap highlights the cell, fires the shared
 * ActivityLayoutCallBack bridge, sets the next pager item on the application instance, and stores
 * the height there with a "cm" suffix.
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
import com.selronex.jianai.adapter.ImproveInfoSecondAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.util.ActivityLayoutCallBack;

import java.util.ArrayList;
import java.util.List;

public class ImproveInfoSecondLayout extends LinearLayout implements
		View.OnClickListener, ActivityLayoutCallBack.OnMethodCallback {
	private Context context;

	private LinearLayout improve_info_second_view;
	private GridView height_view;
	private List<String> height_list = new ArrayList<String>();

	private ImproveInfoSecondAdapter improve_info_height_adapter;

	private ActivityLayoutCallBack mBridge;

	public ImproveInfoSecondLayout(Context context) {
		super(context);
		this.context = context;
		mBridge = ActivityLayoutCallBack.getInstance();

		// The list is filled here, so it is ready before initView passes it to the adapter.
		for (String s : FilterDataSource.createTallItems()) {
			height_list.add(s);
		}

	}

	public void initView() {

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		improve_info_second_view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.improve_info_common, null);
		addView(improve_info_second_view);

		// This lookup succeeds only because the inflated layout was added as a child just above.
		height_view = (GridView) findViewById(R.id.improve_info_layout);
		height_view.setSelector(context.getResources().getDrawable(
				R.drawable.tv_common_transparent_selector));
		height_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped position and redraws the grid so the change is visible.
				improve_info_height_adapter.setSelection(position, false);
				improve_info_height_adapter.notifyDataSetChanged();
				mBridge.invokeMethod();

				SimpleLoveApplication.getAppInstance().setNextPagerItem(2);
				
				// The top bucket "180以上" becomes "180cm以上" so the unit sits before 以上. Any other
				// value, such as "170", becomes "170cm".
				if(improve_info_height_adapter.getHeights().get(position).equals("180以上")){
					SimpleLoveApplication.getAppInstance().setHeight("180cm以上");
				}else{
					SimpleLoveApplication.getAppInstance().setHeight(improve_info_height_adapter.getHeights().get(position)+"cm");
				}
			}
		});

		// The listener reads this field only at tap time, so creating the adapter after
		// registering the listener is fine.
		improve_info_height_adapter = new ImproveInfoSecondAdapter(context);
		improve_info_height_adapter.setHeights(height_list);
		height_view.setAdapter(improve_info_height_adapter);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void doMethod() {

	}

}
