/*
 * Runs the recorder screen through its photo filters, a held voice take, playback and saving. It
 * also provides the helpers that SevMainActivityTest and SevMessageActivityTest import. photo
 * writes a gradient image and microphone feeds a generated tone to the audio source. touch and
 * pick drive the screen through its views, and plays, players and released check the media
 * players. The helpers idle the main looper so that posted work runs before the next assertion.
 * Takes run in real time, which is why the tests sleep and poll with Stand.waitUntil.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 8: filters on the photo, a held voice of 5 s or more as MP3, played back and saved. */
@RunWith(RobolectricTestRunner.class)
public class SevRecoderActivityTest {

	/**
	 * Files the screens exchange here are addressed under /lxq/ in external storage, so
	 * lxq("voice.mp3") ends in /lxq/voice.mp3.
	 */
	static String lxq(String name) {
		return Environment.getExternalStorageDirectory().getPath() + "/lxq/" + name;
	}

	/** A photo as the crop step leaves it in /lxq/image.png: a colour gradient. */
	static Bitmap photo(String path) throws Exception {
		// Every channel stays within 0..255 because x and y run only to 249. Pixel (100, 100) is
		// rgb(100, 100, 155), the point compared later after filtering.
		Bitmap b = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 250; x++) {
			for (int y = 0; y < 250; y++) {
				b.setPixel(x, y, Color.rgb(x, y, 255 - x));
			}
		}
		// Parent directories are made first so that a fresh /lxq/ or a capture path can be
		// written.
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return b;
	}

	/** The microphone: a tone at the real rate, 10 ms at a time. */
	static void microphone() {
		// Each read sleeps 10 ms and returns at most 441 samples, which is 44100 samples a second.
		// A sine with a 100-sample period then gives a 441 Hz tone of amplitude 8000.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupted read reports 0 samples instead of throwing.
					return 0;
				}
				// A smaller requested size caps the count, so the buffer is never overrun.
				int n = Math.min(size, 441);
				for (int i = 0; i < n; i++) {
					audioData[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI / 100));
				}
				return n;
			}
		});
	}

	static void touch(View view, int action) {
		// The event lands at (5, 5) inside the view. Idling the main looper runs whatever the
		// touch posted before the caller asserts.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on filter i of the strip. */
	static void pick(RecyclerView strip, int i) {
		// Scrolling first gets a holder bound for position i; findViewHolderForAdapterPosition
		// gives null for a position with no laid-out view.
		strip.scrollToPosition(i);
		shadowOf(Looper.getMainLooper()).idle();
		strip.findViewHolderForAdapterPosition(i).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Play: the player reads /lxq/voice.mp3 (as 5 s long) to its end. */
	static void plays(Activity a) {
		TextView info = a.findViewById(R.id.tv_record_info);
		// A declared 5000 ms duration lets the simulated player reach its end. Idling 6 s of
		// looper time passes the 5 s mark, and the status text switches to done.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lxq("voice.mp3")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		a.findViewById(R.id.layout_play).performClick();
		assertEquals("播放中...", info.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("播放完成", info.getText().toString());
	}

	/** The media players made from now on. */
	static List<ShadowMediaPlayer> players() {
		List<ShadowMediaPlayer> made = new ArrayList<>();
		// The listener collects the shadow of each player created after this call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
		return made;
	}

	static void released(List<ShadowMediaPlayer> made, int count) {
		// An exact count plus the END state for each player means every player made was released.
		assertEquals(count, made.size());
		for (ShadowMediaPlayer player : made) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	/**
	 * A recorder screen closed while playing back and in the middle of a take releases its players
	 * and ends the take, so the next one records.
	 */
	static void endsWithTheScreen(Class<? extends Activity> screen) throws Exception {
		// Two plays create two players. The ACTION_DOWN with no ACTION_UP leaves a take running
		// when the screen is torn down.
		microphone();
		List<ShadowMediaPlayer> made = players();
		ActivityController<? extends Activity> closed = Robolectric.buildActivity(screen).setup();
		plays(closed.get());
		plays(closed.get());
		touch(closed.get().findViewById(R.id.layout_recoder), MotionEvent.ACTION_DOWN);
		closed.pause().stop().destroy();
		released(made, 2);

		// On a fresh screen, a down followed at once by an up reaches the too-short toast, showing
		// a new take started and ended after the old one was cut off.
		View hold = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.layout_recoder);
		touch(hold, MotionEvent.ACTION_DOWN);
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短了！最少录制5s哦~", ShadowToast.getTextOfLatestToast());
		// the timing threads of these takes see the state only after their 200 ms sleep: let them end
		// before a next test's take sets it again
		Thread.sleep(400);
	}

	static Bitmap shown(Activity a) {
		// Returns the displayed bitmap object; filtering swaps in a new one, which the loop
		// detects by reference.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap();
	}

	@Test
	public void filtersVoiceAndSave() throws Exception {
		photo(lxq("image.png"));
		microphone();
		Activity a = Robolectric.buildActivity(SevRecoderActivity.class).setup().get();
		Bitmap original = shown(a);
		RecyclerView strip = a.findViewById(R.id.recycler_sevrecorder_lvj);
		// Twelve entries: position 0 shows the unfiltered photo, and positions 1 to 11 each apply
		// a filter.
		assertEquals(12, strip.getAdapter().getItemCount());
		for (int i = 1; i < 12; i++) {
			final Bitmap before = shown(a);
			pick(strip, i);
			// Filtering completes asynchronously, so the loop waits for the displayed bitmap
			// object to change before comparing pixels.
			Stand.waitUntil(() -> shown(a) != before);
			assertFalse("filter " + i, shown(a).sameAs(original));
		}
		pick(strip, 0);
		// Position 0 shows the original again without any wait.
		assertTrue(shown(a).sameAs(original));
		pick(strip, 1);
		Stand.waitUntil(() -> !shown(a).sameAs(original));
		Bitmap filtered = shown(a);

		View hold = a.findViewById(R.id.layout_recoder);
		TextView info = a.findViewById(R.id.tv_record_info);
		touch(hold, MotionEvent.ACTION_DOWN);
		// A 1 s hold is under the 5 s minimum, so the take is refused and no voice exists yet for
		// saving.
		Thread.sleep(1000);
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短了！最少录制5s哦~", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.button_base_right).performClick();
		assertEquals("请添加音频祝福哦~", ShadowToast.getTextOfLatestToast());
		// The 300 ms pause outlasts the 200 ms sleep of the refused take's timing thread before
		// the next take begins.
		Thread.sleep(300);

		touch(hold, MotionEvent.ACTION_DOWN);
		TextView seconds = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_recoding_time);
		// The hold lasts until the dialog's counter reads 5s, the shortest take that is accepted.
		Stand.waitUntil(() -> seconds.getText().toString().equals("5s"));
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals("录音时间为：5s", info.getText().toString());
		byte[] mp3 = Files.readAllBytes(new File(lxq("voice.mp3")).toPath());
		// Masking the low bit of the second byte accepts both 0xFFFA and 0xFFFB, the MPEG-1 Layer
		// III frame sync with or without CRC protection.
		assertEquals(0xFFFA, (mp3[0] & 0xFF) << 8 | (mp3[1] & 0xFE));
		assertTrue(mp3.length > 30000);
		// The raw capture no longer exists once the MP3 is written.
		assertFalse(new File(lxq("voice.raw")).exists());

		plays(a);

		a.findViewById(R.id.button_base_right).performClick();
		// 2011 is the result code set on save. The returned imagePath is the same /lxq/image.png,
		// now holding the filtered pixels rather than the original ones.
		assertEquals(2011, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(lxq("image.png"), result.getStringExtra("imagePath"));
		Bitmap saved = BitmapFactory.decodeFile(lxq("image.png"));
		assertEquals(filtered.getPixel(100, 100), saved.getPixel(100, 100));
		assertNotEquals(original.getPixel(100, 100), saved.getPixel(100, 100));
	}

	@Test
	public void takeAndPlayersEndWithTheScreen() throws Exception {
		endsWithTheScreen(SevRecoderActivity.class);
	}

	@Test
	public void takeThatCannotBeWrittenIsRefused() throws Exception {
		microphone();
		// /lxq is a file here, so the recorder cannot write under it.
		Files.write(new File(lxq("")).toPath(), new byte[0]);
		// lxq("") ends in /lxq/, which File reads as /lxq, so the empty file written above took
		// the directory's name.
		Activity a = Robolectric.buildActivity(SevRecoderActivity.class).setup().get();
		touch(a.findViewById(R.id.layout_recoder), MotionEvent.ACTION_DOWN);
		assertEquals("录音失败请重新录音", ShadowToast.getTextOfLatestToast());
		// After the failure, the recording dialog is not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
