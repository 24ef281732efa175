/*
 * Robolectric tests of the address list against the test server. Each test signs in a new user,
 * adds addresses by posting straight to the server, then opens AddressActivity and waits for its
 * progress bar to go away before reading rows. Changes are checked both on screen and in the
 * server's stored list. The static helpers here are also used by AddressAddActivityTest.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My addresses (AddressActivity): list, set default, delete, pick one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
	/**
	 * Counts users across the tests, so each test signs in with its own number (13913000001,
	 * 13913000002 and so on). No test then sees addresses that an earlier one saved on the shared
	 * server.
	 */
	private static int users;
	private int userId;

	@Before
	public void signIn() throws Exception {
		userId = Stand.signIn("1391300" + String.format("%04d", ++users));
	}

	/** Saves an address for the user on the stand-in server, as AddressAddActivity posts it. */
	private void add(String name, String address) throws Exception {
		Stand.post(Constants.ADDRESS_ADD, null, "userId", "" + userId, "receive_name", name, "receive_add", address,
				"receive_phone", "13800000000", "receive_zipcode", "310000");
	}

	private List<StubServer.Address> stored() throws Exception {
		return Stand.server().addresses(userId);
	}

	static ListView list(AddressActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listView_adress_my)).getRefreshableView();
	}

	static int rows(AddressActivity activity) {
		// The wrapped adapter's count leaves out the header row, so this is the number of
		// addresses.
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Data row i as the list shows it (row 0 is the pull-down header). */
	static View row(AddressActivity activity, int i) {
		// A null convertView makes the adapter build a fresh row, so each call shows the adapter's
		// current data.
		return list(activity).getAdapter().getView(i + 1, null, list(activity));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private AddressActivity open(Intent intent, int rows) throws Exception {
		AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
		// The progress bar going to GONE marks the end of a load, and rows are read only after
		// that.
		Stand.waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(rows, rows(activity));
		return activity;
	}

	/** The list with two addresses saved: 张三's (the first, so the default), then 李四's. */
	private AddressActivity openWithTwo(Intent intent) throws Exception {
		add("张三", "浙江省,杭州市,西湖区,文三路1号");
		add("李四", "上海市,上海市,黄浦区,南京路2号");
		return open(intent, 2);
	}

	@Test
	public void listsTheAddressesWithTheDefaultMarked() throws Exception {
		AddressActivity empty = open(null, 0);
		assertEquals("无历史地址，请添加地址", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_no_address).getVisibility());

		AddressActivity activity = openWithTwo(null);
		View first = row(activity, 0), second = row(activity, 1);
		assertEquals("张三", text(first, R.id.tv_name));
		assertEquals("13800000000", text(first, R.id.tv_phone));
		assertEquals("浙江省,杭州市,西湖区,文三路1号", text(first, R.id.tv_address_detail));
		assertEquals("默认地址", text(first, R.id.tv_moren));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_moren_red).getVisibility());
		assertEquals("李四", text(second, R.id.tv_name));
		assertEquals("设成默认地址", text(second, R.id.tv_moren));
		assertEquals(View.GONE, second.findViewById(R.id.tv_moren_red).getVisibility());
	}

	@Test
	public void setsAnotherAddressAsDefault() throws Exception {
		AddressActivity activity = openWithTwo(null);
		row(activity, 1).findViewById(R.id.layout_moren).performClick();
		// The toast and the row's new label can appear at different times, so each one is waited
		// for on its own.
		Stand.waitUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		Stand.waitUntil(() -> "默认地址".equals(text(row(activity, 1), R.id.tv_moren)));
		assertEquals("设成默认地址", text(row(activity, 0), R.id.tv_moren));
		// On the server, the old default's mainType drops to 0 and the new default's becomes 1.
		assertEquals(0, stored().get(0).mainType);
		assertEquals(1, stored().get(1).mainType);
	}

	@Test
	public void deletesAnAddressAfterAsking() throws Exception {
		AddressActivity activity = openWithTwo(null);
		row(activity, 0).findViewById(R.id.layout_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除本条地址？", shadowOf(dialog).getMessage().toString());
		// Nothing is deleted until the positive button of the confirm dialog is pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stand.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		Stand.waitUntil(() -> rows(activity) == 1);
		assertEquals("李四", text(row(activity, 0), R.id.tv_name));
		assertEquals(1, stored().size());
		assertEquals("李四", stored().get(0).receive_name);
	}

	@Test
	public void picksAnAddressForAnOrder() throws Exception {
		AddressActivity activity = openWithTwo(new Intent().putExtra("isClick", true));
		// Position 2 is the second address, one past the header. With isClick set, the click
		// finishes the screen with result code 2004 and puts the address in the extra addressInfo.
		list(activity).performItemClick(row(activity, 1), 2, 0);
		assertTrue(activity.isFinishing());
		assertEquals(2004, shadowOf(activity).getResultCode());
		AddressInfo picked = (AddressInfo) shadowOf(activity).getResultIntent().getSerializableExtra("addressInfo");
		// The picked address carries the id that the server stored for it.
		assertEquals(stored().get(1).id, picked.getAddress_id());
		assertEquals("李四", picked.getName());
		assertEquals("13800000000", picked.getPhone());
		assertEquals("上海市,上海市,黄浦区,南京路2号", picked.getAddress());
	}

	@Test
	public void aFailedPullDownEnds() throws Exception {
		AddressActivity activity = open(new Intent(), 0);
		PullToRefreshListView pull = activity.findViewById(R.id.listView_adress_my);
		// While the server is down, the pull's request fails, and the test checks that the refresh
		// still ends.
		Stand.server().down(true);
		Stand.pull(pull, false);
		Stand.waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// The server comes back before the assertion, so a failed check still leaves it up for
		// later tests.
		Stand.server().down(false);
		assertFalse(pull.isRefreshing());
	}
}
