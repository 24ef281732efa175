/*
 * Runs LoginActivity's phone login, registration and WeChat and Weibo logins against the stub
 * server. Results are checked through MyAppliction's sign-in state and its stored userId. setUp
 * starts the server and keeps the application object. logIn fills the phone and password fields
 * and taps login, and the password-reset test reuses it.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in with phone and password, WeChat or Weibo, and registering with the SMS code on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private MyAppliction app;

	@Before
	public void setUp() throws Exception {
		Stand.server();
		app = (MyAppliction) RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds a new LoginActivity on each call, so every attempt starts from an empty screen.
	 */
	static LoginActivity logIn(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_phone_loginin)).setText(phone);
		((EditText) activity.findViewById(R.id.edit_mima_loginin)).setText(password);
		activity.findViewById(R.id.btn_login_in).performClick();
		return activity;
	}

	@Test
	public void phoneLoginShowsTheUserInTheUserCentre() throws Exception {
		// loginOut clears any session signIn left behind; a wrong password then shows 密码错误 and the
		// app stays signed out.
		Stand.signIn("13910100101");
		app.loginOut();
		logIn("13910100101", "654321");
		Stand.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isSignin());

		// The right password finishes the screen and starts StartActivity, and the user centre's
		// edit screen then shows the phone number.
		LoginActivity activity = logIn("13910100101", "123456");
		Stand.waitUntil(activity::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.layout_user_info).performClick();
		Intent edit = shadowOf(user).getNextStartedActivity();
		TextView phone = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get().findViewById(R.id.tv_user_edit_phone);
		assertEquals("手机号：13910100101", phone.getText().toString());
	}

	/**
	 * layout_login_choose switches to the register form, and tapping register before asking for a
	 * code only shows a toast.
	 */
	@Test
	public void registersWithTheSmsCode() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.layout_login_choose).performClick();
		((EditText) activity.findViewById(R.id.edit_phone_regist)).setText("13910100102");
		((EditText) activity.findViewById(R.id.edit_mima_regist)).setText("abcdef");
		activity.findViewById(R.id.btn_regist).performClick();
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_yanzheng_regist).performClick();
		EditText code = activity.findViewById(R.id.edit_yanzheng_regist);
		Stand.waitUntil(code::isShown);
		String right = Stand.smsCode();
		// Picks a code sure to differ from the real one: 1111 if the real code is 0000, otherwise
		// 0000.
		code.setText("0000".equals(right) ? "1111" : "0000");
		activity.findViewById(R.id.btn_regist).performClick();
		Stand.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The phone field is changed after the code came, yet the account is made for 13910100102,
		// the number the code went to, and none exists for 13910100109.
		code.setText(right);
		((EditText) activity.findViewById(R.id.edit_phone_regist)).setText("13910100109");
		activity.findViewById(R.id.btn_regist).performClick();
		Stand.waitUntil(activity::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Stand.server().findUser("13910100102").id, Integer.parseInt(app.getUserData("userId", "")));
		assertNull(Stand.server().findUser("13910100109"));
	}

	/**
	 * A phone that already has an account gets the server's 该手机号已注册 message, and the screen stays
	 * open.
	 */
	@Test
	public void registeringATakenPhoneShowsTheServersMessage() throws Exception {
		Stand.signIn("13910100103");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.layout_login_choose).performClick();
		((EditText) activity.findViewById(R.id.edit_phone_regist)).setText("13910100103");
		((EditText) activity.findViewById(R.id.edit_mima_regist)).setText("abcdef");
		activity.findViewById(R.id.btn_yanzheng_regist).performClick();
		EditText code = activity.findViewById(R.id.edit_yanzheng_regist);
		Stand.waitUntil(code::isShown);
		code.setText(Stand.smsCode());
		activity.findViewById(R.id.btn_regist).performClick();
		Stand.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wechatAndWeiboLogIn() throws Exception {
		// The expected account names are this device id with a weixin_ or sina_ prefix.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "account-login");
		int[] buttons = { R.id.layout_weixin, R.id.layout_sina };
		String[] accounts = { "weixin_account-login", "sina_account-login" };
		// Each pass logs out, opens a new screen and taps one provider button; the stored userId
		// must match that provider's account.
		for (int i = 0; i < 2; i++) {
			app.loginOut();
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			activity.findViewById(buttons[i]).performClick();
			Stand.waitUntil(activity::isFinishing);
			assertTrue(app.isSignin());
			assertEquals(Stand.server().findUser(accounts[i]).id, Integer.parseInt(app.getUserData("userId", "")));
		}
	}
}
