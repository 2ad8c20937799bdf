/*
 * Shows a gender-dependent list of choices in a grid and stores the tapped one on the application
 * instance. When the stored gender equals "男", the grid lists yearly revenue items and a tap
 * stores an income string with a suffix. Otherwise it lists education items and a tap stores the
 * education text as is. Items are copied in the constructor and bound to ImproveInfoFouthAdapter
 * by initView, which must run once before use. Each tap also highlights the cell, fires the shared
 * bridge and sets the next pager item.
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
import com.selronex.jianai.adapter.ImproveInfoFouthAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.util.ActivityLayoutCallBack;

import java.util.ArrayList;
import java.util.List;

public class ImproveInfoFouthLayout extends LinearLayout implements
		View.OnClickListener {

	private Context context;
	private ActivityLayoutCallBack mBridge;

	private LinearLayout improve_info_fouth_view;
	private GridView fouth_view;
	private List<String> fouth_list = new ArrayList<String>();

	private ImproveInfoFouthAdapter improve_info_fouth_adapter;

	public ImproveInfoFouthLayout(Context context) {
		super(context);

		this.context = context;
		mBridge = ActivityLayoutCallBack.getInstance();

		// getGender must return non-null, since equals is called on it. Its value here picks the
		// option list that the click handler later interprets.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			for (String s : FilterDataSource.createYearRevenueItems()) {
				fouth_list.add(s);
			}
		} else {
			for (String s : FilterDataSource.createEducationItems()) {
				fouth_list.add(s);
			}
		}

	}

	public void initView() {

		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		improve_info_fouth_view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.improve_info_common, null);
		addView(improve_info_fouth_view);

		// This lookup only works because the inflated layout was added to this view just above.
		fouth_view = (GridView) findViewById(R.id.improve_info_layout);
		fouth_view.setSelector(context.getResources().getDrawable(
				R.drawable.tv_common_transparent_selector));
		fouth_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Marks the tapped position, then redraws the grid so the highlight shows.
				improve_info_fouth_adapter.setSelection(position, false);
				improve_info_fouth_adapter.notifyDataSetChanged();

				mBridge.invokeMethod();

				SimpleLoveApplication.getAppInstance().setNextPagerItem(4);

				// This repeats the constructor's gender test, so a tapped revenue string is
				// treated as income only while the stored gender is unchanged.
				if (SimpleLoveApplication.getAppInstance().getGender()
						.equals("男")) {
					// The top bucket "500以上" becomes "500万以上" so the unit sits before 以上. Any
					// other value, for example "20", becomes "20万".
					if (improve_info_fouth_adapter.getDatas().get(position)
							.equals("500以上")) {
						SimpleLoveApplication.getAppInstance()
								.setIncome("500万以上");
					} else {
						SimpleLoveApplication.getAppInstance().setIncome(
								improve_info_fouth_adapter.getDatas().get(
										position)
										+ "万");
					}

				} else {
					// Education text is stored exactly as shown in the grid.
					SimpleLoveApplication.getAppInstance().setEducation(
							improve_info_fouth_adapter.getDatas()
									.get(position));
				}
			}
		});

		// The adapter is created after the listener is registered, which works because the
		// listener reads this field only when tapped.
		improve_info_fouth_adapter = new ImproveInfoFouthAdapter(context);
		improve_info_fouth_adapter.setDatas(fouth_list);
		fouth_view.setAdapter(improve_info_fouth_adapter);
	}

	@Override
	public void onClick(View v) {

	}

}
