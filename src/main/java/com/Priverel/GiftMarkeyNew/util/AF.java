/*
 * Static helpers for activities and views: starting an activity by class, optionally with one
 * string extra or finishing the caller; shorthand view lookups; null-tolerant visibility setters;
 * loading a drawable bitmap into an ImageView; and a random yes/no draw.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

/**
 * 类描述：自定义工具类
 */
public class AF {
	


    
    // activity推栈
  	public static void normalJump(Activity act,Class<?> cls) {
  		Intent i = new Intent(act, cls);
  		act.startActivity(i);
  	}
	
  	// activity跳转并结束当前页面
  	public static void normalJumpFinish(Activity act,Class<?> cls) {
  		Intent i = new Intent(act, cls);
  		act.startActivity(i);
  		act.finish();
  	}
  	
  	// activity推栈并放值
  	public static void normalJumpCode(Activity act, String mark,
  			String resultCode, Class<?> cls) {
  		Intent i = new Intent(act, cls);
  		// The target activity reads the value back as a String extra under the key passed as mark.
  		i.putExtra(mark, resultCode);
  		act.startActivity(i);
  	}
  	
  	// 减少findViewById的书写量
  	public static View $(int viewId,Activity act) {
  		return act.findViewById(viewId);
  	}
  	
  	public static View $(int viewId,View v) {
  		return v.findViewById(viewId);
  	}
  	
  	// 隐藏控件
  	public static void gone(View view) {
  		// A null view is ignored instead of throwing; setImageForBitmap, by contrast, needs a
  		// non-null imageView.
  		if (view != null) {
  			view.setVisibility(View.GONE);
  		}
  	}
  	
  	// 隐藏控件
  	public static void hide(View view) {
  		if (view != null) {
  			view.setVisibility(View.INVISIBLE);
  		}
  	}
  	
  	// 显示控件
  	public static void show(View view) {
  		if (view != null) {
  			view.setVisibility(View.VISIBLE);
  		}
  	}
  	
  	public static void setImageForBitmap(ImageView imageView, Activity act,int id) {
		imageView.setImageBitmap(BitMapUtils.readBitMap(act.getApplicationContext(), id));
	}

    private static NotificationManager mNotificationManager;


  	/**
  	 * 随机决定是否加积分
  	 */
  	public static boolean isAddPoints(){
      // Math.random() times 6 truncates to 0..5, so index is 1..6; only 5 and 6 return true,
      // giving a chance of 2 in 6.
      int index = (int) (Math.random() * 6) + 1;
      if (index >=5) {
  		  return true;
	  }else{
		  return false;
	  }
    }

}
