/*
 * Shows the signed-in user's news items as a pull-to-refresh list, loading them as JSON from the
 * server. onCreateView wires the views and starts the first load. getNewsList checks connectivity,
 * shows progress and sends the request; its callback parses the "data" array into mNewsLists and
 * switches between the no-network, no-data and has-data panels. MessageAdapter draws rows straight
 * from mNewsLists. Tapping a row reports it as read when the user is signed in, then opens the
 * detail screen with the item's URL.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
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
import com.Priverel.GiftMarkeyNew.activity.MessageDetailActivity;
import com.Priverel.GiftMarkeyNew.bean.NewsInfo;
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

public class Fragment4News extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	static final int MENU_DEMO = 3;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 2;

	private AQuery aQuery;
	private FragmentActivity mActivity;
	private MyAppliction myApp;
	private PullToRefreshListView mPullRefreshListView;
	private MessageAdapter mAdapter;
	private View noData, noNet, mBar;
	private int limit = 20;
	private ArrayList<NewsInfo> mNewsLists = new ArrayList<NewsInfo>();
	/**
	 * Tab type passed through newInstance and read in onCreate.
	 */
	private int msgTabType = 0;
	/**
	 * Page counter; the load callback clears the list only when this is 1, and steps it back when
	 * a later page returns nothing.
	 */
	private int currentPage = 1;
	private int rows = 10;
	String newsListUrl = "";

	/**
	 * The type is stored under "msgTab" as a boxed Integer, which onCreate reads back with getInt.
	 */
	public static Fragment4News newInstance(int type) {
		Fragment4News f = new Fragment4News();
		Bundle b = new Bundle();
		b.putSerializable("msgTab", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		myApp = (MyAppliction) mActivity.getApplication();
		// Assumes arguments were set, as newInstance does; a fragment built any other way has null
		// arguments here and throws.
		msgTabType = getArguments().getInt("msgTab");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		aQuery = new AQuery(mActivity);
		myApp = (MyAppliction) getActivity().getApplication();

		View layout = inflater.inflate(R.layout.fragment_message_list, null);

		noData = layout.findViewById(R.id.layout_nodata_messgae);

		noNet = layout.findViewById(R.id.layout_nonet);

		mBar = layout.findViewById(R.id.progressBar);

		// The retry button passes page 1, but the callback checks currentPage, not this argument,
		// when deciding whether to clear the list.
		layout.findViewById(R.id.btn_nonet).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getNewsList(1);
					}
				});

		/*
		 * Pull to refresh Listview
		 */
		mPullRefreshListView = (PullToRefreshListView) layout
				.findViewById(R.id.pull_refresh_list);

		// Only pull-down refresh is enabled, so onPullUpToRefresh and the last-item listener never
		// need to load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});

		mPullRefreshListView.setOnRefreshListener(refreshListener);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mAdapter = new MessageAdapter();
		actualListView.setOnItemClickListener(this);
		actualListView.setAdapter(mAdapter);

		// currentPage starts at 1, so the first load clears mNewsLists before filling it.
		getNewsList(currentPage);
		return layout;
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Builds a short date-and-time label for the refresh header from the current clock.
			String label = DateUtils.formatDateTime(mActivity,
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
					"上一次刷新时间为：" + label);
			// Skips a new request while one is in flight, so two responses cannot both append to
			// the list.
			if (!isRefresh) {
				currentPage = 1;
				getNewsList(currentPage);
			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}
	};

	/**
	 * Leaves mBar unchanged; the load callback hides it itself before choosing a panel.
	 */
	private void showNoNet() {
		noNet.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
	}

	private void showNoData() {
		noData.setVisibility(View.VISIBLE);
		noNet.setVisibility(View.GONE);
	}

	private void waiteData() {
		mBar.setVisibility(View.VISIBLE);
		noData.setVisibility(View.GONE);
		noNet.setVisibility(View.GONE);
	}

	private void showHasData() {
		mBar.setVisibility(View.GONE);
		noData.setVisibility(View.GONE);
		noNet.setVisibility(View.GONE);
	}

	/**
	 * Set to true just before a request is sent and back to false at the start of its callback.
	 */
	private boolean isRefresh = false;

	/**
	 * 获取通知信息列表
	 * 
	 */
	private void getNewsList(int page) {
		// No callback will come when offline, so the pull animation has to be ended here.
		if (!Helper.checkConnection(mActivity)) {
			showNoNet();
			mPullRefreshListView.onRefreshComplete();
		} else {
			waiteData();
			// The request URL is built from the constant and the stored userId only.
			newsListUrl = Constants.MESSAGE_NEWS_ALL
					+ "?userId="
					+ myApp.getUserData("userId", "");
			isRefresh = true;
			DialogUtils.showProgress(mActivity, "数据加载中...");
			aQuery.ajax(newsListUrl, JSONObject.class,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							try {
								isRefresh = false;
								DialogUtils.dismissProgress();
								mBar.setVisibility(View.GONE);
								mPullRefreshListView.onRefreshComplete();
								// A null result means the request failed or the body was not JSON,
								// and it is shown as no network.
								if (object == null) {
									showNoNet();
								} else {
									// On page 1 the list is replaced rather than appended to, so a
									// refresh does not duplicate items.
									if (currentPage == 1) {
										mNewsLists.clear();
									}
									DialogUtils.logE("MESSAGE_NEWS_ALL",
											object.toString());
									boolean statu = object
											.getBoolean("status");
									if (statu) {
										JSONArray dataArray = object
												.getJSONArray("data");
										// Every entry must hold all eight fields. A missing one
										// makes getInt or getString throw, which jumps to the
										// catch below and leaves the entries already added in the
										// list.
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject dataObject = dataArray
													.getJSONObject(i);
											int newsId = dataObject
													.getInt("id");
											String title = dataObject
													.getString("title");
											String coverimagePath = dataObject
													.getString("coverimagePath");
											String newsUrl = dataObject
													.getString("newsUrl");
											int mainType = dataObject
													.getInt("mainType");
											String promulgator = dataObject
													.getString("promulgator");
											String pushTime = dataObject
													.getString("pushTime");
											int allow = dataObject
													.getInt("allow");
											NewsInfo newsInfo = new NewsInfo(
													newsId, title,
													coverimagePath, newsUrl,
													mainType, promulgator,
													pushTime, allow);
											mNewsLists.add(newsInfo);
										}
										mAdapter.notifyDataSetChanged();
										// For example, if page 1 returns an empty array, the
										// no-data panel shows. If page 2 returns empty,
										// currentPage goes back to 1, a toast appears and the
										// earlier items stay.
										if (mNewsLists.size() > 0) {
											showHasData();
										} else {
											if (currentPage != 1) {
												currentPage--;
												DialogUtils
														.showToast(mActivity,
																"没有数据");
											} else {
												showNoData();
											}
										}

									} else {
										// With status false the page is stepped back the same way,
										// and any server "message" is shown as a toast.
										if (currentPage > 1) {
											currentPage--;
										} else {
											showNoData();
										}
										mAdapter.notifyDataSetChanged();
										if (object.has("message")) {
											DialogUtils.showToast(mActivity,
													object.getString("message"));
										}
									}
								}
							} catch (JSONException e) {
								// Shows the no-data panel even when some items were parsed before
								// the error.
								e.printStackTrace();
								showNoData();
								mAdapter.notifyDataSetChanged();
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list adds its loading header as row 0 of the inner ListView, so
		// adapter index = position - 1.
		NewsInfo newsInfo = mNewsLists.get(position - 1);
		if (newsInfo != null) {
			// Only signed-in users report the read; the detail screen opens either way.
			if (myApp.isSignin()) {
				postReader(newsInfo.getNewsId());
			}
			Intent intent = new Intent(mActivity, MessageDetailActivity.class);
			intent.putExtra("detailUrl", newsInfo.getNewsUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_towork_noorder:
			getNewsList(currentPage);
			break;
		case R.id.btn_towork_nodata:
			getNewsList(currentPage);
			break;
		default:
			break;

		}
	}

	/**
	 * Sends userId and newsId as request parameters in the background. The status in the reply is
	 * read and then discarded, so a failed report has no effect on the UI.
	 */
	private void postReader(int newsid) {
		if (Helper.checkConnection(mActivity)) {

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userId",
					myApp.getUserData("userId", ""));
			paramMap.put("newsId", newsid + "");

			aQuery.ajax(Constants.MESSAGE_NEWS_READER, paramMap, JSONObject.class,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							try {
								if (object != null && object.has("data")) {
									object.getBoolean("status");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * getItem and getItemId return placeholders; callers index mNewsLists directly instead.
	 */
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNewsLists.size();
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
			LayoutInflater mInflater = getActivity().getLayoutInflater();

			ViewHolder viewHolder;
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_message_list_news,
						null);
				viewHolder.tittleView = (TextView) convertView
						.findViewById(R.id.tv_news_tittle);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_news_time);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_news_name);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.im_news);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			/*
			 * 获取一条新闻
			 */

			NewsInfo newsInfo = mNewsLists.get(position);

			viewHolder.timeView.setText(newsInfo.getPushTime() + "");
			viewHolder.tittleView.setText(newsInfo.getTitle() + "");
			viewHolder.nameView.setText(newsInfo.getPromulgator() + "");
			// A cover image is requested only when the app's loader exists and the path is
			// non-empty. The path is first turned into a full URL by pinImageUrl.
			if(myApp.imageLoader!=null&&!"".equals(newsInfo.getCoverimagePath())){
				myApp.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(newsInfo.getCoverimagePath()), viewHolder.imageView, myApp.options);
			}

			return convertView;
		}

		class ViewHolder {

			TextView tittleView, timeView, nameView;
			ImageView imageView;
		}

	}

}
