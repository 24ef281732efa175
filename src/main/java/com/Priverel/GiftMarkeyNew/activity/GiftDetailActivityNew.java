/*
 * Shows one gift's extra images in a waterfall layout, fetched from the server by gift id.
 * onCreate reads the id from the Intent, sets the title bar and sends a request to GIFT_SHOW. The
 * response callback clears and refills imgLists from the gift's image array and then hands that
 * list to the WaterFall view. The other fields are parsed into a GiftInfo, but the display uses
 * only the image URLs.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.GiftInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.waterfall.WaterFall;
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
public class GiftDetailActivityNew extends BaseActivity implements View.OnClickListener
{
	private GiftDetailActivityNew mActivity;

	private GiftInfo giftInfo;
	private AQuery aQuery;
	private MyAppliction myApp;
	ArrayList<String> imgLists = new ArrayList<String>();
	private int giftId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_detail_new);
		mActivity = this;
		myApp = (MyAppliction) getApplication();
		aQuery = new AQuery(this);
		// With no "giftId" extra this is 0, and the request is still sent as "?id=0".
		this.giftId =getIntent().getIntExtra("giftId", 0);
		initUI();
		getGiftDetail(""+giftId);

	}
	private void initUI() 
	{
		((TextView) findViewById(R.id.tv_tittle)).setText("礼品详情");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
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

	//请求数据后更新UI，将图片集合传入瀑布视图
	private void updeteView(GiftInfo giftInfo)
	{
		// The view is looked up on each update. Only the imgLists field is passed on; the giftInfo
		// argument is not read here.
		WaterFall aFall = (WaterFall)findViewById(R.id.waterfall);
		aFall.setupData(imgLists);
	}

	/**
	 * 获取礼物具体信息的网络请求
	 */
	private void getGiftDetail(String giftid)
	{
		DialogUtils.showProgress(mActivity, "数据加载中");
		String url = Constants.GIFT_SHOW + "?id="+giftid;

		aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status)
			{
				try
				{
					// The dialog is dismissed before any parsing, so it closes whether or not the
					// JSON below is complete.
					DialogUtils.dismissProgress();
					if (object == null)
					{
						DialogUtils.showToast(mActivity, "数据获取失败，请重试！");
					}else
					{ 
						// A missing "status" key throws. A false value skips the update silently,
						// leaving the waterfall as it was.
						boolean statu = object.getBoolean("status");
						if(statu)
						{
							// Clearing first keeps a second response from appending duplicate
							// URLs.
							if (imgLists.size() > 0)
							{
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
									// Image entries without "imageUrl" are left out, so the
									// waterfall can show fewer images than the array holds.
									if(imgObject.has("imageUrl"))
									{
										String imageUrl = imgObject.getString("imageUrl");
										imgLists.add(imageUrl);
									}
								}
							}
							
							String createTime = giftObject.getString("createTime");//创建时间
							int sex=0;
							// "sex" may be absent and then stays 0. A missing required key throws
							// JSONException, which is caught and only logged.
							if(giftObject.has("sex"))
							{
								 sex = giftObject.getInt("sex");
							}
							
							//创建一个礼品类
							giftInfo = new GiftInfo(id, giftType, giftname, price, lovesvolume, description, giftcoverimagePath, imgLists, createTime,sex);
							updeteView(giftInfo);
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


}
