/*
 * For each pixel, scales the target color by the pixel's brightness to get a tone, then blends the
 * pixel toward it in place.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 色调：像素按 amount（0..255）混向给定颜色，颜色按像素亮度取明暗
 */
public class ColorToneFilter implements IImageFilter {
	private int color;
	private int amount;

	public ColorToneFilter(int color, int amount) {
		this.color = color;
		this.amount = amount;
	}

	@Override
	public Image process(Image imageIn) {
		int[] p = imageIn.pixels;
		for (int i = 0; i < p.length; i++) {
			int g = Image.gray(p[i]);
			// For example, color 0xff8000 at gray 128 gives r 255*128/255 = 128 and g 128*128/255
			// = 64, so the tone is 0x804000.
			int tone = (color >> 16 & 0xff) * g / 255 << 16 | (color >> 8 & 0xff) * g / 255 << 8 | (color & 0xff) * g / 255;
			p[i] = Image.blend(p[i], tone, amount);
		}
		return imageIn;
	}
}
