// Part of the stand-in for the app's HTTP backend: familybadge.ashx (a family's badge picture).
package backend;

import java.util.Map;

/**
 * Multipart: file part "badge", string parts "self" and, for an existing family, "family".
 * Without a family (CreatJiaTingActivity) the picture is only stored: its badgeid goes on to
 * family.aspx create. With one (WanshanActivity) it becomes that family's badge at once.
 */
public class BadgeUpload implements Upload {
    @Override
    public Object handle(String name, Request r) {
        State st = r.state;
        String self = r.s("self").trim(), family = r.s("family").trim();
        if (st.users.get(self) == null || r.files.isEmpty()) return Page.result("fail");
        String url = r.files.get(0).url;
        if (!family.isEmpty()) {
            State.Family f = st.families.get(family);
            if (f == null) return Page.result("none");
            if (st.member(family, self) == null) return Page.result("authority");
            f.info.put("badge", url);
            f.info.put("badge_200", url);
        }
        Map<String, Object> m = Page.result("success");
        m.put("badgeid", r.files.get(0).stored);
        m.put("badge", url);
        m.put("badge_200", url);
        return m;
    }
}
