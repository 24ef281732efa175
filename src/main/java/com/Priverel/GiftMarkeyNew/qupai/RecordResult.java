/*
 * Wraps a result Intent and reads a nested Bundle from it, exposing that bundle's path string and
 * thumbnail string array.
 */
package com.Priverel.GiftMarkeyNew.qupai;

import android.content.Intent;
import android.os.Bundle;

public class RecordResult {
	public static final String RESULT_KEY = "qupai.edit.result";

	private final Bundle _Bundle;

	public static final String XTRA_THUMBNAIL = "thumbnail";
	public static final String XTRA_PATH = "path";
	public RecordResult(Intent data) {
		// The intent must carry a Bundle under RESULT_KEY; otherwise this stores null and both
		// getters throw.
		_Bundle = data.getBundleExtra(RESULT_KEY);
	}
	public String getPath() {
		return _Bundle.getString(XTRA_PATH);
	}

	public String[] getThumbnail() {
		return _Bundle.getStringArray(XTRA_THUMBNAIL);
	}

}
