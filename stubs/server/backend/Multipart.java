// Part of the stand-in for the app's HTTP backend: a small multipart/form-data parser for uploads.
package backend;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Multipart {
    private Multipart() {
    }

    public static final class Part {
        public String name;
        /** null for a plain string part. */
        public String filename;
        public String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] content;
        /** Set by the server once a file part is stored: path under dataDir/files and its URL. */
        public String stored;
        public String url;

        public boolean isFile() {
            return filename != null;
        }

        /** The content as text, in the part's charset (UTF-8 when none is named). */
        public String text() {
            Charset cs = StandardCharsets.UTF_8;
            String p = param(contentType, "charset");
            if (p != null) {
                try {
                    cs = Charset.forName(p);
                } catch (RuntimeException ignored) {
                    // keep UTF-8
                }
            }
            return new String(content, cs);
        }
    }

    /** Splits a multipart body on its boundary; binary content is kept byte for byte. */
    public static List<Part> parse(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null || body == null) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int hdrEnd = indexOf(body, blank, pos);
            if (hdrEnd < 0) break;
            int end = indexOf(body, next, hdrEnd + 4);
            if (end < 0) break;
            Part p = new Part();
            for (String line : new String(body, pos, hdrEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) p.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
            String cd = p.headers.getOrDefault("content-disposition", "");
            p.name = param(cd, "name");
            p.filename = param(cd, "filename");
            p.contentType = p.headers.get("content-type");
            p.content = Arrays.copyOfRange(body, hdrEnd + 4, end);
            parts.add(p);
            pos = end + 2; // at the next "--boundary"
        }
        return parts;
    }

    /** A `key=value` parameter of a header value such as `form-data; name="x"; filename="y"`. */
    static String param(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
