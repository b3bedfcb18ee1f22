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

		Fixtures fx = new Fixtures(u, f);
		fx.login();
		return fx;
	}

	/** Another member of this family (realname given), then the device's user logs in again. */
	public State.User addMember(String mobile, String realname) throws Exception {
		State state = TestServer.get().state();
		State.User u = state.addUser(mobile, "pw");
		u.profile.put("realname", realname);
		State.Member m = new State.Member();
		m.familyid = family.familyid;
		m.userid = u.userid;
		state.members.add(m);
		login();
		return u;
	}

	private void login() throws Exception {
		NetConnection1 conn = NetConnection1.getInstanse();
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("username", user.mobile);
		login.put("pwd", "pw");
		User me = (User) conn.conn("user.aspx", "login", login, User.class);
		HashMap<String, String> self = new HashMap<String, String>();
		self.put("self", me.getUserid());
		AboutMyFamily families = (AboutMyFamily) conn.conn("refresh.aspx", "family_list", self, AboutMyFamily.class);
		ISharedPref pref = ISharedPref.getPref(RuntimeEnvironment.getApplication());
		pref.putBooleanValue("isguide", true);
		pref.putStringValue("user", JsonUtils.obj2Json(me));
		pref.putStringValue("user_family", JsonUtils.obj2Json(families));
	}
}
