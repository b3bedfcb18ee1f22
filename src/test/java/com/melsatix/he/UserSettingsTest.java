package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.StubServer;

/** Account safety (mobile, password), notifications and feedback, from the "me" page. */
public class UserSettingsTest extends AppTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a row of the "me" page. */
	private static <T extends Activity> T fromMe(int row, Class<T> screen) {
		UserMainActivity me = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		me.findViewById(row).performClick();
		return Ui.next(me, screen);
	}

	/** Logs in on the login screen; the main screen follows when the account and password are right. */
	private static LoginActivity logIn(String mobile, String pwd) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // a phone on Wi-Fi
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.login_user_edit, mobile);
		fill(login, R.id.login_passwd_edit, pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	private static void logsIn(String mobile, String pwd) {
		LoginActivity login = logIn(mobile, pwd);
		Ui.waitUntil("main screen after login", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainGroupAcitivity.class.getName(), next.getComponent().getClassName());
	}

	private static UserRePhoneActivity newMobileScreen() {
		UserSafeActivity safe = fromMe(R.id.safe_rl, UserSafeActivity.class);
		safe.findViewById(R.id.phone_rl).performClick();
		UserPhoneActivity phone = Ui.next(safe, UserPhoneActivity.class);
		phone.findViewById(R.id.phone_btn).performClick();
		return Ui.next(phone, UserRePhoneActivity.class);
	}

	private static void askCode(UserRePhoneActivity re, String mobile) {
		fill(re, R.id.phone_et, mobile);
		re.findViewById(R.id.right_tv).performClick();
	}

	@Test
	public void changeMobileWithCodeThenNewMobileLogsIn() throws Exception {
		Fixtures.userWithFamily("13655600001", "吴家");
		UserRePhoneActivity re = newMobileScreen();
		askCode(re, "13655600011");
		UserYZMActivity code = Ui.next(re, UserYZMActivity.class);
		fill(code, R.id.code_et, server.lastCode("13655600011"));
		code.findViewById(R.id.phone_btn).performClick();
		UserSucessActivity done = Ui.next(code, UserSucessActivity.class);
		assertEquals("你的手机号: 13655600011", text(done, R.id.phone_tv));

		logsIn("13655600011", "pw");
		logIn("13655600001", "pw");
		Ui.waitForToast("帐号不存在");
	}

	@Test
	public void mobileChangeRefusals() throws Exception {
		Fixtures.userWithFamily("13655600002", "郑家");
		UserRePhoneActivity re = newMobileScreen();
		askCode(re, "23655600002");
		Ui.waitForToast("请输入正确的手机号");
		askCode(re, "13655600002");
		Ui.waitForToast("与旧手机号一样");
		synchronized (server.state()) {
			server.state().addUser("13655600003", "pw");
		}
		askCode(re, "13655600003");
		Ui.waitForToast("该手机号已存在");

		askCode(re, "13655600012");
		UserYZMActivity code = Ui.next(re, UserYZMActivity.class);
		code.findViewById(R.id.phone_btn).performClick();
		Ui.waitForToast("请输入验证码");
		fill(code, R.id.code_et, "000000".equals(server.lastCode("13655600012")) ? "111111" : "000000");
		code.findViewById(R.id.phone_btn).performClick();
		Ui.waitForToast("验证失败");
		assertEquals("13655600002", MyApplication.getUser_2().getMobile());
	}

	private UserPSWActivity passwordScreen(String mobile, String pwd) throws Exception {
		Fixtures fx = Fixtures.userWithFamily(mobile, "陈家");
		synchronized (server.state()) {
			fx.user.pwd = pwd;
		}
		UserSafeActivity safe = fromMe(R.id.safe_rl, UserSafeActivity.class);
		safe.findViewById(R.id.psw_rl).performClick();
		return Ui.next(safe, UserPSWActivity.class);
	}

	private static void changePassword(UserPSWActivity psw, String old, String pwd, String again) {
		fill(psw, R.id.y_et, old);
		fill(psw, R.id.n_et, pwd);
		fill(psw, R.id.nr_et, again);
		psw.findViewById(R.id.right_tv).performClick();
	}

	@Test
	public void changePasswordThenNewOneLogsIn() throws Exception {
		UserPSWActivity psw = passwordScreen("13655600004", "oldpass1");
		changePassword(psw, "oldpass1", "newpass2", "newpass2");
		Ui.waitForToast("修改成功");
		assertTrue(psw.isFinishing());

		logsIn("13655600004", "newpass2");
		logIn("13655600004", "oldpass1");
		Ui.waitForToast("密码错误！");
	}

	@Test
	public void passwordRefusals() throws Exception {
		UserPSWActivity psw = passwordScreen("13655600005", "oldpass1");
		changePassword(psw, "oldpa", "newpass2", "newpass2");
		Ui.waitForToast("密码不能少于6个字符");
		changePassword(psw, "oldpass1", "newpass2", "newpass3");
		Ui.waitForToast("确认密码输入有误");
		changePassword(psw, "wrongpass", "newpass2", "newpass2");
		Ui.waitForToast("旧密码不正确");
		changePassword(psw, "oldpass1", "oldpass1", "oldpass1");
		Ui.waitForToast("新旧密码一样");
		assertFalse(psw.isFinishing());
		logsIn("13655600005", "oldpass1");
	}

	private static void tap(CheckBox box) {
		box.setPressed(true);
		box.performClick();
		box.setPressed(false);
	}

	@Test
	public void notificationTogglesKeptAfterReload() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13655600006", "褚家");
		UserMessageSetActivity set = fromMe(R.id.msg_rl, UserMessageSetActivity.class);
		Ui.waitUntil("settings loaded", () -> set.findViewById(R.id.my_sv).isShown());
		assertTrue(((CheckBox) set.findViewById(R.id.msg_iv)).isChecked());
		tap((CheckBox) set.findViewById(R.id.msg_iv));
		tap((CheckBox) set.findViewById(R.id.ln_iv));
		Map<String, String> held = server.state().settings(fx.user.userid);
		Ui.waitUntil("toggles stored", () -> {
			synchronized (server.state()) {
				return "-1".equals(held.get("msg_alert")) && "-1".equals(held.get("post_alert"));
			}
		});

		UserMessageSetActivity again = fromMe(R.id.msg_rl, UserMessageSetActivity.class);
		Ui.waitUntil("settings loaded", () -> again.findViewById(R.id.my_sv).isShown());
		assertFalse(((CheckBox) again.findViewById(R.id.msg_iv)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.v_iv)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.z_iv)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.ln_iv)).isChecked());
	}

	@Test
	public void notificationsWithoutTheServer() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13655600008", "蒋家");
		UserMessageSetActivity set = fromMe(R.id.msg_rl, UserMessageSetActivity.class);
		Ui.waitUntil("settings loaded", () -> set.findViewById(R.id.my_sv).isShown());
		CheckBox alert = (CheckBox) set.findViewById(R.id.msg_iv);
		server.pause();
		try {
			tap(alert);
			Ui.waitForToast("网络不给力");
			assertTrue(alert.isChecked()); // the server still has it on
			UserMessageSetActivity again = fromMe(R.id.msg_rl, UserMessageSetActivity.class);
			Ui.waitForToast("网络不给力");
			assertTrue(again.isFinishing()); // opened again to retry, not a spinner for good
		} finally {
			server.resume();
		}
		assertEquals("1", server.state().settings(fx.user.userid).get("msg_alert"));
	}

	@Test
	public void feedbackTheServerDoesNotTakeCanBeSentAgain() throws Exception {
		Fixtures.userWithFamily("13655600031", "韦家");
		UserFaceBackActivity fb = fromMe(R.id.faceback_ll, UserFaceBackActivity.class);
		fill(fb, R.id.fb_et, "视频上传能再快一点");
		server.pause();
		try {
			fb.findViewById(R.id.right_tv).performClick();
			Ui.waitForToast("反馈失败,请重试");
		} finally {
			server.resume();
		}
		assertFalse(fb.isFinishing());
		fb.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("反馈成功!");
		assertTrue(fb.isFinishing());
	}

	@Test
	public void feedbackStoredByServer() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13655600007", "卫家");
		UserFaceBackActivity fb = fromMe(R.id.faceback_ll, UserFaceBackActivity.class);
		fill(fb, R.id.fb_et, "太短了");
		fb.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("反馈不能低于5个字符");
		fill(fb, R.id.fb_et, "相册希望能按月份分组");
		fb.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("反馈成功!");
		synchronized (server.state()) {
			Map<String, String> last = server.state().feedback.get(server.state().feedback.size() - 1);
			assertEquals(fx.user.userid, last.get("userid"));
			assertEquals("相册希望能按月份分组", last.get("cont"));
			assertEquals("android", last.get("system"));
			assertEquals("1.0", last.get("version"));
		}
	}
}
