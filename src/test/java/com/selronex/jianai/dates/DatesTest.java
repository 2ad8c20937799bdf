/*
 * Drives the date flows end to end: publishing money and gift dates from the hub, inviting from a
 * member card, deleting one's own dates and applying to another member's dates. Each test builds
 * its members on a fresh Phone and mixes UI steps with direct server calls through Member.get and
 * post. It then checks the result both on screen and in what the server returns to the other
 * member. The helpers type, click and answer dialogs in order, so each assertEquals on
 * Phone.answerDialog names the next dialog the flow must show.
 */
package com.selronex.jianai.dates;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ChatActivity;
import com.selronex.jianai.activity.MainActivity;
import com.selronex.jianai.activity.PublishDateActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftLadyActivity;
import com.selronex.jianai.activity.PublishDateMoneyOrGiftManActivity;
import com.selronex.jianai.activity.PublishMyDateActivity;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.base.SimpleLoveApplication;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;
import com.selronex.jianai.view.MemberDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Dates: publish (hub, money and gift screens), invite, one's own dates, another member's dates. */
@RunWith(RobolectricTestRunner.class)
public class DatesTest {

	private static PublishDateActivity hub(String gender) {
		// "男" maps to Sex 0 and any other string to 1. The other two extras are passed as fixed
		// values in every test.
		return Dates.open(PublishDateActivity.class, "isPublishDteFromHomepage", false, "Sex", gender.equals("男") ? 0 : 1, "needCallBack", 2);
	}

	/** Types the amount or gift into the screen's entry, submits and answers the dialog that follows. */
	private static String submit(Activity screen, String entry) {
		// The screen's class decides which entry and submit ids are used. Any activity other than
		// the lady screen is given the man screen's ids.
		boolean lady = screen instanceof PublishDateMoneyOrGiftLadyActivity;
		Phone.type(screen, lady ? R.id.publish_money_or_gift_lady_entry : R.id.publish_money_or_gift_man_entry, entry);
		Phone.click(screen, lady ? R.id.publish_date_money_lady_submit : R.id.publish_date_money_man_submit);
		// The returned text is that of the dialog the submit led to. It is either a validation
		// message or the success confirmation.
		return Phone.answerDialog();
	}

	/** The same, after the user spent a second on the screen. */
	private static String submitAfterASecond(Activity screen, String entry) {
		// idleFor moves the main looper's clock on by one second and runs whatever was scheduled
		// within it before the submit.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		return submit(screen, entry);
	}

	private static ListView dateList(PublishMyDateActivity screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.my_published_date_list);
		// The adapter fills in after the server answers, so the wait is on the exact row count
		// rather than on the list existing.
		Phone.idleUntil(rows + " dates", () -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static void longPress(ListView list, int position) {
		// The long-click listener is called directly with a freshly inflated row and id 0, instead
		// of by a touch gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
	}

	private static void tapApply(ListView list) {
		// This always taps row 0, on a new row view from getView with no convertView, so the
		// adapter's click wiring is what gets tested.
		list.getAdapter().getView(0, null, list).findViewById(R.id.date_apply).performClick();
	}

	@Test
	public void aWomanPublishesAfterEachRefusalAndTheHubCountsHerDates() throws Exception {
		Member him = Dates.member(false);
		Member her = Dates.member(true);
		Dates.login(her);
		PublishDateActivity hub = hub("女");
		// The count starts at 0 and, after the two publishes below, reads 2 on a newly opened hub.
		Dates.shows(hub, R.id.publish_my_date_tip, "已发布约会(0)");
		assertEquals(hub.getString(R.string.publish_money_tip1_lady), Phone.text(hub, R.id.publish_date_money_discription1));

		Phone.click(hub, R.id.publish_money_layout);
		Activity money = Phone.next();
		Dates.shows(money, R.id.publish_money_or_gift_lady_tips, "您是非会员，礼金上限为500简爱币");
		// The order of messages shows the order of checks: empty, not a number, at most 200, above
		// her 500 cap, and only then a missing date type. The 11-digit entry still reports the
		// cap, not a parse error.
		assertEquals("请输入礼金数额", submit(money, ""));
		assertEquals("礼金请输入数字", submit(money, "三百"));
		assertEquals("礼金数额必须大于200", submit(money, "150"));
		assertEquals("礼金超过了您的上限，请重新输入。", submit(money, "600"));
		assertEquals("礼金超过了您的上限，请重新输入。", submit(money, "12345678901"));
		assertEquals("请选择约会类型", submit(money, "300"));
		Phone.click(money, R.id.publish_items_lady_eat);
		assertEquals("成功发布一个约会", submitAfterASecond(money, "300"));
		shadowOf(getMainLooper()).idle();
		// Right after the success dialog the screen is still open, while the start of the main
		// page has already been recorded.
		assertFalse(money.isFinishing()); // the main page opens half a second after the confirm
		assertEquals(MainActivity.class.getName(), Phone.started().getComponent().getClassName());
		assertEquals(hub.getString(R.string.publish_gift_title), Phone.text(Dates.open(PublishDateMoneyOrGiftLadyActivity.class, "Type", 1), R.id.publish_date_lady_title));

		Phone.click(hub, R.id.publish_gift_layout);
		Activity gift = Phone.next();
		assertEquals("请输入您想要的礼物", submit(gift, ""));
		Phone.click(gift, R.id.publish_items_lady_travel);
		assertEquals("成功发布一个约会", submit(gift, "一只手包"));
		Dates.shows(hub("女"), R.id.publish_my_date_tip, "已发布约会(2)");

		// The dates are read from his session, so this checks what the other sex sees, in the
		// display text the server builds.
		String seen = him.get("opposite_datings?oppositeUid=" + her.uid);
		assertTrue(seen, seen.contains("想要300简爱币找人约会（吃饭）") && seen.contains("想要一只手包找人约会（旅行）"));
		assertTrue(him.get("members?index=0").contains("\"uid\":" + her.uid + ","));
	}

	@Test
	public void aManPublishesMoneyAndGiftDates() throws Exception {
		Member her = Dates.member(true);
		Member him = Dates.member(false);
		him.post("updateInfo", "address", "北京 朝阳");
		Dates.login(him); // no location fix yet: his dates carry his profile address
		PublishDateActivity hub = hub("男");
		assertEquals(hub.getString(R.string.publish_gift_tip1_man), Phone.text(hub, R.id.publish_date_gift_discription1));

		Phone.click(hub, R.id.publish_money_layout);
		Activity money = Phone.next();
		assertEquals("礼金数额必须大于200", submit(money, "150"));
		// For him the 11-digit amount passes the amount checks and only the missing date type is
		// reported, so no upper cap is applied on this screen.
		assertEquals("请选择约会类型", submit(money, "10000000000"));
		Phone.click(money, R.id.publish_items_man_sports);
		assertEquals("成功发布一个约会", submitAfterASecond(money, "1000"));
		shadowOf(getMainLooper()).idle();
		assertFalse(money.isFinishing());
		assertEquals(hub.getString(R.string.publish_money_title), Phone.text(Dates.open(PublishDateMoneyOrGiftManActivity.class, "Type", 0), R.id.publish_date_man_title));

		Phone.click(hub, R.id.publish_gift_layout);
		Activity gift = Phone.next();
		assertEquals("请输入您赠送的礼物", submit(gift, ""));
		Phone.click(gift, R.id.publish_items_man_ktv);
		assertEquals("成功发布一个约会", submit(gift, "一束玫瑰"));

		String seen = her.get("opposite_datings?oppositeUid=" + him.uid);
		assertTrue(seen, seen.contains("愿赠1000简爱币找人约会（运动）") && seen.contains("愿赠一束玫瑰找人约会（K歌）"));
		// The location in his date is the address posted through updateInfo above.
		assertTrue(seen, seen.contains("\"location\":\"北京 朝阳\""));
	}

	@Test
	public void aManInvitesFromTheCardAndPaysWhenHeHasTheCoins() throws Exception {
		Member her = Dates.member(true);
		Member him = Dates.member(false);
		Dates.login(him);
		MainActivity main = Phone.launch(MainActivity.class);
		new MemberDialog(main, her.nickname, her.uid, 2).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.member_invite_money_date).performClick();
		// The card's invite button first shows the 99-coin cost. Answering that dialog opens the
		// invite screen read on the next line.
		assertEquals("您需要支付99简爱币邀请约会，如果邀约被拒绝，金币将会被退还。", Phone.answerDialog());

		PublishDateMoneyOrGiftManActivity invite = (PublishDateMoneyOrGiftManActivity) Phone.next();
		assertEquals("邀约" + her.nickname, Phone.text(invite, R.id.publish_date_man_title));
		Phone.click(invite, R.id.publish_items_man_eat);
		// With no coins the submit offers a recharge, and answering that dialog starts
		// ReChargeActivity.
		assertEquals("您当前账户余额不足，去充值吗？", submit(invite, "300"));
		assertEquals(ReChargeActivity.class.getName(), Phone.started().getComponent().getClassName());

		// Exactly 99 coins are credited, so 99 − 99 leaves 0. The 300 typed as the amount is not
		// taken from his balance.
		Phone.store().creditCoins(him.uid, 99);
		assertEquals("邀约成功", submit(invite, "300"));
		Phone.idleUntil("the screen to close", invite::isFinishing);
		assertEquals(0, Phone.store().member(him.uid).coins);
		assertTrue(her.get("list_user_messages?page=1").contains(him.nickname + "邀请你约会：愿赠300简爱币找人约会（吃饭）"));
	}

	@Test
	public void myDatesListAndADeleteThatCostsCoins() throws Exception {
		Member her = Dates.member(true);
		// The date is published straight through the server, so the list screen has exactly one
		// row to load.
		her.post("publish_money_dating", "payment", "300", "date_type", "吃饭", "location", "上海");
		Dates.login(her);
		Phone.click(hub("女"), R.id.publish_my_date_layout);
		PublishMyDateActivity mine = (PublishMyDateActivity) Phone.next();
		ListView list = dateList(mine, 1);
		assertEquals("想要300简爱币找人约会（吃饭）", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.my_page_date_content)).getText());

		longPress(list, 0);
		// Deleting is a chain of three dialogs: confirm, a 20-coin cost, then a recharge offer
		// because her balance is 0.
		assertEquals("确定删除此约会?", Phone.answerDialog());
		assertEquals("您需要支付20简爱币来取消当前约会，继续吗？", Phone.answerDialog());
		assertEquals("您当前余额不足，去充值吗？", Phone.answerDialog());
		assertEquals(ReChargeActivity.class.getName(), Phone.started().getComponent().getClassName());

		// Crediting the exact 20-coin cost lets the same chain reach "成功删除此约会", after which both
		// the list and the server's datings are empty.
		Phone.store().creditCoins(her.uid, 20);
		longPress(list, 0);
		Phone.answerDialog();
		Phone.answerDialog();
		assertEquals("成功删除此约会", Phone.answerDialog());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.my_publish_no_date_layout).getVisibility());
		assertEquals("{\"datings\":[]}", her.get("datings"));
	}

	@Test
	public void aFailedDeleteSaysSoAndKeepsTheDate() throws Exception {
		Member her = Dates.member(true);
		her.post("publish_gift_dating", "payment", "一只手包", "date_type", "购物", "location", "上海");
		Dates.login(her);
		PublishMyDateActivity mine = Dates.open(PublishMyDateActivity.class, "from_who", 1);
		longPress(dateList(mine, 1), 0);
		Phone.answerDialog();
		// The wait is for the cost dialog's own text view, so the session is ended only after the
		// app has asked for the cost and before the delete is confirmed.
		Phone.idleUntil("the cost", () -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toast)).getText().toString().startsWith("您需要支付"));
		Member app = Dates.appSession();
		app.get("logout?uid=" + her.uid); // the session ends before the delete is confirmed
		// She has the coins, so the failure that follows comes from the ended session, not from
		// her balance.
		Phone.store().creditCoins(her.uid, 20);
		Phone.answerDialog();
		assertEquals("删除失败", Phone.answerDialog());
		assertTrue(her.get("datings").contains("想要一只手包找人约会（购物）"));
	}

	@Test
	public void aManAppliesToHerDateOnceThenChatsWhenPaired() throws Exception {
		Member her = Dates.member(true);
		her.post("publish_money_dating", "payment", "500", "date_type", "看电影", "location", "北京");
		Member him = Dates.member(false);
		Phone.store().creditCoins(him.uid, 99);
		Dates.login(him);
		SimpleLoveApplication.getAppInstance().setOppositeMemberId(her.uid); // as her homepage leaves it
		SimpleLoveApplication.getAppInstance().setOppositeMemberNickname(her.nickname);
		// from_who 2 shows the opposite member's dates, with the title taken from the nickname set
		// above. The other tests pass 1 for one's own dates.
		PublishMyDateActivity hers = Dates.open(PublishMyDateActivity.class, "from_who", 2);
		assertEquals(her.nickname + "的约会", Phone.text(hers, R.id.my_publish_date_title));
		ListView list = dateList(hers, 1);

		tapApply(list);
		assertEquals("您确定报名吗?", Phone.answerDialog());
		assertEquals("您需要支付99简爱币来进行后续操作,继续吗?", Phone.answerDialog());
		assertEquals("报名成功,请耐心等待对方处理", Phone.answerDialog());
		// The 99-coin apply fee takes his credited 99 coins down to 0.
		assertEquals(0, Phone.store().member(him.uid).coins);
		assertTrue(her.get("list_user_messages?page=1").contains(him.nickname + "报名了你的约会"));

		// A second tap skips the cost dialog and reports the earlier application after the
		// confirm.
		tapApply(list);
		assertEquals("您确定报名吗?", Phone.answerDialog());
		assertEquals("您已报名此约会,请耐心等待对方处理", Phone.answerDialog());

		// The applying id is read from his view of her first date, and it is the id her accept
		// call needs.
		long applyingId = new JSONObject(him.get("opposite_datings?oppositeUid=" + her.uid)).getJSONArray("datings").getJSONObject(0).getLong("applyingId");
		assertEquals("success", new JSONObject(her.post("accept_money_applying", "applying_id", "" + applyingId)).getString("msg"));
		tapApply(list);
		// Once she has accepted, tapping apply opens the chat instead of the dialog chain.
		assertEquals(ChatActivity.class.getName(), Phone.started().getComponent().getClassName());
	}

	@Test
	public void aWomanAppliesForFree() throws Exception {
		Member him = Dates.member(false);
		him.post("publish_gift_dating", "payment", "一束玫瑰", "date_type", "K歌", "location", "北京");
		Member her = Dates.member(true);
		Dates.login(her);
		SimpleLoveApplication.getAppInstance().setOppositeMemberId(him.uid);
		PublishMyDateActivity his = Dates.open(PublishMyDateActivity.class, "from_who", 2);
		tapApply(dateList(his, 1));
		assertEquals("您确定报名吗?", Phone.answerDialog());
		// For a woman the confirm leads straight to success, with no cost dialog and no coins
		// credited.
		assertEquals("报名成功,请耐心等待对方处理", Phone.answerDialog());
		assertTrue(him.get("list_user_messages?page=1").contains(her.nickname + "报名了你的约会"));
	}
}
