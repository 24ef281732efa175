// Stand-in for afinal's AjaxCallBack (a library not served by any registry here): the progress and
// the result of a download, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** count: the whole file's length in bytes (-1 if unknown); current: the bytes on disk so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** A download that failed: errorNo is the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
