/*
 * Shows a paged list of blessings fetched from the server inside a MimaListActivity, which can
 * switch the list into a multi-select delete mode. The list holds either entries that open for
 * further editing (type 1) or entries that show a six-digit code. getGiftCard loads each page, and
 * its callback rebuilds or extends mBlessLists and decides whether the progress bar, the
 * no-network view or the no-data view is shown. The adapter renders rows straight from that list.
 * Pull-down and pull-up both move currentPage, and a failed or empty load steps it back so the
 * next pull retries the same page.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.activity.GiftCardDetailActivity;
import com.Priverel.GiftMarkeyNew.activity.MimaListActivity;
import com.Priverel.GiftMarkeyNew.activity.SevBlessActivity;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.Helper;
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


public class Fragment4BlessDone extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,MimaListActivity.OnDeleteSelectedListener {

	private MyAppliction myApp;
	private MimaListActivity mActivity;
	private View noData;
	private View noNet;
	private View mBar;
	View layoutBottom;
	View chooseAll;
	private PullToRefreshListView mPullRefreshListView;
	private BlessAdapter mAdapter;
	/**
	 * Backing data for the adapter. It is cleared only when a response arrives while currentPage
	 * is 1; any other response is appended to it.
	 */
	private ArrayList<BlessingInfo> mBlessLists = new ArrayList<BlessingInfo>();
	/**
	 * True while the host activity has delete mode on; getView reads it to swap each row's code
	 * area for a selection toggle.
	 */
	private boolean isDelete = false;
	/**
	 * Remembers the last select-all action, so each tap on chooseAll flips every entry, starting
	 * with selecting all.
	 */
	private boolean isAllDelete = false;
	/**
	 * Called by the host activity to enter or leave delete mode. It shows or hides the bottom
	 * delete bar and redraws every row so the selection toggles appear or disappear. mimaType is
	 * only logged.
	 */
	@Override
	public void onDeleteSelected(int mimaType, boolean isDelet) {
		DialogUtils.logE("onDeleteSelected","mimaType_"+mimaType);
		DialogUtils.logE("onDeleteSelected","isDelete"+isDelete);
		isDelete = isDelet;
		if (isDelete){
			layoutBottom.setVisibility(View.VISIBLE);
		}else{
			layoutBottom.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Lets the host activity ask whether this list is currently in delete mode.
	 */
	@Override
	public boolean isIsDelet() {
		return isDelete;
	}


	/**
	 * Stores mimaType as a boxed Integer. onCreate reads it back with getInt, which works because
	 * the stored value is an Integer.
	 */
	public static Fragment4BlessDone newInstance(int mimaType){
		Fragment4BlessDone f = new Fragment4BlessDone();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mimaType",mimaType);
		f.setArguments(bundle);
		return f;
	}

	private int mimaType;
	private AQuery aQuery;
	/**
	 * Requires the host to be a MimaListActivity and the arguments to come from newInstance. Type
	 * 1 requests OperationType 0 and registers through setOnSLDoing; any other type requests
	 * OperationType 1 and registers through setOnSLDone.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MimaListActivity) getActivity();
		myApp = (MyAppliction) mActivity.getApplication();
		aQuery = new AQuery(mActivity);
		mimaType = getArguments().getInt("mimaType");
		if (mimaType == 1){
			OperationType = 0;
			mActivity.setOnSLDoing(this);
		}else{
			OperationType = 1;
			mActivity.setOnSLDone(this);
		}
	}
	/**
	 * Wires the empty-state buttons, the delete bar and the pull-to-refresh list, then loads page
	 * 1. The adapter is created first so the load callback can notify it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment2_mimalist_done, null);

		noData = layout.findViewById(R.id.layout_nodata_bless);
		noNet = layout.findViewById(R.id.layout_nonet);

		layout.findViewById(R.id.btn_nonet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries from the first page; resetting currentPage makes the callback clear the
				// list instead of appending to it.
				currentPage = 1;
				getGiftCard(1);
			}
		});
		layout.findViewById(R.id.btn_nodata).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves this screen for the blessing list and closes the host activity.
				mActivity.gotoBlessList();
				getActivity().finish();
			}
		});

		mBar = layout.findViewById(R.id.progressBar);

		layoutBottom = layout.findViewById(R.id.bottom_layout);
		layoutBottom.setOnClickListener(this);
		chooseAll = layout.findViewById(R.id.layout_delete_choose_all);
		chooseAll.setOnClickListener(this);

		layout.findViewById(R.id.btn_delete_sure).setOnClickListener(this);
		//初始化PulltoRefresh
		mPullRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.listView_adress_my);
		// Both directions are enabled: pulling down reloads page 1 and pulling up requests the
		// next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mAdapter = new BlessAdapter();
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(this);
		getGiftCard(1);
		return layout;
	}

	/**
	 * Adds a fixed offset to the id, takes its six lowest decimal digits and reorders them.
	 * Example: id 1 gives 62342, with digits 0,6,2,3,4,2 from the hundred-thousands down to the
	 * units. Emitted in the order hundred-thousands, tens, ten-thousands, hundreds, thousands,
	 * units, this gives "046326". Digits above the hundred-thousands place are dropped.
	 */
	private String updateMima(int mimaID){
		int i = mimaID + 62341;
		int units = i % 10;//单位
		int tens = (i / 10)  % 10;//十位
		int hundreds = (i / 100) % 10;//百位
		int thousand = (i / 1000) % 10;//千位
		int tenThousand = (i / 10000) % 10;//万位
		int tenTenThousand = (i / 100000) % 10;//十万位
		String mimaStr = ""+tenTenThousand+tens+tenThousand+hundreds+thousand+units;
		return mimaStr;
	}

	/**
	 * These four helpers choose which status view is visible. showNoNet and showNoData leave the
	 * progress bar as it is.
	 */
	private void showNoNet(){
		noNet.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
	}
	private void showNoData(){
		noData.setVisibility(View.VISIBLE);
		noNet.setVisibility(View.GONE);
	}
	private void waiteData(){
		mBar.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
		noNet.setVisibility(View.GONE);
	}
	private void showHasData(){
		mBar.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		noNet.setVisibility(View.GONE);
	}
	/**
	 * 1-based page index shared by the pull handlers and the load callback. It moves before a
	 * request and steps back when a page beyond the first fails or comes back empty.
	 */
	private int currentPage = 1;
	private int pSize = 10;
	/**
	 * True from sending a request until its callback runs; the pull handlers skip loading while it
	 * is set.
	 */
	private boolean isRefresh = false;

	/**
	 * Sent as the OperationType query value; onCreate sets it from mimaType.
	 */
	private int OperationType = 1;

	/**
	 * Without a connection it shows the no-network view, stops the refresh spinner and undoes a
	 * page advance at once. Otherwise it sends a GET for the page and handles the reply
	 * asynchronously. Example: pulling up from page 2 sets currentPage to 3. If page 3 returns an
	 * empty data array, currentPage goes back to 2 and the existing rows stay.
	 */
	private void getGiftCard(final int page) {
		if (!Helper.checkConnection(mActivity)){
			showNoNet();
			mPullRefreshListView.onRefreshComplete();
			if (currentPage > 1) {
				currentPage--;
			}
		}else {
			waiteData();
			// Set before the request so another pull cannot start a second load until the callback
			// clears it.
			isRefresh = true;
			String url = Constants.GIFT_CARD_ALL+"?userId="
					+ myApp.getUserData("userId", "")
					+ "&p=" + page
					+ "&pSize="
					+ pSize
					+"&OperationType="
					+OperationType;
			aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus statu) {
					try {
						mBar.setVisibility(View.GONE);
						isRefresh = false;
						mPullRefreshListView.onRefreshComplete();
						if (object == null) {
							showNoNet();
							if (currentPage > 1) {
								currentPage--;
							}
							DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
						} else {
							DialogUtils.logE("getGiftCard", ""+object.toString());
							// Checks the field, not the page argument, so callers must keep the
							// two equal for page 1 to replace the list.
							if (currentPage == 1){
								mBlessLists.clear();
							}
							// Any non-empty server message is shown, whatever the status.
							if (object.has("message") && !"".equals(object.getString("message"))){
								DialogUtils.showToast(mActivity,object.getString("message")) ;
							}
							boolean status = object.getBoolean("status");
							if (status){
								if (object.has("data")){
									JSONArray dataArray = object.getJSONArray("data");
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject dataObject = dataArray.getJSONObject(i);
										int blessId = dataObject.getInt("id");//blessId
										int userId = dataObject.getInt("userId");
										int sceneId = dataObject.getInt("sceneId");
										String imagePath = dataObject.getString("imagePath");
										String voicePath = dataObject.getString("voicePath");
										String videoPath = dataObject.getString("videoPath");
										String toName = dataObject.getString("toName");
										String toMessage = dataObject.getString("toMessage");
										String createTime = dataObject.getString("createTime");
										int modelType = dataObject.getInt("modelType");
										int operationType = dataObject.getInt("OperationType");
										// blessTittle and sceneType are optional and default to an
										// empty string and -1. Other missing fields make their
										// getters throw JSONException, which sends the reply to
										// the catch block.
										String blessTittle = "";
										if (dataObject.has("blessTittle")){
											blessTittle = dataObject.getString("blessTittle");
										}
										int sceneType = -1;
										if (dataObject.has("sceneType")){
											sceneType = dataObject.getInt("sceneType");
										}
										String blessingName = dataObject.getString("blessingName");
										BlessingInfo blessingInfo = new BlessingInfo(blessId,userId
												,sceneId,voicePath,imagePath,videoPath,toName
												,toMessage,createTime,modelType,operationType);
										blessingInfo.setIsChoose(false);
										blessingInfo.setBlessTittle(blessTittle);
										blessingInfo.setBlessingName(blessingName);
										blessingInfo.setSceneType(sceneType);
										mBlessLists.add(blessingInfo);
									}
								}
								mAdapter.notifyDataSetChanged();// 刷新列表
								// An empty or absent data array on page 1 means there is nothing
								// to show. On a later page it means the end was reached, so the
								// page is stepped back.
								if (object.has("data") && object.getJSONArray("data").length() > 0) {
									showHasData();
									mAdapter.notifyDataSetChanged();// 刷新列表
								} else {
									if (currentPage != 1) {
										currentPage--;
										DialogUtils.showToast(mActivity, "没有数据");
									} else {
										showNoData();
										DialogUtils.showToast(mActivity, "无祝福信息，请添加祝福信息");
									}
								}
							}else{
								// A false status is handled like an empty page.
								if (currentPage > 1) {
									currentPage--;
								}else{
									showNoData();
								}
								mAdapter.notifyDataSetChanged();// 刷新列表
							}

						}
					}catch (JSONException e){
						// A malformed reply falls back to the no-data view; entries parsed before
						// the error stay in the list.
						showNoData();
						mAdapter.notifyDataSetChanged();
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Both handlers stamp the current time on the pull header and ignore the pull while a load is
	 * in flight.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上一次刷新时间为：" + label);
			if (!isRefresh) {
				currentPage = 1;
				getGiftCard(currentPage);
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
				// Advances first so getGiftCard and its callback see the new page; the callback
				// steps it back if the page brings nothing.
				currentPage++;
				getGiftCard(currentPage);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.layout_delete_choose_all://全选
				// Sets every entry to the opposite of the last select-all state. Taps therefore
				// alternate between selecting all and clearing all, even if single rows were
				// toggled in between.
				for (int i = 0; i < mBlessLists.size(); i++) {
					mBlessLists.get(i).setIsChoose(!isAllDelete);
				}
				mAdapter.notifyDataSetChanged();

				isAllDelete = !isAllDelete;
				chooseAll.setSelected(isAllDelete);

				break;
			case R.id.btn_delete_sure://确定删除
				boolean hasChoose = false;
				StringBuffer mimastr = new StringBuffer();
				// Builds a comma-separated id list such as 3,7,12 from the chosen entries. The
				// trailing comma is removed only when at least one entry was chosen.
				for (int i = 0; i < mBlessLists.size(); i++) {
					if (mBlessLists.get(i).isChoose()){
						hasChoose = true;
						mimastr.append(mBlessLists.get(i).getBlessId());
						mimastr.append(",");
					}
				}
				if (hasChoose){
					mimastr.deleteCharAt(mimastr.length() - 1);
					DialogUtils.logE("delete",mimastr.toString());
					sureDelete(mimastr.toString());
				}else{
					DialogUtils.showToast(mActivity,"请选择要删除的密码");
				}
				break;
		}
	}

	/**
	 * Posts the id list as parameter id while a progress dialog shows. A true status reloads from
	 * page 1 so the deleted rows drop out; a false status leaves the list unchanged.
	 */
	private void sureDelete(String mimastr) {
		DialogUtils.showProgress(mActivity, "删除中...");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("id", mimastr);
		aQuery.ajax(Constants.BLESSING_DELETE, paramMap,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
                                         AjaxStatus statu) {
						try {
							DialogUtils.dismissProgress();
							if (object == null) {
								DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
							} else {
								DialogUtils.logE("sureDelete", ""+object.toString());

								if (object.has("message") && !"".equals(object.getString("message"))){
									DialogUtils.showToast(mActivity,object.getString("message")) ;
								}
								boolean status = object.getBoolean("status");
								if (status){
									currentPage = 1;
									getGiftCard(1);
								}
							}
						}catch (JSONException e){
							showNoNet();
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Click positions are one higher than indices in mBlessLists, so position 1 opens the first
	 * entry. Type 1 opens SevBlessActivity with blessId; other types open GiftCardDetailActivity
	 * with giftCardId. Both also carry the whole BlessingInfo.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mBlessLists.size() > 0 ){
			if (mimaType == 1){
				BlessingInfo blessingInfo = mBlessLists.get(position -1);
				Intent intent1 = new Intent(mActivity, SevBlessActivity.class);
				intent1.putExtra("blessingInfo",blessingInfo);
				intent1.putExtra("blessId",blessingInfo.getBlessId());
				startActivity(intent1);
			}else{
				BlessingInfo blessingInfo = mBlessLists.get(position -1);
				Intent intent = new Intent(mActivity, GiftCardDetailActivity.class);
				intent.putExtra("blessingInfo",blessingInfo);
				intent.putExtra("giftCardId",blessingInfo.getBlessId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Renders rows directly from mBlessLists and inflates a fresh row on every call.
	 */
	class BlessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBlessLists.size();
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
		public View getView(int position, View convertView,
                            ViewGroup parent) {
			View layout = mActivity.getLayoutInflater().inflate(R.layout.item2_bless_list, null);

			TextView tvTittle = (TextView) layout.findViewById(R.id.tv_bless_zhufu);
			//tv_bless_zhufu == 祝福名字
			TextView tvToWho = (TextView) layout.findViewById(R.id.tv_towho);
			//tv_towho == 给XXX的
			TextView tvMima = (TextView) layout.findViewById(R.id.tv_bless_mima);
			//tv_bless_mima 密码
			TextView tvTime = (TextView) layout.findViewById(R.id.tv_bless_time);
			//tv_bless_time  创建时间
			TextView tvMimaOrjx = (TextView) layout.findViewById(R.id.tv_bless_mim_orjx);
			View layoutMimaoo = layout.findViewById(R.id.layout_mimaoo);

			View layoutDeChoo = layout.findViewById(R.id.layout_delete_choose);

			if (mBlessLists != null && mBlessLists.size() > 0){
				BlessingInfo blessingInfo = mBlessLists.get(position);
				tvTittle.setText(blessingInfo.getBlessingName());
				tvToWho.setText("TO: "+blessingInfo.getToName());
				tvTime.setText(""+blessingInfo.getCreateTime());
				// Type 1 rows show an edit prompt and no code; other rows show the code that
				// updateMima derives from the entry id.
				if (mimaType == 1){//未完成
					tvMimaOrjx.setText("继续编辑");
					tvMima.setText("");
				}else{
					tvMimaOrjx.setText("祝福密码: ");
					tvMima.setText(""+updateMima(blessingInfo.getBlessId()));
				}


				// In delete mode the selection toggle replaces the code area, and its selected
				// state mirrors isChoose.
				if (isDelete){
					layoutDeChoo.setVisibility(View.VISIBLE);
					layoutMimaoo.setVisibility(View.GONE);

					if (blessingInfo.isChoose()){
						layoutDeChoo.setSelected(true);
					}else{
						layoutDeChoo.setSelected(false);
					}
					// The tag carries the row position, so a click writes the choice back to the
					// matching entry. The click changes state only and does not redraw the list.
					layoutDeChoo.setTag(position);
					layoutDeChoo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int posi = (Integer) v.getTag();
							if (v.isSelected()){
								v.setSelected(false);
								mBlessLists.get(posi).setIsChoose(false);
							}else{
								v.setSelected(true);
								mBlessLists.get(posi).setIsChoose(true);
							}
						}
					});

				}else{
					layoutMimaoo.setVisibility(View.VISIBLE);
					layoutDeChoo.setVisibility(View.GONE);
				}

			}

			return layout;
		}
	}

}
