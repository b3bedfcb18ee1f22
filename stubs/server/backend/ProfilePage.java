// Part of the stand-in for the app's HTTP backend: userprofile.aspx (a user's profile and its edits).
package backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * profile {self, user}: the user's profile as UserInfoSetActivity (user = self) and
 * XiangXiXinXiActivity (another user) read it: the account fields, region and origin as names,
 * body_open / life_open / hobby_open, and the sections blood + body_profile, life_profile,
 * hobby_profile. Another viewer gets a section's fields only where its open setting lets them see
 * it ("1": members of a family the user belongs to, "2": anyone); a withheld section comes empty.
 * "none" for an unknown user.
 * Edits {self, <field>}: realname, sex ("1"/"2"/"3"), birth (yyyy-MM-dd), region and origin
 * (key "region", an area id of dic.aspx), the pickers' fields (an item of that dictionary; the
 * interests a comma list of items), height / weight / shoulder / foot / bwh / car (text), and
 * bodyopen / lifeopen / hobbyopen (key "open": "0", "1", "2"). "none" for an unknown self,
 * "invalid" for a value that is not one of these.
 */
public class ProfilePage implements Page {
    private static final List<String> CHECKS = Arrays.asList(State.HOBBY_KEYS);
    private static final List<String> TEXTS = Arrays.asList("height", "weight", "shoulder", "foot", "bwh", "car");
    private static final Map<String, String> OPENS = Map.of("bodyopen", "body_open", "lifeopen", "life_open",
            "hobbyopen", "hobby_open");

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        State.User self = st.users.get(r.s("self").trim());
        if ("profile".equals(act)) {
            String userid = r.s("user").trim();
            State.User u = st.users.get(userid.isEmpty() ? r.s("self").trim() : userid);
            if (u == null) return Page.result("none");
            return profile(st, u, self == null ? "" : self.userid);
        }
        if (self == null) return Page.result("none");
        Map<String, String> d = st.details(self.userid);
        String v = r.s(act);
        switch (act) {
            case "realname":
                if (v.trim().isEmpty()) return Page.result("invalid");
                self.profile.put("realname", v.trim());
                break;
            case "sex":
                if (!v.matches("[123]")) return Page.result("invalid");
                self.profile.put("sex", v);
                break;
            case "birth":
                if (!isDate(v)) return Page.result("invalid");
                self.profile.put("birth", v);
                break;
            case "region":
            case "origin": // both send the area id under "region"
                v = r.s("region").trim();
                if (!DicPage.isRegion(v)) return Page.result("invalid");
                d.put(act, v);
                break;
            case "bodyopen":
            case "lifeopen":
            case "hobbyopen":
                v = r.s("open");
                if (!v.matches("[012]")) return Page.result("invalid");
                d.put(OPENS.get(act), v);
                break;
            default:
                List<String> items = DicPage.items(act);
                if (TEXTS.contains(act)) {
                    d.put(act, v.trim());
                } else if (items == null || !d.containsKey(act)) {
                    return null;
                } else if (CHECKS.contains(act)) { // a comma list of items, "" for none
                    if (!v.isEmpty() && !items.containsAll(Arrays.asList(v.split(",")))) return Page.result("invalid");
                    d.put(act, v);
                } else { // one item of the picker
                    if (!items.contains(v)) return Page.result("invalid");
                    d.put(act, v);
                }
        }
        return Page.result("success");
    }

    private static boolean isDate(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return s.length() == 10 && f.parse(s) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    private static Map<String, Object> profile(State st, State.User u, String viewer) {
        Map<String, String> d = st.details(u.userid);
        boolean own = u.userid.equals(viewer);
        boolean family = !own && st.sameFamily(viewer, u.userid);
        Map<String, Object> m = Page.result("success");
        m.putAll(st.userMap(u));
        m.put("region", DicPage.regionPath(d.get("region")));
        m.put("origin", DicPage.regionPath(d.get("origin")));
        m.put("body_open", d.get("body_open"));
        m.put("life_open", d.get("life_open"));
        m.put("hobby_open", d.get("hobby_open"));
        Map<String, String> body = section(d, State.BODY_KEYS, own || sees(d.get("body_open"), family));
        m.put("blood", body.remove("blood"));
        m.put("body_profile", body);
        m.put("life_profile", section(d, State.LIFE_KEYS, own || sees(d.get("life_open"), family)));
        m.put("hobby_profile", section(d, State.HOBBY_KEYS, own || sees(d.get("hobby_open"), family)));
        return m;
    }

    /** Whether someone other than the user sees a section with that open setting. */
    private static boolean sees(String open, boolean family) {
        return "2".equals(open) || "1".equals(open) && family;
    }

    private static Map<String, String> section(Map<String, String> d, String[] keys, boolean shown) {
        Map<String, String> s = new LinkedHashMap<>();
        for (String k : keys) s.put(k, shown ? d.get(k) : "");
        return s;
    }
}
