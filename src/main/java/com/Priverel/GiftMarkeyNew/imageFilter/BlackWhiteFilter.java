/*
 * Overwrites each pixel in place with its Image.gray value in R, G and B, keeps alpha, and returns
 * the same Image.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 黑白：每个像素换成它的亮度
 */
public class BlackWhiteFilter implements IImageFilter {

	@Override
	public Image process(Image imageIn) {
		int[] p = imageIn.pixels;
		for (int i = 0; i < p.length; i++) {
			int g = Image.gray(p[i]);
			p[i] = (p[i] & 0xff000000) | g << 16 | g << 8 | g;
		}
		return imageIn;
	}
}
