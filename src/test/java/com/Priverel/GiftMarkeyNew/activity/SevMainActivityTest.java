/*
 * Drives the scene screen into the blessing-add screen and on to the recorder, then starts and
 * cancels a video capture. SevMainActivity is built from a scene intent and the boy entry is
 * chosen. The intent it starts becomes the input of SevBlessAddActivity, so the scene id and the
 * sex have to survive two hops. The camera step is played out by writing a gradient photo to the
 * URI the capture intent names and only then delivering the OK result, after which crop and the
 * saved image are checked.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.click;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.crop;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.next;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.lxq;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the older way in, a scene screen and SevBlessAddActivity's photo from the camera, or a video. */
@RunWith(RobolectricTestRunner.class)
public class SevMainActivityTest {

	@Test
	public void sceneThenPhotoOpensTheRecorder() throws Exception {
		SevBlessActivityTest.device();
		// The title is sceneTypeName with 签 appended, so the scene 生日 shows as 生日签.
		Activity main = Robolectric.buildActivity(SevMainActivity.class, new Intent().putExtra("sceneTypeName", "生日")
				.putExtra("sceneId", 11).putExtra("sceneimagePath", "/images/scene_ch.png")).setup().get();
		assertEquals("生日签", ((TextView) main.findViewById(R.id.tv_tittle)).getText().toString());
		// Choosing the boy entry selects it and leaves the girl entry unselected; this choice
		// later reaches the recorder as sex 1.
		click(main, R.id.layout_sevmain_boy);
		assertTrue(main.findViewById(R.id.layout_sevmain_boy).isSelected());
		assertFalse(main.findViewById(R.id.layout_sevmain_girl).isSelected());
		click(main, R.id.btn_sevmain_add);

		Activity add = Robolectric.buildActivity(SevBlessAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		click(add, R.id.layout_sevbless_camera);
		IntentForResult camera = next(add, 1);
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the path the capture intent asked for before the OK result is
		// delivered, so the result handling finds a file to crop.
		photo(shot.getPath());
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(add);
		Bitmap saved = BitmapFactory.decodeFile(lxq("image.png"));
		// The gradient photo is 250 px wide, and the saved image keeps that width.
		assertEquals(250, saved.getWidth());
		Intent recorder = shadowOf(add).getNextStartedActivity();
		assertEquals(SevRecoderActivity.class.getName(), recorder.getComponent().getClassName());
		assertEquals(1, recorder.getIntExtra("sex", -1));
		// sceneId 11 comes from the intent SevMainActivity was built with, passed through
		// SevBlessAddActivity unchanged.
		assertEquals(11, recorder.getIntExtra("sceneId", -1));

		click(add, R.id.layout_sevbless_video);
		IntentForResult video = next(add, 4);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		// A cancelled capture result is checked only through the toast text it leads to.
		shadowOf(add).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
		assertEquals("你取消视频录制", ShadowToast.getTextOfLatestToast());
	}
}
