// Part of the stand-in for the app's HTTP backend: family.aspx (create a family, its profile and details).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the app sends them:
 * create {self,name,badge} (CreatJiaTingActivity; badge = a badgeid of familybadge.ashx; a user
 * belongs to one family, so a member of one gets "exist"); profile {self,family} (WanshanActivity,
 * JTDetailActivity; members and followers may read it; photo_recent: the newest photos); name / summary / community {self,family,..}
 * (SingleEditActivity; members may edit); rename {self,family,rename} (a follower's own name for the
 * family); region {self,region,family} (UserLocationActivity4: an areaid of dic.aspx area) and area
 * {self,region} (ShengshiActivity: a regionid of dic.aspx region, for the user's family): the names
 * are looked up in the dictionary that dic.aspx serves; dismiss {self,family} (the creator only;
 * pushed as dismiss).
 */
public class FamilyPage implements Page {
    private static final Gson GSON = new Gson();

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        if ("create".equals(act)) return create(r, self);
        if ("area".equals(act)) {
            List<State.Family> mine = st.familiesOfMember(self);
            return mine.isEmpty() ? Page.result("none") : region(r, mine.get(0), "region", "regionid", "region", "", 6);
        }
        State.Family f = st.families.get(r.s("family").trim());
        if (f == null || st.users.get(self) == null) return Page.result("none");
        State.Member me = st.member(f.familyid, self);
        State.Follow fo = st.follow(f.familyid, self);
        switch (act) {
            case "profile": {
                if (me == null && fo == null) return Page.result("authority");
                Map<String, Object> m = familyReply(f, "success");
                if (fo != null) m.put("rename", fo.rename);
                m.put("photo_recent", recentPhotos(st, f.familyid));
                return m;
            }
            case "name": {
                if (me == null) return Page.result("authority");
                String name = r.s("name").trim();
                if (name.length() < 3 || name.length() > 20) return Page.result("invalid");
                f.info.put("name", name);
                return Page.result("success");
            }
            case "summary": {
                if (me == null) return Page.result("authority");
                String summary = r.s("summary").trim();
                if (summary.length() > 50) return Page.result("invalid");
                f.info.put("summary", summary);
                return Page.result("success");
            }
            case "community": {
                if (me == null) return Page.result("authority");
                f.info.put("community", r.s("community").trim());
                return Page.result("success");
            }
            case "rename": {
                if (fo == null) return Page.result("authority");
                fo.rename = r.s("rename").trim();
                return Page.result("success");
            }
            case "region":
                if (me == null) return Page.result("authority");
                return region(r, f, "area", "areaid", "area", " ", 2);
            case "dismiss": {
                if (me == null || !"1".equals(me.iscreater)) return Page.result("authority");
                st.pushDismiss(f.familyid, self);
                st.families.remove(f.familyid);
                st.members.removeIf(x -> x.familyid.equals(f.familyid));
                st.follows.removeIf(x -> x.familyid.equals(f.familyid));
                st.msgs.removeIf(x -> x.familyid.equals(f.familyid));
                st.forgetFamily(f.familyid);
                return Page.result("success");
            }
            default:
                return null;
        }
    }

    private Object create(Request r, String self) {
        State st = r.state;
        String name = r.s("name").trim(), badge = r.s("badge").trim();
        if (st.users.get(self) == null || name.isEmpty()) return Page.result("fail");
        if (!st.familiesOfMember(self).isEmpty()) return Page.result("exist");
        File stored = new File(new File(r.server.dataDir(), "files"), badge);
        if (!badge.startsWith("familybadge/") || badge.contains("..") || !stored.isFile()) return Page.result("fail");
        State.Family f = new State.Family(st.newId("family"));
        f.create_userid = self;
        f.create_time = State.now();
        f.info.put("name", name);
        f.info.put("badge", r.fileUrl(badge));
        f.info.put("badge_200", r.fileUrl(badge));
        st.families.put(f.familyid, f);
        st.addMember(f.familyid, self, "1");
        Invites.make(r.server, f);
        return familyReply(f, "success");
    }

    /** The family's four newest photos on its album, newest first: {photoid, photo}. */
    private static List<Object> recentPhotos(State st, String familyid) {
        List<Object> list = new ArrayList<>();
        for (int g = st.photoGroups.size() - 1; g >= 0 && list.size() < 4; g--) {
            State.MediaGroup group = st.photoGroups.get(g);
            if (!group.familyid.equals(familyid)) continue;
            for (int i = group.items.size() - 1; i >= 0 && list.size() < 4; i--) {
                State.Media x = group.items.get(i);
                list.add(Map.of("photoid", x.id, "photo", x.url));
            }
        }
        return list;
    }

    /** The family's own fields (the CreatFamilyResult / Netable the callers read). */
    static Map<String, Object> familyReply(State.Family f, String word) {
        Map<String, Object> m = Page.result(word);
        m.put("familyid", f.familyid);
        for (String k : State.FAMILY_KEYS) m.put(k, "");
        m.putAll(f.info);
        return m;
    }

    /**
     * Sets the family's region to the dictionary entry whose id was sent under "region": its name
     * with those of the entries above it, joined by sep (as the picking screen shows them).
     */
    private static Object region(Request r, State.Family f, String dicAct, String idKey, String nameKey, String sep,
            int depth) {
        String id = r.s("region").trim();
        List<String> names = id.isEmpty() ? null : dicPath(r, dicAct, idKey, nameKey, "0", id, depth);
        if (names == null) return Page.result("invalid");
        f.info.put("region", String.join(sep, names));
        f.info.put("regionid", id);
        return Page.result("success");
    }

    /** Names from the top of the dic.aspx tree down to the entry with that id, or null. */
    private static List<String> dicPath(Request r, String act, String idKey, String nameKey, String parent,
            String wanted, int depth) {
        Page dic = r.server.page("dic.aspx");
        if (dic == null || depth == 0) return null;
        JsonObject q = new JsonObject();
        q.addProperty("parent", parent);
        JsonElement reply;
        try {
            reply = GSON.toJsonTree(dic.handle(act, q, new Request(r.server, "dic.aspx", act, q, r.baseUrl)));
        } catch (Exception e) {
            return null;
        }
        if (!reply.isJsonObject() || !reply.getAsJsonObject().has("list")) return null;
        for (JsonElement e : reply.getAsJsonObject().getAsJsonArray("list")) {
            JsonObject item = e.getAsJsonObject();
            String id = item.has(idKey) ? item.get(idKey).getAsString() : "";
            String name = item.has(nameKey) ? item.get(nameKey).getAsString() : "";
            List<String> below = null;
            if (id.equals(wanted)) {
                below = new ArrayList<>();
            } else if (!(item.has("children") && "0".equals(item.get("children").getAsString()))) {
                below = dicPath(r, act, idKey, nameKey, id, wanted, depth - 1);
            }
            if (below != null) {
                below.add(0, name);
                return below;
            }
        }
        return null;
    }
}
