// Part of the stand-in for the app's HTTP backend: unit.aspx (the optional parts of a family's home page).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the app sends them (fragment/JiaYuanFragment, JYSetActivity), for members of the family:
 * list {self,family} gives list[].unit ("none" when the family added no part);
 * add / delete {self,family,unit} (e.g. unit "baby"). "invalid" for a missing key, an unknown
 * family or a user who is not its member.
 */
public class UnitPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String family = r.s("family").trim(), unit = r.s("unit").trim();
        if (st.member(family, r.s("self").trim()) == null) return Page.result("invalid");
        List<String> units = st.units.computeIfAbsent(family, k -> new ArrayList<>());
        switch (act) {
            case "list": {
                if (units.isEmpty()) return Page.result("none");
                List<Object> list = new ArrayList<>();
                for (String u : units) list.add(Map.of("unit", u));
                Map<String, Object> m = Page.result("success");
                m.put("list", list);
                return m;
            }
            case "add":
                if (unit.isEmpty()) return Page.result("invalid");
                if (!units.contains(unit)) units.add(unit);
                return Page.result("success");
            case "delete":
                if (unit.isEmpty()) return Page.result("invalid");
                return Page.result(units.remove(unit) ? "success" : "none");
            default:
                return null;
        }
    }
}
