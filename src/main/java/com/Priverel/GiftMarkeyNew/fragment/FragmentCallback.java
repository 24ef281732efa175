package com.Priverel.GiftMarkeyNew.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * This interface defines the callback actions of a fragment.
 */

public interface FragmentCallback {
	
	/**
	 * Passes the reporting fragment, a request code and a result bundle to the implementer.
	 */
	public void onFragmentCallback(Fragment gotFragment, int requestCode, Bundle resultBundle);
}
