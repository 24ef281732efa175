/*
 * Walks SevBlessActivity through making blessings with Robolectric. Helper methods answer each
 * screen it starts for a result (camera, album, crop, recorder, preview and video recorder): they
 * check the request code and feed a result back. The tests then check what reached the stub
 * server, and compare uploaded files byte for byte with the local ones. Every click helper idles
 * the main looper, so dialogs, popups and results are in place before the next step. setUp mounts
 * external storage and registers the media store provider before each test.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.lxq;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.photo;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.players;
import static com.Priverel.GiftMarkeyNew.activity.SevRecoderActivityTest.released;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.duanqu.qupai.sdk.android.QupaiRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** Job 7: a blessing made on SevBlessActivity, from a photo and voice or from a video. */
@RunWith(RobolectricTestRunner.class)
public class SevBlessActivityTest {

	/** The device's media store: a scan of a file (as the camera intent with a file Uri asks) gives its Uri. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Answers any call, whatever the method name, by wrapping the argument as a file Uri under
		 * EXTRA_STREAM. The other overrides do nothing and return null or zero.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A device with its storage mounted and a media store. */
	@Before
	public void setUp() {
		device();
	}

	static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under the real MediaStore authority, so the app's calls to that
		// authority reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next intent started for a result and fails unless its request code matches. The
	 * codes used here are 1 camera, 2 album, 3 crop, 4 video, 1011 recorder and 1012 preview.
	 */
	static IntentForResult next(Activity a, int requestCode) {
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	/** The crop screen: the picture at the Uri, cut to 250 x 250, returned inline as return-data asks. */
	static void crop(Activity a) {
		IntentForResult crop = next(a, 3);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Decodes the file the crop intent points at, so its data must be a file Uri whose path
		// exists.
		Bitmap cut = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.intent.getData().getPath()), 250, 250, true);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cut));
	}

	/** SevRecoderActivity's answer (its own test records it): a voice in /lxq/voice.mp3, result 2011. */
	static void recorder(Activity a, byte[] voice) throws Exception {
		IntentForResult rec = next(a, 1011);
		assertEquals(SevRecoderActivity.class.getName(), rec.intent.getComponent().getClassName());
		// The voice file is written before the result is delivered, so it is in place when the
		// activity handles that result.
		Files.write(new File(lxq("voice.mp3")).toPath(), voice);
		shadowOf(a).receiveResult(rec.intent, 2011, new Intent().putExtra("imagePath", lxq("image.png")));
	}

	/** Forgets the screens a started so far. */
	static void forget(Activity a) {
		// Empties the queue of started activities, so generated sees only the screen its own click
		// starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Clicks a row's item view by adapter position. The view holder exists only for rows that are
	 * laid out.
	 */
	static void clickRow(RecyclerView list, int position) {
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		idle();
	}

	static PopupWindow popup() {
		// The popup is the latest popup window recorded on the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void confirm(String message) {
		// Checks the newest dialog's message exactly before pressing its positive button.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The file in /lxq is what the server serves under path. */
	static void uploaded(String name, String path) throws Exception {
		// Fetches the file from the URL that pinImageUrl builds and compares its bytes with the
		// local copy.
		byte[] served = new URL(XiaoQianUtils.pinImageUrl(path)).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(new File(lxq(name)).toPath()), served);
	}

	/** The user's one blessing on the server. */
	static StubServer.Blessing only(int userId) throws Exception {
		// Fails unless the server holds exactly one blessing for the user.
		List<StubServer.Blessing> mine = Stand.server().blessings(userId);
		assertEquals(1, mine.size());
		return mine.get(0);
	}

	/** The button uploads; SevOKActivity opens with the new blessing's id. Returns its intent. */
	static Intent generated(Activity a, int button, int userId) throws Exception {
		forget(a);
		click(a, button);
		Intent[] ok = new Intent[1];
		Stand.waitUntil(() -> (ok[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(SevOKActivity.class.getName(), ok[0].getComponent().getClassName());
		// mimaID must equal the id of the user's only blessing, so this also fails if the server
		// holds more than one.
		assertEquals(only(userId).id, ok[0].getIntExtra("mimaID", -1));
		return ok[0];
	}

	/** SevBlessActivity editing a saved blessing. */
	static void edit(StubServer.Blessing b) {
		// Rebuilds the bean from the server record, so the activity receives both the id and the
		// full info.
		BlessingInfo info = new BlessingInfo(b.id, b.userId, b.sceneId, b.voicePath, b.imagePath, b.videoPath, b.toName,
				b.toMessage, b.createTime, b.modelType, b.OperationType);
		Robolectric.buildActivity(SevBlessActivity.class,
				new Intent().putExtra("blessId", b.id).putExtra("blessingInfo", info)).setup().get();
	}

	/** The attachment's button opens its preview. */
	static Activity preview(Activity a, int button, int blessType) {
		// blessType 0 is passed for a photo preview and 2 for a video preview.
		click(a, button);
		IntentForResult preview = next(a, 1012);
		assertEquals(blessType, preview.intent.getIntExtra("blessType", -1));
		// The preview screen is built from the same intent, so callers can pass its result back to
		// the blessing screen.
		return Robolectric.buildActivity(SevScanPVActivity.class, preview.intent).setup().get();
	}

	static String row(RecyclerView list, int position) {
		// Reads the label by child index, which matches the adapter position only while every row
		// is laid out.
		return ((TextView) list.getChildAt(position).findViewById(R.id.textView)).getText().toString();
	}

	@Test
	public void photoAndVoiceBlessingIsGenerated() throws Exception {
		int userId = Stand.signIn("13911000001");
		Activity a = Robolectric.buildActivity(SevBlessActivity.class).setup().get();
		RecyclerView whois = a.findViewById(R.id.recycler_whois_content), ar = a.findViewById(R.id.recycler_choosear_content);
		// Waits for the lists to fill from the server: four who-is rows and two AR rows.
		Stand.waitUntil(() -> whois.getChildCount() == 4 && ar.getChildCount() == 2);
		assertEquals("女朋友 闪闪猫", row(whois, 0) + " " + row(ar, 1));
		// The who-is chooser is opened before row 1's label is checked. Row 1 is then picked in
		// each list.
		click(a, R.id.layout_bless_whois_choose);
		assertEquals("节日", row(whois, 1));
		clickRow(whois, 1);
		clickRow(ar, 1);
		((EditText) a.findViewById(R.id.editText_blessname)).setText("给小明");
		((EditText) a.findViewById(R.id.editText_toname)).setText("小明");
		((EditText) a.findViewById(R.id.editText_saywhat)).setText("生日快乐");
		// Submitting with text but no media is refused with a toast.
		click(a, R.id.layout_sevbless_sure);
		assertEquals("请再加点料吧", ShadowToast.getTextOfLatestToast());

		// The camera writes its photo where EXTRA_OUTPUT points.
		click(a, R.id.layout_addmore_photo);
		popup().getContentView().findViewById(R.id.relativeLayout_photo).performClick();
		// Request code 1 is the camera. The photo is written to the EXTRA_OUTPUT path before the
		// result arrives, as a camera app would do.
		IntentForResult camera = next(a, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(shot.getPath());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(a);
		// After cropping, the camera's output file has been removed.
		assertFalse(new File(shot.getPath()).exists());
		// The recorder's answer completes photo and voice, which selects image_4.
		recorder(a, new byte[] { 1, 2, 3 });
		assertTrue(a.findViewById(R.id.image_4).isSelected());

		// The preview offers to replace it; the album gives a file Uri.
		Activity scan = preview(a, R.id.layout_addmore_photo, 0);
		click(scan, R.id.layout_change);
		confirm("是否放弃已有的视频/图片祝福？");
		// The preview's result, confirming the replacement, makes the activity show the picker
		// popup again.
		shadowOf(a).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.relativeLayout_album).performClick();
		IntentForResult album = next(a, 2);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		String picked = RuntimeEnvironment.getApplication().getCacheDir() + "/picked.png";
		photo(picked);
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
		crop(a);
		// A different voice file replaces the first one before the blessing is generated.
		recorder(a, new byte[] { 'I', 'D', '3', 4, 5, 6 });

		Intent ok = generated(a, R.id.layout_sevbless_sure, userId);
		assertEquals("小明", ((BlessingInfo) ok.getSerializableExtra("blessingInfo")).getToName());
		StubServer.Blessing b = only(userId);
		// OperationType is 1 here, against 0 for the draft saved in the video test.
		assertEquals(1, b.OperationType);
		assertEquals(12, b.sceneId);
		assertEquals(1, b.sceneType);
		assertEquals(1, b.modelType);
		assertEquals("给小明 小明 生日快乐", b.blessingName + " " + b.toName + " " + b.toMessage);
		uploaded("voice.mp3", b.voicePath);
		uploaded("image.png", b.imagePath);

		// An upload that fails (the voice is gone) says so; cleared attachments are asked for again.
		new File(lxq("voice.mp3")).delete();
		click(a, R.id.layout_sevbless_sure);
		Stand.waitUntil(() -> "网络连接失败，请重试....".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Switching to video asks to clear the photo. Afterwards nothing is attached, so
		// submitting is refused again.
		click(a, R.id.layout_addmore_video);
		confirm("是否清除已添加的图片");
		click(a, R.id.layout_sevbless_sure);
		assertEquals("请再加点料吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewVoicePlaysAgainAfterAFailure() throws Exception {
		// The voice is registered as 5000 ms long, so idling 6 seconds lets the first play run to
		// its end.
		List<ShadowMediaPlayer> made = players();
		DataSource voice = DataSource.toDataSource(lxq("voice.mp3"));
		ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<SevScanPVActivity> scan = Robolectric.buildActivity(SevScanPVActivity.class,
				new Intent().putExtra("blessType", 0)).setup();
		click(scan.get(), R.id.layout_play);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The second play fails to load, and the play button stays visible so it can be tried
		// again.
		ShadowMediaPlayer.addException(voice, new IOException("gone"));
		click(scan.get(), R.id.layout_play);
		assertEquals(View.VISIBLE, scan.get().findViewById(R.id.layout_play).getVisibility());
		// The screen is torn down through pause, stop and destroy, after which two players are
		// expected to have been released.
		scan.pause().stop().destroy();
		released(made, 2);
	}

	@Test
	public void savedBlessingIsEditedWithItsOwnMedia() throws Exception {
		int userId = Stand.signIn("13911000004");
		// Creates a draft (0) whose voice is voice.mp3. The local file written next is what the
		// edit screen uploads, as the server copy then shows.
		GiftCardAllActivityTest.bless(userId, 0, "小刚", "voice.mp3");
		StubServer.Blessing b = only(userId);
		// A voice from an earlier recording is still there.
		new File(lxq("")).mkdirs();
		Files.write(new File(lxq("voice.mp3")).toPath(), new byte[] { 9, 9 });
		edit(b);
		Stand.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		uploaded("voice.mp3", b.voicePath);

		// A video path the server does not have makes loading fail with a toast, and the dialog
		// closes.
		b.videoPath = "/upload/gone.m4v";
		edit(b);
		Stand.waitUntil(() -> "数据获取失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void videoBlessingIsPreviewedAndSavedAsDraft() throws Exception {
		Stand.server();
		Activity a = Robolectric.buildActivity(SevBlessActivity.class).setup().get();
		// Saving while signed out still asks for confirmation, then shows a toast and opens login
		// with loginFrom 11. Signing in afterwards lets the same screen carry on.
		click(a, R.id.button_base_right);
		confirm("确认保存么？");
		assertEquals("请登录后继续操作", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(11, login.getIntExtra("loginFrom", 0));
		int userId = Stand.signIn("13911000002");

		// The recorder stand-in answers at once with a video and its thumbnail.
		click(a, R.id.layout_addmore_video);
		IntentForResult record = next(a, 4);
		// Only create is run on the recorder screen. Its result code and intent are handed
		// straight back to the blessing screen.
		Activity qupai = Robolectric.buildActivity(QupaiRecordActivity.class, record.intent).create().get();
		shadowOf(a).receiveResult(record.intent, shadowOf(qupai).getResultCode(), shadowOf(qupai).getResultIntent());
		assertTrue(a.findViewById(R.id.image_4).isSelected());

		Activity scan = preview(a, R.id.layout_addmore_video, 2);
		click(scan, R.id.layout_play);
		// Play on the preview starts GiftVideoPlayActivity, whose VideoView is pointed at
		// lxq/video.m4v and started.
		Intent play = shadowOf(scan).getNextStartedActivity();
		VideoView video = Robolectric.buildActivity(GiftVideoPlayActivity.class, play).setup().get().findViewById(R.id.videoView);
		assertEquals(lxq("video.m4v"), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		((EditText) a.findViewById(R.id.editText_toname)).setText("小红");
		click(a, R.id.button_base_right);
		confirm("确认保存么？");
		Stand.waitUntil(() -> "已成功保存到我的祝福库中".equals(ShadowToast.getTextOfLatestToast()));
		StubServer.Blessing b = only(userId);
		assertEquals(0, b.OperationType);
		assertEquals("小红", b.toName);
		uploaded("video.m4v", b.videoPath);
		uploaded("image.png", b.imagePath);

		// Saved again, it stays one blessing.
		click(a, R.id.button_base_right);
		// The second save updates the existing record instead of adding one, so only still finds a
		// single blessing with the same id.
		confirm("确认保存么？");
		Stand.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(b.id, only(userId).id);
	}
}
