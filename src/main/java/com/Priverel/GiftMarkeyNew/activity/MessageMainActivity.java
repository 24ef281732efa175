/*
 * Hosts a two-page message screen: a ViewPager holding a news fragment and a logistics fragment,
 * plus two tab views kept in step with it. Tab clicks call changeTab with isPage false so the
 * pager moves, while page swipes call it with isPage true so only the highlight changes.
 * messageTab holds the current index, so a repeated call for the same tab does nothing.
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
import com.Priverel.GiftMarkeyNew.fragment.Fragment4Logistics;
import com.Priverel.GiftMarkeyNew.fragment.Fragment4News;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class MessageMainActivity extends BaseActivity implements View.OnClickListener {

	private View messageTab1;
	private View messageTab2;

	private MessageMainActivity mActivity;
	/**
	 * Starts at 0 to match the pager's first item and the preselected first tab.
	 */
	private int messageTab = 0;

	private View layout;
	public static MyAppliction mApp;
	private AQuery aq;


	Fragment home1, home2;
	private ViewPager mPager; // 页卡内容
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = getLayoutInflater().inflate(R.layout.activity_message_main,
				null);
		setContentView(layout);
		mApp = (MyAppliction) getApplication();
		mActivity = this;
		aq = new AQuery(this);
		initUI();
	}
	private void initUI() {
		((TextView)findViewById(R.id.tv_tittle)).setText("消息");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);

		messageTab1 = findViewById(R.id.layout_tab_message1);
		messageTab2 = findViewById(R.id.layout_tab_message2);
		messageTab1.setOnClickListener(messageTabClick);
		messageTab2.setOnClickListener(messageTabClick);

		// Set directly because changeTab(0, ...) returns early while messageTab is already 0.
		messageTab1.setSelected(true);

		InitViewPager();
	}

	View.OnClickListener messageTabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_tab_message1:
					changeTab(0, false);
					break;
				case R.id.layout_tab_message2:
					changeTab(1, false);
					break;
			}
		}
	};

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		home1 = Fragment4News.newInstance(0);
		home2 = Fragment4Logistics.newInstance(1);

		fragmentsList.add(home1);
		fragmentsList.add(home2);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps both pages' fragments alive, so switching tabs does not recreate
		// either page.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
	}

	/**
	 * isPage marks calls that come from the pager itself. For example, a swipe to page 1 calls
	 * onPageSelected(1): messageTab becomes 1 and the second tab is highlighted, and
	 * setCurrentItem is skipped because that page is already showing.
	 */
	private void changeTab(int tabIndex, boolean isPage) {
		if (messageTab != tabIndex) {
			messageTab = tabIndex;

			// Both tabs are cleared first, so exactly one ends selected for index 0 or 1; any
			// other index leaves both unselected.
			messageTab1.setSelected(false);
			messageTab2.setSelected(false);
			switch (messageTab) {
				case 0:
					messageTab1.setSelected(true);
					break;
				case 1:
					messageTab2.setSelected(true);
					break;
				default:
					break;
			}
			if(isPage == false)
				mPager.setCurrentItem(messageTab);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_base_tittle:
				finish();
				break;
		}
	}


	/**
	 * Only onPageSelected is used; the scroll callbacks are left empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			changeTab(position, true);
		}

		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {

		}
	}

	
}
