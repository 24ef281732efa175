// Stand-in for the Alibaba SDK's AlibabaSDK (not served by any registry here): hands out the Qupai
// recorder stand-in, the only service the app asks for.
package com.alibaba.sdk.android;

import com.duanqu.qupai.sdk.android.QupaiService;

public class AlibabaSDK {

	public static <T> T getService(Class<T> type) {
		return type == QupaiService.class ? type.cast(new QupaiService()) : null;
	}
}
