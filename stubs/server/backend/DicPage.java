// Part of the stand-in for the app's HTTP backend: dic.aspx (regions and the items of the profile pickers).
package backend;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * area / region {parent}: the regions under parent ("0" = the provinces), three levels, from
 * dic/area.txt. Each entry carries both forms its callers read: area, areaid (UserLocationActivity,
 * 2, 4) and region, regionid, children (ShengshiActivity, UserLocationActivity3: how many regions
 * lie below, "0" for a district). "none" when nothing lies below parent.
 * Any other act {}: the items of that dictionary from dic/items.txt (UserRadioActivity,
 * UserCheckActivity), as items[].
 */
public class DicPage implements Page {

    static final class Region {
        final String id, name;
        final Region parent;
        final List<Region> children = new ArrayList<>();

        Region(String id, String name, Region parent) {
            this.id = id;
            this.name = name;
            this.parent = parent;
        }
    }

    private static final Map<String, Region> REGIONS = new LinkedHashMap<>();
    private static final List<Region> TOP = new ArrayList<>();
    private static final Map<String, List<String>> ITEMS = new LinkedHashMap<>();

    static {
        try {
            Region[] levels = new Region[3];
            for (String line : lines("area.txt")) {
                int depth = 0;
                while (line.charAt(depth) == '\t') depth++;
                String[] f = line.trim().split(" ", 2);
                Region r = new Region(f[0], f[1], depth == 0 ? null : levels[depth - 1]);
                (r.parent == null ? TOP : r.parent.children).add(r);
                REGIONS.put(r.id, r);
                levels[depth] = r;
            }
            for (String line : lines("items.txt")) {
                int eq = line.indexOf('=');
                ITEMS.put(line.substring(0, eq).trim(), Arrays.asList(line.substring(eq + 1).trim().split(",")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the dictionaries under dic/", e);
        }
    }

    /** Non-empty, non-comment lines of a file under dic/ on the class path. */
    private static List<String> lines(String name) throws IOException {
        List<String> l = new ArrayList<>();
        try (InputStream in = DicPage.class.getResourceAsStream("/dic/" + name)) {
            if (in == null) throw new IOException("dic/" + name + " is not on the class path");
            BufferedReader rd = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = rd.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) l.add(line);
            }
        }
        return l;
    }

    /** True when id names a region. */
    static boolean isRegion(String id) {
        return REGIONS.containsKey(id);
    }

    /** The names from the province down to that region, joined by spaces ("广东省 深圳市"); "" when unknown. */
    static String regionPath(String id) {
        String path = "";
        for (Region r = REGIONS.get(id); r != null; r = r.parent) {
            path = path.isEmpty() ? r.name : r.name + " " + path;
        }
        return path;
    }

    /** The items of a dictionary, or null when there is no such dictionary. */
    static List<String> items(String dictionary) {
        return ITEMS.get(dictionary);
    }

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if ("area".equals(act) || "region".equals(act)) {
            String parent = r.s("parent").trim();
            Region p = REGIONS.get(parent);
            List<Region> below = "0".equals(parent) ? TOP : p == null ? new ArrayList<>() : p.children;
            if (below.isEmpty()) return Page.result("none");
            List<Object> list = new ArrayList<>();
            for (Region x : below) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("area", x.name);
                e.put("areaid", x.id);
                e.put("region", x.name);
                e.put("regionid", x.id);
                e.put("children", Integer.toString(x.children.size()));
                list.add(e);
            }
            Map<String, Object> m = Page.result("success");
            m.put("list", list);
            return m;
        }
        List<String> items = ITEMS.get(act);
        if (items == null) return null;
        Map<String, Object> m = Page.result(items.isEmpty() ? "none" : "success");
        m.put("items", items);
        return m;
    }
}
