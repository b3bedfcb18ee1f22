/*
 * Static helpers: turning timestamps into relative labels, comparing message times, clearing login
 * state and local data on logout, looking up member names, portraits and creator status, and
 * converting dip to pixels. Several lookups read the first family in MyApplication, so that data
 * must already be loaded.
 */
package com.melsatix.he.utils;

import android.content.Context;

import com.melsatix.he.MyApplication;
import com.melsatix.he.chat.ChatGT;
import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.chat.XmppTool;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Cutils {

	// 转换成 x分钟前、x小时前、昨天、x天前
	public static String converTime(String time) {
		String result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = sdf.parse(time);
			long currTime = new Date().getTime();
			long beforeTime = d.getTime();
			long e = (currTime - beforeTime);

			// Elapsed time is cut to whole units by integer division before each test: 30 seconds
			// gives 0 and becomes 1分钟前, 200 minutes gives 3小时前, 30 hours falls in the one-day band
			// as 昨天, and 50 hours gives 2天前.
			if (e / 1000 / 60 <= 59) {
				result = (int) (Math.ceil(e / 1000 / 60)) + "分钟前";
				if ("0分钟前".equals(result)) {
					result = "1分钟前";
				}
			} else {
				if (e / 1000 / 60 / 60 < 24) {
					result = (int) (Math.ceil(e / 1000 / 60 / 60)) + "小时前";
				} else {
					if ((e / 1000 / 60 / 60 / 24) >= 1 && (e / 1000 / 60 / 60 / 24) < 2) {
						result = "昨天";
					} else {
						result = (int) (Math.ceil(e / 1000 / 60 / 60 / 24)) + "天前";
					}
				}
			}
		} catch (Exception e) {
			// A string that fails to parse returns its first 11 characters, which for the expected
			// format is the date followed by the space.
			result = time.substring(0, 11);
		}

		return result;
	}

	public static String converIMTime(String time) {
		String result = null;
		try {

			// Here the input is epoch milliseconds, and anything under 24 hours old shows only the
			// clock time, such as 14:05.
			Date d = new Date(Long.parseLong(time));
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String ttt = sdf.format(d);

			long currTime = new Date().getTime();
			long beforeTime = d.getTime();
			long e = (currTime - beforeTime);
			if (e / 1000 / 60 <= 59) {
				result = ttt;
			} else {
				if (e / 1000 / 60 / 60 < 24) {
					result = ttt;
				} else {
					if ((e / 1000 / 60 / 60 / 24) >= 1 && (e / 1000 / 60 / 60 / 24) < 2) {
						result = "昨天 " + ttt;
					} else {
						result = (int) (Math.ceil(e / 1000 / 60 / 60 / 24)) + "天前 " + ttt;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = time.substring(0, 11);
		}

		return result;
	}

	public static boolean isVitime(String time, String time2) {
		boolean result = false;
		try {
			Date d = new Date(Long.parseLong(time));
			Date d2 = new Date(Long.parseLong(time2));
			long currTime = d.getTime();
			long beforeTime = d2.getTime();
			long e = (currTime - beforeTime);
			// True only when time is more than 3 whole minutes after time2: a gap of 3 min 59 s
			// truncates to 3 and gives false, 4 min gives true.
			if (e / 1000 / 60 > 3) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static boolean IMTIME(String time) {
		boolean result = false;
		try {
			Date d = new Date(Long.parseLong(time));
			long currTime = new Date().getTime();
			long beforeTime = d.getTime();
			long e = (currTime - beforeTime);
			// Under 5 whole minutes means under 300000 ms: 299999 ms truncates to 4 and counts as
			// recent.
			if (e / 1000 / 60 < 5) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static void clearAllDB(Context cxt) {
		try {
			DBOperate.getInstance(cxt).clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearLoginAndDb(Context cxt) {
		String myFid = null;
		try {
			// 聊天随登录结束: 离开各房间 (别人家的客厅告诉服务器), 关闭连接, 清掉进门和在场的记录; 下一个登录的用户以自己连上
			ChatGT.getInstanse();
			myFid = MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each step sits in its own try so that one failure, such as a missing family, does not
		// stop the later cleanup steps.
		try {
			// Iterating a copy of the keys keeps the loop independent of changes the calls make to
			// mucMap; if myFid could not be read it stays null and every room goes through
			// autoexit.
			for (String fid : new ArrayList<String>(ChatHelper.mucMap.keySet())) {
				try {
					if (!fid.equals(myFid)) {
						ChatGT.autoexit(fid, "");
					}
					ChatHelper.getInstance().joinOut(fid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			XmppTool.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			DBOperate.getInstance(cxt).deleteFamily();
			DBOperate.getInstance(cxt).deleJoinAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			PushManager.getInstance().unBindAlias(cxt, MyApplication.getUser_2().getUserid(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ISharedPref.getPref(cxt).putStringValue("user", "default");
			ISharedPref.getPref(cxt).putStringValue("user_family", "default");
			MyApplication.user=null;
			MyApplication.aboutMyFamily=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearAllDB(cxt);
	}
	
	// 根据userid 获得名字
	public static String getUserName(String groupid,String id) {
		String name = "";
		ArrayList<Netable> listfollow = new ArrayList<Netable>();
		listfollow = DBOperate.getInstance(MyApplication.getContext()).getAllUser(groupid);
		L.d(listfollow+"listfollow");
		for (int i = 0; i < listfollow.size(); i++) {
			if (listfollow.get(i).getUserid().equals(id)) {
				// The rename wins when set; otherwise the real name is used, and an id that is not
				// found returns the empty string.
				if(listfollow.get(i).getRename()==null){
					name = listfollow.get(i).getRealname();
				}else{
					name = listfollow.get(i).getRename();
				}
				break;
			}
		}

		L.d("name:"+name);
		return name;
	}
	
	public static String getUserPic(String id) {
		String name = "";
		ArrayList<Netable> mList = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getMember_list();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getUserid().equals(id)) {
				name = mList.get(i).getPortrait_200();
				break;
			}
		}

		// The follow list is searched after the member list, so an id found in both gets the
		// follow-list portrait.
		ArrayList<Netable> listfollow = new ArrayList<Netable>();
		listfollow = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFollow_list();
		L.d(listfollow+"listfollow");
		for (int i = 0; i < listfollow.size(); i++) {
			if (listfollow.get(i).getUserid().equals(id)) {
				name = listfollow.get(i).getPortrait_200();
				break;
			}
		}

		return name;
	}
	
	
	public static int dip2px(Context context, float dipValue)  
	  {  
	      final float scale = context.getResources().getDisplayMetrics().density;  
	L.d("#################################################################################################################scale:" + scale);     
	      // Adding 0.5 rounds to nearest for non-negative values: 11 dip at density 1.5 is 16.5,
	      // plus 0.5 gives 17.
	      return (int) (dipValue * scale + 0.5f);  
	  }  
	
	public static String isCreater(String userid){
		String result ="-1";
		ArrayList<Netable> ml = ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getMember_list();
		// Every member is checked; "1" comes back if any entry for this user has iscreater 1,
		// otherwise "-1".
		for(int i=0;i<ml.size();i++){
			if(userid.equals(ml.get(i).getUserid())){
				if(ml.get(i).getIscreater().equals("1")){
					result="1";
				}
			}
		}
		L.d("isCreater:" + result);
		return result;
		
	}
	
	
}
