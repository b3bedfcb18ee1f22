// Part of the stand-in for the app's HTTP backend: refresh.aspx (the user's families).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** family_list {self}: the AboutMyFamily entity; "none" when the user belongs to and follows no family. */
public class RefreshPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if ("user_some".equals(act)) return userSome(r); // ---- chat, below
        if (!"family_list".equals(act)) return null;
        State st = r.state;
        String self = r.s("self").trim();
        if (self.isEmpty()) return Page.result("invalid");
        List<State.Family> mine = st.familiesOfMember(self);
        List<State.Family> followed = st.familiesFollowed(self);
        if (mine.isEmpty() && followed.isEmpty()) return Page.result("none");

        Map<String, Object> m = Page.result("success");
        m.put("userid", self);
        State.Member first = mine.isEmpty() ? null : st.member(mine.get(0).familyid, self);
        m.put("iscreater", first != null && "1".equals(first.iscreater) ? "1" : "0");
        m.put("isbaby", "0");
        List<Object> my = new ArrayList<>();
        for (State.Family f : mine) my.add(st.familyMap(f));
        List<Object> fl = new ArrayList<>();
        for (State.Family f : followed) {
            Map<String, Object> fm = st.familyMap(f);
            fm.put("rename", st.follow(f.familyid, self).rename); // the follower's own name for it
            fl.add(fm);
        }
        m.put("list_my", my);
        m.put("follow_list", fl);
        m.put("list_follow", fl);
        return m;
    }

    // ---- chat: user_some {self, users (comma ids)}: a Netable with list[] of those users' public
    // fields (chat/MyParticipantStatusListener, for a newcomer to a living room); invalid: no such
    // self; none: none of the ids is a user.
    private Object userSome(Request r) {
        State st = r.state;
        if (!st.users.containsKey(r.s("self").trim())) return Page.result("invalid");
        List<Object> list = new ArrayList<>();
        for (String id : r.s("users").split(",")) {
            State.User u = st.users.get(id.trim());
            if (u != null) list.add(st.userMap(u));
        }
        if (list.isEmpty()) return Page.result("none");
        Map<String, Object> m = Page.result("success");
        m.put("list", list);
        return m;
    }
}
