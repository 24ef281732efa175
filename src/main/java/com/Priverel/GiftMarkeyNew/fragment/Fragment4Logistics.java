/*
 * Shows the current user's logistics records as a paged pull-to-refresh list. getLogisticsList
 * fetches one page with AQuery and fills mWuliuLists, which MessageAdapter renders and onItemClick
 * reads by position. Pulling down resets currentPage to 1 and replaces the list; pulling up
 * advances currentPage and appends, stepping back when a page comes back empty or fails. isRefresh
 * is set while a request is in flight so that pull gestures don't start a second one. Tapping a
 * row may post a read state and then opens LogisticsActivity with the record's order number.
 */
package com.Priverel.GiftMarkeyNew.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.activity.LogisticsActivity;
import com.Priverel.GiftMarkeyNew.bean.LogisticsInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.Helper;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息列表
 */
public class Fragment4Logistics extends Fragment implements OnItemClickListener, OnClickListener {

    /**
     * The pull-to-refresh wrapper; its inner ListView, from getRefreshableView, holds the adapter
     * and the item click listener.
     */
    private PullToRefreshListView mPullRefreshListView; // 列表视图
    private MessageAdapter mAdapter; // 列表适配器
    // 页面状态
    private View noData;
    private View noNet;
    /**
     * Progress bar shown by waiteData and hidden by showHasData or when a list response arrives.
     */
    private View mBar;
    private int limit = 20;

    private FragmentActivity mActivity;
    private MyAppliction myApp;
    private AQuery aQuery;
    /**
     * Backing list shared by MessageAdapter.getCount/getView and onItemClick. Any change must be
     * followed by mAdapter.notifyDataSetChanged() so the ListView does not show stale rows.
     */
    private ArrayList<LogisticsInfo> mWuliuLists = new ArrayList<LogisticsInfo>(); // 物流信息集合
    private int msgTabType = 0;
    /**
     * 1-based page number sent as the p parameter. It is reset to 1 on refresh and retry, and
     * incremented on pull-up.
     */
    private int currentPage = 1;
    /**
     * Page size sent as pSize on every list request.
     */
    private int pSize = 10;
    /**
     * URL of the most recent list request, rebuilt on each call to getLogisticsList.
     */
    String logisticsListUrl = "";

    /**
     * Stores the tab type in the arguments Bundle so it can be read back in onCreate. The int is
     * boxed as an Integer by putSerializable, which getInt can still read.
     */
    public static Fragment4Logistics newInstance(int msgTabType) {
        Fragment4Logistics f = new Fragment4Logistics();
        Bundle bundle = new Bundle();
        bundle.putSerializable("msgTab", msgTabType);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        myApp = (MyAppliction) mActivity.getApplication();
        // getArguments() is only non-null when the fragment was built through newInstance;
        // creating it any other way makes this line throw.
        msgTabType = getArguments().getInt("msgTab");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        aQuery = new AQuery(mActivity);
        myApp = (MyAppliction) getActivity().getApplication();
        // Inflated with a null parent, so the root's layout params from XML are not applied until
        // the fragment container attaches it.
        View layout = inflater.inflate(R.layout.fragment_message_list, null);
        noData = layout.findViewById(R.id.layout_nodata_messgae);
        noNet = layout.findViewById(R.id.layout_nonet);
        mBar = layout.findViewById(R.id.progressBar);
        // Retrying from the no-network view starts again from page 1.
        layout.findViewById(R.id.btn_nonet).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentPage = 1;
                        getLogisticsList(1);

                    }
                });

        mPullRefreshListView = (PullToRefreshListView) layout
                .findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
        // list.
        mPullRefreshListView.setMode(Mode.BOTH);
        mPullRefreshListView
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                    }
                });
        mPullRefreshListView.setOnRefreshListener(refreshListener);

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new MessageAdapter();
        actualListView.setOnItemClickListener(this);
        actualListView.setAdapter(mAdapter);

        // The first page is requested as soon as the view is created, so each new view of this
        // fragment triggers a fresh load.
        getLogisticsList(1);
        return layout;
    }

    // 刷新监听
    OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mActivity,
                    System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    "上一次刷新时间为：" + label);
            // Skipped while a request is running. In that case the refresh indicator stays until
            // that request's callback calls onRefreshComplete.
            if (!isRefresh) {
                currentPage = 1;
                getLogisticsList(currentPage);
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
            if (!isRefresh) {
                // The page is advanced before the request. It is stepped back if that page turns
                // out empty or fails, or if no request can be sent.
                currentPage++;
                getLogisticsList(currentPage);
            }
        }
    };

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

    /* **************************物流信息*********************************** */
    private boolean isRefresh = false;

    /**
     * Builds the list URL and sends it asynchronously. The callback decides the page state from
     * currentPage, not from page, so callers set currentPage first. Without a connection it only
     * shows the no-network view, ends the refresh indicator and undoes a pull-up page step, so a
     * retry asks for the same page again.
     */
    private void getLogisticsList(final int page) {
        if (!Helper.checkConnection(mActivity)) {
            showNoNet();
            mPullRefreshListView.onRefreshComplete();
            // For example, a pull-up from page 2 sets currentPage to 3; with no network this
            // brings it back to 2.
            if (currentPage > 1) {
                currentPage--;
            }
        } else {
            waiteData();
            // For page 2 the query ends in "&p=2&pSize=10". The userId falls back to an empty
            // string when the app has none stored.
            logisticsListUrl = Constants.TRANSACTION_LOGISTICS_ALL + "?userId="
                    + myApp.getUserData("userId", "") + "&p=" + page + "&pSize="
                    + pSize;
            // Set before the request and cleared first thing in the callback, so
            // onPullDownToRefresh/onPullUpToRefresh ignore gestures in between.
            isRefresh = true;
            DialogUtils.showProgress(mActivity, "数据加载中...");
            aQuery.ajax(logisticsListUrl, JSONObject.class,
                    new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object,
                                             AjaxStatus status) {
                            try {
                                // These steps run before any parsing, so the flag, the progress
                                // dialog, the progress bar and the refresh indicator are reset
                                // even if the JSON handling below throws.
                                isRefresh = false;
                                DialogUtils.dismissProgress();
                                mBar.setVisibility(View.GONE);
                                mPullRefreshListView.onRefreshComplete();
                                if (object == null) {
                                    // As for a failed status: a later page is stepped back, and
                                    // page 1 shows the empty state.
                                    if (currentPage > 1) {
                                        currentPage--;
                                    } else {
                                        showNoData();
                                    }
                                } else {
                                    // Only a successful response on page 1 clears the list. If the
                                    // request fails, the rows already shown stay in place.
                                    if (currentPage == 1) {
                                        mWuliuLists.clear();
                                    }
                                    if (object.has("message")) {
                                        String message = object
                                                .getString("message");
                                        // Any non-empty server message is shown as a toast, except
                                        // the one saying the user ID is empty (用户ID为空), which is
                                        // suppressed.
                                        if (!"".equals(message)&& !"用户ID为空".equals(message)) {
                                            DialogUtils.showToast(mActivity,
                                                    object.getString("message"));
                                        }
                                    }
                                    // getBoolean throws JSONException when "status" is missing,
                                    // which sends the whole response to the catch block.
                                    boolean statu = object.getBoolean("status");
                                    if (statu) {
                                        JSONArray dataArray = object
                                                .getJSONArray("data");

                                        // Every field read below is required; one missing key in
                                        // any record throws JSONException. Records already added
                                        // before that point stay in mWuliuLists.
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject dataObject = dataArray
                                                    .getJSONObject(i);

                                            String logistics_state = dataObject
                                                    .getString("logistics_state");
                                            String courier_company = dataObject
                                                    .getString("courier_company");
                                            String waybill_num = dataObject
                                                    .getString("waybill_num");
                                            String updateTime = dataObject
                                                    .getString("updateTime");
                                            String logistics_tittle = dataObject
                                                    .getString("logistics_title");
                                            String orderNum = dataObject
                                                    .getString("orderNum");
                                            // The server's "id" is kept as the order id that
                                            // postReader later sends.
                                            int orderId = dataObject.getInt("id");
                                            LogisticsInfo logisticsInfo = new LogisticsInfo(
                                                    logistics_tittle,
                                                    logistics_state,
                                                    courier_company,
                                                    waybill_num, updateTime,
                                                    orderNum, orderId);
                                            mWuliuLists.add(logisticsInfo);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        // An empty data array means no more pages. On page 1 the
                                        // no-data view is shown. On a later page the pull-up step
                                        // is undone and a "没有数据" toast is shown, so the next
                                        // pull-up asks for the same page again.
                                        if (dataArray.length() > 0) {
                                            showHasData();
                                        } else {
                                            if (currentPage != 1) {
                                                currentPage--;
                                                DialogUtils.showToast(
                                                        mActivity,
                                                        "没有数据");
                                            } else {
                                                showNoData();
                                            }
                                        }
                                    } else {
                                        // A false status is handled like a null response: a later
                                        // page steps back, and page 1 shows the no-data view.
                                        if (currentPage > 1) {
                                            currentPage--;
                                        } else {
                                            showNoData();
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse failures show the no-data view whatever the page. The
                                // notify call keeps the ListView in step with any records appended
                                // before the exception.
                                showNoData();
                                mAdapter.notifyDataSetChanged();
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 点击列表项
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Subtracts one from the ListView position before indexing the list, so a click reported
        // at position 1 opens mWuliuLists[0]. A position of 0 would give index -1 and throw.
        LogisticsInfo logisticsInfo = mWuliuLists.get(position - 1);
        if (logisticsInfo != null) {
            // The read state is only posted for signed-in users, but LogisticsActivity is opened
            // either way, keyed by orderNum rather than the numeric id.
            if (myApp.isSignin()) {
                postReader(logisticsInfo.getOrderId());
            }
            Intent intent = new Intent(mActivity, LogisticsActivity.class);
            intent.putExtra("orderNum", logisticsInfo.getOrderNum());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids reload from page 1. These cases only run if this fragment is set as the click
        // listener on those buttons.
        switch (v.getId()) {
            case R.id.btn_towork_nodata:
                currentPage = 1;
                getLogisticsList(currentPage);
                break;
            case R.id.btn_towork_noorder:
                currentPage = 1;
                getLogisticsList(currentPage);
                break;
            default:
                break;
        }
    }

    /**
     * 发送已读状态
     */
    private void postReader(int id) {
        // Fire-and-forget request that posts the userId and order id as parameters. Without a
        // connection nothing is sent or queued.
        if (Helper.checkConnection(mActivity)) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("userId", myApp.getUserData("userId", ""));
            paramMap.put("orderId", id + "");
            aQuery.ajax(Constants.MESSAGE_NEWS_READER, paramMap, JSONObject.class,
                    new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object,
                                             AjaxStatus status) {
                            try {
                                // The "status" value is read but not used, so the outcome of this
                                // request doesn't change anything on screen.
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
     * 我的消息适配器
     */
    class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
                // The row count comes straight from mWuliuLists, which is why every change to that
                // list is followed by notifyDataSetChanged.
                return mWuliuLists.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row; onItemClick reads mWuliuLists directly rather than
            // calling getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            LayoutInflater mInflater = getActivity().getLayoutInflater();
                // Recycled rows reuse the ViewHolder stored as the tag, so findViewById runs only
                // when a row is first inflated.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.item_message_list_wuliu, null);
                    viewHolder.tittleView = (TextView) convertView
                            .findViewById(R.id.tv_tittle_wuliu);
                    viewHolder.timeView = (TextView) convertView
                            .findViewById(R.id.tc_time_wuliu);
                    viewHolder.detailView = (TextView) convertView
                            .findViewById(R.id.tv_detail_wuliu);
                    viewHolder.imageView = (ImageView) convertView
                            .findViewById(R.id.im_wuliu);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                LogisticsInfo logisticsInfo = mWuliuLists.get(position);
                // Concatenating with "" turns a null field into the text "null" instead of
                // throwing.
                viewHolder.detailView.setText(""
                        + logisticsInfo.getLogistics_state());
                viewHolder.tittleView.setText(""
                        + logisticsInfo.getLogistics_tittle());

                viewHolder.timeView
                        .setText("" + logisticsInfo.getUpdateTime());


            return convertView;
        }

        /**
         * Caches the child views of one item_message_list_wuliu row. The instance is attached with
         * setTag and read back with getTag when the row is recycled.
         */
        class ViewHolder {
            TextView tittleView;
            TextView detailView;
            TextView timeView;
            ImageView imageView;
        }
    }

}
