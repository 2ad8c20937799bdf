/*
 * Checks in Robolectric that FilterTextAdapter shows a list its caller refills in place, reports a
 * row click with that row's position, and draws the picked row with text whose contrast against
 * its background reaches the WCAG ratio of 4.5.
 */
package com.selronex.jianai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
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

	/**
	 * Stays -1 until the listener runs, so the later check proves a real click.
	 */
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

		// A count of 2 shows that the adapter reads the caller's list, not the single item it held
		// when it was built.
		assertEquals(2, adapter.getCount());
		TextView row = (TextView) adapter.getView(1, null, list);
		assertEquals("深圳", row.getText().toString());
		row.performClick();
		assertEquals(1, clicked);

		// the picked row reads on its highlight, also where a screen greys the list (the registration's location page)
		adapter.setTextColor(activity.getResources().getColor(R.color.gray));
		TextView picked = (TextView) adapter.getView(1, null, list);
		int text = picked.getCurrentTextColor(), back = ((ColorDrawable) picked.getBackground()).getColor();
		// Contrast is the lighter luminance plus 0.05 over the darker plus 0.05; black on white
		// gives 1.05 / 0.05 = 21, and this check takes the background as the lighter colour.
		assertTrue((luminance(back) + 0.05) / (luminance(text) + 0.05) >= 4.5);
	}

	/** WCAG relative luminance of an sRGB colour. */
	private static double luminance(int color) {
		double l = 0;
		double[] weights = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			// Shifts of 16, 8 and 0 take red, green and blue in turn, and alpha is ignored; a
			// channel of 128 gives c ≈ 0.502 and a linear value of about 0.216.
			double c = ((color >> (16 - 8 * i)) & 0xFF) / 255.0;
			l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
		}
		return l;
	}
}
