package com.selronex.jianai.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTextAdapterTest {

	private int clicked = -1;

	@Test
	public void refilledCallerListShowsAndRowClickReportsPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		LinkedList<String> cities = new LinkedList<String>();
		cities.add("不限");
		FilterTextAdapter adapter = new FilterTextAdapter(activity, cities, R.color.choose_eara_item_press_color,
				R.drawable.choose_area_item_selector);
		list.setAdapter(adapter);
		adapter.setOnItemClickListener(new FilterTextAdapter.OnItemClickListener() {
			public void onItemClick(View view, int position) { clicked = position; }
		});

		// ProvinceDialog refills its own city list in place
		cities.clear();
		cities.add("广州");
		cities.add("深圳");
		adapter.notifyDataSetChanged();

		assertEquals(2, adapter.getCount());
		TextView row = (TextView) adapter.getView(1, null, list);
		assertEquals("深圳", row.getText().toString());
		row.performClick();
		assertEquals(1, clicked);
	}
}
