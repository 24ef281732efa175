/*
 * Drives the payment screen for an order built on the server and paid through Ping++. pay taps the
 * pay button, then runs the PaymentActivity that Pingpp.createPayment started and hands that
 * activity's result code and intent back to the screen. PaymentActivity answers "cancel" unless
 * Pingpp.answerPaidForTest(true) was called. So the test first checks a refused payment, then a
 * paid one that leads to the paid screen and from there home.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paying an order: the server's charge goes to Ping++, which answers unpaid unless a test says paid. */
@RunWith(RobolectricTestRunner.class)
public class TransactionPayActivityTest {

	/**
	 * answerPaid is a static flag shared by all tests, so it is reset after each one; otherwise a
	 * paid answer would carry into later tests.
	 */
	@After
	public void unpaid() {
		Pingpp.answerPaidForTest(false);
	}

	/** Taps "确认支付" and hands the charge screen's answer back, as Android does. */
	private static void pay(TransactionPayActivity screen) throws Exception {
		screen.findViewById(R.id.btn_sure_pay).performClick();
		// The charge comes from a server round trip before Pingpp starts the payment screen, so
		// the start is awaited.
		Stand.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent charge = shadowOf(screen).getNextStartedActivity();
		// Building PaymentActivity runs its onCreate, which sets the result and finishes, so its
		// result is ready to hand back.
		Activity ping = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		shadowOf(screen).receiveResult(charge, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
	}

	@Test
	public void paymentIsRefusedUntilPingppAnswersPaid() throws Exception {
		String orderNum = TransactionOKActivityTest.order(TransactionOKActivityTest.buyer("13912101"));
		TransactionPayActivity screen = Robolectric.buildActivity(TransactionPayActivity.class, new Intent()
				.putExtra("orderNum", orderNum).putExtra("orderName", "玫瑰花束,").putExtra("totalMoney", "109.0"))
				.setup().get();
		assertEquals("玫瑰花束, ¥109.0", ((TextView) screen.findViewById(R.id.tv_dingdan_name)).getText() + " "
				+ ((TextView) screen.findViewById(R.id.tv_money_total)).getText());
		// Selects the pay_item_wx channel before any payment attempt.
		screen.findViewById(R.id.pay_item_wx).performClick();

		pay(screen);
		assertEquals("支付取消了！", ShadowToast.getTextOfLatestToast());
		// A cancelled payment starts no further screen.
		assertNull(shadowOf(screen).getNextStartedActivity());

		Pingpp.answerPaidForTest(true);
		pay(screen);
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
		Intent done = shadowOf(screen).getNextStartedActivity();
		assertEquals(TransactionPayOKActivity.class.getName(), done.getComponent().getClassName());

		Activity ok = Robolectric.buildActivity(TransactionPayOKActivity.class, done).setup().get();
		ok.findViewById(R.id.button_base_right).performClick();
		Intent home = shadowOf(ok).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
		// getFlags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}
}
