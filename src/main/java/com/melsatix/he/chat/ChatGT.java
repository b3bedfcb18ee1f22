/*
 * Sends chat-room control and message requests to the server. Each public static method fills a
 * parameter map keyed by self, family and other fields, and hands it to SendRequest with the page
 * chat.aspx and an action name. Every method shares the static conn and myUser. Each request runs
 * on its own thread, so calls return before the server answers and requests may reach it in any
 * order.
 */
package com.melsatix.he.chat;

import com.melsatix.he.MyApplication;
import com.melsatix.he.entities.User;
import com.melsatix.he.net.NetConnection;

import java.util.HashMap;

public class ChatGT {
	/**
	 * Supplies the self parameter. A null user here throws at the call, before any thread starts.
	 */
	private static User myUser;
	private static ChatGT gt;
	private static NetConnection conn;
 
	private ChatGT() {
	}
	
	/**
	 * This must run before any of the static senders, which read conn and myUser without setting
	 * them. The user is read again on every call (another user may have logged in since).
	 */
	public static ChatGT getInstanse(){
		if(conn == null)
		{
			conn = NetConnection.getInstanse();
		}
		if(gt == null)
		{
			gt = new ChatGT();
		}
		myUser = MyApplication.getUser_2();
		return gt;
	}
	
	/**
	 * Sends door_knock with only self and family.
	 */
	public static void knock(String fid){//敲门
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		SendRequest("chat.aspx", "door_knock", parMap);
	}
	
	/**
	 * door_open also names the member being let in (user) and passes the follows string.
	 */
	public static void open(String fid, String usid, String fids){//开门
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("user", usid);
		parMap.put("follows", fids);
		SendRequest("chat.aspx", "door_open", parMap);
	}
	
	/**
	 * autoexit, activeexit and passiveexit send the same three fields and differ only in the
	 * action: exit_automatic, exit_active or exit_passive.
	 */
	public static void autoexit(String fid, String fids){//客户端强行退出
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("follows", fids);
		SendRequest("chat.aspx", "exit_automatic", parMap);
	}
	
	public static void activeexit(String fid, String fids){//离开
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("follows", fids);
		SendRequest("chat.aspx", "exit_active", parMap);
	}
	
	public static void Yaoqing(String fid, String kr, String fids){//邀请
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("users", kr);
		parMap.put("follows", fids);
		SendRequest("chat.aspx", "invite", parMap);
	}
	
	public static void passiveexit(String fid, String fids){//踢出
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("follows", fids);
		SendRequest("chat.aspx", "exit_passive", parMap);
	}
	
	/**
	 * Both chat methods also put act into the map itself, besides passing it as the action
	 * argument. The group version addresses follows, and the private one addresses a single
	 * touser.
	 */
	public static void chatGroup(String fid, String cont, String follows){//群聊
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("act", "chat_family");
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("follows", follows);
		parMap.put("cont", cont);
		SendRequest("chat.aspx", "chat_family", parMap);
	}
	
	public static void chatPrivate(String fid, String cont, String touser){//私聊
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("act", "chat_personal");
		parMap.put("self", myUser.getUserid());
		parMap.put("family", fid);
		parMap.put("touser", touser);
		parMap.put("cont", cont);
		SendRequest("chat.aspx", "chat_personal", parMap);
	}
	/**
	 * Uses the given userId as self instead of myUser and adds the removed member as user, with
	 * the same exit_passive action as passiveexit. It still depends on conn, which only
	 * getInstanse sets.
	 */
	public static  void Nativexit(String userId,String RemoveId,String fid, String fids){//离开
		final HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", userId);
		parMap.put("user", RemoveId);
		parMap.put("family", fid);
		parMap.put("follows", fids);
		SendRequest("chat.aspx", "exit_passive", parMap);
	}

	/**
	 * The map goes to the thread as it is, and the result of conn.conn is dropped, so callers
	 * learn neither the outcome nor any error.
	 */
	private static void SendRequest(final String acti, final String act, final HashMap<String, String> parMap){
		new Thread(){
			public void run() {
				conn.conn(acti, act, parMap, 0);
			};
		}.start();
	}
}
