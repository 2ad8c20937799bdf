/*
 * Checks the home tab's filter screen end to end. openFilter taps the filter button and launches
 * the screen it asked for, Phone.choose and Phone.pick set the fields, and submit hands the result
 * back to MainActivity. A filter that matches nobody shows the empty tip. A matching filter leaves
 * only the matching member, the choices show again when the screen reopens, and reset sets every
 * field back to "不限".
 */
package com.selronex.jianai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.UserFilterActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue "Home tab", job 2: the filter narrows the list, is remembered, and resets to "不限". */
@RunWith(RobolectricTestRunner.class)
public class HomeFilterTest {

	@Test
	public void aFilterShowsOnlyMatchingMembersIsRememberedAndResets() throws Exception {
		Phone.setUp();
		// Each of the other two women differs from match in one field only: older by age,
		// elsewhere by city. Only match passes the second filter.
		Member match = Home.member(true, "age", "25", "height", "172", "weight", "55", "address", "江西 赣州");
		Member older = Home.member(true, "age", "29", "height", "172", "weight", "55", "address", "江西 赣州");
		Member elsewhere = Home.member(true, "age", "25", "height", "172", "weight", "55", "address", "江西 九江");
		MainActivity main = Home.login(Home.member(false));
		// Waits until the unfiltered list has loaded before any filter is applied.
		Home.row(main, older);
		ListView list = (ListView) main.findViewById(R.id.home_page_friends_list);

		UserFilterActivity filter = openFilter(main);
		// An age of 18-22 with weight over 70kg matches none of the women, so the list empties.
		// The tip then speaks of women because the viewer is a man.
		Phone.choose(filter, R.id.filter_age_layout, "18-22岁");
		Phone.choose(filter, R.id.filter_weight_layout, "70kg以上");
		submit(main, filter);
		Phone.idleUntil("the empty tip", () -> main.findViewById(R.id.home_page_no_user_layout).getVisibility() == View.VISIBLE);
		assertEquals("没有符合此条件的女士", Phone.text(main.findViewById(R.id.home_page_no_user_layout), R.id.no_user_tip));
		assertEquals(0, list.getAdapter().getCount());

		filter = openFilter(main);
		Phone.choose(filter, R.id.filter_age_layout, "23-26岁");
		Phone.choose(filter, R.id.filter_tall_layout, "170-175cm");
		Phone.choose(filter, R.id.filter_weight_layout, "50-60kg");
		Phone.click(filter, R.id.filter_city_layout);
		Phone.pick(R.id.lv_Province, "江西");
		Phone.pick(R.id.lv_city, "赣州");
		submit(main, filter);
		// The wait for match's row plus a count of 1 shows that the other two women were filtered
		// out.
		Home.row(main, match);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.home_page_no_user_layout).getVisibility());

		filter = openFilter(main);
		// Reopening the screen shows the previous choices, so the filter is kept between openings.
		assertEquals("23-26岁", Phone.text(filter.getWindow().getDecorView(), R.id.filter_age));
		assertEquals("170-175cm", Phone.text(filter.getWindow().getDecorView(), R.id.filter_tall));
		assertEquals("50-60kg", Phone.text(filter.getWindow().getDecorView(), R.id.filter_weight));
		assertEquals("江西 赣州", Phone.text(filter.getWindow().getDecorView(), R.id.filter_city));
		Phone.click(filter, R.id.filter_condition_reset);
		// Reset covers all nine fields, including those this test never set.
		for (int id : new int[] { R.id.filter_age, R.id.filter_tall, R.id.filter_weight, R.id.filter_city, R.id.filter_photo,
				R.id.filter_education, R.id.filter_video_authentic, R.id.filter_job_authentic, R.id.filter_date_intention }) {
			assertEquals("不限", Phone.text(filter.getWindow().getDecorView(), id));
		}
		submit(main, filter);
		Home.row(main, elsewhere);
		Home.row(main, older);
		// More than two rows means the filter is lifted again.
		assertTrue(list.getAdapter().getCount() > 2);
	}

	/** Taps the filter button of the home tab and opens the filter screen it asks for. */
	private static UserFilterActivity openFilter(MainActivity main) {
		Phone.click(main, R.id.home_page_filter);
		// peek leaves the for-result intent in place, because submit consumes it later.
		return (UserFilterActivity) Phone.launch(shadowOf(main).peekNextStartedActivityForResult().intent);
	}

	/** Taps 确定 and hands the filter's result back to the home tab that asked for it. */
	private static void submit(MainActivity main, UserFilterActivity filter) {
		Phone.click(filter, R.id.user_filter_submit);
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// The filter's result code and intent reach MainActivity the same way a real finish would
		// deliver them.
		shadowOf(main).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}
}
