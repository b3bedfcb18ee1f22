package com.melsatix.he;

import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.receiver.ReceiverHelper;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;

import java.io.File;
import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import backend.Invites;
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
		Invites.make(TestServer.get(), f);
		State.Member m = new State.Member();
		m.familyid = f.familyid;
		m.userid = u.userid;
		m.iscreater = "1";
		state.members.add(m);
		login(mobile);
		return new Fixtures(u, f);
	}

	/** Another member of this family (realname given); the device's user logs in again. */
	public State.User addMember(String mobile, String realname) throws Exception {
		State state = TestServer.get().state();
		State.User u = state.addUser(mobile, "pw");
		u.profile.put("realname", realname);
		state.addMember(family.familyid, u.userid, "0");
		login(user.mobile);
		return u;
	}

	// ---- family

	/** A new user without a family, logged in on the device. */
	public static State.User user(String mobile) throws Exception {
		State.User u = TestServer.get().state().addUser(mobile, "pw");
		login(mobile);
		return u;
	}

	/** A second user, a plain member of owner's family, logged in on the device instead. */
	public static Fixtures memberOf(Fixtures owner, String mobile) throws Exception {
		State state = TestServer.get().state();
		State.User u = state.addUser(mobile, "pw");
		state.addMember(owner.family.familyid, u.userid, "0");
		login(mobile);
		return new Fixtures(u, owner.family);
	}

	/**
	 * Logs the device in as that user (password "pw") as LoginActivity leaves it: "user_family"
	 * is stored only when the user belongs to a family.
	 */
	public static void login(String mobile) throws Exception {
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
		boolean member = "success".equals(families.getResult()) && !families.getList_my().isEmpty();
		pref.putStringValue("user_family", member ? JsonUtils.obj2Json(families) : null);
	}

	/**
	 * Uploads the files (unitphoto.ashx or unitvideo.ashx, kind "photo" or "video", as
	 * utils/MyService sends them) and adds them to the family's album as one group.
	 */
	public void addToAlbum(String kind, File... files) {
		NetConnection conn = NetConnection.getInstanse();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", user.userid);
		map.put("family", family.familyid);
		StringBuilder ids = new StringBuilder();
		for (File file : files) {
			Netable up = conn.connSinglePic("unit" + kind + ".ashx", kind, file.getPath(), map);
			ids.append(kind.equals("photo") ? up.getPhotoid() : up.getVideoid()).append(',');
		}
		map.put(kind + "s", ids.toString());
		map.put("placeshow", "-1");
		conn.conn("unit" + kind + ".aspx", "add", map);
	}
}
