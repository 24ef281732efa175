/*
 * Drives the settings screen with the stub server and the real application object. Each test
 * builds the activity through open, which also stores it in the field that waitFor and
 * tapAndConfirm use, so open must come before either. Child screens started for a result are built
 * by hand from the recorded intent. Their result code and intent are then handed back with
 * receiveResult, as the framework would return them. The tests cover third-party binding and
 * unbinding, changing the bound phone through its verification step, and the cache, update, link
 * and logout rows.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: bind and unbind the phone, WeChat and Weibo; change the phone; clear the cache, update, about, guide, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The application is set in setUp; activity is set only by open.
	 */
	private MyAppliction app;
	private SettingActivity activity;

	@Before
	public void setUp() throws Exception {
		// Called and discarded, so the stub server is in place before any test builds a screen.
		Stand.server();
		app = (MyAppliction) RuntimeEnvironment.getApplication();
	}

	private SettingActivity open() {
		return activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Polls until the view's text equals the expected string exactly. An empty expected string
	 * waits for the label to clear.
	 */
	private void waitFor(int id, String text) throws InterruptedException {
		TextView view = activity.findViewById(id);
		Stand.waitUntil(() -> text.equals(view.getText().toString()));
	}

	/**
	 * Clicks a row, then the positive button of the newest alert dialog, so the row must open a
	 * confirmation.
	 */
	private void tapAndConfirm(int row) {
		activity.findViewById(row).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void phoneWechatAndWeiboAreBoundAndUnbound() throws Exception {
		// A fixed ANDROID_ID makes the third-party account names predictable: sina_ plus this
		// value, and weixin_ plus this value, on the server.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "account-setting");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Signing in through WeChat creates a user with no phone, as the two labels below confirm.
		login.findViewById(R.id.layout_weixin).performClick();
		Stand.waitUntil(login::isFinishing);
		int userId = Integer.parseInt(app.getUserData("userId", ""));
		open();
		waitFor(R.id.tv_weixin, "微信已绑定");
		waitFor(R.id.tv_phone, "手机未绑定");

		activity.findViewById(R.id.layout_setting_phone).performClick();
		IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
		LoginRegistActivity regist = Robolectric.buildActivity(LoginRegistActivity.class, bind.intent).setup().get();
		LoginRegistActivityTest.send(regist, "13910100401", "abcdef");
		Stand.waitUntil(regist::isFinishing);
		// The register screen's result is passed back to settings, which then shows the number
		// masked to its first three and last four digits.
		shadowOf(activity).receiveResult(bind.intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		waitFor(R.id.tv_phone_num, "139****0401");
		// The phone is attached to the same user rather than creating a new one.
		assertEquals(userId, Stand.server().findUser("13910100401").id);

		activity.findViewById(R.id.layout_setting_weibo).performClick();
		waitFor(R.id.tv_sina, "微博已绑定");
		assertEquals(userId, Stand.server().findUser("sina_account-setting").id);
		// Tapping a bound row asks before unbinding. Unbinding WeChat removes its account from the
		// server, and tapping the row again binds it once more without a dialog.
		tapAndConfirm(R.id.layout_setting_weibo);
		waitFor(R.id.tv_sina, "微博未绑定");
		tapAndConfirm(R.id.layout_setting_weixin);
		waitFor(R.id.tv_weixin, "微信未绑定");
		assertNull(Stand.server().findUser("weixin_account-setting"));
		activity.findViewById(R.id.layout_setting_weixin).performClick();
		waitFor(R.id.tv_weixin, "微信已绑定");
	}

	@Test
	public void boundPhoneIsChanged() throws Exception {
		// Once signed in by phone, the phone row opens the change-phone screen instead of the
		// register screen.
		int userId = Stand.signIn("13910100402");
		open();
		waitFor(R.id.tv_phone_num, "139****0402");
		activity.findViewById(R.id.layout_setting_phone).performClick();
		IntentForResult change = shadowOf(activity).getNextStartedActivityForResult();
		LoginHBindActivity hbind = Robolectric.buildActivity(LoginHBindActivity.class, change.intent).setup().get();
		EditText phone = hbind.findViewById(R.id.edit_phone);
		phone.setText("13910100499");
		// A number other than the bound one is refused on the device with a toast.
		hbind.findViewById(R.id.btn_next).performClick();
		assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());

		phone.setText("13910100402");
		hbind.findViewById(R.id.btn_next).performClick();
		IntentForResult[] verify = new IntentForResult[1];
		// The array slot lets the lambda keep the intent it found. The verification screen is
		// started only after the number check passes.
		Stand.waitUntil(() -> (verify[0] = shadowOf(hbind).getNextStartedActivityForResult()) != null);
		// Backing out of the verification keeps the old phone bound.
		shadowOf(hbind).receiveResult(verify[0].intent, Activity.RESULT_CANCELED, null);
		assertEquals(userId, Stand.server().findUser("13910100402").id);
		// Next again starts a new verification. This time it registers the new number, and the
		// results are passed back through both screens in turn.
		hbind.findViewById(R.id.btn_next).performClick();
		Stand.waitUntil(() -> (verify[0] = shadowOf(hbind).getNextStartedActivityForResult()) != null);
		LoginRegistActivity regist = Robolectric.buildActivity(LoginRegistActivity.class, verify[0].intent).setup().get();
		LoginRegistActivityTest.send(regist, "13910100403", "abcdef");
		Stand.waitUntil(regist::isFinishing);
		shadowOf(hbind).receiveResult(verify[0].intent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		Stand.waitUntil(hbind::isFinishing);
		shadowOf(activity).receiveResult(change.intent, shadowOf(hbind).getResultCode(), shadowOf(hbind).getResultIntent());
		waitFor(R.id.tv_phone_num, "139****0403");
		assertEquals(userId, Stand.server().findUser("13910100403").id);
	}

	@Test
	public void cacheUpdateAboutGuideFeedbackAndLogOut() throws Exception {
		// The image loader is one per process, and Robolectric gives each test its own storage.
		ImageLoader.getInstance().destroy();
		// Runs the application's start-up again after the image loader has been destroyed.
		app.onCreate();
		Stand.signIn("13910100404");
		// A 2048-byte file in the image-loader cache directory shows as 2KB. Clearing the cache
		// deletes the file and blanks the label.
		File cached = new File(Environment.getExternalStorageDirectory(), "lxq/imageloader/Cache/cached");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		open();
		waitFor(R.id.tv_phone, "手机已绑定");
		waitFor(R.id.tv_setting_clean1, "2KB");
		activity.findViewById(R.id.layout_setting_clean).performClick();
		waitFor(R.id.tv_setting_clean1, "");
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		// The update check ends with the up-to-date toast. The three rows then each start their
		// screen, paired by index across the two arrays.
		activity.findViewById(R.id.layout_setting_vesion).performClick();
		Stand.waitUntil(() -> "当前已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
		int[] rows = { R.id.layout_setting_about, R.id.layout_setting_yingdao, R.id.layout_setting_feeback };
		Class<?>[] screens = { AboutUsActivity.class, GuideActivity.class, SettingFeeBackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}

		// Confirming logout signs the user out and closes settings with a toast.
		tapAndConfirm(R.id.button_base_right);
		Stand.waitUntil(activity::isFinishing);
		assertFalse(app.isSignin());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
	}
}
