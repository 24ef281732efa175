/*
 * Drives the order-confirmation screen against the server reached through Stand. buyer signs a
 * phone number in, saves a default address and creates a blessing. confirm opens the screen with
 * two chosen gifts, and pickAddress swaps the shown address for one returned by the address
 * picker. The first test checks that the default address loads and that a picked address replaces
 * it. It then checks that submitting builds a server order and starts the payment screen with that
 * order's number. The second test checks that submitting is refused without an address, then
 * without a blessing, and that the server holds no order for that user.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.Priverel.GiftMarkeyNew.bean.GiftInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Confirming an order: the default or a picked address, and the order built on the server. */
@RunWith(RobolectricTestRunner.class)
public class TransactionOKActivityTest {

	/** Signs a user in with a default address and a blessing to send; returns {userId, blessingId}. */
	static int[] buyer(String phone) throws Exception {
		// The returned user id is the key for every later post and for the server's orders lookup
		// in the tests.
		int user = Stand.signIn(phone);
		Stand.post(Constants.ADDRESS_ADD, null, "userId", "" + user, "receive_name", "张三", "receive_add", "北京市朝阳区",
				"receive_phone", "13800000001", "receive_zipcode", "100000");
		// The blessing id is read from the "data" object of the GIFT_INCREASE reply; the screen
		// needs it, since confirm(0) in the second test ends in the "choose a blessing card first"
		// refusal.
		return new int[] { user, Stand.post(Constants.GIFT_INCREASE, null, "userId", "" + user, "toName", "小美")
				.getJSONObject("data").getInt("id") };
	}

	/** Builds an unpaid order of gift 1 for a buyer, as this screen does; returns its number. */
	static String order(int[] buyer) throws Exception {
		// Posts the same address fields that buyer saved and one unit of goods id 1, then returns
		// the order number from the reply's "data". This lets a payment test open its screen
		// without going through confirmation.
		return Stand.post(Constants.TRANSACTION_BUILD, null, "userId", "" + buyer[0], "goodsId", "1", "goodsQuantity", "1",
				"blessingId", "" + buyer[1], "receive_name", "张三", "receive_add", "北京市朝阳区", "receive_phone",
				"13800000001", "receive_zipcode", "100000")
				.getJSONObject("data").getString("orderNum");
	}

	private static TransactionOKActivity confirm(int blessingId) {
		ArrayList<GiftInfo> gifts = new ArrayList<GiftInfo>();
		// The gift ids 1 and 3, in this order, are what the built order's orderInfo is later
		// checked against, and their names make up the expected orderName.
		gifts.add(new GiftInfo(1, 0, "玫瑰花束", 99f, 128, "", "/images/gift_red.png", new ArrayList<String>(), "", 0));
		gifts.add(new GiftInfo(3, 0, "毛绒小熊", 59.5f, 64, "", "/images/gift_green.png", new ArrayList<String>(), "", 0));
		Bundle chosen = new Bundle();
		chosen.putSerializable("chooseList", gifts);
		// setup() runs the lifecycle through resume, so the screen starts loading the default
		// address at once; the gift list travels as a Serializable under "chooseList".
		return Robolectric.buildActivity(TransactionOKActivity.class, new Intent().putExtras(chosen)
				.putExtra("totalMoney", 158.5f).putExtra("blessingId", blessingId)).setup().get();
	}

	private static String text(TransactionOKActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void pickAddress(TransactionOKActivity confirm) {
		confirm.findViewById(R.id.layout_add_select).performClick();
		// getNextStartedActivity consumes the picker intent, so the later wait for the payment
		// screen sees only the next start.
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("isClick", false));
		// The picked address reaches the screen's onActivityResult as an AddressInfo extra under
		// "addressInfo", with result code 2004.
		shadowOf(confirm).receiveResult(pick, 2004, new Intent().putExtra("addressInfo",
				new AddressInfo("上海市徐汇区", "李四", "13800000002", "200000")));
	}

	@Test
	public void theOrderIsBuiltWithTheGiftsTheBlessingAndThePickedAddress() throws Exception {
		int[] buyer = buyer("13912001");
		TransactionOKActivity confirm = confirm(buyer[1]);
		// The default address arrives from the server asynchronously, so the test polls until the
		// name shows before reading other fields.
		Stand.waitUntil(() -> text(confirm, R.id.tv_name_add).equals("张三"));
		assertEquals("北京市朝阳区", text(confirm, R.id.tv_add_tetail));
		assertEquals("共2件商品 合计:¥168.5", text(confirm, R.id.tv_goodz_num) + " " + text(confirm, R.id.tv_money_total));

		pickAddress(confirm);
		assertEquals("李四 13800000002 上海市徐汇区", text(confirm, R.id.tv_name_add) + " "
				+ text(confirm, R.id.tv_phone) + " " + text(confirm, R.id.tv_add_tetail));

		confirm.findViewById(R.id.btn_sevmain_add).performClick();
		// Building the order is a server round trip. peekNextStartedActivity waits without
		// consuming the intent, which the next line then takes.
		Stand.waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		StubServer.Order order = Stand.server().orders(buyer[0]).get(0);
		assertEquals(TransactionPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(order.orderNum, pay.getStringExtra("orderNum"));
		// orderName is each gift name followed by a comma, so two gifts give "玫瑰花束,毛绒小熊,".
		assertEquals("玫瑰花束,毛绒小熊, 168.5", pay.getStringExtra("orderName") + " " + pay.getStringExtra("totalMoney"));
		assertEquals("1 3", order.orderInfo.get(0).goodsId() + " " + order.orderInfo.get(1).goodsId());
		assertEquals(buyer[1], order.blessingInfo.blessingId());
		assertEquals("李四 上海市徐汇区 200000", order.addInfo.receive_name + " " + order.addInfo.receive_add + " "
				+ order.addInfo.receive_zipcode);
	}

	@Test
	public void anOrderNeedsAnAddressAndABlessing() throws Exception {
		int user = Stand.signIn("13912002");
		// A user with no saved address and blessing id 0: the screen toasts that there is no
		// default address and shows the add-address prompt instead.
		TransactionOKActivity confirm = confirm(0);
		Stand.waitUntil(() -> "暂无默认地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("添加收货地址", text(confirm, R.id.tv_add_tetail));
		confirm.findViewById(R.id.btn_sevmain_add).performClick();
		// Without an address the submit is refused immediately, so no wait is needed here.
		assertEquals("请选择收货地址~", ShadowToast.getTextOfLatestToast());

		pickAddress(confirm);
		confirm.findViewById(R.id.btn_sevmain_add).performClick();
		// The blessing refusal is awaited because it appears later than the address one; either
		// way no order reaches the server.
		Stand.waitUntil(() -> "请先选择祝福卡".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Stand.server().orders(user).isEmpty());
	}
}
