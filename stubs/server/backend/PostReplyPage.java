// Part of the stand-in for the app's HTTP backend: postreply.aspx (answers under a post).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * reply {self, family, post, replyuser ("0" or the user answered), cont} answers the new replyid;
 * delete {self, family, reply}. "none" for an unknown post or reply, "invalid" for no text or an
 * unknown user answered, "authority" when the user may not see the post, is banned from posting
 * in its family, or deletes another's reply.
 */
public class PostReplyPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        switch (act) {
            case "reply": {
                State.Post p = st.posts.get(r.s("post").trim());
                if (p == null || !st.users.containsKey(self)) return Page.result("none");
                String to = r.s("replyuser").trim(), cont = r.s("cont").trim();
                if (to.isEmpty()) to = "0";
                if (cont.isEmpty() || !"0".equals(to) && !st.users.containsKey(to)) return Page.result("invalid");
                if (!PostPage.visible(st, p, self) || st.postBanned(p.familyid, self)) {
                    return Page.result("authority");
                }
                State.Reply x = new State.Reply();
                x.replyid = st.newId("reply");
                x.postid = p.postid;
                x.userid = self;
                x.reply_userid = to;
                x.cont = cont;
                x.time = State.now();
                st.replies.put(x.replyid, x);
                Map<String, Object> m = Page.result("success");
                m.put("replyid", x.replyid);
                return m;
            }
            case "delete": {
                State.Reply x = st.replies.get(r.s("reply").trim());
                if (x == null) return Page.result("none");
                if (!x.userid.equals(self)) return Page.result("authority");
                st.replies.remove(x.replyid);
                return Page.result("success");
            }
            default:
                return null;
        }
    }
}
