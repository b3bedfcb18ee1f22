/*
 * Keeps the user in family group chats and in private chats with the group's members, and turns
 * every incoming chat message into a stored, notified record. `login` runs on a background thread:
 * it registers and logs in through `XmppTool`, then decides for each stored family whether to
 * rejoin its room or leave it, based on the seconds since that family's saved reconnect time.
 * `join` opens a room, attaches a fresh `ChatPacketListener`, records the room and listener in the
 * static maps keyed by group id, and opens a private `Chat` to every other member through
 * `Single`. `REjoin` reuses the room and listener that an earlier `join` stored. Both listener
 * classes build an `EMMessage`, pick its type from the body, hand it to the registered UI callback
 * or broadcast `RECONNECT`, post a notification, save it, and move the family's reconnect time to
 * now.
 */
package com.melsatix.he.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.User;
import com.melsatix.he.fragment.KeTingFragment;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.Download;
import com.melsatix.he.utils.L;
import com.melsatix.he.utils.T;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * Process-wide singleton: every instance reads and writes the same static room, listener and
 * private-chat maps.
 */
public class ChatHelper {
	/**
	 * Only this `what` value is handled by `handler`; messages with any other value are ignored.
	 */
	private static final int RECEIVE = 1;
	private static final String TAG = "ChatHelper";
	/**
	 * Broadcast after incoming messages are stored. In expression context this field hides the
	 * imported `android.os.Message` type, but in declarations such as the handler's parameter the
	 * name still means the type.
	 */
	public static final String Message = "com.melsatix.he.message";
	/**
	 * Broadcast by `getAllMember` each time a room occupant is seen for the first time for that
	 * group.
	 */
	public static final String JOIN = "com.melsatix.he.join";
	/**
	 * Broadcast whenever a message or join finds a UI receive callback unset, so the UI can
	 * register again.
	 */
	public static final String RECONNECT = "com.melsatix.he.reconnect";
	static {
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static ChatHelper chatHelper;
	/**
	 * Room objects keyed by group id. This map's monitor also guards the compound reads and writes
	 * of `mucMapListener` and `chatMap`.
	 */
	public static Map<String, MultiUserChat> mucMap = Collections.synchronizedMap(new HashMap<String, MultiUserChat>());
	/**
	 * Group-message listener attached to each group's room, kept so that `joinOut` can detach it
	 * and `REjoin` can attach it again.
	 */
	public static Map<String, ChatPacketListener> mucMapListener = Collections.synchronizedMap(new HashMap<String, ChatPacketListener>());
	public static HashMap<String, String> mucTime = new HashMap<String, String>();
	/**
	 * Private chats keyed by "groupId.userId". `Single` checks for and creates entries under the
	 * `mucMap` lock, so each key gets one `Chat`.
	 */
	static Map<String, Chat> chatMap = Collections.synchronizedMap(new HashMap<String, Chat>());
	/**
	 * Reloaded on every `getInstance` call. Both listeners compare the sender id to it, so the
	 * user's own echoed messages are dropped.
	 */
	private static User myUser = new User();
	SingleChatListener singleChatListener = new SingleChatListener();
	private static DBOperate dboperate;

	/**
	 * Creates the singleton and the database helper once, on first use, and refreshes `myUser` on
	 * every call. The listeners depend on `dboperate` being set here before any packet arrives.
	 */
	public static ChatHelper getInstance() {
		if (chatHelper == null) {
			chatHelper = new ChatHelper();
		}
		if (dboperate == null) {
			dboperate = DBOperate.getInstance(MyApplication.getContext()
					.getApplicationContext());
		}
		myUser = MyApplication.getUser_2();
		return chatHelper;
	}

	/**
	 * Reached only from `handler` for `RECEIVE`: it logs the sender and body, then passes the
	 * joined "from:message" text to `T.showShort`.
	 */
	private void receiveMsg(String from, String message) {
		Log.v(TAG, "receiveMsg():from=" + from);
		Log.v(TAG, "receiveMsg():msg=" + message);
		T.showShort(MyApplication.getContext().getApplicationContext(), from + ":"
				+ message);
	}

	/**
	 * Network and database work runs on a new thread, and any exception ends the whole pass with
	 * only a stack trace. Logging in is attempted only when `regist` returns "1" or "2"; presence
	 * is then set and the stored family list decides which rooms to enter.
	 */
	public void login() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection conn = XmppTool.getConnection();
					Log.d("isLogin", "" + conn);
					User myUser = MyApplication.getUser_2();
					String USERID = myUser.getUserid();
					if (conn != null) {
						String re = XmppTool.regist(USERID, "PASSWORD_PLACEHOLDER");
						Log.d("re", re);
						if ("1".equals(re) || "2".equals(re)) {
							boolean isLogin = XmppTool.login(USERID, "PASSWORD_PLACEHOLDER");
							Log.d("isLogin", "" + isLogin);
							Log.d("isLogin", "" + XmppTool.con.getUser());
							if (isLogin) {
								XmppTool.setPresence(0);
								ArrayList<Family> famly = DBOperate
										.getInstance(MyApplication.getContext())
										.getFamilyList();
								// With no stored families, the user's first family is joined with
								// an empty time, which asks for no history. The loop below is then
								// skipped because the list is empty.
								if (famly.size() == 0) {
								ChatHelper
								.getInstance()
								.join(MyApplication.getAboutMyFamily().getList_my()
										.get(0).getFamilyid(), "");
								}
								Log.i("TaxiConnectionListener", "重连的家庭==famly="
										+ famly.size());
								if (famly.size() > 0) {
									for (int i = 0; i < famly.size(); i++) {
										SimpleDateFormat sDateFormat = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										String date = sDateFormat
												.format(new Date());
										// Only families with `isopen` equal to 1 are considered;
										// the others are neither joined nor left.
										if (famly.get(i).getIsopen() == 1) {
											long time = 0;
											// An empty saved time leaves `time` at 0, so that
											// family is joined with "" and gets no history. A null
											// saved time throws here, and the outer catch stops
											// the rest of the loop.
											if (!famly.get(i).getChongliantime()
													.equals("")) {
												time = comparea(famly.get(i)
														.getChongliantime(),
														date);
											}
											Log.i("TaxiConnectionListener",
													"重连的家庭=3=" + time);
											// The user's first family is always rejoined, however
											// old its saved time is. Other families are rejoined
											// only within 300 seconds: a saved time 4 minutes ago
											// gives 240 and a rejoin, while 6 minutes gives 360
											// and leads to leaving.
											if (famly
													.get(i)
													.getFamilyid()
													.equals(MyApplication
															.getAboutMyFamily()
															.getList_my()
															.get(0)
															.getFamilyid())) {
												ChatHelper.getInstance().join(
														famly.get(i)
																.getFamilyid(),
														famly.get(i)
																.getChongliantime());
											} else if (time < 60 * 5) {// comparea 给的是秒
												ChatHelper.getInstance().join(
														famly.get(i)
																.getFamilyid(),
														famly.get(i)
																.getChongliantime());
											} else {
												// For a stale family, the room is left locally
												// (`joinOut` returns false if it was never joined)
												// and `ChatGT.autoexit` is called for it.
												ChatHelper.getInstance()
														.joinOut(famly.get(i)
																.getFamilyid());
												ChatGT.getInstanse();
												ChatGT.autoexit(famly.get(i).getFamilyid(), "");
												continue;
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		t.start();
	}

	@SuppressLint("SimpleDateFormat")
	private long comparea(String start, String end) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date1 = null, date2 = null;
		try {
			date1 = simpleDateFormat.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = simpleDateFormat.parse(end);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		long dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 1000;// 从间隔毫秒变成间隔秒数
		return dayCount;
	}
	/**
	 * Rejoins a room using the `MultiUserChat` and listener that a previous `join` stored for this
	 * group, and adds no new map entries. If `joinOut` removed the room, `muc` is null and
	 * `addMessageListener` throws a `NullPointerException`, which is not caught here. It returns
	 * false only on `XMPPException`.
	 */
	public boolean REjoin(String groupId, String time){
		try {
			Log.i("TaxiConnectionListener", "时间差" + time);
			Log.i("message", "登陆的家庭" + groupId + "time" + time);
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timea = format.format(date);
			User myUser = MyApplication.getUser_2();
			String USERID = myUser.getUserid();
			new ChatPacketListener();
			if (XmppTool.con == null) {
				XmppTool.openConnection();
			}
			MultiUserChat muc;
			ChatPacketListener rejoinListener;
			synchronized (mucMap) {
				muc = mucMap.get(groupId);
				rejoinListener = mucMapListener.get(groupId);
			}
			Log.i("message", "mucMap.get(groupId)"
					+ String.valueOf(muc));
			muc.addMessageListener(rejoinListener);
			DiscussionHistory history = new DiscussionHistory();
			// `myPart` is the single listener created by the most recent `join` for any group, not
			// necessarily this one.
			muc.addParticipantStatusListener(myPart);// 监听群组中的好友变化

			// The history start is now minus the age of the saved time, plus one second. A save at
			// 10:00:00 rejoined at 10:03:00 gives `second` 180, so history starts at 10:00:01.
			// `setMaxChars(0)` asks the server for no history at all.
			if (!"".equals(time) && time != null) {
				int second = (int) comparea(time, timea);
				Log.i("TaxiConnectionListener", "时间差" + second);
				history.setSince(new Date(date.getTime() - second * 1000L + 1000));// 服务器按整秒算: 从存的那一秒的下一秒起, 已存的那条不再来
			} else {
				history.setMaxChars(0);
			}
			// The user id is used as the room nickname; this is why `getAllMember` can read member
			// ids from occupant addresses.
			muc.join(USERID, "", history,
					SmackConfiguration.getPacketReplyTimeout());
			getAllMember(muc, groupId);
			List<String> mList = XmppTool
					.findMulitUser(muc, groupId);
			Log.i("message", "add muc " + groupId + "==muc" + muc);
			for (int i = 0; i < mList.size(); i++) {
				if (!(mList.get(i).equals(myUser.getUserid()))) {
					getInstance().Single(groupId, mList.get(i), null);
				}

			}
			
				// `RECONNECT` goes out if either UI callback is unset, so the UI can register
				// itself again.
				if (onReceveListener == null || onReceveSingleListener == null) {
					Intent intent = new Intent(RECONNECT);
					MyApplication.getContext().sendBroadcast(intent);
				}

			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Creates a new room object on the current connection and joins it, asking for history since
	 * `time` with the same arithmetic as `REjoin`. It returns false only on `XMPPException`; other
	 * runtime exceptions propagate to the caller.
	 */
	public boolean join(String groupId, String time) {
		try {
			Log.i("TaxiConnectionListener", "时间差" + time);
			Log.i("message", "登陆的家庭" + groupId + "time" + time);
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String timea = format.format(date);
			User myUser = MyApplication.getUser_2();
			String USERID = myUser.getUserid();
			ChatPacketListener listener = new ChatPacketListener();
			if (XmppTool.con == null) {
				XmppTool.openConnection();
			}
			MultiUserChat muc = new MultiUserChat(XmppTool.con, groupId
					+ "@conference." + "openfire.homechat.example");
			muc.addMessageListener(listener);
			DiscussionHistory history = new DiscussionHistory();
			// Each `join` replaces the shared participant listener; `REjoin` later attaches
			// whichever one was set last.
			myPart = new MyParticipantStatusListener();// REjoin 重新加入时再用它
			muc.addParticipantStatusListener(myPart);// 监听群组中的好友变化

			if (!"".equals(time) && time != null) {
				int second = (int) comparea(time, timea);
				Log.i("TaxiConnectionListener", "时间差" + second);
				history.setSince(new Date(date.getTime() - second * 1000L + 1000));// 服务器按整秒算: 从存的那一秒的下一秒起, 已存的那条不再来
			} else {
				history.setMaxChars(0);
			}
			muc.join(USERID, "", history,
					SmackConfiguration.getPacketReplyTimeout());
			Log.i("message", "muc add " + groupId);
			// The listener entry is overwritten on every `join`, whereas `mucMap` below keeps the
			// first room object stored for the group.
			synchronized (mucMap) {
				mucMapListener.put(groupId, listener);
			}
			getAllMember(muc, groupId);
			List<String> mList = XmppTool
					.findMulitUser(muc, groupId);
			Log.i("message", "add muc " + groupId + "==muc" + muc);
			// The room must be in `mucMap` before the loop, because `Single` opens private chats
			// only for groups found there.
			synchronized (mucMap) {
				if (mucMap.get(groupId) == null) {
					mucMap.put(groupId, muc);
				}
			}
			// A null text makes `Single` only create and cache the private chat to each other
			// member, without sending anything.
			for (int i = 0; i < mList.size(); i++) {
				if (!(mList.get(i).equals(myUser.getUserid()))) {
					getInstance().Single(groupId, mList.get(i), null);
				}

			}

			if (onReceveListener == null || onReceveSingleListener == null) {
				Intent intent = new Intent(RECONNECT);
				MyApplication.getContext().sendBroadcast(intent);
			}

			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Runs on its own thread because reading occupants is a network query. An occupant such as
	 * "room@service/u42" is cut to "u42" after the slash. For each member other than the user who
	 * is not yet in the join table, `JOIN` is broadcast and the pair is inserted, so later scans
	 * skip that member.
	 */
	public void getAllMember(final MultiUserChat muc, final String groupId) {
		Log.i("TaxiConnectionListener", "重连的时候获取在线人=(方法)" + muc);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Iterator<String> it = muc.getOccupants();
					int number = muc.getOccupantsCount();
					Log.i("TaxiConnectionListener", "重连的时候获取在线人=(几个人)=" + number);
					while (it.hasNext()) {
						String name = it.next();
						name = name.substring(name.indexOf("/") + 1);
						Log.i("TaxiConnectionListener", "重连的时候获取在线人=name=" + name);
						if (!(name.equals(MyApplication.getUser_2().getUserid()))) {
							ArrayList<String> list = dboperate.getJoin(groupId,
									name);
							if (list.size() == 0) {
								Intent intent = new Intent(JOIN);
								MyApplication.getContext()
										.sendBroadcast(intent);
								dboperate.insertJoin(groupId, name);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Leaves the room, detaches its listener, and drops only the `mucMap` entry; the listener and
	 * private-chat entries stay. It returns true only when a room was stored for the group, and
	 * false otherwise or on any exception.
	 */
	public boolean joinOut(String groupId) {
		try {
			MultiUserChat muc;
			ChatPacketListener listener;
			synchronized (mucMap) {
				muc = mucMap.get(groupId);
				listener = mucMapListener.get(groupId);
			}
			if (muc != null) {
				Log.i("message", "remove muc " + groupId + "==muc" + muc);
				muc.leave();
				muc.removeMessageListener(listener);
				synchronized (mucMap) {
					mucMap.remove(groupId);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Does nothing for a group that has no joined room. Send errors are only printed, so the
	 * caller is never told that sending failed.
	 */
	public void sendMessage(String groupId, String text) {
		try {
			MultiUserChat muc;
			synchronized (mucMap) {
				muc = mucMap.get(groupId);
			}
			if (muc != null) {
				muc.sendMessage(text);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gets or creates the private chat to `userId` inside the group's room, then sends `text` if
	 * it is non-null. Lookup and creation share the `mucMap` lock so that concurrent calls cannot
	 * create two chats for one key. Sending happens outside the lock. A group without a stored
	 * room yields no chat and sends nothing.
	 */
	public void Single(String groupId, String userId, String text) {
		L.d("私聊 groupId:" + groupId + ",userId:" + userId);
		L
				.d("************************************************************************************************");
		try {
			Chat chat = null;
			synchronized (mucMap) {
				MultiUserChat muc = mucMap.get(groupId);
				if (muc != null) {
					chat = chatMap.get(groupId + "." + userId);
					if (chat == null) {
						chat = muc.createPrivateChat(
								groupId + "@conference."
										+ "openfire.homechat.example" + "/" + userId,
								singleChatListener);
						chatMap.put(groupId + "." + userId, chat);
					}
				}
			}
			if (chat != null && text != null) {
				chat.sendMessage(text);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a notification with the deprecated constructor; tapping it opens `MainGroupAcitivity`
	 * in a new task. Every call uses id 1, so each notification replaces the previous one.
	 */
	@SuppressWarnings("deprecation")
	public void addnotifacation(String notifyTitle, String text) {
		NotificationManager nm = (NotificationManager) MyApplication
				.getContext().getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 定义Notification信息
		Notification notification = new Notification(R.drawable.ic_launcher,
				text, System.currentTimeMillis());
		// 定义下拉通知栏时要展现的内容信息
		Intent notifyIntent = new Intent(MyApplication.getContext(),
				MainGroupAcitivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(
				MyApplication.getContext(), 0, notifyIntent, 0);
		// 用户可以点击的通知
		notification.setLatestEventInfo(MyApplication.getContext(),
				notifyTitle, text, appIntent);
		// Auto-cancel and vibration are set only when another package's activity is on top. The
		// pattern waits 1 s, then alternates 1 s of vibration and 1 s of pause twice.
		if (isApplicationBroughtToBackground(MyApplication.getApplication()
				.getApplicationContext())) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 自定义震动效果
			notification.vibrate = new long[] { 1000, 1000, 1000, 1000, 1000 };
		}
		// 第一个参数是Notification的ID
		nm.notify(1, notification);

	}

	/**
	 * Looks only at the topmost running task. It returns true when that task's top activity
	 * belongs to another package, and false when the list is null or empty or when the app itself
	 * is on top.
	 */
	public boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	// 单聊监听器
	public class SingleChatListener implements MessageListener {
		/**
		 * Handles private messages. The sender address "group@service/user" is split into the user
		 * after "/" and the group before "@". An address with no "/" gives a `righter` equal to
		 * the whole address, so such a message is skipped. Messages from the user are also
		 * skipped.
		 */
		@Override
		public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
			String from = message.getFrom();// 获取发送人含有Server
			if (message.getBody() != null) {
				String righter = message.getFrom().substring(
						message.getFrom().indexOf("/") + 1);// 获取发送人的用户id
				String lefter = message.getFrom().split("@")[0];// 获取groupid
				L.d("righter:" + righter + ",lefter:" + lefter);
				if (!from.equals(righter)) {
					if (!righter.equals(myUser.getUserid())) {
						String lowerM = message.getBody().toLowerCase();// 用户发送的消息
						// Messages replayed from history carry a delay stamp with their original
						// send time; a live message falls back to the time it was received.
						DelayInformation inf = (DelayInformation) message
								.getExtension("delay", "urn:xmpp:delay");// prosody 发的延迟标记 (XEP-0203)
						Date sentDate;
						if (inf != null) {
							sentDate = inf.getStamp();
						} else {
							sentDate = new Date();
						}
						Log.d("接收到的信息", "私聊");
						Log.d("接收到的信息", "from=" + from);
						Log.d("接收到的信息", "date=" + sentDate.getTime());
						Log.d("接收到的信息", "message=" + message.getBody());
						EMMessage emm = new EMMessage();
						emm.setUserId(righter);
						emm.setGroupId(lefter);
						emm.setDirect(1);
						emm.setChatUnit(2);
						emm.setNikename(Cutils.getUserName(lefter, righter));
						emm.setIsAsked(0);
						emm.setIsread(0);
						emm.setMsgTime("" + sentDate.getTime());// 设置聊天的当前时间
						emm.setIconURL(Cutils.getUserPic(righter));
						emm.setLocalvedioURL("");
						emm.setLocalimg("");
						// `Message` is broadcast here, before the type is known, and again after
						// the database insert at the end.
						Intent intent = new Intent(Message);
						MyApplication.getContext().sendBroadcast(intent);
						// The body's type is chosen in this order: video, then voice, then image,
						// then text. The first three require "homechat" somewhere in the body. The
						// video and voice endings are matched case-sensitively on the raw body, so
						// "clip.MP4" does not count as video and ends up as text.
						if (lowerM.contains("homechat")
								&& message.getBody().endsWith(".mp4")) {
							emm.setType(4);// 设置消息类型为视频
							emm.setVedioURL(message.getBody());
							if (onReceveSingleListener != null) {
								onReceveSingleListener.doRecSingle(emm, lefter);
							} else {
								Intent intenta = new Intent(RECONNECT);
								MyApplication.getContext().sendBroadcast(
										intenta);
							}
						} else if (lowerM.contains("homechat")
								&& message.getBody().endsWith(".amr")) {// 判断是语音

							try {
								emm.setType(3);
								// The local file is named after the current milliseconds. Only
								// when `down2sd` returns 1 are the local path and the length,
								// rounded up by `Math.ceil`, set and the callback run. On any
								// other result, or an `IOException`, the message is still notified
								// and stored below without a local file.
								String fname = System.currentTimeMillis()
										+ ".amr";
								Download download = new Download(
										message.getBody());
								int result = download.down2sd(Contants.forder
										+ Contants.mmdown + "/", fname, null);
								if (result == 1) {
									emm.setLocalvoice(Environment
											.getExternalStorageDirectory()
											.toString()
											+ Contants.forder
											+ Contants.mmdown
											+ "/" + fname);
									float duration = AudioRecorder
											.getAmrDuration(new File(Environment
													.getExternalStorageDirectory()
													.toString()
													+ Contants.forder
													+ Contants.mmdown
													+ "/" + fname)) / 1000;
									emm.setVoiceTime((int) Math.ceil(duration)
											+ "");
									if (onReceveSingleListener != null) {
										onReceveSingleListener.doRecSingle(emm,
												lefter);
									} else {
										Intent intenta = new Intent(RECONNECT);
										MyApplication.getContext()
												.sendBroadcast(intenta);
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else if (lowerM.contains("homechat")
								&& lowerM.startsWith("http://")
								&& (lowerM.endsWith(".png")
										|| lowerM.endsWith(".jpg")
										|| lowerM.endsWith(".jpeg")
										|| lowerM.endsWith(".jpeg")
										|| lowerM.endsWith(".gif") || lowerM
											.endsWith(".bmp"))) {// 判断是图片
							emm.setType(2);// 设置消息类型为图片
							emm.setImg(message.getBody());
							if (onReceveSingleListener != null) {
								onReceveSingleListener.doRecSingle(emm, lefter);
							} else {
								Intent intenta = new Intent(RECONNECT);
								MyApplication.getContext().sendBroadcast(
										intenta);
							}
						} else {
							emm.setType(1);
							emm.setMessage(message.getBody());// 设置用户发送的消息
							if (onReceveSingleListener != null) {
								onReceveSingleListener.doRecSingle(emm, lefter);
							} else {
								Intent intenta = new Intent(Message);
								MyApplication.getContext().sendBroadcast(
										intenta);
							}
						}
						// The shared counter is raised only for messages from a group other than
						// `Contants.gid`.
						if (!(Contants.gid.equals(lefter))) {
							KeTingFragment.number++;
						}
						// Each notification uses the sender's display name as its title, and a
						// type placeholder instead of the body for image, voice and video.
						switch (emm.getType()) {
						case 1:
							addnotifacation(emm.getNikename(),
									emm.getMessage());
							break;
						case 2:
							addnotifacation(emm.getNikename(), "[图片]");
							break;
						case 3:
							addnotifacation(emm.getNikename(), "[语音]");
							break;
						case 4:
							addnotifacation(emm.getNikename(), "[视频]");
							break;

						default:
							break;
						}
						// The receipt time saved here becomes the family's reconnect time; `login`
						// and `join` later measure from it to decide whether to rejoin and where
						// history starts.
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date = new Date();
						String timea = format.format(date);
						dboperate.insertChat(emm);
						dboperate.modifyFamilyChonglianTime(lefter, "" + timea);
						Intent intenta = new Intent(Message);
						MyApplication.getContext().sendBroadcast(intenta);
					}
				}
			}

		}

	}

	// 群聊监听器
	public class ChatPacketListener implements PacketListener {
		private String _number = "0";
		private Date _lastDate = new Date(0);

		/**
		 * Registered only through `addMessageListener`, so the cast to a message is expected to
		 * hold. It parses senders like `SingleChatListener`, but marks messages as unit 1, titles
		 * notifications with the family name, and sends no `Message` broadcast before
		 * classification.
		 */
		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
			String from = message.getFrom();// 获取发送人含有Server
			if (message.getBody() != null) {
				String righter = message.getFrom().substring(
						message.getFrom().indexOf("/") + 1);// 获取发送人的用户id
				String lefter = message.getFrom().split("@")[0];// 获取groupid
				L.d("righter:" + righter + ",lefter:" + lefter);
				if (!from.equals(righter)) {
					if (!righter.equals(myUser.getUserid())) {
						String lowerM = message.getBody().toLowerCase();// 用户发送的消息
						DelayInformation inf = (DelayInformation) message
								.getExtension("delay", "urn:xmpp:delay");// prosody 发的延迟标记 (XEP-0203)
						Date sentDate;
						if (inf != null) {
							sentDate = inf.getStamp();
						} else {
							sentDate = new Date();
						}
						Log.d("接收到的信息", "群聊");
						Log.d("接收到的信息", "from=" + from);
						Log.d("接收到的信息", "date=" + sentDate.getTime());
						Log.d("接收到的信息", "message=" + message.getBody());
						EMMessage emm = new EMMessage();
						Log.d("接收到的信息", "群聊1");
						emm.setUserId(righter);
						Log.d("接收到的信息", "群聊2");
						emm.setGroupId(lefter);
						emm.setDirect(1);
						emm.setChatUnit(1);
						emm.setNikename(Cutils.getUserName(lefter, righter));
						emm.setIsAsked(0);
						emm.setIsread(0);
						emm.setMsgTime("" + sentDate.getTime());// 设置聊天的当前时间
						emm.setIconURL(Cutils.getUserPic(righter));
						emm.setLocalvedioURL("");
						emm.setLocalimg("");
						// In the video branch no `RECONNECT` is broadcast when the group callback
						// is unset, unlike the other three branches.
						if (lowerM.contains("homechat")
								&& message.getBody().endsWith(".mp4")) {
							emm.setType(4);// 设置消息类型为视频
							emm.setVedioURL(message.getBody());
							if (onReceveListener != null) {
								L.d("dorec");
								onReceveListener.doRec(emm, lefter);
							}
						} else if (lowerM.contains("homechat")
								&& message.getBody().endsWith(".amr")) {// 判断是语音

							try {
								emm.setType(3);
								String fname = System.currentTimeMillis()
										+ ".amr";

								Download download = new Download(
										message.getBody());
								int result = download.down2sd(Contants.forder
										+ Contants.mmdown + "/", fname, null);
								if (result == 1) {
									emm.setLocalvoice(Environment
											.getExternalStorageDirectory()
											.toString()
											+ Contants.forder
											+ Contants.mmdown
											+ "/" + fname);
									float duration = AudioRecorder
											.getAmrDuration(new File(Environment
													.getExternalStorageDirectory()
													.toString()
													+ Contants.forder
													+ Contants.mmdown
													+ "/" + fname)) / 1000;
									emm.setVoiceTime((int) Math.ceil(duration)
											+ "");
									if (onReceveListener != null) {
										onReceveListener.doRec(emm, lefter);
									} else {
										Intent intent = new Intent(RECONNECT);
										MyApplication.getContext()
												.sendBroadcast(intent);
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

						} else if (lowerM.contains("homechat")
								&& lowerM.startsWith("http://")
								&& (lowerM.endsWith(".png")
										|| lowerM.endsWith(".jpg")
										|| lowerM.endsWith(".jpeg")
										|| lowerM.endsWith(".jpeg")
										|| lowerM.endsWith(".gif") || lowerM
											.endsWith(".bmp"))) {// 判断是图片
							emm.setType(2);// 设置消息类型为图片
							emm.setImg(message.getBody());
							if (onReceveListener != null) {
								onReceveListener.doRec(emm, lefter);
							} else {
								Intent intent = new Intent(RECONNECT);
								MyApplication.getContext()
										.sendBroadcast(intent);
							}
						} else {
							Log.d("接收到的信息", "2");
							L.d("txt");
							Log.d("接收到的信息", "onReceveListener="
									+ onReceveListener);
							emm.setType(1);
							emm.setMessage(message.getBody());// 设置用户发送的消息
							if (onReceveListener != null) {
								L.d("dorec");
								onReceveListener.doRec(emm, lefter);
							} else {
								Intent intent = new Intent(RECONNECT);
								MyApplication.getContext()
										.sendBroadcast(intent);
							}
						}
						if (!(Contants.gid.equals(lefter))) {
							KeTingFragment.number++;
						}
						// The family row is read from the database and is used for the title when
						// the message is not from the user's first family.
						Family family = dboperate.getFamily(emm
								.getGroupId());
						// For the user's first family the title comes from the in-memory family:
						// its name, or its rename when the name is empty or null.
						if (emm.getGroupId().equals(
								MyApplication.getAboutMyFamily().getList_my()
										.get(0).getFamilyid())) {
							Log.i("message",
									"name=="
											+ MyApplication.getAboutMyFamily()
													.getList_my().get(0)
													.getRename());// 重命名
							String familyname = MyApplication
									.getAboutMyFamily().getList_my().get(0)
									.getName();
							if ("".equals(familyname) || familyname == null) {// 没有名称时使用别名
								familyname = MyApplication.getAboutMyFamily()
										.getList_my().get(0).getRename();
							}
							switch (emm.getType()) {
							case 1:
								addnotifacation(familyname, emm.getMessage());
								break;
							case 2:
								addnotifacation(familyname, "[图片]");
								break;
							case 3:
								addnotifacation(familyname, "[语音]");
								break;
							case 4:
								addnotifacation(familyname, "[视频]");
								break;
							default:

								break;
							}
						} else {
							switch (emm.getType()) {
							case 1:
								addnotifacation(family.getName(),
										emm.getMessage());
								break;
							case 2:
								addnotifacation(family.getName(), "[图片]");
								break;
							case 3:
								addnotifacation(family.getName(), "[语音]");
								break;
							case 4:
								addnotifacation(family.getName(), "[视频]");
								break;
							default:

								break;
							}
						}
						// As in private chat, the receipt time becomes the family's reconnect time
						// before the message is stored and `Message` is broadcast.
						Date date = new Date();
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String timea = format.format(date);
						Log.d("接收到的信息", "dboperate.insertChat");
						dboperate.insertChat(emm);
						dboperate.modifyFamilyChonglianTime(lefter, "" + timea);
						Intent intent = new Intent(Message);
						MyApplication.getContext().sendBroadcast(intent);
					}
				}
			}

		}
	}

	/**
	 * UI callback for group messages; while it is null, most branches broadcast `RECONNECT`
	 * instead of delivering the message.
	 */
	private OnReceveListener onReceveListener;

	public interface OnReceveListener {
		public void doRec(EMMessage emm, String groupId);
	}

	public void setReceveListener(OnReceveListener onReceveListener) {
		this.onReceveListener = onReceveListener;
	}

	public void removeReceveListener() {
		this.onReceveListener = null;
	}

	/**
	 * UI callback for private messages; while it is null, messages are still stored and notified,
	 * but a broadcast replaces direct delivery.
	 */
	private OnReceveSingleListener onReceveSingleListener;

	public interface OnReceveSingleListener {
		public void doRecSingle(EMMessage emm, String groupId);
	}

	public void setReceveSingleListener(OnReceveSingleListener onReceveListener) {
		this.onReceveSingleListener = onReceveListener;
	}

	public void removeReceveSingleListener() {
		this.onReceveSingleListener = null;
	}

	/**
	 * Created with the no-argument constructor, so it binds to the `Looper` of the thread that
	 * constructs the singleton; `getInstance` must first be called on such a thread. Only
	 * `RECEIVE` messages, carrying "from" and "body" extras, are acted on.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVE:
				Bundle bd = msg.getData();
				String from = bd.getString("from");
				String body = bd.getString("body");
				receiveMsg(from, body);
				break;
			}
		}
	};
	/**
	 * Set by each `join` and attached again by `REjoin`.
	 */
	MyParticipantStatusListener myPart;
	ChatPacketListener chatListener;
}
