/*
 * Judges from the laid-out children whether the list sits at its top or its bottom, and answers
 * true for both when it has no items.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout 中的列表：滚到顶端可下拉刷新，滚到底端可上拉加载；空列表两者都可。
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		// Child indexes count from the first visible row: with rows 10 to 17 shown, the last is
		// child 7, and it must end within the list's height.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null && last.getBottom() <= getMeasuredHeight();
	}
}
