/*
 * Drives the password list screen under Robolectric against the stub server. Blessings are created
 * for a signed-in user, the activity is built, and the checks read rows from the ListView inside
 * each tab's fragment. The first test runs in a fixed order: the done tab, then the draft tab,
 * then back to done for a batch delete. That last step relies on the done list still holding its
 * three rows. The second test pages eleven done blessings through offline, server-down, successful
 * and empty pull-ups. Every check that depends on a server reply polls with Stand.waitUntil.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.bless;
import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.row;
import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My passwords: done and draft blessings, each opens; several chosen ones are deleted. */
@RunWith(RobolectricTestRunner.class)
public class MimaListActivityTest {

	/**
	 * Looks the fragment up by its tag (TAG1 for done, TAG2 for drafts, as the tests use them) and
	 * unwraps the pull-to-refresh view to its inner ListView. The fragment must already be
	 * attached, or findFragmentByTag returns null and this throws.
	 */
	private static ListView list(MimaListActivity mima, String tag) {
		View page = mima.getSupportFragmentManager().findFragmentByTag(tag).getView();
		return ((PullToRefreshListView) page.findViewById(R.id.listView_adress_my)).getRefreshableView();
	}

	@Test
	public void doneAndDraftBlessingsOpenAndChosenOnesAreDeleted() throws Exception {
		int user = Stand.signIn("13914000002");
		// Three finished blessings (second argument 1) and then one draft (0). The done list shows
		// the newest first, so second, the last one made, heads it.
		int kept = bless(user, 1, "爸爸", null), first = bless(user, 1, "妈妈", null), second = bless(user, 1, "姐姐", null);
		int draft = bless(user, 0, "弟弟", null);
		MimaListActivity mima = Robolectric.buildActivity(MimaListActivity.class).setup().get();
		ListView done = list(mima, "TAG1");
		Stand.waitUntil(() -> rows(done) == 3);
		assertEquals("TO: 姐姐", row(done, 0, R.id.tv_towho));
		assertEquals(XiaoQianUtils.updateMima(second), row(done, 0, R.id.tv_bless_mima));
		// Position 0 belongs to the list's header, as the i + 1 in the delete loop also shows.
		// Position 1 is therefore the first data row, the blessing second.
		done.performItemClick(null, 1, 0);
		Intent open = shadowOf(mima).getNextStartedActivity();
		assertEquals(GiftCardDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(second, ((BlessingInfo) open.getSerializableExtra("blessingInfo")).getBlessId());

		// Switches to the draft tab. The looper is idled so the fragment change is committed
		// before TAG2 is looked up.
		mima.findViewById(R.id.layout_tab_mima).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView drafts = list(mima, "TAG2");
		Stand.waitUntil(() -> rows(drafts) == 1);
		assertEquals("继续编辑", row(drafts, 0, R.id.tv_bless_mim_orjx));
		drafts.performItemClick(null, 1, 0);
		Intent edit = shadowOf(mima).getNextStartedActivity();
		assertEquals(SevBlessActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(draft, edit.getIntExtra("blessId", 0));

		// Tapping the tab again returns to the done list, and the right title-bar button turns on
		// delete mode with the bottom bar visible. Confirming with nothing ticked only shows a
		// toast.
		mima.findViewById(R.id.layout_tab_mima).performClick();
		mima.findViewById(R.id.button_base_right).performClick();
		View page = mima.getSupportFragmentManager().findFragmentByTag("TAG1").getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
		page.findViewById(R.id.btn_delete_sure).performClick();
		assertEquals("请选择要删除的密码", ShadowToast.getTextOfLatestToast());
		// Ticks adapter positions 1 and 2, which are second and first, the two newest, and leaves
		// kept. Clicking these freshly built row views still counts, as the delete that follows
		// proves.
		for (int i = 0; i < 2; i++) {
			done.getAdapter().getView(i + 1, null, done).findViewById(R.id.layout_delete_choose).performClick();
		}
		page.findViewById(R.id.btn_delete_sure).performClick();
		Stand.waitUntil(() -> rows(done) == 1);
		assertEquals("TO: 爸爸", row(done, 0, R.id.tv_towho));
		List<Integer> left = new ArrayList<>();
		for (StubServer.Blessing b : Stand.server().blessings(user)) {
			left.add(b.id);
		}
		// The server keeps the oldest done blessing and the draft, which a delete from the done
		// tab does not touch.
		assertEquals(Arrays.asList(kept, draft), left);
	}

	@Test
	public void anOfflineFailedOrEmptyPullUpEndsAndKeepsItsPage() throws Exception {
		int user = Stand.signIn("13914000005");
		// Eleven blessings: the first load shows ten, which leaves exactly one for a pull-up to
		// add.
		for (int i = 0; i < 11; i++) {
			bless(user, 1, "朋友" + i, null);
		}
		MimaListActivity mima = Robolectric.buildActivity(MimaListActivity.class).setup().get();
		View page = mima.getSupportFragmentManager().findFragmentByTag("TAG1").getView();
		PullToRefreshListView pull = page.findViewById(R.id.listView_adress_my);
		Stand.waitUntil(() -> rows(pull.getRefreshableView()) == 10);
		// While offline, the pull-up ends at once, so isRefreshing is already false straight after
		// the pull.
		Stand.online(false);
		Stand.pull(pull, true);
		assertFalse(pull.isRefreshing());
		Stand.online(true);
		// With the server down the request fails. The progress bar going away marks the end of the
		// attempt, and the ten rows stay.
		Stand.server().down(true);
		Stand.pull(pull, true);
		Stand.waitUntil(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		Stand.server().down(false);
		assertFalse(pull.isRefreshing());
		// A working pull-up appends the eleventh row. One more finds nothing and ends with the
		// no-data toast.
		Stand.pull(pull, true);
		Stand.waitUntil(() -> rows(pull.getRefreshableView()) == 11);
		Stand.pull(pull, true);
		Stand.waitUntil(() -> !pull.isRefreshing());
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}
}
