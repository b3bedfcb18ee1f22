package com.melsatix.he;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import backend.StubServer;

/**
 * Starts the stub backend once on a free loopback port and points NetAction's hosts at it.
 * Each Robolectric sandbox (the tests in NATIVE graphics mode have their own) loads its own copy of
 * the app and of this class, and so has its own server, while system properties are the JVM's: they
 * are set again on each call, so that the app reads its own sandbox's server during a test.
 */
public final class TestServer {
	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			server = StubServer.start(0, new File("target/stub-data-test"));
		}
		String base = "http://127.0.0.1:" + server.port() + "/";
		System.setProperty("he.web_ip", base + "v1/");
		System.setProperty("he.saoyisao_ip", base);
		System.setProperty("he.up_ip", base);
		System.setProperty("he.user_xy", base + "files/protocol.html");
		System.setProperty("he.openfire", System.getProperty("he.openfire", "127.0.0.1"));
		System.setProperty("he.push_ip", base);
		return server;
	}

	/** Stops the server and starts an empty one on the same port. */
	public static synchronized void restart() {
		int port = server.port();
		server.stop();
		server = StubServer.start(port, new File("target/stub-data-test"));
	}

	/** The bytes the server serves at url. */
	public static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
