// Part of the stand-in for the app's HTTP backend: usermsg.aspx (requests to join or follow a family).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * join / follow {self,user,cont} (SearchJiayuanResultActivity, ApplyJiayuanActivity): asks the
 * family of user to take self in as a member or a follower. "self" when user is self or one of
 * self's family, "none" when user is unknown or has no family, "fail" when it cannot be (a member
 * of a family asking to join one, a follower asking to follow again). A pending request of the same
 * kind is renewed, not repeated; the family's members hear of it by push (msg).
 * list {self} (ShenQingXiaoXi): the requests to self's families, newest first, each with the
 * applicant's public fields. deal {self,family,msg} (ShenQingXiaoXi, ShenQingXXResultActivity): a
 * member approves; the applicant becomes a member or a follower (pushed as join or follow);
 * "dealed" once already approved.
 * delete {self,msg}: a member removes it.
 */
public class UserMsgPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        if (st.users.get(self) == null) return Page.result("none");
        switch (act) {
            case "join":
            case "follow":
                return ask(st, act, self, r.s("user").trim(), r.s("cont"));
            case "list": {
                List<Object> list = new ArrayList<>();
                for (int i = st.msgs.size() - 1; i >= 0; i--) {
                    State.Msg msg = st.msgs.get(i);
                    if (st.member(msg.familyid, self) == null) continue;
                    State.User u = st.users.get(msg.userid);
                    Map<String, Object> m = u == null ? new LinkedHashMap<>() : UserSearchPage.publicFields(st, u);
                    m.put("msgid", msg.msgid);
                    m.put("familyid", msg.familyid);
                    m.put("askfor", msg.askfor);
                    m.put("cont", msg.cont);
                    m.put("allowed", msg.allowed);
                    m.put("time", msg.time);
                    list.add(m);
                }
                Map<String, Object> m = Page.result("success");
                m.put("list", list);
                return m;
            }
            case "deal": {
                State.Msg msg = msg(st, r.s("msg").trim());
                if (msg == null) return Page.result("none");
                if (!msg.familyid.equals(r.s("family").trim()) || st.member(msg.familyid, self) == null) {
                    return Page.result("authority");
                }
                if (!"-1".equals(msg.allowed)) return Page.result("dealed");
                if ("join".equals(msg.askfor)) {
                    if (!st.familiesOfMember(msg.userid).isEmpty()) return Page.result("fail");
                    st.addMember(msg.familyid, msg.userid, "0");
                    st.pushJoin(msg.familyid, self);
                } else {
                    if (st.member(msg.familyid, msg.userid) != null) return Page.result("fail");
                    if (st.follow(msg.familyid, msg.userid) == null) st.addFollow(msg.familyid, msg.userid);
                    st.pushFollow(msg.familyid, msg.userid, self);
                }
                msg.allowed = "1";
                return Page.result("success");
            }
            case "delete": {
                State.Msg msg = msg(st, r.s("msg").trim());
                if (msg == null) return Page.result("none");
                if (st.member(msg.familyid, self) == null) return Page.result("authority");
                st.msgs.remove(msg);
                return Page.result("success");
            }
            default:
                return null;
        }
    }

    private static Object ask(State st, String askfor, String self, String user, String cont) {
        if (st.users.get(user) == null) return Page.result("none");
        if (user.equals(self)) return Page.result("self");
        List<State.Family> theirs = st.familiesOfMember(user);
        if (theirs.isEmpty()) return Page.result("none");
        State.Family f = theirs.get(0);
        if (st.member(f.familyid, self) != null) return Page.result("self");
        if ("join".equals(askfor) ? !st.familiesOfMember(self).isEmpty() : st.follow(f.familyid, self) != null) {
            return Page.result("fail");
        }
        State.Msg msg = null;
        for (State.Msg m : st.msgs) {
            if (m.familyid.equals(f.familyid) && m.userid.equals(self) && m.askfor.equals(askfor) && "-1".equals(m.allowed)) {
                msg = m;
            }
        }
        if (msg == null) {
            msg = new State.Msg();
            msg.msgid = st.newId("msg");
            msg.familyid = f.familyid;
            msg.userid = self;
            msg.askfor = askfor;
        } else {
            st.msgs.remove(msg);
        }
        msg.touser = user;
        msg.cont = cont;
        msg.time = State.now();
        st.msgs.add(msg);
        st.pushMsg(f.familyid);
        return Page.result("success");
    }

    private static State.Msg msg(State st, String msgid) {
        for (State.Msg m : st.msgs) if (m.msgid.equals(msgid)) return m;
        return null;
    }
}
