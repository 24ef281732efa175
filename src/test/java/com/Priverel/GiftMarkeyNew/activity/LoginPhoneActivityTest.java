/*
 * Registers a number through LoginRegistActivity, opened from LoginPhoneActivity's right title
 * button, using LoginRegistActivityTest.send. It then logs in on the first screen with the same
 * number and password. The login must finish that screen, start StartActivity and store the new
 * user's id in MyAppliction.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Registering from the phone login screen, then logging in there. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

	@Test
	public void registersThenLogsIn() throws Exception {
		Stand.server();
		LoginPhoneActivity activity = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		activity.findViewById(R.id.button_base_right).performClick();
		LoginRegistActivity regist = Robolectric.buildActivity(LoginRegistActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		LoginRegistActivityTest.send(regist, "13910100301", "abcdef");
		Stand.waitUntil(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.edit_phone)).setText("13910100301");
		((EditText) activity.findViewById(R.id.edit_mima)).setText("abcdef");
		// The phone screen built at the start is the one used for the login.
		activity.findViewById(R.id.btn_login_in).performClick();
		Stand.waitUntil(activity::isFinishing);
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		assertEquals(Stand.server().findUser("13910100301").id, Integer.parseInt(app.getUserData("userId", "")));
	}
}
