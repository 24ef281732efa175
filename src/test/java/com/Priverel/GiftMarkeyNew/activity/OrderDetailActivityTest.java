/*
 * Exercises the order detail screen against the stub server. Orders are made through
 * TransactionOKActivityTest's helpers and moved on with the server's markPaid and ship before a
 * screen is opened. The status line sits in the list header and the two action buttons sit below
 * the list. shown joins all three into one string, and waitUntil compares it until the load
 * settles. The tests check that each button changes the server's order status, that a refused
 * action leaves the screen as it was, and that a reload with no items clears the item rows.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** One order: its details, and cancel, remind to ship and confirm receipt on the server and on screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	private static OrderDetailActivity open(String orderNum) {
		return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderNum", orderNum))
				.setup().get();
	}

	/** The header's status line, then the buttons shown ("-" for a hidden one). */
	private static String shown(OrderDetailActivity detail) {
		// Takes the last header row, so the status row is found even when other headers come
		// before it. getView builds that row afresh from the adapter's current data.
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_list_orderdetail)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		View head = rows.getView(rows.getHeadersCount() - 1, null, list);
		StringBuilder all = new StringBuilder(((TextView) head.findViewById(R.id.txtinfo1)).getText());
		// The order is fixed, left button then right. An unpaid order reads as status, cancel,
		// pay.
		for (int id : new int[] { R.id.bt_order_wuliu, R.id.bt_order_sure1 }) {
			TextView button = detail.findViewById(id);
			all.append(" ").append(button.getVisibility() == View.VISIBLE ? button.getText() : "-");
		}
		return all.toString();
	}

	@Test
	public void anOrderIsCancelledRemindedAndReceived() throws Exception {
		int[] buyer = TransactionOKActivityTest.buyer("13912301");
		String unpaid = TransactionOKActivityTest.order(buyer), paid = TransactionOKActivityTest.order(buyer);
		StubServer server = Stand.server();
		server.markPaid(paid);

		OrderDetailActivity detail = open(unpaid);
		Stand.waitUntil(() -> shown(detail).equals("购买中 取消订单 支付"));
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_list_orderdetail)).getRefreshableView();
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The first footer sits at getCount minus the footer count, and the first item row sits at
		// the header count.
		View foot = rows.getView(rows.getCount() - rows.getFootersCount(), null, list);
		assertEquals("玫瑰花束 共1件商品 ¥109.0", ((TextView) rows.getView(rows.getHeadersCount(), null, list)
				.findViewById(R.id.tv_giftcard_detail)).getText() + " " + ((TextView) foot.findViewById(R.id.tv_good_num))
				.getText() + " " + ((TextView) foot.findViewById(R.id.tv_giftcard_zong)).getText());
		// On an unpaid order the right button starts the payment screen and passes the order
		// number.
		detail.findViewById(R.id.bt_order_sure1).performClick();
		assertEquals(unpaid, shadowOf(detail).getNextStartedActivity().getStringExtra("orderNum"));
		// On an unpaid order the left button cancels. After the dialog is confirmed, the screen
		// finishes with a toast and the server records the order as cancelled.
		detail.findViewById(R.id.bt_order_wuliu).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stand.waitUntil(detail::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(StubServer.CANCELLED, server.order(unpaid).orderStatus.status);

		OrderDetailActivity shipping = open(paid);
		Stand.waitUntil(() -> shown(shipping).equals("待发货 - 提醒发货"));
		// After the reminder, the right button is hidden too, so both buttons read as dashes.
		shipping.findViewById(R.id.bt_order_sure1).performClick();
		Stand.waitUntil(() -> shown(shipping).equals("已提醒发货 - -"));
		assertEquals(StubServer.REMINDED, server.order(paid).orderStatus.status);

		// The order is shipped on the server and a new screen is opened, so the shipped state
		// comes from a fresh load.
		server.ship(paid, "顺丰速运", "SF1003");
		OrderDetailActivity receiving = open(paid);
		Stand.waitUntil(() -> shown(receiving).equals("已发货 查询物流 确认收货"));
		receiving.findViewById(R.id.bt_order_wuliu).performClick();
		assertEquals(LogisticsActivity.class.getName(), shadowOf(receiving).getNextStartedActivity().getComponent()
				.getClassName());
		receiving.findViewById(R.id.bt_order_sure1).performClick();
		Stand.waitUntil(() -> shown(receiving).equals("已收货 查询物流 -"));
		assertEquals(StubServer.RECEIVED, server.order(paid).orderStatus.status);
	}

	@Test
	public void anActionTheOrderHasOutgrownGetsTheServersRefusal() throws Exception {
		int[] buyer = TransactionOKActivityTest.buyer("13912302");
		String paid = TransactionOKActivityTest.order(buyer);
		StubServer server = Stand.server();
		server.markPaid(paid);
		OrderDetailActivity detail = open(paid);
		Stand.waitUntil(() -> shown(detail).equals("待发货 - 提醒发货"));
		// Shipping after the screen has loaded leaves the screen offering a reminder the server
		// now refuses. The server's refusal arrives as a toast, and the status line stays as it
		// was.
		server.ship(paid, "顺丰速运", "SF1004");
		detail.findViewById(R.id.bt_order_sure1).performClick();
		Stand.waitUntil(() -> "订单当前不能提醒发货".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(detail).startsWith("待发货"));
	}

	@Test
	public void aReloadWithoutItemsTakesTheShownRowsAway() throws Exception {
		String orderNum = TransactionOKActivityTest.order(TransactionOKActivityTest.buyer("13912303"));
		PullToRefreshListView pull = open(orderNum).findViewById(R.id.pull_list_orderdetail);
		Stand.waitUntil(() -> pull.findViewById(R.id.tv_giftcard_detail) != null);
		// Empties the order's items on the server and then pulls with false, where the list test
		// pulls up with true. The reload returns no items, so the old item row must disappear
		// rather than stay.
		Stand.server().order(orderNum).orderInfo.clear();
		Stand.pull(pull, false);
		Stand.waitUntil(() -> !pull.isRefreshing());
		assertNull(pull.findViewById(R.id.tv_giftcard_detail));
	}
}
