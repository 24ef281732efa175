/*
 * Turns each pixel's hue in HSV space by the given angle, wraps it with %360, and writes the pixel
 * back with its own alpha.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

import android.graphics.Color;

/**
 * @Description 色相：把每个像素的色相转动给定角度
 */
public class HslModifyFilter implements IImageFilter {
	private float hue;

	public HslModifyFilter(float hue) {
		this.hue = hue;
	}

	@Override
	public Image process(Image imageIn) {
		int[] p = imageIn.pixels;
		float[] hsv = new float[3];
		for (int i = 0; i < p.length; i++) {
			Color.colorToHSV(p[i], hsv);
			// For example, hue 350 plus 20 gives 370 % 360 = 10.
			hsv[0] = (hsv[0] + hue) % 360f;
			p[i] = Color.HSVToColor(Color.alpha(p[i]), hsv);
		}
		return imageIn;
	}
}
