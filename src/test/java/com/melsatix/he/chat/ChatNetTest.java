package com.melsatix.he.chat;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertEquals;

import com.melsatix.he.TestServer;
import com.melsatix.he.net.NetConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

import backend.State;

/**
 * The stub server's chat rules, called as chat/ChatGT, chat/SendService and
 * MyParticipantStatusListener send them: who may knock, open, invite, send out and chat where.
 */
public class ChatNetTest extends AppTest {
	private final NetConnection conn = NetConnection.getInstanse();

	private String act(String page, String act, String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return conn.conn(page, act, m, 0).getResult();
	}

	private String chat(String act, String... kv) {
		return act("chat.aspx", act, kv);
	}

	@Test
	public void visitsAndChatLinesFollowWhoIsInTheFamily() {
		State st = TestServer.get().state();
		String dad, guest, stranger, fid;
		synchronized (st) {
			dad = st.addUser("13754000001", "pw").userid;
			guest = st.addUser("13754000002", "pw").userid;
			stranger = st.addUser("13754000003", "pw").userid;
			State.Family f = new State.Family(st.newId("family"));
			st.families.put(f.familyid, f);
			fid = f.familyid;
			State.Member m = new State.Member();
			m.familyid = fid;
			m.userid = dad;
			st.members.add(m);
			State.Follow fo = new State.Follow();
			fo.familyid = fid;
			fo.userid = guest;
			st.follows.add(fo);
		}
		assertEquals("invalid", chat("door_knock", "self", "nobody", "family", fid));
		assertEquals("none", chat("door_knock", "self", guest, "family", "nofamily"));
		assertEquals("authority", chat("door_knock", "self", stranger, "family", fid));
		assertEquals("exist", chat("door_knock", "self", dad, "family", fid));
		assertEquals("none", chat("door_open", "self", dad, "family", fid, "user", guest, "follows", ""));
		assertEquals("authority", chat("chat_family", "self", guest, "family", fid, "follows", "", "cont", "你好"));

		assertEquals("success", chat("door_knock", "self", guest, "family", fid));
		assertEquals("authority", chat("door_open", "self", guest, "family", fid, "user", guest, "follows", ""));
		assertEquals("success", chat("door_open", "self", dad, "family", fid, "user", guest, "follows", ""));
		assertEquals("exist", chat("door_open", "self", dad, "family", fid, "user", guest, "follows", ""));
		assertEquals("success", chat("chat_family", "self", guest, "family", fid, "follows", guest, "cont", "打扰了"));
		assertEquals("invalid", chat("chat_family", "self", dad, "family", fid, "follows", guest, "cont", " "));
		assertEquals("none", chat("chat_personal", "self", dad, "family", fid, "touser", stranger, "cont", "嗨"));
		assertEquals("success", chat("chat_personal", "self", dad, "family", fid, "touser", guest, "cont", "坐"));

		assertEquals("authority", chat("exit_passive", "self", stranger, "user", guest, "family", fid, "follows", guest));
		assertEquals("success", chat("exit_passive", "self", dad, "user", guest, "family", fid, "follows", guest));
		assertEquals("none", chat("exit_active", "self", guest, "family", fid, "follows", ""));
		assertEquals("authority", chat("chat_family", "self", guest, "family", fid, "follows", "", "cont", "再见"));

		assertEquals("authority", chat("invite", "self", guest, "family", fid, "users", guest, "follows", ""));
		assertEquals("none", chat("invite", "self", dad, "family", fid, "users", stranger, "follows", ""));
		assertEquals("success", chat("invite", "self", dad, "family", fid, "users", guest + "," + stranger, "follows", ""));
		assertEquals("success", chat("exit_automatic", "self", guest, "family", fid, "follows", ""));
		st.bans("chat", fid).add(guest); // barred from the living room (familysetting.aspx forbid_chat_add)
		assertEquals("authority", chat("door_knock", "self", guest, "family", fid));
		synchronized (st) {
			State.ChatLine line = st.chatLines.get(st.chatLines.size() - 1);
			assertEquals("chat_personal " + dad + ">" + guest + " 坐", line.act + " " + line.userid + ">" + line.touser + " " + line.cont);
			assertEquals(null, st.currentVisit(fid, guest));
		}
	}

	@Test
	public void chatFilesAndUserDetailsAnswerOnlyTheFamily() throws Exception {
		State st = TestServer.get().state();
		String mom, stranger, fid;
		synchronized (st) {
			State.User u = st.addUser("13754000011", "pw");
			u.profile.put("realname", "妈妈");
			mom = u.userid;
			stranger = st.addUser("13754000012", "pw").userid;
			State.Family f = new State.Family(st.newId("family"));
			st.families.put(f.familyid, f);
			fid = f.familyid;
			State.Member m = new State.Member();
			m.familyid = fid;
			m.userid = mom;
			st.members.add(m);
		}
		File clip = File.createTempFile("clip", ".amr");
		Files.write(clip.toPath(), GroupChatTest.amr());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", stranger);
		map.put("family", fid);
		assertEquals("authority", conn.connSinglePic("chatfile.ashx", "file", clip.getPath(), map).getResult());
		map.put("self", "nobody");
		assertEquals("invalid", conn.connSinglePic("chatfile.ashx", "file", clip.getPath(), map).getResult());

		assertEquals("invalid", act("refresh.aspx", "user_some", "self", "nobody", "users", mom));
		assertEquals("none", act("refresh.aspx", "user_some", "self", stranger, "users", "nobody"));
		HashMap<String, String> some = new HashMap<String, String>();
		some.put("self", stranger);
		some.put("users", mom + ",nobody");
		assertEquals("妈妈", conn.conn("refresh.aspx", "user_some", some, 0).getList().get(0).getRealname());
	}
}
