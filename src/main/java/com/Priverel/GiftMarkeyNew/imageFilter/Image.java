/*
 * Copies the bitmap's pixels into a row-major buffer, pixel (x, y) at y*width+x, and makes a blank
 * destImage of the same size. Filters change only the buffer; destImage holds the result only
 * after copyPixelsFromBuffer, and image itself is never changed.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

import android.graphics.Bitmap;

/**
 * @Description 滤镜处理的图片：image 为原图，pixels 为工作缓冲区（ARGB），
 * copyPixelsFromBuffer 把缓冲区写入 destImage
 */
public class Image {
	public Bitmap image;
	public Bitmap destImage;
	final int width;
	final int height;
	final int[] pixels;

	public Image(Bitmap img) {
		image = img;
		width = img.getWidth();
		height = img.getHeight();
		// One int per pixel, so memory is 4*width*height bytes on top of both bitmaps.
		pixels = new int[width * height];
		img.getPixels(pixels, 0, width, 0, 0, width, height);
		destImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public void copyPixelsFromBuffer() {
		destImage.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	public Bitmap getImage() {
		return destImage;
	}

	/** a 与 b 按 amount（0..255）混合，保留 a 的透明度 */
	static int blend(int a, int b, int amount) {
		int r = mix(a >> 16 & 0xff, b >> 16 & 0xff, amount);
		int g = mix(a >> 8 & 0xff, b >> 8 & 0xff, amount);
		int bl = mix(a & 0xff, b & 0xff, amount);
		return (a & 0xff000000) | r << 16 | g << 8 | bl;
	}

	static int mix(int a, int b, int amount) {
		// For example, mix(100, 200, 128) = 100 + 100*128/255 = 150; amount 0 gives a, and amount
		// 255 gives b.
		return a + (b - a) * amount / 255;
	}

	static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** 亮度 0..255 */
	static int gray(int c) {
		// The weights add up to 1000, so white gives 255 and black gives 0.
		return ((c >> 16 & 0xff) * 299 + (c >> 8 & 0xff) * 587 + (c & 0xff) * 114) / 1000;
	}
}
