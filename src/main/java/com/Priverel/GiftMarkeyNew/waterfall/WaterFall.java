/*
 * Lays out a list of pictures in two vertical columns that sit side by side inside one scrolling
 * row. The constructor builds the row and its columns once. Each setupData call empties the
 * columns, then deals the pictures into them in turn and loads each one through the app's shared
 * image loader.
 */
package com.Priverel.GiftMarkeyNew.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;

import java.util.ArrayList;

/**
 * 瀑布视图: pictures in columns that scroll together. It makes its own columns, so the layout
 * gives it no children.
 */
public class WaterFall extends ScrollView {
	private static final int COLUMN_COUNT = 2;
	private LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];

	public WaterFall(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			// A width of 0 with weight 1 gives each column an equal share of the row's width.
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row);
	}

	/** 图片（服务器路径）按顺序轮流放入各列 */
	public void setupData(ArrayList<String> imageUrls) {
		// Clearing first makes each call replace the shown pictures rather than add to them.
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView image = new ImageView(getContext());
			image.setAdjustViewBounds(true);
			// i % 2 alternates the columns: pictures 0, 2 and 4 go left, 1 and 3 go right. The two
			// columns therefore differ by at most one picture, and each picture is scaled to its
			// column's width.
			columns[i % COLUMN_COUNT].addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			MyAppliction.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(imageUrls.get(i)), image, MyAppliction.options);
		}
	}
}
