/*
 * Pages through a caller-supplied list of ready-made views. Each view is added to the pager when
 * its page is needed and removed when it scrolls away.
 */
package com.selronex.jianai.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页：views 为各页的 View；页数随 views 当时的大小。
 */
public class GuideAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public GuideAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object is added and returned, so isViewFromObject can compare by identity.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
