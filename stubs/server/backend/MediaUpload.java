// Part of the stand-in for the app's HTTP backend: unitphoto.ashx and unitvideo.ashx (album uploads).
package backend;

import java.util.Map;

/**
 * Multipart, fields self and family (a member of it). unitphoto.ashx: file part "photo", answers
 * photoid, photo, photo_small. unitvideo.ashx: file part "video" with its thumbnail "img" (the
 * photo uploader of MyService sends none) and playtime; answers videoid, video, img_square.
 * "invalid" without the file, "none" for a user who is no member of that family. The upload waits
 * for unitphoto.aspx / unitvideo.aspx add (or a post) to be shown.
 */
public class MediaUpload implements Upload {
    private final String kind;

    public MediaUpload(String kind) {
        this.kind = kind;
    }

    @Override
    public Object handle(String name, Request r) {
        State st = r.state;
        Multipart.Part file = null, img = null;
        for (Multipart.Part p : r.files) {
            if (kind.equals(p.name)) file = p;
            if ("img".equals(p.name)) img = p;
        }
        if (file == null) return Page.result("invalid");
        State.Media x = new State.Media();
        x.familyid = r.s("family").trim();
        x.userid = r.s("self").trim();
        if (st.member(x.familyid, x.userid) == null) return Page.result("none");
        x.id = st.newId(kind);
        x.time = State.now();
        x.url = file.url;
        x.small = kind.equals("photo") ? file.url : img == null ? "" : img.url;
        x.playtime = r.s("playtime");
        (kind.equals("photo") ? st.photos : st.videos).put(x.id, x);
        Map<String, Object> m = Page.result("success");
        m.put(kind + "id", x.id);
        m.put("url", x.url);
        m.put(kind, x.url);
        m.put(kind.equals("photo") ? "photo_small" : "img_square", x.small);
        return m;
    }
}
