// Part of the stand-in for the app's HTTP backend: the HTTP server, routing, DES wrapping, files, SMS codes.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.melsatix.he.utils.DES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes: POST/GET /v1/<page>.aspx (form act + DES data) -> a {@link Page};
 * POST /<name>.ashx (multipart) -> files stored under dataDir/files, then an {@link Upload};
 * GET /files/... -> the stored files, then those shipped under stubs/server/files.
 * GET /push?alias=... -> the push payloads waiting for that alias (plain JSON).
 * Every page or upload reply is DES-encrypted JSON.
 */
public final class StubServer {
    public static final String DES_KEY = "YOUR_DES_KEY";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final State state = new State();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final boolean quiet = Boolean.getBoolean("stub.quiet");
    /** Plain files shipped with the server (the user-agreement page), served under /files/ too. */
    private static final File SHIPPED = new File("stubs/server/files");

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        page("user.aspx", new UserPage());
        page("refresh.aspx", new RefreshPage());
        upload("portrait.ashx", new PortraitUpload());
        // families
        page("family.aspx", new FamilyPage());
        page("familymember.aspx", new FamilyMemberPage());
        page("familyfollow.aspx", new FamilyFollowPage());
        page("usermsg.aspx", new UserMsgPage());
        page("usersearch.aspx", new UserSearchPage());
        upload("familybadge.ashx", new BadgeUpload());
        // profile and settings
        page("userprofile.aspx", new ProfilePage());
        page("usersetting.aspx", new SettingPage());
        page("dic.aspx", new DicPage());
        page("feedback.aspx", new FeedbackPage());
        // babies
        page("unitbaby.aspx", new BabyPage());
        upload("portraitbaby.ashx", new BabyPortraitUpload());
        // feed
        page("post.aspx", new PostPage());
        page("postheart.aspx", new PostHeartPage());
        page("postreply.aspx", new PostReplyPage());
        // home page, photos and videos
        page("unit.aspx", new UnitPage());
        page("unitphoto.aspx", new MediaPage("photo"));
        page("unitvideo.aspx", new MediaPage("video"));
        upload("unitphoto.ashx", new MediaUpload("photo"));
        upload("unitvideo.ashx", new MediaUpload("video"));
        upload("familycover.ashx", new CoverUpload());
        // chat
        page("chat.aspx", new ChatPage());
        upload("chatfile.ashx", new ChatFileUpload());
        // family management
        page("familyaddress.aspx", new FamilyAddressPage());
        page("familysetting.aspx", new FamilySettingPage());
        // notices (the push queue's endpoint is GET /push)
        page("familynotice.aspx", new FamilyNoticePage());

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port, File dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Closes the port, keeping the state and files, as when the network goes away. */
    public void pause() {
        http.stop(0);
    }

    /** Opens the same port again after pause(). */
    public void resume() throws IOException {
        HttpServer h = HttpServer.create(http.getAddress(), 0);
        h.createContext("/", this::serve);
        h.setExecutor(pool);
        h.start();
        http = h;
    }

    public State state() {
        return state;
    }

    public File dataDir() {
        return dataDir;
    }

    /** Registers (or replaces) a page by its file name, e.g. "family.aspx". */
    public void page(String name, Page p) {
        pages.put(name.toLowerCase(Locale.ROOT), p);
    }

    /** The page registered under that name, or null (family.aspx reads the dictionary of dic.aspx). */
    public Page page(String name) {
        return pages.get(name.toLowerCase(Locale.ROOT));
    }

    /** Registers an upload handler by its file name, e.g. "familybadge.ashx". */
    public void upload(String name, Upload u) {
        uploads.put(name.toLowerCase(Locale.ROOT), u);
    }

    /** The newest SMS code made for that number, or null. */
    public String lastCode(String mobile) {
        synchronized (state) {
            return state.lastCodes.get(mobile);
        }
    }

    // ---- SMS codes: written to stdout and dataDir/sms.log, no gateway

    /** Makes a 6-digit code for purpose+mobile and "sends" it; false when it could not be written. */
    public boolean sendCode(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        String line = "SMS code for " + mobile + ": " + code;
        System.out.println(line);
        try (Writer w = new FileWriter(new File(dataDir, "sms.log"), StandardCharsets.UTF_8, true)) {
            w.write(line + "\n");
        } catch (IOException e) {
            return false;
        }
        state.codes.put(purpose + ":" + mobile, code);
        state.lastCodes.put(mobile, code);
        return true;
    }

    /** True when code is the pending one for purpose+mobile; it is then used up. */
    public boolean checkCode(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        if (code == null || !code.equals(state.codes.get(key))) return false;
        state.codes.remove(key);
        return true;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (last.endsWith(".aspx")) {
                servePage(ex, last);
            } else if (last.endsWith(".ashx")) {
                serveUpload(ex, last);
            } else if (path.equals("/push")) {
                servePush(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void servePage(HttpExchange ex, String name) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ct == null || ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), form);
        }
        String act = form.getOrDefault("act", "");
        String plain = "";
        String data = form.get("data");
        if (data != null && !data.isEmpty()) {
            try {
                plain = DES.decryptDES(data, DES_KEY);
            } catch (Exception e) {
                log("cannot decrypt data of " + name + " " + act + ": " + e);
            }
        }
        Request r = new Request(this, name, act, Request.parseData(plain), baseUrl(ex));
        form.forEach((k, v) -> {
            if (!k.equals("act") && !k.equals("data")) r.params.put(k, v);
        });
        Object reply = dispatch(pages.get(name) == null ? null : () -> pages.get(name).handle(act, r.data, r));
        log(name + " " + act + " " + plain + " -> " + reply);
        reply(ex, reply);
    }

    /**
     * The push service's side: GET /push?alias=<alias> answers the alias's waiting
     * payloads as a plain JSON array and takes them off the queue (the PushManager stand-in polls it).
     */
    private void servePush(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        String json;
        synchronized (state) {
            json = GSON.toJson(state.takePushes(q.getOrDefault("alias", "")));
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void serveUpload(HttpExchange ex, String name) throws Exception {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        List<Multipart.Part> parts = Multipart.parse(ex.getRequestBody().readAllBytes(), ct);
        Request r = new Request(this, name, "", null, baseUrl(ex));
        String dir = name.substring(0, name.length() - ".ashx".length());
        for (Multipart.Part p : parts) {
            if (p.isFile()) {
                String rel = dir + "/" + state.newId("file") + "_" + safeName(p.filename);
                File f = new File(new File(dataDir, "files"), rel);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), p.content);
                p.stored = rel;
                p.url = r.fileUrl(rel);
                r.files.add(p);
            } else if (p.name != null) {
                r.params.put(p.name, p.text());
            }
        }
        Upload u = uploads.get(name);
        Object reply = dispatch(() -> (u != null ? u : (Upload) this::storedOnly).handle(name, r));
        log(name + " " + r.params + " files=" + r.files.size() + " -> " + reply);
        reply(ex, reply);
    }

    /** Default upload answer: success with each file's URL under its field name (and _200/_800 sizes). */
    private Object storedOnly(String name, Request r) {
        if (r.files.isEmpty()) return Page.result("fail");
        Map<String, Object> m = Page.result("success");
        m.put("url", r.files.get(0).url);
        for (Multipart.Part p : r.files) {
            m.putIfAbsent(p.name, p.url);
            m.putIfAbsent(p.name + "_200", p.url);
            m.putIfAbsent(p.name + "_800", p.url);
        }
        return m;
    }

    private interface Call {
        Object run() throws Exception;
    }

    /** Runs a handler under the state lock; unknown page/act or an error gives {"result":"fail"}. */
    private Object dispatch(Call c) {
        if (c == null) return Page.result("fail");
        try {
            Object o;
            synchronized (state) {
                o = c.run();
            }
            return o == null ? Page.result("fail") : o;
        } catch (Exception e) {
            e.printStackTrace();
            return Page.result("fail");
        }
    }

    private void reply(HttpExchange ex, Object reply) throws Exception {
        String json = reply instanceof JsonObject ? reply.toString() : GSON.toJson(reply);
        byte[] out = DES.encryptDES(json, DES_KEY).getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "text/plain; charset=utf-8", out);
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        for (File dir : new File[] {new File(dataDir, "files"), SHIPPED}) {
            Path root = dir.toPath().toAbsolutePath().normalize();
            Path p = root.resolve(URLDecoder.decode(rel, StandardCharsets.UTF_8)).normalize();
            if (p.startsWith(root) && Files.isRegularFile(p)) {
                String type = Files.probeContentType(p);
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String safeName(String name) {
        String n = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        n = n.replaceAll("[^A-Za-z0-9._-]", "_");
        return n.isEmpty() || n.startsWith(".") ? "file" + n : n;
    }

    private void log(String s) {
        if (!quiet) System.out.println("[stub] " + s);
    }

    /** java backend.StubServer [port=8080] [dataDir=target/stub-data] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "target/stub-data");
        StubServer s = start(port, dir);
        String base = "http://127.0.0.1:" + s.port() + "/";
        System.out.println("stub backend running, data in " + dir.getAbsolutePath());
        System.out.println("  -Dhe.web_ip=" + base + "v1/");
        System.out.println("  -Dhe.up_ip=" + base);
        System.out.println("  -Dhe.saoyisao_ip=" + base);
        System.out.println("  -Dhe.user_xy=" + base + "files/protocol.html");
        System.out.println("  -Dhe.push_ip=" + base);
        System.out.println("  files: " + base + "files/...   SMS codes: " + new File(dir, "sms.log").getAbsolutePath());
        Thread.currentThread().join();
    }
}
