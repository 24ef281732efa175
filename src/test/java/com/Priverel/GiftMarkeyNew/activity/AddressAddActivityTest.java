/*
 * Drives the add-address form from start to finish with Robolectric. Each screen is built from the
 * intent that the previous one started, and results are passed back by hand with receiveResult.
 * The test checks that the form refuses to save while fields are empty, builds the region through
 * three picks in AddressSubActivity, and saves. It then finds the address on the server and in the
 * list, edits its phone number, and checks that the server still holds one address with the new
 * number.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.AddressActivityTest.row;
import static com.Priverel.GiftMarkeyNew.activity.AddressActivityTest.rows;
import static com.Priverel.GiftMarkeyNew.activity.AddressActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Adding an address with a region from the shipped region database (AddressSubActivity), then editing it. */
@RunWith(RobolectricTestRunner.class)
public class AddressAddActivityTest {

	/**
	 * Scans the picker's rows for the one whose txtinfo text equals name and clicks its position.
	 * The test fails if no row matches.
	 */
	private static void pick(AddressSubActivity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.listView_address_sub);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.txtinfo))) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static void fill(AddressAddActivity form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	private static AddressAddActivity save(AddressAddActivity form) throws Exception {
		form.findViewById(R.id.btn_save).performClick();
		// Saving posts to the server, so the helper waits for the form to finish before checking
		// its result code 2001.
		Stand.waitUntil(form::isFinishing);
		assertEquals(2001, shadowOf(form).getResultCode());
		return form;
	}

	@Test
	public void addsAnAddressWithAPickedRegionAndEditsIt() throws Exception {
		int userId = Stand.signIn("13913100001");
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		Stand.waitUntil(() -> addresses.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		addresses.findViewById(R.id.btn_address_add).performClick();
		IntentForResult toAdd = shadowOf(addresses).getNextStartedActivityForResult();
		AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, toAdd.intent).setup().get();
		form.findViewById(R.id.btn_save).performClick();
		// Saving with every field empty only shows a toast.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.add_layout_diqu).performClick();
		IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
		AddressSubActivity picker = Robolectric.buildActivity(AddressSubActivity.class, toPicker.intent).setup().get();
		// The picker's first level lists four entries.
		assertEquals(4, ((ListView) picker.findViewById(R.id.listView_address_sub)).getAdapter().getCount());
		pick(picker, "浙江省");
		pick(picker, "杭州市");
		assertEquals("浙江省杭州市", ((TextView) picker.findViewById(R.id.tv_address_sub)).getText().toString());
		pick(picker, "西湖区");
		// The third pick, a district, closes the picker, and its result is fed to the form by
		// hand.
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("浙江省杭州市西湖区", text(form.getWindow().getDecorView(), R.id.tv_add_diqu));

		fill(form, R.id.choose_name_edt, "张三");
		fill(form, R.id.choose_mobile_edt, "13800000000");
		fill(form, R.id.edt_detail_zipcode, "310000");
		// Resetting drops the earlier toast with the same text, so the next assertion proves that
		// a new toast was shown.
		ShadowToast.reset();
		form.findViewById(R.id.btn_save).performClick();
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		fill(form, R.id.edt_detail_address, "文三路1号");
		save(form);
		List<StubServer.Address> stored = Stand.server().addresses(userId);
		assertEquals(1, stored.size());
		// The server keeps the region and the detail as one string, joined by commas.
		assertEquals("浙江省,杭州市,西湖区,文三路1号", stored.get(0).receive_add);
		// Passing result 2001 back makes the list load again and show the new address.
		shadowOf(addresses).receiveResult(toAdd.intent, 2001, shadowOf(form).getResultIntent());
		Stand.waitUntil(() -> rows(addresses) == 1);
		assertEquals("张三", text(row(addresses, 0), R.id.tv_name));

		row(addresses, 0).findViewById(R.id.layout_edit).performClick();
		IntentForResult toEdit = shadowOf(addresses).getNextStartedActivityForResult();
		AddressAddActivity edit = Robolectric.buildActivity(AddressAddActivity.class, toEdit.intent).setup().get();
		View shown = edit.getWindow().getDecorView();
		// The edit form's fields fill in after it opens, so the test waits for the name before
		// reading any field.
		Stand.waitUntil(() -> !text(shown, R.id.choose_name_edt).isEmpty());
		// In edit mode the region shows comma-separated with a trailing comma, unlike the joined
		// text after picking.
		assertEquals("浙江省,杭州市,西湖区,", text(shown, R.id.tv_add_diqu));
		assertEquals("文三路1号", text(shown, R.id.edt_detail_address));
		assertEquals("13800000000", text(shown, R.id.choose_mobile_edt));
		assertEquals("310000", text(shown, R.id.edt_detail_zipcode));
		fill(edit, R.id.choose_mobile_edt, "13900000000");
		save(edit);
		stored = Stand.server().addresses(userId);
		// There is still one address, because saving the edit changed the stored one instead of
		// adding another.
		assertEquals(1, stored.size());
		assertEquals("浙江省,杭州市,西湖区,文三路1号", stored.get(0).receive_add);
		assertEquals("张三", stored.get(0).receive_name);
		assertEquals("13900000000", stored.get(0).receive_phone);
		assertEquals("310000", stored.get(0).receive_zipcode);
	}
}
