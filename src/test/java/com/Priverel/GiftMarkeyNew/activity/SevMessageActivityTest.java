/*
 * Fills in and submits the message screen against the stub server, then checks that a screen which
 * is destroyed does not stop playback on the next screen. The first test meets the failure cases
 * in order, first no name and then no voice file. It then writes a voice file and reads the stored
 * blessing back from StubServer for the signed-in user. The second test counts MediaPlayer
 * instances from the moment players() is called, so the closed screen's player is index 0 and the
 * next screen's player is index 1.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.click;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.generated;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.only;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.uploaded;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.lxq;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.photo;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.players;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.released;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.GiftCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

/** Job 12: SevMessageActivity uploads the photo and voice with a name and a text, and plays the voice. */
@RunWith(RobolectricTestRunner.class)
public class SevMessageActivityTest {

	@Test
	public void textWithPhotoAndVoiceIsUploaded() throws Exception {
		// Signing in yields the user id that the blessing is filed under, which only(userId) later
		// reads back.
		int userId = Stand.signIn("13911000003");
		// The photo is written to the same /lxq/image.png whose upload is checked at the end.
		photo(lxq("image.png"));
		Activity a = Robolectric.buildActivity(SevMessageActivity.class,
				new Intent().putExtra("sex", 1).putExtra("sceneId", 11).putExtra("blessType", 0)).setup().get();
		click(a, R.id.button_base_right);
		// With no name entered, submitting stops at the name check.
		assertEquals("请输入收礼人姓名哦~", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.editText_name)).setText("小明");
		((EditText) a.findViewById(R.id.editText_message)).setText("生日快乐");
		// The counter shows the message length out of 50: 生日快乐 is four characters, so it reads
		// 4/50.
		assertEquals("4/50", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		// Without the voice the upload fails, and says so.
		click(a, R.id.button_base_right);
		Stand.waitUntil(() -> "网络连接失败，请重试....".equals(ShadowToast.getTextOfLatestToast()));

		// Four bytes beginning with the ID3 tag marker are enough for the voice file to exist, and
		// with it in place the same button succeeds.
		Files.write(new File(lxq("voice.mp3")).toPath(), new byte[] { 'I', 'D', '3', 7 });
		// generated, given the submit button and the user, yields an intent whose giftCardInfo
		// carries the typed message.
		Intent ok = generated(a, R.id.button_base_right, userId);
		assertEquals("生日快乐", ((GiftCardInfo) ok.getSerializableExtra("giftCardInfo")).getTextMessage());
		StubServer.Blessing b = only(userId);
		assertEquals(11, b.sceneId);
		// Name and message are joined with a space only so that both fields are compared in one
		// assertion.
		assertEquals("小明 生日快乐", b.toName + " " + b.toMessage);
		uploaded("voice.mp3", b.voicePath);
		uploaded("image.png", b.imagePath);
	}

	@Test
	public void voiceOfAClosedScreenLeavesTheNextOnePlaying() throws Exception {
		List<ShadowMediaPlayer> made = players();
		// The voice is declared 5000 ms long, so the player started by the click is still running
		// when the screen is torn down.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lxq("voice.mp3")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<SevMessageActivity> closed = Robolectric.buildActivity(SevMessageActivity.class).setup();
		click(closed.get(), R.id.layout_play);
		// The full pause, stop and destroy sequence must leave the one player made so far
		// released, which released(made, 1) checks as the END state.
		closed.pause().stop().destroy();
		released(made, 1);

		Activity next = Robolectric.buildActivity(SevMessageActivity.class).setup().get();
		click(next, R.id.layout_play);
		// The new screen's player, index 1, is still STARTED, so tearing down the first screen did
		// not stop it; the play layout is hidden while it plays.
		assertEquals(ShadowMediaPlayer.State.STARTED, made.get(1).getState());
		assertEquals(View.GONE, next.findViewById(R.id.layout_play).getVisibility());
	}
}
