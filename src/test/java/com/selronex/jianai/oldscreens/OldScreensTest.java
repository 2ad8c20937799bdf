/*
 * Runs the older profile screens under Robolectric's paused looper against the stub server:
 * registration, the profile form, one's own page and another member's page, and the page editor.
 * Each test starts its screen with an Intent carrying the extras that screen reads.
 * ChatTestSupport sets up the app before each test and tears it down after. Tests seed the server
 * through Member calls and the Store, log in, then drive the UI and check the dialogs it shows and
 * the data the server ends up with. Several steps hold the Store's monitor in a synchronized
 * block, so the server's replies wait until the UI action inside the block has finished. The
 * helpers cover focus-driven typing, server-side logout, loading-dialog lookup and sample media.
 */
package com.selronex.jianai.oldscreens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ImproveInfoActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.MyPageActivity;
import com.selronex.jianai.activity.MyPageEditActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.activity.RegisterActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.chat.ChatTestSupport;
import com.selronex.jianai.data.Const;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;
import com.selronex.jianai.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** The old-version screens (issue 13), each started by the Intent with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OldScreensTest {

	/**
	 * Set by ChatTestSupport before each test. It is used to build intents, to read the activities
	 * the app started and to read its shared preferences.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = ChatTestSupport.setUp();
	}

	@After
	public void tearDown() {
		ChatTestSupport.tearDown();
	}

	/** The user types into the field and leaves it for the next one. */
	private static void fill(RegisterActivity screen, int id, String text, int next) {
		// Focus goes into the field before typing, so that the focus move below counts as leaving
		// this field and starts its check.
		screen.findViewById(id).requestFocus();
		Phone.type(screen, id, text);
		screen.findViewById(next).requestFocus();
		shadowOf(screen).setCurrentFocus(screen.findViewById(next)); // Robolectric keeps the focused view apart
	}

	@Test
	public void registerThenImproveInfo() throws Exception {
		// This member already holds a phone number, so registering with it must be refused.
		Member taken = Phone.member("聊", "1");
		// Sex 1 makes the screen a man's registration, as the title check shows.
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(app, RegisterActivity.class).putExtra("Sex", 1)).setup().get();
		assertEquals("男士注册", ((TextView) screen.findViewById(R.id.register_title)).getText().toString());

		// the phone is checked when the field loses focus
		fill(screen, R.id.register_edit_phone_number, taken.phone, R.id.register_edit_password);
		assertEquals("此手机号码已经被注册", Phone.answerDialog());
		String phone = Phone.newPhone();
		// With the network watcher off, requests fail. The dialog is read before the network comes
		// back.
		Phone.watchNetwork(false);
		fill(screen, R.id.register_edit_phone_number, phone, R.id.register_edit_password);
		String failed = Phone.answerDialog();
		Phone.watchNetwork(true);
		assertEquals("请求错误,请稍候再试", failed);
		assertTrue(screen.findViewById(R.id.register_get_captcha).isClickable()); // the check failed: it can be tried again
		fill(screen, R.id.register_edit_phone_number, phone, R.id.register_edit_password);
		// The send-code prompt is declined with its cancel button this time; the next fill answers
		// it with the default button.
		assertEquals("您确定往" + phone + "发送验证码吗？", Phone.answerDialog(R.id.cancel));
		assertTrue(screen.findViewById(R.id.register_get_captcha).isClickable()); // declined: the code can still be asked for
		fill(screen, R.id.register_edit_phone_number, phone, R.id.register_edit_password);
		assertEquals("您确定往" + phone + "发送验证码吗？", Phone.answerDialog());
		// The store records the SMS code asynchronously, so the test waits until it exists before
		// reading it.
		Phone.idleUntil("the code", () -> Phone.store().lastSmsCode(phone) != null);

		fill(screen, R.id.register_edit_password, "abc", R.id.register_edit_nickname);
		// "abc" is too short and has no digit, so it fails the 6–15 letters-and-digits rule;
		// "abc123" passes.
		assertEquals("请输入正确的密码(6到15位字母与数字组合)", Phone.answerDialog());
		fill(screen, R.id.register_edit_password, "abc123", R.id.register_edit_nickname);
		fill(screen, R.id.register_edit_nickname, "a", R.id.register_edit_captcha);
		assertEquals("请输入正确的昵称(2-16个数字字母或中文字符且首字符不为数字)", Phone.answerDialog());
		// "1号" has two characters, but it starts with a digit, so it is refused like the
		// one-character "a".
		fill(screen, R.id.register_edit_nickname, "1号", R.id.register_edit_captcha);
		assertEquals("请输入正确的昵称(2-16个数字字母或中文字符且首字符不为数字)", Phone.answerDialog());
		// The nickname takes the new phone's characters from index 7 on, so it differs from run to
		// run along with the phone.
		String nickname = "旧版" + phone.substring(7);
		fill(screen, R.id.register_edit_nickname, nickname, R.id.register_edit_captcha);
		String code = Phone.store().lastSmsCode(phone);
		// The code is bumped by one modulo a million and padded to six digits, so it is well
		// formed but always wrong: "012345" becomes "012346" and "999999" becomes "000000".
		Phone.type(screen, R.id.register_edit_captcha, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));

		// Submit checks the avatar first, then the agreement box, then the captcha, and the test
		// meets each refusal in that order.
		Phone.click(screen, R.id.register_submit);
		assertEquals("请上传您的头像", Phone.answerDialog());
		Phone.click(screen, R.id.register_user_poster);
		Phone.pickPhoto(screen);
		Phone.click(screen, R.id.register_submit);
		assertEquals("请先阅读并同意用户协议", Phone.answerDialog());
		((CheckBox) screen.findViewById(R.id.protocol_check)).setChecked(true);
		Phone.click(screen, R.id.register_submit);
		assertEquals("请输入正确的验证码", Phone.answerDialog());
		Phone.type(screen, R.id.register_edit_captcha, code);
		// From here the watcher records every URI the app requests, and the assertion below reads
		// that list.
		List<URI> asked = Phone.watchNetwork(true);
		Phone.click(screen, R.id.register_submit);
		assertEquals("注册成功", Phone.answerDialog());

		// the login after it opens the profile form, which uploads the avatar; phone and password went over TLS
		Intent form = Phone.started();
		// Both the register and the login request must have gone to the HTTPS endpoint.
		assertTrue(asked.toString(), asked.containsAll(List.of(URI.create("https://api.dating-app.example:9099/register"),
				URI.create("https://api.dating-app.example:9099/login"))));
		ImproveInfoActivity improve;
		// While the store is held, the avatar upload's reply cannot arrive, so the empty form's
		// finish is checked before the upload settles.
		synchronized (Phone.store()) { // the server answers the upload after a finish with the form empty
			improve = Phone.launch(form);
			Phone.click(improve, R.id.improve_info_finish);
			assertEquals("请先完善您的个人资料", Phone.answerDialog());
		}
		// Releasing the store and settling lets the held replies arrive.
		Phone.settle();
		assertNull(shadowOf(app).getNextStartedActivity()); // the profile was not sent: no home page
		Phone.choose(improve, R.id.improve_age_layout, "28");
		Phone.choose(improve, R.id.improve_tall_layout, "175cm");
		Phone.choose(improve, R.id.improve_weight_layout, "68kg");
		Phone.choose(improve, R.id.improve_year_revenue_layout, "20万");
		Phone.choose(improve, R.id.improve_marriage_layout, "未婚");
		Phone.click(improve, R.id.improve_permanent_area_layout);
		Phone.pick(R.id.lv_Province, "广东");
		Phone.pick(R.id.lv_city, "深圳");
		assertEquals("广东 深圳", ((TextView) improve.findViewById(R.id.improve_permanent_area_new)).getText().toString());
		Phone.click(improve, R.id.improve_info_finish);
		assertTrue(Phone.next() instanceof MainActivity);

		// A separate login, outside the app, reads back what the profile form sent.
		Member me = new Member(phone, "abc123", nickname).login();
		assertTrue(String.valueOf(me.uid).startsWith("1"));
		JSONObject home = new JSONObject(me.get("homepage?memberId=" + me.uid));
		assertEquals(nickname, home.getString("nickname"));
		assertEquals(28, home.getInt("age"));
		assertEquals(175, home.getInt("height"));
		assertEquals(68, home.getInt("weight"));
		assertEquals(20, home.getInt("income"));
		// The 未婚 chosen in the form is stored as 1.
		assertEquals(1, home.getInt("marriage"));
		assertEquals("广东 深圳", home.getString("address"));
		// The registration avatar is the member's first media entry, with type 1.
		assertEquals(1, new JSONArray(me.get("mediainfo?memberId=" + me.uid)).getJSONObject(0).getInt("type"));
	}

	/** She finishes a filled form while the avatar upload still runs: home opens on the form's reply only. */
	@Test
	public void profileFormWaitsForTheAvatarUpload() throws Exception {
		// The form is opened already filled from its extras. Finishing it inside the synchronized
		// block means the avatar upload cannot have been answered yet.
		Member me = Phone.member("聊", "2");
		ChatTestSupport.login(me);
		File poster = File.createTempFile("poster", ".png");
		Files.write(poster.toPath(), png());
		Intent form = new Intent(app, ImproveInfoActivity.class).putExtra("type", 1).putExtra("poster_path", poster.getPath())
				.putExtra("age", 26).putExtra("height", 165).putExtra("weight", 50).putExtra("education", "本科")
				.putExtra("datetype", "吃饭").putExtra("address", "北京 朝阳");
		synchronized (Phone.store()) {
			Phone.click(Robolectric.buildActivity(ImproveInfoActivity.class, form).setup().get(), R.id.improve_info_finish);
		}
		Phone.settle();
		// No activity is started while the upload is pending; home opens only through the form's
		// reply, after the settle.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(Phone.next() instanceof MainActivity);
		assertEquals(26, new JSONObject(me.get("homepage?memberId=" + me.uid)).getInt("age"));
	}

	@Test
	public void ownPageTabsAndEditor() throws Exception {
		Member me = Phone.member("聊", "1");
		me.post("updateInfo", "age", "30", "height", "180", "weight", "70", "income", "50", "marriage", "1",
				"address", "北京 朝阳");
		me.post("updateMood", "mood", "今天很开心");
		me.post("publish_money_dating", "payment", "300", "date_type", "吃饭", "location", "北京");
		// Twenty coins covers the date deletion later in this test.
		Phone.store().creditCoins(me.uid, 20);
		me.upload("video.mp4", MP4, "type", "3", "kind", "2");
		me.upload("still.png", png(), "type", "4", "kind", "1");
		ChatTestSupport.login(me);
		// The cache directories must exist before the page opens, since the verification video is
		// downloaded into them.
		FileUtils.makeAppCacheDir(app);

		MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class,
				new Intent(app, MyPageActivity.class).putExtra("from_where", 1)).setup().get();
		Phone.idleUntil("the header", () -> Phone.text(page, R.id.user_trend).length() > 0);
		assertEquals(me.nickname, Phone.text(page, R.id.my_page_user_name));
		assertEquals("已加入0天  1条动态", Phone.text(page, R.id.user_trend));
		assertTrue(page.findViewById(R.id.my_page_edit).isShown());

		// file tab: mood, info line, badges, the verification video
		Phone.idleUntil("the file tab", () -> Phone.text(page, R.id.my_page_file_standard_info).length() > 0);
		assertEquals("今天很开心", Phone.text(page, R.id.my_page_mood_state));
		assertEquals("30岁 180cm 70kg 50万 未婚 北京 朝阳", Phone.text(page, R.id.my_page_file_standard_info));
		Phone.idleUntil("the video", () -> page.findViewById(R.id.my_page_file_video_auenthtic_first_layout).getVisibility() == View.VISIBLE, 1);
		// The downloaded file has the full 32 MiB length of MP4, so the video shows only after the
		// whole file is written.
		assertEquals(MP4.length, new File(FileUtils.videoDir + "MY_VIDEO_AUTHENTIC.mp4").length()); // shown once downloaded
		Phone.idleUntil("the badges", () -> page.findViewById(R.id.tv_no_authentic_state).getVisibility() == View.VISIBLE);

		// photo tab: the add cell uploads a picked photo; a long press deletes it
		Phone.click(page, R.id.my_page_photo);
		GridView grid = (GridView) page.findViewById(R.id.my_page_photo_grid);
		// An empty album still shows one cell, the add cell, so one uploaded photo makes the count
		// 2.
		Phone.idleUntil("the album", () -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Phone.pickPhoto(page);
		Phone.idleUntil("the uploaded photo", () -> grid.getCount() == 2);
		assertEquals(1, new JSONArray(me.get("downloadMedia?type=2&memberId=" + me.uid)).length());
		Phone.longPress(grid, 0);
		assertEquals("您确定删除此图片吗？", Phone.answerDialog());
		Phone.idleUntil("the deletion", () -> grid.getCount() == 1);
		// An empty album comes back from the server as a single placeholder entry, not as an empty
		// array.
		assertEquals("[{\"media\":\"empty\"}]", me.get("downloadMedia?type=2&memberId=" + me.uid));
		// The success message is answered only after the server check, because the dialog is still
		// open at that point.
		assertEquals("删除照片成功", Phone.answerDialog());
		// The app still counts no photos, so it lets the pick go ahead; the error dialog and the
		// closed loading dialog are what the refusal leaves behind.
		for (int i = 0; i < 18; i++) {
			me.photo(false); // another phone fills the album: the server turns the next upload down
		}
		grid.performItemClick(null, 0, 0);
		Phone.pickPhoto(page);
		assertEquals("上传失败，请重试", Phone.answerDialog());
		assertFalse(loadings().get(loadings().size() - 1).isShowing());

		// date tab: a long press deletes the date, at its cost
		Phone.click(page, R.id.my_page_date);
		ListView dates = (ListView) page.findViewById(R.id.my_page_date_list);
		Phone.idleUntil("the dates", () -> dates.getCount() == 1);
		Phone.longPress(dates, 0);
		assertEquals("确定删除此约会?", Phone.answerDialog());
		assertEquals("您需要支付20简爱币来删除当前约会，继续吗？", Phone.answerDialog());
		assertEquals("成功删除此约会", Phone.answerDialog());
		// The list is empty as soon as the success message is answered; no wait is needed.
		assertEquals(0, dates.getCount());
		assertEquals("{\"datings\":[]}", me.get("datings"));
		// Going back to the file tab must show its content again after the other tabs were used.
		Phone.click(page, R.id.my_page_file); // back to a tab it has left
		assertTrue(page.findViewById(R.id.my_page_mood_state).isShown());

		// the editor: avatar and cover uploads, mood and info, sent on return
		Phone.click(page, R.id.my_page_edit);
		MyPageEditActivity edit = (MyPageEditActivity) Phone.next();
		Phone.click(edit, R.id.my_page_edit_poster);
		Phone.pickPhoto(edit);
		Phone.click(edit, R.id.my_page_edit_cover);
		Phone.pickPhoto(edit);
		Phone.type(edit, R.id.mood_state_edit, "周末去爬山");
		Phone.choose(edit, R.id.standard_info_first_layout, "35");
		// The editor sends its changes when it returns, so the test waits for it to finish before
		// reading the server.
		Phone.click(edit, R.id.my_page_edit_return);
		Phone.idleUntil("the editor to close", edit::isFinishing);
		JSONObject home = new JSONObject(me.get("homepage?memberId=" + me.uid));
		assertEquals("周末去爬山", home.getString("mood"));
		assertEquals(35, home.getInt("age"));
		// Only the age was changed, so the height stays at the 180 seeded earlier.
		assertEquals(180, home.getInt("height"));
		String media = me.get("mediainfo?memberId=" + me.uid);
		// The avatar is type 1 and the cover type 6; both must be on the server.
		assertTrue(media, media.contains("\"type\":1") && media.contains("\"type\":6"));
		Phone.idleUntil("the new avatar under review", () -> page.findViewById(R.id.poster_review).getVisibility() == View.VISIBLE);
		Phone.idleUntil("the new cover under review", () -> page.findViewById(R.id.cover_review).getVisibility() == View.VISIBLE);
		// the badge sits on the avatar: the nickname stays beside it, on the screen
		shadowOf(Looper.getMainLooper()).idle();
		View name = page.findViewById(R.id.my_page_user_name);
		int[] at = new int[2];
		name.getLocationInWindow(at);
		assertTrue(name.getWidth() > 0 && at[0] + name.getWidth() <= page.getWindow().getDecorView().getWidth());

		// the network goes: the failed upload closes its loading dialog
		Phone.watchNetwork(false);
		// The count is taken before the pick, so loadings().get(shown) is the first loading dialog
		// shown after it.
		int shown = loadings().size();
		grid.performItemClick(null, 0, 0);
		Phone.pickPhoto(page);
		Phone.idleUntil("the loading dialog to close", () -> loadings().size() > shown && !loadings().get(shown).isShowing());
	}

	@Test
	public void anotherMembersPage() throws Exception {
		Member him = Phone.member("聊", "1");
		him.post("updateInfo", "age", "32", "height", "178", "weight", "72", "income", "80", "marriage", "2",
				"address", "上海 浦东");
		him.post("updateMood", "mood", "周末打球");
		him.post("publish_money_dating", "payment", "500", "date_type", "看电影", "location", "上海");
		him.upload("a.png", png(), "type", "2", "kind", "1");
		him.upload("b.png", png(), "type", "2", "kind", "1");
		him.upload("video.mp4", MP4, "type", "3", "kind", "2");
		him.upload("still.png", png(), "type", "4", "kind", "1");
		// the operator approves his first photo and his video; the second photo stays under review
		Store store = Phone.store();
		// The first photo is approved by its path; the video and the still are approved by member
		// and type, 3 and 4.
		store.setApproved(new JSONArray(him.get("downloadMedia?type=2&memberId=" + him.uid)).getJSONObject(0).getString("path"), 1);
		store.setApproved(him.uid, 3, 1);
		store.setApproved(him.uid, 4, 1);
		Member her = Phone.member("聊", "2");
		ChatTestSupport.login(her);
		FileUtils.makeAppCacheDir(app);
		// The page reads whose profile to show from this application field.
		SimpleLoveApplication.getAppInstance().setOppositeMemberId(him.uid); // as his card sets it

		MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class,
				new Intent(app, MyPageActivity.class).putExtra("from_where", 2)).setup().get();
		Phone.idleUntil("the header", () -> Phone.text(page, R.id.user_trend).length() > 0);
		assertEquals(him.nickname, Phone.text(page, R.id.my_page_user_name));
		assertEquals("已加入0天  3条动态", Phone.text(page, R.id.user_trend));
		// The edit button is hidden when the page belongs to another member.
		assertFalse(page.findViewById(R.id.my_page_edit).isShown());

		// file tab: his mood and info; the video costs to watch, then plays from the downloaded file
		Phone.idleUntil("the file tab", () -> Phone.text(page, R.id.my_page_file_standard_info).length() > 0);
		assertEquals("周末打球", Phone.text(page, R.id.my_page_mood_state));
		assertEquals("32岁 178cm 72kg 80万 已婚 上海 浦东", Phone.text(page, R.id.my_page_file_standard_info));
		Phone.idleUntil("the video", () -> page.findViewById(R.id.my_page_file_video_auenthtic_first_layout).getVisibility() == View.VISIBLE, 1);
		assertEquals(MP4.length, new File(FileUtils.videoDir + "MEMBER_AUTHENTIC_VIDEO.mp4").length()); // shown once downloaded
		Phone.click(page, R.id.my_page_file_video_mask);
		// Watching costs 50 coins and she has none, so the second dialog offers a top-up, and
		// accepting it opens the recharge screen.
		assertEquals("查看对方视频需要花费50简爱币", Phone.answerDialog());
		assertEquals("您当前余额不足，去充值吗？", Phone.answerDialog());
		assertEquals(ReChargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With exactly 50 coins credited, confirming the cost opens the player instead.
		store.creditCoins(her.uid, 50);
		Phone.click(page, R.id.my_page_file_video_mask);
		assertEquals("查看对方视频需要花费50简爱币", Phone.answerDialog());
		Intent player = Phone.started();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		// The player intent points at the downloaded file, which must match MP4 byte for byte.
		assertArrayEquals(MP4, Files.readAllBytes(new File(player.getData().getPath()).toPath()));

		// photo tab: only the approved photo
		Phone.click(page, R.id.my_page_photo);
		GridView grid = (GridView) page.findViewById(R.id.my_page_photo_grid);
		// Two photos were uploaded but only one was approved, and only that one is listed.
		Phone.idleUntil("the album", () -> grid.getCount() == 1);

		// date tab: she applies to his date (free for a woman)
		Phone.click(page, R.id.my_page_date);
		ListView dates = (ListView) page.findViewById(R.id.my_page_date_list);
		Phone.idleUntil("his date", () -> dates.getCount() == 1);
		// A row is built fresh from the adapter and its apply button is clicked directly.
		dates.getAdapter().getView(0, null, dates).findViewById(R.id.date_apply).performClick();
		assertEquals("您确定报名吗?", Phone.answerDialog());
		assertEquals("报名成功,请耐心等待对方处理", Phone.answerDialog());
		// Her application is recorded with applyStatus 1 on his date.
		assertEquals(1, new JSONObject(her.get("opposite_datings?oppositeUid=" + him.uid)).getJSONArray("datings")
				.getJSONObject(0).getInt("applyStatus"));
		Phone.click(page, R.id.my_page_file);
		assertTrue(page.findViewById(R.id.my_page_mood_state).isShown());

		// he closes his video: the page says so
		him.post("video_watch", "can_watch", "0");
		// A new page instance is needed, because the closed-video setting is read when the page
		// loads.
		MyPageActivity again = Robolectric.buildActivity(MyPageActivity.class,
				new Intent(app, MyPageActivity.class).putExtra("from_where", 2)).setup().get();
		Phone.idleUntil("the lock", () -> again.findViewById(R.id.video_authentic_lock).getVisibility() == View.VISIBLE);
		Phone.click(again, R.id.my_page_file_video_mask);
		assertEquals("对方不对外开放视频观看", Phone.answerDialog());

		// her session ends; she opens his page and leaves it before its replies come
		logOut(her);
		synchronized (store) { // the server answers once she has left
			Robolectric.buildActivity(MyPageActivity.class, new Intent(app, MyPageActivity.class).putExtra("from_where", 2))
					.setup().pause().stop().destroy();
		}
		aSecondPasses();
	}

	@Test
	public void aFailedDateDeleteSaysSoAndALateReplyFindsThePageLeft() throws Exception {
		Member me = Phone.member("聊", "1");
		me.post("publish_money_dating", "payment", "300", "date_type", "吃饭", "location", "北京");
		Phone.store().creditCoins(me.uid, 20);
		Phone.logIn(me.phone, me.password);
		// The login helper starts a screen; this call takes that intent off the queue.
		Phone.started();
		FileUtils.makeAppCacheDir(app);
		ActivityController<MyPageActivity> page = Robolectric.buildActivity(MyPageActivity.class,
				new Intent(app, MyPageActivity.class).putExtra("from_where", 1)).setup();
		Phone.click(page.get(), R.id.my_page_date);
		ListView dates = (ListView) page.get().findViewById(R.id.my_page_date_list);
		Phone.idleUntil("the date", () -> dates.getCount() == 1);
		Phone.longPress(dates, 0);
		assertEquals("确定删除此约会?", Phone.answerDialog());
		// The test waits until the cost prompt's text is showing before it ends the session, so
		// the confirmation that follows runs logged out.
		Phone.idleUntil("the cost", () -> Phone.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.toast).startsWith("您需要支付"));
		logOut(me); // the session ends before the delete is confirmed
		// Confirming the cost with the session gone makes the server refuse the delete, and the
		// page reports the failure.
		Phone.answerDialog();
		assertEquals("删除此约会失败", Phone.answerDialog());

		Phone.longPress(dates, 0);
		// The second delete is confirmed and the page destroyed while the store is held, so the
		// server's reply reaches a page that has already been left.
		synchronized (Phone.store()) { // the server answers once the user has left
			Phone.answerDialog();
			page.pause().stop().destroy();
		}
		aSecondPasses();
	}

	/** The app's session ends on the server. */
	private void logOut(Member m) throws Exception {
		// The Member is built with no phone, password or nickname; it only carries the app's
		// session cookie, taken as the part before the first ";".
		Member session = new Member(null, null, null);
		session.cookie = app.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE).getString(Const.SP_USER_COOKIE, "").split(";")[0];
		session.get("logout?uid=" + m.uid);
	}

	/** Lets a second pass, for a late reply to arrive. */
	private static void aSecondPasses() {
		// This is wall-clock time, not looper time, and idleUntil keeps the looper running while
		// it waits.
		long end = System.currentTimeMillis() + 1000;
		Phone.idleUntil("a second", () -> System.currentTimeMillis() > end);
	}

	/** A video that takes a moment to download. */
	private static final byte[] MP4 = Arrays.copyOf(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' }, 32 << 20);

	/** The loading dialogs shown so far, one entry for each showing (the album's is the only one on these screens). */
	private static List<Dialog> loadings() {
		// getShownDialogs keeps dialogs that have already closed, so an index taken from an
		// earlier size picks out only the newer ones.
		List<Dialog> all = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A loading dialog is recognised by its message view.
			if (d.findViewById(R.id.tips_loading_msg) != null) {
				all.add(d);
			}
		}
		return all;
	}

	private static byte[] png() {
		// Encoding a real 40×40 one-colour bitmap gives valid PNG bytes to upload, not arbitrary
		// data.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC6633);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
