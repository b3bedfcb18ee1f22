package com.melsatix.he.chat;

import android.util.Log;

import com.melsatix.he.net.NetAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * XMPP 连接工具: 一个全局连接 con, 主机为 NetAction.OPENFIRE, 端口 5222, 域名 openfire.homechat.example.
 * 不加密, SASL PLAIN 认证; 房间在 conference.openfire.homechat.example 上.
 */
public class XmppTool {
	private static final String TAG = "XmppTool";
	private static final int PORT = 5222;
	private static final String SERVICE = "openfire.homechat.example";
	private static final String RESOURCE = "android";
	public static XMPPConnection con = null;
	private static TaxiConnectionListener connectionListener;

	static {
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
	}

	/**
	 * 打开连接 (已连接时不重复打开), 成功返回 true
	 */
	public static synchronized boolean openConnection() {
		try {
			if (con != null && con.isConnected()) {
				return true;
			}
			if (con == null) {
				ConnectionConfiguration config = new ConnectionConfiguration(
						NetAction.OPENFIRE, PORT, SERVICE);
				config.setSecurityMode(SecurityMode.disabled);
				config.setSASLAuthenticationEnabled(true);
				config.setReconnectionAllowed(true);
				config.setSendPresence(false);// 登录后由 setPresence 上线
				con = new XMPPConnection(config);
			}
			con.connect();
			if (connectionListener == null) {
				connectionListener = new TaxiConnectionListener();
				con.addConnectionListener(connectionListener);
			}
			return true;
		} catch (XMPPException e) {
			Log.e(TAG, "openConnection: " + e);
			con = null;
			connectionListener = null;
		}
		return false;
	}

	/**
	 * 取得连接, 没有时先打开; 打不开返回 null
	 */
	public static synchronized XMPPConnection getConnection() {
		if (con == null || !con.isConnected()) {
			openConnection();
		}
		return con;
	}

	/**
	 * 关闭连接. 先去掉重连监听, 主动关闭不再触发重新登录; 私聊 (ChatHelper.chatMap) 属于这个连接, 一起作废
	 */
	public static synchronized void closeConnection() {
		ChatHelper.chatMap.clear();
		if (con != null) {
			if (connectionListener != null) {
				con.removeConnectionListener(connectionListener);
				connectionListener = null;
			}
			if (con.isConnected()) {
				con.disconnect();
			}
			con = null;
		}
	}

	/**
	 * 登录. 已登录时不再登录, 返回 false (调用方不必再次加入房间)
	 */
	public static synchronized boolean login(String account, String password) {
		try {
			if (getConnection() == null || con.isAuthenticated()) {
				return false;
			}
			con.login(account, password, RESOURCE);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "login: " + e);
		}
		return false;
	}

	/**
	 * 注册账号 (in-band registration)
	 *
	 * @return "0" 服务器无响应, "1" 注册成功, "2" 账号已存在, "3" 注册失败
	 */
	public static synchronized String regist(String account, String password) {
		if (getConnection() == null) {
			return "0";
		}
		if (con.isAuthenticated()) {
			return "2";// 已登录, 账号必然存在
		}
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(con.getServiceName());
		Map<String, String> attr = new HashMap<String, String>();
		attr.put("username", account);
		attr.put("password", password);
		reg.setAttributes(attr);
		PacketCollector collector = con.createPacketCollector(new AndFilter(
				new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class)));
		con.sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			return "0";
		} else if (result.getType() == IQ.Type.RESULT) {
			return "1";
		} else if (result.getError() != null
				&& (result.getError().getCode() == 409 || "conflict".equals(result.getError().getCondition()))) {
			return "2";
		}
		return "3";
	}

	/**
	 * 设置在线状态: 0 在线, 1 Q我吧, 2 忙碌, 3 离开, 4 隐身/离线
	 */
	public static synchronized void setPresence(int code) {
		if (con == null || !con.isConnected()) {
			return;
		}
		Presence presence;
		switch (code) {
		case 1:
			presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.chat);
			break;
		case 2:
			presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.dnd);
			break;
		case 3:
			presence = new Presence(Presence.Type.available);
			presence.setMode(Presence.Mode.away);
			break;
		case 4:
			presence = new Presence(Presence.Type.unavailable);
			break;
		default:
			presence = new Presence(Presence.Type.available);
			break;
		}
		con.sendPacket(presence);
	}

	/**
	 * 房间中的成员 (昵称, 即 userid)
	 */
	public static List<String> findMulitUser(MultiUserChat muc, String groupId) {
		List<String> list = new ArrayList<String>();
		if (muc == null) {
			return list;
		}
		// 加入房间后成员列表由另一线程填入, 自己的出席最后到: 等它出现 (至多 2 秒)
		String me = muc.getRoom() + "/" + muc.getNickname();
		for (int i = 0; i < 40 && muc.isJoined() && muc.getOccupant(me) == null; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		Iterator<String> it = muc.getOccupants();
		while (it.hasNext()) {
			String name = it.next();
			list.add(name.substring(name.indexOf("/") + 1));
		}
		Log.d(TAG, "findMulitUser " + groupId + ": " + list);
		return list;
	}
}
