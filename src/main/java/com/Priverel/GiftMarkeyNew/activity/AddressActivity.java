/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list, with rows to edit,
 * delete or mark an address as default. getAddress fetches the whole list for the stored userId
 * and rebuilds dataLists, which AddressAdapter reads to draw each row. consAddress posts a delete
 * or set-default request and, on success, reloads the list through getAddress. Editing and adding
 * open AddressAddActivity for a result, and onActivityResult reloads when that screen reports
 * "ok". When started with the "isClick" extra, tapping a row returns the chosen AddressInfo to the
 * caller with result code 2004.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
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

@SuppressLint("CutPasteId") public class AddressActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ArrayList<AddressInfo> dataLists = new ArrayList<AddressInfo>();
	private PullToRefreshListView mPullRefreshListView;
	private AddressAdapter mAdapter;
	private View mBar;
	private View noAdress;
	/**
	 * Page counter shared by getAddress, its callback and consAddress; every shown caller sets it
	 * to 1, and on page 1 the callback clears dataLists before refilling it.
	 */
	private int currentPage = 1;
	private int rows = 10;
	/**
	 * Set while a getAddress request is in flight and cleared in its callback, so a pull-down
	 * during a pending load does not start a second request.
	 */
	private boolean isRefresh = false;
	private AQuery aQuery;
	private MyAppliction myApp;
	private AddressActivity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		myApp= (MyAppliction) getApplication();
		mActivity = this;
		aQuery = new AQuery(this);
		((TextView) findViewById(R.id.tv_tittle)).setText("管理收货地址");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.bottom_layout_add).setOnClickListener(this);
		findViewById(R.id.btn_address_add).setOnClickListener(this);
		noAdress =findViewById(R.id.layout_no_address);
		mBar = findViewById(R.id.progressBar);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_adress_my);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Row taps are wired only when the caller asked for a selection, so plain management use
		// ignores taps on the row body.
		if(getIntent().getBooleanExtra("isClick", false)){
			actualListView.setOnItemClickListener(this);
		}
		mAdapter = new AddressAdapter();
		actualListView.setAdapter(mAdapter);
		getAddress(currentPage);
		
	}
	
	/**
	 * Pull-down stamps the current time into the header label and reloads page 1 unless a load is
	 * already running.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上一次刷新时间为：" + label);
			if (!isRefresh) {
				currentPage = 1;
				getAddress(currentPage);
			}
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up only ends the refresh animation, because the list has no further pages to
			// load.
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	class AddressAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				return dataLists.size();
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
				View layout = getLayoutInflater().inflate(R.layout.item_address_list_new, null);
				final TextView tvDetail = (TextView) layout.findViewById(R.id.tv_address_detail);
				final TextView tvName = (TextView) layout.findViewById(R.id.tv_name);
				final TextView tvPhone = (TextView) layout.findViewById(R.id.tv_phone);
				final ImageView imMoren = (ImageView) layout.findViewById(R.id.im_moren);
				final TextView tvMoren = (TextView) layout.findViewById(R.id.tv_moren_red);
				final TextView tvMorenText = (TextView) layout.findViewById(R.id.tv_moren);
				View editView = layout.findViewById(R.id.layout_edit);
				// Each action view stores its row position as a string tag, which the click
				// handlers parse back to index dataLists.
				editView.setTag(""+position);
				editView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = String.valueOf(v.getTag());
						AddressInfo addressInfo = dataLists.get(Integer.valueOf(tag));
						if (addressInfo != null) {
							Intent intent = new Intent(mActivity,AddressAddActivity.class);
							// Request code 1000 marks an edit of an existing address; the address
							// id lets the edit screen identify which one.
							intent.putExtra("addtype", 1000);
							intent.putExtra("addressid", addressInfo.getAddress_id());
							startActivityForResult(intent, 1000);
						}
					}
				});
				
				View morenView = layout.findViewById(R.id.layout_moren);
				morenView.setTag(""+position);
				morenView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = String.valueOf(v.getTag());
						consAddress(Integer.valueOf(tag), 2);
					}
				});
				
				View delView = layout.findViewById(R.id.layout_del);
				delView.setTag(""+position);
				delView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Deletion asks for confirmation first; only the positive button calls
						// consAddress with type 1.
						new AlertDialog.Builder(mActivity).setTitle(null).setMessage("是否删除本条地址？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String tag = String.valueOf(v.getTag());
										consAddress(Integer.valueOf(tag), 1);
									}
								}).setNegativeButton("取消", null).show();
						
						
					}
				});
				
				// Rows with addtype 1 get the selected icon and the default badge; any other value
				// shows the prompt to make it the default.
				if (dataLists != null && dataLists.size() > 0) {
					AddressInfo addressInfo = dataLists.get(position);
					if (addressInfo.getAddtype() == 1) {
						imMoren.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic_address_select_ok));
						tvMoren.setVisibility(View.VISIBLE);
						tvMorenText.setText("默认地址");
					} else {
						imMoren.setImageBitmap(BitMapUtils.readBitMap(mActivity,R.drawable.ic_address_select_no));
						tvMoren.setVisibility(View.GONE);
						tvMorenText.setText("设成默认地址");
					}
					tvDetail.setText("" + addressInfo.getAddress());
					tvName.setText("" + addressInfo.getName());
					tvPhone.setText("" + addressInfo.getPhone());
				}
				return layout;
			}
	}
	/**
	 * Shows the progress bar and raises isRefresh before the request so the UI and the pull-down
	 * guard reflect the load at once.
	 */
	private void getAddress(int page) {
		//请求网络开始
		mBar.setVisibility(View.VISIBLE);
		isRefresh = true;
		String url = Constants.ADDRESS_LIST +"?userId="+myApp.getUserData("userId", "");
		aQuery.ajax(url, JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				try {
					//结束网络请求
					mBar.setVisibility(View.GONE);
					isRefresh = false;
					mPullRefreshListView.onRefreshComplete();
					// A null object means the request returned no JSON; the empty-address view is
					// shown and the list is left unchanged.
					if (object == null) {//请求网络失败
						noAdress.setVisibility(View.VISIBLE);
						DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
					} else {
						DialogUtils.logE("getAddress", object.toString());
						if (currentPage == 1) {
							dataLists.clear();
						}
						// A missing "status" key throws JSONException, which is caught below and
						// ends the callback without touching the list.
						boolean status = object.getBoolean("status");
						if (status) {//请求地址成功
							if (object.has("data")) {
								if(object.has("message")&&!"".equals(object.getString("message"))){
									DialogUtils.showToast(mActivity, object.getString("message"));
								}
								JSONArray dataArray = object.getJSONArray("data");
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray.getJSONObject(i);
									String address = dataObject.getString("receive_add");
									int addid = dataObject.getInt("id");
									String name = dataObject.getString("receive_name");
									String zipcode = dataObject.getString("receive_zipcode");
									String phone = dataObject.getString("receive_phone");
									// An address defaults to type 1, the default marker, when the
									// server omits "mainType", so such a row is drawn with the
									// default badge.
									int addtype =1;
									if(dataObject.has("mainType")){
										addtype = dataObject.getInt("mainType");
									}
									AddressInfo addressInfo = new AddressInfo(address,name,phone,zipcode);
									addressInfo.setAddress_id(addid);
									addressInfo.setAddtype(addtype);
									dataLists.add(addressInfo);
								}
								mAdapter.notifyDataSetChanged();
								// An empty result on page 1 shows the empty view and a prompt to
								// add an address; on a later page the counter steps back instead.
								if(dataLists.size()>0){
									noAdress.setVisibility(View.GONE);
								}else{
									if(currentPage!=1){
										currentPage--;
										DialogUtils.showToast(mActivity, "没有数据");
									}else{
										noAdress.setVisibility(View.VISIBLE);
										DialogUtils.showToast(mActivity, "无历史地址，请添加地址");
									}
								}
							}
						} else {//请求地址失败
							// A false status empties the list and redraws it.
							dataLists.clear();
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The URL is chosen per call from the type before the request is sent: type 1 uses the delete
	 * endpoint, any other type the set-default endpoint.
	 */
	private String consUrl = Constants.ADDRESS_DEFAULT;
	private void consAddress(int position,final int type){
		if(type==1){//type=1 删除 2 设成默认
			consUrl = Constants.ADDRESS_DEL;
		}else{
			consUrl = Constants.ADDRESS_DEFAULT;
		}
		// An empty list ends the call before any request is built.
		if(dataLists.size()==0||dataLists.size()<position){
			return;
		}
		AddressInfo addressInfo = dataLists.get(position);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userId", myApp.getUserData("userId", ""));
		paramMap.put("id", ""+addressInfo.getAddress_id());
		aQuery.ajax(consUrl, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					if (object == null) {
						DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
					} else {
						boolean statu = object.getBoolean("status");
						if (object.has("message")) {
							DialogUtils.showToast(mActivity, object.getString("message"));
						}
						if (statu) {
						if(type==1){//删除成功
							DialogUtils.showToast(mActivity, "删除成功");
						}else{
							DialogUtils.showToast(mActivity, "设置成功");
						}
						// After a successful delete or default change, page 1 is fetched again so
						// the list shows the server's new state.
						currentPage =1;
						getAddress(currentPage);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		case  R.id.bottom_layout_add:
		case  R.id.btn_address_add:
			Intent intent = new Intent(AddressActivity.this,AddressAddActivity.class);
			// Request code 1001 opens the same screen in add mode; its result is handled in
			// onActivityResult.
			intent.putExtra("addtype", 1001);
			startActivityForResult(intent,1001);
			 break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(dataLists.size()>0){
			// The click position is reduced by one before indexing dataLists, so row position 1
			// maps to the first address.
			AddressInfo addressInfo = dataLists.get(position-1);
			Intent data = new Intent();
			data.putExtra("addressInfo", addressInfo);
			setResult(2004,data);
			finish();
		}
	}
	
	private void chooseAddress(int id,String address){
		myApp.setUserData("nowAddress", address);
		myApp.setUserData("nowAddressId", id);
		myApp.updateUserData();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only when the edit or add screen returns code 2001 with a "result"
		// extra of "ok".
		if(resultCode==2001){
			if(data!=null&&data.getStringExtra("result").equals("ok")){
				currentPage = 1;
				getAddress(currentPage);
			}
		}
	}
	
}
