package com.Priverel.GiftMarkeyNew.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 自定义的ChildViewPager
 */
public class ChildViewPager extends ViewPager
{
	
	private int mTime;
	OnSingleTouchListener onSingleTouchListener;
	private float x = 0;
	private float y = 0;
	private float mx = 0;
	private float my = 0;
	private Handler hander = new Handler();
	private boolean isDragging;
	private ArrayList<String> mImgUrl = null;// 网络图片的url
	private ChildViewPager mViewpager;
	private IndicatorView mIndicatorView1;

	public ChildViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ChildViewPager(Context context)
	{
		super(context);
	}

	// 传入所有的数据
	public void initBannar(ChildViewPager Viewpager, int time,
			ArrayList<String> ImgUrl, FragmentManager fragmentManager,
			IndicatorView indicatorView1)
	{
		mViewpager = Viewpager;
		mTime = time;
		mImgUrl = ImgUrl;
		mIndicatorView1=indicatorView1;
		
		// Pass this pager itself as Viewpager. ImgUrl must not be empty, because every page index
		// is taken modulo its size.
		mViewpager.setAdapter(new BannerAdapter(fragmentManager));

		/** 设置预初始化几个界面 **/
		mViewpager.setOffscreenPageLimit(3);

		// Listen for page changes to update the indicator and the dragging state
		
		mViewpager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Maps the virtual page index back to 0..size-1 so the dots repeat along with the
				// images.
				mIndicatorView1.setPositionOffset(position % mImgUrl.size(), positionOffset,mImgUrl.size());
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				switch (state)
				{
				// 表示静止
				case SCROLL_STATE_IDLE:
					// Only a drag pauses auto-advance.
					isDragging = false;
					break;

				// 表示滑动
				case SCROLL_STATE_DRAGGING:
					isDragging = true;
					break;

				// 其他
				case SCROLL_STATE_SETTLING:
					isDragging = false;
					break;
				}
			}

			@Override
			public void onPageSelected(int position)
			{

			}
		});

		// Set the initial page
		mViewpager.setCurrentItem(700000);

		// Start automatic playback
		automaticJump();
	}
	
	/**
	 * Returning true sends every gesture to onTouchEvent below and none to the page fragments, so
	 * taps are detected here.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercept all touch events so this pager handles them itself
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			x=event.getX();
			y=event.getY();
			mx=x;
			my=y;
			// Keeps parent scroll containers from taking the gesture once it starts on the banner.
			getParent().requestDisallowInterceptTouchEvent(true);
           
        }
		if(event.getAction()==MotionEvent.ACTION_MOVE){
			mx=event.getX();
			my=event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			
        }
		if(event.getAction()==MotionEvent.ACTION_UP){
			 // A release counts as a tap only when the last move (or the press, if none came) stayed
			 // within 120 px of the press on both axes.
			 if(Math.abs(x -mx)>120||Math.abs(y -my)>120){
			 }else{
				 onSingleTouch(); 
			 }
        }
		
		return super.onTouchEvent(event);
	}
	public void onSingleTouch(){
		if(onSingleTouchListener != null){
			onSingleTouchListener.onSingleTouch();
		}
	}


public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
	this.onSingleTouchListener = onSingleTouchListener;
}


public interface OnSingleTouchListener {
	
	public void onSingleTouch();
}

	// Auto-jump method
	public void automaticJump()
	{
		// Each call replaces the loop with one that reposts itself every mTime ms, until the pager
		// leaves its window. While dragging it skips the step but keeps looping.
		hander.removeCallbacksAndMessages(null);
		hander.postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				if (!isDragging)
				{
					int index = mViewpager.getCurrentItem();
					mViewpager.setCurrentItem(index + 1);
				}
				hander.postDelayed(this, mTime);
			}
		}, mTime);

	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (mViewpager != null)
		{
			automaticJump();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		hander.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	class BannerAdapter extends FragmentPagerAdapter
	{
		public BannerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			ImageFragment fragment = new ImageFragment();
			// position % size gives each virtual page its real image; an empty list makes this
			// throw ArithmeticException.
			fragment.setposition(position % mImgUrl.size());
			fragment.setImageUrl(mImgUrl.get(position % mImgUrl.size()));
			return fragment;
		}

		@Override
		public int getCount()
		{
			// With 1000000 pages and a start at page 700000, swiping either way almost never
			// reaches an end. With 3 images the first page shown is image 700000 % 3 = 1.
			return 1000000;
		}
	}
}
