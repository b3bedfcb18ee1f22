// Part of the stand-in for the app's HTTP backend: familyaddress.aspx (a family's addresses).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts of a member of the family (anyone else gets "authority", an unknown family or user "none"):
 * list {self,family} (JiaTingDiZhi): the addresses, "none" for none; create {self,family,linkman,
 * mobile,region,address,postcode} (JiaTingDiZhi_ZengGai; region: a regionid of dic.aspx region)
 * and edit {... ,receiver}: "invalid" for an empty field or an unknown region; delete
 * {self,family,receiver}. edit and delete answer "none" for an address the family does not have.
 */
public class FamilyAddressPage implements Page {
    private static final String[] FIELDS = {"linkman", "mobile", "region", "address", "postcode"};

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        if (!List.of("list", "create", "edit", "delete").contains(act)) return null;
        Object refused = FamilySettingPage.refuse(r);
        if (refused != null) return refused;
        State st = r.state;
        String family = r.s("family").trim();
        if ("list".equals(act)) {
            List<Object> list = new ArrayList<>();
            for (State.Address a : st.addresses) {
                if (a.familyid.equals(family)) list.add(entry(a));
            }
            if (list.isEmpty()) return Page.result("none");
            Map<String, Object> m = Page.result("success");
            m.put("list", list);
            return m;
        }
        State.Address a = null;
        if ("create".equals(act)) {
            a = new State.Address();
            a.familyid = family;
        } else {
            for (State.Address x : st.addresses) {
                if (x.familyid.equals(family) && x.receiverid.equals(r.s("receiver").trim())) a = x;
            }
            if (a == null) return Page.result("none");
            if ("delete".equals(act)) {
                st.addresses.remove(a);
                return Page.result("success");
            }
        }
        for (String k : FIELDS) {
            if (r.s(k).trim().isEmpty()) return Page.result("invalid");
        }
        String region = r.s("region").trim();
        if (!DicPage.isRegion(region)) return Page.result("invalid");
        a.linkman = r.s("linkman").trim();
        a.mobile = r.s("mobile").trim();
        a.regionid = region;
        a.region = DicPage.regionPath(region).replace(" ", "");
        a.address = r.s("address").trim();
        a.postcode = r.s("postcode").trim();
        if (a.receiverid == null) {
            a.receiverid = st.newId("address");
            st.addresses.add(a);
        }
        return Page.result("success");
    }

    private static Map<String, Object> entry(State.Address a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("receiverid", a.receiverid);
        m.put("linkman", a.linkman);
        m.put("mobile", a.mobile);
        m.put("region", a.region);
        m.put("regionid", a.regionid);
        m.put("address", a.address);
        m.put("postcode", a.postcode);
        return m;
    }
}
