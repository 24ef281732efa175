/*
 * Shows one order's details, fetched by the order number passed in the "orderNum" intent extra.
 * getOrderDetail requests the TRANSACTION_SHOW endpoint and parses the JSON into the shared
 * orderDetailInfo and the item rows in mOrderList. updeteView then fills the list header, the list
 * footer and the two bottom buttons from that data. The buttons change meaning with orderStatus:
 * pay or cancel below 9, remind the seller at 9, confirm receipt or track delivery at 10, and
 * track delivery at 11. caozuoOrder posts those actions and then either closes the screen or
 * reloads the detail, and pull-down refresh also reloads it.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderDetailInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderPriceInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderStatusInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imPaidan;
	private View layoutPeisong;
	private ImageView imPgb1;
	private ImageView imPgb2;
	private View layoutWancheng;
	private ImageView imPgb3;
	private View orderProgress;
	private TextView tvInfo1;
	private TextView tvInfo2;
	private TextView tvInfo3;
	private TextView tvInfo4;
	private TextView tvInfo5;
	private Button orderSure;
	private Button orderWuliu;
	private OrderDetailInfo orderInfo = null;
	private PullToRefreshListView mPullRefreshListView;
	private OrderAdapter mAdapter;
	/**
	 * Item rows that back OrderAdapter. Each successful detail response clears and refills this
	 * list.
	 */
	ArrayList<OrderInfo> mOrderList = new ArrayList<OrderInfo>();
	private TextView numView;
	private TextView totalPriceView;
	private TextView yunfeiView;

	/**
	 * One instance reused across loads, and each response overwrites its parts. onClick reads the
	 * price and order number from it, so it only holds data once a load has succeeded.
	 */
	OrderDetailInfo orderDetailInfo = new OrderDetailInfo();
	/**
	 * Taken from the intent extra and used by every request on this screen. If the extra is
	 * missing it is null, and the detail URL then ends in the text "null".
	 */
	private String orderNum;

	private AQuery aQuery;
	private OrderDetailActivity mActivity;
	private MyAppliction myApp;
	/**
	 * Server status copied in updeteView. The branches in onClick compare against the same values
	 * (below 9, 9, 10), so the button actions match the labels last shown.
	 */
	private int orderStatus;
	/**
	 * Set to true when a detail request starts and back to false when its callback runs. Pull-down
	 * refresh skips starting a second request while this is true.
	 */
	private boolean isRefresh = false;

	/**
	 * Item names, each followed by ";". For items A and B it holds "A;B;", which is passed to the
	 * payment screen as orderName.
	 */
	StringBuffer nameBuffer = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		mActivity = this;
		myApp = (MyAppliction) getApplication();
		aQuery = new AQuery(this);

		orderNum = getIntent().getStringExtra("orderNum");
		// Must run before getOrderDetail, because the response callback uses mPullRefreshListView
		// and mAdapter.
		initUI();
		getOrderDetail(orderNum);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_tittle)).setText("订单详情");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_orderdetail);
		// Only pull-down refresh is enabled. onPullUpToRefresh only ends the refresh animation.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {

					}
				});
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// The header and footer are inflated without a parent. They are attached to the ListView
		// below.
		View headView = getLayoutInflater().inflate(
				R.layout.item_orderdetail_headview, null);
		View footView = getLayoutInflater().inflate(
				R.layout.item_orderdetail_footview, null);

		orderProgress = headView.findViewById(R.id.layout_orderprogress);
		tvInfo1 = (TextView) headView.findViewById(R.id.txtinfo1);
		tvInfo2 = (TextView) headView.findViewById(R.id.txtinfo2);
		tvInfo3 = (TextView) headView.findViewById(R.id.txtinfo3);
		tvInfo4 = (TextView) headView.findViewById(R.id.txtinfo4);
		tvInfo5 = (TextView) headView.findViewById(R.id.txtinfo5);
		imPgb1 = (ImageView) headView.findViewById(R.id.img_pgb1);
		imPgb2 = (ImageView) headView.findViewById(R.id.img_pgb2);
		imPgb3 = (ImageView) headView.findViewById(R.id.img_pgb3);
		layoutPeisong = headView.findViewById(R.id.layout_order_peisong);
		layoutWancheng = headView.findViewById(R.id.layout_order_wancheng);

		// The action buttons come from the activity layout, not from the list header, so they stay
		// visible while the list scrolls.
		orderSure = (Button) findViewById(R.id.bt_order_sure1);
		orderSure.setOnClickListener(this);
		orderWuliu = (Button) findViewById(R.id.bt_order_wuliu);
		orderWuliu.setOnClickListener(this);

		numView = (TextView) footView.findViewById(R.id.tv_good_num);
		totalPriceView = (TextView) footView.findViewById(R.id.tv_giftcard_zong);
		yunfeiView = (TextView) footView.findViewById(R.id.tv_giftcard_yunfei);

		// Header and footer are added as non-selectable and before setAdapter, which older
		// ListView versions require.
		actualListView.addHeaderView(headView, null, false);
		actualListView.addFooterView(footView, null, false);

		mAdapter = new OrderAdapter();
		actualListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;

		case R.id.bt_order_sure1:

			// Any status below 9 opens the payment screen. totalMoney is the float money turned
			// into a string, so 25.5f is sent as "25.5".
			if (orderStatus < 9) {
				Intent intent1 = new Intent(mActivity,
						TransactionPayActivity.class);
				intent1.putExtra("orderNum", orderNum);
				intent1.putExtra("orderName", nameBuffer.toString());
				float money = orderDetailInfo.getOrderPriceInfo().getMoney();
				float yun = orderDetailInfo.getOrderPriceInfo().getFreight();
				intent1.putExtra("totalMoney", money + "");
				startActivity(intent1);

			} else if (orderStatus == 9) {
				caozuoOrder(2, orderNum);
			} else if (orderStatus == 10) {
				caozuoOrder(3, orderNum);
			}
			break;

		case R.id.bt_order_wuliu:

			// Below 9 this button cancels the order, but only after the user confirms in the
			// dialog. Otherwise it opens the logistics screen with the order number.
			if (orderStatus < 9) {
				new AlertDialog.Builder(this).setTitle(null)
						.setMessage("是否取消订单？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								caozuoOrder(1, orderNum);
							}
						}).setNegativeButton("取消", null).show();

			} else {
				Intent intent = new Intent(mActivity,
						LogisticsActivity.class);
				intent.putExtra("orderNum", orderDetailInfo.getOrderNum());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void updeteView(OrderDetailInfo orderDetailInfo) {
		// Stores the status in the field so later clicks take the branch that matches these
		// labels.
		orderStatus = orderDetailInfo.getOrderStatusInfo().getStatus();
		// Sets the default pay/cancel pair for every status below 9. The branches below then
		// override it; status 8, for example, hides both buttons. Statuses 3 to 7 keep the pair
		// and leave tvInfo1 unchanged.
		if (orderStatus < 9) {
			orderSure.setVisibility(View.VISIBLE);
			orderWuliu.setVisibility(View.VISIBLE);
			orderWuliu.setText("取消订单");
			orderSure.setText("支付");
		}
		if (orderStatus == 0) {
			tvInfo1.setText("购买中");

		} else if (orderStatus == 1) {
			tvInfo1.setText("支付成功");

		} else if (orderStatus == 2) {
			tvInfo1.setText("购买失败");

		} else if (orderStatus == 8) {
			tvInfo1.setText("已提醒发货");

			orderWuliu.setVisibility(View.GONE);
			orderSure.setVisibility(View.GONE);
		} else if (orderStatus == 9) {
			tvInfo1.setText("待发货");

			orderSure.setText("提醒发货");
			orderSure.setVisibility(View.VISIBLE);
			orderWuliu.setVisibility(View.GONE);
		} else if (orderStatus == 10) {
			tvInfo1.setText("已发货");

			orderWuliu.setVisibility(View.VISIBLE);

			orderSure.setVisibility(View.VISIBLE);
			orderWuliu.setText("查询物流");
			orderSure.setText("确认收货");

			// The delivery step is marked selected at status 10 and 11. The completion step is
			// marked only at 11.
			layoutPeisong.setSelected(true);
		} else if (orderStatus == 11) {
			tvInfo1.setText("已收货");

			orderWuliu.setText("查询物流");

			orderSure.setVisibility(View.GONE);

			orderWuliu.setVisibility(View.VISIBLE);

			layoutPeisong.setSelected(true);
			layoutWancheng.setSelected(true);
		}
		AddressInfo addressInfo = orderDetailInfo.getAddressInfo();
		tvInfo2.setText(orderDetailInfo.getOrderNum() + "");
		tvInfo3.setText(orderDetailInfo.getOrderStatusInfo().getCreateTime()
				+ "");
		tvInfo4.setText(addressInfo.getName() + " " + addressInfo.getPhone());
		tvInfo5.setText(addressInfo.getAddress() + "");

		// Counts item rows, not summed quantities: one row with quantity 3 shows a count of 1. The
		// list is already refilled when this runs, so the count matches the current response.
		numView.setText("共" + mOrderList.size() + "件商品");
		totalPriceView.setText("¥" + orderDetailInfo.getOrderPriceInfo().getMoney());
		yunfeiView.setText("(含运费¥" + orderDetailInfo.getOrderPriceInfo().getFreight()+ ")");
	}

	private void getOrderDetail(String orderNum) {
		// Cleared at the start of the callback, so any exit from the callback lets the next
		// pull-down start a request again.
		isRefresh = true;
		String url = Constants.TRANSACTION_SHOW + "?orderNum=" + orderNum;
		aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				try {
					isRefresh = false;
					DialogUtils.dismissProgress();
					// The progress dialog and refresh animation are stopped before any parsing, so
					// a failed response does not leave them showing.
					mPullRefreshListView.onRefreshComplete();
					// A null object means the request failed; the list is kept.
					if (object == null) {
						DialogUtils
								.showToast(mActivity, "数据获取失败，请重试！");
						return;
					}
					// Old rows are removed only once a response object exists. If status is false,
					// the list stays empty and no message is shown.
					if (mOrderList.size() > 0) {
						mOrderList.clear();
						mAdapter.notifyDataSetChanged();
					}

					// A missing or non-boolean "status" key throws JSONException and goes to the
					// catch below.
					boolean statu = object.getBoolean("status");
					if (statu) {
						JSONObject dataObject = object.getJSONObject("data");

						orderDetailInfo.setOrderNum(dataObject
								.getString("orderNum"));

						JSONObject addObject = dataObject
								.getJSONObject("addInfo");
						String receive_add = addObject
								.getString("receive_add");
						String receive_name = addObject
								.getString("receive_name");
						String receive_phone = addObject
								.getString("receive_phone");

						AddressInfo addressInfo = new AddressInfo();
						addressInfo.setAddress(receive_add);
						addressInfo.setName(receive_name);
						addressInfo.setPhone(receive_phone);

						orderDetailInfo.setAddressInfo(addressInfo);

						JSONObject priceObject = dataObject
								.getJSONObject("orderPrice");

						// Server doubles are narrowed to float for OrderPriceInfo.
						float freight = (float) priceObject.getDouble("freight");
						float money = (float) priceObject.getDouble("money");

						OrderPriceInfo orderPriceInfo = new OrderPriceInfo(
								freight, money);

						orderDetailInfo.setOrderPriceInfo(orderPriceInfo);

						JSONObject statusObject = dataObject
								.getJSONObject("orderStatus");
						// This local variable hides the orderStatus field. The field is set later,
						// in updeteView.
						int orderStatus = statusObject.getInt("status");
						String createTime = statusObject
								.getString("createTime");

						OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
						orderStatusInfo.setStatus(orderStatus);
						orderStatusInfo.setCreateTime(createTime);
						orderDetailInfo.setOrderStatusInfo(orderStatusInfo);

						JSONArray orderInfoArray = dataObject
								.getJSONArray("orderInfo");

						// A fresh buffer on each load, so names from an earlier load do not pile
						// up.
						nameBuffer = new StringBuffer();
						for (int j = 0; j < orderInfoArray.length(); j++) {
							JSONObject orderInfoObject = orderInfoArray
									.getJSONObject(j);
							String orderName = orderInfoObject
									.getString("orderName");

							nameBuffer.append(orderName);
							nameBuffer.append(";");
							String orderimagePath = orderInfoObject
									.getString("orderimagePath");
							int orderQuantity = orderInfoObject
									.getInt("orderQuantity");
							String goodsId = orderInfoObject
									.getString("goodsId");
							float ordderPrice = (float) orderInfoObject
									.getDouble("ordderPrice");

							OrderInfo orderInfo = new OrderInfo(orderName,
									orderimagePath, ordderPrice,
									orderQuantity, goodsId);
							mOrderList.add(orderInfo);
						}

						orderDetailInfo.setOrderName(nameBuffer.toString());
						// Runs after the loop so the footer count reflects the new rows.
						updeteView(orderDetailInfo);
						// With no items the adapter was already notified when the list was cleared.
						if (mOrderList.size() > 0) {
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any missing key or wrong type in the response ends up here. A server
					// "message" is shown if present, and then the screen is closed.
					if (object.has("message")) {
						try {
							DialogUtils.showToast(mActivity,
									object.getString("message") + "");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					finish();
				}

			}
		});

	}

	/**
	 * 
	 * @param type
	 *            1:取消订单,2:提醒卖家发货,3:确认收货
	 * @param orderNum
	 */
	private void caozuoOrder(final int type, final String orderNum) {
		// An unknown type leaves the URL empty. Only types 1 to 3 are passed in this activity.
		String url = "";
		switch (type) {
		case 1:
			url = Constants.TRANSACTION_CANCEL;
			break;
		case 2:
			url = Constants.TRANSACTION_REMIND;
			break;
		case 3:
			url = Constants.TRANSACTION_RECEIVED;
			break;
		default:
			break;
		}

		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The order number is the only request parameter for all three actions.
		paramMap.put("orderNum", orderNum);
		aQuery.ajax(url, paramMap, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						try {
							if (object == null) {
								DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
								return;
							}
							boolean statu = object.getBoolean("status");
							// After a cancel the screen closes. After remind or confirm the detail
							// is reloaded so the status text and buttons update. That reload
							// ignores isRefresh.
							if (statu) {
								switch (type) {
								case 1:
									DialogUtils.showToast(mActivity, "订单已取消");
									finish();
									break;
								case 2:
									DialogUtils
											.showToast(mActivity, "提醒发货成功");
									getOrderDetail(orderNum);
									break;
								case 3:
									DialogUtils
											.showToast(mActivity, "确认收货成功");
									getOrderDetail(orderNum);
									break;
								default:
									break;
								}
							} else {
								// On a false status, the server's message is shown only if the
								// response includes one.
								if (object.has("message")) {
									DialogUtils.showToast(mActivity,
											object.getString("message"));
								}
							}
						} catch (JSONException e) {
							// Parse errors are only logged; the user sees nothing.
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 下拉
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The last-updated label shows the current time in abbreviated date and time form.
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上一次刷新时间为：" + label);
			// Stops overlapping loads, since each load clears and refills the shared mOrderList.
			if (isRefresh == false) {
				getOrderDetail(orderNum);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void cancleUptateView() {
		orderProgress.setVisibility(View.GONE);
		tvInfo1.setText("已取消");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 列表控制
	 * 
	 */
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count comes straight from mOrderList. Header and footer are added by the
			// ListView, not counted here.
			return mOrderList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = getLayoutInflater().inflate(R.layout.item_trans_list,
					null);

			ImageView imGiiftcard = (ImageView) layout
					.findViewById(R.id.im_giftcard);
			TextView tvDetail = (TextView) layout
					.findViewById(R.id.tv_giftcard_detail);
			TextView tvDanjia = (TextView) layout
					.findViewById(R.id.tv_giftcard_danjia);
			TextView tvNum = (TextView) layout.findViewById(R.id.tv_giftcard_num);

			// Guards the get so an empty list never reads index 0.
			if (mOrderList != null && mOrderList.size() > 0) {
				OrderInfo orderInfo = mOrderList.get(position);
				// If the shared image loader is null, the row keeps the image from its layout.
				if (MyAppliction.imageLoader != null) {
					MyAppliction.imageLoader.displayImage(
							XiaoQianUtils.pinImageUrl(orderInfo.getOrderimagePath()), imGiiftcard,
							MyAppliction.options);
				}

				tvDetail.setText(orderInfo.getOrderName() + "");
				// Float to string, so a price of 12.0f shows as "¥12.0".
				tvDanjia.setText("¥" + orderInfo.getOrdderPrice() + "");
				tvNum.setText("x" + orderInfo.getOrderQuantity());
			}
			return layout;
		}

	}

	/**
	 * Any broadcast delivered to this receiver reloads the order detail.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getOrderDetail(orderNum);
		}
	};
}
