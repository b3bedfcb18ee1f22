// Part of the stand-in for the app's HTTP backend: usersetting.aspx (a user's notification toggles).
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Map;

/**
 * setting {self}: msg_alert, msg_sound, msg_shock, post_alert ("1" on, "-1" off; all on at first),
 * as UserMessageSetActivity reads them. msg_alert / msg_sound / msg_shock / post_alert {self, open}
 * sets that toggle to open ("1" or "-1", else "invalid"). "none" for an unknown self.
 */
public class SettingPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        boolean toggle = Arrays.asList(State.SETTING_KEYS).contains(act);
        if (!toggle && !"setting".equals(act)) return null;
        State.User u = st.users.get(r.s("self").trim());
        if (u == null) return Page.result("none");
        Map<String, String> s = st.settings(u.userid);
        if (toggle) {
            String open = r.s("open");
            if (!open.equals("1") && !open.equals("-1")) return Page.result("invalid");
            s.put(act, open);
            return Page.result("success");
        }
        Map<String, Object> m = Page.result("success");
        m.putAll(s);
        return m;
    }
}
