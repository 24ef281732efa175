package com.Priverel.GiftMarkeyNew;

import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;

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
		return server;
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

	/** Posts a form to the stand-in server as the app's AQuery does, and returns its JSON reply. */
	public static JSONObject post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/**
	 * Registers a user with password "123456" on the stand-in server and keeps it in the app's
	 * user data as LoginActivity does after a login. Returns the user id.
	 */
	public static int signIn(String phone) throws Exception {
		server();
		JSONObject data = post(Constants.REGIST_IN, "phonenumber=" + phone + "&password="
				+ XiaoQianUtils.get32MD5Str("123456") + "&systemType=0").getJSONObject("data");
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		app.setUserData("phonenumber", phone);
		app.setUserData("userId", data.getInt("id"));
		app.setUserData("sex", data.getInt("sex"));
		app.setUserData("signin", 1);
		app.updateUserData();
		return data.getInt("id");
	}
}
