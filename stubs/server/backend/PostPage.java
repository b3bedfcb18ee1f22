// Part of the stand-in for the app's HTTP backend: post.aspx (the feed of posts: list, detail, post, delete).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the app sends them: list {self, page, size} (the feed: posts of the families the user
 * belongs to or follows) or {self, family, page, size} (one family's posts); detail {self, family,
 * post}; post {self, family, authority, place, placeshow, gx, gy, cont, photos, videos, unittype,
 * unitid} (LNService, JYService); delete {self, family, post}. A post is shown to those its
 * authority lets see it: "0" its author, "1" the family's members, "2" members and followers,
 * "3" everyone; never to the followers its family bars from its posts (familysetting.aspx
 * forbid_post_add): they get no list entry, detail answers "authority".
 */
public class PostPage implements Page {

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        switch (act) {
            case "list": {
                String family = r.s("family").trim();
                List<State.Post> shown = new ArrayList<>();
                if (st.users.containsKey(self)) {
                    List<String> fams = new ArrayList<>();
                    if (!family.isEmpty()) {
                        fams.add(family);
                    } else {
                        for (State.Family f : st.familiesOfMember(self)) fams.add(f.familyid);
                        for (State.Family f : st.familiesFollowed(self)) fams.add(f.familyid);
                    }
                    for (State.Post p : st.posts.values()) {
                        if (fams.contains(p.familyid) && visible(st, p, self)) shown.add(0, p); // newest first
                    }
                }
                if (shown.isEmpty()) return Page.result("none");
                int size = number(r.s("size"), 20), page = number(r.s("page"), 1);
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * size; i >= 0 && i < shown.size() && i < page * size; i++) {
                    list.add(postMap(st, shown.get(i), self));
                }
                Map<String, Object> m = Page.result("success");
                m.put("list", list); // a page past the end is empty: the app stops paging on a short page
                return m;
            }
            case "detail": {
                State.Post p = st.posts.get(r.s("post").trim());
                if (p == null || !st.users.containsKey(self)) return Page.result("none");
                if (!visible(st, p, self)) return Page.result("authority");
                Map<String, Object> m = Page.result("success");
                m.putAll(postMap(st, p, self));
                return m;
            }
            case "post": { // LNService and JYService stop resending on success, fail or none only
                String family = r.s("family").trim();
                if (!st.users.containsKey(self) || !st.families.containsKey(family)) return Page.result("none");
                if (st.member(family, self) == null) { // a follower may not post to the family (nor a banned one reply)
                    return Page.result("fail");
                }
                State.Post p = new State.Post(st.newId("post"));
                p.familyid = family;
                p.userid = self;
                p.time = State.now();
                p.cont = r.s("cont").trim();
                p.place = r.s("place").trim();
                String placeshow = r.s("placeshow").trim(); // JYService sends none: a place given is shown
                p.place_show = "1".equals(placeshow) || placeshow.isEmpty() && !p.place.isEmpty() ? "1" : "-1";
                p.gx = r.s("gx").trim();
                p.gy = r.s("gy").trim();
                if (!r.s("authority").trim().isEmpty()) p.authority = r.s("authority").trim();
                p.unittype = r.s("unittype").trim();
                p.unitid = r.s("unitid").trim();
                for (String id : r.s("photos").split(",")) if (!id.trim().isEmpty()) p.photos.add(id.trim());
                for (String id : r.s("videos").split(",")) if (!id.trim().isEmpty()) p.videos.add(id.trim());
                if (p.cont.isEmpty() && p.photos.isEmpty() && p.videos.isEmpty()) return Page.result("fail");
                st.posts.put(p.postid, p);
                State.BabyEntry entry = babyEntry(st, p);
                if (entry != null) entry.postid = p.postid;
                Map<String, Object> m = Page.result("success");
                m.put("id", p.postid);
                m.put("postid", p.postid);
                return m;
            }
            case "delete": {
                State.Post p = st.posts.get(r.s("post").trim());
                if (p == null) return Page.result("none");
                if (!p.userid.equals(self)) return Page.result("authority");
                st.posts.remove(p.postid);
                State.BabyEntry entry = babyEntry(st, p);
                if (entry != null) entry.postid = "0";
                st.replies.values().removeIf(x -> x.postid.equals(p.postid));
                return Page.result("success");
            }
            default:
                return null;
        }
    }

    /** The baby's growth entry (unittype "3", unitid its growid) or record ("4", its recordid) a post tells of. */
    static State.BabyEntry babyEntry(State st, State.Post p) {
        for (State.BabyEntry e : st.babyEntries) {
            if ("3".equals(p.unittype) && !e.record && e.growid.equals(p.unitid)) return e;
            if ("4".equals(p.unittype) && e.record && e.recordid.equals(p.unitid)) return e;
        }
        return null;
    }

    static int number(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Whether the user may see (and so like or answer) the post. */
    static boolean visible(State st, State.Post p, String userid) {
        if (p.userid.equals(userid)) return true;
        if (st.postBanned(p.familyid, userid)) return false;
        boolean member = st.member(p.familyid, userid) != null;
        switch (p.authority) {
            case "0":
                return false;
            case "1":
                return member;
            case "3":
                return st.users.containsKey(userid);
            default:
                return member || follow(st, p.familyid, userid) != null;
        }
    }

    static State.Follow follow(State st, String familyid, String userid) {
        for (State.Follow f : st.follows) if (f.familyid.equals(familyid) && f.userid.equals(userid)) return f;
        return null;
    }

    /** A user's fields under a prefix ("user_", "reply_user_"): realname, rename (in the family), portrait_200. */
    static void putUser(State st, Map<String, Object> m, String prefix, String userid, String familyid) {
        State.User u = st.users.get(userid);
        State.Member mem = st.member(familyid, userid);
        m.put(prefix + "realname", u == null ? "" : u.profile.getOrDefault("realname", ""));
        m.put(prefix + "rename", mem == null ? "" : mem.rename);
        if (!prefix.startsWith("reply")) m.put(prefix + "portrait_200", u == null ? "" : u.profile.getOrDefault("portrait_200", ""));
    }

    /** The post as the app's LnNetable reads it, its family named as the viewer knows it. */
    static Map<String, Object> postMap(State st, State.Post p, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        State.Family f = st.families.get(p.familyid);
        State.Follow fo = follow(st, p.familyid, viewer);
        m.put("id", p.postid);
        m.put("postid", p.postid);
        m.put("familyid", p.familyid);
        m.put("family_name", f == null ? "" : f.info.getOrDefault("name", ""));
        m.put("family_rename", fo == null ? "" : fo.rename);
        m.put("family_badge_200", f == null ? "" : f.info.getOrDefault("badge_200", ""));
        m.put("userid", p.userid);
        putUser(st, m, "user_", p.userid, p.familyid);
        m.put("cont", p.cont);
        m.put("time", p.time);
        m.put("place", p.place);
        m.put("place_show", p.place_show);
        m.put("gx", p.gx);
        m.put("gy", p.gy);
        m.put("authority", p.authority);
        m.put("unitid", p.unittype);
        if ("3".equals(p.unittype)) m.put("growid", p.unitid);
        if ("4".equals(p.unittype)) m.put("recordid", p.unitid);
        List<Object> photos = new ArrayList<>();
        for (String id : p.photos) {
            State.Media x = st.photos.get(id);
            if (x == null) continue; // not (or no longer) stored
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("photoid", id);
            photo.put("photo", x.url);
            photo.put("photo_big", x.url);
            photo.put("photo_small", x.small);
            photo.put("photo_square", x.small);
            photos.add(photo);
        }
        List<Object> videos = new ArrayList<>();
        for (String id : p.videos) {
            State.Media x = st.videos.get(id);
            if (x == null) continue;
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("videoid", id);
            video.put("video", x.url);
            video.put("img_square", x.small);
            videos.add(video);
        }
        List<Object> hearts = new ArrayList<>();
        for (String uid : p.hearts) {
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("userid", uid);
            putUser(st, h, "user_", uid, p.familyid);
            hearts.add(h);
        }
        List<Object> replies = new ArrayList<>();
        for (State.Reply x : st.replies.values()) {
            if (!x.postid.equals(p.postid)) continue;
            Map<String, Object> y = new LinkedHashMap<>();
            y.put("replyid", x.replyid);
            y.put("userid", x.userid);
            putUser(st, y, "user_", x.userid, p.familyid);
            y.put("reply_userid", x.reply_userid);
            putUser(st, y, "reply_user_", x.reply_userid, p.familyid);
            y.put("cont", x.cont);
            y.put("time", x.time);
            replies.add(y);
        }
        m.put("photo_list", photos);
        m.put("video_list", videos);
        m.put("heart_list", hearts);
        m.put("reply_list", replies);
        return m;
    }
}
