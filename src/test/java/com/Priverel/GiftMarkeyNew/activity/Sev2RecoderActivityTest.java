/*
 * Records with Sev2RecoderActivity using the helpers shared from SevRecoderActivityTest. A press
 * is held on the record area for six and a half seconds and then released. The test checks the
 * shown duration, the button text and the MP3's size, then plays the recording and finishes the
 * screen with its result. The second test reuses the shared check that the recorder and players
 * are released when the screen ends.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.lxq;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.microphone;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.plays;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 12: Sev2RecoderActivity records a held voice as MP3, plays it and is done. */
@RunWith(RobolectricTestRunner.class)
public class Sev2RecoderActivityTest {

	@Test
	public void heldVoiceIsRecordedAndPlayed() throws Exception {
		microphone();
		Activity a = Robolectric.buildActivity(Sev2RecoderActivity.class).setup().get();
		View hold = a.findViewById(R.id.layout_recoder);
		TextView info = a.findViewById(R.id.tv_record_info);
		touch(hold, MotionEvent.ACTION_DOWN);
		// The pattern accepts either 5 or 6 seconds for the 6.5-second hold.
		Thread.sleep(6500);
		touch(hold, MotionEvent.ACTION_UP);
		assertTrue(info.getText().toString().matches("录音时间为：[56]s"));
		assertEquals("重新录音", ((TextView) a.findViewById(R.id.tv_recoder)).getText().toString());
		// Anything over 30000 bytes shows that audio was written, not just an empty file.
		assertTrue(new File(lxq("voice.mp3")).length() > 30000);

		plays(a);

		// The done button sets result code 2011 and returns the image path under lxq.
		a.findViewById(R.id.button_base_right).performClick();
		assertEquals(2011, shadowOf(a).getResultCode());
		assertEquals(lxq("image.png"), shadowOf(a).getResultIntent().getStringExtra("imagePath"));
	}

	@Test
	public void takeAndPlayersEndWithTheScreen() throws Exception {
		SevRecoderActivityTest.endsWithTheScreen(Sev2RecoderActivity.class);
	}
}
