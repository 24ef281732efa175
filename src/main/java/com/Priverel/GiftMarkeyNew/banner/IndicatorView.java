/*
 * Draws one dot per page and a filled dot that slides between them as the pager scrolls.
 * setPositionOffset stores the page, the scroll fraction and the count, then invalidates the view
 * to redraw.
 */
package com.Priverel.GiftMarkeyNew.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/**
 * Animation view of mobile dot
 */
public class IndicatorView extends View
{
	private static final int RADIUS = 10;	
	private int position;
	private float positionOffset;
	private Paint paint;	
	private Paint paintStroke=new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mNum=0;

	public IndicatorView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		paintStroke.setColor(Color.WHITE);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(255, 255, 139, 26);	
	}
	/**
	 * 
	 * @param position 传过来的还是确定下来的当前position
	 * @param positionOffset positionOffset
	 * @param count 需要显示的条目数量
	 */
	public void setPositionOffset(int position, float positionOffset,int count)
	{
		this.position = position;
		this.positionOffset = positionOffset;
		mNum=count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);
	
		WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
		int x= wm.getDefaultDisplay().getWidth();
		for (int i = 0; i < mNum; i++)
		{
			
			// Dots are spaced 3*RADIUS apart and centred on the display width, not the view width.
			// For 3 dots on a 1080 px display, the first centre is 540-(8*10/2-10)=510, then 540
			// and 570, all at y=50.
			canvas.drawCircle(x/2-((mNum*3-1)*RADIUS/2-RADIUS)+i*RADIUS*3, 50, RADIUS, paintStroke);
			
		}
		// On the last page the filled dot stays on the last slot, so it does not slide past the
		// row while the pager wraps to page 0.
		if (position==mNum-1)
		{
			canvas.drawCircle(x/2-((mNum*3-1)*RADIUS/2-RADIUS)+position*RADIUS*3, 50, RADIUS, paint);
		}else
		{
		
		canvas.drawCircle(x/2-((mNum*3-1)*RADIUS/2-RADIUS)+3*RADIUS*positionOffset+position*RADIUS*3, 50 , RADIUS, paint);
		}
	}

}
