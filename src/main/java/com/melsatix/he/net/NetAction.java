/*
 * Central list of server base addresses, endpoint file names and result flag strings used by the
 * networking classes. NetConnection forms request URLs by plain concatenation, WEB_IP plus an
 * endpoint for form requests and UP_IP plus an endpoint for uploads. Each base address therefore
 * has to end with a slash, as the defaults do.
 */
package com.melsatix.he.net;

/**
 * 网络接口信息
 * 统一接口地址入口
 *
 */
public class NetAction {
    // 地址可由系统属性 he.web_ip / he.saoyisao_ip / he.up_ip / he.openfire / he.user_xy 改写
    // The name of Main-Url
    public static final String WEB_IP = System.getProperty("he.web_ip", "http://app.example/v1/");

    /**
     * Like the other overridable addresses, this is read once when the class is initialised;
     * setting the system property afterwards has no effect.
     */
    public static final String saoyisao_IP = System.getProperty("he.saoyisao_ip", "http://app.example/");

    /**
     * Endpoint names carry no leading slash because they are appended directly to a base address
     * that already ends with one.
     */
    public static final String user = "user.aspx"; // 用户账号

    public static final String usermsg = "usermsg.aspx";

    public static final String usersetting = "usersetting.aspx";

    public static final String userprofile = "userprofile.aspx";

    public static final String usersearch = "usersearch.aspx";

    public static final String unitphoto = "unitphoto.aspx";// 局平台图片

    public static final String unitphotoUP = "unitphoto.ashx";// 上传图片

    public static final String unit = "unit.aspx";// 局平台

    public static final String unitbaby = "unitbaby.aspx";// 局平台宝宝

    public static final String portrait = "portrait.ashx";

    /**
     * Has the same value as portrait, so both names reach the same handler.
     */
    public static final String portraitbaby = "portrait.ashx";

    public static final String unitvideo = "unitvideo.aspx";

    public static final String unitvideoUP = "unitvideo.ashx";

    public static final String post = "post.aspx";

    public static final String postheart = "postheart.aspx";

    public static final String postreply = "postreply.aspx";

    public static final String refresh = "refresh.aspx";

    public static final String family = "family.aspx";

    public static final String familymember = "familymember.aspx";

    public static final String familynotice = "familynotice.aspx";

    public static final String familysetting = "familysetting.aspx";

    public static final String familyaddress = "familyaddress.aspx";

    public static final String familyfollow = "familyfollow.aspx";

    public static final String familybadge = "familybadge.ashx";
    public static final String familycover = "familycover.ashx";

    public static final String dic = "dic.aspx";

    public static final String chat = "chat.aspx";

    public static final String feedback = "feedback.aspx";

    public static final String chatfile = "chatfile.ashx";

    // XMPP通讯
    public static final String OPENFIRE = System.getProperty("he.openfire", "openfire.example");

    // 文件上传地址
    public static final String UP_IP = System.getProperty("he.up_ip", "http://upload.example/");


    // 返回给fragment
    public final static String VERIFY_FAIL = "verify_fail";

    /**
     * These flags are fixed literals; unlike the addresses above, they cannot be changed through
     * system properties.
     */
    public final static String SEND_FAIL = "send_fail"; // 消息发送

    public final static String FAIL = "fail"; // 请求失败

    public final static String EXIST = "exist"; // 已存在

    public final static String SUCCESS = "success";

    public final static String INVALID = "invalid"; // 非法字符

    public final static String AUTHORITY = "authority";// 权限不足

    public final static String NONE = "none";

    // 用户协议
    public final static String USER_XY = System.getProperty("he.user_xy", "http://www.example/service/protocol.html");

}
