/*
 * Validates decrypted response strings and turns them into Netable, LnNetable or lists of Netable
 * with Gson. Every parse method first calls responseFilter, so a network flag or another known
 * failure word becomes a TimeOutException, while malformed JSON becomes a JsonException.
 * NetConnection counts either exception as a failed attempt and retries.
 */
package com.melsatix.he.net;

import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.exception.MyException;
import com.melsatix.he.utils.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 网络信息json转换类
 * 
 */
public class NetAnalytic {
	private final String TAG = "NetAnalytic";
	private static NetAnalytic mInfoAnalysis = null;
	
	private NetAnalytic(){
	}
	
	public static NetAnalytic getInstance(){
		if(mInfoAnalysis == null){
			mInfoAnalysis = new NetAnalytic();
		}
		return mInfoAnalysis;
	}
	
	/**
	 * 转换出fragment列表数据
	 * @param content 响应内容
	 * @return 列表数据
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Netable> jsonList(String content) throws MyException.TimeOutException, MyException.JsonException {
		if(!responseFilter(content)){
			throw new MyException.TimeOutException();
		}
		// The anonymous TypeToken subclass keeps the ArrayList<Netable> element type at runtime,
		// which a plain class literal would lose to erasure.
		Type listType = new TypeToken<ArrayList<Netable>>() {}.getType();
		Gson gson = new Gson();  
		ArrayList<Netable> list = null;
		try {
			list = gson.fromJson(content, listType);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MyException.JsonException();
		}
		return list;				
	}
	
	/**
	 * 转换出fragment键值对
	 * @param content 响应内容
	 * @return 转换结果
	 */
	public Netable jsonObj(String content) throws MyException.TimeOutException, MyException.JsonException{
		if (!responseFilter(content)) {
			throw new MyException.TimeOutException();
		}
		Type mType = new TypeToken<Netable>(){}.getType();  
		Gson gson = new Gson();  		
		Netable mNetable = null;
		try {
			mNetable = gson.fromJson(content, mType);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MyException.JsonException();
		}
		return mNetable;
	}
	
	/**
	 * 转换为LnNetable
	 * @param content 响应内容
	 * @return 转换结果
	 */
	public LnNetable jsonln(String content) throws MyException.TimeOutException, MyException.JsonException{
		if (!responseFilter(content)) {
			throw new MyException.TimeOutException();
		}
		Type mType = new TypeToken<LnNetable>(){}.getType();
		Gson gson = new Gson();  
		LnNetable mNetable = null;
		try {
			mNetable = gson.fromJson(content, mType);
		} catch (Exception e) {
			e.printStackTrace();
			throw new MyException.JsonException();
		}
		return mNetable;
	}

	/**
	 * 访问过滤
	 * @param content 响应内容
	 * @return 响应是否有效
	 */
	public boolean responseFilter(String content) {
		boolean flag;
		flag = true;
		// The words below are matched case-insensitively: "NetWrong" lower-cases to "netwrong" and
		// is rejected, while the empty string is caught first. Any other string, including text
		// that is not JSON, passes and is left for Gson to reject.
		if(content.equals("")){
			flag = false;
		}else if(content.toLowerCase().equals("netwrong")){
			L.d(TAG, "网络异常:yzsd-netwrong");
			flag = false;
		}else if(content.toLowerCase().equals("netmissing")){
			L.d(TAG, "网络异常:yzsd-netmissing");
			flag = false;
		}else if(content.toLowerCase().equals("requestfailed")){
			L.d(TAG, "网络异常:requestfailed");
			flag = false;
		}else if(content.toLowerCase().equals("no")){
			L.d(TAG, "网络异常:no");
			flag = false;
		}
		L.d(TAG, "解析后网络情况:"+flag);
		return flag;
	}
	
	/**
	 * json转换 结果判断
	 * @param content 响应内容
	 */
	public void jsonString(String content) throws MyException.TimeOutException{
		// For calls where only success matters: it throws the same TimeOutException as the parse
		// methods but parses nothing.
		if(!responseFilter(content)){
			throw new MyException.TimeOutException();
		}
	}
}
