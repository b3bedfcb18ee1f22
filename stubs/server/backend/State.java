// Part of the stand-in for the app's HTTP backend: everything it knows, kept in memory.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    // ---- family: joining, following, requests

    /** A user's request to join or follow a family, sent through one of its members (usermsg.aspx). */
    public static final class Msg {
        public String msgid;
        public String familyid;
        /** The applicant. */
        public String userid;
        /** The member the request was sent to. */
        public String touser;
        /** "join" or "follow". */
        public String askfor;
        public String cont = "";
        /** "-1" while pending, "1" once approved. */
        public String allowed = "-1";
        public String time;
    }

    public final List<Msg> msgs = new ArrayList<>();

    public Follow follow(String familyid, String userid) {
        for (Follow f : follows) if (f.familyid.equals(familyid) && f.userid.equals(userid)) return f;
        return null;
    }

    /** The family whose info holds that value under key (e.g. an invite code), or null. */
    public Family familyByInfo(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Family f : families.values()) if (value.equals(f.info.get(key))) return f;
        return null;
    }

    /** Makes the user a member; a follow of the same family ends (members need not follow). */
    public Member addMember(String familyid, String userid, String iscreater) {
        follows.remove(follow(familyid, userid));
        Member m = new Member();
        m.familyid = familyid;
        m.userid = userid;
        m.iscreater = iscreater;
        m.join_time = now();
        members.add(m);
        return m;
    }

    public Follow addFollow(String familyid, String userid) {
        Follow f = new Follow();
        f.familyid = familyid;
        f.userid = userid;
        f.follow_time = now();
        follows.add(f);
        return f;
    }

    // ---- profile and settings: userprofile.aspx, usersetting.aspx, feedback.aspx

    /** Profile fields of the self-description screens, by section (blood belongs to the body's). */
    public static final String[] BODY_KEYS = {"blood", "figure", "face", "healthy", "height", "weight", "bwh",
            "shoulder", "foot"};
    public static final String[] LIFE_KEYS = {"car", "consume", "drinking", "exercise", "housework", "occupation",
            "pet", "religion", "resting", "smoking", "social"};
    public static final String[] HOBBY_KEYS = {"book", "food", "hobby", "movie", "music", "sport", "tour", "tv"};
    /** The notification toggles of usersetting.aspx, "1" on and "-1" off. */
    public static final String[] SETTING_KEYS = {"msg_alert", "msg_sound", "msg_shock", "post_alert"};

    /**
     * By userid: the fields above, the chosen region and origin (area ids) and who may see each
     * section (body_open, life_open, hobby_open: "0" the user, "1" family, "2" guests too).
     */
    public final Map<String, Map<String, String>> details = new HashMap<>();
    /** By userid: the notification toggles. */
    public final Map<String, Map<String, String>> settings = new HashMap<>();
    /** What users sent through feedback.aspx: userid, system, version, cont, time. */
    public final List<Map<String, String>> feedback = new ArrayList<>();

    /** The user's profile details, made with their defaults on first use. */
    public Map<String, String> details(String userid) {
        return details.computeIfAbsent(userid, id -> {
            Map<String, String> d = new LinkedHashMap<>();
            for (String k : BODY_KEYS) d.put(k, "");
            for (String k : LIFE_KEYS) d.put(k, "");
            for (String k : HOBBY_KEYS) d.put(k, "");
            d.put("region", "");
            d.put("origin", "");
            d.put("body_open", "1");
            d.put("life_open", "1");
            d.put("hobby_open", "1");
            return d;
        });
    }

    /** The user's notification toggles, all on at first. */
    public Map<String, String> settings(String userid) {
        return settings.computeIfAbsent(userid, id -> {
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : SETTING_KEYS) m.put(k, "1");
            return m;
        });
    }

    /** True when the two users are members of one family. */
    public boolean sameFamily(String userid, String other) {
        for (Family f : familiesOfMember(userid)) {
            if (member(f.familyid, other) != null) return true;
        }
        return false;
    }

    // ---- babies (unitbaby.aspx, portraitbaby.ashx)

    /** A baby of a family; age, lunar birth date, constellation and zodiac are derived by BabyPage. */
    public static final class Baby {
        public final String babyid;
        public String familyid;
        public String create_userid;
        public String petname = "", realname = "", birth = "", sex = "", blood = "", portrait = "";

        public Baby(String babyid) {
            this.babyid = babyid;
        }
    }

    /**
     * A growth entry (date, height, weight) or a record (date, cont, first). Both carry a growid,
     * the key grow_delete takes for either; records also have their own recordid.
     */
    public static final class BabyEntry {
        public boolean record;
        public String growid, recordid = "", babyid, familyid, userid, date;
        public String height = "", weight = "", cont = "", first = "0";
        /** The post published with it (post.aspx post with unittype 3/4 and this unitid), "0" until then. */
        public String postid = "0";
    }

    public final Map<String, Baby> babies = new LinkedHashMap<>();
    public final List<BabyEntry> babyEntries = new ArrayList<>();
    /** Uploaded baby portraits not yet given to a baby: portraitid -> URL. */
    public final Map<String, String> babyPortraits = new HashMap<>();

    /** The entry with that growid (growth entry or record), or null. */
    public BabyEntry babyEntry(String growid) {
        for (BabyEntry e : babyEntries) if (e.growid.equals(growid)) return e;
        return null;
    }

    // ---- feed: posts, hearts, replies (post.aspx, postheart.aspx, postreply.aspx)

    /** A post in a family's feed. authority: "0" self, "1" family, "2" guests (followers), "3" public. */
    public static final class Post {
        public final String postid;
        public String familyid;
        public String userid;
        public String cont = "";
        public String time;
        public String place = "";
        public String place_show = "-1";
        public String gx = "";
        public String gy = "";
        public String authority = "2";
        /** "3" growth record (unitid = growid), "4" baby record (unitid = recordid), else "". */
        public String unittype = "";
        public String unitid = "";
        /** Ids as the uploads made them; resolved through photos / videos. */
        public final List<String> photos = new ArrayList<>();
        public final List<String> videos = new ArrayList<>();
        /** Users who liked the post, in order. */
        public final List<String> hearts = new ArrayList<>();

        public Post(String postid) {
            this.postid = postid;
        }
    }

    public static final class Reply {
        public String replyid;
        public String postid;
        public String userid;
        /** The user answered, "0" for a comment on the post itself. */
        public String reply_userid = "0";
        public String cont;
        public String time;
    }

    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final Map<String, Reply> replies = new LinkedHashMap<>();

    // ---- photos and videos (unit.aspx, unitphoto / unitvideo .aspx and .ashx, familycover.ashx)

    /** An uploaded photo or video; it shows on the family's album once an add puts it in a group. */
    public static final class Media {
        public String id, familyid, userid, time;
        /** photo: the picture; video: the video file. */
        public String url;
        /** photo: photo_small; video: img_square (the thumbnail sent with it, or ""). */
        public String small;
        public String playtime = "";
        /** The add it belongs to, null until added. */
        public MediaGroup group;
    }

    /** One add of photos or videos (a group on the album pages), newest last in its list. */
    public static final class MediaGroup {
        public String familyid, userid, time, place, placeshow, gx, gy;
        public final List<Media> items = new ArrayList<>();
    }

    /** Uploaded photos and videos by id (the ids unitphoto.ashx / unitvideo.ashx answer). */
    public final Map<String, Media> photos = new LinkedHashMap<>();
    public final Map<String, Media> videos = new LinkedHashMap<>();
    public final List<MediaGroup> photoGroups = new ArrayList<>();
    public final List<MediaGroup> videoGroups = new ArrayList<>();
    /** Home page parts each family has added (unit.aspx add), e.g. "baby". */
    public final Map<String, List<String>> units = new HashMap<>();

    /** The name a member shows under in a family: the family's name for them, else the real name. */
    public String memberName(String familyid, String userid) {
        Member m = member(familyid, userid);
        User u = users.get(userid);
        if (m != null && m.rename != null && !m.rename.isEmpty()) return m.rename;
        return u == null ? "" : u.profile.getOrDefault("realname", "");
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

    // ---- family management: addresses, bans, the family's names for its followers

    /** A family's address (familyaddress.aspx); region is the names of regionid's regions, as picked. */
    public static final class Address {
        public String receiverid, familyid, linkman, mobile, regionid, region, address, postcode;
    }

    public final List<Address> addresses = new ArrayList<>();
    /** Followers a family bars, by "chat:" or "post:" + familyid (familysetting.aspx). */
    private final Map<String, Set<String>> bans = new HashMap<>();
    /** The family's remark name for one of its followers, by familyid + ":" + userid (user.aspx rename). */
    public final Map<String, String> followerRemarks = new HashMap<>();

    /** The users the family bars from its living room ("chat") or from its posts ("post"). */
    public Set<String> bans(String kind, String familyid) {
        return bans.computeIfAbsent(kind + ":" + familyid, k -> new LinkedHashSet<>());
    }

    /** True when the family bars that user, one of its followers, from its posts (PostPage.visible). */
    public boolean postBanned(String familyid, String userid) {
        return follow(familyid, userid) != null && bans("post", familyid).contains(userid);
    }

    /** Ends a follow, with the bans and the remark name the family kept for that follower. */
    public void unfollow(Follow f) {
        follows.remove(f);
        bans("chat", f.familyid).remove(f.userid);
        bans("post", f.familyid).remove(f.userid);
        followerRemarks.remove(f.familyid + ":" + f.userid);
    }

    /** Drops what this section keeps of a dismissed family. */
    public void forgetFamily(String familyid) {
        addresses.removeIf(a -> a.familyid.equals(familyid));
        bans.remove("chat:" + familyid);
        bans.remove("post:" + familyid);
        followerRemarks.keySet().removeIf(k -> k.startsWith(familyid + ":"));
    }

    // ---- push: what the push service would carry to each device, by the alias it binds

    /**
     * Payloads waiting for each alias (the app binds its user id), oldest first; GET /push?alias=
     * takes them. Each holds the fields receiver/ReceiverHelper reads for its action.
     */
    public final Map<String, List<Map<String, Object>>> pushes = new HashMap<>();

    /** Queues the payload once for each of the users, leaving out the one who acted (may be null). */
    public void push(Map<String, Object> payload, Collection<String> to, String actor) {
        for (String userid : new LinkedHashSet<>(to)) {
            if (userid.isEmpty() || userid.equals(actor)) continue;
            pushes.computeIfAbsent(userid, k -> new ArrayList<>()).add(payload);
        }
    }

    /** The alias's waiting payloads, taken off the queue. */
    public List<Map<String, Object>> takePushes(String alias) {
        List<Map<String, Object>> l = pushes.remove(alias);
        return l == null ? new ArrayList<>() : l;
    }

    private static Map<String, Object> payload(String action, String familyid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("action", action);
        m.put("familyid", familyid);
        return m;
    }

    private List<String> memberIds(String familyid) {
        List<String> l = new ArrayList<>();
        for (Member m : membersOf(familyid)) l.add(m.userid);
        return l;
    }

    /** The family's members, then the users named (single ids or comma lists, e.g. an act's follows). */
    private List<String> membersAnd(String familyid, String... ids) {
        List<String> l = memberIds(familyid);
        for (String s : ids) {
            if (s != null) for (String id : s.split(",")) l.add(id.trim());
        }
        return l;
    }

    /** msg: someone asked to join or follow the family (usermsg join / follow); its members see the request. */
    public void pushMsg(String familyid) {
        push(payload("msg", familyid), memberIds(familyid), null);
    }

    /** join: someone became a member (usermsg deal, familymember join); the members refresh their family. */
    public void pushJoin(String familyid, String actor) {
        push(payload("join", familyid), memberIds(familyid), actor);
    }

    /** widthdraw: a member left the family (familymember withdraw, after the removal); the others refresh. */
    public void pushWithdraw(String familyid) {
        push(payload("widthdraw", familyid), memberIds(familyid), null);
    }

    /** follow: userid follows the family now (usermsg deal, familyfollow follow); members and follower. */
    public void pushFollow(String familyid, String userid, String actor) {
        push(payload("follow", familyid), membersAnd(familyid, userid), actor);
    }

    /** follow_delete: userid follows the family no more (familyfollow delete / cancel, after the removal). */
    public void pushFollowDelete(String familyid, String userid, String actor) {
        push(payload("follow_delete", familyid), membersAnd(familyid, userid), actor);
    }

    /**
     * dismiss (family.aspx dismiss, called before the removal): the members go back to the find
     * screen; followers who have a family of their own refresh their list (the branch reads their
     * own family first).
     */
    public void pushDismiss(String familyid, String actor) {
        List<String> to = memberIds(familyid);
        for (Follow f : followersOf(familyid)) {
            if (!familiesOfMember(f.userid).isEmpty()) to.add(f.userid);
        }
        push(payload("dismiss", familyid), to, actor);
    }

    /** notice_add: actor posted the notice (familynotice post); the other members fetch it. */
    public void pushNoticeAdd(String familyid, String noticeid, String actor) {
        Map<String, Object> p = payload("notice_add", familyid);
        p.put("noticeid", noticeid);
        push(p, memberIds(familyid), actor);
    }

    /** notice_delete: a member deleted the notice (familynotice delete); every member's device lets it go. */
    public void pushNoticeDelete(String familyid, String noticeid) {
        Map<String, Object> p = payload("notice_delete", familyid);
        p.put("noticeid", noticeid);
        push(p, memberIds(familyid), null);
    }

    // Visiting (chat.aspx acts): follows is the act's comma list of the visitors in the room.

    /** door_knock {self,family}: userid knocks; the family's members hear it. */
    public void pushDoorKnock(String familyid, String userid) {
        Map<String, Object> p = payload("door_knock", familyid);
        p.put("userid", userid);
        push(p, memberIds(familyid), userid);
    }

    /** door_open {self,family,user,follows}: openUserid (self) lets userid in. */
    public void pushDoorOpen(String familyid, String userid, String openUserid, String follows) {
        Map<String, Object> p = payload("door_open", familyid);
        p.put("userid", userid);
        p.put("open_userid", openUserid);
        push(p, membersAnd(familyid, userid, follows), openUserid);
    }

    /** exit_passive {self,family,user,follows}: actor puts userid out. */
    public void pushExitPassive(String familyid, String userid, String actor, String follows) {
        Map<String, Object> p = payload("exit_passive", familyid);
        p.put("userid", userid);
        push(p, membersAnd(familyid, userid, follows), actor);
    }

    /** exit_automatic {self,family,follows}: userid left (openUserid had let them in); they hear it too. */
    public void pushExitAutomatic(String familyid, String userid, String openUserid, String follows) {
        pushExit("exit_automatic", familyid, userid, openUserid, follows);
    }

    /** exit_active {self,family,follows}: as exit_automatic, the visitor's own leaving. */
    public void pushExitActive(String familyid, String userid, String openUserid, String follows) {
        pushExit("exit_active", familyid, userid, openUserid, follows);
    }

    private void pushExit(String action, String familyid, String userid, String openUserid, String follows) {
        Map<String, Object> p = payload(action, familyid);
        p.put("userid", userid);
        p.put("open_userid", openUserid);
        push(p, membersAnd(familyid, userid, follows), null);
    }

    /** invite {self,family,users,follows}: userid invites the users (inviteeids, comma ids) in. */
    public void pushInvite(String familyid, String userid, String inviteeids, String follows) {
        Map<String, Object> p = payload("invite", familyid);
        p.put("userid", userid);
        p.put("inviteeids", inviteeids);
        push(p, membersAnd(familyid, inviteeids, follows), userid);
    }

    // ---- notices: familynotice.aspx

    /** A notice on a family's board. */
    public static final class Notice {
        public String noticeid;
        public String familyid;
        /** Who posted it. */
        public String userid;
        public String cont;
        public String time;
    }

    /** Every notice, oldest first. */
    public final List<Notice> notices = new ArrayList<>();

    public Notice notice(String familyid, String noticeid) {
        for (Notice n : notices) if (n.familyid.equals(familyid) && n.noticeid.equals(noticeid)) return n;
        return null;
    }
}
