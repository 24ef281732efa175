/*
 * Sends feedback through the feedback screen and reads what the stub server received. It also
 * checks the message box's length cap by inserting text past it.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback reaches the server with the contact; an empty message is refused; a long paste is cut to 500. */
@RunWith(RobolectricTestRunner.class)
public class SettingFeeBackActivityTest {

	@Test
	public void feedbackIsSent() throws Exception {
		int userId = Stand.signIn("13910100501");
		// The phone number passed as an extra reaches the server as contacts.
		SettingFeeBackActivity activity = Robolectric.buildActivity(SettingFeeBackActivity.class,
				new Intent().putExtra("phonenumber", "13910100501")).setup().get();
		// With the message empty, submitting only shows a toast.
		activity.findViewById(R.id.btn_sure).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.editText_message)).setText("希望多些礼物");
		activity.findViewById(R.id.btn_sure).performClick();
		Stand.waitUntil(activity::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> sent = Stand.server().feedback();
		// The newest entry is the last one in the server's list.
		Map<String, String> last = sent.get(sent.size() - 1);
		assertEquals(String.valueOf(userId), last.get("userId"));
		assertEquals("13910100501", last.get("contacts"));
		assertEquals("希望多些礼物", last.get("message"));
	}

	@Test
	public void aPastePastFiveHundredIsCut() throws Exception {
		SettingFeeBackActivity activity = Robolectric.buildActivity(SettingFeeBackActivity.class).setup().get();
		EditText message = activity.findViewById(R.id.editText_message);
		// 495 characters plus a ten-character insert: the 500 cap keeps only the first five
		// inserted characters, 01234, and the cursor ends at 500.
		message.setText("好".repeat(495));
		message.setSelection(495);
		message.getText().insert(495, "0123456789");
		assertEquals("好".repeat(495) + "01234", message.getText().toString());
		assertEquals(500, message.getSelectionStart());
	}
}
