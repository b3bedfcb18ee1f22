// Part of the stand-in for the app's HTTP backend: familysetting.aspx (the followers a family bars from its living room or posts).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts of a member of the family (anyone else gets "authority", an unknown family or user "none"):
 * forbid_check {self,family,user} (BeizhuActivity): forbid_chat and forbid_post of one follower,
 * "1" barred, "-1" not ("none" for someone who does not follow the family);
 * forbid_chat_list / forbid_post_list {self,family} (JinZhiActivity): the barred followers, "none"
 * for none; forbid_chat_add / forbid_post_add {self,family,users} (BeizhuActivity,
 * TianJiaJinZhiActivity: one id or a comma list) bars them, "invalid" unless all follow the family;
 * forbid_chat_delete / forbid_post_delete {self,family,users} lifts the bars. A follow that ends
 * ends its bars (State.unfollow); post.aspx asks State.postBanned.
 */
public class FamilySettingPage implements Page {
    private static final Pattern ACT = Pattern.compile("forbid_(chat|post)_(list|add|delete)");

    /**
     * null when self is a member of the family sent under "family"; else the reply: "none" for an
     * unknown family or user, "authority" for anyone else.
     */
    static Object refuse(Request r) {
        State.Family f = r.state.families.get(r.s("family").trim());
        String self = r.s("self").trim();
        if (f == null || r.state.users.get(self) == null) return Page.result("none");
        return r.state.member(f.familyid, self) == null ? Page.result("authority") : null;
    }

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        Matcher k = ACT.matcher(act);
        if (!k.matches() && !"forbid_check".equals(act)) return null;
        Object refused = refuse(r);
        if (refused != null) return refused;
        State st = r.state;
        String family = r.s("family").trim();
        if ("forbid_check".equals(act)) {
            String user = r.s("user").trim();
            if (st.follow(family, user) == null) return Page.result("none");
            Map<String, Object> m = Page.result("success");
            m.put("userid", user);
            m.put("familyid", family);
            m.put("forbid_chat", st.bans("chat", family).contains(user) ? "1" : "-1");
            m.put("forbid_post", st.bans("post", family).contains(user) ? "1" : "-1");
            return m;
        }
        Set<String> barred = st.bans(k.group(1), family);
        if ("list".equals(k.group(2))) {
            List<Object> list = new ArrayList<>();
            for (State.Follow f : st.followersOf(family)) {
                if (barred.contains(f.userid)) list.add(FamilyFollowPage.entry(st, f));
            }
            if (list.isEmpty()) return Page.result("none");
            Map<String, Object> m = Page.result("success");
            m.put("list", list);
            return m;
        }
        List<String> users = new ArrayList<>();
        for (String id : r.s("users").split(",")) {
            if (!id.trim().isEmpty()) users.add(id.trim());
        }
        if (users.isEmpty()) return Page.result("invalid");
        if ("add".equals(k.group(2))) {
            for (String id : users) {
                if (st.follow(family, id) == null) return Page.result("invalid");
            }
            barred.addAll(users);
        } else {
            barred.removeAll(users);
        }
        return Page.result("success");
    }
}
