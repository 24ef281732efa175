/*
 * Covers LoginRegistActivity in two cases: opened from LoginActivity's forgot-password link, and
 * built with no intent for registering. The send helpers fill the form, wait for the code field
 * and type the code from Stand.smsCode. The four-argument form then changes the phone field. Both
 * tests show the server acting on the phone the code was sent to.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password is reset with the SMS code, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegistActivityTest {

	/** Types the phone, gets the SMS code, types it and the password, and sends. */
	static void send(LoginRegistActivity activity, String phone, String password) throws InterruptedException {
		// Passes phone again as typed, so the field keeps its value.
		send(activity, phone, password, phone);
	}

	/** As send, with the phone field changed to typed once the code has come. */
	static void send(LoginRegistActivity activity, String phone, String password, String typed) throws InterruptedException {
		((EditText) activity.findViewById(R.id.edit_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.edit_mima)).setText(password);
		activity.findViewById(R.id.btn_yanzheng).performClick();
		EditText code = activity.findViewById(R.id.edit_yanzheng);
		Stand.waitUntil(code::isShown);
		// The phone field is overwritten only after the code is typed, just before the register
		// tap.
		code.setText(Stand.smsCode());
		((EditText) activity.findViewById(R.id.edit_phone)).setText(typed);
		activity.findViewById(R.id.btn_regist).performClick();
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		// Both accounts exist; the code goes to 13910100201 and the field is then switched to
		// 13910100202, yet the new password logs in 13910100201.
		Stand.signIn("13910100201");
		Stand.signIn("13910100202");
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		app.loginOut();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget).performClick();
		LoginRegistActivity reset = Robolectric.buildActivity(LoginRegistActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		send(reset, "13910100201", "654321", "13910100202");
		Stand.waitUntil(reset::isFinishing);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

		LoginActivity again = LoginActivityTest.logIn("13910100201", "654321");
		Stand.waitUntil(again::isFinishing);
		assertTrue(app.isSignin());
	}

	/**
	 * With the field switched to 13910100204 after the code came, only 13910100203 gets an
	 * account.
	 */
	@Test
	public void theVerifiedPhoneIsRegistered() throws Exception {
		Stand.server();
		LoginRegistActivity regist = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
		send(regist, "13910100203", "abcdef", "13910100204");
		Stand.waitUntil(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertNull(Stand.server().findUser("13910100204"));
		assertNotNull(Stand.server().findUser("13910100203"));
	}
}
