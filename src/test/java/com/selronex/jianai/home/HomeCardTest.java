/*
 * Exercises the buttons on a member's card in the home list and in its "more" dialog. Each test
 * logs a member in, finds another member's row with Home.row and taps one of its views. It then
 * reads the dialogs in order with Home.answer and checks the screen started through Phone.started,
 * or checks the coin balance held by Phone.store. Rows are fetched again after each action because
 * the list redraws them, and an older row View would still show the earlier text.
 */
package com.selronex.jianai.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.activity.ImagePagerActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.MyHomePageActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftLadyActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftManActivity;
import com.selronex.jianai.activity.PublishMyDateActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Issue "Home tab", jobs 3-5: what a member does on a card of the list and in its "more" dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardTest {

	@Test
	public void aManAppliesToADateAtItsCostThenCancelsIt() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true);
		woman.publish();
		Member man = Home.member(false);
		// The man starts with 500 coins. The 99 fee for applying leaves 401, and cancelling within
		// 24 hours costs 20 more, leaving 381.
		Phone.store().creditCoins(man.uid, 500);
		MainActivity main = Home.login(man);

		Home.row(main, woman).findViewById(R.id.member_action).performClick();
		assertEquals("您需要支付99简爱币，如果报名被拒绝，金币将会被退还。确定报名吗?", Home.answer());
		assertEquals("参加报名成功，请耐心等待对方处理", Home.answer());
		assertEquals(401, Phone.store().member(man.uid).coins);
		assertEquals("取消报名", Phone.text(Home.row(main, woman), R.id.member_action));

		Home.row(main, woman).findViewById(R.id.member_action).performClick();
		assertEquals("24小时内取消报名，您需要支付20简爱币", Home.answer());
		assertEquals("取消报名成功", Home.answer());
		assertEquals(381, Phone.store().member(man.uid).coins);
		assertEquals("报名约会", Phone.text(Home.row(main, woman), R.id.member_action));
	}

	@Test
	public void aWomanAppliesFreeAndCancels() throws Exception {
		Phone.setUp();
		Member man = Home.member(false);
		man.publish();
		// A woman gets no fee dialog, so the first answer is already the success message.
		MainActivity main = Home.login(Home.member(true));

		Home.row(main, man).findViewById(R.id.member_action).performClick();
		assertEquals("参加报名成功，请耐心等待对方处理", Home.answer());
		Home.row(main, man).findViewById(R.id.member_action).performClick();
		assertEquals("取消报名成功", Home.answer());
	}

	@Test
	public void invitingAMemberWithoutADateOpensThePublishScreenOfTheViewersGender() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true);
		Member man = Home.member(false);
		MainActivity main = Home.login(man);
		View row = Home.row(main, woman);
		assertEquals("邀请约会", Phone.text(row, R.id.member_action));
		row.findViewById(R.id.member_action).performClick();
		// She has no published date, so the action becomes an invite. Uid carries the member
		// invited and DateCost the fee of 99. The woman below pays 20 instead and lands on the
		// publish screen for her own gender.
		assertEquals("您需要支付99简爱币邀请约会，如果邀约被拒绝，金币将会被退还。", Home.answer());
		Intent publish = Phone.started();
		assertEquals(PublishDateMoneyOrGiftManActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(woman.uid, publish.getLongExtra("Uid", 0));
		assertEquals(99, publish.getIntExtra("DateCost", 0));

		main = Home.login(woman);
		Home.row(main, man).findViewById(R.id.member_action).performClick();
		assertEquals("您需要支付20简爱币邀请约会，如果邀约被拒绝，金币将会被退还。", Home.answer());
		assertEquals(PublishDateMoneyOrGiftLadyActivity.class.getName(), Phone.started().getComponent().getClassName());
	}

	@Test
	public void thePhoneNumberIsShownAtItsCostOnceUnlessTheOwnerForbidsIt() throws Exception {
		Phone.setUp();
		Member forbids = Home.member(true);
		// This member forbids showing her number and has a date published. Tapping her number
		// button therefore offers to apply rather than charging.
		forbids.post("set_phonenumber_not_allowed", "not_allowed", "1");
		forbids.publish();
		Member allows = Home.member(true);
		Member man = Home.member(false);
		Phone.store().creditCoins(man.uid, 100);
		MainActivity main = Home.login(man);

		Home.row(main, forbids).findViewById(R.id.check_member_phone_number).performClick();
		assertEquals("该用户已设置--手机号不可查看，TA已发布约会，是否去报名？", Home.answer());
		assertEquals(PublishMyDateActivity.class.getName(), Phone.started().getComponent().getClassName());

		// the list redraws another row while the reply is on its way: the reply still acts on the tapped member
		ListView list = (ListView) main.findViewById(R.id.home_page_friends_list);
		View row = Home.row(main, allows);
		row.findViewById(R.id.check_member_phone_number).performClick();
		list.getAdapter().getView(Home.position(list.getAdapter(), forbids), null, list);
		assertEquals("您需要支付30简爱币来查看对方的手机号码", Home.answer());
		assertEquals("对方号码为:" + allows.phone, Home.answer());
		// 100 coins minus the 30-coin fee leaves 70. The second look below shows the number again
		// without charging anything.
		assertEquals(70, Phone.store().member(man.uid).coins);

		row.findViewById(R.id.check_member_phone_number).performClick();
		assertEquals("对方号码为:" + allows.phone, Home.answer());
		assertEquals(70, Phone.store().member(man.uid).coins);
	}

	@Test
	public void tooFewCoinsLeadToTheRechargeScreen() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true);
		MainActivity main = Home.login(Home.member(false));
		// This man was never given any coins, so the 30-coin fee cannot be paid and the app offers
		// the recharge screen.
		Home.row(main, woman).findViewById(R.id.check_member_phone_number).performClick();
		assertEquals("您需要支付30简爱币来查看对方的手机号码", Home.answer());
		assertEquals("您的简爱币余额不足，去充值吗?", Home.answer());
		assertEquals(ReChargeActivity.class.getName(), Phone.started().getComponent().getClassName());
	}

	@Test
	public void aCardOpensTheHomepageThePhotosOrTheChatWithAPairedMember() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true);
		String approved = woman.photo(true);
		woman.photo(false);
		Member vipOnly = Home.member(true);
		vipOnly.photo(true);
		vipOnly.post("set_photo_only_vip", "only_vip", "1");
		Member man = Home.member(false);
		MainActivity main = Home.login(man);

		View row = Home.row(main, woman);
		// The count on the card includes only approved photos: two were uploaded, one approved, so
		// it reads "1".
		assertEquals("1", Phone.text(row, R.id.member_photo_num));
		assertEquals(View.GONE, row.findViewById(R.id.member_photo_only_for_vip).getVisibility());
		Intent homepage = homepage(main, row.findViewById(R.id.member_first_layout));
		assertEquals(MyHomePageActivity.class.getName(), homepage.getComponent().getClassName());
		assertEquals(2, homepage.getIntExtra("from_where", 0));
		// Opening her homepage posts a visit, which appears on her message list as the viewer's
		// nickname followed by "看过你". Home.quietly lets that server call sit inside the wait
		// condition.
		Phone.idleUntil("the visit on her messages", () -> Home.quietly(() -> woman.get("list_user_messages?page=1")).contains(man.nickname + "看过你"));

		row.findViewById(R.id.member_photo).performClick();
		Intent pager = Phone.started();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(new String[] { "http://img.dating.example:9091/" + approved }, pager.getStringArrayExtra("image_urls"));

		row = Home.row(main, vipOnly);
		assertEquals(View.VISIBLE, row.findViewById(R.id.member_photo_only_for_vip).getVisibility());
		row.findViewById(R.id.member_photo).performClick();
		// Idling once lets any delayed start happen. For a member whose photos are VIP-only, the
		// tap starts nothing.
		Phone.idleUntil("a moment", () -> true);
		assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());

		// 99 coins pay for the application, and her accepting it pairs the two. After that the
		// card's action opens a chat instead of applying.
		Phone.store().creditCoins(man.uid, 99);
		long applying = new JSONObject(man.post("apply_money_dating", "dating_id", "" + woman.publish())).getLong("applyingId");
		woman.post("accept_money_applying", "applying_id", "" + applying);
		Home.row(main, woman).findViewById(R.id.member_action).performClick();
		Intent chat = Phone.started();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(woman.nickname, chat.getStringExtra("nickname"));
		// The chat address is her uid followed by "@" and the rest of the address.
		assertTrue(chat.getStringExtra("to").startsWith(woman.uid + "@"));
	}

	@Test
	public void theMoreDialogOpensTheHomepageInvitesComplainsAndCloses() throws Exception {
		Phone.setUp();
		Member woman = Home.member(true);
		Member man = Home.member(false);
		MainActivity main = Home.login(man);

		Dialog more = more(main, woman);
		assertEquals("您想对" + woman.nickname, Phone.text(more.getWindow().getDecorView(), R.id.member_nickname));
		assertEquals(MyHomePageActivity.class.getName(), homepage(main, more.findViewById(R.id.member_check_homepage)).getComponent().getClassName());

		more(main, woman).findViewById(R.id.member_invite_money_date).performClick();
		assertEquals("您需要支付99简爱币邀请约会，如果邀约被拒绝，金币将会被退还。", Home.answer());
		Intent invite = Phone.started();
		assertEquals(PublishDateMoneyOrGiftManActivity.class.getName(), invite.getComponent().getClassName());
		// The money invite carries Type 0 and the gift invite Type 1. Both go through the same
		// cost dialog first.
		assertEquals(0, invite.getIntExtra("Type", -1));
		more(main, woman).findViewById(R.id.member_invite_gift_date).performClick();
		Home.answer();
		assertEquals(1, Phone.started().getIntExtra("Type", -1));

		more(main, woman).findViewById(R.id.member_complain).performClick();
		// A complaint opens ChatActivity with isComplain set and the member's nickname in
		// complainWho.
		Intent complain = Phone.started();
		assertEquals(ChatActivity.class.getName(), complain.getComponent().getClassName());
		assertTrue(complain.getBooleanExtra("isComplain", false));
		assertEquals(woman.nickname, complain.getStringExtra("complainWho"));

		more = more(main, woman);
		more.findViewById(R.id.close).performClick();
		assertFalse(more.isShowing());
	}

	/** A second after the screen opened, taps a view that opens a homepage: it opens half a second later, after the visit is posted. */
	private static Intent homepage(MainActivity main, View tap) {
		// The helper advances one second after the screen opened and then taps. Idling without
		// advancing time must start nothing yet. Phone.started then waits for the start that is
		// delayed until the visit has been posted.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap.performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
		return Phone.started();
	}

	private static Dialog more(MainActivity main, Member m) {
		Home.row(main, m).findViewById(R.id.more_action).performClick();
		// This relies on the "more" dialog being the newest dialog shown after the tap.
		return ShadowDialog.getLatestDialog();
	}
}
