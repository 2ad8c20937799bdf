/*
 * Drives PullToRefreshLayout with synthetic drags over an empty PullableListView and counts the
 * listener's refresh and load-more calls. A refresh must fire only past the header height and only
 * once until refreshFinish, and a pull up on the empty list must load more.
 */
package com.selronex.jianai.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PullToRefreshLayoutTest {

	/**
	 * The listener increments these counters, and since JUnit makes a new instance for each test
	 * they start at 0.
	 */
	private int refreshed, loaded;

	/** A finger drag from y 100 by dy px, in steps, then release. */
	private static void drag(PullToRefreshLayout layout, int dy) {
		// Every event shares downTime 0, and eventTime runs from 0 to 11 so the moves arrive in
		// order. Each move adds a tenth of dy: for dy 400, y goes 140, 180, and so on up to 500.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 50, 100 + dy * i / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
	}

	@Test
	public void pullDownRefreshesOnceUntilRefreshFinishThenPullUpLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
		layout.addView(new PullableListView(activity, null), new ViewGroup.LayoutParams(-1, -1));
		layout.onFinishInflate(); // as inflation from a screen layout does
		activity.setContentView(layout);
		shadowOf(getMainLooper()).idle();
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) { refreshed++; }
			public void onLoadMore(PullToRefreshLayout l) { loaded++; }
		});

		drag(layout, 60); // shorter than the header: springs back
		assertEquals(0, refreshed);
		drag(layout, 400);
		assertEquals(1, refreshed);
		drag(layout, 400); // still refreshing
		assertEquals(1, refreshed);

		layout.refreshFinish(0);
		// The return after refreshFinish runs on the main looper, so one second of fake time lets
		// it settle before the next pull.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(layout, 400);
		assertEquals(2, refreshed);
		layout.refreshFinish(1);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		drag(layout, -400); // empty list: pull up loads more
		assertEquals(1, loaded);
		assertEquals(2, refreshed);
	}
}
