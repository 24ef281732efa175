/*
 * Builds full URLs from server paths, derives the six-digit blessing password from an id, and
 * hashes strings with MD5.
 */
package com.Priverel.GiftMarkeyNew.util;

import com.Priverel.GiftMarkeyNew.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Server paths to URLs, the blessing password and the password digest.
 */
public class XiaoQianUtils {

	/** 服务器返回的路径拼成完整地址；已是完整地址的不变 */
	public static String pinImageUrl(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// A slash is added only when the path lacks one, so "img/a.png" and "/img/a.png" both
		// become SERVER + "/img/a.png".
		return Constants.SERVER + (path.startsWith("/") ? "" : "/") + path;
	}

	/**
	 * 祝福 id 算出 6 位祝福密码：id + 62341 的各位数字按十万、十、万、百、千、个位的顺序拼成。
	 * 例：id 0 得 62341，密码 "046321"。
	 */
	public static String updateMima(int mimaID) {
		// 从十万位到个位
		String n = String.valueOf(1000000 + (mimaID + 62341) % 1000000).substring(1);
		// The leading 1 pads the sum to seven digits and substring drops it. For example, id 1
		// gives "062342", which is reordered to "046322", and id 937659 wraps to "000000".
		return "" + n.charAt(0) + n.charAt(4) + n.charAt(1) + n.charAt(3) + n.charAt(2) + n.charAt(5);
	}

	/** 32 位小写 MD5 */
	public static String get32MD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff keeps negative bytes positive and %02x pads with a zero, so each byte
				// gives exactly two hex digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
