package com.melsatix.he.chat;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.ChatActivity;
import com.melsatix.he.Fixtures;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.R;
import com.melsatix.he.TestServer;
import com.melsatix.he.Ui;
import com.melsatix.he.YaoQingActivity;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.DBOperate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/**
 * Visiting a followed family's living room and the visiting pushes: the
 * device is the visitor or a member of the visited family; the other side is another phone, by
 * its acts on the server (as chat/ChatGT sends them) and its XmppPeer in the room.
 */
public class VisitTest extends AppTest {
	private State st;
	private XmppPeer peer;

	@Before
	public void setUp() throws Exception {
		st = TestServer.get().state();
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.leave();
		}
		freshProcess();
	}

	/** Another phone's act on chat.aspx, as ChatGT sends it. */
	private static String chat(String act, String... kv) {
		return act("chat.aspx", act, kv);
	}

	private static String act(String page, String act, String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return NetConnection.getInstanse().conn(page, act, m, 0).getResult();
	}

	/** The text of the status bar's notice (the app posts each one in the place of the last). */
	private static String notified() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString();
	}

	/** A family on the server only, its creator with that realname. */
	private State.Family family(String mobile, String name, String realname) {
		State.User u = st.addUser(mobile, "pw");
		u.profile.put("realname", realname);
		State.Family f = new State.Family(st.newId("family"));
		f.info.put("name", name);
		f.create_userid = u.userid;
		st.families.put(f.familyid, f);
		st.addMember(f.familyid, u.userid, "1");
		return f;
	}

	/** The user's visit to the family that has not ended, as the server keeps it. */
	private State.Visit visit(String familyid, String userid) {
		synchronized (st) {
			return st.currentVisit(familyid, userid);
		}
	}

	private boolean inRoom(String userid) {
		return peer.room.getOccupant(peer.room.getRoom() + "/" + userid) != null;
	}

	private static View row(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.lvmeeage);
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.lvmeeage)).getAdapter().getCount();
	}

	@Test
	public void aFollowerKnocksFromTheVisitingTabIsLetInChatsAndLeaves() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000001", "周家");
		State.Family wu = family("13755000002", "吴家", "吴妈妈");
		String mom = wu.create_userid;
		st.addFollow(wu.familyid, me.user.userid);
		Fixtures.login("13755000001");
		MainGroupAcitivity main = ChatApp.startAndJoin(me.family.familyid);
		peer = XmppPeer.join(mom, wu.familyid);

		main.findViewById(R.id.main_tab_four_view).performClick();
		ListView families = (ListView) main.findViewById(R.id.cm_lv);
		Ui.waitUntil("the followed family listed", () -> families.getAdapter().getCount() == 1);
		View item = families.getAdapter().getView(0, null, families);
		assertEquals("吴家", ((TextView) item.findViewById(R.id.act_cm_title_tv)).getText().toString());
		item.findViewById(R.id.kt_ll).performClick();
		ChatActivity chat = Ui.next(main, ChatActivity.class);
		assertEquals("吴家", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());

		row(chat, 0).findViewById(R.id.k_btn).performClick();
		Ui.waitUntil("the knock kept", () -> visit(wu.familyid, me.user.userid) != null);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.k_btn).getVisibility());

		// 吴妈妈's phone opens the door
		assertEquals("success", chat("door_open", "self", mom, "family", wu.familyid, "user", me.user.userid, "follows", ""));
		Ui.waitUntil("in 吴家's room", () -> inRoom(me.user.userid));
		Ui.waitUntil("the leave button", () -> chat.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE);
		// who opened is named (吴家's members came with the family list)
		assertEquals("吴妈妈给你开门", ((TextView) row(chat, 1).findViewById(R.id.timestamp)).getText().toString());
		assertEquals("吴妈妈给你开门", notified());
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("打扰了");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("groupchat|打扰了", peer.next(me.user.userid));
		peer.say("请坐");
		Ui.waitUntil("吴妈妈's line", () -> rows(chat) == 4);

		chat.findViewById(R.id.right_tv).performClick();
		assertTrue(chat.isFinishing());
		Ui.waitUntil("left 吴家's room", () -> !inRoom(me.user.userid));
		Ui.waitUntil("the exit kept", () -> visit(wu.familyid, me.user.userid) == null);
		assertEquals(0, (int) DBOperate.getInstance(RuntimeEnvironment.getApplication()).getFamily(wu.familyid).getIsopen());
	}

	@Test
	public void aMemberHearsTheKnockOpensTheDoorAndSeesTheGuestLeave() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000011", "吴家");
		State.User guest = st.addUser("13755000012", "pw");
		guest.profile.put("realname", "老周");
		st.addFollow(me.family.familyid, guest.userid);
		Fixtures.login("13755000011");
		String fid = me.family.familyid;
		MainGroupAcitivity main = ChatApp.startAndJoin(fid);

		// 老周's phone knocks
		assertEquals("success", chat("door_knock", "self", guest.userid, "family", fid));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Ui.waitUntil("the knock's notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals("老周来串门", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		main.findViewById(R.id.main_tab_three_view).performClick();
		main.findViewById(R.id.keting_room_enter).performClick();
		ChatActivity chat = Ui.next(main, ChatActivity.class);
		assertEquals("老周来串门", ((TextView) row(chat, 0).findViewById(R.id.k_cm)).getText().toString());
		row(chat, 0).findViewById(R.id.k_btn).performClick();
		Ui.waitUntil("the door opened", () -> visit(fid, guest.userid) != null && "open".equals(visit(fid, guest.userid).state));
		assertEquals(me.user.userid, visit(fid, guest.userid).open_userid);

		// 老周's phone joins on its door_open push and speaks
		peer = XmppPeer.join(guest.userid, fid);
		peer.say("打扰了");
		Ui.waitUntil("老周's line", () -> rows(chat) == 2);
		assertEquals(View.GONE, row(chat, 0).findViewById(R.id.k_btn).getVisibility());
		assertEquals("打扰了", ((TextView) row(chat, 1).findViewById(R.id.tv_chatcontent)).getText().toString());

		// 老周 leaves (his phone's exit_active)
		peer.leave();
		peer = null;
		assertEquals("success", chat("exit_active", "self", guest.userid, "family", fid, "follows", ""));
		Ui.waitUntil("老周 gone", () -> rows(chat) == 3);
		assertEquals("老周离开客厅", ((TextView) row(chat, 2).findViewById(R.id.timestamp)).getText().toString());
	}

	@Test
	public void aMemberInvitesAFollowerFromTheLivingRoom() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000021", "吴家");
		String fid = me.family.familyid;
		for (String[] u : new String[][] { { "13755000022", "老周" }, { "13755000023", "老郑" } }) {
			State.User f = st.addUser(u[0], "pw");
			f.profile.put("realname", u[1]);
			st.addFollow(fid, f.userid);
		}
		String zheng = st.userByMobile("13755000023").userid;
		Fixtures.login("13755000021");
		MainGroupAcitivity main = ChatApp.startAndJoin(fid);

		main.findViewById(R.id.main_tab_three_view).performClick();
		GridView guests = (GridView) main.findViewById(R.id.kr_gv);
		Ui.waitUntil("the invite tile", () -> guests.getAdapter().getCount() == 1);
		guests.getAdapter().getView(0, null, guests).findViewById(R.id.icon).performClick();
		YaoQingActivity invite = Ui.next(main, YaoQingActivity.class);
		ListView followers = (ListView) invite.findViewById(R.id.lvyaoqing);
		Ui.waitUntil("the followers listed", () -> followers.getAdapter() != null && followers.getAdapter().getCount() == 2);
		View second = followers.getAdapter().getView(1, null, followers);
		assertEquals("老郑", ((TextView) second.findViewById(R.id.act_item_tianjiaguanzhu_tv)).getText().toString());
		second.findViewById(R.id.act_item_tianjiaguanzhu_cb).performClick();
		invite.findViewById(R.id.right_ll).performClick();
		assertTrue(invite.isFinishing());
		Ui.waitUntil("the invitation kept", () -> visit(fid, zheng) != null);
		assertEquals("open " + me.user.userid, visit(fid, zheng).state + " " + visit(fid, zheng).open_userid);
		assertEquals(null, visit(fid, st.userByMobile("13755000022").userid));
	}

	/** A member's invitation and sending out reach the follower's device. */
	@Test
	public void anInvitedFollowersDeviceJoinsTheRoomAndLeavesWhenSentOut() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000031", "周家");
		State.Family wu = family("13755000032", "吴家", "吴妈妈");
		String mom = wu.create_userid, fid = wu.familyid;
		st.addFollow(fid, me.user.userid);
		Fixtures.login("13755000031");
		ChatApp.startAndJoin(me.family.familyid);
		peer = XmppPeer.join(mom, fid);
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());

		assertEquals("success", chat("invite", "self", mom, "family", fid, "users", me.user.userid, "follows", ""));
		Ui.waitUntil("in 吴家's room", () -> inRoom(me.user.userid));
		assertEquals(1, (int) db.getFamily(fid).getIsopen());
		assertEquals("吴妈妈邀请你串门", notified());

		assertEquals("success", chat("exit_passive", "self", mom, "user", me.user.userid, "family", fid, "follows", me.user.userid));
		Ui.waitUntil("out of 吴家's room", () -> !inRoom(me.user.userid));
		assertEquals(null, ChatHelper.mucMap.get(fid));
		assertEquals(0, (int) db.getFamily(fid).getIsopen());
	}

	/**
	 * Each visiting step of others shows in the living room of a member who took no part;
	 * the guest started following while the app ran (the follow push refreshes who is named).
	 */
	@Test
	public void othersVisitingStepsShowInAMembersLivingRoom() throws Exception {
		Fixtures mom = Fixtures.userWithFamily("13755000041", "吴家");
		String fid = mom.family.familyid, m = mom.user.userid;
		State.User guest = st.addUser("13755000042", "pw");
		guest.profile.put("realname", "老周");
		Fixtures.memberOf(mom, "13755000043");
		MainGroupAcitivity main = ChatApp.startAndJoin(fid);
		assertEquals("success", act("familyfollow.aspx", "follow", "self", guest.userid, "invitecode", mom.family.info.get("invite_follow_code")));
		Ui.waitUntil("老周 known on the device", () -> "老周".equals(Cutils.getUserName(fid, guest.userid)));
		main.findViewById(R.id.main_tab_three_view).performClick();
		main.findViewById(R.id.keting_room_enter).performClick();
		ChatActivity chat = Ui.next(main, ChatActivity.class);
		String g = guest.userid;

		assertEquals("success", chat("door_knock", "self", g, "family", fid));
		Ui.waitUntil("the knock", () -> rows(chat) == 1);
		assertEquals("success", chat("door_open", "self", m, "family", fid, "user", g, "follows", ""));
		Ui.waitUntil("let in", () -> rows(chat) == 2);
		assertEquals("success", chat("exit_automatic", "self", g, "family", fid, "follows", ""));
		Ui.waitUntil("gone", () -> rows(chat) == 3);
		assertEquals("success", chat("invite", "self", m, "family", fid, "users", g, "follows", ""));
		Ui.waitUntil("invited in", () -> rows(chat) == 4);
		assertEquals("success", chat("exit_passive", "self", m, "user", g, "family", fid, "follows", g));
		Ui.waitUntil("sent out", () -> rows(chat) == 5);
		StringBuilder shown = new StringBuilder(((TextView) row(chat, 0).findViewById(R.id.k_cm)).getText());
		for (int i = 1; i < 5; i++) {
			shown.append(",").append(((TextView) row(chat, i).findViewById(R.id.timestamp)).getText());
		}
		assertEquals("老周来串门,老周进入客厅,老周离开客厅,老周进入客厅,老周离开客厅", shown.toString());
	}

	@Test
	public void aVisitorCannotSpeakBeforeTheDoorOpens() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000051", "周家");
		State.Family wu = family("13755000052", "吴家", "吴妈妈");
		st.addFollow(wu.familyid, me.user.userid);
		Fixtures.login("13755000051");
		MainGroupAcitivity main = ChatApp.startAndJoin(me.family.familyid);
		main.findViewById(R.id.main_tab_four_view).performClick();
		ListView families = (ListView) main.findViewById(R.id.cm_lv);
		Ui.waitUntil("the followed family listed", () -> families.getAdapter().getCount() == 1);
		families.getAdapter().getView(0, null, families).findViewById(R.id.kt_ll).performClick();
		ChatActivity chat = Ui.next(main, ChatActivity.class);

		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("有人吗");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("还没有进门, 请先敲门", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		chat.findViewById(R.id.btn_picture).performClick();
		assertEquals("还没有进门, 请先敲门", ShadowToast.getTextOfLatestToast());
		assertEquals("有人吗", input.getText().toString());
		assertEquals(1, rows(chat)); // the knock prompt alone
		assertEquals(View.GONE, chat.findViewById(R.id.right_tv).getVisibility());
	}

	@Test
	public void repeatedKnocksMakeOneRowAndTheInviteListLeavesOutGuestsInside() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000061", "吴家");
		String fid = me.family.familyid;
		String[] guests = new String[2];
		for (int i = 0; i < 2; i++) {
			State.User f = st.addUser("1375500006" + (2 + i), "pw");
			f.profile.put("realname", i == 0 ? "老周" : "老郑");
			st.addFollow(fid, f.userid);
			guests[i] = f.userid;
		}
		Fixtures.login("13755000061");
		MainGroupAcitivity main = ChatApp.startAndJoin(fid);
		main.findViewById(R.id.main_tab_three_view).performClick();
		main.findViewById(R.id.keting_room_enter).performClick();
		ChatActivity chat = Ui.next(main, ChatActivity.class);

		chat("door_knock", "self", guests[0], "family", fid);
		chat("door_knock", "self", guests[0], "family", fid);
		chat("door_knock", "self", guests[1], "family", fid);
		Ui.waitUntil("老郑's knock", () -> rows(chat) == 2);
		assertEquals("老周来串门", ((TextView) row(chat, 0).findViewById(R.id.k_cm)).getText().toString());
		assertEquals("老郑来串门", ((TextView) row(chat, 1).findViewById(R.id.k_cm)).getText().toString());

		row(chat, 0).findViewById(R.id.k_btn).performClick();
		peer = XmppPeer.join(guests[0], fid);
		GridView inside = (GridView) main.findViewById(R.id.kr_gv);
		Ui.waitUntil("老周 among the guests", () -> inside.getAdapter().getCount() == 2);
		chat.finish();
		inside.getAdapter().getView(1, null, inside).findViewById(R.id.icon).performClick();
		YaoQingActivity invite = Ui.next(main, YaoQingActivity.class);
		ListView followers = (ListView) invite.findViewById(R.id.lvyaoqing);
		Ui.waitUntil("the followers outside listed", () -> followers.getAdapter() != null);
		assertEquals(1, followers.getAdapter().getCount());
		assertEquals("老郑", ((TextView) followers.getAdapter().getView(0, null, followers)
				.findViewById(R.id.act_item_tianjiaguanzhu_tv)).getText().toString());
		invite.findViewById(R.id.right_ll).performClick(); // nobody chosen
		assertFalse(invite.isFinishing());
		assertEquals("knock", visit(fid, guests[1]).state);
	}

	/** A guest tile and the invite tile drawn in each other's recycled view keep nothing of the other. */
	@Test
	public void theGuestTilesAndTheInviteTileShareRecycledViews() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000081", "吴家");
		String fid = me.family.familyid;
		State.User guest = st.addUser("13755000082", "pw");
		guest.profile.put("realname", "老周");
		st.addFollow(fid, guest.userid);
		Fixtures.login("13755000081");
		MainGroupAcitivity main = ChatApp.startAndJoin(fid);
		assertEquals("success", chat("invite", "self", me.user.userid, "family", fid, "users", guest.userid, "follows", ""));
		peer = XmppPeer.join(guest.userid, fid);
		main.findViewById(R.id.main_tab_three_view).performClick();
		GridView guests = (GridView) main.findViewById(R.id.kr_gv);
		Ui.waitUntil("老周 among the guests", () -> guests.getAdapter().getCount() == 2);

		View tile = guests.getAdapter().getView(0, guests.getAdapter().getView(1, null, guests), guests);
		assertEquals("老周", ((TextView) tile.findViewById(R.id.tv)).getText().toString());
		assertNull(tile.findViewById(R.id.icon).getBackground());

		peer.leave();
		peer = null;
		Ui.waitUntil("老周 gone", () -> guests.getAdapter().getCount() == 1);
		View invite = guests.getAdapter().getView(0, tile, guests);
		assertEquals("", ((TextView) invite.findViewById(R.id.tv)).getText().toString());
		assertNull(((ImageView) invite.findViewById(R.id.icon)).getDrawable());
	}

	/** A member sends a guest out from the living room; the guest's phone is told (see anInvitedFollowersDevice...). */
	@Test
	public void aMemberSendsAGuestOutOfTheLivingRoom() throws Exception {
		Fixtures me = Fixtures.userWithFamily("13755000071", "吴家");
		String fid = me.family.familyid, m = me.user.userid;
		State.User guest = st.addUser("13755000072", "pw");
		guest.profile.put("realname", "老周");
		st.addFollow(fid, guest.userid);
		Fixtures.login("13755000071");
		MainGroupAcitivity main = ChatApp.startAndJoin(fid);
		assertEquals("success", chat("invite", "self", m, "family", fid, "users", guest.userid, "follows", ""));
		peer = XmppPeer.join(guest.userid, fid);
		main.findViewById(R.id.main_tab_three_view).performClick();
		GridView guests = (GridView) main.findViewById(R.id.kr_gv);
		Ui.waitUntil("老周 among the guests", () -> guests.getAdapter().getCount() == 2);

		guests.getAdapter().getView(0, null, guests).findViewById(R.id.icon).performClick();
		TextView tiren = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tiren_ti);
		assertEquals("踢人", tiren.getText().toString());
		tiren.performClick();
		Ui.waitUntil("老周's visit ended", () -> visit(fid, guest.userid) == null);
		synchronized (st) {
			State.Visit v = st.visits.get(st.visits.size() - 1);
			assertEquals("exit_passive " + m + " " + guest.userid, v.exit_act + " " + v.exit_userid + " " + v.follows);
			List<Map<String, Object>> told = st.pushes.get(guest.userid);
			assertEquals("exit_passive " + guest.userid, told.get(told.size() - 1).get("action") + " " + told.get(told.size() - 1).get("userid"));
		}
	}
}
