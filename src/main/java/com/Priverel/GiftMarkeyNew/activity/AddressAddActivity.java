/*
 * Shows a form for a delivery address and posts it to the server, either as a new address or, when
 * started with addtype 1000, as an edit of an existing one whose details are first fetched and
 * filled in. The region comes from AddressSubActivity, which is started for a result and hands
 * back the province, city and district. These are kept in receive_ssq as a comma-joined prefix. On
 * save, the prefix and the typed detail are joined and the fields are checked for blanks before
 * the data is sent. A true status sets result code 2001 and closes the screen.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity implements View.OnClickListener {
	private AddressAddActivity mActivity;
	private EditText edtName, edtPhone, edtAddress, edtZipcode;
	private TextView tvDiQu;
	/**
	 * Values sent by addAddress. receive_ssq holds the region prefix in the form
	 * "province,city,district,", set by either updateUI or onActivityResult.
	 */
	private String receive_name = "", receive_phone = "", receive_add = "", receive_zipcode = "", receive_ssq = "";
	/**
	 * Shadows the field of the same name in BaseActivity, and onCreate assigns it again after
	 * super.onCreate.
	 */
	private MyAppliction myApp;
	/** 为1000，表示加载修改地址 */
	private int addtype;
	/**
	 * The create endpoint by default. onCreate switches it to the edit endpoint when addtype is
	 * 1000, and addAddress then also sends addressid as id.
	 */
	private String addUrl = Constants.ADDRESS_ADD;
	private int addressid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		myApp = (MyAppliction) getApplication();
		mActivity = this;
		TextView mTittle = (TextView) findViewById(R.id.tv_tittle);
		mTittle.setText("填写收货地址");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.add_layout_diqu).setOnClickListener(this);
		tvDiQu = (TextView) findViewById(R.id.tv_add_diqu);

		edtName = (EditText) findViewById(R.id.choose_name_edt);
		edtPhone = (EditText) findViewById(R.id.choose_mobile_edt);
		edtAddress = (EditText) findViewById(R.id.edt_detail_address);
		edtZipcode = (EditText) findViewById(R.id.edt_detail_zipcode);

		// Any value other than 1000 keeps the screen in add mode, including the default 1001 used
		// when the extra is absent.
		addtype = getIntent().getIntExtra("addtype", 1001);
		if (addtype == 1000) {
			addUrl = Constants.ADDRESS_EDIT;
			mTittle.setText("新增收货地址");
			addressid = getIntent().getIntExtra("addressid", 0);
			// The request is asynchronous, so updateUI fills the fields only when the response
			// arrives.
			getAddress(addressid);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.btn_save:
		case R.id.button_right:
			sureAdd();
			break;
		case R.id.add_layout_diqu:
			Intent intent = new Intent(AddressAddActivity.this, AddressSubActivity.class);
			intent.putExtra("subType", 1002);
			// The picker's answer comes back in onActivityResult with result code 2002.
			startActivityForResult(intent, 1002);
			break;
		default:
			break;
		}
	}

	/** 点击提交地址数据之前的一些判断 */
	private void sureAdd() {
		// A signed-out user is sent to login and nothing is posted. The typed text stays in the
		// form.
		if (myApp.isSignin()) {
			receive_name = edtName.getText().toString().trim();
			receive_phone = edtPhone.getText().toString().trim();
			// The region prefix is joined to the detail text with no separator. For example,
			// "A,B,C," and "Road 1" become "A,B,C,Road 1".
			receive_add = receive_ssq + edtAddress.getText().toString().trim();
			receive_zipcode = edtZipcode.getText().toString().trim();
			// receive_add equals receive_ssq only when the detail field is empty, so this check
			// also rejects a blank street address. For example, "A,B,C," plus "" gives "A,B,C,".
			if ("".equals(receive_name) || "".equals(receive_phone) || receive_add.equals(receive_ssq)
					|| "".equals(receive_zipcode)) {
				DialogUtils.showToast(this, "请填写完整信息");
			} else {
				addAddress();
			}
		} else {
			startActivity(new Intent(AddressAddActivity.this, LoginActivity.class));
		}
	}

	/** 请求地址详情数据 */
	private void getAddress(int address_id) {
		String url = Constants.ADDRESS_GET_DETAIL + "?userId=" + myApp.getUserData("userId", "") + "&id="
				+ address_id;
		AQuery aq = new AQuery(getApplicationContext());
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object != null) {
					try {
						// The message is shown whenever it is present, even when status turns out
						// false.
						if (object.has("message")) {
							DialogUtils.showToast(mActivity, object.getString("message"));
						}
						// A missing status makes getBoolean throw, and the catch below only logs
						// it, leaving the form unfilled.
						boolean statu = object.getBoolean("status");
						if (statu && object.has("data")) {
							JSONObject dataObject = object.getJSONObject("data");

							String province = "";
							String city = "";
							String district = "";
							String receive_add = dataObject.getString("receive_add");
							int address_id = dataObject.getInt("id");
							String receive_name = dataObject.getString("receive_name");
							String receive_zipcode = dataObject.getString("receive_zipcode");
							String receive_phone = dataObject.getString("receive_phone");
							// The stored address has the shape "province,city,district,detail".
							// For example, "P,C,D,Road 1" fills province P, city C and district D.
							// A string with no comma puts the whole text into province.
							String[] addSplit = receive_add.split(",");
							for (int i = 0; i < addSplit.length; i++) {
								switch (i) {
								case 0:
									province = addSplit[i];
									break;
								case 1:
									city = addSplit[i];
									break;
								case 2:
									district = addSplit[i];
									break;
								default:
									break;
								}
							}

							// The last part becomes the detail text: "Road 1" in the example
							// above, or the whole string when it has no comma.
							receive_add = addSplit[addSplit.length - 1];
							AddressInfo mAddressInfo = new AddressInfo(receive_add, receive_name, receive_phone,
									receive_zipcode);
							mAddressInfo.setAddress_id(address_id);
							mAddressInfo.setProvince(province);
							mAddressInfo.setDistrict(district);
							mAddressInfo.setCity(city);
							updateUI(mAddressInfo);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void updateUI(AddressInfo mAddressInfo) {
		// Rebuilding the prefix here lets a save made without re-picking the region keep the
		// loaded province, city and district.
		receive_ssq = mAddressInfo.getProvince() + "," + mAddressInfo.getCity() + "," + mAddressInfo.getDistrict()
				+ ",";
		receive_name = mAddressInfo.getName();
		receive_phone = mAddressInfo.getPhone();
		receive_add = mAddressInfo.getAddress();
		receive_zipcode = mAddressInfo.getPcode();
		tvDiQu.setText(receive_ssq + "");
		edtZipcode.setText(receive_zipcode + "");
		edtName.setText(receive_name + "");
		edtPhone.setText(receive_phone + "");
		edtAddress.setText(receive_add + "");
	}

	private void addAddress() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", myApp.getUserData("userId", ""));
		paramMap.put("receive_name", receive_name + "");
		paramMap.put("receive_add", receive_add + "");
		paramMap.put("receive_phone", receive_phone + "");
		paramMap.put("receive_zipcode", receive_zipcode + "");
		if (addtype == 1000) {
			paramMap.put("id", addressid + "");
		}
		AQuery aq = new AQuery(getApplicationContext());
		aq.ajax(addUrl, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					if (object == null) {
						DialogUtils.logE("addAddress", "null");
						// With no response body the screen still closes, but no result is set, so
						// the caller never sees code 2001.
						finish();
						return;
					}

					DialogUtils.logE("addAddress", object.toString());
					if (object.has("message") && !"".equals(object.getString("message"))) {
						DialogUtils.showToast(mActivity, object.getString("message"));
					}
					boolean statu = object.getBoolean("status");
					if (statu) {
						Intent data = new Intent();
						data.putExtra("result", "ok");
						// Code 2001 with result=ok tells the caller the save succeeded. On a false
						// status the screen stays open after any message toast.
						setResult(2001, data);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked here, not the request code 1002.
		if (resultCode == 2002 && null != data) {
			AddressInfo mAddressInfo = (AddressInfo) data.getSerializableExtra("subData");
			receive_ssq = mAddressInfo.getProvince() + "," + mAddressInfo.getCity() + "," + mAddressInfo.getDistrict()
					+ ",";
			// The label shows the picker's names joined with no separator, while receive_ssq keeps
			// the comma form used for saving. For example, names P, C and D give the label "PCD"
			// and the prefix "P,C,D,".
			tvDiQu.setText(mAddressInfo.getAddress());
		}
	}
}
