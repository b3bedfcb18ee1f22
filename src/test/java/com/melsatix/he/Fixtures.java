package com.melsatix.he;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import backend.State;

/** A user with a family on the stub server, stored on the device as LoginActivity leaves it. */
public final class Fixtures {
	public final State.User user;
	public final State.Family family;

	private Fixtures(State.User user, State.Family family) {
		this.user = user;
		this.family = family;
	}

	public static Fixtures userWithFamily(String mobile, String familyName) throws Exception {
		State state = TestServer.get().state();
		State.User u = state.addUser(mobile, "pw");
		State.Family f = new State.Family(state.newId("family"));
		f.info.put("name", familyName);
		f.create_userid = u.userid;
		state.families.put(f.familyid, f);
		State.Member m = new State.Member();
		m.familyid = f.familyid;
		m.userid = u.userid;
		m.iscreater = "1";
		state.members.add(m);
		signIn(mobile);
		return new Fixtures(u, f);
	}

	/** Stores on the device the user (password "pw") and the user's families, as LoginActivity does. */
	public static void signIn(String mobile) throws Exception {
		NetConnection1 conn = NetConnection1.getInstanse();
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("username", mobile);
		login.put("pwd", "pw");
		User user = (User) conn.conn("user.aspx", "login", login, User.class);
		HashMap<String, String> self = new HashMap<String, String>();
		self.put("self", user.getUserid());
		AboutMyFamily families = (AboutMyFamily) conn.conn("refresh.aspx", "family_list", self, AboutMyFamily.class);
		ISharedPref pref = ISharedPref.getPref(RuntimeEnvironment.getApplication());
		pref.putBooleanValue("isguide", true);
		pref.putStringValue("user", JsonUtils.obj2Json(user));
		pref.putStringValue("user_family", JsonUtils.obj2Json(families));
	}

	// ---- feed (issue 12): a second member

	/** Another user, a member of f, stored on the device. */
	public static Fixtures memberOf(String mobile, State.Family f) throws Exception {
		State state = TestServer.get().state();
		State.User u = state.addUser(mobile, "pw");
		State.Member m = new State.Member();
		m.familyid = f.familyid;
		m.userid = u.userid;
		state.members.add(m);
		signIn(mobile);
		return new Fixtures(u, f);
	}
}
