/*
 * Stores a Context and the application object in package-visible fields; it defines no other
 * methods.
 */
package com.Priverel.GiftMarkeyNew.request;

import android.content.Context;

import com.Priverel.GiftMarkeyNew.MyAppliction;

@SuppressWarnings("unused")
public class ARRequestData {
	Context mContext;
	MyAppliction mApp;
	public ARRequestData(Context mContext,MyAppliction app) {
		this.mContext = mContext;
		this.mApp = app;
	}

	
}
