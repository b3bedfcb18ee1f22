// Part of the stand-in for the app's HTTP backend: familyfollow.aspx (following a family by its invite code).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * follow {self,invitecode} (CodeActivity, qrcode/ScanningViewActivity): the user follows the family
 * whose follow code it is. A wrong code is "invalid"; "exist" with status "member" for one of its
 * members, "follow" for a follower. The reply is the GuanZhuResult entity. The members hear of it
 * by push (follow).
 */
public class FamilyFollowPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if (!"follow".equals(act)) return null;
        State st = r.state;
        String self = r.s("self").trim();
        if (st.users.get(self) == null) return Page.result("none");
        State.Family f = st.familyByInfo("invite_follow_code", r.s("invitecode").trim());
        if (f == null) return Page.result("invalid");
        boolean member = st.member(f.familyid, self) != null;
        if (member || st.follow(f.familyid, self) != null) {
            Map<String, Object> m = Page.result("exist");
            m.put("status", member ? "member" : "follow");
            return m;
        }
        st.addFollow(f.familyid, self);
        st.pushFollow(f.familyid, self, self);
        Map<String, Object> m = Page.result("success");
        m.put("familyid", f.familyid);
        m.put("name", f.info.getOrDefault("name", ""));
        m.put("badge_200", f.info.getOrDefault("badge_200", ""));
        return m;
    }
}
