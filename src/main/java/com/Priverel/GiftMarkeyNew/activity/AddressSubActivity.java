/*
 * Lets the user pick a province, then a city, then a district from a local SQLite region database,
 * and returns the three names to the caller. dataType tracks the level. Each tap records the name
 * in mAddressInfo, appends it to the heading text in subBuffer, and advances the level. It then
 * reloads the list, using the tapped row's code as the parent code for the next table. The third
 * tap returns the AddressInfo under "subData" with result code 2002 and closes the screen.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.AddressInfo;
import com.Priverel.GiftMarkeyNew.bean.AddressSubInfo;
import com.Priverel.GiftMarkeyNew.db.DBManager;

import java.util.ArrayList;

public class AddressSubActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static AddressSubActivity mActivity;
	private View mBar;
	private ListView mListView;
	private ArrayList<AddressSubInfo> dataLists = new ArrayList<AddressSubInfo>();
	private AddressAdapter mAdapter;
	private MyAppliction myApp;
	private SQLiteDatabase db;
	private View subAddressLayout;
	private TextView tvAddressSub;
	private DBManager dbm;
	/**
	 * dataType is 0, 1 or 2 for the province, city and district tables. subType chooses the
	 * picking mode, and only 1002 is acted on.
	 */
	private int subType, dataType = 0;
	private String province = null, city = null, district = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_sub);
		myApp = (MyAppliction) getApplication();
		mActivity = this;
		TextView mTittle = (TextView) findViewById(R.id.tv_tittle);
		mTittle.setText("选择地址");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView_address_sub);
		mListView.setOnItemClickListener(this);// 设置监听
		mAdapter = new AddressAdapter();
		mListView.setAdapter(mAdapter);
		mBar = findViewById(R.id.progressBar);
		tvAddressSub = (TextView) findViewById(R.id.tv_address_sub);
		subAddressLayout = findViewById(R.id.layout_address_sub);
		subAddressLayout.setVisibility(View.GONE);
		subType = getIntent().getIntExtra("subType", 1002);
		if (subType == 1002) {
			// The argument "0" has no effect at level 0, because the province query binds no
			// parameter.
			getPianQu("0");
		}
	}

	/** 请求地址列表数据 */
	private void getPianQu(String pcode) {
		// Clearing first lets each level replace the previous level's rows in the same list and
		// adapter.
		if (dataLists.size() > 0) {
			dataLists.clear();
		}

		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		Cursor cursor;
		// Any exception inside this block, such as reading from a result with no rows, ends the
		// read silently and keeps the rows added so far.
		try {
			String sql = "select * from province";
			String[] args = null;
			if (dataType == 0) {
				sql = "select * from province";
			} else if (dataType == 1) {
				sql = "select * from city where pcode=?";
				args = new String[] { pcode };
			} else if (dataType == 2) {
				sql = "select * from district where pcode=?";
				args = new String[] { pcode };
			}
			// pcode is bound as a query argument instead of being concatenated into the SQL text.
			cursor = db.rawQuery(sql, args);
			cursor.moveToFirst();
			// The loop stops before the last row, so the block after it reads that final row. A
			// one-row result is read only by that block.
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// Column 2 holds the name as GBK-encoded bytes, decoded here. The code column
				// supplies the key that the next level uses as its parent code.
				byte nameBytes[] = cursor.getBlob(2);
				String name = new String(nameBytes, "gbk");
				AddressSubInfo myListItem = new AddressSubInfo();
				myListItem.setName(name);
				myListItem.setPcode(code);
				dataLists.add(myListItem);

				cursor.moveToNext();
			}
			{
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte nameBytes[] = cursor.getBlob(2);
				String name = new String(nameBytes, "gbk");
				AddressSubInfo myListItem = new AddressSubInfo();
				myListItem.setName(name);
				myListItem.setPcode(code);
				dataLists.add(myListItem);
			}
		} catch (Exception e) {
		}
		// The database is closed after every load, and the next level opens it again through a new
		// DBManager.
		dbm.closeDatabase();
		db.close();

		if (dataLists.size() > 0) {
			mAdapter.notifyDataSetChanged();
		}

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

	class AddressAdapter extends BaseAdapter {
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
			View layout = getLayoutInflater().inflate(R.layout.item_address_list, null);
			TextView tvAddress = (TextView) layout.findViewById(R.id.txtinfo);
			if (null != dataLists && dataLists.size() > 0) {
				AddressSubInfo mInfo = dataLists.get(position);
				tvAddress.setText(mInfo.getName() + "");
			}
			return layout;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null == dataLists || dataLists.size() == 0) {
			return;
		}
		AddressSubInfo mInfo = dataLists.get(position);
		// Only the 1002 mode reacts to taps, so any other subType leaves the list inert.
		if (subType == 1002) {
			onPianquItem(mInfo);
		}
	}

	private AddressInfo mAddressInfo = new AddressInfo();

	/**
	 * Collects the chosen names with no separator. It is never cleared because the screen closes
	 * after the third choice.
	 */
	private StringBuffer subBuffer = new StringBuffer();

	private void onPianquItem(AddressSubInfo mInfo) {
		switch (dataType) {
		case 0:
			subAddressLayout.setVisibility(View.VISIBLE);
			mAddressInfo.setProvince(mInfo.getName());
			dataType++;
			subBuffer.append(mInfo.getName());
			tvAddressSub.setText(subBuffer.toString());
			getPianQu(mInfo.getPcode());
			break;
		case 1:
			mAddressInfo.setCity(mInfo.getName());
			dataType++;
			subBuffer.append(mInfo.getName());
			tvAddressSub.setText(subBuffer.toString());
			getPianQu(mInfo.getPcode());
			break;
		case 2:
			mAddressInfo.setDistrict(mInfo.getName());
			// The level is reset before returning. The AddressInfo sent back carries the province,
			// city and district, plus the joined names as its address.
			dataType = 0;
			subBuffer.append(mInfo.getName());
			tvAddressSub.setText(subBuffer.toString());
			mAddressInfo.setAddress(subBuffer.toString());
			Intent dataIntent = new Intent();
			dataIntent.putExtra("subData", mAddressInfo);
			setResult(2002, dataIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
