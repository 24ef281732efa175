// Stand-in for the Ping++ payment SDK's Pingpp (not served by any registry here). Billing is not
// rebuilt: createPayment opens PaymentActivity for request code 580, which answers unpaid
// (RESULT_OK with "pay_result" = "cancel") to the caller's onActivityResult.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
	public static final int REQUEST_CODE_PAYMENT = 580;

	static boolean answerPaid;

	public static void createPayment(Activity activity, String charge) {
		activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT);
	}

	/**
	 * TEST ONLY: makes later payments answer "success" (paid) instead of "cancel". Nothing in the app
	 * or its start path calls this; only a test's own call may.
	 */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
