package com.melsatix.he.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melsatix.he.TestServer;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountNetTest {
	private StubServer server;
	private final NetConnection1 conn1 = NetConnection1.getInstanse();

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

	private String result(String page, String act, HashMap<String, String> params) {
		return ((BaseReponse) conn1.conn(page, act, params, BaseReponse.class)).getResult();
	}

	private void register(String mobile, String pwd) {
		assertEquals("success", result("user.aspx", "reg_mobile_check", map("mobile", mobile)));
		assertEquals("success", result("user.aspx", "reg_mobile",
				map("mobile", mobile, "pwd", pwd, "vcode", server.lastCode(mobile), "from", "phone")));
	}

	private User login(String mobile, String pwd) {
		return (User) conn1.conn("user.aspx", "login",
				map("username", mobile, "pwd", pwd, "by", "mobile", "client", "phone"), User.class);
	}

	@Test
	public void registerThenLogin() {
		register("13800000001", "secret1");
		User user = login("13800000001", "secret1");
		assertEquals("success", user.getResult());
		assertEquals("13800000001", user.getMobile());
		assertNotNull(user.getUserid());

		AboutMyFamily families = (AboutMyFamily) conn1.conn("refresh.aspx", "family_list",
				map("self", user.getUserid()), AboutMyFamily.class);
		assertEquals("none", families.getResult());
	}

	@Test
	public void registerRejectsTakenNumberAndWrongCode() {
		register("13800000002", "secret2");
		assertEquals("exist", result("user.aspx", "reg_mobile_check", map("mobile", "13800000002")));
		assertEquals("success", result("user.aspx", "reg_mobile_check", map("mobile", "13800000003")));
		String wrong = "000000".equals(server.lastCode("13800000003")) ? "111111" : "000000";
		assertEquals("verify_fail", result("user.aspx", "reg_mobile",
				map("mobile", "13800000003", "pwd", "x", "vcode", wrong, "from", "phone")));
	}

	@Test
	public void loginErrorsAndPasswordReset() {
		register("13800000004", "old");
		User wrongPwd = login("13800000004", "bad");
		assertEquals("fail", wrongPwd.getResult());
		assertEquals("pwd", wrongPwd.getError());
		assertEquals("none", login("13900000000", "any").getResult());

		assertEquals("none", result("user.aspx", "pwd_mobile_check", map("mobile", "13900000000")));
		assertEquals("success", result("user.aspx", "pwd_mobile_check", map("mobile", "13800000004")));
		assertEquals("success", result("user.aspx", "pwd_mobile",
				map("mobile", "13800000004", "pwd", "new", "vcode", server.lastCode("13800000004"))));
		assertEquals("success", login("13800000004", "new").getResult());
	}

	@Test
	public void netConnectionParsesNetableAndGivesUpWhenServerIsDown() {
		register("13800000005", "pw");
		Netable ok = NetConnection.getInstanse().conn("user.aspx", "login",
				map("username", "13800000005", "pwd", "pw", "by", "mobile"));
		assertEquals("success", ok.getResult());
		assertNotNull(ok.getJson());

		server.stop();
		try {
			assertNull(NetConnection.getInstanse().conn("user.aspx", "login",
					map("username", "13800000005", "pwd", "pw", "by", "mobile")));
			assertNull(conn1.conn("user.aspx", "login", map("username", "13800000005"), User.class));
		} finally {
			TestServer.restart();
		}
	}
}
