/*
 * Shows shipping tracking for one order. onCreate reads the "orderNum" extra, binds the header
 * views and the list, then getDetail requests the logistics endpoint for that number through
 * AQuery. The JSON callback builds a LogisticsInfo for the four header TextViews through
 * updeteView, and appends each entry of the nested "data" array to dataLists, which WuliuAdapter
 * renders. isRefresh is shared between that callback and the pull-down listener, which starts
 * another request for the same order only while isRefresh is false.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.LogisticsInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity implements View.OnClickListener {

    private LogisticsActivity mActivity ;

    private MyAppliction myApp;

    private String orderNum;
    private AQuery aQuery;

    private TextView tvStatus;
    private TextView tvName;
    private TextView tvNum;
    private TextView tvPhone;
    private ImageView imLogistics;

    private WuliuAdapter mAdapter;
    private ListView mListView;

    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        mActivity = this;
        myApp = (MyAppliction) getApplication();
        aQuery = new AQuery(this);
        // Without an "orderNum" extra this is null, and the "" + concatenation below turns it into
        // the text "null" in the query string.
        orderNum = getIntent().getStringExtra("orderNum");
        initUI();
        getDetail("" + orderNum);
    }

    private void initUI() {
        ( (TextView) findViewById(R.id.tv_tittle) ).setText("物流");
        findViewById(R.id.back_base_tittle).setOnClickListener(this);

        tvStatus = (TextView) findViewById(R.id.tv_logistics_status);
        tvName = (TextView)findViewById(R.id.tv_logistics_name);
        tvNum = (TextView)findViewById(R.id.tv_logistics_num);
        tvPhone = (TextView)findViewById(R.id.tv_logistics_phone);
        imLogistics = (ImageView)findViewById(R.id.imageView_logistics);

        mListView = (ListView)findViewById(R.id.listView_logistics);
        // Created here but attached to mListView only after a response leaves at least one
        // tracking entry in dataLists.
        mAdapter = new WuliuAdapter();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_base_tittle:
                finish();
                break;
        }
    }

    /**
     * The "" prefix turns each value into a String, so a null field from LogisticsInfo is shown as
     * the text "null".
     */
    private void updeteView(LogisticsInfo logisticsInfo){

        tvStatus.setText("" + logisticsInfo.getLogistics_state());
        tvNum.setText("" + logisticsInfo.getWaybill_num());
        tvPhone.setText("" + logisticsInfo.getLogistics_tittle());
        tvName.setText("" + logisticsInfo.getCourier_company());
    }

    /**
     * One tracking event: its description text and its time string, both kept exactly as they came
     * from the JSON.
     */
    class WuliuDataInfo{
        private String content;
        private String time;

        public WuliuDataInfo(String content,String time ){
            this.content = content;
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Written by the response callback, which appends entries in the server's array order, and
     * read by WuliuAdapter for its count and for each row by position.
     */
    private  ArrayList<WuliuDataInfo> dataLists = new ArrayList<WuliuDataInfo>();

    /**
     * getView reads dataLists directly by position, so it does not depend on the values that
     * getItem and getItemId return.
     */
    class WuliuAdapter extends BaseAdapter{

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so every row
            // starts with the layout's default colors and only the last row needs a color set.
            View layout = getLayoutInflater().inflate(R.layout.item_logistics_list, null);

            TextView tvDetail = (TextView)layout.findViewById(R.id.txttitle);
            TextView tvTime  = (TextView)layout.findViewById(R.id.txtinfo);

            WuliuDataInfo wuliuDataInfo= dataLists.get(position);
            tvDetail.setText(""+wuliuDataInfo.getContent());
            tvTime.setText(""+wuliuDataInfo.getTime());

            // Only the final element of the server array gets logistics_text_color; with three
            // entries, position 2 is recolored while positions 0 and 1 keep the layout color.
            if(position == (dataLists.size() -1)){
                tvDetail.setTextColor(getResources().getColor(R.color.logistics_text_color));
                tvTime.setTextColor(getResources().getColor(R.color.logistics_text_color));
            }

            return layout;
        }
    }

    // 获取物流详情
    private void getDetail(String orderNum) {
        // The dialog is dismissed at the start of the callback, before any JSON is read, so it
        // closes on success, on a null response and on a parse error alike.
        DialogUtils.showProgress(mActivity, "数据加载中");
        String url = Constants.TRANSACTION_LOGISTICS_SHOW + "?orderNum=" +orderNum;
        aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                try {
                    isRefresh = false;
                    DialogUtils.dismissProgress();
                    // A null object means no usable JSON arrived, and only a retry toast is shown;
                    // when "status" is false, nothing is shown at all.
                    if (object == null) {
                        DialogUtils.showToast(mActivity, "数据获取失败，请重试！");
                    } else {
                        // getBoolean and getString throw JSONException when a key is missing, so
                        // an absent header field skips the view update and the list, and only
                        // prints the stack trace.
                        boolean statu = object.getBoolean("status");
                        if (statu) {

                            JSONObject wuliuObject = object.getJSONObject("data");
                            String officialtel = wuliuObject.getString("officialTel");
                            String logistics_state  = wuliuObject.getString("status");
                            String courier_company  = wuliuObject.getString("courier_company");
                            String waybill_num  = wuliuObject.getString("waybill_num");

                            LogisticsInfo logisticsInfo = new LogisticsInfo(officialtel, logistics_state,courier_company,waybill_num);
                            updeteView(logisticsInfo);
                            // The nested "data" array is optional; without it the header still
                            // updates and no entries are added.
                            if(wuliuObject.has("data")){
                                JSONArray dataArray = wuliuObject.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);
                                    String content      =   dataObject.getString("content");
                                    String time         =   dataObject.getString("time");
                                    WuliuDataInfo wuliuDataInfo = new WuliuDataInfo(content,time);
                                    dataLists.add(wuliuDataInfo);
                                }
                            }
                            // With no entries the ListView gets no adapter at all; on later loads,
                            // setting the same adapter again makes the list re-read dataLists.
                            if( dataLists.size()>0){
                                mListView.setAdapter(mAdapter);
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
     * On pull-down, the last-updated label is first set to the current date and time with
     * abbreviated names, then a request may follow; pull-up does nothing.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            // 显示最后更新的时间
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上一次刷新时间为：" + label);
            // This check prevents a second request while a load is pending; the callback sets
            // isRefresh back to false when a response arrives.
            if(!isRefresh){
                getDetail(""+orderNum);
            }
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };
}
