/*
 * Samples each output pixel from (x*n mod w, y*n mod h), so the picture shrinks n times on each
 * axis and repeats n by n. With w = 300 and n = 3, x = 100 maps back to 0. The long cast keeps the
 * product from overflowing int.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 电视墙：整张图缩小后铺成 n x n 格
 */
public class VideoFilter implements IImageFilter {

	public enum VIDEO_TYPE {
		VIDEO_3X3(3);

		final int n;

		VIDEO_TYPE(int n) {
			this.n = n;
		}
	}

	private int n;

	public VideoFilter(VIDEO_TYPE type) {
		n = type.n;
	}

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.width, h = imageIn.height;
		int[] src = imageIn.pixels.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				imageIn.pixels[y * w + x] = src[(int) ((long) y * n % h) * w + (int) ((long) x * n % w)];
			}
		}
		return imageIn;
	}
}
