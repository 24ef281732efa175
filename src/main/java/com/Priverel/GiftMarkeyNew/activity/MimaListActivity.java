/*
 * Switches between two lists, each a Fragment4BlessDone created with type 0 or 1, inside one
 * container. The tab view toggles mimaType, and setTabSelect hides whichever list fragments exist,
 * then shows or adds the chosen one under the tag "TAG1" or "TAG2". The right title button toggles
 * delete mode in the visible list through the OnDeleteSelectedListener registered with setOnSLDone
 * or setOnSLDoing; with no listener registered, the click does nothing.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.fragment.Fragment4BlessDone;
import com.androidquery.AQuery;

public class MimaListActivity extends BaseActivity implements View.OnClickListener {

	private View mStateButton;

	/**
	 * 0 selects the first list with the tab unselected, and 1 selects the second list with the tab
	 * selected.
	 */
	private int mimaType = 0;

	private Fragment doneFragment;
	private Fragment doingFragment;

	private View layout;
	private AQuery aq;

	private MimaListActivity mActivity;

	/**
	 * Listener for the type 0 list; it stays null until setOnSLDone is called.
	 */
	OnDeleteSelectedListener OnSLDone;
	OnDeleteSelectedListener OnSLDoing;

	public void setOnSLDone(OnDeleteSelectedListener listerner) {
		this.OnSLDone = listerner;
	}

	public void setOnSLDoing(OnDeleteSelectedListener listerner) {
		this.OnSLDoing = listerner;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		layout = getLayoutInflater().inflate(R.layout.activity_mima_list, null);
		setContentView(layout);
		mActivity = this;
		aq = new AQuery(this);

		initUI();
	}

	// 初始化显示
	private void initUI() {
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.button_base_right).setOnClickListener(this);
		mStateButton  = findViewById(R.id.layout_tab_mima);
		mStateButton.setOnClickListener(this);
		mStateButton.setSelected(false);
		// mimaType starts at 0, so the first list is built at startup.
		setTabSelect(mimaType);
	}


	// 界面点击事件
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_base_tittle: // 返回
				finish();
				break;
			case R.id.layout_tab_mima: // 切换暗号列表
				// Each click flips the value between 0 and 1, keeping the tab's selected state
				// equal to mimaType == 1.
				if (mimaType == 0) {
					mimaType = 1;
					mStateButton.setSelected(true);
				} else {
					mimaType = 0;
					mStateButton.setSelected(false);
				}
				setTabSelect(mimaType);
				break;
			case R.id.button_base_right: // 编辑
				// 通知子fragment，是否开始编辑暗号删除
			if(mimaType == 1){
				// The listener's current delete flag is inverted and passed along with the list
				// type. For example, if the flag is false, the call is onDeleteSelected(1, true).
				if(OnSLDoing != null){
					//获取isDelet的状态
					if(OnSLDoing.isIsDelet()){
						//当Isdelet为true的时候
						OnSLDoing.onDeleteSelected(mimaType, false);
					}else{
						//当Isdelet为false的时候
						OnSLDoing.onDeleteSelected(mimaType, true);
					}
				}
			}else{
				// Same toggle, for the type 0 list.
				if(OnSLDone != null){
					if(OnSLDone.isIsDelet()){
						OnSLDone.onDeleteSelected(mimaType, false);
					}else{
						OnSLDone.onDeleteSelected(mimaType, true);
					}
				}
			}
				break;
		}
	}

	// 根据状态显示对应的Fragment
	public void setTabSelect(int index) {
		// Each list is looked up by its tag first, so a list built earlier is shown again instead
		// of being added a second time.
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		switch (index) {
			case 0:
				doneFragment = fManager.findFragmentByTag("TAG1");
				// All existing lists are hidden before the target is shown; a target hidden and
				// then shown in the same transaction ends up visible.
				hideTab(transaction);
				if (doneFragment == null) {
					doneFragment = Fragment4BlessDone.newInstance(0);
					transaction.add(R.id.layout_content, doneFragment, "TAG1");
				} else {
					transaction.show(doneFragment);
				}
				break;
			case 1:
				doingFragment = fManager.findFragmentByTag("TAG2");
				hideTab(transaction);
				if (doingFragment == null) {
					doingFragment = Fragment4BlessDone.newInstance(1);

					transaction.add(R.id.layout_content, doingFragment, "TAG2");
				} else {
					transaction.show(doingFragment);
				}
				break;
			// Any other index commits an empty transaction.
			default:
				break;
		}
		transaction.commit();
	}

	/**
	 * The null checks cover lists not yet created; on the first call both fields are null and
	 * nothing is hidden.
	 */
	private void hideTab(FragmentTransaction transaction) {
		if (doneFragment != null) {
			transaction.hide(doneFragment);
		}
		if (doingFragment != null) {
			transaction.hide(doingFragment);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		// 有意不调用super，不保存状态
	}



	/**
	 * Implemented by the child fragments. mimaType receives the list type and isDelete the requested
	 * delete mode.
	 */
	public interface OnDeleteSelectedListener {
		void onDeleteSelected(int mimaType, boolean isDelete);
		/**
		 * Reports whether the list is in delete mode now; onClick requests the opposite mode on
		 * the next click.
		 */
		boolean isIsDelet();
	}
}
