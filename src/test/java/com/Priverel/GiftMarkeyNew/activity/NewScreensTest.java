/*
 * Builds screens directly from their classes, with an optional intent, and checks what they
 * display. The text is gathered from the decor view with Stand.text. The user screens read the
 * application's stored user data, so the second test fills that data and commits it with
 * updateUserData before building the screens that should show it. The web detail screen is checked
 * through the shadow WebView's last loaded URL.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens the app opens by name: each shows its content. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	/**
	 * Runs the full setup lifecycle, then returns all the text in the window joined together. That
	 * is why the checks use contains rather than exact matches.
	 */
	private static String open(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		return Stand.text(activity.getWindow().getDecorView());
	}

	@Test
	public void textScreensShowTheirContent() {
		assertTrue(open(HelpActivity.class, null).contains("祝福密码"));
		// The guide is opened with fromType 1, and the page it then shows carries the
		// personal-center text.
		assertTrue(open(GuideActivity.class, new Intent().putExtra("fromType", 1)).contains("个人中心"));
		String about = open(AboutUsActivity.class, null);
		assertTrue(about.contains("礼小签") && about.contains("V1.0"));
	}

	@Test
	public void userScreensShowTheSignedInUser() {
		// Before any user data is set, the user screen shows the signed-out text.
		assertTrue(open(UserActivity.class, null).contains("未登录"));
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		app.setUserData("username", "小签");
		app.setUserData("phonenumber", "13800000000");
		// A sex value of 0 is shown as female on the edit screen, as the last assertion checks.
		app.setUserData("sex", 0);
		app.setUserData("signin", 1);
		app.updateUserData();
		// A new activity is built because the one above read the user data before it was set.
		Activity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertTrue(Stand.text(user.getWindow().getDecorView()).contains("小签"));
		// no avatar: the logo shows at once
		assertEquals(R.drawable.icon_user_logo, shadowOf(((ImageView) user.findViewById(R.id.im_my_user))
				.getDrawable()).getCreatedFromResId());
		String edit = open(UserEditActivity.class, null);
		assertTrue(edit.contains("昵称：小签") && edit.contains("手机号：13800000000") && edit.contains("性别：女"));
	}

	@Test
	public void messageDetailLoadsTheNewsPage() {
		Activity activity = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent().putExtra("detailUrl", "http://127.0.0.1/news/1.html")).setup().get();
		assertEquals("http://127.0.0.1/news/1.html",
				shadowOf((WebView) activity.findViewById(R.id.webView_message)).getLastLoadedUrl());
	}
}
