/*
 * Posts requests and maps the decrypted reply onto a class chosen by the caller through JsonUtils,
 * with up to three attempts, and also wraps a single GET. It shares the HttpGetAndSent singleton
 * with NetConnection but sets its timeouts to 20 s on every call, and it does not use
 * NetAnalytic's response filter.
 */
package com.melsatix.he.net;

import com.melsatix.he.utils.JsonUtils;
import com.melsatix.he.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

/**
 * 网络数据工具
 *
 */
public class NetConnection1 {
	private static NetConnection1 CONN = null;
	
	public static NetConnection1 getInstanse(){
		if(CONN == null){
			CONN = new NetConnection1();
		}
		return CONN;
	}
	
	private NetConnection1(){
		mHttp = null;	
		mInfoAnalysis = null;
	}
	
	private NetParams netParams = new NetParams();	

	private final String TAG = "NetConnection";
	private HttpGetAndSent mHttp = null;
	private NetAnalytic mInfoAnalysis = null;
	
	private void initHttpAnalysis(){		
		mHttp = HttpGetAndSent.getInstance(20000, 20000);	
	}
	
	public Object conn(String urlAct, String act, HashMap<String, String> parMap, Class clazz){
		initHttpAnalysis();
		// 3次预留
		int isNetMiss = 0;
		Object obj = null;
		while (isNetMiss < 3) {
			ArrayList<NameValuePair> params = netParams.getPrarms(act, parMap);
			String result = mHttp.requestPostHttp(params, NetAction.WEB_IP+urlAct);					
			L.d("result::"+result);
			L.d("demo"+result);
			try {	
				// Only the netwrong flag is screened here; requestPostHttp returns it both for
				// exceptions and for non-200 replies. Any other text goes straight to json2Obj,
				// where an exception counts as a failed attempt. An Error is not caught in this
				// method.
				if(!result.equals("netwrong")){
					obj = JsonUtils.json2Obj(clazz, result);
					isNetMiss = 3;
				} else {
					isNetMiss++;
				}
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", ".."+act);
				continue;
			}		
		}		
		L.d("ok::", "ok");
		return obj;
	}
	
	
	public String httpGet(String url){
		String result = null;
		initHttpAnalysis();
		result = mHttp.requestHttp(url);
		// requestHttp always returns a string, so equals cannot meet null; both failure flags
		// become null, and any other text is the decrypted body.
		if(result.equals("netwrong") || result.equals("netmissing")){
			result = null;
		}
		return result;
		
	}
	
	/**
	 * 无对象
	 * @param urlAct 请求接口
	 * @param act 请求动作
	 * @param parMap 请求参数
	 * @param clazz 结果类型
	 * @return 转换结果
	 */
	public Object conn1(String urlAct, String act, HashMap<String, String> parMap, Class clazz){
		initHttpAnalysis();
		// 3次预留
		int isNetMiss = 0;
		Object obj = null;
		while (isNetMiss < 3) {
			ArrayList<NameValuePair> params = netParams.getPrarms(act, parMap);
			String result = mHttp.requestPostHttp(params, NetAction.WEB_IP+urlAct);					
			L.d("result::"+result);
			try {				
				if(!result.equals("netwrong")){
					obj = JsonUtils.json2Obj(clazz, result);
					isNetMiss = 3;
				} else {
					isNetMiss++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", ".."+act);
				continue;
			}		catch(Error e){
				// Unlike conn, an Error ends the loop and the method returns obj as it stands.
				isNetMiss = 3;
				continue;
			}	
		}		
		L.d("ok::", "ok");
		return obj;
	}
	
	
}
