// Part of the stand-in for the app's HTTP backend: unitbaby.aspx (a family's babies, their growth entries and records).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as BabyActivity, AddBabyActivity, BabyDetailActivity, its fragments, their adapters and
 * UploadLNActivity send them, all with self and family:
 * baby_list; baby_profile {baby}; baby_add {petname,realname,birth,sex,blood,portrait (a portraitid of
 * portraitbaby.ashx)}; baby_edit {baby, the same fields but portrait}; baby_delete {baby};
 * grow_list / record_list {baby}; grow_add {baby,date,height,weight}; record_add {baby,date,cont,first};
 * grow_delete {grow} (a growth entry's or a record's growid).
 * Members and followers of the family see its babies; members add and edit them; the family's
 * creator or the baby's creator deletes one ("authority" else); only an entry's author deletes it.
 */
public class BabyPage implements Page {

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim();
        State.Family f = st.families.get(r.s("family").trim());
        if (!st.users.containsKey(self) || f == null) return Page.result("none");
        boolean member = st.member(f.familyid, self) != null;
        boolean sees = member || st.familiesFollowed(self).contains(f);
        if (act.equals("baby_list")) {
            if (!sees) return Page.result("authority");
            List<Object> l = new ArrayList<>();
            for (State.Baby b : st.babies.values()) if (b.familyid.equals(f.familyid)) l.add(babyMap(st, b));
            Map<String, Object> m = Page.result("success");
            m.put("list", l);
            return m;
        }
        if (act.equals("baby_add")) {
            if (!member) return Page.result("authority");
            String portrait = st.babyPortraits.get(r.s("portrait").trim());
            // ids drawn with the users' ones: familymember.aspx list names babies and members by userid
            State.Baby b = new State.Baby(st.newId("user"));
            if (!fill(b, r)) return Page.result("invalid");
            if (portrait == null) return Page.result("fail");
            st.babyPortraits.remove(r.s("portrait").trim());
            b.portrait = portrait;
            b.familyid = f.familyid;
            b.create_userid = self;
            st.babies.put(b.babyid, b);
            return success(babyMap(st, b));
        }
        if (act.equals("grow_delete")) {
            State.BabyEntry e = st.babyEntry(r.s("grow").trim());
            if (e == null || !e.familyid.equals(f.familyid)) return Page.result("none");
            if (!member || !e.userid.equals(self)) return Page.result("authority");
            st.babyEntries.remove(e);
            return Page.result("success");
        }
        State.Baby b = st.babies.get(r.s("baby").trim());
        if (b == null) return Page.result("none");
        if (!b.familyid.equals(f.familyid)) return Page.result("authority");
        switch (act) {
            case "baby_profile": {
                if (!sees) return Page.result("authority");
                Map<String, Object> m = babyMap(st, b);
                State.BabyEntry last = null;
                for (State.BabyEntry e : entries(st, b, false)) if (last == null) last = e;
                m.put("height", last == null ? "" : last.height);
                m.put("weight", last == null ? "" : last.weight);
                return success(m);
            }
            case "baby_edit": {
                if (!member) return Page.result("authority");
                if (!fill(b, r)) return Page.result("invalid");
                return success(babyMap(st, b));
            }
            case "baby_delete": {
                boolean creator = self.equals(f.create_userid) || (member && "1".equals(st.member(f.familyid, self).iscreater));
                if (!creator && !(member && self.equals(b.create_userid))) return Page.result("authority");
                st.babies.remove(b.babyid);
                st.babyEntries.removeIf(e -> e.babyid.equals(b.babyid));
                return Page.result("success");
            }
            case "grow_list":
            case "record_list": {
                if (!sees) return Page.result("authority");
                List<Object> l = new ArrayList<>();
                for (State.BabyEntry e : entries(st, b, act.equals("record_list"))) l.add(entryMap(st, b, e));
                Map<String, Object> m = Page.result("success");
                m.put("list", l);
                return m;
            }
            case "grow_add":
            case "record_add": {
                if (!member) return Page.result("authority");
                State.BabyEntry e = new State.BabyEntry();
                e.record = act.equals("record_add");
                LocalDate date = BabyDates.parse(r.s("date"));
                LocalDate birth = BabyDates.parse(b.birth);
                if (date == null || date.isAfter(LocalDate.now()) || (birth != null && date.isBefore(birth))) {
                    return Page.result("invalid");
                }
                if (e.record) {
                    e.cont = r.s("cont").trim();
                    e.first = "1".equals(r.s("first").trim()) ? "1" : "0";
                    if (e.cont.isEmpty()) return Page.result("invalid");
                    e.recordid = st.newId("record");
                } else {
                    e.height = measure(r.s("height"), 300);
                    e.weight = measure(r.s("weight"), 200);
                    if (e.height == null || e.weight == null) return Page.result("invalid");
                }
                e.growid = st.newId("grow");
                e.babyid = b.babyid;
                e.familyid = f.familyid;
                e.userid = self;
                e.date = date.toString();
                st.babyEntries.add(e);
                return success(entryMap(st, b, e));
            }
            default:
                return null;
        }
    }

    /** Sets the baby's own fields from the request; false (nothing set) when one is missing or wrong. */
    private static boolean fill(State.Baby b, Request r) {
        String petname = r.s("petname").trim(), realname = r.s("realname").trim(), sex = r.s("sex").trim();
        if (petname.isEmpty() || realname.isEmpty() || BabyDates.parse(r.s("birth")) == null
                || !(sex.equals("1") || sex.equals("2"))) {
            return false;
        }
        b.petname = petname;
        b.realname = realname;
        b.birth = BabyDates.parse(r.s("birth")).toString();
        b.sex = sex;
        b.blood = r.s("blood").trim();
        return true;
    }

    /** A length or weight as "72.0", or null unless a number above 0 and under max. */
    private static String measure(String s, double max) {
        try {
            double v = Double.parseDouble(s.trim());
            return v > 0 && v < max ? String.valueOf(v) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The baby's growth entries or records, newest first. */
    private static List<State.BabyEntry> entries(State st, State.Baby b, boolean records) {
        List<State.BabyEntry> l = new ArrayList<>();
        for (State.BabyEntry e : st.babyEntries) if (e.babyid.equals(b.babyid) && e.record == records) l.add(e);
        l.sort(Comparator.comparing((State.BabyEntry e) -> e.date)
                .thenComparing(e -> Long.parseLong(e.growid)).reversed());
        return l;
    }

    private static Map<String, Object> success(Map<String, Object> fields) {
        Map<String, Object> m = Page.result("success");
        m.putAll(fields);
        return m;
    }

    /** A baby as the list, the profile and AddBabyActivity read it. */
    static Map<String, Object> babyMap(State st, State.Baby b) {
        LocalDate birth = BabyDates.parse(b.birth);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("babyid", b.babyid);
        m.put("familyid", b.familyid);
        m.put("create_userid", b.create_userid);
        m.put("petname", b.petname);
        m.put("realname", b.realname);
        m.put("birth", b.birth);
        m.put("birth_lunar", BabyDates.lunarDate(birth));
        m.put("constellation", BabyDates.constellation(birth));
        m.put("chinesezodiac", BabyDates.zodiac(birth));
        m.put("sex", b.sex);
        m.put("blood", b.blood);
        m.put("portrait", b.portrait);
        m.put("portrait_200", b.portrait);
        m.put("age", BabyDates.age(birth, LocalDate.now()));
        m.put("grow_num", String.valueOf(entries(st, b, false).size()));
        m.put("record_num", String.valueOf(entries(st, b, true).size()));
        return m;
    }

    /** A growth or record row: its fields, the baby's age on its date, its author's portrait. */
    private static Map<String, Object> entryMap(State st, State.Baby b, State.BabyEntry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("growid", e.growid);
        if (e.record) {
            m.put("recordid", e.recordid);
            m.put("cont", e.cont);
            m.put("first", e.first);
        } else {
            m.put("height", e.height);
            m.put("weight", e.weight);
        }
        m.put("postid", e.postid);
        m.put("babyid", e.babyid);
        m.put("date", e.date);
        m.put("age", BabyDates.age(BabyDates.parse(b.birth), BabyDates.parse(e.date)));
        State.User u = st.users.get(e.userid);
        m.put("portrait_200", u == null ? "" : u.profile.getOrDefault("portrait_200", ""));
        m.put("userid", e.userid);
        m.put("familyid", e.familyid);
        return m;
    }
}
