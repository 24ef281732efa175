/*
 * Holds evenly spaced RGB stops made only by the static factories; getColor maps t onto the
 * segment between two neighbouring stops. Each factory passes two or three stops, which getColor
 * needs.
 */
package com.Priverel.GiftMarkeyNew.imageFilter;

/**
 * @Description 渐变：几个等距的颜色节点（RGB），供 SceneFilter 叠加
 */
public class Gradient {
	private int[] colors;

	private Gradient(int... colors) {
		this.colors = colors;
	}

	/** 晚霞：橙、粉、紫 */
	public static Gradient Scene() {
		return new Gradient(0xff8c1a, 0xff4f9a, 0x6a2cc8);
	}

	/** 暖阳：金黄、橙红 */
	public static Gradient Scene1() {
		return new Gradient(0xffe066, 0xff7a2e);
	}

	/** 清晨：天蓝、青绿 */
	public static Gradient Scene3() {
		return new Gradient(0x4fb8ff, 0x9ff0c8, 0x2e9e5a);
	}

	/** t 为 0..1 处的颜色 */
	int getColor(float t) {
		float pos = Math.max(0f, Math.min(1f, t)) * (colors.length - 1);
		// Three stops at t = 0.75 give pos 1.5, i = 1 and amount 128, halfway from stop 1 to stop
		// 2. At t = 1, i is capped to 1 and amount 255 gives stop 2 exactly.
		int i = Math.min((int) pos, colors.length - 2);
		return Image.blend(colors[i], colors[i + 1], Math.round((pos - i) * 255));
	}
}
