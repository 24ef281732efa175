// Stand-in for the CIA missed-call verification SDK's CIAService (not served by any registry here).
// A verification "calls" the phone from an 11-digit number made from it ("1" and ten digits of a hash
// of the phone number, written to the log under tag CIAService, as the missed call a phone would show),
// and reports 110 (call made). getSecurityCode gives the number without its last four digits, which
// are the code; verifySecurityCode reports 100 (right), 111 (wrong) or 112 (nothing to check).
// Answers come on the main thread.
package cn.ciaapp.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CIAService {
	private static final int VERIFY_SUCCESS = 100;
	private static final int CALL_MADE = 110;
	private static final int WRONG_CODE = 111;
	private static final int CODE_EXPIRED = 112;

	private static String callerNumber;
	private static String transId;

	public static void startVerification(String phone, VerificationListener listener) {
		long digits = Math.floorMod(phone.hashCode() * 2654435761L, 10000000000L);
		callerNumber = "1" + String.format("%010d", digits);
		transId = phone;
		Log.i("CIAService", "来电 " + callerNumber + " -> " + phone);
		answer(listener, CALL_MADE, "验证来电已拨出");
	}

	public static String getSecurityCode() {
		return callerNumber == null ? null : callerNumber.substring(0, callerNumber.length() - 4);
	}

	public static void verifySecurityCode(String code, VerificationListener listener) {
		if (callerNumber == null) {
			answer(listener, CODE_EXPIRED, "验证码失效");
		} else if (callerNumber.substring(7).equals(code)) {
			callerNumber = null;
			answer(listener, VERIFY_SUCCESS, "验证成功");
		} else {
			answer(listener, WRONG_CODE, "验证码错误");
		}
	}

	public static void cancelVerification() {
		callerNumber = null;
		transId = null;
	}

	private static void answer(final VerificationListener listener, final int code, final String message) {
		final String id = transId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStateChange(code, message, id);
			}
		});
	}
}
