/*
 * Checks recharge from the package list to payment. The list comes from the server's packages, and
 * a row passes its coin count and price to the payment choice. A UnionPay payment is followed from
 * the order request through the pay screen's result back to the app's toast. The balance changes
 * only when the store marks the order paid, not on the client's success, and a cancel from either
 * payment leaves the balance at 0.
 */
package com.selronex.jianai.dates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selronex.jianai.R;
import com.selronex.jianai.activity.ReChargeActivity;
import com.selronex.jianai.activity.ReChargeTypeActivity;
import com.selronex.jianai.start.Phone;
import com.selronex.jianai.start.Phone.Member;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Recharge: the server's coin packages, UnionPay and Alipay (stand-ins that answer unpaid unless a test says otherwise). */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	/** A logged-in member on the payment choice of the 300-coin package. */
	private static ReChargeTypeActivity paymentChoice(Member m) throws Exception {
		Dates.login(m);
		// These extras match what a row passes: subject is the coin count and price is the amount
		// in yuan.
		return Dates.open(ReChargeTypeActivity.class, "subject", 300, "price", 30.0);
	}

	/** Pays with UnionPay: the order is made, the UnionPay screen answers; returns the app's toast. */
	private static String unionPay(ReChargeTypeActivity screen, Member m) {
		Phone.click(screen, R.id.recharge_type_unionpay_layout);
		// A one-element array holds the intent, because the lambda cannot assign a local variable.
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		// Each poll takes the next recorded start-for-result, so other starts are dropped until
		// one with UnionPay's request code appears.
		Phone.idleUntil("the UnionPay screen", () -> (asked[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
				&& asked[0].requestCode == UPPayAssistEx.REQUEST_CODE);
		Intent order = asked[0].intent;
		assertEquals(PayActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("00", order.getStringExtra("mode"));
		// The tn extra must be the order the store made last for this member, which ties the
		// payment to the server's order.
		assertEquals(Phone.store().lastOrder(m.uid), order.getStringExtra("tn"));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, order).setup().get();
		// The pay screen's result code and intent are handed back to the choice screen as its
		// activity result. That result is what sets the toast returned below.
		shadowOf(screen).receiveResult(order, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theListShowsTheServersPackagesAndARowOpensThePaymentChoice() throws Exception {
		Dates.login(Dates.member(false));
		ReChargeActivity recharge = Dates.open(ReChargeActivity.class);
		ListView list = (ListView) recharge.findViewById(R.id.recharge_value_list);
		// The server has three packages, and row 1 shows 900 coins for 88.0 yuan.
		Phone.idleUntil("the packages", () -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("900简爱币", ((TextView) row.findViewById(R.id.recharge_title)).getText());
		assertEquals("88.0元", ((TextView) row.findViewById(R.id.recharge_value)).getText());
		row.findViewById(R.id.recharge_layout).performClick();
		Intent choice = Phone.started();
		assertEquals(ReChargeTypeActivity.class.getName(), choice.getComponent().getClassName());
		assertEquals(900, choice.getIntExtra("subject", 0));
		// The delta is 0 because the price is passed unchanged as a double.
		assertEquals(88.0, choice.getDoubleExtra("price", 0), 0);
	}

	@Test
	public void unionPayCancelledLeavesTheBalance() throws Exception {
		Member him = Dates.member(false);
		assertEquals("用户取消了支付", unionPay(paymentChoice(him), him));
		assertEquals(0, Phone.store().member(him.uid).coins);
	}

	@Test
	public void alipayCancelledShowsTheWalletsTextAndLeavesTheBalance() throws Exception {
		Member him = Dates.member(false);
		Phone.click(paymentChoice(him), R.id.recharge_type_alipay_layout);
		assertEquals("用户中途取消", Dates.toast());
		assertEquals(0, Phone.store().member(him.uid).coins);
	}

	@Test
	public void aPaidOrderShowsSuccessAndItsCoinsInThePersonalCenter() throws Exception {
		Member him = Dates.member(false);
		PayActivity.setResult("success");
		try {
			assertEquals("支付成功！", unionPay(paymentChoice(him), him));
		} finally {
			// The result is set back to "cancel" in finally, so a failed assertion cannot leave a
			// paid answer for later tests.
			PayActivity.setResult("cancel");
		}
		Phone.store().markOrderPaid(Phone.store().lastOrder(him.uid)); // the provider's notification
		// The balance rises to the 300 coins of the package only after the order is marked paid.
		Dates.shows(Dates.personalTab(), R.id.coin_num, "300简爱币");
	}
}
