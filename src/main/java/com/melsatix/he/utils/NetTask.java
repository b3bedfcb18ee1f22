/*
 * Performs one request on whatever thread runs it and hands the result to a Handler. The message's
 * what field is set to the caller's flag, so one handler can tell several tasks apart. Each
 * constructor sets one of the two connections, and run uses whichever one is set.
 */
package com.melsatix.he.utils;

import android.os.Handler;
import android.os.Message;

import com.melsatix.he.net.NetConnection;
import com.melsatix.he.net.NetConnection1;

import java.util.HashMap;

public class NetTask implements Runnable {

	private NetConnection1 netUtil1;
	private NetConnection netUtil;
	private String url;
	private String act;
	private int flag;
	private HashMap<String, String> params;
	private Handler handler;
	Class resultClass;

	public NetTask(NetConnection netUti, String url, String act,
			HashMap<String, String> params, Handler handler, int flag) {
		super();
		this.netUtil = netUti;
		this.url = url;
		this.act = act;
		this.params = params;
		this.handler = handler;
		this.flag = flag;
	}

	public NetTask(NetConnection1 netUti, String url, String act,
			HashMap<String, String> params, Handler handler, int flag,
			Class gclass) {
		super();
		this.netUtil1 = netUti;
		this.url = url;
		this.act = act;
		this.params = params;
		this.handler = handler;
		this.flag = flag;
		this.resultClass=gclass;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = flag;
		// netUtil is checked first; the first constructor sets it, and the second leaves it null
		// so that NetConnection1 is used.
		if (netUtil != null)
			msg.obj = netUtil.conn(url, act, params);
		else
			msg.obj = netUtil1.conn(url, act, params, resultClass);
		// The result object, possibly null, reaches handleMessage on the Handler's own thread as
		// msg.obj.
		handler.sendMessage(msg);
	}
}
