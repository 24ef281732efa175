/*
 * Runs the payment step for an order made on the confirmation screen. It shows the order name and
 * amount passed in the intent and lets the user pick one of two channels, with "alipay" and type 0
 * selected by default. On confirm, getPay posts the order number, payment type and platform "0" to
 * the payment URL, and hands the JSON reply to Pingpp.createPayment. Results for request code 580
 * are read from the "pay_result" extra: success opens TransactionPayOKActivity, while fail and
 * cancel only show a toast. The isPaying flag lets each request start at most one createPayment
 * call.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;

import org.json.JSONObject;

public class TransactionPayActivity extends BaseActivity implements
		OnClickListener {
	private TransactionPayActivity mActivity;
	public static MyAppliction mApp;

	private String totalMoney;
	private String orderNum, orderName;
	private ImageView imPayWX, imPayZFB;
	/**
	 * Must stay paired with paymentType: "alipay" goes with 0 and "wx" goes with 1, as set
	 * together in choosePay.
	 */
	private String payChanel = "alipay";// 默认为alipay
	private int paymentType = 0;// 0:支付宝, 1:微信
	private String mPayUrl = Constants.TRANSACTION_PAYMENT;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_pay);
		mApp = (MyAppliction) getApplication();
		mActivity = this;
		aq = new AQuery(this);

		orderNum = getIntent().getStringExtra("orderNum");
		orderName = getIntent().getStringExtra("orderName");
		totalMoney = getIntent().getStringExtra("totalMoney");
		initUI();
	}

	private void initUI() {
		TextView mTextView = ((TextView) findViewById(R.id.tv_tittle));
		mTextView.setText("支付订单");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);

		findViewById(R.id.btn_sure_pay).setOnClickListener(this);
		findViewById(R.id.pay_item_wx).setOnClickListener(this);
		findViewById(R.id.pay_item_zfb).setOnClickListener(this);
		imPayWX = (ImageView) findViewById(R.id.pay_checked_wx);
		imPayZFB = (ImageView) findViewById(R.id.pay_checked_zfb);

		TextView tvName = (TextView) findViewById(R.id.tv_dingdan_name);
		TextView tvDetail = (TextView) findViewById(R.id.tv_dfk_detail);
		TextView tvMoney = (TextView) findViewById(R.id.tv_money_total);
		tvName.setText("" + orderName);
		
		tvDetail.setText("¥" + totalMoney);
		tvMoney.setText("¥" + totalMoney);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_base_tittle:
				finish();
				break;
			case R.id.pay_item_zfb:
				choosePay(0);
				break;
			case R.id.pay_item_wx:
				choosePay(1);
				break;
			case R.id.btn_sure_pay:
				// Both channel values lead to the same getPay call, because the channel travels
				// only through paymentType.
				if (payChanel.equals("wx")) {
					getPay();
				} else if (payChanel.equals("alipay")) {
					getPay();
				}
				break;
		}
	}

	/**
	 * Swaps the two check images and updates payChanel and paymentType in one step, so the request
	 * always matches the highlighted option. Any value other than 0 or 1 changes nothing.
	 */
	private void choosePay(int payType) {
		switch (payType) {
			case 0:
				imPayZFB.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic_pay_check_select));
				imPayWX.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic_pay_check_normal));
				payChanel = "alipay";
				paymentType = 0;
				break;
			case 1:
				imPayWX.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic_pay_check_select));
				imPayZFB.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic_pay_check_normal));
				payChanel = "wx";
				paymentType = 1;
				break;
		}
	}

	private boolean isPaying;

	class PaymentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			isPaying = true;
		}

		@Override
		protected String doInBackground(Void... pr) {
			String data = "";
			try {
				PaymentRequest paymentRequest = new PaymentRequest(orderNum,
						paymentType, "1");
				DialogUtils.logE("pay", data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (isPaying) {
			}

		}
	}

	/**
	 * Holds an order number, a payment type code and a platform string exactly as passed to its
	 * constructor.
	 */
	class PaymentRequest {
		String orderNum;// 订单号
		int paymentType;
		String platform;

		public PaymentRequest(String orderNum, int paymentType, String platform) {
			this.orderNum = orderNum;
			this.paymentType = paymentType;
			this.platform = platform;
		}
	}

	/**
	 * Sets isPaying before the request; the callback calls createPayment only while the flag is
	 * true and then clears it. A null response leaves the flag set and starts no payment.
	 */
	private void getPay() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("orderNum", orderNum);
		paramMap.put("paymentType", paymentType + "");
		paramMap.put("platform", "0");
		isPaying = true;

		aq.ajax(mPayUrl, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				DialogUtils.dismissProgress();
				if (object != null) {
					DialogUtils.logE("getPay", object.toString());
					if (isPaying) {
						Pingpp.createPayment(TransactionPayActivity.this, object.toString());
						isPaying = false;
					}

				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK, an unknown pay_result value or missing extras show nothing. A resultCode
		// of 0 (RESULT_CANCELED) is treated as a cancel.
		if (requestCode == 580) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String result = extras.getString("pay_result");

					if ("success".equals(result)) {
						DialogUtils.showToast(mActivity, "支付成功！");
						startActivity(new Intent(mActivity, TransactionPayOKActivity.class));
					} else if ("fail".equals(result)) {
						DialogUtils.showToast(mActivity, "支付失败，请重试！");
					} else if ("cancel".equals(result)) {
						DialogUtils.showToast(mActivity, "支付取消了！");
					}
				}

			} else if (resultCode == 0) {
				DialogUtils.showToast(mActivity, "支付取消了！");
			}

		}

	}

}
