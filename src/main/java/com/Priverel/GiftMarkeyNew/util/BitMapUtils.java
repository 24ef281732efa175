package com.Priverel.GiftMarkeyNew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.Priverel.GiftMarkeyNew.image.ImageUtil;

import java.io.InputStream;

/**
 * Reads pictures from resources or files at a reduced size, and saves the picture of a blessing
 * as /lxq/&lt;name&gt;.png on the external storage, where the other screens read it.
 */
public class BitMapUtils {

	/** 以省内存的方式读取资源图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/** 按宽高压缩读取图片文件，读不到时返回 null */
	public static Bitmap getimage(String path, float w, float h) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int be = 1;
		while (opt.outWidth / (be * 2) >= w && opt.outHeight / (be * 2) >= h) {
			be *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = be;
		return BitmapFactory.decodeFile(path, opt);
	}

	/** 保存图片到 /lxq/name.png */
	public static boolean saveBitmapToSdcard(Bitmap bitmap, String name) {
		FileSizeUtil.createDirectory("lxq");
		return ImageUtil.saveToLocal(bitmap, Environment.getExternalStorageDirectory() + "/lxq/" + name + ".png") != null;
	}
}
