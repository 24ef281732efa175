/*
 * Shows one tab of a paged order list fetched from the server and lets the user act on each order.
 * Pulling down reloads from page 1 and pulling up appends the next page. Row buttons open the pay
 * or logistics screens or call the remind and confirm-receipt endpoints. getOrderDetail builds the
 * request from the tab index (read from the arguments in onCreate) and a page number, and its
 * callback parses the JSON reply into OrderDetailInfo objects in mOrderLists, which OrderAdapter
 * renders. currentPage is shared by the refresh listener, retry buttons, action callbacks and the
 * broadcast receiver, and is stepped back whenever a later page fails or comes back empty.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.activity.LogisticsActivity;
import com.Priverel.GiftMarkeyNew.activity.OrderDetailActivity;
import com.Priverel.GiftMarkeyNew.activity.TransactionPayActivity;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderDetailInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderPriceInfo;
import com.Priverel.GiftMarkeyNew.bean.OrderStatusInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.Helper;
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
 * Receives row clicks from the inner ListView and, through onClick, the two no-data button ids.
 */
public class Fragment4Order1 extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

	private FragmentActivity mActivity;
	private PullToRefreshListView mPullRefreshListView;
	private OrderAdapter mAdapter;
	/**
	 * Backing list for OrderAdapter; a reply handled while currentPage is 1 clears it, and any
	 * other reply appends to it.
	 */
	private ArrayList<OrderDetailInfo> mOrderLists = new ArrayList<OrderDetailInfo>();
	/**
	 * Tab index 0 to 4, taken from the arguments; it picks the status value sent in the query.
	 */
	private int orderTab = 0;
	/**
	 * Page number, starting at 1; every step-back is guarded by a greater-than-1 or not-1 check,
	 * so the step-backs never take it below 1.
	 */
	private int currentPage = 1;
	/**
	 * Number of orders asked for per page, sent as the pSize parameter.
	 */
	private int pSize = 10;
	private AQuery aQuery;
	private MyAppliction myApp;

	/**
	 * Rebuilt from scratch on every request in getOrderDetail.
	 */
	String orderUrl = "";
	private ReceiceBroadCast broadCast;

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;
	private View noData;
	private View noNet;
	private View mBar;

	/**
	 * The tab number goes in as a boxed Integer, which Bundle.getInt in onCreate can read back, so
	 * the fragment must be made here or given an "orderTab" argument some other way.
	 */
	public static Fragment4Order1 newInstance(int num) {
		Fragment4Order1 f = new Fragment4Order1();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderTab", num);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		myApp = (MyAppliction) mActivity.getApplication();
		// getArguments() is null for a fragment not built through newInstance, and that would
		// throw here.
		orderTab = getArguments().getInt("orderTab");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		aQuery = new AQuery(mActivity);
		myApp = (MyAppliction) getActivity().getApplication();

		// Inflated with no parent, so the layout's root layout parameters are not applied against
		// the container.
		View view = inflater.inflate(R.layout.fragment_order_list, null);
		noData = view.findViewById(R.id.layout_nodata_order);
		noNet = view.findViewById(R.id.layout_nonet);
		mBar = view.findViewById(R.id.progressBar);

		View noNetBT = view.findViewById(R.id.btn_nonet);
		noNetBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry starts again from page 1.
				currentPage = 1;
				getOrderDetail(1);
				
			}
		});
		// ********************列表***********
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down and pull-up; the library sends each gesture to the matching
		// method of refreshListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});

		// 下拉
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new OrderAdapter();
		// Row clicks reach onItemClick, which has to allow for the header row the pull-to-refresh
		// list adds.
		actualListView.setOnItemClickListener(this);
		actualListView.setAdapter(mAdapter);

		// Each time the view is built, page 1 is requested and the progress dialog is shown.
		getOrderDetail(1);

	return view;
}
	
	
	@Override
	public void onAttach(Activity activity) {
		// The receiver is registered against the hosting activity while attached and unregistered
		// in onDetach, so both calls use the same activity.
		broadCast = new ReceiceBroadCast();
		IntentFilter filter = new IntentFilter();
		activity.registerReceiver(broadCast, filter);
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		if (broadCast != null) {
			getActivity().unregisterReceiver(broadCast);
		}
		
		super.onDetach();
	}
	
	

	/*********************** 下拉刷新 ********************/
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The label shows both the date and the time in abbreviated form, as the pull header's
			// last-updated text.
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上一次刷新时间为：" + label);
			// While a request is in flight (isRefresh true), the pull is ignored and no request is
			// made, so the spinner is not cleared by this pass.
			if (!isRefresh) {
				currentPage = 1;
				getOrderDetail(currentPage);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上拉刷新时间为：" + label);
			if (!isRefresh) {
				// The page is advanced before the reply arrives; the callback steps it back if the
				// page fails or is empty.
				currentPage++;
				getOrderDetail(currentPage);
			}
		}
	};
	/**
	 * Set just before a request is sent and cleared first thing in its callback; only the two pull
	 * gestures check it.
	 */
	private boolean isRefresh = false;

	/**
	 * The page argument is only sent to the server, while clearing the list and stepping back both
	 * read currentPage, so callers set currentPage first and pass the same value.
	 */
	private void getOrderDetail(int page) {
		// With no connection no request is sent: the spinner is ended and a pulled-up page is
		// undone. For example, a pull-up from page 2 sets currentPage to 3, and it goes back to 2
		// here.
		if (!Helper.checkConnection(mActivity)) {
			showNoNet();
			mPullRefreshListView.onRefreshComplete();
			if (currentPage > 1) {
				currentPage -= 1;
			}
		} else {
			waiteData();
			// Default URL with status=0; for tab values outside 0 to 4, the switch leaves this
			// value in place.
			orderUrl = Constants.TRANSACTION_STATUS + "?" + "userId=" + myApp.getUserData("userId", "") + "&status=0";
			isRefresh = true;
			DialogUtils.showProgress(mActivity, "数据加载中...");
			// The status value sent equals the tab index. For example, tab 3 at page 2 gives
			// TRANSACTION_STATUS?userId=<id>&status=3&p=2&pSize=10.
			switch (orderTab) {
			case 0:
				orderUrl =  Constants.TRANSACTION_STATUS + "?" + "userId=" + myApp.getUserData("userId", "") + "&status=0";
				break;
			case 1:
				orderUrl =  Constants.TRANSACTION_STATUS + "?" + "userId=" + myApp.getUserData("userId", "") + "&status=1";
				break;
			case 2:
				orderUrl =  Constants.TRANSACTION_STATUS + "?" + "userId=" + myApp.getUserData("userId", "") + "&status=2";
				break;
			case 3:
				orderUrl =  Constants.TRANSACTION_STATUS + "?" + "userId=" + myApp.getUserData("userId", "") + "&status=3";
				break;
			case 4:
				orderUrl =  Constants.TRANSACTION_STATUS + "?" + "userId=" + myApp.getUserData("userId", "") + "&status=4";
				break;
			default:
				break;
			}

			orderUrl += "&p=" + page + "&pSize=" + pSize;
			aQuery.ajax(orderUrl, JSONObject.class,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							try {
								// Busy state, dialog, bar and spinner are all cleared before any
								// parsing, so a JSONException later still leaves the screen
								// usable.
								isRefresh = false;
								DialogUtils.dismissProgress();
								mBar.setVisibility(View.GONE);
								mPullRefreshListView.onRefreshComplete();

								// A null object means the request got no parsable JSON back; a
								// later page is stepped back so it is asked for again.
								if (object == null) {
									showNoNet();
									if (currentPage > 1) {
										currentPage -= 1;
									}
								} else {
									
									DialogUtils.logE("mOrderLists", object.toString());
									// Page 1 clears the list before the status flag is read, so a
									// failing page-1 reply also empties the list.
									if(currentPage==1){
										mOrderLists.clear();
									}
									// A reply without a boolean "status" throws JSONException and
									// ends in the catch block, which shows no-data.
									boolean statu = object.getBoolean("status");
									if (statu) {
										JSONArray dataArray = object
												.getJSONArray("data");
										// Every entry needs orderNum, orderPrice, orderStatus and
										// orderInfo; a missing key throws and stops the loop, but
										// entries added before it stay in the list.
										for (int i = 0; i < dataArray.length(); i++) {
											OrderDetailInfo orderDetailInfo = new OrderDetailInfo();
											JSONObject dataObject = dataArray
													.getJSONObject(i);
											// 订单编号
											String orderNum = dataObject
													.getString("orderNum");
											orderDetailInfo
													.setOrderNum(orderNum);

											// 订单价格
											JSONObject priceObject = dataObject
													.getJSONObject("orderPrice");
											// Prices come in as doubles and are narrowed to float
											// for OrderPriceInfo.
											float freight = (float) priceObject
													.getDouble("freight");
											float money = (float) priceObject
													.getDouble("money");

											OrderPriceInfo orderPriceInfo = new OrderPriceInfo(
													freight, money);
											orderDetailInfo
													.setOrderPriceInfo(orderPriceInfo);

											// 订单状态
											JSONObject statusObject = dataObject
													.getJSONObject("orderStatus");
											int orderStatus = statusObject.getInt("status");
											OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
											orderStatusInfo
													.setStatus(orderStatus);
											orderDetailInfo
													.setOrderStatusInfo(orderStatusInfo);

											// 祝福卡信息
											if (dataObject.has("blessingInfo")) {
												JSONObject giftCardObject = dataObject.getJSONObject("blessingInfo");
												String toName = giftCardObject.getString("toName");
												int blessingId = giftCardObject.getInt("blessingId");

												BlessingInfo blessingInfo = new BlessingInfo();
												blessingInfo.setToName(toName);
												blessingInfo.setBlessId(blessingId);

												orderDetailInfo.setBlessingInfo(blessingInfo);
											}
											

											// 礼品
											StringBuffer nameBuffer = new StringBuffer();
											ArrayList<OrderInfo> orderList = new ArrayList<OrderInfo>();
											JSONArray orderInfoArray = dataObject
													.getJSONArray("orderInfo");
											for (int j = 0; j < orderInfoArray
													.length(); j++) {
												JSONObject orderInfoObject = orderInfoArray
														.getJSONObject(j);
												String orderName = orderInfoObject
														.getString("orderName");
												nameBuffer.append(orderName)
														.append(";");

												String orderimagePath = orderInfoObject
														.getString("orderimagePath");
												int orderQuantity = orderInfoObject
														.getInt("orderQuantity");
												String goodsId = orderInfoObject
														.getString("goodsId");
												float ordderPrice = (float) orderInfoObject
														.getDouble("ordderPrice");

												OrderInfo orderInfo = new OrderInfo(
														orderName,
														orderimagePath,
														ordderPrice,
														orderQuantity, goodsId);
												orderList.add(orderInfo);
											}

											orderDetailInfo
													.setOrderList(orderList);
											orderDetailInfo.setOrderName(nameBuffer.toString());
											
											//礼品卡类型
											if(dataObject.has("giftcardType")){
												orderDetailInfo.setGiftcardType(dataObject.getInt("giftcardType"));
											}else{
												orderDetailInfo.setGiftcardType(1);
											}

											mOrderLists.add(orderDetailInfo);

										}
										
										
										// 加载完毕
										mAdapter.notifyDataSetChanged();
										if (dataArray.length() > 0) {
											showHasData();
										} else {
											// An empty later page steps currentPage back one, so
											// the next pull-up asks for the same page again.
											if(currentPage!=1){
												currentPage-=1;
												DialogUtils.showToast(mActivity, "没有数据");	
											}else{
												
												showNoData();
											}
										}
									} else {
										// Server refusal: a later page is undone; on page 1 the
										// already-cleared list shows the no-data view.
										if(currentPage>1){
											currentPage-=1;
										}else{
											showNoData();
										}
										mAdapter.notifyDataSetChanged();
										// A message is shown only when the key exists and its
										// value is not empty.
										if (object.has("message")
												&& !"".equals(object.getString("message"))) {
											DialogUtils.showToast(mActivity, object.getString("message"));
										}
									}
								}
							} catch (JSONException e) {
								// Any parse error shows the no-data view, even over rows from
								// earlier pages; the adapter is still notified because entries may
								// have been partly added.
								showNoData();
								mAdapter.notifyDataSetChanged();
								e.printStackTrace();
							}
						}
					});

		}
	}



	/**
	 * Shows the offline overlay over the no-data overlay; the progress bar is left as it is.
	 */
	private void showNoNet() {
		noNet.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
		
	}
	/**
	 * Shows the no-data overlay and hides the offline one.
	 */
	private void showNoData() {
		noData.setVisibility(View.VISIBLE);
		noNet.setVisibility(View.GONE);
	}
	/**
	 * Called before each request: shows the progress bar and hides both overlays.
	 */
	private void waiteData(){
		mBar.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
		noNet.setVisibility(View.GONE);
	}
	/**
	 * Hides the bar and both overlays so the list itself shows.
	 */
	private void showHasData(){
		mBar.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		noNet.setVisibility(View.GONE);
	}

	/************************ 数据源界面 **************************/
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrderLists.size();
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
			// Uses the current activity's inflater, so this needs the fragment to be attached
			// while rows are built.
			LayoutInflater mInflater = getActivity().getLayoutInflater();
			final ViewHolder viewHolder;
			// View-holder reuse: views are found once per inflated row and kept in its tag, then
			// filled again for each position.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_oder_list, null);
				viewHolder.tittleView = (TextView) convertView
						.findViewById(R.id.tv_giftcard_title);// 标题
				viewHolder.statusView = (TextView) convertView
						.findViewById(R.id.tv_giftcard_status);// 状态
				viewHolder.tittle2View = (TextView) convertView
						.findViewById(R.id.tv_giftcard_detail);

				viewHolder.singlePriceView = (TextView) convertView
						.findViewById(R.id.tv_giftcard_danjia);
				viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_good_num);// 商品总数

				viewHolder.totalPriceView = (TextView) convertView
						.findViewById(R.id.tv_giftcard_zong); // 总价

				viewHolder.yunfeiView = (TextView) convertView
						.findViewById(R.id.tv_giftcard_mima);
				
				viewHolder.wuliuBotton = (Button) convertView.findViewById(R.id.bt_order_wuliu);
				viewHolder.sureBotton = (Button) convertView.findViewById(R.id.bt_order_sure1);
				viewHolder.cardImageView = (ImageView) convertView.findViewById(R.id.im_giftcard);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final OrderDetailInfo orderDetailInfo = mOrderLists.get(position);
			// Status codes decide the status text and which buttons show. 0 or 2 means unpaid,
			// with a pay button. 9 is awaiting shipment, with a remind button. 8 is reminded, with
			// no buttons. 10 is shipped, with logistics and confirm buttons. 11 is received, with
			// no buttons.
			int orderStatus = orderDetailInfo.getOrderStatusInfo().getStatus();
			if(orderStatus==0||orderStatus==2){
				viewHolder.statusView.setText("未付款");
				viewHolder.wuliuBotton.setVisibility(View.GONE);
				viewHolder.sureBotton.setVisibility(View.VISIBLE);
				viewHolder.sureBotton.setText("去付款");
			}else if(orderStatus==9){//待发货
				viewHolder.statusView.setText("待发货");
				viewHolder.wuliuBotton.setVisibility(View.GONE);
				viewHolder.sureBotton.setVisibility(View.VISIBLE);
				viewHolder.sureBotton.setText("提醒发货");
			}else if(orderStatus==8){//已提醒展示
				viewHolder.statusView.setText("已提醒发货");
				viewHolder.wuliuBotton.setVisibility(View.GONE);
				viewHolder.sureBotton.setVisibility(View.GONE);
			}else if(orderStatus==10){//已发货
				viewHolder.statusView.setText("已发货");
				viewHolder.wuliuBotton.setVisibility(View.VISIBLE);
				viewHolder.sureBotton.setVisibility(View.VISIBLE);
				viewHolder.sureBotton.setText("确认收货");
			}else if(orderStatus==11){//已收货
				viewHolder.statusView.setText("已收货");
				viewHolder.wuliuBotton.setVisibility(View.GONE);
				viewHolder.sureBotton.setVisibility(View.GONE);
			}
			// The order rides on the button's tag, so a recycled row's listener always reads the
			// order now bound to it.
			viewHolder.wuliuBotton.setTag(orderDetailInfo);
			viewHolder.wuliuBotton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderDetailInfo orderDetailInfo = (OrderDetailInfo) v.getTag();
					Intent intent = new Intent(mActivity,LogisticsActivity.class);
					intent.putExtra("orderNum", orderDetailInfo.getOrderNum());
					startActivity(intent);
				}
			});
			viewHolder.sureBotton.setTag(orderDetailInfo);
			viewHolder.sureBotton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same status codes as the rendering. Unpaid opens the pay screen
					// with the number, name and money as strings; 9 calls the remind endpoint
					// (type 2) and 10 calls confirm-receipt (type 3).
					OrderDetailInfo orderDetailInfo = (OrderDetailInfo) v.getTag();
					int orderStatus = orderDetailInfo.getOrderStatusInfo().getStatus();
					if(orderStatus==0||orderStatus==2){
						Intent intent = new Intent(mActivity,TransactionPayActivity.class);
						intent.putExtra("orderNum", ""+orderDetailInfo.getOrderNum());
						intent.putExtra("orderName", ""+orderDetailInfo.getOrderName());
						float money = orderDetailInfo.getOrderPriceInfo().getMoney();
						orderDetailInfo.getOrderPriceInfo().getFreight();
						// totalMoney carries only the money value; freight is not added to it.
						intent.putExtra("totalMoney",""+money);
						startActivity(intent);
					}else if(orderStatus==9){//待发货
						caozuoOrder(2,""+orderDetailInfo.getOrderNum());
					}
					else if(orderStatus==10){//确认收货
						caozuoOrder(3,""+orderDetailInfo.getOrderNum());
					}
				}
			});
			// An order without blessing info (optional in the reply) shows neither line.
			BlessingInfo blessingInfo = orderDetailInfo.getBlessingInfo();
			viewHolder.tittleView.setText(blessingInfo == null ? "" : "送给"+blessingInfo.getToName()+"的礼物");
			// The blessing id goes through XiaoQianUtils.updateMima before it is shown.
			viewHolder.yunfeiView.setText(blessingInfo == null ? "" : "祝福密码:"+XiaoQianUtils.updateMima(blessingInfo.getBlessId()));
			ArrayList<OrderInfo> orderList = orderDetailInfo.getOrderList();
			// Only the first gift's name, unit price and image are shown. The count is the number
			// of entries, not the sum of quantities, so entries with quantities 2, 1 and 1 are
			// shown as 3 items.
			if(orderList!=null && orderList.size()>0){
				OrderInfo orderInfo = orderList.get(0);
				viewHolder.tittle2View.setText(""+orderInfo.getOrderName());
				viewHolder.singlePriceView.setText("¥"+orderInfo.getOrdderPrice());
				if(MyAppliction.imageLoader!=null){
					MyAppliction.imageLoader.displayImage(
							XiaoQianUtils.pinImageUrl(orderInfo.getOrderimagePath()), viewHolder.cardImageView, MyAppliction.options);
				}
				
				viewHolder.numView.setText("共"+orderList.size()+"件商品");
			}else{
				// An empty or missing gift list still shows a count of one.
				viewHolder.numView.setText("共1件商品");
			}
			// The total shown is the money field from orderPrice.
			viewHolder.totalPriceView.setText("¥" + orderDetailInfo.getOrderPriceInfo().getMoney());// 总价
			
			
			
			return convertView;
		}

		/**
		 * Holds the looked-up child views of one row so reuse skips findViewById.
		 */
		class ViewHolder {
			TextView tittleView;// 送给某某的礼物
			TextView statusView;// 交易状态
			TextView tittle2View;
			TextView singlePriceView;
			TextView numView;// 商品总数
			TextView totalPriceView; // 总价
			TextView yunfeiView;
			ImageView cardImageView;
			
			Button wuliuBotton;
			Button sureBotton;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list puts its loading header at position 0, so list position 1 maps
		// to mOrderLists index 0.
		OrderDetailInfo orderDetailInfo = mOrderLists.get(position - 1);
		if(orderDetailInfo!=null){
			Intent mIntent = new Intent(mActivity,OrderDetailActivity.class);
			mIntent.putExtra("orderNum", orderDetailInfo.getOrderNum());
			startActivity(mIntent);
		}
	}
	@Override
	public void onClick(View view) {
		// Both no-data button ids reload from page 1.
		switch (view.getId()) {
		case R.id.btn_towork_nodata:
			currentPage = 1;
			getOrderDetail(currentPage);
			break;
		case R.id.btn_towork_noorder:
			currentPage = 1;
			getOrderDetail(currentPage);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Type 2 calls the remind endpoint and type 3 the confirm-receipt endpoint, sending orderNum
	 * as a request parameter. On a true status, page 1 is reloaded so the row shows its new state.
	 */
	private void caozuoOrder(final int type,String orderNum){
		String url = "";
		switch (type) {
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
		paramMap.put("orderNum",orderNum);
		aQuery.ajax(url, paramMap,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						try {							
							// A null reply means no usable JSON came back; only a toast is shown
							// and the list is left as is.
							if (object == null) {
								DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
							}
							else {
								boolean statu = object.getBoolean("status");
								if (statu){
									switch (type) {
									case 2://提醒发货
										DialogUtils.showToast(mActivity, "提醒发货成功");
										currentPage = 1;
										getOrderDetail(currentPage);
										break;
									case 3:
										DialogUtils.showToast(mActivity, "确认收货成功");
										currentPage = 1;
										getOrderDetail(currentPage);
										break;
									default:
										break;
									}
								}else{
									// A refusal without a message key shows nothing.
									if(object.has("message"))
										DialogUtils.showToast(mActivity, object.getString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * 订单状态更新广播接收者
	 */
	class ReceiceBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The status extra is read and not used; the reload uses whatever page is current.
			intent.getExtras().getString("status");
			getOrderDetail(currentPage);
		}
	}

}
