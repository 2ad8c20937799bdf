/*
 * Pages a fixed list of fragments in a ViewPager and forwards page selection to an optional
 * listener. The constructor does all the wiring: it keeps every page alive off screen and installs
 * this object as both the adapter and the pager's page-change listener.
 */
package com.selronex.jianai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 个人页的 Fragment 分页：构造时即设为 viewPager 的 adapter，翻到某页时通知
 * OnExtraPageChangeListener。各页保留自己的 view 并再次返回它，所以所有页都留在 viewPager 中，
 * 不被 detach（support-v4 r7 给每个 view 另包一层，重建时 view 仍在旧层里）。
 */
public class FragmentMyPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private List<Fragment> fragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentMyPageAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
		// With 3 fragments the limit is 3, more than the distance between any two pages, so no
		// page is torn down.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(this);
		// This replaces any page-change listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// With no listener set, page selection is ignored. Scroll events are never forwarded.
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	/**
	 * 翻页回调，按需重写
	 */
	public static class OnExtraPageChangeListener {
		/**
		 * Empty by default, so a subclass overrides only what it needs.
		 */
		public void onExtraPageSelected(int position) {
		}
	}
}
