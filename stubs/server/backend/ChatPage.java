// Part of the stand-in for the app's HTTP backend: chat.aspx (visits to a family's living room, chat lines).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as chat/ChatGT sends them (each reply is read as a Netable and ignored by the app):
 * door_knock {self,family} a follower knocks (not one the family bars from its living room);
 * door_open {self,family,user,follows} a member lets the knocker in; invite {self,family,users,follows} a member lets followers in; exit_active /
 * exit_automatic {self,family,follows} the visitor leaves; exit_passive {self,family,follows[,user]}
 * a member sends user out (without user: self leaves); chat_family {self,family,follows,cont} and
 * chat_personal {self,family,touser,cont} keep a chat line. Every act: invalid (no such user), none
 * (no such family, or nothing to act on), authority (the user may not do it in that family).
 */
public class ChatPage implements Page {
    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String self = r.s("self").trim(), fid = r.s("family").trim();
        if (!st.users.containsKey(self)) return Page.result("invalid");
        if (!st.families.containsKey(fid)) return Page.result("none");
        boolean isMember = st.member(fid, self) != null;
        State.Visit mine = st.currentVisit(fid, self);
        switch (act) {
            case "door_knock": {
                if (isMember) return Page.result("exist");
                if (st.follow(fid, self) == null || st.bans("chat", fid).contains(self)) return Page.result("authority");
                if (mine != null && "open".equals(mine.state)) return Page.result("exist");
                if (mine == null) {
                    mine = new State.Visit();
                    mine.familyid = fid;
                    mine.userid = self;
                    st.visits.add(mine);
                }
                mine.knock_time = State.now();
                st.pushDoorKnock(fid, self);
                return Page.result("success");
            }
            case "door_open": {
                if (!isMember) return Page.result("authority");
                State.Visit v = st.currentVisit(fid, r.s("user").trim());
                if (v == null) return Page.result("none");
                if ("open".equals(v.state)) return Page.result("exist");
                open(v, self, r.s("follows"));
                st.pushDoorOpen(fid, v.userid, self, r.s("follows"));
                return Page.result("success");
            }
            case "invite": {
                if (!isMember) return Page.result("authority");
                List<String> invited = new ArrayList<>();
                for (String uid : r.s("users").split(",")) {
                    uid = uid.trim();
                    if (st.follow(fid, uid) == null || st.member(fid, uid) != null) continue;
                    State.Visit v = st.currentVisit(fid, uid);
                    if (v == null) {
                        v = new State.Visit();
                        v.familyid = fid;
                        v.userid = uid;
                        st.visits.add(v);
                    }
                    if (!"open".equals(v.state)) {
                        open(v, self, r.s("follows"));
                        invited.add(uid);
                    }
                }
                if (invited.isEmpty()) return Page.result("none");
                st.pushInvite(fid, self, String.join(",", invited), r.s("follows"));
                return Page.result("success");
            }
            case "exit_active":
            case "exit_automatic":
            case "exit_passive": {
                String user = r.s("user").trim();
                if (user.isEmpty()) user = self;
                if (!user.equals(self) && !isMember) return Page.result("authority");
                State.Visit v = st.currentVisit(fid, user);
                if (v == null) return Page.result("none");
                v.state = "exit";
                v.exit_act = act;
                v.exit_userid = self;
                v.exit_time = State.now();
                v.follows = r.s("follows");
                if ("exit_passive".equals(act)) {
                    st.pushExitPassive(fid, user, self, v.follows);
                } else if ("exit_active".equals(act)) {
                    st.pushExitActive(fid, user, v.open_userid, v.follows);
                } else {
                    st.pushExitAutomatic(fid, user, v.open_userid, v.follows);
                }
                return Page.result("success");
            }
            case "chat_family":
            case "chat_personal": {
                if (!st.inRoom(fid, self)) return Page.result("authority");
                String cont = r.s("cont"), to = r.s("touser").trim();
                if (cont.trim().isEmpty()) return Page.result("invalid");
                if ("chat_personal".equals(act) && !st.inRoom(fid, to)) return Page.result("none");
                State.ChatLine c = new State.ChatLine();
                c.act = act;
                c.familyid = fid;
                c.userid = self;
                c.touser = "chat_personal".equals(act) ? to : "";
                c.follows = r.s("follows");
                c.cont = cont;
                c.time = State.now();
                st.chatLines.add(c);
                return Page.result("success");
            }
            default:
                return null;
        }
    }

    private static void open(State.Visit v, String by, String follows) {
        v.state = "open";
        v.open_userid = by;
        v.open_time = State.now();
        v.follows = follows;
    }
}
