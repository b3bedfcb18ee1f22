// Part of the stand-in for the app's HTTP backend: familynotice.aspx (a family's notices).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each act is for the members of family ("none" for an unknown user or family, "authority" for
 * anyone else). list {self,family,page,size} (NoticeActivity): the family's notices newest first,
 * page (from 1) of size of them, each noticeid, userid, user_rename (the poster's name in the
 * family, else their realname), time, cont; "none" when that page is empty. post {self,family,cont}
 * (NoticePublishActivity): a new notice ("invalid" without text), pushed to the other members as
 * notice_add. detail {self,family,notice} (receiver/ReceiverHelper on notice_add): that notice's
 * fields. delete {self,family,notice} (NoticeActivity), pushed to the members as notice_delete.
 * A notice not of the family is "none".
 */
public class FamilyNoticePage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        State.Family f = st.families.get(r.s("family").trim());
        if (f == null || st.users.get(self) == null) return Page.result("none");
        if (st.member(f.familyid, self) == null) return Page.result("authority");
        switch (act) {
            case "list": {
                int page = Math.max(1, Integer.parseInt(r.s("page").trim()));
                int size = Integer.parseInt(r.s("size").trim());
                List<Object> list = new ArrayList<>();
                int skip = (page - 1) * size;
                for (int i = st.notices.size() - 1; i >= 0 && list.size() < size; i--) {
                    State.Notice n = st.notices.get(i);
                    if (n.familyid.equals(f.familyid) && skip-- <= 0) list.add(fields(st, n));
                }
                if (list.isEmpty()) return Page.result("none");
                Map<String, Object> m = Page.result("success");
                m.put("list", list);
                return m;
            }
            case "post": {
                String cont = r.s("cont").trim();
                if (cont.isEmpty()) return Page.result("invalid");
                State.Notice n = new State.Notice();
                n.noticeid = st.newId("notice");
                n.familyid = f.familyid;
                n.userid = self;
                n.cont = cont;
                n.time = State.now();
                st.notices.add(n);
                st.pushNoticeAdd(f.familyid, n.noticeid, self);
                Map<String, Object> m = Page.result("success");
                m.put("noticeid", n.noticeid);
                return m;
            }
            case "detail":
            case "delete": {
                State.Notice n = st.notice(f.familyid, r.s("notice").trim());
                if (n == null) return Page.result("none");
                if ("delete".equals(act)) {
                    st.notices.remove(n);
                    st.pushNoticeDelete(f.familyid, n.noticeid);
                    return Page.result("success");
                }
                Map<String, Object> m = Page.result("success");
                m.putAll(fields(st, n));
                return m;
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> fields(State st, State.Notice n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("noticeid", n.noticeid);
        m.put("familyid", n.familyid);
        m.put("userid", n.userid);
        State.Member poster = st.member(n.familyid, n.userid);
        State.User u = st.users.get(n.userid);
        String name = poster == null ? "" : poster.rename;
        if (name.isEmpty() && u != null) name = u.profile.getOrDefault("realname", "");
        m.put("user_rename", name);
        m.put("time", n.time);
        m.put("cont", n.cont);
        return m;
    }
}
