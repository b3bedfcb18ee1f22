/*
 * Base screen that gets the shared network helpers and the task pool before handing off to a
 * subclass's init. Requests are wrapped in NetTask and queued on the pool, and results reach the
 * caller's Handler tagged with the given flag. Clicks go to onClickEvent.
 */
package com.melsatix.he;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melsatix.he.net.NetConnection;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.utils.NetTask;
import com.melsatix.he.utils.ThreadPoolManager;
import com.melsatix.he.wiew.CustomProgressDialog;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements View.OnClickListener
{

	/**
	 * 统一的 LOGTAG 规范，都以这个为TAG开始，方便在DDMS查看
	 */
	public static final String BASETAG = "BaseActivity";

	// 声明一个异步类型
	private NetTask taskThread;

	// 实力化自定义网络发送类
	private NetConnection netUtil;
	private NetConnection1 netUtil1;

	// 自定义 progressDialog
	private CustomProgressDialog progressDialog;

	// 自定义任务池
	private ThreadPoolManager threadPoolManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 初始化网络并行处理类
		netUtil = NetConnection.getInstanse();
		netUtil1 = NetConnection1.getInstanse();

		// 初始化任务池
		threadPoolManager = ThreadPoolManager.getInstance();
		// init runs after the helpers are set, so subclasses can send requests from it.
		init();
	}

	/**
	 * 发送网络的方法
	 * 
	 * @param url
	 * @param act
	 * @param params
	 * @param flag
	 * @param handler
	 */
	@SuppressWarnings("rawtypes")
	protected void sendRequest(String url, String act, HashMap<String, String> params, int flag, Handler handler)
	{
		// The request goes through NetConnection; taskThread only keeps the most recently queued
		// task.
		taskThread = new NetTask(netUtil, url, act, params, handler, flag);
		threadPoolManager.addTask(taskThread);
	}

	protected void getDatas(String url, String act, HashMap<String, String> params, int flag, Handler handler,
			Class<?> gclass)
	{
		// Unlike sendRequest, this uses NetConnection1 and also passes gclass to the task.
		taskThread = new NetTask(netUtil1, url, act, params, handler, flag, gclass);
		threadPoolManager.addTask(taskThread);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		onClickEvent(v);
	}

	/**
	 * 关闭当前界面
	 */
	public void thisFinish()
	{
		this.finish();
	}

	/**
	 * 初始化各种视图
	 */
	public abstract void init();

	/**
	 * 视图触发事件
	 * 
	 * @param v
	 */
	public abstract void onClickEvent(View v);
}
