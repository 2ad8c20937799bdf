/*
 * Checks the home list as a guest and as a logged-in man. A guest sees members of both genders
 * without date details. A man sees only women, 20 per page, with their profile, mood, certificate,
 * photo count and published date. A failed pull-up keeps the same page for the next try, and a
 * pull-down refresh brings in new members and goes back to a single page.
 */
package com.selronex.jianai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue "Home tab", job 1: the member list of a guest and of a member, pull down to refresh, pull up for the next page. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

	@Test
	public void aGuestSeesEveryoneAManSeesTheWomenWithTheirDatesAndPullsForMore() throws Exception {
		Phone.setUp();
		for (int i = 0; i < 20; i++) {
			// Together with the woman below, these twenty make more women than one page holds.
			Home.member(true); // more women than one page holds
		}
		Member woman = Home.member(true, "age", "24", "height", "165", "weight", "50", "address", "浙江 杭州");
		woman.post("updateMood", "mood", "今天很开心");
		woman.publish();
		woman.photo(true);
		Phone.store().setMemberCertificate(woman.uid, '1');
		Member man = Home.member(false);

		MainActivity guest = Phone.launch(MainActivity.class);
		// Guest cards hide the date details, yet the guest still sees the man's row.
		assertEquals(View.GONE, Home.row(guest, woman).findViewById(R.id.member_date_first).getVisibility());
		Home.row(guest, man);

		Member viewer = Home.member(false);
		MainActivity main = Home.login(viewer);
		View row = Home.row(main, woman);
		assertEquals(woman.nickname, Phone.text(row, R.id.member_name));
		assertEquals("24  165  北京", Phone.text(row, R.id.member_info));
		assertEquals("今天很开心", Phone.text(row, R.id.member_mood));
		assertEquals(View.VISIBLE, row.findViewById(R.id.member_title_authentic_member).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.member_title_authentic_vip).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.member_photo).getVisibility());
		assertEquals("1", Phone.text(row, R.id.member_photo_num));
		assertEquals("想要", Phone.text(row, R.id.member_date_first));
		assertEquals("300简爱币", Phone.text(row, R.id.member_date_second));
		assertEquals("找人约会（吃饭）", Phone.text(row, R.id.member_date_third));
		assertEquals("报名约会", Phone.text(row, R.id.member_action));
		ListView list = (ListView) main.findViewById(R.id.home_page_friends_list);
		// The man's row is absent for a male viewer, and the first page holds exactly 20 rows.
		assertEquals(-1, Home.position(list.getAdapter(), man));
		assertEquals(20, list.getAdapter().getCount());

		View pull = main.findViewById(R.id.home_page_pull_refresh_view);
		// Scrolling to the last row makes a drag upward load the next page.
		list.setSelection(19);
		Phone.idleUntil("the end of the list", () -> list.getLastVisiblePosition() == 19);
		Phone.watchNetwork(false); // a pull-up without the network fails; the next one asks for the same page
		Phone.drag(pull, -600);
		Phone.idleUntil("the failed load", () -> Phone.text(pull, R.id.loadstate_tv).equals("加载失败"));
		Phone.watchNetwork(true);
		Phone.idleUntil("the footer back", () -> Phone.text(pull, R.id.loadstate_tv).equals("上拉加载更多"));
		Phone.drag(pull, -600);
		// The expected count is 20 plus page index 1, fetched directly from the server with the
		// viewer's account.
		int pages = 20 + new JSONArray(viewer.post("members", "index", "1")).length();
		Phone.idleUntil("the next page", () -> list.getAdapter().getCount() == pages);
		assertTrue(pages > 20);

		// The newcomer joins after the list has loaded, so only a refresh can show her.
		Member newcomer = Home.member(true);
		list.setSelection(0);
		Phone.idleUntil("the top of the list", () -> list.getFirstVisiblePosition() == 0
				&& Phone.text(pull, R.id.loadstate_tv).equals("上拉加载更多"));
		// A positive distance drags down to refresh. The count of 20 afterwards shows that the
		// refresh reloads the first page only.
		Phone.drag(pull, 600);
		assertEquals("邀请约会", Phone.text(Home.row(main, newcomer), R.id.member_action));
		assertEquals(20, list.getAdapter().getCount());
	}
}
