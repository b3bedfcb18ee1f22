// Part of the stand-in for the app's HTTP backend: unitphoto.aspx and unitvideo.aspx (a family's albums).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One album page; kind "photo" (unitphoto.aspx) or "video" (unitvideo.aspx). Acts as the app sends
 * them (Photo_JiaYuanActivity, Video_JiaYuanActivity, utils/JYService, ImageHActivity,
 * vitamio/VideoActivity, ImageGridLNActivity):
 * list {self,family,page,size}: the adds, newest first, each with its uploader and its
 * photo_list / video_list ("none" when the album is empty);
 * add {self,family,photos|videos (comma ids),place,placeshow,gx,gy}: groups the user's own
 * uploads to that family not yet added ("none" when no id is such an upload);
 * photo_delete / video_delete {self,family,photo|video}: the uploader takes one out;
 * photo_show / video_show {self,family,page,size}: every photo or video, newest first.
 * Members and followers may look, members add. "invalid" for a missing key or an outsider.
 */
public class MediaPage implements Page {
    private final String kind;

    public MediaPage(String kind) {
        this.kind = kind;
    }

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim(), family = r.s("family").trim();
        boolean member = st.member(family, self) != null;
        boolean follower = false;
        for (State.Family f : st.familiesFollowed(self)) follower |= f.familyid.equals(family);
        if (!member && !follower) return Page.result("invalid");
        Map<String, State.Media> all = kind.equals("photo") ? st.photos : st.videos;
        List<State.MediaGroup> groups = kind.equals("photo") ? st.photoGroups : st.videoGroups;
        List<State.MediaGroup> mine = new ArrayList<>();
        for (State.MediaGroup g : groups) if (g.familyid.equals(family)) mine.add(0, g);

        if (act.equals("list")) {
            List<Object> list = new ArrayList<>();
            for (State.MediaGroup g : page(mine, r, 20)) {
                Map<String, Object> m = new LinkedHashMap<>();
                State.User u = st.users.get(g.userid);
                m.put("userid", g.userid);
                m.put("user_rename", st.memberName(family, g.userid));
                m.put("user_portrait_200", u == null ? "" : u.profile.getOrDefault("portrait_200", ""));
                m.put("time", g.time);
                m.put("place", "1".equals(g.placeshow) ? g.place : "");
                m.put("gx", g.gx);
                m.put("gy", g.gy);
                List<Object> items = new ArrayList<>();
                for (State.Media x : g.items) items.add(item(x));
                m.put(kind + "_list", items);
                list.add(m);
            }
            return mine.isEmpty() ? Page.result("none") : reply(list);
        }
        if (act.equals(kind + "_show")) {
            List<State.Media> items = new ArrayList<>();
            for (State.MediaGroup g : mine) for (int i = g.items.size() - 1; i >= 0; i--) items.add(g.items.get(i));
            List<Object> list = new ArrayList<>();
            for (State.Media x : page(items, r, 30)) list.add(item(x));
            return items.isEmpty() ? Page.result("none") : reply(list);
        }
        if (act.equals("add")) {
            if (!member) return Page.result("invalid");
            State.MediaGroup g = new State.MediaGroup();
            for (String id : r.s(kind + "s").split(",")) {
                State.Media x = all.get(id.trim());
                if (x != null && x.group == null && x.userid.equals(self) && x.familyid.equals(family)) {
                    x.group = g;
                    g.items.add(x);
                }
            }
            if (g.items.isEmpty()) return Page.result("none");
            g.familyid = family;
            g.userid = self;
            g.time = State.now();
            g.place = r.s("place");
            g.placeshow = r.s("placeshow");
            g.gx = r.s("gx");
            g.gy = r.s("gy");
            groups.add(g);
            return Page.result("success");
        }
        if (act.equals(kind + "_delete")) {
            State.Media x = all.get(r.s(kind).trim());
            if (x == null || x.group == null || !x.familyid.equals(family)) return Page.result("none");
            if (!x.userid.equals(self)) return Page.result("authority");
            x.group.items.remove(x);
            if (x.group.items.isEmpty()) groups.remove(x.group);
            x.group = null;
            return Page.result("success");
        }
        return null;
    }

    /** One photo {photoid, photo, photo_small} or video {videoid, video, img_square, playtime}. */
    private Map<String, Object> item(State.Media x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(kind + "id", x.id);
        m.put(kind, x.url);
        m.put(kind.equals("photo") ? "photo_small" : "img_square", x.small);
        if (kind.equals("video")) m.put("playtime", x.playtime);
        return m;
    }

    /** Page `page` (from 1) of `size` (the caller's, else the given default) entries. */
    private static <T> List<T> page(List<T> all, Request r, int size) {
        int n = parse(r.s("size"), size), p = parse(r.s("page"), 1);
        int from = Math.min(all.size(), (p - 1) * n);
        return all.subList(from, Math.min(all.size(), from + n));
    }

    private static int parse(String s, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> reply(List<Object> list) {
        Map<String, Object> m = Page.result("success");
        m.put("list", list);
        return m;
    }
}
