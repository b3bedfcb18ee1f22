// Part of the stand-in for the app's HTTP backend: everything it knows, kept in memory.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state. Pages run one at a time (the server locks on this object), so plain
 * collections are enough. Entities keep a few typed keys plus a free map of text fields that
 * later pages fill in (profile fields, family details).
 */
public final class State {

    public static final class User {
        public final String userid;
        public String mobile;
        public String pwd;
        public final String register_time;
        /** realname, portrait, portrait_200, sex, birth, ... */
        public final Map<String, String> profile = new LinkedHashMap<>();

        User(String userid, String mobile, String pwd, String time) {
            this.userid = userid;
            this.mobile = mobile;
            this.pwd = pwd;
            this.register_time = time;
        }
    }

    public static final class Family {
        public final String familyid;
        public String create_userid;
        public String create_time;
        public int isopen;
        /** name, summary, region, community, badge, badge_200, cover, cover_800, invite codes, ... */
        public final Map<String, String> info = new LinkedHashMap<>();

        public Family(String familyid) {
            this.familyid = familyid;
        }
    }

    /** A user belonging to a family. */
    public static final class Member {
        public String familyid;
        public String userid;
        public String iscreater = "0";
        public String rename = "";
        public String join_time;
    }

    /** A user following a family. */
    public static final class Follow {
        public String familyid;
        public String userid;
        public String rename = "";
        public String follow_time;
    }

    public static final String[] USER_KEYS = {"realname", "portrait", "portrait_200", "sex", "birth"};
    public static final String[] FAMILY_KEYS = {"name", "rename", "summary", "region", "community", "badge",
            "badge_200", "cover", "cover_800", "score", "rank", "invite_join_code", "invite_join_qrcode",
            "invite_follow_code", "invite_follow_qrcode"};

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> userByMobile = new HashMap<>();
    public final Map<String, Family> families = new LinkedHashMap<>();
    public final List<Member> members = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    /** Pending SMS codes by purpose + ":" + mobile. */
    public final Map<String, String> codes = new HashMap<>();
    /** Newest code made for each mobile, whatever the purpose (for tests). */
    public final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    /** Next id of a kind ("user", "family", ...), as text: 10001, 10002, ... */
    public synchronized String newId(String kind) {
        long n = ids.getOrDefault(kind, 10000L) + 1;
        ids.put(kind, n);
        return Long.toString(n);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- users

    public User addUser(String mobile, String pwd) {
        User u = new User(newId("user"), mobile, pwd, now());
        for (String k : USER_KEYS) u.profile.put(k, "");
        users.put(u.userid, u);
        userByMobile.put(mobile, u.userid);
        return u;
    }

    public User userByMobile(String mobile) {
        String id = userByMobile.get(mobile);
        return id == null ? null : users.get(id);
    }

    /** The user's public fields, as the app's User entity and member entries read them. */
    public Map<String, Object> userMap(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.userid);
        m.put("mobile", u.mobile);
        m.putAll(u.profile);
        return m;
    }

    // ---- families

    public List<Member> membersOf(String familyid) {
        List<Member> l = new ArrayList<>();
        for (Member m : members) if (m.familyid.equals(familyid)) l.add(m);
        return l;
    }

    public List<Follow> followersOf(String familyid) {
        List<Follow> l = new ArrayList<>();
        for (Follow f : follows) if (f.familyid.equals(familyid)) l.add(f);
        return l;
    }

    /** Families the user is a member of, in joining order. */
    public List<Family> familiesOfMember(String userid) {
        List<Family> l = new ArrayList<>();
        for (Member m : members) {
            Family f = families.get(m.familyid);
            if (m.userid.equals(userid) && f != null) l.add(f);
        }
        return l;
    }

    /** Families the user follows. */
    public List<Family> familiesFollowed(String userid) {
        List<Family> l = new ArrayList<>();
        for (Follow fo : follows) {
            Family f = families.get(fo.familyid);
            if (fo.userid.equals(userid) && f != null) l.add(f);
        }
        return l;
    }

    public Member member(String familyid, String userid) {
        for (Member m : members) if (m.familyid.equals(familyid) && m.userid.equals(userid)) return m;
        return null;
    }

    /** A member entry (a Netable in Family.member_list): the user's fields plus the membership. */
    public Map<String, Object> memberMap(Member m) {
        User u = users.get(m.userid);
        Map<String, Object> r = u == null ? new LinkedHashMap<>() : userMap(u);
        r.put("userid", m.userid);
        r.put("familyid", m.familyid);
        r.put("iscreater", m.iscreater);
        r.put("rename", m.rename);
        r.put("time", m.join_time);
        return r;
    }

    /** A follower entry (a Netable in Family.follow_list). */
    public Map<String, Object> followMap(Follow f) {
        User u = users.get(f.userid);
        Map<String, Object> r = u == null ? new LinkedHashMap<>() : userMap(u);
        r.put("userid", f.userid);
        r.put("familyid", f.familyid);
        r.put("rename", f.rename);
        r.put("time", f.follow_time);
        return r;
    }

    /** A family as the app's Family entity reads it, with its members and followers. */
    public Map<String, Object> familyMap(Family f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("familyid", f.familyid);
        for (String k : FAMILY_KEYS) m.put(k, "");
        m.putAll(f.info);
        m.put("create_userid", f.create_userid);
        m.put("create_time", f.create_time);
        m.put("isopen", f.isopen);
        m.put("family_name", m.get("name"));
        m.put("family_badge_200", m.get("badge_200"));
        List<Object> ml = new ArrayList<>();
        for (Member x : membersOf(f.familyid)) ml.add(memberMap(x));
        List<Object> fl = new ArrayList<>();
        for (Follow x : followersOf(f.familyid)) fl.add(followMap(x));
        m.put("member_list", ml);
        m.put("follow_list", fl);
        m.put("list_follow", fl);
        return m;
    }

    // ---- chat (chat.aspx, chatfile.ashx, refresh.aspx user_some)

    /** A follower's visit to a family's living room: knocked, let in (door_open or invite), left. */
    public static final class Visit {
        public String familyid;
        public String userid;
        /** "knock" (waiting at the door), "open" (in the room), "exit" (left). */
        public String state = "knock";
        public String knock_time = "";
        /** Who let the visitor in (door_open) or invited them (invite). */
        public String open_userid = "";
        public String open_time = "";
        /** exit_active, exit_automatic or exit_passive; who sent it. */
        public String exit_act = "";
        public String exit_userid = "";
        public String exit_time = "";
        /** The guests present when the step was sent (the caller's comma list). */
        public String follows = "";
    }

    /** One chat line sent through chat.aspx: chat_family (touser "") or chat_personal. */
    public static final class ChatLine {
        public String act;
        public String familyid;
        public String userid;
        public String touser = "";
        public String follows = "";
        public String cont;
        public String time;
    }

    public final List<Visit> visits = new ArrayList<>();
    public final List<ChatLine> chatLines = new ArrayList<>();

    public boolean isFollower(String familyid, String userid) {
        for (Follow f : follows) if (f.familyid.equals(familyid) && f.userid.equals(userid)) return true;
        return false;
    }

    /** The user's latest visit to the family that has not ended, or null. */
    public Visit currentVisit(String familyid, String userid) {
        for (int i = visits.size() - 1; i >= 0; i--) {
            Visit v = visits.get(i);
            if (v.familyid.equals(familyid) && v.userid.equals(userid)) return "exit".equals(v.state) ? null : v;
        }
        return null;
    }

    /** A member of the family, or a visitor let in and not gone. */
    public boolean inRoom(String familyid, String userid) {
        Visit v = currentVisit(familyid, userid);
        return member(familyid, userid) != null || (v != null && "open".equals(v.state));
    }
}
