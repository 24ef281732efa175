package com.Priverel.GiftMarkeyNew;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.StubServer;

/**
 * For the tests: the stand-in server on the address the app's Constants read (system property
 * "lxq.server", set by the pom), and a wait that runs the main looper until the app's HTTP
 * callbacks have come.
 */
public final class Stand {
	/** Each Robolectric sandbox loads its own server class; one server holds the port at a time. */
	private static final String STOP = "lxq.server.stop";
	private static StubServer server;
	private static Runnable stopper;
	private static NetworkInfo network;

	/** The stand-in server, up again if an earlier test took it down. */
	public static StubServer server() throws Exception {
		if (server == null || System.getProperties().get(STOP) != stopper) {
			Object old = System.getProperties().get(STOP);
			if (old instanceof Runnable) {
				((Runnable) old).run();
			}
			server = new StubServer(URI.create(Constants.SERVER).getPort());
			server.start();
			stopper = server::stop;
			System.getProperties().put(STOP, stopper);
		}
		server.down(false);
		return server;
	}

	/** Stops the server, as if it could not be reached; the next server() starts a new one. */
	public static void stop() {
		((Runnable) System.getProperties().remove(STOP)).run();
	}

	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Registers a user with password "123456" on the stand-in server and keeps it in the app's
	 * user data as LoginActivity does after a login. Returns the user id.
	 */
	public static int signIn(String phone) throws Exception {
		server();
		JSONObject data = post(Constants.REGIST_IN, null, "phonenumber", phone, "password",
				XiaoQianUtils.get32MD5Str("123456"), "systemType", "0").getJSONObject("data");
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		app.setUserData("phonenumber", phone);
		app.setUserData("userId", data.getInt("id"));
		app.setUserData("sex", data.getInt("sex"));
		app.setUserData("signin", 1);
		app.updateUserData();
		return data.getInt("id");
	}

	/** Takes the device's network away, or gives it back. */
	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** How many rows a list shows now: its child views that hold a view of this id. */
	public static int showing(ListView list, int id) {
		int rows = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			rows += list.getChildAt(i).findViewById(id) == null ? 0 : 1;
		}
		return rows;
	}

	/** A pull as the user's finger makes it: the list shows it refreshing, then its listener runs. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshListView list, boolean up) throws Exception {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field
				.get(list);
		list.setRefreshing(false);
		if (up) {
			listener.onPullUpToRefresh(list);
		} else {
			listener.onPullDownToRefresh(list);
		}
	}

	/** The texts of the shown TextViews under a view, one a line. */
	public static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/**
	 * The code of the last CIA verification: the last four digits of the number that "called", which
	 * the stand-in logs under tag "CIAService".
	 */
	public static String smsCode() {
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("CIAService");
		String number = calls.get(calls.size() - 1).msg.split(" ")[1];
		return number.substring(number.length() - 4);
	}

	/**
	 * Posts fields (name, value, name, value, ...) as a multipart form, as the app's uploads do, with a
	 * small file of that name when fileName is not null. Returns the server's reply.
	 */
	public static JSONObject post(String url, String fileName, String... fields) throws Exception {
		String boundary = "lxqtest", body = "";
		for (int i = 0; i < fields.length; i += 2) {
			body += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n";
		}
		if (fileName != null) {
			body += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\n\r\ndata\r\n";
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write((body + "--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
