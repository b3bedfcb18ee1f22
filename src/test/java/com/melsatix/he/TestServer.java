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
		pastUsedIds();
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
		pastUsedIds();
		server.stop();
		server = StubServer.start(port, new File("target/stub-data-test"));
		pastUsedIds();
	}

	/**
	 * Moves the server's user, family and file ids past every one drawn so far in this JVM, by the
	 * other sandbox's server or before a restart: the one XMPP server names accounts and rooms by the
	 * first two, and the servers share the folder of the uploaded files.
	 */
	private static void pastUsedIds() {
		long used = Long.getLong("he.test.used_ids", 10000L);
		for (String kind : new String[] {"user", "family", "file"}) {
			long id;
			do {
				id = Long.parseLong(server.state().newId(kind));
			} while (id <= used);
			used = id;
		}
		System.setProperty("he.test.used_ids", Long.toString(used));
	}

	/** The bytes the server serves at url. */
	public static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
