/*
 * Sharpens the image: each channel becomes 5 times the centre minus its four neighbours, clamped
 * to 0..255, and alpha comes from the source pixel.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 卷积：3x3 锐化核，边缘取最近像素
 */
public class ConvolutionFilter implements IImageFilter {
	private static final int[] KERNEL = { 0, -1, 0, -1, 5, -1, 0, -1, 0 };

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.width, h = imageIn.height;
		// Reads from a copy, so pixels already written do not feed later ones.
		int[] src = imageIn.pixels.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0;
				for (int k = 0; k < 9; k++) {
					// k%3-1 and k/3-1 give offsets -1..1; clamping the coordinates repeats the
					// edge pixels outside the image. A flat area of 100 stays 5*100 - 4*100 = 100.
					int sx = Math.min(w - 1, Math.max(0, x + k % 3 - 1));
					int sy = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
					int c = src[sy * w + sx];
					r += (c >> 16 & 0xff) * KERNEL[k];
					g += (c >> 8 & 0xff) * KERNEL[k];
					b += (c & 0xff) * KERNEL[k];
				}
				imageIn.pixels[y * w + x] = (src[y * w + x] & 0xff000000)
						| Image.clamp(r) << 16 | Image.clamp(g) << 8 | Image.clamp(b);
			}
		}
		return imageIn;
	}
}
