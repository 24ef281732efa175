/*
 * Shows orders in five tabs backed by a ViewPager of five Fragment4Order1 pages. Tapping a tab and
 * swiping a page both lead into changeTab, which keeps orderTab, the tab highlight and the pager
 * position in step. The back button in the title bar finishes the activity.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.adapter.MyFragmentPagerAdapter;
import com.Priverel.GiftMarkeyNew.fragment.Fragment4Order1;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class TransactionAllActivity extends BaseActivity implements
		View.OnClickListener {
	private TransactionAllActivity mActivity;
	private AQuery aq;
	private View layout;
	private ViewPager mPager;

	public static MyAppliction mApp;
	// 用来放置界面切换
	private ArrayList<Fragment> fragmentsList;
	Fragment home1, home2, home3, home4, home5;

	private View orderTab1;
	private View orderTab2;
	private View orderTab3;
	private View orderTab4;
	private View orderTab5;
	/**
	 * Index of the highlighted tab and the current pager page, from 0 to 4; it starts at 0 to
	 * match the tab selected in initUI and the first page shown.
	 */
	private int orderTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = getLayoutInflater()
				.inflate(R.layout.activity_transaction_all, null);
		setContentView(layout);
		mApp = (MyAppliction) this.getApplication();
		mActivity = this;
		aq = new AQuery(this);
		initUI();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.tv_tittle);
		title.setText("订单");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		orderTab1 = findViewById(R.id.layout_tab_order1);
		orderTab2 = findViewById(R.id.layout_tab_order2);
		orderTab3 = findViewById(R.id.layout_tab_order3);
		orderTab4 = findViewById(R.id.layout_tab_order4);
		orderTab5 = findViewById(R.id.layout_tab_order5);
		orderTab1.setOnClickListener(orderTabClick);
		orderTab2.setOnClickListener(orderTabClick);
		orderTab3.setOnClickListener(orderTabClick);
		orderTab4.setOnClickListener(orderTabClick);
		orderTab5.setOnClickListener(orderTabClick);
		// The first tab is marked here directly because changeTab ignores a request for the tab
		// already held in orderTab, so it would never select tab 0 on its own.
		orderTab1.setSelected(true);
		InitViewPager();
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		// 实例化五个订单fragment
		home1 = Fragment4Order1.newInstance(0);
		home2 = Fragment4Order1.newInstance(2);
		home3 = Fragment4Order1.newInstance(3);
		home4 = Fragment4Order1.newInstance(4);
		// The fifth page is created with argument 1, so page position and fragment argument
		// differ: positions 0 to 4 map to arguments 0, 2, 3, 4, 1.
		home5 = Fragment4Order1.newInstance(1);
		fragmentsList.add(home1);
		fragmentsList.add(home2);
		fragmentsList.add(home3);
		fragmentsList.add(home4);
		fragmentsList.add(home5);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 4 with five pages keeps every page's fragment alive, so switching tabs never
		// rebuilds one.
		mPager.setOffscreenPageLimit(4);
		mPager.setCurrentItem(0);// 初始化显示为第一个fragment

	}

	View.OnClickListener orderTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_tab_order1:
				changeTab(0, false);
				break;
			case R.id.layout_tab_order2:
				changeTab(1, false);
				break;
			case R.id.layout_tab_order3:
				changeTab(2, false);
				break;
			case R.id.layout_tab_order4:
				changeTab(3, false);
				break;
			case R.id.layout_tab_order5:
				changeTab(4, false);
				break;
			default:
				break;
			}

		}
	};
	int nowPage = 0;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int page) {
			// Passing true tells changeTab the pager has already moved, so it only updates the tab
			// highlight.
			changeTab(page, true);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	private void changeTab(int tab, boolean isPage) {
		// The equality guard also prevents a loop. Tapping tab 2 sets orderTab to 2 and calls
		// setCurrentItem(2). The resulting onPageSelected(2) calls changeTab(2, true), which finds
		// no change and returns.
		if (orderTab != tab) {
			orderTab = tab;
			orderTab1.setSelected(false);
			orderTab2.setSelected(false);
			orderTab3.setSelected(false);
			orderTab4.setSelected(false);
			orderTab5.setSelected(false);

			switch (orderTab) {
			case 0:
				orderTab1.setSelected(true);
				break;
			case 1:
				orderTab2.setSelected(true);
				break;
			case 2:
				orderTab3.setSelected(true);
				break;
			case 3:
				orderTab4.setSelected(true);
				break;
			case 4:
				orderTab5.setSelected(true);
				break;
			default:
				break;
			}
			if (!isPage) {
				mPager.setCurrentItem(orderTab);
			}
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
}
