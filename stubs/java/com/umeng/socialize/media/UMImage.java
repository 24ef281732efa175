// Stand-in for Umeng social's UMImage (not served by any registry here): the image of a share,
// which the share stand-in does not send anywhere.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, String url) {
	}
}
