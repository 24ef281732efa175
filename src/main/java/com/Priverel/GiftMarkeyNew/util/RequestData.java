/*
 * Holds a Context, the application object and, optionally, a progress layout. It relays two kinds
 * of event to one listener each: a Bitmap through onSevBlessAction and a no-argument infoChange.
 * Callers register through the setters, and each setter replaces any earlier listener. The public
 * trigger methods forward the event to the registered listener, or do nothing when none is set.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.Priverel.GiftMarkeyNew.MyAppliction;

public class RequestData {
    Context mContext;
    RelativeLayout mProgress_layout;
    MyAppliction mApp;
    OnSevBlessListener mOnSevBlessListener;
    /*
    *需要加载弹窗时使用
    * */
    public RequestData(Context context, RelativeLayout progress_layout, MyAppliction app){
        this.mContext = context;
        this.mProgress_layout = progress_layout;
        this.mApp = app;
    }
    /*
    * 无需加载弹窗
    * */
    public RequestData(Context context, MyAppliction app){
        // This constructor leaves mProgress_layout null, for callers that show no loading view.
        this.mContext = context;
        this.mApp = app;
    }

    public void setOnSevBlessListener(OnSevBlessListener onSevBlessListener){
        this.mOnSevBlessListener = onSevBlessListener;
    }
    public interface OnSevBlessListener{
        void onSevBlessAction(Bitmap bitmap);
    }
    public void onSevBlessAction(Bitmap bitmap){
        // Without a registered listener the bitmap is dropped silently.
        if(null != mOnSevBlessListener){
            mOnSevBlessListener.onSevBlessAction(bitmap);
        }
    }

    OnUserInfoChangeListener mOnUserInfoChangeListener;

    public void setOnUserInfoChangeListener(OnUserInfoChangeListener onUserInfoChangeListener){
        this.mOnUserInfoChangeListener = onUserInfoChangeListener;
    }
    public interface OnUserInfoChangeListener{
        void infoChange();
    }
    public void infoChange(){
        // Same null guard, so infoChange may be called before any listener is set.
        if(null != mOnUserInfoChangeListener){
            mOnUserInfoChangeListener.infoChange();
        }
    }

}
