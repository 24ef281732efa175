/*
 * Launches the app as the launcher would, from the manifest's launch intent, and checks the start
 * screen's texts, its entries and its back-key exit. launch() resolves the activity class named in
 * that intent and builds it with the same intent, so these checks follow whatever the manifest
 * marks as launcher. The start test also prints the visible texts and draws the window into
 * target/start.png. Native graphics mode makes that drawing real pixels, and the fixed qualifiers
 * fix its size.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.UnityPlayerNativeActivity;

/**
 * The app's start: the launcher activity of the manifest, as Android starts it. {@link #start()} is
 * also the README's start command: it prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartActivityTest {

	/**
	 * Runs before each test, ahead of any screen being launched.
	 */
	@Before
	public void startServer() throws Exception {
		Stand.server();
	}

	private static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Class.forName followed by asSubclass fails with a ClassCastException if the launcher
		// component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		View screen = activity.getWindow().getDecorView();
		String texts = Stand.text(screen);
		System.out.println(activity.getClass().getSimpleName() + " shows:\n" + texts);
		// At xhdpi one dp is two pixels, so the 360x640 dp qualifiers give a 720x1280 px screen to
		// draw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory the tests run in.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		assertEquals(StartActivity.class, activity.getClass());
		assertTrue(texts.contains("制作祝福") && texts.contains("AR扫一扫") && texts.contains("个人中心")
				&& texts.contains("帮助"));
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		Activity activity = launch();
		int[] entries = { R.id.layout_start_make, R.id.layout_start_ar, R.id.layout_start_user, R.id.layout_start_help };
		// screens[i] is the activity expected from entries[i]. Each getNextStartedActivity takes
		// one intent off the queue, so each click is checked against its own intent.
		Class<?>[] screens = { SevBlessActivity.class, UnityPlayerNativeActivity.class, UserActivity.class,
				HelpActivity.class };
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		Activity activity = launch();
		// The back key goes straight to onKeyDown, which shows a confirmation dialog instead of
		// finishing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出礼小签", shadowOf(dialog).getMessage().toString());
		assertTrue(!activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the button's work before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
