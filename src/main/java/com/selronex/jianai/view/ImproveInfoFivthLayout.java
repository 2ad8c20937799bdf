/*
 * Shows a gender-dependent list of choices in a grid and stores the tapped one on the application
 * instance. When the stored gender equals "男", the grid lists marriage items and a tap calls
 * setMarriage. Otherwise it lists date-intention items and a tap calls setDateIntention. Items are
 * copied in the constructor and bound to ImproveInfoFivthAdapter by initView, which must be called
 * once before use. Each tap also highlights the cell, fires the shared ActivityLayoutCallBack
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
import com.selronex.jianai.adapter.ImproveInfoFivthAdapter;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.data.FilterDataSource;
import com.selronex.jianai.util.ActivityLayoutCallBack;

import java.util.ArrayList;
import java.util.List;

public class ImproveInfoFivthLayout extends LinearLayout implements
		View.OnClickListener {

	private Context context;
	private ActivityLayoutCallBack mBridge;

	private LinearLayout improve_info_fivth_view;
	private GridView fivth_view;
	private List<String> fivth_list = new ArrayList<String>();

	private ImproveInfoFivthAdapter improve_info_fivth_adapter;

	public ImproveInfoFivthLayout(Context context) {
		super(context);

		this.context = context;
		mBridge = ActivityLayoutCallBack.getInstance();

		// getGender must return non-null here, since equals is called on its result. Its value
		// decides which option list is loaded.
		if (SimpleLoveApplication.getAppInstance().getGender().equals("男")) {
			for (String s : FilterDataSource.createMarriageItems()) {
				fivth_list.add(s);
			}
		} else {
			for (String s : FilterDataSource.createDateIntentionFilterItems()) {
				fivth_list.add(s);
			}
		}
	}

	public void initView() {
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		improve_info_fivth_view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.improve_info_common, null);
		addView(improve_info_fivth_view);

		// This lookup depends on the inflated layout having been added as a child just above.
		fivth_view = (GridView) findViewById(R.id.improve_info_layout);
		fivth_view.setSelector(context.getResources().getDrawable(
				R.drawable.tv_common_transparent_selector));
		fivth_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped cell and redraws the grid before any state is stored.
				improve_info_fivth_adapter.setSelection(position, false);
				improve_info_fivth_adapter.notifyDataSetChanged();
				mBridge.invokeMethod();

				SimpleLoveApplication.getAppInstance().setNextPagerItem(5);

				// This repeats the constructor's gender test, so the setter matches the list the
				// tapped text came from only while the stored gender is unchanged. The value is
				// stored verbatim, with no suffix.
				if (SimpleLoveApplication.getAppInstance().getGender()
						.equals("男")) {
					SimpleLoveApplication.getAppInstance().setMarriage(
							improve_info_fivth_adapter.getDatas()
									.get(position));
				} else {
					SimpleLoveApplication.getAppInstance().setDateIntention(
							improve_info_fivth_adapter.getDatas()
									.get(position));
				}
			}
		});

		// The listener reads this field only at tap time, so creating the adapter after
		// registering the listener is fine.
		improve_info_fivth_adapter = new ImproveInfoFivthAdapter(context);
		improve_info_fivth_adapter.setDatas(fivth_list);
		fivth_view.setAdapter(improve_info_fivth_adapter);

	}

	@Override
	public void onClick(View v) {

	}

}
