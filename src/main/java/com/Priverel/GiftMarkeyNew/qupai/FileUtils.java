package com.Priverel.GiftMarkeyNew.qupai;

import android.os.Environment;

import com.Priverel.GiftMarkeyNew.util.FileSizeUtil;

import java.io.File;

/**
 * Where the video recorder puts its files: a folder of its own under /lxq, from which the blessing
 * screen copies the take to /lxq/video.m4v and /lxq/image.png.
 */
public class FileUtils {

	/** 录好的视频所在的目录 */
	public static String getDoneVideoPath() {
		FileSizeUtil.createDirectory("lxq/qupai");
		return Environment.getExternalStorageDirectory() + "/lxq/qupai";
	}

	/** 新录制视频的路径 */
	public static String newOutgoingFilePath() {
		return getDoneVideoPath() + "/" + System.currentTimeMillis() + ".mp4";
	}

	/** 文件改名 */
	public static boolean chageFileName(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}
