// Part of the stand-in for the app's HTTP backend: portrait.ashx (a user's picture).
package backend;

import java.util.Map;

/** Multipart: file part "portrait", string part "self". Sets the user's portrait and answers its URLs. */
public class PortraitUpload implements Upload {
    @Override
    public Object handle(String name, Request r) {
        State.User u = r.state.users.get(r.s("self").trim());
        if (u == null || r.files.isEmpty()) return Page.result("fail");
        String url = r.files.get(0).url;
        u.profile.put("portrait", url);
        u.profile.put("portrait_200", url);
        Map<String, Object> m = Page.result("success");
        m.put("portraitid", r.files.get(0).stored);
        m.put("portrait", url);
        m.put("portrait_200", url);
        return m;
    }
}
