package com.melsatix.he.net;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melsatix.he.TestServer;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import backend.StubServer;

public class AccountNetTest extends AppTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
	}

	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void netConnectionParsesNetableAndGivesUpWhenServerIsDown() {
		server.state().addUser("13800000005", "pw");
		Netable ok = NetConnection.getInstanse().conn("user.aspx", "login",
				map("username", "13800000005", "pwd", "pw", "by", "mobile"));
		assertEquals("success", ok.getResult());
		assertNotNull(ok.getJson());

		server.stop();
		try {
			assertNull(NetConnection.getInstanse().conn("user.aspx", "login",
					map("username", "13800000005", "pwd", "pw", "by", "mobile")));
			assertNull(NetConnection1.getInstanse().conn("user.aspx", "login", map("username", "13800000005"), User.class));
		} finally {
			TestServer.restart();
		}
	}
}
