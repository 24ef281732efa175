package com.Priverel.GiftMarkeyNew.fragment;

/**
 * This interface defines the methods needed to be achieved by a fragment.
 */

public interface FragmentInterface {

	/**
	 * Refresh all the views in the fragment
	 */
	void refreshViews();


	/**
	 * Commit all the data of the fragment
	 */
	boolean commitData();
	
}
