package com.melsatix.he.chat;

import android.annotation.SuppressLint;
import android.util.Log;

import com.melsatix.he.MyApplication;
import com.melsatix.he.entities.Family;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;

public class TaxiConnectionListener implements ConnectionListener {

	private Timer tExit;
	/**
	 * Delay in ms before the login task runs; also the repeat period after an error close.
	 */
	private int logintime = 2000;
	private String username;
	private String password;

	@Override
	public void connectionClosed() {
		Log.i("TaxiConnectionListener", "连接关闭");
		XmppTool.closeConnection();
		if (tExit != null) {
			tExit.cancel();
		}
		final Timer once = new Timer();
		tExit = once;
		once.schedule(new timetask() {
			@Override
			public void run() {
				super.run();
				once.cancel();// 只登录一次, 结束计时线程
			}
		}, logintime);
	}

	@Override
	public void connectionClosedOnError(Exception arg0) {
		Log.i("TaxiConnectionListener", "连接关闭异常");
		// A "stream:error (conflict)" close schedules no login. Any other message starts a login
		// that repeats every logintime ms until the chat is logged in again.
		boolean conflict = "stream:error (conflict)".equals(arg0.getMessage());
		if (!conflict) {
			if (tExit != null) {
				tExit.cancel();
			}
			final Timer repeat = new Timer();
			tExit = repeat;
			repeat.schedule(new timetask() {
				@Override
				public void run() {
					if (XmppTool.con != null && XmppTool.con.isAuthenticated()) {
						repeat.cancel();// 已重新登录, 结束计时线程
						return;
					}
					super.run();
				}
			}, logintime, logintime);
		}
	}

	@Override
	public void reconnectingIn(int arg0) {
		Log.i("TaxiConnectionListener", "reconnectingIn");
	}

	@Override
	public void reconnectionFailed(Exception arg0) {
		Log.i("TaxiConnectionListener", "连接失败");
	}

	@Override
	public void reconnectionSuccessful() {
		// Two passes over the stored families: the first refreshes members of open families that
		// have an entry in ChatHelper.mucMap, the second rejoins or leaves them.
		ArrayList<Family> famly = DBOperate.getInstance(MyApplication.getContext()).getFamilyList();
		Log.i("TaxiConnectionListener", "重连的家庭==famly=" + famly.size());
		ArrayList<String> isopenFamilyId = new ArrayList();
		if (famly.size() > 0) {
			for (int i = 0; i < famly.size(); i++) {
				if (famly.get(i).getIsopen() == 1) {
					Log.i("TaxiConnectionListener", "重连重新获取在线家庭的id" + famly.get(i).getFamilyid());
					Log.i("TaxiConnectionListener", "重连的时候获取在线familyId==2=" + famly.get(i).getFamilyid());
					if (ChatHelper.mucMap.get(famly.get(i).getFamilyid()) != null) {
						Log.i("TaxiConnectionListener", "重连的时候获取在线familyId==2getallmember" + (ChatHelper.mucMap.get(famly.get(i).getFamilyid()) != null));
						ChatHelper.getInstance().getAllMember(ChatHelper.mucMap.get(famly.get(i).getFamilyid()), famly.get(i).getFamilyid());
					}
				}
			}
		}
		// Reset for each family, so a family with an empty reconnect time uses 0.
		long time = 0;
		if (famly.size() > 0) {
			for (int i = 0; i < famly.size(); i++) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = formatter.format(new Date());
				if (famly.get(i).getIsopen() == 1) {
					time = 0;
					// 判断现在的时间和重连的时间 比较
					Log.i("TaxiConnectionListener", "famly.get(i).getChongliantime()" + famly.get(i).getChongliantime());
					Log.i("TaxiConnectionListener", "famly.get(i).getChongliantime()" + date);
					if (!famly.get(i).getChongliantime().equals("")) {
						time = comparea(famly.get(i).getChongliantime(), date);
						Log.i("TaxiConnectionListener", " time" + time);
					}
					// 如果是我的家庭 直接执行重连
					if (famly.get(i).getFamilyid().equals(((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid())) {
						Log.i("TaxiConnectionListener", " 如果是我的家庭 直接执行重连" + time);
						ChatHelper.getInstance().REjoin(famly.get(i).getFamilyid(), famly.get(i).getChongliantime());
					} else {
						Log.i("TaxiConnectionListener", " time其他 时间111111" + time);
						// 60 * 5 * 1000 = 300000 ms, so 5 minutes. Under that the family is
						// rejoined; otherwise it is marked closed in the database and then left.
						if (time < 60 * 5 * 1000) {
							Log.i("TaxiConnectionListener", " time其他 时间222222222join" + time);
							ChatHelper.getInstance().REjoin(famly.get(i).getFamilyid(), famly.get(i).getChongliantime());
						} else {
							Log.i("TaxiConnectionListener", " time其他 时间33333333jonout" + time);
							DBOperate.getInstance(MyApplication.getContext()).modifyFamilyIsOpen(famly.get(i).getFamilyid(), 0);
							ChatHelper.getInstance().joinOut(famly.get(i).getFamilyid());
							ChatGT.getInstanse();
							ChatGT.autoexit(famly.get(i).getFamilyid(), "");
						}
					}
				}
			}
		}
		Log.i("TaxiConnectionListener", "连接成功");
	}

	@SuppressLint("SimpleDateFormat")
	private long comparea(String time, String time1) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date now = null;
		try {
			now = simpleDateFormat.parse(time1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();

		cal1.setTime(date);

		cal2.setTime(now);
		Log.i("qq", " cal2.getTimeInMillis()" + cal2.getTimeInMillis());
		Log.i("qq", " cal1.getTimeInMillis()" + cal1.getTimeInMillis());
		return cal2.getTimeInMillis() - cal1.getTimeInMillis();
	}

	/**
	 * Runs on the Timer's thread, not the main thread.
	 */
	class timetask extends TimerTask {
		@Override
		public void run() {
			L.d("TimerTask:login");
			ChatHelper.getInstance().login();
		}
	}
}
