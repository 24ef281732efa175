/*
 * Checks the app's user data on a fresh application. An int stored through setUserData reads back
 * as its decimal string, the signin value drives isSignin, and loginOut clears both.
 */
package com.Priverel.GiftMarkeyNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplictionTest {

	@Test
	public void userDataKeepsIntsAsDecimalStringsUntilLoginOut() {
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		assertFalse(app.isSignin());
		app.setUserData("userId", 42);
		app.setUserData("signin", 1);
		// It is called before reading, just as Stand.signIn does after setting its values.
		app.updateUserData();
		assertEquals("42", app.getUserData("userId", ""));
		assertTrue(app.isSignin());
		app.loginOut();
		assertFalse(app.isSignin());
		assertEquals("", app.getUserData("userId", ""));
	}
}
