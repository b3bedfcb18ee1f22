// Part of the stand-in for the app's HTTP backend: familymember.aspx (joining a family by its invite code, its members).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * join {self,invitecode} (CodeActivity, qrcode/ScanningViewActivity): the family whose join code it
 * is takes the user in. A wrong code is "invalid"; a member of that family gets "exist", a member
 * of another "family" (a user belongs to one family). The reply is the JoinJiaYuanResult entity.
 * Of a member of the family (anyone else gets "authority", an unknown family or user
 * "none"): list {self,family} (JiaTingSetting, GuanZhuChengYuanActivity): the members, each with
 * the family's remark name for them (isbaby "-1"), then the family's babies (isbaby "1", rename the
 * petname; GuanZhuChengYuanActivity opens a baby's page for them); withdraw {self,family} (JiaTingSetting, BeizhuActivity): self
 * leaves, not the creator ("authority": the creator dismisses the family); delete
 * {self,family,user} (BeizhuActivity): the creator removes another member ("authority" for anyone
 * else, "none" for someone who is not a member).
 * The members hear of it by push (join).
 */
public class FamilyMemberPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if (!"join".equals(act)) return manage(act, r);
        State st = r.state;
        String self = r.s("self").trim();
        if (st.users.get(self) == null) return Page.result("none");
        State.Family f = st.familyByInfo("invite_join_code", r.s("invitecode").trim());
        if (f == null) return Page.result("invalid");
        if (st.member(f.familyid, self) != null) return Page.result("exist");
        if (!st.familiesOfMember(self).isEmpty()) return Page.result("family");
        State.Member m = st.addMember(f.familyid, self, "0");
        st.pushJoin(f.familyid, self);
        Map<String, Object> reply = FamilyPage.familyReply(f, "success");
        reply.put("userid", self);
        reply.put("iscreater", m.iscreater);
        reply.put("jointime", m.join_time);
        return reply;
    }

    // ---- family management

    private static Object manage(String act, Request r) {
        if (!List.of("list", "withdraw", "delete").contains(act)) return null;
        Object refused = FamilySettingPage.refuse(r);
        if (refused != null) return refused;
        State st = r.state;
        String family = r.s("family").trim();
        State.Member me = st.member(family, r.s("self").trim());
        if ("list".equals(act)) {
            List<Object> list = new ArrayList<>();
            for (State.Member m : st.membersOf(family)) {
                Map<String, Object> e = st.memberMap(m);
                e.put("isbaby", "-1");
                list.add(e);
            }
            for (State.Baby b : st.babies.values()) { // the family's babies, by their babyid as userid
                if (!b.familyid.equals(family)) continue;
                list.add(Map.of("userid", b.babyid, "familyid", family, "isbaby", "1", "iscreater", "0",
                        "rename", b.petname, "realname", b.realname, "portrait_200", b.portrait));
            }
            Map<String, Object> reply = Page.result("success");
            reply.put("list", list);
            return reply;
        }
        if ("withdraw".equals(act)) {
            if ("1".equals(me.iscreater)) return Page.result("authority");
            st.members.remove(me);
            st.pushWithdraw(family);
            return Page.result("success");
        }
        State.Member other = st.member(family, r.s("user").trim());
        if (!"1".equals(me.iscreater) || other == me) return Page.result("authority");
        if (other == null) return Page.result("none");
        st.members.remove(other);
        st.pushWithdraw(family);
        return Page.result("success");
    }
}
