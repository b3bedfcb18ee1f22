// Part of the stand-in for the app's HTTP backend: familycover.ashx (the picture at the top of a family's home page).
package backend;

import java.util.Map;

/**
 * Multipart: file part "cover", fields self and family. A member sets the family's cover; the
 * answer and later family replies carry it as cover and cover_800. "invalid" without the file,
 * "none" for a user who is no member of that family.
 */
public class CoverUpload implements Upload {
    @Override
    public Object handle(String name, Request r) {
        String family = r.s("family").trim();
        State.Family f = r.state.families.get(family);
        if (r.files.isEmpty() || !"cover".equals(r.files.get(0).name)) return Page.result("invalid");
        if (f == null || r.state.member(family, r.s("self").trim()) == null) return Page.result("none");
        String url = r.files.get(0).url;
        f.info.put("cover", url);
        f.info.put("cover_800", url);
        Map<String, Object> m = Page.result("success");
        m.put("cover", url);
        m.put("cover_800", url);
        return m;
    }
}
