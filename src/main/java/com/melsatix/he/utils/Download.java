package com.melsatix.he.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个网络文件到 SD 卡 (聊天收到的语音等).
 * 在工作线程里调用时同步下载并返回结果; 在主线程调用时另起线程下载, 结果只经 handler 通知.
 * handler 收到: what 1 成功 (obj 为本地路径), what -1 失败.
 */
public class Download {
	private static final String TAG = "Download";
	private String urlStr;

	public Download(String url) {
		this.urlStr = url;
	}

	/**
	 * @param dir SD 卡下的目录, 如 Contants.forder + Contants.mmdown + "/"
	 * @param fileName 保存的文件名
	 * @param handler 可为 null
	 * @return 1 下载成功, -1 失败, 0 已在后台线程开始 (主线程调用时)
	 */
	public int down2sd(final String dir, final String fileName, final Handler handler) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread() {
				public void run() {
					save(dir, fileName, handler);
				};
			}.start();
			return 0;
		}
		return save(dir, fileName, handler);
	}

	private int save(String dir, String fileName, Handler handler) {
		File folder = new File(Environment.getExternalStorageDirectory().toString() + dir);
		File file = new File(folder, fileName);
		int result = -1;
		HttpURLConnection conn = null;
		try {
			if (!folder.exists()) {
				folder.mkdirs();
			}
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				result = 1;
			}
		} catch (Exception e) {
			Log.e(TAG, "down2sd " + urlStr + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (result != 1) {
			file.delete();
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(result, file.getAbsolutePath());
			handler.sendMessage(msg);
		}
		return result;
	}
}
