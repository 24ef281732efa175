/*
 * Shows the signed-in user's blessing cards as a paged, pull-to-refresh list and opens a card's
 * detail screen when a row is tapped. Pulling down reloads page 1 and pulling up asks for the next
 * page. Both go through getGiftCard, whose network callback fills the shared mGiftCardLists that
 * GiftCardAdapter renders. The isRefresh flag keeps a second request from starting while one is
 * running. currentPage is stepped back whenever a page fails or adds nothing, so the next pull-up
 * asks for the same page again. Each row shows a six-digit password worked out locally from the
 * card's id.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
/**
 * 显示全部的祝福卡
 *  
 */
public class GiftCardAllActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private GiftCardAllActivity mActivity;
	private MyAppliction myApp;
	private View noGiftCard;
	private View mBar;
	private AQuery aQuery;
	private PullToRefreshListView mPullRefreshListView;
	private GiftCardAdapter mAdapter;
	/**
	 * Filled only by the getGiftCard callback and cleared when page 1 arrives; the adapter and the
	 * item-click handler read it.
	 */
	private ArrayList<BlessingInfo> mGiftCardLists = new ArrayList<BlessingInfo>();
	// 设置当前页数
	private int currentPage = 1;
	// 每页的条目数
	private int pSize = 10;
	// 是否正在刷新
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftcard_all);
		myApp = (MyAppliction) getApplication();
		mActivity = GiftCardAllActivity.this;
		aQuery = new AQuery(this);

		// 标题
		((TextView) findViewById(R.id.tv_tittle)).setText("我的祝福卡");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);

		noGiftCard = findViewById(R.id.layout_no_address);
		mBar = findViewById(R.id.progressBar);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_adress_my);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		mPullRefreshListView.setOnRefreshListener(refreshListener);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mAdapter = new GiftCardAdapter();
		actualListView.setAdapter(mAdapter);
		
		actualListView.setOnItemClickListener(this);
		// currentPage already starts at 1, so the callback treats this first load as a fresh page
		// and clears the list.
		getGiftCard(1);

	}

	/**
	 * 根据祝福卡ID计算密码
	 * 
	 * @param mimaID 祝福卡ID
	 * @return 六位密码
	 */
	private String updateMima(int mimaID) {
		String mimaString = "";
		int helfNumber = 62341;
		// When the sum is non-negative, each place gives one digit from 0 to 9, so the result is
		// always six characters with leading zeros kept; places above the hundred-thousands are
		// dropped.
		int mimaNumber = mimaID + helfNumber;

		int dingwei1 = mimaNumber % 10;
		int dingwei2 = mimaNumber / 10 % 10;
		int dingwei3 = mimaNumber / 100 % 10;
		int dingwei4 = mimaNumber / 1000 % 10;
		int dingwei5 = mimaNumber / 10000 % 10;
		int dingwei6 = mimaNumber / 100000 % 10;
		// Example: id 5 gives 5 + 62341 = 62346, so the digits from the ones place upward are 6,
		// 4, 3, 2, 6, 0; taken in the order hundred-thousands, tens, ten-thousands, hundreds,
		// thousands, ones they read "046326".
		mimaString = mimaString + dingwei6 + dingwei2 + dingwei5 + dingwei3
				+ dingwei4 + dingwei1;
		return mimaString;
	}

	/**
	 * 刷新listener
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上一次刷新时间为：" + label);
			// Ignored while a request is in flight, though the label above is still updated;
			// otherwise paging restarts at 1 so the callback clears the list before adding to it.
			if (!isRefresh) {
				// Do work to refresh the list here.
				currentPage = 1;
				getGiftCard(currentPage);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上拉刷新时间为：" + label);
			// The page is advanced before it is requested; if it fails or adds nothing, the
			// callback steps currentPage back.
			if (!isRefresh) {
				// Do work to refresh the list here.
				currentPage += 1;
				getGiftCard(currentPage);
			}
		}
	};

	
	private int OperationType = 1;
	/**
	 * 获取祝福卡
	 * @param p 第几页
	 */
	private void getGiftCard(int p) {
		// Spinner and isRefresh are set before the asynchronous call; both are reset at the top of
		// the callback.
		mBar.setVisibility(View.VISIBLE);
		isRefresh = true;
		// p is only used in the URL; the callback reads currentPage, which the callers have
		// already set to the same value.
		String url = Constants.GIFT_CARD_ALL + "?userId="
				+ myApp.getUserData("userId", "") + "&p=" + p + "&pSize="
				+ pSize + "&OperationType=" +OperationType;
		aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus statu) {
				try {
					// Reset before any parsing, so a JSONException below still hides the spinner,
					// ends the pull animation and allows further loads.
					mBar.setVisibility(View.GONE);
					isRefresh = false;
					mPullRefreshListView.onRefreshComplete();
					// No JSON came back: the page advance is undone (never below 1) and the empty
					// view is shown.
					if (object == null) {
						if (currentPage > 1) {
							currentPage--;
						}
						noGiftCard.setVisibility(View.VISIBLE);
						DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
					} else {
						DialogUtils.logE("getGiftCard", "" + object.toString());
						if (currentPage == 1) {
							mGiftCardLists.clear();
						}
						// Size before appending, compared after the loop to tell whether this page
						// added anything.
						int listed = mGiftCardLists.size();
						if (object.has("message")) {
							String msgString = object.getString("message");
							if (!"".equals(msgString)) {
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
						}

						boolean status = object.getBoolean("status");
						if (status) {
							if (object.has("data")) {
								JSONArray dataArray = object
										.getJSONArray("data");
								// Every field is read with getInt or getString, so one missing key
								// in any item ends the loop with a JSONException; items already
								// added stay in the list.
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataObject = dataArray
											.getJSONObject(i);
									int blessId = dataObject.getInt("id");
									int userId = dataObject.getInt("userId");
									int sceneId = dataObject.getInt("sceneId");
									String imagePath = dataObject
											.getString("imagePath");
									String voicePath = dataObject
											.getString("voicePath");
									String videoPath = dataObject
											.getString("videoPath");
									String toName = dataObject
											.getString("toName");
									String toMessage = dataObject
											.getString("toMessage");
									String createTime = dataObject
											.getString("createTime");
									int modelType = dataObject
											.getInt("modelType");
									int operationType = dataObject
											.getInt("OperationType");

									BlessingInfo blessingInfo = new BlessingInfo(
											blessId, userId, sceneId,
											voicePath, imagePath, videoPath,
											toName, toMessage, createTime,
											modelType, operationType);
									mGiftCardLists.add(blessingInfo);

								}
							}
							mAdapter.notifyDataSetChanged();
							// Example: with 10 cards shown, a page-2 reply with an empty data
							// array leaves the size at 10, so currentPage goes back from 2 to 1
							// and a "no data" toast appears; on page 1 the empty view is shown
							// instead.
							if (mGiftCardLists.size() > listed) {
								noGiftCard.setVisibility(View.GONE);
								mAdapter.notifyDataSetChanged();
							} else {
								if (currentPage != 1) {
									currentPage--;
									DialogUtils.showToast(mActivity, "没有数据");
								} else {
									noGiftCard.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// A false status leaves the list as it is and only undoes the page
							// advance.
							if (currentPage > 1) {
								currentPage--;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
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

		default:
			break;
		}
	}

	/**
	 * Renders mGiftCardLists directly; each row shows the recipient, the locally derived password
	 * and the creation time.
	 */
	class GiftCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGiftCardLists.size();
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

			View layout = getLayoutInflater().inflate(
					R.layout.item2_bless_list, null);
			TextView tvToWho = (TextView) layout.findViewById(R.id.tv_towho);
			TextView tvMima = (TextView) layout.findViewById(R.id.tv_bless_mima);
			TextView tvTime = (TextView) layout.findViewById(R.id.tv_bless_time);
			if (mGiftCardLists != null && mGiftCardLists.size() > 0) {
				BlessingInfo blessingInfo = mGiftCardLists.get(position);
				tvMima.setText(""+updateMima(blessingInfo.getBlessId()));
				tvToWho.setText("TO: "+blessingInfo.getToName());
				tvTime.setText(""+blessingInfo.getCreateTime());
			}
			return layout;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {

		// 列表头部占一个位置
		if (mGiftCardLists.size() > 0) {
			BlessingInfo blessingInfo = mGiftCardLists.get(position-1);
			Intent intent = new Intent(mActivity,GiftCardDetailActivity.class);
			// The tapped card is passed whole, as a Serializable extra that GiftCardDetailActivity
			// reads back, and also by its id.
			intent.putExtra("blessingInfo", blessingInfo);
			intent.putExtra("giftCardId", blessingInfo.getBlessId());
			startActivity(intent);
		}
	}
}
