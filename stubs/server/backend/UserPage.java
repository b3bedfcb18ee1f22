// Part of the stand-in for the app's HTTP backend: user.aspx (register, login, reset password).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Acts as the app sends them (Register01, LoginActivity, ForwardActivity):
 * reg_mobile_check {mobile} sends a registration code; reg_mobile {mobile,pwd,vcode,from} registers;
 * login {username,pwd,by,...}; pwd_mobile_check {mobile} sends a reset code ("invalid" for an
 * unknown number); pwd_mobile {mobile,pwd,vcode} sets the new password.
 * Of a logged-in user: pwd_reset {self,old,pwd} changes the password;
 * mobile_reset_check {self,mobile} sends a code to a new number; mobile_reset {self,mobile,vcode} binds it.
 */
public class UserPage implements Page {
    static final String REG = "reg", PWD = "pwd";
    /** Code purpose of a mobile change, followed by the userid. */
    static final String REBIND = "rebind";

    static boolean validMobile(String m) {
        return m.matches("1\\d{10}");
    }

    @Override
    public Object handle(String act, JsonObject data, Request r) {
        State st = r.state;
        String mobile = r.s("mobile").trim();
        switch (act) {
            case "reg_mobile_check": { // send a registration code
                if (!validMobile(mobile)) return Page.result("invalid");
                if (st.userByMobile(mobile) != null) return Page.result("exist");
                return Page.result(r.server.sendCode(REG, mobile) ? "success" : "send_fail");
            }
            case "reg_mobile": { // register with the code
                String pwd = r.s("pwd"), vcode = r.s("vcode").trim();
                if (!validMobile(mobile) || pwd.isEmpty() || vcode.isEmpty()) return Page.result("invalid");
                if (st.userByMobile(mobile) != null) return Page.result("exist");
                if (!r.server.checkCode(REG, mobile, vcode)) return Page.result("verify_fail");
                State.User u = st.addUser(mobile, pwd);
                Map<String, Object> m = Page.result("success");
                m.put("userid", u.userid);
                return m;
            }
            case "login": {
                String name = r.s("username").trim(), pwd = r.s("pwd");
                if (name.isEmpty() || pwd.isEmpty()) return Page.result("invalid");
                State.User u = st.userByMobile(name);
                if (u == null) u = st.users.get(name); // a userid works too
                if (u == null) return Page.result(validMobile(name) ? "none" : "invalid");
                if (!u.pwd.equals(pwd)) {
                    Map<String, Object> m = Page.result("fail");
                    m.put("error", "pwd");
                    return m;
                }
                Map<String, Object> m = Page.result("success");
                m.putAll(st.userMap(u));
                return m;
            }
            case "pwd_mobile_check": { // send a reset code to a registered number
                if (!validMobile(mobile)) return Page.result("invalid");
                if (st.userByMobile(mobile) == null) return Page.result("invalid"); // ForwardActivity: 数据非法
                return Page.result(r.server.sendCode(PWD, mobile) ? "success" : "send_fail");
            }
            case "pwd_mobile": { // check the code, then set the new password
                String pwd = r.s("pwd"), vcode = r.s("vcode").trim();
                if (!validMobile(mobile) || pwd.isEmpty() || vcode.isEmpty()) return Page.result("invalid");
                State.User u = st.userByMobile(mobile);
                if (u == null) return Page.result("none");
                if (!r.server.checkCode(PWD, mobile, vcode)) return Page.result("verify_fail");
                u.pwd = pwd;
                return Page.result("success");
            }
            // ---- profile: password and bound mobile of a logged-in user (UserPSWActivity,
            // UserRePhoneActivity, UserYZMActivity)
            case "pwd_reset": { // {self, old, pwd}: a new password, given the old one
                String old = r.s("old"), pwd = r.s("pwd");
                if (old.isEmpty() || pwd.isEmpty()) return Page.result("invalid");
                State.User u = st.users.get(r.s("self").trim());
                if (u == null) return Page.result("fail");
                if (!u.pwd.equals(old)) return Page.result("old");
                if (pwd.equals(old)) return Page.result("same");
                u.pwd = pwd;
                return Page.result("success");
            }
            case "mobile_reset_check": { // {self, mobile}: send a code to the number to bind
                if (!validMobile(mobile)) return Page.result("invalid");
                State.User u = st.users.get(r.s("self").trim());
                if (u == null) return Page.result("fail");
                if (mobile.equals(u.mobile)) return Page.result("same");
                if (st.userByMobile(mobile) != null) return Page.result("exist");
                return Page.result(r.server.sendCode(REBIND + u.userid, mobile) ? "success" : "send_fail");
            }
            case "mobile_reset": { // {self, mobile, vcode}: bind the number, given its code
                String vcode = r.s("vcode").trim();
                if (!validMobile(mobile) || vcode.isEmpty()) return Page.result("invalid");
                State.User u = st.users.get(r.s("self").trim());
                if (u == null) return Page.result("fail");
                if (!r.server.checkCode(REBIND + u.userid, mobile, vcode)) return Page.result("verify_fail");
                if (st.userByMobile(mobile) != null) return Page.result("fail"); // taken meanwhile
                st.userByMobile.remove(u.mobile);
                u.mobile = mobile;
                st.userByMobile.put(mobile, u.userid);
                return Page.result("success");
            }
            // ---- end of profile
            // ---- family management: rename {self,user,rename} (SingleEditActivity from
            // GuanZhuChengYuanActivity, BeizhuActivity): the remark name self's family gives one of
            // its members or followers; "authority" for anyone else, "none" for an unknown user
            case "rename": {
                String self = r.s("self").trim(), user = r.s("user").trim(), rename = r.s("rename").trim();
                if (st.users.get(self) == null || st.users.get(user) == null) return Page.result("none");
                for (State.Family f : st.familiesOfMember(self)) {
                    State.Member m = st.member(f.familyid, user);
                    if (m != null) {
                        m.rename = rename;
                        return Page.result("success");
                    }
                    if (st.follow(f.familyid, user) != null) {
                        st.followerRemarks.put(f.familyid + ":" + user, rename);
                        return Page.result("success");
                    }
                }
                return Page.result("authority");
            }
            // ---- end of family management
            default:
                return null;
        }
    }
}
