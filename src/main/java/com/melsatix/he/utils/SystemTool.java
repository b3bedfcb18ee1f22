/*
 * Static Android helpers that hold no state apart from one shared date formatter. They cover a
 * network check, device identifiers, current time text, listing and matching file names, hiding
 * the soft keyboard, date-string reformatting and screen width. Methods that take a Context read
 * system services from it; hideInputDia also needs that Context to be an Activity.
 */
package com.melsatix.he.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SystemTool {

	/**
	 * Created on the first getCurrentTime call and reused by later calls.
	 */
	private static SimpleDateFormat formatter;

	/**
	 * 是否有可用网络连接
	 * 
	 * @param context
	 *            上下文对象
	 * @return boolean true:有网络 false:无网络
	 * 
	 */
	public static boolean isConnect(Context context) {
		// Codes are 1 for Wi-Fi and 2, 3 or 4 for mobile, chosen by the network's extra info. Only
		// -1 against any other code affects the result, so an active network that is neither
		// mobile nor Wi-Fi returns false.
		int type = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo()))
					type = 2;
				else if ("3gnet".equalsIgnoreCase(networkInfo.getExtraInfo()))
					type = 3;
				else
					type = 4;
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			}
		}
		if (type == -1)
			return false;
		else
			return true;
	}

	/**
	 * 获取设备串码
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// Returns the Settings.Secure ANDROID_ID value for this device.
		String device_id = Settings.Secure.getString(context
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		return device_id;
	}

	/**
	 * 获取设备的mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceMAC(Context context) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Returns null when there is no WifiManager or no connection info.
		WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		return null != info ? info.getMacAddress() : null;
	}

	public static String getCurrentTime() {
		if (null == formatter) {
			// The pattern uses Chinese year, month and day characters, with three spaces before
			// the time.
			formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
		}
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

	public static ArrayList<String> getFileNameList(File path) {
		// mkdir creates only the last directory, so a missing parent leaves listFiles returning
		// null and the list empty.
		if (!path.exists()) {
			path.mkdir();
		}
		ArrayList<String> FileNameList = new ArrayList<String>();
		File[] fileArray = path.listFiles();
		String paths;
		String fileName;
		for (int i = 0; fileArray != null && i < fileArray.length; i++) {
			paths = fileArray[i].getName();
			// getName has no separator in it, so lastIndexOf gives -1 and substring starts at 0,
			// keeping the whole name.
			fileName = paths.substring(paths.lastIndexOf("/") + 1);
			FileNameList.add(fileName);
		}
		return FileNameList;
	}
	
	  public static boolean isFileExist(String fileName,ArrayList <String>  lists){ 
		  // Matching is exact and case-sensitive; an empty name or a null list returns false.
		  if(fileName.equals("")||lists==null) return false;
		  int length =lists.size();
		  for(int i =0;i<length;i++){
			  if(fileName.equals(lists.get(i))){
				  return true;
			  }
		  }
		 return false;
	  }
	  /**
	   * 隐藏软键盘
	   * @param context
	   */
	  public static void hideInputDia(Context context) {
		  // The context is cast to Activity, and the keyboard is hidden only when a view has
		  // focus.
		  InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		  if (((Activity) context).getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow((((Activity) context).getCurrentFocus()).getWindowToken(), 0);
			}
	  }
	  
	  @SuppressLint("SimpleDateFormat")
	  public static String  formatDate(String date){
	  String dateString = date;
	  if(date.length()==14)
	  {
	  dateString = null;
	  Date date1=null;
	  try {
	  SimpleDateFormat dateFormat=new   SimpleDateFormat ("yyyyMMddHHmmss");  
	  date1=dateFormat.parse(date);
	  SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy-MM-dd"); 
	  dateString=dateFormat1.format(date1);
	  } catch (ParseException e) {
	  e.printStackTrace();
	  }
	  Log.d("demo", "dateString:"+dateString);
	  }
	  return dateString;
	  }
	  
	  //判断time长度，处理异常--yyyymmdd--->yyyy-mm-dd
	  @SuppressLint("SimpleDateFormat")
	  public static String  formatDate1(String date){
	  String dateString = date;
	  if(date.length()==8)
	  {
	  dateString = null;
	  Date date1=null;
	  try {
	  SimpleDateFormat dateFormat=new   SimpleDateFormat ("yyyyMMdd");  
	  date1=dateFormat.parse(date);
	  SimpleDateFormat dateFormat1=new SimpleDateFormat("yyyy-MM-dd"); 
	  dateString=dateFormat1.format(date1);
	  } catch (ParseException e) {
	  e.printStackTrace();
	  }
	  Log.d("demo", "dateString:"+dateString);
	  }
	  return dateString;
	  }
	  
	  /**
	   * 获取屏幕的宽度
	   */
	  public static int getScreenWidth(Context context){
	  	WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	  	
	  	// Width in pixels of the default display, read from the window manager.
	  	int width=wm.getDefaultDisplay().getWidth();
	  	
	  	return width;
	  	
	  }
}
