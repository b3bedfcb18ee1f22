package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.entities.Family;
import com.melsatix.he.net.NetConnection1;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.State;

/**
 * What others do on the server reaches this device as a push (stubs/server's queue, the SDK
 * stand-in's delivery, the app's receiver) and ReceiverHelper acts on it.
 */
public class PushTest extends AppTest {
	private State state;

	@Before
	public void setUp() throws Exception {
		state = TestServer.get().state();
	}

	/** An act of another user's phone. */
	private static String act(String page, String act, String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return ((BaseReponse) NetConnection1.getInstanse().conn(page, act, map, BaseReponse.class)).getResult();
	}

	private static Family myFamily() {
		return MyApplication.getAboutMyFamily().getList_my().get(0);
	}

	@Test
	public void requestJoinFollowLeavingAndDismissReachAMember() throws Exception {
		Fixtures c = Fixtures.userWithFamily("13740000001", "郑家");
		String fid = c.family.familyid;
		State.User a = Fixtures.user("13740000002");
		state.addMember(fid, a.userid, "0");
		Fixtures.login("13740000002");
		State.User b = state.addUser("13740000003", "pw");
		State.User d = state.addUser("13740000004", "pw");
		MainGroupAcitivity main = Ui.start(MainGroupAcitivity.class);

		assertEquals("success", act("usermsg.aspx", "join", "self", b.userid, "user", c.user.userid, "cont", ""));
		Ui.waitUntil("the request's badge", () -> main.popint == 1);
		assertEquals(View.VISIBLE, main.jtsz_1_msg_icon.getVisibility());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("你有新的申请消息", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());

		assertEquals("success", act("usermsg.aspx", "deal", "self", c.user.userid, "family", fid, "msg",
				state.msgs.get(state.msgs.size() - 1).msgid));
		Ui.waitUntil("the new member stored", () -> myFamily().getMember_list().size() == 3);

		assertEquals("success", act("familyfollow.aspx", "follow", "self", d.userid, "invitecode",
				c.family.info.get("invite_follow_code")));
		Ui.waitUntil("the follower stored", () -> myFamily().getFollow_list().size() == 1);
		assertEquals("success", act("familyfollow.aspx", "cancel", "self", d.userid, "family", fid)); // follow_delete
		Ui.waitUntil("the follower gone", () -> myFamily().getFollow_list().isEmpty());
		assertEquals("success", act("familymember.aspx", "withdraw", "self", b.userid, "family", fid)); // widthdraw
		Ui.waitUntil("the member gone", () -> myFamily().getMember_list().size() == 2);

		assertEquals("success", act("family.aspx", "dismiss", "self", c.user.userid, "family", fid));
		Ui.waitUntil("back to the find screen", main::isFinishing);
		Intent find = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FindJiaYuanActivity.class.getName(), find.getComponent().getClassName());
		assertEquals(1, find.getIntExtra("laiyuan", 0));
		assertNull(MyApplication.getAboutMyFamily());
	}
}
