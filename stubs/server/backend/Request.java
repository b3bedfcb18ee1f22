// Part of the stand-in for the app's HTTP backend: what a page or upload handler gets per call.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {
    public final StubServer server;
    public final State state;
    /** Page or upload name, lower case, e.g. "user.aspx" or "portrait.ashx". */
    public final String name;
    public final String act;
    /** Decrypted `data` of a page call (empty for uploads). */
    public final JsonObject data;
    /** Plain string fields: the form (besides act/data) or the multipart string parts. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Stored file parts of an upload. */
    public final List<Multipart.Part> files = new ArrayList<>();
    /** e.g. http://127.0.0.1:8080/ as the client reached us. */
    public final String baseUrl;

    Request(StubServer server, String name, String act, JsonObject data, String baseUrl) {
        this.server = server;
        this.state = server.state();
        this.name = name;
        this.act = act;
        this.data = data == null ? new JsonObject() : data;
        this.baseUrl = baseUrl;
    }

    /** A field from data, else from params; "" when missing. */
    public String s(String key) {
        JsonElement e = data.get(key);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** URL under which a stored file (path relative to dataDir/files) is served. */
    public String fileUrl(String relPath) {
        return baseUrl + "files/" + relPath;
    }

    /**
     * The app builds `data` by string concatenation (no escaping), so parse leniently and fall back
     * to splitting "k":"v" pairs when a value holds a quote or a backslash.
     */
    static JsonObject parseData(String json) {
        if (json == null || json.trim().isEmpty()) return new JsonObject();
        try {
            JsonReader rd = new JsonReader(new StringReader(json));
            rd.setLenient(true);
            JsonElement e = JsonParser.parseReader(rd);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // fall through
        }
        JsonObject o = new JsonObject();
        String s = json.trim();
        if (s.startsWith("{")) s = s.substring(1);
        if (s.endsWith("}")) s = s.substring(0, s.length() - 1);
        s = s.trim();
        if (s.startsWith("\"")) s = s.substring(1);
        if (s.endsWith("\"")) s = s.substring(0, s.length() - 1);
        for (String pair : s.split("\",\"")) {
            int i = pair.indexOf("\":\"");
            if (i > 0) o.addProperty(pair.substring(0, i), pair.substring(i + 3));
        }
        return o;
    }
}
