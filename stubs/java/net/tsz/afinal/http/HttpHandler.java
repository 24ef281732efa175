// Stand-in for afinal's HttpHandler (a library not served by any registry here): one download over
// HttpURLConnection on its own thread. With resume and a partial file on disk it asks for the rest
// (Range: bytes=<length>-) and appends it; a 416 answer means the file is already whole. An error
// answer or a broken connection calls onFailure. stop() cancels; no callback follows it.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean resume;
	private final AjaxCallBack<File> callback;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, String target, boolean resume, AjaxCallBack<File> callback) {
		this.url = url;
		this.target = new File(target);
		this.resume = resume;
		this.callback = callback;
	}

	public void stop() {
		stopped = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@Override
	public void run() {
		try {
			long existing = resume && target.exists() ? target.length() : 0;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			connection = c;
			if (existing > 0) {
				c.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int code = c.getResponseCode();
			if (code == 416 && existing > 0) {
				post(existing, existing, true);
				return;
			}
			if (code >= 400) {
				Log.e("HttpHandler", url + " -> HTTP " + code);
				fail(null, code, "HTTP " + code);
				return;
			}
			boolean append = code == 206;
			long current = append ? existing : 0;
			long length = c.getContentLengthLong();
			long count = length < 0 ? -1 : current + length;
			InputStream in = c.getInputStream();
			FileOutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (!stopped && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					post(count, current, false);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!stopped) {
				post(count, current, true);
			}
		} catch (Exception e) {
			if (!stopped) {
				Log.e("HttpHandler", url, e);
				fail(e, 0, String.valueOf(e));
			}
		}
	}

	private void fail(final Throwable t, final int errorNo, final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					callback.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}

	private void post(final long count, final long current, final boolean done) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (stopped) {
					return;
				}
				if (done) {
					callback.onSuccess(target);
				} else {
					callback.onLoading(count, current);
				}
			}
		});
	}
}
