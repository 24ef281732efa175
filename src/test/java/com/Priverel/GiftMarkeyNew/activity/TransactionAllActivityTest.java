/*
 * Builds orders in four states on the stub server, opens the order list screen and reads each of
 * its five tabs through the pager's fragments. page, row and shown reach into a tab's
 * PullToRefreshListView and render rows from its wrapped adapter, so the checks see status texts
 * and action buttons without scrolling. The first test checks which orders each tab lists and what
 * the row buttons start or change. The second drives offline, failing and empty pulls on the first
 * tab and checks how many rows remain.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My orders: five tabs, each listing the orders of its state, with the row actions. */
@RunWith(RobolectricTestRunner.class)
public class TransactionAllActivityTest {

	/**
	 * Null until a test builds the screen; page, row and shown all read through it.
	 */
	private TransactionAllActivity all;

	private ListView page(int index) {
		ViewPager pager = all.findViewById(R.id.vPager);
		// A tab's fragment comes from the pager's adapter, and its view holds the pull list.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
		return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private View row(int page, int position) {
		ListView list = page(page);
		// Because the list has header views, its adapter is a HeaderViewListAdapter. Asking the
		// wrapped adapter with a null convertView builds a fresh row for position, with no header
		// offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** The status texts of a page's rows, and the label of its tab. */
	private String shown(int index) {
		// Index 0 to 4 picks the tab whose label starts the string, in the order of the tabs on
		// screen.
		int tab = new int[] { R.id.layout_tab_order1, R.id.layout_tab_order2, R.id.layout_tab_order3,
				R.id.layout_tab_order4, R.id.layout_tab_order5 }[index];
		StringBuilder rows = new StringBuilder(((TextView) all.findViewById(tab)).getText() + ":");
		for (int i = 0; i < ((HeaderViewListAdapter) page(index).getAdapter()).getWrappedAdapter().getCount(); i++) {
			rows.append(" ").append(((TextView) row(index, i).findViewById(R.id.tv_giftcard_status)).getText());
		}
		// An empty page gives just the label and a colon, as in 待收货: with no space. The waits use
		// this to tell an empty page from a loaded one.
		return rows.toString();
	}

	private static String button(View row, int id) {
		TextView button = row.findViewById(id);
		// A hidden button reads as -, so a row's two actions always give two tokens.
		return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "-";
	}

	@Test
	public void eachTabListsTheOrdersOfItsStateWithTheirActions() throws Exception {
		int[] buyer = TransactionOKActivityTest.buyer("13912201");
		// Four orders by the same buyer. Marking three paid, shipping two and confirming receipt
		// of one leaves exactly one order in each state.
		String unpaid = TransactionOKActivityTest.order(buyer), paid = TransactionOKActivityTest.order(buyer);
		String shipped = TransactionOKActivityTest.order(buyer), received = TransactionOKActivityTest.order(buyer);
		StubServer server = Stand.server();
		for (String orderNum : new String[] { paid, shipped, received }) {
			server.markPaid(orderNum);
		}
		server.ship(shipped, "顺丰速运", "SF1001");
		server.ship(received, "顺丰速运", "SF1002");
		// The receipt post moves the last order, received, to the completed state.
		Stand.post(Constants.TRANSACTION_RECEIVED, null, "orderNum", received);

		all = Robolectric.buildActivity(TransactionAllActivity.class).setup().get();
		// Waits until the last tab holds at least one row, since an empty page's string has no
		// space.
		Stand.waitUntil(() -> shown(4).contains(" "));
		// The first tab lists the newest first, so the received order, created last, comes first.
		assertEquals("全部: 已收货 已发货 待发货 未付款", shown(0));
		assertEquals("待付款: 未付款", shown(1));
		assertEquals("待发货: 待发货", shown(2));
		assertEquals("待收货: 已发货", shown(3));
		assertEquals("已完成: 已收货", shown(4));
		// Read per tab: the to-pay row offers only pay, the to-ship row only remind, the
		// to-receive row both confirm and logistics, and the completed row neither.
		assertEquals("去付款 - 提醒发货 - 确认收货 物流 - -", button(row(1, 0), R.id.bt_order_sure1) + " "
				+ button(row(1, 0), R.id.bt_order_wuliu) + " " + button(row(2, 0), R.id.bt_order_sure1) + " "
				+ button(row(2, 0), R.id.bt_order_wuliu) + " " + button(row(3, 0), R.id.bt_order_sure1) + " "
				+ button(row(3, 0), R.id.bt_order_wuliu) + " " + button(row(4, 0), R.id.bt_order_sure1) + " "
				+ button(row(4, 0), R.id.bt_order_wuliu));

		all.findViewById(R.id.layout_tab_order3).performClick();
		// layout_tab_order3 is the third tab, so the pager moves to item 2.
		assertEquals(2, ((ViewPager) all.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(all.findViewById(R.id.layout_tab_order3).isSelected());

		// Position 1 is the first order because the list header takes position 0; that order is
		// the received one.
		page(0).performItemClick(null, 1, 0);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(received, detail.getStringExtra("orderNum"));
		row(1, 0).findViewById(R.id.bt_order_sure1).performClick();
		Intent pay = shadowOf(all).getNextStartedActivity();
		assertEquals(TransactionPayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay intent carries the order number, its name and the total as a string, here 109.0.
		assertEquals(unpaid + " 玫瑰花束; 109.0", pay.getStringExtra("orderNum") + " " + pay.getStringExtra("orderName")
				+ " " + pay.getStringExtra("totalMoney"));
		row(3, 0).findViewById(R.id.bt_order_wuliu).performClick();
		assertEquals(shipped, shadowOf(all).getNextStartedActivity().getStringExtra("orderNum"));

		// Reminding changes the row's status text in place, so the order stays on the to-ship tab
		// while the server records REMINDED.
		row(2, 0).findViewById(R.id.bt_order_sure1).performClick();
		Stand.waitUntil(() -> shown(2).equals("待发货: 已提醒发货"));
		assertEquals("提醒发货成功", ShadowToast.getTextOfLatestToast());
		assertEquals(StubServer.REMINDED, server.order(paid).orderStatus.status);
		row(3, 0).findViewById(R.id.bt_order_sure1).performClick();
		// Confirming receipt empties the to-receive tab, leaving only its label, and the server
		// marks the order RECEIVED.
		Stand.waitUntil(() -> shown(3).equals("待收货:"));
		assertEquals(StubServer.RECEIVED, server.order(shipped).orderStatus.status);
	}

	@Test
	public void failedOfflineAndEmptyPullsKeepTheListAndItsPage() throws Exception {
		int[] buyer = TransactionOKActivityTest.buyer("13912202");
		String[] orders = new String[11];
		for (int i = 0; i < orders.length; i++) {
			orders[i] = TransactionOKActivityTest.order(buyer);
		}
		StubServer server = Stand.server();
		// The newest order loses its blessing, so the top row shows an empty title.
		server.order(orders[10]).blessingInfo = null;
		all = Robolectric.buildActivity(TransactionAllActivity.class).setup().get();
		View tab = ((FragmentPagerAdapter) ((ViewPager) all.findViewById(R.id.vPager)).getAdapter()).getItem(0).getView();
		PullToRefreshListView pull = tab.findViewById(R.id.pull_refresh_list);
		// The first load shows 10 of the 11 orders.
		Stand.waitUntil(() -> rows(page(0)) == 10);
		assertEquals("", ((TextView) row(0, 0).findViewById(R.id.tv_giftcard_title)).getText());

		Stand.online(false);
		// Offline, the pull ends at once: the list is not refreshing right after the call.
		Stand.pull(pull, true);
		assertFalse(pull.isRefreshing());
		Stand.online(true);
		server.down(true);
		Stand.pull(pull, true);
		// With the server down, the no-network layout appears. The refresh stops and the progress
		// bar is gone.
		Stand.waitUntil(() -> tab.findViewById(R.id.layout_nonet).getVisibility() == View.VISIBLE);
		server.down(false);
		assertEquals("false " + View.GONE, pull.isRefreshing() + " " + tab.findViewById(R.id.progressBar).getVisibility());
		Stand.pull(pull, true);
		// With the server back, a pull takes the list from 10 rows to 11.
		Stand.waitUntil(() -> rows(page(0)) == 11);
		Stand.pull(pull, true);
		Stand.waitUntil(() -> !pull.isRefreshing());
		// A further pull ends with the no-data toast.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.btn_nonet).performClick();
		// The retry button reloads from the start, back to the first 10 rows.
		Stand.waitUntil(() -> rows(page(0)) == 10);

		server.order(orders[9]).orderPrice = null;
		Stand.pull(pull, false);
		// After orders[9] loses its price, a pull with false leaves the list at a single row.
		Stand.waitUntil(() -> rows(page(0)) == 1);
		assertEquals(1, Stand.showing(page(0), R.id.tv_giftcard_status));
	}
}
