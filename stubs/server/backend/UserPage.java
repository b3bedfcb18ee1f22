// Part of the stand-in for the app's HTTP backend: user.aspx (register, login, reset password).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Acts as the app sends them (Register01, LoginActivity, ForwardActivity):
 * reg_mobile_check {mobile} sends a registration code; reg_mobile {mobile,pwd,vcode,from} registers;
 * login {username,pwd,by,...}; pwd_mobile_check {mobile} sends a reset code ("invalid" for an
 * unknown number); pwd_mobile {mobile,pwd,vcode} sets the new password.
 */
public class UserPage implements Page {
    static final String REG = "reg", PWD = "pwd";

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
            default:
                return null;
        }
    }
}
