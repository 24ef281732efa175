/*
 * Drives MessageMainActivity's two tabs, news in home1 and shipping notices in home2, each a
 * pull-to-refresh list read through GiftCardAllActivityTest's rows and row. The first test opens
 * one item from each tab and checks that the server recorded both as read. The second makes eleven
 * shipped orders and takes the lists through a server outage, being offline, a second page, an
 * empty third pull, a reload and an order whose logistics lacks its first field.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.bless;
import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.row;
import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Messages: a news item and a shipping notice open their pages and are marked read on the server. */
@RunWith(RobolectricTestRunner.class)
public class MessageMainActivityTest {

	/**
	 * The tab's view holds the pull-to-refresh wrapper, and the rows live in its inner ListView.
	 */
	private static ListView list(Fragment tab) {
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void newsAndLogisticsOpenAndAreMarkedRead() throws Exception {
		int user = Stand.signIn("13914000003");
		String orderNum = Stand.post(Constants.TRANSACTION_BUILD, null, "userId", "" + user, "goodsId", "1",
				"goodsQuantity", "1", "blessingId", "" + bless(user, 1, "妈妈", null), "receive_name", "张三",
				"receive_add", "北京市朝阳区", "receive_phone", "13900000000", "receive_zipcode", "100000")
				.getJSONObject("data").getString("orderNum");
		StubServer server = Stand.server();
		server.markPaid(orderNum);
		server.ship(orderNum, "顺丰速运", "SF1001");

		MessageMainActivity main = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
		// The stub's news gives three rows, with 母亲节礼品上新 at the top.
		ListView news = list(main.home1);
		Stand.waitUntil(() -> rows(news) == 3);
		assertEquals("母亲节礼品上新", row(news, 0, R.id.tv_news_tittle));
		// Position 1 is data row 0 after the header, and its page URL ends in /news/3.
		news.performItemClick(null, 1, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("detailUrl").endsWith("/news/3"));

		// Tapping the second tab moves the ViewPager to page 1.
		main.findViewById(R.id.layout_tab_message2).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
		ListView logistics = list(main.home2);
		Stand.waitUntil(() -> rows(logistics) == 1);
		assertEquals("送给妈妈的礼物", row(logistics, 0, R.id.tv_tittle_wuliu));
		logistics.performItemClick(null, 1, 0);
		Intent track = shadowOf(main).getNextStartedActivity();
		assertEquals(LogisticsActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(orderNum, track.getStringExtra("orderNum"));

		// The test waits until the server holds two reads for the user, then compares them as a
		// set: news:3 and order: followed by the order's id.
		Stand.waitUntil(() -> server.reads(user).size() == 2);
		assertEquals(Set.of("news:3", "order:" + server.order(orderNum).id), server.reads(user));
	}

	@Test
	public void failedOfflineAndEmptyPullsKeepTheListsAndTheirPage() throws Exception {
		int[] buyer = TransactionOKActivityTest.buyer("13914000006");
		StubServer server = Stand.server();
		// Eleven paid and shipped orders give a first page of ten and a second page of one.
		String[] orders = new String[11];
		for (int i = 0; i < orders.length; i++) {
			orders[i] = TransactionOKActivityTest.order(buyer);
			server.markPaid(orders[i]);
			server.ship(orders[i], "顺丰速运", "SF" + i);
		}
		MessageMainActivity main = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
		View news = main.home1.getView(), logistics = main.home2.getView();
		PullToRefreshListView newsPull = news.findViewById(R.id.pull_refresh_list);
		PullToRefreshListView pull = logistics.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		Stand.waitUntil(() -> rows(list) == 10 && rows(newsPull.getRefreshableView()) == 3);

		// With the server down, the failed news pull shows the no-network layout, and the failed
		// logistics pull stops refreshing without showing the no-data layout.
		server.down(true);
		Stand.pull(newsPull, false);
		Stand.waitUntil(() -> news.findViewById(R.id.layout_nonet).getVisibility() == View.VISIBLE);
		Stand.pull(pull, true);
		Stand.waitUntil(() -> !pull.isRefreshing());
		server.down(false);
		assertEquals("false " + View.GONE + " " + View.GONE, newsPull.isRefreshing() + " "
				+ news.findViewById(R.id.progressBar).getVisibility() + " "
				+ logistics.findViewById(R.id.layout_nodata_messgae).getVisibility());
		// While offline, the pull never enters the refreshing state.
		Stand.online(false);
		Stand.pull(pull, true);
		assertFalse(pull.isRefreshing());
		// Back online, the pull with true brings the eleventh row; the next one finds nothing and
		// shows 没有数据.
		Stand.online(true);
		Stand.pull(pull, true);
		Stand.waitUntil(() -> rows(list) == 11);
		Stand.pull(pull, true);
		Stand.waitUntil(() -> !pull.isRefreshing());
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, logistics.findViewById(R.id.progressBar).getVisibility());
		// The no-network retry button loads from the first page again, back to ten rows.
		logistics.findViewById(R.id.btn_nonet).performClick();
		Stand.waitUntil(() -> rows(list) == 10);

		// Replaces order 9's logistics with one whose first field is null, keeping its number and
		// steps; after the next refresh the list must hold one row, and showing must count one
		// title view.
		StubServer.Order bad = server.order(orders[9]);
		bad.logistics = new StubServer.Logistics(null, "SF9", bad.logistics.steps());
		Stand.pull(pull, false);
		Stand.waitUntil(() -> rows(list) == 1);
		assertEquals(1, Stand.showing(list, R.id.tv_tittle_wuliu));
	}
}
