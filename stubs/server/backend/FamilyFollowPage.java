// Part of the stand-in for the app's HTTP backend: familyfollow.aspx (following a family by its invite code, its followers).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * follow {self,invitecode} (CodeActivity, qrcode/ScanningViewActivity): the user follows the family
 * whose follow code it is. A wrong code is "invalid"; "exist" with status "member" for one of its
 * members, "follow" for a follower. The reply is the GuanZhuResult entity.
 * Family management: list {self,family} (GuanZhuChengYuanActivity,
 * TianJiaJinZhiActivity, YaoQingActivity) and delete {self,family,user} (BeizhuActivity: "none"
 * for someone who does not follow) are a member's acts ("authority" for anyone else); each
 * follower comes with the family's remark name for them. cancel {self,family}
 * (JTDetailSetActivity): self stops following ("authority" for a member of the family, "invalid"
 * for someone who does not follow it). An unknown family or user is "none".
 * members, "follow" for a follower. The reply is the GuanZhuResult entity. The members hear of it
 * by push (follow).
 */
public class FamilyFollowPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if (!"follow".equals(act)) return manage(act, r);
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

    // ---- family management

    /** A follower as the lists read it: the user's fields, rename the family's remark name for them. */
    static Map<String, Object> entry(State st, State.Follow f) {
        Map<String, Object> e = st.followMap(f);
        e.put("rename", st.followerRemarks.getOrDefault(f.familyid + ":" + f.userid, ""));
        return e;
    }

    private static Object manage(String act, Request r) {
        State st = r.state;
        String family = r.s("family").trim(), self = r.s("self").trim();
        if ("cancel".equals(act)) {
            if (st.families.get(family) == null || st.users.get(self) == null) return Page.result("none");
            if (st.member(family, self) != null) return Page.result("authority");
            State.Follow f = st.follow(family, self);
            if (f == null) return Page.result("invalid");
            st.unfollow(f);
            st.pushFollowDelete(family, self, self);
            return Page.result("success");
        }
        if (!"list".equals(act) && !"delete".equals(act)) return null;
        Object refused = FamilySettingPage.refuse(r);
        if (refused != null) return refused;
        if ("delete".equals(act)) {
            State.Follow f = st.follow(family, r.s("user").trim());
            if (f == null) return Page.result("none");
            st.unfollow(f);
            st.pushFollowDelete(family, f.userid, self);
            return Page.result("success");
        }
        List<Object> list = new ArrayList<>();
        for (State.Follow f : st.followersOf(family)) list.add(entry(st, f));
        Map<String, Object> reply = Page.result("success");
        reply.put("list", list);
        return reply;
    }
}
