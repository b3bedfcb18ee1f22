// Part of the stand-in for the app's HTTP backend: portraitbaby.ashx (a baby's picture).
package backend;

import java.util.Map;

/**
 * Multipart: file part "portrait", string parts self, family and, when editing, baby. A new baby's
 * picture waits under its portraitid for unitbaby.aspx baby_add; an existing baby's is set at once.
 */
public class BabyPortraitUpload implements Upload {
    @Override
    public Object handle(String name, Request r) {
        State st = r.state;
        String self = r.s("self").trim(), family = r.s("family").trim(), babyid = r.s("baby").trim();
        if (!st.users.containsKey(self)) return Page.result("none");
        State.Baby b = babyid.isEmpty() ? null : st.babies.get(babyid);
        if (r.files.isEmpty() || st.member(family, self) == null
                || (!babyid.isEmpty() && (b == null || !b.familyid.equals(family)))) {
            return Page.result("invalid");
        }
        String url = r.files.get(0).url;
        Map<String, Object> m = Page.result("success");
        m.put("portraitid", st.newId("portrait"));
        m.put("portrait", url);
        m.put("portrait_200", url);
        if (b != null) b.portrait = url;
        else st.babyPortraits.put((String) m.get("portraitid"), url);
        return m;
    }
}
