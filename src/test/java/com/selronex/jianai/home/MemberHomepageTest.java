/*
 * Opens another member's homepage from her card in the home list and checks what it shows. That
 * covers her profile line, her VIP-locked photos, her published date, the invite dialog, and her
 * video behind a watch switch and a 50-coin fee. open taps the card and waits through
 * Home.homepage for the dates. The first test also checks that opening her page leaves the
 * viewer's own profile in SimpleLoveApplication.
 */
package com.selronex.jianai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;
import com.selronex.jianai.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue "A member's homepage and one's own", job 4: another member's homepage, opened from her card. */
@RunWith(RobolectricTestRunner.class)
public class MemberHomepageTest {

	@Test
	public void herHomepageShowsHerInfoLockedPhotosAndDatesInvitesAndKeepsOnesOwnProfile() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true, "age", "24", "height", "165", "weight", "50", "education", "本科", "datetype", "吃饭",
				"address", "浙江 杭州");
		woman.photo(true);
		woman.photo(true);
		woman.post("set_photo_only_vip", "only_vip", "1");
		woman.publish();
		Member man = Home.member(false, "age", "30", "height", "178", "weight", "72", "income", "20", "marriage", "1",
				"address", "北京 北京");
		MainActivity main = Home.login(man);
		// Opening his own homepage first loads the viewer's profile into the application. The
		// assertion below checks that her page did not overwrite it.
		Home.homepage(1);

		MyHomePageActivity page = open(main, woman);
		View v = page.getWindow().getDecorView();
		assertEquals(woman.nickname + "的主页", Phone.text(v, R.id.my_homepage_title));
		assertEquals("24岁 165cm 50kg 本科 吃饭   浙江 杭州", Phone.text(v, R.id.my_homepage_standard_info));
		SimpleLoveApplication app = SimpleLoveApplication.getAppInstance();
		// Income "20" shows as 20万 and marriage "1" as 未婚 in the application's getters.
		assertEquals("30岁 178cm 72kg 20万 未婚 北京 北京", app.getAge() + " " + app.getHeight() + " " + app.getWeight() + " "
				+ app.getIncome() + " " + app.getMarriage() + " " + app.getAddress());

		GridView photos = (GridView) v.findViewById(R.id.my_homepage_photo_grid);
		assertEquals(2, photos.getAdapter().getCount());
		// Her photos are VIP-only, so each cell shows the lock and tapping one starts nothing.
		assertEquals(View.VISIBLE, photos.getAdapter().getView(0, null, photos)
				.findViewById(R.id.my_page_photo_item_image_only_for_vip).getVisibility());
		photos.performItemClick(null, 0, 0);
		assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
		assertEquals(1, ((ListView) v.findViewById(R.id.my_homepage_date_list)).getAdapter().getCount());

		Phone.click(page, R.id.my_homepage_invite);
		assertEquals("请选择邀约类型", Phone.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.member_nickname));
	}

	@Test
	public void herVideoIsClosedOrPlaysFromTheDownloadedFileOncePaid() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true);
		// The video is type 3 and its still type 4. Both are approved so the homepage has a video
		// to show.
		woman.upload("v.mp4", "her video".getBytes("UTF-8"), "type", "3");
		woman.upload("s.jpg", "still".getBytes("UTF-8"), "type", "4");
		Phone.store().setApproved(woman.uid, 3, 1);
		Phone.store().setApproved(woman.uid, 4, 1);
		// With can_watch 0, the lock layout shows and a tap only answers that she does not open
		// her video.
		woman.post("video_watch", "can_watch", "0");
		Member man = Home.member(false);
		MainActivity main = Home.login(man);

		MyHomePageActivity page = open(main, woman);
		Phone.idleUntil("the lock", () -> page.findViewById(R.id.my_homepage_video_authentic_third_layout).getVisibility() == View.VISIBLE);
		Phone.click(page, R.id.my_homepage_video_mask);
		assertEquals("对方不对外开放视频观看", Home.answer());

		woman.post("video_watch", "can_watch", "1");
		MyHomePageActivity open = open(main, woman);
		File video = new File(FileUtils.videoDir + "MEMBER_AUTHENTIC_VIDEO.mp4");
		// Once watching is allowed, the video downloads to a fixed file name. "her video" is 9
		// bytes in UTF-8, hence length 9.
		Phone.idleUntil("the downloaded video", () -> video.length() == 9);
		assertEquals(View.INVISIBLE, open.findViewById(R.id.my_homepage_video_authentic_third_layout).getVisibility());
		Phone.click(open, R.id.my_homepage_video_mask);
		// Viewing costs 50. With no coins, the second dialog offers the recharge screen. After 50
		// are credited, confirming plays the downloaded file through ACTION_VIEW and the balance
		// ends at 0.
		assertEquals("查看对方视频需要花费50简爱币", Home.answer());
		assertEquals("您当前余额不足，去充值吗？", Home.answer());
		assertEquals(ReChargeActivity.class.getName(), Phone.started().getComponent().getClassName());

		Phone.store().creditCoins(man.uid, 50);
		Phone.click(open, R.id.my_homepage_video_mask);
		assertEquals("查看对方视频需要花费50简爱币", Home.answer());
		Intent play = Phone.started();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(video.getPath(), play.getData().getPath());
		assertEquals("her video", new String(Files.readAllBytes(video.toPath()), "UTF-8"));
		assertEquals(0, Phone.store().member(man.uid).coins);
	}

	/** Taps her card in the home list and opens the homepage it starts. */
	private static MyHomePageActivity open(MainActivity main, Member m) {
		Home.row(main, m).findViewById(R.id.member_first_layout).performClick();
		// Phone.started returns the homepage intent, and Home.homepage launches it and waits until
		// its dates have arrived.
		return Home.homepage(Phone.started());
	}
}
