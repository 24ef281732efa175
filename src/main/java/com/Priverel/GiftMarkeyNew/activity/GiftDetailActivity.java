/*
 * Shows one gift's details: a header row with its cover image, name, price and description, above
 * a list of its further images. The gift arrives serialized in the launching Intent. onCreate
 * fills the header, points imgLists at the gift's image paths and refreshes the adapter.
 * ImageAdapter reads imgLists through the activity on every call, so reassigning or refilling that
 * field and then calling notifyDataSetChanged is how the rows change. getGiftDetail can instead
 * rebuild the gift from the server's JSON, clearing and refilling the same list.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.GiftInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.Priverel.GiftMarkeyNew.view.ScaleImageView;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品详情
 */
public class GiftDetailActivity extends BaseActivity implements View.OnClickListener
{
	private GiftDetailActivity mActivity;
	private ListView gridView;
	private ImageView imGiftTop;
	private TextView tvTittle;
	private TextView tvPrice;
	private TextView tvDescrip;

	private GiftInfo giftInfo;
	private AQuery aQuery;
	private MyAppliction myApp;
	ArrayList<String> imgLists = new ArrayList<String>();

	private ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail);
		mActivity = this;
		myApp = (MyAppliction) getApplication();
		aQuery = new AQuery(this);
		// If the extra is missing, giftInfo stays null, so the header stays blank and the list
		// shows no rows.
		this.giftInfo = (GiftInfo) getIntent().getSerializableExtra("giftInfo");
		initUI();
		if(giftInfo != null){
			updeteView(giftInfo);
			// This replaces the field rather than copying into it. The adapter needs no new data
			// because it looks up imgLists each time it is asked.
			imgLists = giftInfo.getGiftimagePath();
			mAdapter.notifyDataSetChanged();
		}

	}

	private void initUI() 
	{
		((TextView) findViewById(R.id.tv_tittle)).setText("礼品详情");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		View headView = getLayoutInflater().inflate(R.layout.item_giftdetail_headview, null);
		imGiftTop = (ImageView) headView.findViewById(R.id.im_gift_top);
		tvTittle = (TextView) headView.findViewById(R.id.tv_tittle);
		tvPrice = (TextView) headView.findViewById(R.id.tv_price);
		tvDescrip = (TextView) headView.findViewById(R.id.tv_gift_descrip);
		gridView = (ListView) findViewById(R.id.gridview_gift);
		// The header takes the ListView's first row. ListView wraps the adapter, so ImageAdapter
		// still sees position 0 as the first image.
		gridView.addHeaderView(headView);

		mAdapter = new ImageAdapter();
		gridView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		default:
			break;

		}

	}

	//请求数据后更新UI
	private void updeteView(GiftInfo giftInfo)
	{
		if(giftInfo != null)
		{
			tvTittle.setText(""+giftInfo.getGiftname());
			// Price is appended after the currency sign, so 12.5 shows as "¥12.5".
			tvPrice.setText("¥"+giftInfo.getPrice());
			tvDescrip.setText(""+giftInfo.getDescription());
			myApp.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(giftInfo.getGiftcoverimagePath()), imGiftTop);
		}
	}




	class ImageAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vHolder;
			// A recycled row brings its cached holder, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null)
			{
				view = LayoutInflater.from(mActivity).inflate(R.layout.item_gift_detail_list, null);
				vHolder = new ViewHolder();
				vHolder.image = (ScaleImageView) view.findViewById(R.id.im_gift);
				view.setTag(vHolder);
			}else 
			{
				vHolder = (ViewHolder) view.getTag();
			}

			// There is one row per entry in imgLists, and each relative path becomes a full URL
			// before loading.
			myApp.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(imgLists.get(position)), vHolder.image);
			return view;
		}

		@Override
		public int getCount() {
			return imgLists.size();
		}

		@Override
		public Object getItem(int pos) {
			return imgLists.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
	}

	private static class ViewHolder {
		ScaleImageView image;
	}
	
	/**
	 * 获取礼物具体信息的网络请求
	 */
	private void getGiftDetail(String giftid)
	{
		DialogUtils.showProgress(mActivity, "数据加载中");
		// The id goes in as a query parameter, so "42" gives GIFT_SHOW + "?id=42".
		String url = Constants.GIFT_SHOW + "?id="+giftid;

		aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status)
			{
				try
				{
					// The dialog is dismissed first so it closes even if parsing below throws.
					DialogUtils.dismissProgress();
					if (object == null)
					{
						DialogUtils.showToast(mActivity, "数据获取失败，请重试！");
					}else
					{ 
						// getBoolean throws if "status" is absent. A false status leaves the
						// screen unchanged with no message.
						boolean statu = object.getBoolean("status");
						if(statu)
						{
							if (imgLists.size() > 0)
							{
								// The list is cleared before filling, so a repeated response does
								// not add the same images twice.
								imgLists.clear();
							}
							JSONObject	giftObject = object.getJSONObject("data");// 礼品相关信息
							int id = giftObject.getInt("id");//id
							int giftType = giftObject.getInt("giftType");
							String giftname= giftObject.getString("giftname");
							float price =(float) giftObject.getDouble("price");
							int lovesvolume = giftObject.getInt("lovesvolume");
							String description =giftObject.getString("description");//礼品的描述
							String giftcoverimagePath = giftObject.getString("giftcoverimagePath");
							
							if(giftObject.has("giftimagePath"))
							{
								JSONArray imageArray = giftObject.getJSONArray("giftimagePath");//该礼品的相关图片URL
								for (int i = 0; i < imageArray.length(); i++)
								{
									JSONObject imgObject  = imageArray.getJSONObject(i);
									// Entries without "imageUrl" are skipped. An element that is
									// not an object makes getJSONObject throw, which ends parsing.
									if(imgObject.has("imageUrl"))
									{
										String imageUrl = imgObject.getString("imageUrl");
										imgLists.add(imageUrl);
									}
								}
							}
							
							String createTime = giftObject.getString("createTime");//创建时间
							int sex=0;
							// "sex" is optional and defaults to 0. Each other key read here is
							// required, and a missing one throws JSONException, which is caught
							// below.
							if(giftObject.has("sex"))
							{
								 sex = giftObject.getInt("sex");
							}
							
							//创建一个礼品类
							giftInfo = new GiftInfo(id, giftType, giftname, price, lovesvolume, description, giftcoverimagePath, imgLists, createTime,sex);
							updeteView(giftInfo);
							mAdapter.notifyDataSetChanged(); 
						}
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	@Override
	protected void onDestroy() {
		// This clears the memory cache of the loader held by the application object, not only this
		// screen's images.
		myApp.imageLoader.clearMemoryCache();
		super.onDestroy();
	}
}
