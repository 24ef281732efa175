/*
 * Drives the order-confirmation step of a purchase. onCreate reads the chosen gifts, a starting
 * total and a blessing id from the launching intent, adds freight to the total when gifts are
 * present, fills the list, and asks the server for the user's default shipping address. The
 * address can be replaced by one picked in AddressActivity. When the user confirms, postAdd sends
 * the gifts and address to the order endpoint and opens TransactionPayActivity with the returned
 * order number, names and amount. The fields addressInfo, totalMoney and chooseLists are shared by
 * the network callbacks, the adapter and the click handler.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.Priverel.GiftMarkeyNew.bean.GiftInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionOKActivity extends BaseActivity implements
		OnClickListener {
	private View layout;
	private TransactionOKActivity mActivity;
	public static MyAppliction mApp;

	/**
	 * Starts at 10 and is added once to totalMoney in onCreate when the gift list is non-empty;
	 * getDefuFreight overwrites it with the server value.
	 */
	private float freight = 10f;
	private TextView mTotalView, mNumView, mAddressView, mNameView,
			mPhoneView, mfreightView;

	private AddressInfo addressInfo;
	private AQuery aq;
	private String default_url;
	private float totalMoney;
	private View layoutAddress, layoutUser;
	private ArrayList<GiftInfo> chooseLists = new ArrayList<GiftInfo>();
	private ListView mListView;
	private int blessingId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = getLayoutInflater().inflate(R.layout.activity_transaction_ok,
				null);
		setContentView(layout);

		mApp = (MyAppliction) getApplication();
		mActivity = this;
		aq = new AQuery(this);
		// When onlyCard is true, chooseLists keeps the empty list from its initializer, so the
		// adapter shows no rows and no freight is added below.
		boolean onlyCard = getIntent().getBooleanExtra("onlyCard", false);
		if (!onlyCard) {
			chooseLists = (ArrayList<GiftInfo>) getIntent().getExtras().getSerializable("chooseList");
		}
		// Falls back to 10 when the extra is absent; for example an extra of 25.0 with freight 10
		// becomes 35.0 and shows as "合计:¥35.0".
		totalMoney = getIntent().getFloatExtra("totalMoney", 10f);
		blessingId = getIntent().getIntExtra("blessingId", 0);
		initUI();
		if (chooseLists != null && chooseLists.size() > 0) {
			totalMoney = totalMoney + freight;
			mNumView.setText("共" + chooseLists.size() + "件商品");
			
			mTotalView.setText("合计:¥" + totalMoney);
		}

		mListView.setAdapter(new TransaAdapter());
		default_url = Constants.ADDRESS_DEFAULT_GET + "?userId="
				+ mApp.getUserData("userId", "");
		getDefuAddress(default_url);
	}

	private void changePriceUI() {
		mfreightView.setText("快递" + freight + "元");
		mTotalView.setText("合计:¥" + totalMoney);
	}

	/**
	 * Shows a progress dialog and dismisses it first thing in the callback, so it closes on every
	 * response, including a null one. On success it stores the returned freight, adds it to
	 * whatever totalMoney holds at that moment, and redraws both price labels.
	 */
	private void getDefuFreight() {
		DialogUtils.showProgress(mActivity, "获取数据中");
		aq.ajax(Constants.SETTING_FREIGHT, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				try {
					DialogUtils.dismissProgress();
					if (object != null) {
						DialogUtils.logE("getDefuFreight",
								object.toString());
						boolean status = object.getBoolean("status");
						if (status) {
							JSONObject dataObject = object.getJSONObject("data");
							if (dataObject.has("freight")) {
								freight = (float) dataObject.getDouble("freight");
								totalMoney = totalMoney + freight;
								changePriceUI();
							}
						} else {
							if (object.has("message")) {
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * A null response, as on a network failure, changes nothing. A status of false clears the
	 * address and shows the server message. If any of the four receive_ fields is missing,
	 * getString throws, the exception is only printed, and the previous addressInfo is kept.
	 */
	private void getDefuAddress(String url) {
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				if (object != null) {
					try {

						DialogUtils.logE("getDefuAddress",
								object.toString());
						boolean status = object.getBoolean("status");
						if (status) {
							JSONObject dataObject = object.getJSONObject("data");
							String receive_add = dataObject
									.getString("receive_add");
							String receive_name = dataObject
									.getString("receive_name");
							String receive_zipcode = dataObject
									.getString("receive_zipcode");
							String receive_phone = dataObject
									.getString("receive_phone");

							addressInfo = new AddressInfo();
							addressInfo.setName(receive_name);
							addressInfo.setAddress(receive_add);
							addressInfo.setPhone(receive_phone);
							addressInfo.setPcode(receive_zipcode);

							updateAddress();
						} else {
							addressInfo = null;
							updateAddress();
							if (object.has("message")) {
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initUI() {
		TextView mTextView = ((TextView) findViewById(R.id.tv_tittle));
		mTextView.setText("确认订单");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		layoutUser = findViewById(R.id.layout_user_info);
		layoutUser.setVisibility(View.GONE);

		layoutAddress = findViewById(R.id.layout_address_add);
		findViewById(R.id.layout_add_select).setOnClickListener(this);
		findViewById(R.id.btn_sevmain_add).setOnClickListener(this);

		mNameView = (TextView) findViewById(R.id.tv_name_add);
		mPhoneView = (TextView) findViewById(R.id.tv_phone);
		mAddressView = (TextView) findViewById(R.id.tv_add_tetail);
		mNumView = (TextView) findViewById(R.id.tv_goodz_num);
		mTotalView = (TextView) findViewById(R.id.tv_money_total);
		mfreightView = (TextView) findViewById(R.id.tv_price_kuaidi);
		mListView = (ListView) findViewById(R.id.listView_trans);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sevmain_add:
				// postAdd reads addressInfo without a null check, so this guard is the only thing
				// that keeps it from running without an address.
				if (addressInfo == null) {
					DialogUtils.showToast(mActivity, "请选择收货地址~");
					return;
				} else {
					postAdd();
				}
				break;
			case R.id.back_base_tittle:
				finish();
				break;
			case R.id.layout_add_select:
				Intent intent = new Intent(mActivity, AddressActivity.class);
				intent.putExtra("isClick", true);
				// The picked address comes back through onActivityResult, which accepts it by
				// result code 2004 rather than by this request code.
				startActivityForResult(intent, 1004);
				break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request that returns 2004 with data replaces the address; a null data intent leaves
		// the current one untouched.
		if (resultCode == 2004) {
			if (data != null) {
				addressInfo = (AddressInfo) data.getSerializableExtra("addressInfo");
				updateAddress();
			}
		}
	}

	/**
	 * Only the visibility of the name/phone block and the address text change on null, so stale
	 * name and phone text remains in the hidden views.
	 */
	private void updateAddress() {
		if (addressInfo != null) {
			layoutUser.setVisibility(View.VISIBLE);
			mAddressView.setText("" + addressInfo.getAddress());
			mNameView.setText("" + addressInfo.getName());
			mPhoneView.setText("" + addressInfo.getPhone());
		} else {
			layoutUser.setVisibility(View.GONE);
			mAddressView.setText("添加收货地址");
		}
	}

	/**
	 * Expects addressInfo to be set. It sends every chosen gift with a quantity of 1, as two
	 * parallel comma-separated strings.
	 */
	private void postAdd() {
		StringBuffer giftIdbuf = new StringBuffer();
		StringBuffer giftQubuf = new StringBuffer();
		// For gift ids 5, 8 and 9 this builds goodsId "5,8,9" and goodsQuantity "1,1,1"; an empty
		// list sends two empty strings.
		for (int i = 0; i < chooseLists.size(); i++) {
			GiftInfo giftMarketInfo = chooseLists.get(i);
			giftIdbuf.append(giftMarketInfo.getGiftId());
			giftQubuf.append(1);
			if (i < chooseLists.size() - 1) {
				giftIdbuf.append(",");
				giftQubuf.append(",");
			}
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Unlike the address request, this falls back to "0" when no userId is stored.
		paramMap.put("userId", mApp.getUserData("userId", "0"));
		paramMap.put("goodsId", giftIdbuf.toString());
		paramMap.put("goodsQuantity", giftQubuf.toString());
		paramMap.put("blessingId", blessingId + "");
		paramMap.put("receive_name", "" + addressInfo.getName());
		paramMap.put("receive_add", "" + addressInfo.getAddress());
		paramMap.put("receive_phone", "" + addressInfo.getPhone());
		paramMap.put("receive_zipcode", "" + addressInfo.getPcode());
		DialogUtils.logE("add", paramMap.toString());

		aq.ajax(Constants.TRANSACTION_BUILD, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				try {
					if (object == null) {
						DialogUtils.logE("TRANSACTION_BUILD", "null");
					} else {
						DialogUtils.logE("TRANSACTION_BUILD", object.toString());
						boolean status = object.getBoolean("status");
						if (status) {
							JSONObject dataObject = object.getJSONObject("data");
							String orderNum = dataObject.getString("orderNum");
							// This local string shadows the field. The payment screen gets the
							// server's orderPrice, or the total computed here when it is missing.
							String totalMoney = TransactionOKActivity.this.totalMoney + "";
							if (dataObject.has("orderPrice")) {
								JSONObject orderPrice = dataObject.getJSONObject("orderPrice");
								float money = (float) orderPrice.getDouble("money");
								totalMoney = money + "";
							}
							// Every order name is followed by a comma, so names A and B give
							// "A,B," and a response without orderInfo gives an empty string.
							StringBuffer nameBuffer = new StringBuffer();
							if (dataObject.has("orderInfo")) {
								JSONArray orderInfoArray = dataObject.getJSONArray("orderInfo");

								for (int j = 0; j < orderInfoArray.length(); j++) {
									JSONObject jsonObject = orderInfoArray.getJSONObject(j);
									String orderName = jsonObject.getString("orderName");
									nameBuffer.append(orderName);
									nameBuffer.append(",");
								}
							}

							Intent intent = new Intent(mActivity, TransactionPayActivity.class);
							intent.putExtra("orderNum", orderNum);
							intent.putExtra("orderName", nameBuffer.toString());
							intent.putExtra("totalMoney", totalMoney);

							startActivity(intent);
						} else {
							if (object.has("message")) {
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Draws one row per chosen gift with its cover image, name and unit price. getItem and
	 * getItemId return placeholders, and the click code above only uses getCount and getView.
	 */
	class TransaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return chooseLists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so no row view is ever
			// reused.
			View layout = getLayoutInflater().inflate(R.layout.item_trans_list,
					null);
			ImageView imGiiftcard = (ImageView) layout
					.findViewById(R.id.im_giftcard);
			TextView tvDetail = (TextView) layout
					.findViewById(R.id.tv_giftcard_detail);
			TextView tvDanjia = (TextView) layout
					.findViewById(R.id.tv_giftcard_danjia);
			TextView mTextView = (TextView) layout
					.findViewById(R.id.tv_giftcard_num);

			if (chooseLists != null && chooseLists.size() > 0) {
				GiftInfo giftMarketInfo = chooseLists.get(position);
				String name = giftMarketInfo.getGiftname();
				float price = giftMarketInfo.getPrice();
				String imagePath = giftMarketInfo
						.getGiftcoverimagePath();

				// Rows are still returned without an image when the shared loader has not been
				// created.
				if (MyAppliction.imageLoader != null) {
					MyAppliction.imageLoader.displayImage(
							XiaoQianUtils.pinImageUrl(imagePath),
							imGiiftcard, MyAppliction.options);
				}
				tvDetail.setText("" + name);
				tvDanjia.setText("¥" + price);
			}
			return layout;
		}

	}
}
