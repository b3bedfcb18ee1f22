// Part of the stand-in for the app's HTTP backend: feedback.aspx (what users tell the makers).
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * feedback {self, system, version, cont}: keeps the text with who sent it, from what and when
 * (State.feedback). "none" for an unknown self, "invalid" for an empty text.
 */
public class FeedbackPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if (!"feedback".equals(act)) return null;
        State st = r.state;
        State.User u = st.users.get(r.s("self").trim());
        if (u == null) return Page.result("none");
        String cont = r.s("cont");
        if (cont.trim().isEmpty()) return Page.result("invalid");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("userid", u.userid);
        f.put("system", r.s("system"));
        f.put("version", r.s("version"));
        f.put("cont", cont);
        f.put("time", State.now());
        st.feedback.add(f);
        return Page.result("success");
    }
}
