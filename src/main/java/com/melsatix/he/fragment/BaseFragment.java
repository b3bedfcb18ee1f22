package com.melsatix.he.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsatix.he.R;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.utils.NetTask;
import com.melsatix.he.utils.ThreadPoolManager;
import com.melsatix.he.wiew.CustomProgressDialog;

import java.util.HashMap;

/**
 * Fragment 基类: 与 BaseActivity 相同的网络请求与加载框, 点击统一交给 onClickEvent
 */
@SuppressLint("HandlerLeak")
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	private NetTask taskThread;
	private NetConnection netUtil;
	private NetConnection1 netUtil1;
	private ThreadPoolManager threadPoolManager;
	private CustomProgressDialog progressDialog;

	/**
	 * 视图触发事件
	 */
	public abstract void onClickEvent(View v);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netUtil = NetConnection.getInstanse();
		netUtil1 = NetConnection1.getInstanse();
		threadPoolManager = ThreadPoolManager.getInstance();
	}

	/**
	 * 发送网络请求, 结果(Netable)以 flag 为 what 交给 handler
	 */
	protected void sendRequest(String url, String act, HashMap<String, String> params, int flag, Handler handler) {
		taskThread = new NetTask(netUtil, url, act, params, handler, flag);
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * 发送网络请求, 结果解析为 gclass 以 flag 为 what 交给 handler
	 */
	protected void getDatas(String url, String act, HashMap<String, String> params, int flag, Handler handler,
			Class<?> gclass) {
		taskThread = new NetTask(netUtil1, url, act, params, handler, flag, gclass);
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * 显示加载框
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
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}
}
