// Stand-in for afinal's FinalHttp (a library not served by any registry here): file downloads over
// HTTP, each on its own thread (see HttpHandler).
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

	public HttpHandler<File> download(String url, AjaxParams params, String target, boolean isResume,
			AjaxCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, isResume, callback);
		new Thread(handler).start();
		return handler;
	}
}
