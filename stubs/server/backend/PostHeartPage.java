// Part of the stand-in for the app's HTTP backend: postheart.aspx (liking a post).
package backend;

import com.google.gson.JsonObject;

/**
 * heart {self, family, post} and cancel {self, family, post}, from CommonService: "none" for an
 * unknown post (or no like to take back), "authority" when the user may not see the post,
 * "exist" for a second like.
 */
public class PostHeartPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        State.Post p = st.posts.get(r.s("post").trim());
        switch (act) {
            case "heart":
                if (p == null || !st.users.containsKey(self)) return Page.result("none");
                if (!PostPage.visible(st, p, self)) return Page.result("authority");
                if (p.hearts.contains(self)) return Page.result("exist");
                p.hearts.add(self);
                return Page.result("success");
            case "cancel":
                if (p == null || !p.hearts.remove(self)) return Page.result("none");
                return Page.result("success");
            default:
                return null;
        }
    }
}
