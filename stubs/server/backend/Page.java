// Part of the stand-in for the app's HTTP backend: one *.aspx page, dispatching on its acts.
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One page (e.g. user.aspx). Return the reply object (Map or JsonObject); null means {"result":"fail"}. */
public interface Page {
    Object handle(String act, JsonObject data, Request r) throws Exception;

    /** A reply holding only "result"; callers add the entity's fields to it. */
    static Map<String, Object> result(String word) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", word);
        return m;
    }
}
