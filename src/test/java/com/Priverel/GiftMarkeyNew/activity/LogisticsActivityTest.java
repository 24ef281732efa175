/*
 * Builds a paid, shipped and received order, opens LogisticsActivity for its order number, and
 * checks the header fields and the two tracking entries. The order comes from
 * TransactionOKActivityTest's buyer and order helpers. The server's markPaid and ship set its
 * state before the receipt is posted.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** An order's logistics: the courier, waybill and status, and each tracking entry. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsActivityTest {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aShippedOrderShowsItsTrackingEntries() throws Exception {
		String orderNum = TransactionOKActivityTest.order(TransactionOKActivityTest.buyer("13912401"));
		StubServer server = Stand.server();
		server.markPaid(orderNum);
		server.ship(orderNum, "顺丰速运", "SF1005");
		// After the receipt is posted the status reads 已签收, and the second tracking entry appears.
		Stand.post(Constants.TRANSACTION_RECEIVED, null, "orderNum", orderNum);

		LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class,
				new Intent().putExtra("orderNum", orderNum)).setup().get();
		ListView list = screen.findViewById(R.id.listView_logistics);
		// Waits for the list's adapter to be set before reading any views.
		Stand.waitUntil(() -> list.getAdapter() != null);
		View all = screen.getWindow().getDecorView();
		assertEquals("已签收 顺丰速运 SF1005 400-000-0000", text(all, R.id.tv_logistics_status) + " "
				+ text(all, R.id.tv_logistics_name) + " " + text(all, R.id.tv_logistics_num) + " "
				+ text(all, R.id.tv_logistics_phone));
		ListAdapter entries = list.getAdapter();
		assertEquals(2, entries.getCount());
		assertEquals("卖家已发货，顺丰速运 运单号 SF1005", text(entries.getView(0, null, list), R.id.txttitle));
		assertEquals("已签收，感谢使用礼小签", text(entries.getView(1, null, list), R.id.txttitle));
	}
}
