package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.click;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.generated;
import static com.Priverel.GiftMarkeyNew.activity.SevBlessActivityTest.uploaded;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.lxq;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.photo;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Job 12: SevMessageActivity uploads the photo and voice with a name and a text. */
@RunWith(RobolectricTestRunner.class)
public class SevMessageActivityTest {

	@Test
	public void textWithPhotoAndVoiceIsUploaded() throws Exception {
		int userId = Stand.signIn("13911000003");
		photo(lxq("image.png"));
		Files.write(new File(lxq("voice.mp3")).toPath(), new byte[] { 'I', 'D', '3', 7 });
		Activity a = Robolectric.buildActivity(SevMessageActivity.class,
				new Intent().putExtra("sex", 1).putExtra("sceneId", 11).putExtra("blessType", 0)).setup().get();
		click(a, R.id.button_base_right);
		assertEquals("请输入收礼人姓名哦~", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.editText_name)).setText("小明");
		((EditText) a.findViewById(R.id.editText_message)).setText("生日快乐");
		assertEquals("4/50", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		StubServer.Blessing b = generated(a, R.id.button_base_right, userId);
		assertEquals(11, b.sceneId);
		assertEquals("小明 生日快乐", b.toName + " " + b.toMessage);
		uploaded("voice.mp3", b.voicePath);
		uploaded("image.png", b.imagePath);
	}
}
