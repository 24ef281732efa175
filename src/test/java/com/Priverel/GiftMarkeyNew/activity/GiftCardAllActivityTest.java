/*
 * Drives the gift-card screens through Robolectric against the stub server. Blessings are made on
 * the server with bless, then GiftCardAllActivity's paged list is read through rows and row. One
 * card is opened in GiftCardDetailActivity, and a received blessing is shown in
 * GiftCardScanActivity. Voice playback is checked by registering the media URL with
 * ShadowMediaPlayer before the play tap and catching the created player through a create listener.
 * Each test's later steps rely on the state the earlier ones left, so their order matters.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** My gift cards: the list pages, a card opens, plays its voice, is shared and sends a gift; a received one plays. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardAllActivityTest {

	/** A blessing of the user made on the server (OperationType 1 generated, 0 draft), with a file if named. */
	static int bless(int userId, int operationType, String toName, String fileName) throws Exception {
		// Posts the form fields as name/value pairs to Constants.GIFT_INCREASE and returns the new
		// blessing's id, read from data.id; a null fileName sends no file.
		return Stand.post(Constants.GIFT_INCREASE, fileName, "userId", "" + userId, "OperationType", "" + operationType,
				"toName", toName, "toMessage", "生日快乐", "blessingName", "生日祝福", "sceneId", "1", "modelType", "1")
				.getJSONObject("data").getInt("id");
	}

	/** The data rows a pull-to-refresh list shows (without its header and footer). */
	static int rows(ListView list) {
		// Subtracts the header and footer views from the adapter count; with one header, one
		// footer and ten blessings the adapter reports 12 and this returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of a view in data row i of a pull-to-refresh list. */
	static String row(ListView list, int i, int id) {
		// Position i + 1 skips the single header view, so data row 0 is adapter position 1; each
		// call builds a new row view rather than reading one on screen.
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Reads the text of the TextView with that id in the activity's layout.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The ten blessings made before the voiced one put the voiced card in row 0, since the list
	 * shows the last made first. With pages of ten, the eleventh, 朋友1, comes only on the first
	 * pull up, and a second pull adds nothing.
	 */
	@Test
	public void listPagesAndACardPlaysSharesAndSendsAGift() throws Exception {
		int user = Stand.signIn("13914000001");
		for (int i = 1; i <= 10; i++) {
			bless(user, 1, "朋友" + i, null);
		}
		int voiced = bless(user, 1, "妈妈", "voice.mp3");
		// setup() takes the activity through create, start and resume before its list is read.
		GiftCardAllActivity all = Robolectric.buildActivity(GiftCardAllActivity.class).setup().get();
		PullToRefreshListView pull = all.findViewById(R.id.listView_adress_my);
		ListView list = pull.getRefreshableView();
		Stand.waitUntil(() -> rows(list) == 10);
		assertEquals("TO: 妈妈", row(list, 0, R.id.tv_towho));
		assertEquals(XiaoQianUtils.updateMima(voiced), row(list, 0, R.id.tv_bless_mima));
		all.refreshListener.onPullUpToRefresh(pull);
		Stand.waitUntil(() -> rows(list) == 11);
		assertEquals("TO: 朋友1", row(list, 10, R.id.tv_towho));
		// The third page has no rows, so the test waits for the progress bar to hide rather than
		// for a row count, then checks the count stayed at 11.
		all.refreshListener.onPullUpToRefresh(pull);
		Stand.waitUntil(() -> all.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(11, rows(list));

		// Position 1 is data row 0 after the header, the voiced card; the intent it starts is
		// replayed into GiftCardDetailActivity.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(all).getNextStartedActivity();
		ActivityController<GiftCardDetailActivity> screen = Robolectric.buildActivity(GiftCardDetailActivity.class, open).setup();
		GiftCardDetailActivity detail = screen.get();
		// The detail fields are read only once the screen's latest dialog has been dismissed.
		Stand.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(XiaoQianUtils.updateMima(voiced), text(detail, R.id.tv_gift_mima1));
		assertEquals("妈妈", text(detail, R.id.tv_gift_type1));
		assertEquals("生日快乐", text(detail, R.id.tv_gift_danjia1));

		// Builds the voice URL from the path in the intent's blessingInfo extra with pinImageUrl,
		// so the registered media info matches the data source the player is given.
		String voice = XiaoQianUtils.pinImageUrl(((BlessingInfo) open.getSerializableExtra("blessingInfo")).getVoicePath());
		// MediaInfo(1000, 0) gives the clip a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A one-element array lets the create-listener lambda hand back the player the screen
		// creates.
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		View play = detail.findViewById(R.id.layout_play);
		play.performClick();
		// The tap only starts preparing; the main looper must idle before the player reaches
		// STARTED and the play view hides.
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player[0]).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(View.GONE, play.getVisibility());
		// Pausing and stopping the screen while the clip plays brings the play view back.
		screen.pause().stop();
		assertEquals(View.VISIBLE, play.getVisibility());
		screen.restart().start().resume();
		play.performClick();
		// Idling for 2 seconds runs past the 1000 ms clip, so playback completes and the play view
		// shows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, play.getVisibility());

		// The right title button opens the share popup; the toast from its WeChat entry appears
		// only after the looper idles.
		detail.findViewById(R.id.button_base_right).performClick();
		assertTrue(detail.getPopupWindow().isShowing());
		detail.getPopupWindow().getContentView().findViewById(R.id.layout_share_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

		// Sending a gift opens GiftMarketActivity with this card's id in giftcardId.
		detail.findViewById(R.id.btn_send_gift).performClick();
		Intent gift = shadowOf(detail).getNextStartedActivity();
		assertEquals(GiftMarketActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals(voiced, gift.getIntExtra("giftcardId", 0));
	}

	/**
	 * With the server down, both the first load and a pull up fail, and the pull must end with the
	 * list not refreshing. Eleven blessings are then made, and the next pull returns only 朋友1.
	 * That is the second page of ten, so the failed pull did not move the page on.
	 */
	@Test
	public void aFailedPullStopsSpinningAndKeepsItsPage() throws Exception {
		Stand.server().down(true);
		GiftCardAllActivity all = Robolectric.buildActivity(GiftCardAllActivity.class).setup().get();
		PullToRefreshListView pull = all.findViewById(R.id.listView_adress_my);
		View bar = all.findViewById(R.id.progressBar);
		Stand.waitUntil(() -> bar.getVisibility() == View.GONE);
		// setRefreshing puts the list into its refreshing state, as a real pull would, before the
		// listener is called directly.
		pull.setRefreshing(false);
		all.refreshListener.onPullUpToRefresh(pull);
		Stand.waitUntil(() -> bar.getVisibility() == View.GONE);
		assertFalse(pull.isRefreshing());

		int user = Stand.signIn("13914000004");
		for (int i = 1; i <= 11; i++) {
			bless(user, 1, "朋友" + i, null);
		}
		all.refreshListener.onPullUpToRefresh(pull);
		Stand.waitUntil(() -> rows(pull.getRefreshableView()) == 1);
		assertEquals("TO: 朋友1", row(pull.getRefreshableView(), 0, R.id.tv_towho));
	}

	/**
	 * A blessing with a video path opens GiftVideoPlayActivity with the path prefixed by
	 * Constants.SERVER, while one with only a voice path plays on the same screen.
	 */
	@Test
	public void aReceivedBlessingShowsAndPlaysItsVideoOrVoice() {
		BlessingInfo received = new BlessingInfo(7, 1, 1, "", "/upload/image.png", "/upload/video.mp4", "小明",
				"新年快乐", "2016-05-01 10:00:00", 1, 1);
		GiftCardScanActivity scan = Robolectric.buildActivity(GiftCardScanActivity.class,
				new Intent().putExtra("blessingInfo", received)).setup().get();
		assertEquals("新年快乐", text(scan, R.id.editText_message));
		assertEquals("小明", text(scan, R.id.editText_name));
		// The video path is not empty here, so the play tap starts the video screen instead of
		// playing audio.
		scan.findViewById(R.id.layout_play).performClick();
		Intent video = shadowOf(scan).getNextStartedActivity();
		assertEquals(GiftVideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(Constants.SERVER + "/upload/video.mp4", video.getStringExtra("videoPath"));

		// Same fields, but with a voice path and an empty video path.
		BlessingInfo voiced = new BlessingInfo(8, 1, 1, "/upload/voice.mp3", "/upload/image.png", "", "小明",
				"新年快乐", "2016-05-01 10:00:00", 1, 1);
		ActivityController<GiftCardScanActivity> screen = Robolectric.buildActivity(GiftCardScanActivity.class,
				new Intent().putExtra("blessingInfo", voiced)).setup();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.SERVER + "/upload/voice.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		View play = screen.get().findViewById(R.id.layout_play);
		play.performClick();
		// A reported I/O error must show the network toast and leave the play view visible so the
		// user can tap again.
		shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals("网络连接失败，请重试....", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, play.getVisibility());
		// The second tap prepares the same registered URL; after idling, playback has started and
		// the view is hidden.
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, play.getVisibility());
		screen.pause().stop();
		assertEquals(View.VISIBLE, play.getVisibility());
	}
}
