// Part of the stand-in for the app's HTTP backend: familymember.aspx (joining a family by its invite code).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * join {self,invitecode} (CodeActivity, qrcode/ScanningViewActivity): the family whose join code it
 * is takes the user in. A wrong code is "invalid"; a member of that family gets "exist", a member
 * of another "family" (a user belongs to one family). The reply is the JoinJiaYuanResult entity.
 * The members hear of it by push (join).
 */
public class FamilyMemberPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if (!"join".equals(act)) return null;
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
}
