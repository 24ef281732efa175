/*
 * Sets amount to strength*255/10, clamped, so strength 6 gives 153. Row y takes the gradient color
 * at y/(h-1), from t = 0 at the top to 1 at the bottom; a one-row image uses t = 0, which avoids
 * dividing by zero.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 场景：渐变从上到下叠在图上，强度 strength 为十分之几（0..10）
 */
public class SceneFilter implements IImageFilter {
	private int strength;
	private Gradient gradient;

	public SceneFilter(int strength, Gradient gradient) {
		this.strength = strength;
		this.gradient = gradient;
	}

	@Override
	public Image process(Image imageIn) {
		int w = imageIn.width, h = imageIn.height;
		int amount = Image.clamp(strength * 255 / 10);
		for (int y = 0; y < h; y++) {
			int c = gradient.getColor(h > 1 ? y / (float) (h - 1) : 0f);
			for (int x = 0; x < w; x++) {
				imageIn.pixels[y * w + x] = Image.blend(imageIn.pixels[y * w + x], c, amount);
			}
		}
		return imageIn;
	}
}
