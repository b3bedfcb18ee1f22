// Part of the stand-in for the app's HTTP backend: usersearch.aspx (finding users by mobile number).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mobile_one {self,mobile} (SearchJiayuanActivity): the registered user with that number (the
 * SearchJiayuan entity), else "none". mobile_list {self,mobiles,names} (contact/ContactActivity:
 * comma lists of the address book): the registered users among those numbers (list[] of
 * JiaYuanContact.Tongxujiayuan, name = their realname), "none" when there is none.
 */
public class UserSearchPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        switch (act) {
            case "mobile_one": {
                State.User u = st.userByMobile(r.s("mobile").trim());
                if (u == null) return Page.result("none");
                Map<String, Object> m = Page.result("success");
                m.putAll(publicFields(st, u));
                return m;
            }
            case "mobile_list": {
                Set<String> mobiles = new LinkedHashSet<>();
                for (String s : r.s("mobiles").split(",")) mobiles.add(s.trim());
                List<Object> list = new ArrayList<>();
                for (String mobile : mobiles) {
                    State.User u = st.userByMobile(mobile);
                    if (u == null) continue;
                    Map<String, Object> m = publicFields(st, u);
                    m.put("name", u.profile.getOrDefault("realname", ""));
                    list.add(m);
                }
                if (list.isEmpty()) return Page.result("none");
                Map<String, Object> m = Page.result("success");
                m.put("list", list);
                return m;
            }
            default:
                return null;
        }
    }

    /** What others may see of a user: userid, mobile, realname, sex, region, portraits. */
    static Map<String, Object> publicFields(State st, State.User u) {
        Map<String, Object> m = st.userMap(u);
        m.putIfAbsent("region", "");
        return m;
    }
}
