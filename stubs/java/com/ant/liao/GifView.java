// Stand-in for com.ant.liao.GifView (a jar not served by any registry here): SevOKActivity only names
// the type, so this is a plain ImageView.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
