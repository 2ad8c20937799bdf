/*
 * Tests the logged-in member's own homepage against the stub server, with each test building its
 * state from scratch. Every test first resets the phone and creates a member. It then seeds that
 * member's data through server calls, logs in, and only then opens the homepage, so the page's
 * first load already sees everything. The tests then drive the page and its edit screens, and
 * check both the text on screen and what the server's store holds afterwards.
 */
package com.selronex.jianai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ModifyMoodActivity;
import com.selronex.jianai.activity.ModifyMyUserInfoActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Store;

/** Issue "A member's homepage and one's own", jobs 1-3 and 6: one's own homepage and its edits. */
@RunWith(RobolectricTestRunner.class)
public class MyHomepageTest {

	@Test
	public void theOwnHomepageShowsWhatTheServerHolds() throws Exception {
		// There is no @Before in this class, so each test must reset the phone itself before it
		// creates any member.
		Phone.setUp();
		Member me = Home.member(true, "age", "24", "height", "165", "weight", "50", "education", "本科", "datetype", "吃饭",
				"address", "浙江 杭州");
		// The mood, the photos, the two dates and the two media uploads all go in before login,
		// because the homepage reads them once, when it opens.
		me.post("updateMood", "mood", "今天很开心");
		for (int i = 0; i < 8; i++) {
			me.photo(true);
		}
		me.publish();
		me.publish();
		me.upload("v.mp4", "video".getBytes("UTF-8"), "type", "3");
		me.upload("s.jpg", "still".getBytes("UTF-8"), "type", "4");
		Home.login(me);

		MyHomePageActivity page = Home.homepage(1);
		View v = page.getWindow().getDecorView();
		assertEquals("我的主页", Phone.text(v, R.id.my_homepage_title));
		assertEquals(me.nickname, Phone.text(v, R.id.my_homepage_login_status));
		// The join-day count is 0 because the member was created inside this test.
		assertEquals("已加入0天  10条动态", Phone.text(v, R.id.my_homepage_dynamics));
		assertEquals(View.GONE, v.findViewById(R.id.my_homepage_title_authentic_member).getVisibility());
		assertEquals("今天很开心", Phone.text(v, R.id.my_homepage_mood_status));
		assertEquals("修改", Phone.text(v, R.id.go_improve_mood));
		assertEquals(8, ((GridView) v.findViewById(R.id.my_homepage_photo_grid)).getAdapter().getCount()); // 7 and "more"
		// Two dates were published, but the list holds one row and offers a link to see more.
		assertEquals(1, ((ListView) v.findViewById(R.id.my_homepage_date_list)).getAdapter().getCount());
		assertEquals("查看更多", Phone.text(v, R.id.go_check_more_date));
		// The info line keeps a fixed order: age, height, weight, then the education and date type
		// given here, and the address last.
		assertEquals("24岁 165cm 50kg 本科 吃饭   浙江 杭州", Phone.text(v, R.id.my_homepage_standard_info));
		assertEquals("修改", Phone.text(v, R.id.go_improve_info));
		// The video block fills in after the page is shown, so the test waits for it instead of
		// asserting at once.
		Phone.idleUntil("the video block", () -> v.findViewById(R.id.my_homepage_video_authentic_first_layout).getVisibility() == View.VISIBLE);
		assertEquals("重新认证", Phone.text(v, R.id.go_add_video));
	}

	@Test
	public void theAvatarIsChangedAndPhotosAreAddedUpToTheLimitAndDeleted() throws Exception {
		Phone.setUp();
		// Sixteen seeded photos leave room for exactly two more under the 18-photo limit asserted
		// at the end.
		Member me = Home.member(false);
		for (int i = 0; i < 16; i++) {
			me.photo(true);
		}
		Home.login(me);
		MyHomePageActivity page = Home.homepage(1);

		Phone.click(page, R.id.my_homepage_poster);
		Home.pickPhoto(page);
		assertEquals("头像修改成功", Home.answer());
		// The avatar pick must reach the server as a type 1 media entry.
		assertTrue(me.get("mediainfo?memberId=" + me.uid).contains("\"type\":1,"));

		Phone.click(page, R.id.go_modify_photo);
		Home.pickPhoto(page);
		// 16 seeded plus 1 picked gives the 17 the app's own count must reach.
		Phone.idleUntil("the new photo", () -> SimpleLoveApplication.getAppInstance().getMyPhotoListNum() == 17);

		// The server now holds 18 photos while the app still counts 17, so the app lets the pick
		// go ahead and the server turns the upload down.
		me.photo(true); // the 18th, from another phone
		Phone.click(page, R.id.go_modify_photo);
		// The number of loading dialogs is taken before the pick, so the wait below can tell the
		// upload's dialog from older ones.
		int shown = Home.loadings().size();
		Home.pickPhoto(page);
		Phone.idleUntil("the failed upload to close its loading dialog", () -> Home.loadings().size() > shown
				&& !Home.loadings().get(Home.loadings().size() - 1).isShowing());
		// 16 + 1 + 1 = 18 on the server: the refused upload added no 19th.
		assertEquals(18, new JSONArray(me.get("downloadMedia?type=2&memberId=" + me.uid)).length());

		Phone.longPress((GridView) page.findViewById(R.id.my_homepage_photo_grid), 0);
		assertEquals("您确定删除此图片吗？", Home.answer());
		// Deleting takes a confirmation dialog and then a success message, answered in that order.
		assertEquals("删除照片成功", Home.answer());
		// Splitting on "path" gives one more piece than there are entries, hence the minus one; 18
		// − 1 = 17 after the delete.
		Phone.idleUntil("the album on the server", () -> Home.quietly(() -> me.get("downloadMedia?type=2&memberId=" + me.uid))
				.split("path").length - 1 == 17);
		Phone.idleUntil("the album again", () -> SimpleLoveApplication.getAppInstance().getMyPhotoListNum() == 17);

		// The server is back at 18, and the reopened page loads that count, so tapping add is
		// refused before any picker opens.
		me.photo(true);
		page = Home.homepage(1);
		Phone.click(page, R.id.go_modify_photo);
		assertEquals("您的照片数量超过18张上限", Home.answer());
	}

	@Test
	public void theInfoAndTheMoodAreEditedAndSaved() throws Exception {
		Phone.setUp();
		Member me = Home.member(false, "age", "30", "height", "178", "weight", "72", "income", "20", "marriage", "1",
				"address", "北京 北京");
		Home.login(me);
		MyHomePageActivity page = Home.homepage(1);
		// The income "20" shows as 20万 and the marriage code "1" as 未婚.
		assertEquals("30岁 178cm 72kg 20万 未婚 北京 北京", Phone.text(page.getWindow().getDecorView(), R.id.my_homepage_standard_info));

		Phone.click(page, R.id.go_improve_info);
		// The edit screen is started for a result, so the test launches it from the recorded
		// intent and later hands its result back to the page itself.
		ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
		ModifyMyUserInfoActivity info = (ModifyMyUserInfoActivity) Phone.launch(asked.intent);
		assertEquals("30岁", Phone.text(info.getWindow().getDecorView(), R.id.my_page_edit_age));
		Phone.choose(info, R.id.standard_info_first_layout, "28");
		Phone.choose(info, R.id.standard_info_second_layout, "180以上");
		Phone.choose(info, R.id.standard_info_third_layout, "70");
		Phone.choose(info, R.id.standard_info_sixth_layout, "50");
		Phone.choose(info, R.id.standard_info_seventh_layout, "已婚");
		Phone.click(info, R.id.standard_info_eighth_layout);
		Phone.pick(R.id.lv_Province, "浙江");
		Phone.pick(R.id.lv_city, "杭州");
		Phone.click(info, R.id.modify_my_info_return);
		// The page refreshes its info line only when it gets this result, so the assertion below
		// depends on this call.
		shadowOf(page).receiveResult(asked.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("28岁 180cm以上 70kg 50万 已婚 浙江 杭州", Phone.text(page.getWindow().getDecorView(), R.id.my_homepage_standard_info));
		// held is the store's live record; the server updates it asynchronously, so the test waits
		// on age before reading the other fields.
		Store.Member held = Phone.store().member(me.uid);
		Phone.idleUntil("the info on the server", () -> held.age == 28);
		// The choice "180以上" is stored as 200, and 已婚 as 2, where the starting 未婚 was 1.
		assertEquals(200, held.height);
		assertEquals(70, held.weight);
		assertEquals(50, held.income);
		assertEquals(2, held.marriage);
		assertEquals("浙江 杭州", held.address);

		Phone.click(page, R.id.go_improve_mood);
		asked = shadowOf(page).getNextStartedActivityForResult();
		ModifyMoodActivity mood = (ModifyMoodActivity) Phone.launch(asked.intent);
		Phone.type(mood, R.id.modify_mood, "今天的心情好得不得了真想出去走走看看");
		Phone.click(mood, R.id.save_modified_mood);
		// The typed mood is 18 characters long, over the 16 the message allows, so nothing is
		// saved.
		assertEquals("请讲当前心情长度控制在16个字符", Home.answer());
		Phone.type(mood, R.id.modify_mood, "今天很开心");
		Phone.click(mood, R.id.save_modified_mood);
		assertEquals("保存心情成功", Home.answer());
		shadowOf(page).receiveResult(asked.intent, shadowOf(mood).getResultCode(), shadowOf(mood).getResultIntent());
		assertEquals("今天很开心", Phone.text(page.getWindow().getDecorView(), R.id.my_homepage_mood_status));
		assertEquals("今天很开心", held.mood);
	}

	@Test
	public void anOwnDateIsDeletedAtItsCost() throws Exception {
		Phone.setUp();
		Member me = Home.member(true);
		me.publish();
		// Twenty coins is exactly the cost of deleting the date, so the balance must end at 0.
		Phone.store().creditCoins(me.uid, 20);
		Home.login(me);
		MyHomePageActivity page = Home.homepage(1);
		// With a date of its own, the link reads "发布更多"; once the list is empty it turns into
		// "发布".
		assertEquals("发布更多", Phone.text(page.getWindow().getDecorView(), R.id.go_check_more_date));

		Phone.longPress((ListView) page.findViewById(R.id.my_homepage_date_list), 0);
		assertEquals("确定删除此约会?", Home.answer());
		assertEquals("您需要支付20简爱币来删除当前约会，继续吗？", Home.answer());
		assertEquals("成功删除此约会", Home.answer());
		// The empty-list view appears after the server replies, so the test waits for it.
		Phone.idleUntil("no date", () -> page.findViewById(R.id.my_homepage_no_date).getVisibility() == View.VISIBLE);
		assertEquals("发布", Phone.text(page.getWindow().getDecorView(), R.id.go_check_more_date));
		assertEquals("{\"datings\":[]}", me.get("datings"));
		assertEquals(0, Phone.store().member(me.uid).coins);
	}
}
