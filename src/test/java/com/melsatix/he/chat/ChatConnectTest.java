package com.melsatix.he.chat;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.AppMainActivity;
import com.melsatix.he.ChatActivity;
import com.melsatix.he.Fixtures;
import com.melsatix.he.LoginActivity;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.R;
import com.melsatix.he.TestServer;
import com.melsatix.he.Ui;
import com.melsatix.he.UserMainActivity;
import com.melsatix.he.net.NetAction;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.ISharedPref;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/**
 * Connecting to the chat server after the app's login, the family's room, the living room that
 * shows it, a lost connection and a refused login.
 */
public class ChatConnectTest extends AppTest {
	private Fixtures fx;
	private State.User mom;
	private XmppPeer peer;

	@Before
	public void setUp() throws Exception {
		TestServer.get();
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.leave();
		}
		freshProcess();
	}

	private String room() {
		return fx.family.familyid + "@conference." + XmppPeer.SERVICE;
	}

	private boolean inRoom(String userid) {
		return peer.room.getOccupant(room() + "/" + userid) != null;
	}

	/** A member tile of the living room: its name and whether it shows as away. */
	private static String tile(MainGroupAcitivity main, int id, int position) {
		AbsListView grid = (AbsListView) main.findViewById(id);
		View v = grid.getAdapter().getView(position, null, grid);
		return ((TextView) v.findViewById(R.id.tv)).getText() + (v.findViewById(R.id.dc_cv).getVisibility() == View.VISIBLE ? " away" : "");
	}

	/** The phone on Wi-Fi, the user logs in on the login screen (password "pw"). */
	private static MainGroupAcitivity logIn(LoginActivity login, String mobile) {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((EditText) login.findViewById(R.id.login_user_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("pw");
		login.findViewById(R.id.login_btn).performClick();
		return Ui.next(login, MainGroupAcitivity.class);
	}

	/** The main screen for the stored user, once its family's room is joined. */
	private ActivityController<MainGroupAcitivity> mainJoined() {
		ActivityController<MainGroupAcitivity> screen = Robolectric.buildActivity(MainGroupAcitivity.class).setup();
		Ui.waitUntil("the family's room joined", () -> ChatHelper.mucMap.get(fx.family.familyid) != null);
		return screen;
	}

	/** Logs out on the "me" page (a disconnect Smack leaves hanging is ended: AppTest.disconnect); the main screen ends as the system ends it. */
	private static UserMainActivity logOut(ActivityController<MainGroupAcitivity> screen) {
		screen.get().findViewById(R.id.act_main_title_left).performClick();
		UserMainActivity me = Ui.next(screen.get(), UserMainActivity.class);
		AppTest.disconnect(XmppTool.con, () -> me.findViewById(R.id.login_btn).performClick());
		screen.pause().stop().destroy();
		return me;
	}

	@Test
	public void theAppsLoginGivesAChatAccountAndTheFamilysRoom() throws Exception {
		fx = Fixtures.userWithFamily("13753000001", "孙家");
		mom = fx.addMember("13753000002", "妈妈");
		ISharedPref pref = ISharedPref.getPref(RuntimeEnvironment.getApplication());
		pref.putStringValue("user", "default"); // logged out, as the login screen finds it
		pref.putStringValue("user_family", "default");
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		logIn(Ui.next(splash, LoginActivity.class), "13753000001");
		Ui.waitUntil("the family's room joined", () -> ChatHelper.mucMap.get(fx.family.familyid) != null);
		assertTrue(XmppTool.con.getUser().startsWith(fx.user.userid + "@" + XmppPeer.SERVICE));
		peer = XmppPeer.join(mom.userid, fx.family.familyid);
		Ui.waitUntil("妈妈 sees the app's user in the room", () -> inRoom(fx.user.userid));
	}

	@Test
	public void theLivingRoomShowsWhoIsInAndTheLatestLines() throws Exception {
		fx = Fixtures.userWithFamily("13753000011", "孙家");
		fx.user.profile.put("realname", "爸爸");
		mom = fx.addMember("13753000012", "妈妈");
		MainGroupAcitivity main = ChatApp.startAndJoin(fx.family.familyid);
		main.findViewById(R.id.main_tab_three_view).performClick();
		Ui.waitUntil("爸爸 in", () -> tile(main, R.id.home_gv, 0).equals("爸爸"));
		assertEquals("妈妈 away", tile(main, R.id.home_gv, 1));

		peer = XmppPeer.join(mom.userid, fx.family.familyid);
		Ui.waitUntil("妈妈 in", () -> tile(main, R.id.home_gv, 1).equals("妈妈"));
		peer.say("晚饭好了");
		AbsListView lines = (AbsListView) main.findViewById(R.id.mylist);
		Ui.waitUntil("妈妈's line", () -> lines.getAdapter().getCount() == 1);
		Adapter a = lines.getAdapter();
		assertEquals("妈妈:晚饭好了", ((TextView) a.getView(0, null, lines).findViewById(R.id.lt1_tv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.keting_main_hint_tv).getVisibility());
		// the newcomer's details came from the server (refresh.aspx user_some)
		Ui.waitUntil("妈妈's details", () -> ChatHelper.getInstance().myPart.result != null);
		assertEquals("妈妈", ChatHelper.getInstance().myPart.result.getList().get(0).getRealname());

		peer.leave();
		peer = null;
		Ui.waitUntil("妈妈 away", () -> tile(main, R.id.home_gv, 1).equals("妈妈 away"));
	}

	@Test
	public void aLostConnectionComesBackToTheRoom() throws Exception {
		fx = Fixtures.userWithFamily("13753000021", "孙家");
		mom = fx.addMember("13753000022", "妈妈");
		MainGroupAcitivity main = ChatApp.startAndJoin(fx.family.familyid);
		peer = XmppPeer.join(mom.userid, fx.family.familyid);
		peer.say("在吗");
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		Ui.waitUntil("the line kept", () -> db.queryGroupChat(fx.family.familyid).size() == 1);
		// the server drops the app's stream (it sent what is not XML)
		XmppTool.con.sendPacket(new Packet() {
			@Override
			public String toXML() {
				return "<a></b>";
			}
		});
		Ui.waitUntil("the app out of the room", () -> !inRoom(fx.user.userid));
		Ui.waitUntil("the app back in the room", () -> inRoom(fx.user.userid));
		peer.say("回来了");
		main.findViewById(R.id.main_tab_three_view).performClick();
		AbsListView lines = (AbsListView) main.findViewById(R.id.mylist);
		Ui.waitUntil("妈妈's line after the drop", () -> lines.getAdapter().getCount() == 2);
		assertEquals("回来了", db.queryGroupChat(fx.family.familyid).get(1).getMessage()); // not 在吗 again
		// back in, the repeated login has stopped: a logout now stays logged out
		Thread.sleep(2500);
		AppTest.disconnect(XmppTool.con, XmppTool::closeConnection);
		Thread.sleep(2500);
		assertNull(XmppTool.con);
	}

	/** A lost connection ends a visit whose last line is long past, not the quiet visit after it. */
	@Test
	public void aLostConnectionKeepsAQuietVisitAfterOneLongPast() throws Exception {
		fx = Fixtures.userWithFamily("13753000071", "孙家");
		mom = fx.addMember("13753000072", "妈妈");
		State st = TestServer.get().state();
		State.Visit far = visit(st, "13753000073", "周家");
		State.Visit quiet = visit(st, "13753000074", "吴家");
		// the device's user is in both living rooms; nobody has spoken in 吴家's
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		db.insertFamly(far.familyid, 1, "", f.format(new Date(System.currentTimeMillis() - 60000)), "周家");
		db.insertFamly(quiet.familyid, 1, "", "", "吴家");
		ChatApp.startAndJoin(fx.family.familyid);
		Ui.waitUntil("周家's and 吴家's rooms joined", () -> ChatHelper.mucMap.get(far.familyid) != null && ChatHelper.mucMap.get(quiet.familyid) != null);
		peer = XmppPeer.join(mom.userid, fx.family.familyid);
		Ui.waitUntil("the app in the room", () -> inRoom(fx.user.userid));
		// 周家's last line is 10 minutes old when the connection drops
		db.modifyFamilyChonglianTime(far.familyid, f.format(new Date(System.currentTimeMillis() - 600000)));

		XmppTool.con.sendPacket(new Packet() {
			@Override
			public String toXML() {
				return "<a></b>";
			}
		});
		Ui.waitUntil("the app out of the room", () -> !inRoom(fx.user.userid));
		Ui.waitUntil("the app back in the room", () -> inRoom(fx.user.userid));
		Ui.waitUntil("周家 told of the exit", () -> "exit_automatic".equals(far.exit_act));
		assertEquals(1, (int) db.getFamily(quiet.familyid).getIsopen());
		assertTrue(ChatHelper.mucMap.get(quiet.familyid) != null);
	}

	@Test
	public void aRefusedChatLoginLeavesTheAppUsable() throws Exception {
		fx = Fixtures.userWithFamily("13753000031", "孙家");
		// the chat server already holds this user's name, with another password
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(NetAction.OPENFIRE, 5222, XmppPeer.SERVICE));
		other.connect();
		AccountManager account = new AccountManager(other);
		try {
			account.createAccount(fx.user.userid, "another");
			other.login(fx.user.userid, "another");
		} catch (XMPPException exists) { // an earlier run's app made it
			other.login(fx.user.userid, XmppPeer.PASSWORD);
			account.changePassword("another");
		}
		try {
			Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			MainGroupAcitivity main = Ui.next(splash, MainGroupAcitivity.class);
			Ui.waitUntil("the chat login refused", () -> ShadowLog.getLogsForTag("XmppTool").stream()
					.anyMatch(l -> l.msg.startsWith("login:")));
			assertFalse(XmppTool.con.isAuthenticated());

			main.findViewById(R.id.main_tab_three_view).performClick();
			assertEquals(" away", tile(main, R.id.home_gv, 0));
			main.findViewById(R.id.keting_room_enter).performClick();
			ChatActivity chat = Ui.next(main, ChatActivity.class);
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("有人吗");
			chat.findViewById(R.id.btn_send).performClick();
			assertEquals("正在连接客厅...", ShadowToast.getTextOfLatestToast());
			assertEquals("有人吗", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
			assertEquals(0, ((AbsListView) chat.findViewById(R.id.lvmeeage)).getAdapter().getCount());
			chat.finish();
			main.findViewById(R.id.main_tab_one_view).performClick();
			assertEquals("孙家", ((TextView) main.findViewById(R.id.act_main_title_name)).getText().toString());
		} finally { // as the app would have made it, for later runs
			account.changePassword(XmppPeer.PASSWORD);
			AppTest.disconnect(other, other::disconnect);
		}
	}

	@Test
	public void aVisitLeftLongAgoIsLeftAtTheNextLogin() throws Exception {
		fx = Fixtures.userWithFamily("13753000041", "孙家");
		State st = TestServer.get().state();
		State.Visit far = visit(st, "13753000042", "周家");
		State.Visit near = visit(st, "13753000043", "吴家");
		// the device's user was let into both living rooms; its last lines there came 10 and 1 minutes ago
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		db.insertFamly(far.familyid, 1, "", f.format(new Date(System.currentTimeMillis() - 600000)), "周家");
		db.insertFamly(near.familyid, 1, "", f.format(new Date(System.currentTimeMillis() - 60000)), "吴家");

		ChatApp.startAndJoin(fx.family.familyid);
		Ui.waitUntil("吴家's room joined", () -> ChatHelper.mucMap.get(near.familyid) != null);
		Ui.waitUntil("周家 told of the exit", () -> "exit_automatic".equals(far.exit_act));
		assertNull(ChatHelper.mucMap.get(far.familyid));
	}

	/** A logout ends its user's chat; the next user on the phone speaks in the room as herself. */
	@Test
	public void afterALogoutTheNextUserChatsAsHerself() throws Exception {
		fx = Fixtures.userWithFamily("13753000051", "孙家");
		mom = fx.addMember("13753000052", "妈妈");
		State.User grandma = fx.addMember("13753000053", "奶奶");
		ActivityController<MainGroupAcitivity> screen = mainJoined();
		peer = XmppPeer.join(grandma.userid, fx.family.familyid);
		UserMainActivity me = logOut(screen);
		assertNull(XmppTool.con);
		Ui.waitUntil("爸爸 out of the room", () -> !inRoom(fx.user.userid));

		MainGroupAcitivity main = logIn(Ui.next(me, LoginActivity.class), "13753000052");
		Ui.waitUntil("妈妈's room joined", () -> ChatHelper.mucMap.get(fx.family.familyid) != null);
		main.findViewById(R.id.main_tab_three_view).performClick();
		main.findViewById(R.id.keting_room_enter).performClick();
		ChatActivity chat = Ui.next(main, ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我来了");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("groupchat|我来了", peer.next(mom.userid));
	}

	/** The rooms the user visited and the private chats go with the logout too. */
	@Test
	public void aLogoutEndsItsUsersVisitsAndPrivateChats() throws Exception {
		fx = Fixtures.userWithFamily("13753000061", "孙家");
		mom = fx.addMember("13753000062", "妈妈");
		State.User grandma = fx.addMember("13753000063", "奶奶");
		State.Visit wu = visit(TestServer.get().state(), "13753000064", "吴家");
		DBOperate.getInstance(RuntimeEnvironment.getApplication()).insertFamly(wu.familyid, 1, "", "", "吴家");
		ActivityController<MainGroupAcitivity> screen = mainJoined();
		Ui.waitUntil("吴家's room joined", () -> ChatHelper.mucMap.get(wu.familyid) != null);
		peer = XmppPeer.join(grandma.userid, fx.family.familyid);
		Ui.waitUntil("a private chat with 奶奶", () -> ChatHelper.chatMap.containsKey(fx.family.familyid + "." + grandma.userid));
		logOut(screen);
		assertTrue(ChatHelper.mucMap.isEmpty());
		Ui.waitUntil("吴家 told of the exit", () -> "exit_automatic".equals(wu.exit_act));

		Fixtures.login("13753000062");
		mainJoined();
		assertEquals("[" + fx.family.familyid + "]", ChatHelper.mucMap.keySet().toString());
		ChatHelper.getInstance().Single(fx.family.familyid, grandma.userid, "悄悄话");
		assertEquals("chat|悄悄话", peer.next(mom.userid));
	}

	/** Another family, followed by the device's user, who was let in (door_open) by its creator. */
	private State.Visit visit(State st, String mobile, String name) {
		synchronized (st) {
			State.User owner = st.addUser(mobile, "pw");
			State.Family f = new State.Family(st.newId("family"));
			f.info.put("name", name);
			f.create_userid = owner.userid;
			st.families.put(f.familyid, f);
			State.Member m = new State.Member();
			m.familyid = f.familyid;
			m.userid = owner.userid;
			m.iscreater = "1";
			st.members.add(m);
			State.Follow fo = new State.Follow();
			fo.familyid = f.familyid;
			fo.userid = fx.user.userid;
			st.follows.add(fo);
			State.Visit v = new State.Visit();
			v.familyid = f.familyid;
			v.userid = fx.user.userid;
			v.state = "open";
			v.open_userid = owner.userid;
			st.visits.add(v);
			return v;
		}
	}
}
