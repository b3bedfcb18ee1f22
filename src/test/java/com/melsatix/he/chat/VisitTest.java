package com.melsatix.he.chat;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.ChatActivity;
import com.melsatix.he.Fixtures;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.R;
import com.melsatix.he.TestServer;
import com.melsatix.he.Ui;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.DBOperate;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.State;

/**
 * Visiting a followed family's living room (issue 15) and the visiting pushes (issue 9): the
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
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return NetConnection.getInstanse().conn("chat.aspx", act, m, 0).getResult();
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
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("打扰了");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("groupchat|打扰了", peer.next(me.user.userid));
		peer.say("请坐");
		Ui.waitUntil("吴妈妈's line", () -> rows(chat) == 3);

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
}
