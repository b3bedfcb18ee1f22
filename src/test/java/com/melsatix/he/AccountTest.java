package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.net.NetAction;
import com.melsatix.he.utils.ISharedPref;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.StubServer;

/** The account jobs through their screens: register, log in, reset the password, log out. */
public class AccountTest extends AppTest {
	private StubServer server;
	private ISharedPref pref;

	@Before
	public void setUp() {
		server = TestServer.get();
		pref = ISharedPref.getPref(RuntimeEnvironment.getApplication());
		// the phone is on Wi-Fi (LoginActivity checks the network type before it sends)
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void logIn(LoginActivity login, String mobile, String pwd) {
		fill(login, R.id.login_user_edit, mobile);
		fill(login, R.id.login_passwd_edit, pwd);
		click(login, R.id.login_btn);
	}

	/** Asks for a code on the register or reset screen and waits for the countdown. */
	private static void askCode(Activity a, int mobileId, int codeId, String mobile) {
		fill(a, mobileId, mobile);
		click(a, codeId);
		TextView button = (TextView) a.findViewById(codeId);
		Ui.waitUntil("countdown", () -> !button.isEnabled() && button.getText().toString().matches("\\d+"));
	}

	@Test
	public void newUserRegistersReadsAgreementAndLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.forward_register);
		Register01 register = Ui.next(login, Register01.class);

		click(register, R.id.xy_tv);
		WebActivity web = Ui.next(register, WebActivity.class);
		assertEquals(NetAction.USER_XY, shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl());
		try (InputStream page = new URL(NetAction.USER_XY).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>用户协议</h1>"));
		}

		askCode(register, R.id.register_shouji, R.id.register_yanzheng, "13510000001");
		fill(register, R.id.register_yanzheng_edit, server.lastCode("13510000001"));
		fill(register, R.id.register_m1, "abc123");
		fill(register, R.id.register_m2, "abc123");
		click(register, R.id.register_btn);
		Ui.waitForToast("注册成功,请登录");
		assertTrue(register.isFinishing());
		assertEquals("abc123", server.state().userByMobile("13510000001").pwd);

		logIn(login, "13510000001", "abc123");
		FindJiaYuanActivity find = Ui.next(login, FindJiaYuanActivity.class);
		assertEquals("加入", ((TextView) find.findViewById(R.id.back_title_name)).getText().toString());
		assertEquals("13510000001", MyApplication.getUser_2().getMobile());
		assertNull(MyApplication.getAboutMyFamily());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		server.state().addUser("13510000002", "old");
		LoginActivity login = loginScreen();
		click(login, R.id.forget_passwd);
		ForwardActivity forward = Ui.next(login, ForwardActivity.class);

		askCode(forward, R.id.act_forward_username, R.id.act_forward_yanzheng, "13510000002");
		fill(forward, R.id.act_forward_yanzheng_edit, server.lastCode("13510000002"));
		fill(forward, R.id.act_forward_passwd_edit, "new");
		fill(forward, R.id.act_forward_passwd_edit2, "new");
		click(forward, R.id.act_forward_btn);
		Ui.waitForToast("密码已找回");
		assertTrue(forward.isFinishing());

		logIn(login, "13510000002", "old");
		Ui.waitForToast("密码错误！");
		logIn(login, "13510000002", "new");
		Ui.next(login, FindJiaYuanActivity.class);
	}

	@Test
	public void logInOnMobileData() {
		server.state().addUser("13510000006", "pw");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)); // mobile data, no APN name
		LoginActivity login = loginScreen();
		logIn(login, "13510000006", "pw");
		Ui.next(login, FindJiaYuanActivity.class);
	}

	@Test
	public void logOutFromMePageThenLogBackIn() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13510000003", "王家");
		ActivityController<MainGroupAcitivity> screen = Robolectric.buildActivity(MainGroupAcitivity.class).setup();
		MainGroupAcitivity main = screen.get();
		Ui.waitUntil("the family's room joined", () -> ChatHelper.mucMap.get(fx.family.familyid) != null); // the logout ends the chat
		click(main, R.id.act_main_title_left);
		UserMainActivity me = Ui.next(main, UserMainActivity.class);
		assertEquals("13510000003", ((TextView) me.findViewById(R.id.number_tv)).getText().toString());
		Context app = RuntimeEnvironment.getApplication();
		String alias = app.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE).getString("alias", null);
		assertEquals(fx.user.userid, alias);

		click(me, R.id.login_btn);
		assertTrue(me.isFinishing() && main.isFinishing());
		screen.pause().stop().destroy(); // as the system does: a late chat broadcast finds no main screen
		LoginActivity login = Ui.next(me, LoginActivity.class);
		assertEquals("default", pref.getStringValue("user"));
		assertEquals("default", pref.getStringValue("user_family"));
		assertNull(MyApplication.getUser_2());
		assertNull(app.getSharedPreferences("igexin_stub", Context.MODE_PRIVATE).getString("alias", null));

		logIn(login, "13510000003", "pw");
		Ui.next(login, MainGroupAcitivity.class);
		assertEquals(fx.user.userid, MyApplication.getUser_2().getUserid());
		assertEquals("王家", MyApplication.getAboutMyFamily().getList_my().get(0).getName());
	}

	@Test
	public void registerErrors() {
		server.state().addUser("13510000004", "pw");
		Register01 register = Robolectric.buildActivity(Register01.class).setup().get();
		click(register, R.id.register_yanzheng);
		Ui.waitForToast("手机号码不能为空！");
		click(register, R.id.register_btn);
		Ui.waitForToast("请输入手机号");

		fill(register, R.id.register_shouji, "13510000004");
		click(register, R.id.register_yanzheng);
		Ui.waitForToast("手机号已存在！");
		assertTrue(register.findViewById(R.id.register_yanzheng).isEnabled());

		askCode(register, R.id.register_shouji, R.id.register_yanzheng, "13510000005");
		click(register, R.id.register_btn);
		Ui.waitForToast("请输入验证码");
		String wrong = "000000".equals(server.lastCode("13510000005")) ? "111111" : "000000";
		fill(register, R.id.register_yanzheng_edit, wrong);
		fill(register, R.id.register_m1, "pw");
		fill(register, R.id.register_m2, "pw");
		click(register, R.id.register_btn);
		Ui.waitForToast("验证码错误");
		assertNull(server.state().userByMobile("13510000005"));
	}

	@Test
	public void loginAndResetErrors() {
		LoginActivity login = loginScreen();
		click(login, R.id.login_btn);
		Ui.waitForToast("用户名或者密码不可以为空");
		logIn(login, "13519999999", "pw");
		Ui.waitForToast("帐号不存在");
		assertNull(pref.getStringValue("user"));

		ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class).setup().get();
		fill(forward, R.id.act_forward_username, "13519999999");
		click(forward, R.id.act_forward_yanzheng);
		Ui.waitForToast("数据非法！");
		assertTrue(forward.findViewById(R.id.act_forward_yanzheng).isEnabled());
		assertNull(server.lastCode("13519999999"));
	}
}
