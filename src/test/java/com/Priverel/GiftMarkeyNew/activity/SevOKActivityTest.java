/*
 * Opens the password screen for blessing id 7 and checks its six digit images, then the share
 * popup and each way on. Each digit image is compared pixel for pixel with the DIGITS drawable
 * indexed by that digit's value. After each navigation click, the next started intent is read, so
 * every check sees the activity started by the click just before it.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.click;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.UnityPlayerNativeActivity;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the blessing's password, shared, and the ways on from it. */
@RunWith(RobolectricTestRunner.class)
public class SevOKActivityTest {

	/**
	 * Indexed by digit value, so DIGITS[4] is the image for 4.
	 */
	private static final int[] DIGITS = { R.drawable.ic_mima_sevok0, R.drawable.ic_mima_sevok1, R.drawable.ic_mima_sevok2,
			R.drawable.ic_mima_sevok3, R.drawable.ic_mima_sevok4, R.drawable.ic_mima_sevok5, R.drawable.ic_mima_sevok6,
			R.drawable.ic_mima_sevok7, R.drawable.ic_mima_sevok8, R.drawable.ic_mima_sevok9 };

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call reports the activity
	 * started by the latest click.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsThePasswordAndLeadsOn() {
		Activity a = Robolectric.buildActivity(SevOKActivity.class, new Intent().putExtra("mimaID", 7)).setup().get();
		// 7 + 62341 = 62348, its digits in the order d6 d2 d5 d3 d4 d1
		String mima = "046328";
		// Counting d1 as the units digit, 62348 padded to six places gives d6 = 0, d2 = 4, d5 =
		// 3... in full d6 d2 d5 d3 d4 d1 = 0 4 6 3 2 8, which is 046328, shown in im_mima1 to
		// im_mima6 in that order.
		int[] views = { R.id.im_mima1, R.id.im_mima2, R.id.im_mima3, R.id.im_mima4, R.id.im_mima5, R.id.im_mima6 };
		for (int i = 0; i < 6; i++) {
			BitmapDrawable shown = (BitmapDrawable) ((ImageView) a.findViewById(views[i])).getDrawable();
			// mima.charAt(i) - '0' turns the character into its digit, so '4' picks
			// ic_mima_sevok4.
			assertTrue(shown.getBitmap().sameAs(BitMapUtils.readBitMap(a, DIGITS[mima.charAt(i) - '0'])));
		}

		click(a, R.id.button_base_right);
		popup().getContentView().findViewById(R.id.layout_share_weixin).performClick();
		// The success toast is read only after idling, so the share callback has had its turn.
		SevBlessActivityTest.idle();
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

		click(a, R.id.im_mima_sevok_help);
		assertEquals(HelpActivity.class.getName(), started(a));
		click(a, R.id.btn_sevok_send);
		assertEquals(UnityPlayerNativeActivity.class.getName(), started(a));
		click(a, R.id.btn_sevok_choose_gift);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(GiftMarketActivity.class.getName(), market.getComponent().getClassName());
		// The choose-gift intent carries blessing id 7 under giftcardId.
		assertEquals(7, market.getIntExtra("giftcardId", 0));
		click(a, R.id.back_base_tittle);
		// Back leads to the start screen and also finishes this one.
		assertEquals(StartActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}
}
