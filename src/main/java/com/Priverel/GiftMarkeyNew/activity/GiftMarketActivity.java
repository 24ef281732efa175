/*
 * Shows a grid of gifts downloaded for the "sex" value in the starting intent, lets the user pick
 * gifts into a cart, and sends the picked list and its total to TransactionOKActivity. The grid
 * and the cart share giftMarketList, chooseLists, choiceMap and totalMoney. A download replaces
 * giftMarketList, then GridAdapter.setData marks every listed gift id as unpicked in choiceMap.
 * Every pick from the grid and every removal from the cart goes through choiceState, which flips
 * one id and rebuilds chooseLists and totalMoney from the grid order, so the cart follows
 * choiceMap.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.GiftInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftMarketActivity extends BaseActivity implements OnClickListener {

	/**
	 * Static, so it is shared by every instance; onCreate assigns it, and getView uses its
	 * imageLoader to show cover images.
	 */
	public static MyAppliction myApp;

	private int sex;
	private GridAdapter  mAdapter;
	private CarAdapter carAdapter;
	private AQuery aQuery;
    private GridView gridView;
	private TextView tvCarNum;
	private TextView tvTotal;
	private GiftMarketActivity mActivity;
    private ArrayList<GiftInfo> giftMarketList = new ArrayList<GiftInfo>();
	/**
	 * Holds the picked gifts in grid order, not click order; choiceState rebuilds it on every
	 * toggle, and checkout sends it as "chooseList".
	 */
	private ArrayList<GiftInfo> chooseLists = new ArrayList<GiftInfo>();
	public DisplayImageOptions options;
	/**
	 * Pick state is keyed by gift id, not grid position, so two entries with the same id share one
	 * flag and are added to the cart together.
	 */
	private HashMap<Integer, Boolean>choiceMap = new HashMap<Integer, Boolean>();
	private View layoutCarDetail;
	private View layout;
	/**
	 * Image loading in getView runs only while this is true; the shown code never changes it.
	 */
	private boolean changeImage = true;
	/**
	 * The sum of the prices in chooseLists, recomputed in choiceState; it is sent to checkout as
	 * "totalMoney".
	 */
	private float totalMoney = 0.0f;
	/**
	 * Read from the intent and forwarded to checkout as "blessingId", or as "giftcardId" by
	 * tiaoGuo.
	 */
	private int giftcardId;
	private View buttonDeleteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        layout = getLayoutInflater().inflate(R.layout.activity_gift_market, null);
        setContentView(layout);
        myApp = (MyAppliction) getApplication();

        mActivity = this;
		this.aQuery = new AQuery(this);
		// Every case shows empty_photo: while loading, for an empty URI, and on failure; images
		// are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		// The UI and both adapters must exist before the request starts, because its callback
		// fills mAdapter and writes to the views.
		initUI();
		// Both extras default to 0 when the intent does not carry them.
		sex = getIntent().getIntExtra("sex", 0);
		giftcardId = getIntent().getIntExtra("giftcardId", 0);
		getGiftList(sex);
    }

	/*
	 * 初始化Initialization UI Info
	 */
	private void initUI() {
		((TextView) findViewById(R.id.tv_tittle)).setText("精选礼品");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.btn_sevmain_add).setOnClickListener(this);
		tvTotal =  (TextView) findViewById(R.id.tv_money_total);
		mAdapter = new GridAdapter(this);
		gridView = (GridView)findViewById(R.id.gridView_market);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored until a download has filled the list.
				if (giftMarketList.size()>0){
					GiftInfo giftInfo = giftMarketList.get(position);
					Intent intent = new Intent(mActivity, GiftDetailActivity.class);
					intent.putExtra("giftInfo", giftInfo);
					startActivity(intent);
				}
			}
		});
		//购物车Shopping car
		tvCarNum = (TextView) findViewById(R.id.tv_car_num);
		tvCarNum.setText("" + chooseLists.size());
		layoutCarDetail = findViewById(R.id.layout_detail_car);
		layoutCarDetail.setVisibility(View.GONE);
		buttonDeleteAll = findViewById(R.id.layout_delete_all);
		buttonDeleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears even when the cart is already empty.
				DialogUtils.showToast(mActivity, "全部清空");
				if (chooseLists.size()>0){
					chooseLists.clear();
					carAdapter.notifyDataSetChanged();
					// setData sets every gift back to unpicked, so each grid button shows "选择"
					// again after the redraw.
					mAdapter.setData();
					mAdapter.notifyDataSetChanged();
					layoutCarDetail.setVisibility(View.GONE);
				}
				tvCarNum.setText(""+chooseLists.size());
				tvTotal.setText("共¥0.0");
			}
		});
		final ListView carListView = (ListView)findViewById(R.id.listView_car);
		View buttonCar = findViewById(R.id.layout_gift_car);
		buttonCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click on the cart button toggles the detail panel.
				if (layoutCarDetail.getVisibility() == View.VISIBLE){
					layoutCarDetail.setVisibility(View.GONE);
				}else{
					layoutCarDetail.setVisibility(View.VISIBLE);
				}
			}
		});
		// The grid's select buttons call carAdapter.notifyDataSetChanged, which works because taps
		// can only arrive after this adapter exists.
		carAdapter = new CarAdapter();
		carListView.setAdapter(carAdapter);
	}

	//购物车列表Shopping car list
	class CarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return chooseLists.size();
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
			// A new row is inflated on every call, and its position is stored as the delete
			// button's tag.
			View layout = LayoutInflater.from(mActivity).inflate(R.layout.item_gift_car, null);
			GiftInfo giftInfo = chooseLists.get(position);
			TextView tvCar = (TextView) layout.findViewById(R.id.tv_tittle_car);
			TextView tvPrice = (TextView) layout.findViewById(R.id.tv_price_car);
			View deleteView = layout.findViewById(R.id.layout_delete);
			tvCar.setText(""+giftInfo.getGiftname());
			tvPrice.setText("" + giftInfo.getPrice());
			deleteView.setTag(position);
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)(v.getTag());
					// Because the gift is in the cart its flag is true, so choiceState sets it to
					// false and rebuilds the cart without it.
					mAdapter.choiceState(chooseLists.get(position).getGiftId());
					carAdapter.notifyDataSetChanged();
					tvCarNum.setText(""+chooseLists.size());
				}
			});
			return layout;
		}
	}

    /*
     * 请求数据Request data
     */
	private void getGiftList(int gifttype) {
		// Requests only page 1 with a page size of 10, filtered by the given sex value.
		String url = Constants.GIFTMALL_ALL + "?sex=" + gifttype + "&p=1&pSize=10";
		aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// A null json means the request itself failed, as opposed to the server
					// replying with status false.
					if (json == null) {
						DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
					}else{
                        DialogUtils.logE("getGiftCard",json.toString());
						// getBoolean throws if "status" is missing; the catch below prints the
						// error and shows a toast, and the list stays as it was.
						boolean ok = json.getBoolean("status");
						if (ok){
							if (json.has("data")){
								// The old list is replaced only when the status is true, "data"
								// is present and every gift in it reads.
								ArrayList<GiftInfo> gifts = new ArrayList<GiftInfo>();
								JSONArray giftarr = json.getJSONArray("data");
								for (int i = 0; i < giftarr.length(); i++) {
									JSONObject giftJson = giftarr.getJSONObject(i);
									// id, goodsname, price, lovesvolume, description,
									// goodscoverimagePath and createTime are required, and getInt,
									// getString or getDouble throws on a missing field, which
									// aborts the whole list. "sex" is optional and defaults to 0.
									int giftId = giftJson.getInt("id");
									String giftname = giftJson.getString("goodsname");
									float price = (float) giftJson.getDouble("price");
									int lovesvolume = giftJson.getInt("lovesvolume");
									String description = giftJson.getString("description");
									String giftcoverimagePath = giftJson.getString("goodscoverimagePath");

									String createTime = giftJson.getString("createTime");
									int sexgift = 0;
									if (giftJson.has("sex")) {
										sexgift = giftJson.getInt("sex");
									}

									ArrayList<String> imgLists = new ArrayList<String>();
									//构造List<String>
									if (giftJson.has("goodsimagePath")){
										JSONArray goodsimagePathArr = giftJson.getJSONArray("goodsimagePath");
										for (int j = 0; j < goodsimagePathArr.length(); j++) {
											JSONObject goodsJson = goodsimagePathArr.getJSONObject(j);
											if (goodsJson.has("imageUrl")){
												String ImageUrl = goodsJson.getString("imageUrl");
												imgLists.add(ImageUrl);
											}
										}
									}

									GiftInfo giftInfo= new GiftInfo(giftId,0, giftname,
											price, lovesvolume, description, giftcoverimagePath,imgLists,createTime,sexgift);
									gifts.add(giftInfo);
								}
								if (giftMarketList.size()>0){
									giftMarketList.clear();
								}
								// Adding to the existing list object keeps the adapter bound to
								// the same list that it reads.
								giftMarketList.addAll(gifts);

								// setData must run before the redraw, because getView unboxes the
								// choiceMap flag for each shown gift id.
								if (giftMarketList.size()>0){
									mAdapter.setData();
									mAdapter.notifyDataSetChanged();
								}
							}
						}else{
							// With status false and no "message", nothing is shown.
							if (json.has("message")){
								String message = json.getString("message");
								DialogUtils.showToast(mActivity, message);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showToast(mActivity, "数据获取失败，请重试！");
				}
			}
		});
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.btn_sevmain_add:
			// Checkout opens only when at least one gift is picked; the list goes through a Bundle
			// as a Serializable.
			if (chooseLists.size()>0){
				Intent intent = new Intent(mActivity,TransactionOKActivity.class);
				Bundle  bundleObject = new Bundle();
				bundleObject.putSerializable("chooseList",chooseLists);
				intent.putExtras(bundleObject);
				intent.putExtra("totalMoney", totalMoney);
				intent.putExtra("blessingId", giftcardId);
				startActivity(intent);
			}else{
				DialogUtils.showToast(this,"请选择一个礼品");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens checkout with a total of 0 and onlyCard set, passing the card id under "giftcardId"
	 * instead of "blessingId".
	 */
	private void tiaoGuo(){
		totalMoney = 0.0f;
		Intent intent1 = new Intent(mActivity,TransactionOKActivity.class);
		intent1.putExtra("totalMoney", totalMoney);
		intent1.putExtra("giftcardId", giftcardId);
		intent1.putExtra("onlyCard",true);
		startActivity(intent1);
	}

	/*
     * 适配器Adapter
     */
	class GridAdapter extends BaseAdapter {
		private Context context;
        public GridAdapter(Context context) {
            super();
            this.context = context;
        }

		/**
		 * Puts false for every id currently listed. Ids from earlier loads keep their entries.
		 */
		public void setData(){
			for (int i = 0; i < giftMarketList.size(); i++) {
				choiceMap.put(giftMarketList.get(i).getGiftId(), false);
			}
		}

		@Override
		public int getCount() {
			return giftMarketList.size();
		}

		@Override
		public Object getItem(int position) {
			return giftMarketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GetView getView = null;
			// A new cell is inflated only when there is no recycled view; otherwise the cached
			// holder from the tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_giftcard_grid, null);
				getView = new GetView();
				getView.imageView = (ImageView)convertView.findViewById(R.id.im_grid_gift);
				getView.tittleView = (TextView) convertView.findViewById(R.id.tv_tittle);
				getView.priceView = (TextView) convertView.findViewById(R.id.tv_price);
				getView.giftButton = (TextView) convertView.findViewById(R.id.btn_gift_select);

				convertView.setTag(getView);
			} else {
				getView = (GetView) convertView.getTag();
			}

            GiftInfo giftMarketInfo = giftMarketList.get(position);
            String name = giftMarketInfo.getGiftname();
            float price = giftMarketInfo.getPrice();
			String imagePath = giftMarketInfo.getGiftcoverimagePath();
			if (changeImage){
				if (null != MyAppliction.imageLoader){
					// Only reload when the recycled view shows a different image
					if (!imagePath.equals(getView.imageView.getTag())) {
						getView.imageView.setTag(imagePath);
						myApp.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(imagePath),
								getView.imageView, options);
					}
				}
			}
			getView.tittleView.setText(""+name);
			getView.priceView.setText("¥"+price);

			//已选和选择
			if (choiceMap.get(giftMarketInfo.getGiftId())){
				getView.giftButton.setText("已选择");
				getView.giftButton.setBackgroundResource(R.drawable.giftmarket_choose_shape_n);
			}else{
				getView.giftButton.setText("选择");
				getView.giftButton.setBackgroundResource(R.drawable.giftmarket_choose_shape_s);
			}

			// The position is read back from the tag at click time, so a recycled cell acts on the
			// gift it shows now, not on the gift it was first built for.
			getView.giftButton.setTag(position);
			getView.giftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)(v.getTag());
					// choiceState already redraws the grid and updates the labels; only the cart
					// list still needs a refresh.
					mAdapter.choiceState(giftMarketList.get(position).getGiftId());
					carAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

	    class GetView {
	        ImageView imageView;
	        TextView tittleView;
	        TextView priceView;
	        TextView giftButton;
	    }

		/**
		 * Example: gifts A at 10.0, B at 25.5 and C at 5.0, with A and C picked. Clicking B flips
		 * it to true, the loop adds A, B and C, totalMoney becomes 40.5, and the labels show
		 * "共¥40.5" and "3". Float addition can show extra digits for some prices.
		 */
		public void choiceState(int giftid){
			boolean isChoice = choiceMap.get(giftid);
			choiceMap.put(giftid, !isChoice);

			// The cart and the total are rebuilt from scratch on every toggle, not adjusted, so
			// they always match choiceMap.
			chooseLists.clear();
			totalMoney = 0.0f;
			for (int i = 0; i<giftMarketList.size(); i++){
				if (choiceMap.get(giftMarketList.get(i).getGiftId())){
					chooseLists.add(giftMarketList.get(i));
					GiftInfo giftMarketInfo = giftMarketList.get(i);
					totalMoney += giftMarketInfo.getPrice();
				}
			}
			tvTotal.setText("共¥"+totalMoney);
			tvCarNum.setText(""+chooseLists.size());
			notifyDataSetChanged();
		}
	}
    
    @Override
    protected void onDestroy() {
		// The loader is shared through the application, so clearing its memory cache affects every
		// screen that uses it.
		MyAppliction.imageLoader.clearMemoryCache();
    	super.onDestroy();
    }
}
