package com.Priverel.GiftMarkeyNew.scrollview;

/**
 * Holds the callback through which a scrolling picture view tells its page indicator
 * (PageControlView) which screen is shown.
 */
public class ImageScrollView {

	public interface ScrollToScreenCallback {
		void callback(int currentIndex, String info);
	}
}
