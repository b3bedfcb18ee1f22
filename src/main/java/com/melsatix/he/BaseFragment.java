/*
 * Abstract Activity base that gives subclasses shared networking and a single loading dialog.
 * onCreate gets the NetConnection and ThreadPoolManager singletons before it calls the subclass's
 * init(), so setup code can already send requests. Each sendRequest wraps the call in a NetTask,
 * queues it on the thread pool, and the reply goes to the Handler that was passed in. Clicks that
 * reach onClick are forwarded to the subclass's onClickEvent.
 */
package com.melsatix.he;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.NetTask;
import com.melsatix.he.utils.ThreadPoolManager;
import com.melsatix.he.wiew.CustomProgressDialog;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public abstract class BaseFragment extends Activity implements
        View.OnClickListener{

	public static final String BASETAG = "BaseActivity";

	/**
	 * Holds only the most recently queued task, because each sendRequest call overwrites it.
	 */
	private NetTask taskThread;
	private ThreadPoolManager threadPoolManager;
	private NetConnection netUtil;
	/**
	 * At most one dialog is kept here; showProgress cancels any earlier dialog before it creates a
	 * new one.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * 初始化本页面的view
	 */
	public abstract void init();

	/***
	 *自定义点击事件 
	 */
	public abstract void onClickEvent(View view);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netUtil = NetConnection.getInstanse();
		threadPoolManager = ThreadPoolManager.getInstance();
		// Runs last so that netUtil and threadPoolManager are already set if the subclass's setup
		// calls sendRequest.
		init();
	}

	protected void sendRequest(final Context context, String url, String mes,
			int flag) {
		// No parameters, and the reply is delivered to a handler on the main thread that ignores it.
		sendRequest(url, mes, new HashMap<String, String>(), flag, new Handler(context.getMainLooper()));
	}

	protected void sendRequest(String url, String mes, HashMap<String, String> params, int flag, Handler handler) {
		taskThread = new NetTask(netUtil, url, mes, params,handler, flag);
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * 显示加载框
	 * 
	 * @param context
	 */
	public void showProgress(Context context) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(context, R.string.waiting);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void closeProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared after dismissing, so a second closeProgress does nothing until showProgress
			// creates a new dialog.
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public void thisFinish(){
		this.finish();
	}
}
