// Part of the stand-in for the app's HTTP backend: chatfile.ashx (a chat picture, voice clip or video).
package backend;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/**
 * Multipart: file part "file", string parts "self" and "family" (chat/SendService). Keeps the file
 * under files/homechat/ (the app tells a media message from text by "homechat" in its URL and by
 * the name's ending: .jpg/.png/..., .amr, .mp4) and answers {result, url}. invalid: no such user;
 * authority: not a member of that family; fail: no file.
 */
public class ChatFileUpload implements Upload {
    @Override
    public Object handle(String name, Request r) throws Exception {
        String self = r.s("self").trim();
        if (!r.state.users.containsKey(self)) return Page.result("invalid");
        if (r.state.member(r.s("family").trim(), self) == null) return Page.result("authority");
        if (r.files.isEmpty()) return Page.result("fail");
        Multipart.Part p = r.files.get(0);
        File root = new File(r.server.dataDir(), "files");
        String rel = "homechat/" + p.stored;
        File to = new File(root, rel);
        to.getParentFile().mkdirs();
        Files.move(new File(root, p.stored).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Map<String, Object> m = Page.result("success");
        m.put("url", r.fileUrl(rel));
        return m;
    }
}
