package com.Priverel.GiftMarkeyNew;

import static org.robolectric.Shadows.shadowOf;

import java.net.URI;
import java.util.function.BooleanSupplier;

import android.os.Looper;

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
}
