/*
 * Checks the personal tab of the main screen. It shows the member's balance, nickname and badges,
 * and pages her message list through pull-up and pull-down. A failed pull-up is retried for the
 * same page once the network is back. Its rows and buttons open the member homepage,
 * authentication, recharge and settings screens. Server state is set up first through the store
 * and another member's posts, so the tab has known data to show after login.
 */
package com.selronex.jianai.dates;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.AuthenticStateActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.activity.SettingActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal tab: the member's avatar, nickname, coins and badges, her messages, and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	/**
	 * This taps the view and returns the intent the tap launched, for checking its target or
	 * extras.
	 */
	private static Intent tap(MainActivity main, int id) {
		Phone.click(main, id);
		return Phone.started();
	}

	@Test
	public void thePersonalTabShowsTheMemberAndHerMessagesAndOpensItsScreens() throws Exception {
		Member her = Dates.member(true);
		Member him = Dates.member(false);
		her.upload("a.jpg", "picture".getBytes("UTF-8"), "type", "1"); // her avatar waits for review
		// The 25 credited coins are shown as "25简爱币" in coin_num.
		Phone.store().creditCoins(her.uid, 25);
		// A certificate of '1' makes title_authentic_member visible, while title_authentic_vip
		// stays gone.
		Phone.store().setMemberCertificate(her.uid, '1');
		// The 21 access posts give her 21 messages: a first page of 20 and one left for the next
		// load.
		for (int i = 0; i < 21; i++) {
			him.post("access", "srcId", "" + her.uid, "dstId", "" + him.uid);
		}
		Dates.login(her);
		MainActivity main = Dates.personalTab();
		Dates.shows(main, R.id.coin_num, "25简爱币");
		assertEquals(her.nickname, Phone.text(main, R.id.homepage_login_status));
		Phone.idleUntil("the badges", () -> main.findViewById(R.id.title_authentic_member).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_poster_review).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.title_authentic_vip).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.personal_message_list);
		View pull = main.findViewById(R.id.personal_message_pull_refresh_view);
		Phone.idleUntil("the first page", () -> list.getAdapter().getCount() == 20);
		// The pull-up only loads once the last row is visible, so the list is scrolled to row 19
		// first.
		list.setSelection(19);
		Phone.idleUntil("the end of the list", () -> list.getLastVisiblePosition() == 19);
		TextView footer = (TextView) pull.findViewById(R.id.loadstate_tv);
		Phone.watchNetwork(false); // a pull-up without the network fails; the next one asks for the same page
		// A negative drag pulls up to load more, and a positive one (further down) pulls down to
		// refresh.
		Phone.drag(pull, -600);
		Phone.idleUntil("the failed load", () -> footer.getText().toString().equals("加载失败"));
		Phone.watchNetwork(true);
		Phone.idleUntil("the footer back", () -> footer.getText().toString().equals("上拉加载更多"));
		Phone.drag(pull, -600);
		// After the retry the list holds 20 + 1 = 21 rows, which proves the failed load was asked
		// for again and not skipped.
		Phone.idleUntil("the next page", () -> list.getAdapter().getCount() == 21);
		list.setSelection(0);
		Phone.idleUntil("the top of the list, the footer back", () -> list.getFirstVisiblePosition() == 0 && footer.getText().toString().equals("上拉加载更多"));
		Phone.drag(pull, 600);
		// The refresh reloads only the first page, so the count drops back from 21 to 20.
		Phone.idleUntil("the refreshed first page", () -> list.getAdapter().getCount() == 20);

		// Row 0 is his visit, so the tap opens MyHomePageActivity with from_where 2 and stores his
		// uid as the opposite member.
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_msg_layout).performClick();
		Intent visit = Phone.started();
		assertEquals(MyHomePageActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals(2, visit.getIntExtra("from_where", 0));
		assertEquals(him.uid, SimpleLoveApplication.getAppInstance().getOppositeMemberId());

		// The member's own page uses from_where 1, which sets it apart from a visit to another
		// member.
		assertEquals(1, tap(main, R.id.personal_my_page).getIntExtra("from_where", 0));
		assertEquals(AuthenticStateActivity.class.getName(), tap(main, R.id.personal_authentic).getComponent().getClassName());
		assertEquals(ReChargeActivity.class.getName(), tap(main, R.id.presonal_recharge).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tap(main, R.id.personal_center_setting).getComponent().getClassName());
	}
}
