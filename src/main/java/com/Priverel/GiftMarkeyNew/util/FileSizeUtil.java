/*
 * Creates the app's folders on the external storage and measures a file or a whole folder tree.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders, and the app's folders on the external storage.
 */
public class FileSizeUtil {
	/** 在外部存储上建目录 */
	public static boolean createDirectory(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 文件或文件夹的大小，sizeType：1 B，2 KB，3 MB，4 GB；不存在时为 0 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		// sizeType sets the power of 1024 to divide by: 3072 bytes with sizeType 2 gives 3.0.
		return getSize(new File(path)) / Math.pow(1024, sizeType - 1);
	}

	/** 文件或文件夹的大小，自动选 B、KB、MB、GB */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		double value = size;
		// 1536 bytes gives "1.5KB". The unit stops at GB, so 2048 GB shows as "2048GB".
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return new DecimalFormat("#.##").format(value) + units[i];
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		// listFiles returns null for a plain file or a missing path, and such a path has length 0.
		// An empty folder sums to 0.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}
}
