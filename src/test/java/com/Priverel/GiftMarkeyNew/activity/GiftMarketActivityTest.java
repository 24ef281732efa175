/*
 * Exercises GiftMarketActivity and the gift detail screens against the stub server, which setUp
 * starts before each test. The first test picks gifts in the grid, edits the cart panel and checks
 * the intent handed to TransactionOKActivity. The second restarts the server on a temporary data
 * directory holding a gift list the market fails to read, and stops it again in finally. The third
 * opens a gift's details from the grid and by id.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.bean.GiftInfo;
import com.Priverel.GiftMarkeyNew.waterfall.WaterFall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gift market: gifts from the server, chosen into the cart, checked out; a gift's details. */
@RunWith(RobolectricTestRunner.class)
public class GiftMarketActivityTest {

	/**
	 * Starts the stub server before each test.
	 */
	@Before
	public void setUp() throws Exception {
		Stand.server();
	}

	/**
	 * Reads a TextView's text from a row view or from the window's decor view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chosenGiftsGoThroughTheCartToCheckout() throws Exception {
		// The giftcardId of 7 passed in comes back as blessingId on checkout.
		GiftMarketActivity market = Robolectric.buildActivity(GiftMarketActivity.class,
				new Intent().putExtra("sex", 0).putExtra("giftcardId", 7)).setup().get();
		View screen = market.getWindow().getDecorView();
		GridView grid = market.findViewById(R.id.gridView_market);
		// The default stub data gives four gifts, with 玫瑰花束 at ¥99.0 first.
		Stand.waitUntil(() -> grid.getAdapter().getCount() == 4);
		assertEquals("玫瑰花束", text(grid.getAdapter().getView(0, null, grid), R.id.tv_tittle));
		assertEquals("¥99.0", text(grid.getAdapter().getView(0, null, grid), R.id.tv_price));

		// Checking out with an empty cart only shows a toast.
		market.findViewById(R.id.btn_sevmain_add).performClick();
		assertEquals("请选择一个礼品", ShadowToast.getTextOfLatestToast());

		// Each select button comes from a newly built row view; tapping positions 2, 0 and 1 puts
		// three gifts in the cart.
		for (int position : new int[] { 2, 0, 1 }) {
			grid.getAdapter().getView(position, null, grid).findViewById(R.id.btn_gift_select).performClick();
		}
		assertEquals("已选择", text(grid.getAdapter().getView(1, null, grid), R.id.btn_gift_select));
		assertEquals("3", text(screen, R.id.tv_car_num));
		market.findViewById(R.id.layout_gift_car).performClick();
		assertEquals(View.VISIBLE, market.findViewById(R.id.layout_detail_car).getVisibility());
		ListAdapter cart = ((ListView) market.findViewById(R.id.listView_car)).getAdapter();
		// Deleting cart row 0 removes the gift at grid position 0. Its grid button goes back to
		// 选择, 草莓蛋糕 becomes cart row 0, and the total covers the two gifts left.
		cart.getView(0, null, null).findViewById(R.id.layout_delete).performClick();
		assertEquals("草莓蛋糕", text(cart.getView(0, null, null), R.id.tv_tittle_car));
		assertEquals("共¥227.5", text(screen, R.id.tv_money_total));
		assertEquals("选择", text(grid.getAdapter().getView(0, null, grid), R.id.btn_gift_select));

		// Checkout passes the two chosen gifts, the 227.5 total as a float and the blessing id.
		market.findViewById(R.id.btn_sevmain_add).performClick();
		Intent checkout = shadowOf(market).getNextStartedActivity();
		assertEquals(TransactionOKActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) checkout.getSerializableExtra("chooseList")).size());
		assertEquals(227.5f, checkout.getFloatExtra("totalMoney", 0), 0);
		assertEquals(7, checkout.getIntExtra("blessingId", 0));

		// Clearing the whole cart sets its counter back to 0.
		market.findViewById(R.id.layout_delete_all).performClick();
		assertEquals("0", text(screen, R.id.tv_car_num));
	}

	@Test
	public void aGiftThatDoesNotReadLeavesTheMarketAsItWasWithAMessage() throws Exception {
		// The temporary directory gets the stub's scenes, news and settings files, plus a two-gift
		// gifts.json whose second entry lacks the description field.
		Path data = Files.createTempDirectory("lxq-data");
		for (String file : new String[] { "scenes.json", "news.json", "settings.json" }) {
			Files.copy(Paths.get("stubs/data", file), data.resolve(file));
		}
		String gift = "{\"id\": %d, \"name\": \"玫瑰花束\", %s \"cover\": \"/images/gift_red.png\", \"images\": [],"
				+ " \"createTime\": \"2016-05-01 10:00:00\"}";
		// the second gift comes without its description
		Files.writeString(data.resolve("gifts.json"), "[" + String.format(gift, 1, "\"description\": \"红玫瑰\",") + ", "
				+ String.format(gift, 2, "") + "]");
		// Stops the running server and starts a new one with lxq.data set; the property is cleared
		// right after that start, so later server starts do not see it.
		Stand.stop();
		System.setProperty("lxq.data", data.toString());
		Stand.server();
		System.clearProperty("lxq.data");
		try {
			GiftMarketActivity market = Robolectric.buildActivity(GiftMarketActivity.class).setup().get();
			// The failed read shows the retry toast and leaves the grid empty.
			Stand.waitUntil(() -> "数据获取失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, ((GridView) market.findViewById(R.id.gridView_market)).getAdapter().getCount());
		} finally {
			Stand.stop();
		}
	}

	/**
	 * Clicking the first grid item passes its GiftInfo to GiftDetailActivity. Its list holds a
	 * head row with name, price and description, then two more rows. GiftDetailActivityNew, opened
	 * with giftId 3, puts one item in each of its first two waterfall columns.
	 */
	@Test
	public void aGiftShowsItsDetailsFromTheMarketAndById() throws Exception {
		GiftMarketActivity market = Robolectric.buildActivity(GiftMarketActivity.class).setup().get();
		GridView grid = market.findViewById(R.id.gridView_market);
		Stand.waitUntil(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent open = shadowOf(market).getNextStartedActivity();
		assertEquals("玫瑰花束", ((GiftInfo) open.getSerializableExtra("giftInfo")).getGiftname());
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, open).setup().get();
		ListAdapter list = ((ListView) detail.findViewById(R.id.gridview_gift)).getAdapter();
		View head = list.getView(0, null, null);
		assertEquals("玫瑰花束 ¥99.0 十一朵红玫瑰，附手写贺卡", text(head, R.id.tv_tittle) + " "
				+ text(head, R.id.tv_price) + " " + text(head, R.id.tv_gift_descrip));
		assertEquals(1 + 2, list.getCount());

		GiftDetailActivityNew byId = Robolectric.buildActivity(GiftDetailActivityNew.class,
				new Intent().putExtra("giftId", 3)).setup().get();
		// The WaterFall's first child is the view that holds the columns.
		ViewGroup columns = (ViewGroup) ((WaterFall) byId.findViewById(R.id.waterfall)).getChildAt(0);
		Stand.waitUntil(() -> ((ViewGroup) columns.getChildAt(0)).getChildCount() == 1);
		assertEquals(1, ((ViewGroup) columns.getChildAt(1)).getChildCount());
	}
}
