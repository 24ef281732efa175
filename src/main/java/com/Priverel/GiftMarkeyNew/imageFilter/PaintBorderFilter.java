/*
 * Sets the border width to min(w, h)/12, at least 1. A pixel at distance d from the nearest edge,
 * with d < size, is blended toward the color by 255 - 255*d/size. With size 10 and d 5, that is
 * 255 - 127 = 128.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 边框：边缘涂上给定颜色（RGB），向内逐渐淡出
 */
public class PaintBorderFilter implements IImageFilter {
	private int color;

	public PaintBorderFilter(int color) {
		this.color = color;
	}

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.width, h = imageIn.height;
		int size = Math.max(1, Math.min(w, h) / 12);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int d = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
				if (d < size) {
					int i = y * w + x;
					imageIn.pixels[i] = Image.blend(imageIn.pixels[i], color, 255 - 255 * d / size);
				}
			}
		}
		return imageIn;
	}
}
