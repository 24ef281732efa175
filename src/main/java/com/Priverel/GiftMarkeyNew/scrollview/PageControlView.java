/*
 * Draws a row of page-indicator dots, one per page, with the dot at the current index shown using
 * the focused image. As a scroll callback, it rebuilds the whole row on each call, and setCount
 * must come first.
 */
package com.Priverel.GiftMarkeyNew.scrollview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;

public class PageControlView extends LinearLayout implements ImageScrollView.ScrollToScreenCallback {

	private Context context;
	/**
	 * Number of dots to draw; it stays 0 until setCount, so the row is empty before then.
	 */
	private int count;
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}



	public void callback(int currentIndex, String info) {
		generatePageControl(currentIndex, info);
	}

	@SuppressLint("ResourceAsColor")
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void generatePageControl(int currentIndex, String info) {
		// Clearing first keeps repeated calls from stacking rows; each call replaces the previous
		// indicator.
		this.removeAllViews();
		RelativeLayout lot = new RelativeLayout(context);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 添加当前tab选中效果
		LinearLayout circletools = new LinearLayout(context);
		circletools.setLayoutParams(params1);
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(context);
			// An index outside 0..count-1 leaves every dot plain; with count 3 and index 3, three
			// plain dots are drawn.
			if (currentIndex==i) {
				iv.setImageBitmap( BitMapUtils.readBitMap(context, R.drawable.page_indicator_focused));
			} else {
				iv.setImageBitmap( BitMapUtils.readBitMap(context, R.drawable.page_indicator));
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			iv.setLayoutParams(layoutParams);
			circletools.addView(iv);
		}
		
		lot.addView(circletools);
		this.addView(lot);
		
	}

	/**
	 * Takes effect only on the next generatePageControl call; the dots already shown are not
	 * redrawn.
	 */
	public void setCount(int count) {
		this.count = count;
	}

}
