/*
 * Opens help from UserActivity's user_center_layout5 entry, replays the started intent into
 * HelpActivity, and checks that the title bar's back view finishes the screen rather than starting
 * another.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Priverel.GiftMarkeyNew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help opens from the user centre (the start screen's entry is in the start-screen test), and Back leaves it. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpOpensFromTheUserCentreAndBackLeavesIt() {
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.user_center_layout5).performClick();
		Intent next = shadowOf(user).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
		help.findViewById(R.id.back_base_tittle).performClick();
		assertTrue(help.isFinishing());
	}
}
