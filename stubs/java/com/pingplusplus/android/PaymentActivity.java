// Stand-in for the Ping++ payment screen (not served by any registry here): it finishes at once,
// answering "cancel" (unpaid), or "success" only after a test's own Pingpp.answerPaidForTest(true).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", Pingpp.answerPaid ? "success" : "cancel"));
		finish();
	}
}
