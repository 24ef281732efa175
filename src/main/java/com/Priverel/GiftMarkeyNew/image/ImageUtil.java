package com.Priverel.GiftMarkeyNew.image;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture to a file.
 */
public class ImageUtil {

	/** 把图片保存为 PNG 到 path，返回 path；失败时返回 null */
	public static String saveToLocal(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
