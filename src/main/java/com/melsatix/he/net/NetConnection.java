/*
 * Runs a request against the server and parses the reply, retrying up to three times. Each method
 * fetches the shared HttpGetAndSent and NetAnalytic singletons and encodes the parameters with its
 * own NetParams. It then posts to NetAction.WEB_IP or uploads to NetAction.UP_IP and hands the
 * decrypted text to NetAnalytic. Any exception during parsing counts as a failed attempt, and a
 * method whose attempts never parse a reply returns null.
 */
package com.melsatix.he.net;

import android.util.Log;

import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 网络工具
 *
 */
public class NetConnection {
	private static NetConnection CONN = null;
	
	public static NetConnection getInstanse(){
		if(CONN == null){
			CONN = new NetConnection();
		}
		return CONN;
	}
	
	private NetConnection(){
		mHttp = null;	
		mInfoAnalysis = null;
	}
	
	private NetParams netParams = new NetParams();	

	private final String TAG = "NetConnection";
	private HttpGetAndSent mHttp = null;
	private NetAnalytic mInfoAnalysis = null;
	
	/**
	 * Called at the start of every request method; it resets the shared HttpGetAndSent timeouts to
	 * 10 s, overriding any values NetConnection1 set.
	 */
	private void initHttpAnalysis(){
		mInfoAnalysis = NetAnalytic.getInstance();
		mHttp = HttpGetAndSent.getInstance(10000, 10000);			
	}
		
	public Netable conn(String urlAct, String act, HashMap<String, String> parMap){
		initHttpAnalysis();
		// 3次预留
		int isNetMiss = 0;
		Netable mNetable = null;
		// With three failures, isNetMiss goes from 0 to 1, 2 and 3, the loop ends and null is
		// returned. On success the counter is set to 3 and break leaves the loop.
		while (isNetMiss < 3) {
			// Parameters are rebuilt and re-encrypted on every attempt.
			ArrayList<NameValuePair> params = netParams.getPrarms(act, parMap);
			String result = mHttp.requestPostHttp(params, NetAction.WEB_IP+urlAct);
			Log.i("join", "result===conn==" + NetAction.WEB_IP+urlAct);
			Log.i("join", "result===result==" + result);
			try {
				mNetable = mInfoAnalysis.jsonObj(result);
				// Stores the raw decrypted text on the parsed object; if jsonObj returned null,
				// this throws and the attempt counts as a failure.
				mNetable.setJson(result);
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", "..");
				continue;
			}catch(Error e){
				isNetMiss = 3;
				continue;
			}
			break;
		}
		L.d("ok::", "ok");
		return mNetable;
	}
	
	/**
	 * 只请求一次,不重试;最后一个参数仅用于区分重载
	 */
	public Netable conn(String urlAct, String act, HashMap<String, String> parMap, int i){
		initHttpAnalysis();
		int isNetMiss = 0;
		Netable mNetable = null;
		// If parsing fails, the exception is swallowed and null is returned without another try.
		ArrayList<NameValuePair> params = netParams.getPrarms(act, parMap);
		L.d("result::"+"params:"+params.toString());
		String result = mHttp.requestPostHttp(params, NetAction.WEB_IP+urlAct);
		L.d("result::"+result);
		try {
			mNetable = mInfoAnalysis.jsonObj(result);
			mNetable.setJson(result);
		} catch (Exception e) {
			e.printStackTrace();
			isNetMiss++;
			L.d("conne::", "..");
		}catch(Error e){
		}
		L.d("ok::", "ok");
		return mNetable;
	}

	public LnNetable connLN(String urlAct, String act, HashMap<String, String> parMap){
		initHttpAnalysis();
		// 3次预留
		int isNetMiss = 0;
		LnNetable mNetable = null;
		while (isNetMiss < 3) {
			ArrayList<NameValuePair> params = netParams.getPrarms(act, parMap);
			L.d("result::"+"params:"+params.toString());
			String result = mHttp.requestPostHttp(params, NetAction.WEB_IP+urlAct);
			L.d("result"+result);
			Log.i("baby", "result"+result);
			try {
				// Same retry loop as conn, but the reply is parsed as LnNetable.
				mNetable = mInfoAnalysis.jsonln(result);
				mNetable.setJson(result);
				isNetMiss = 3;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", "..");
				continue;
			}	catch(Error e){
				isNetMiss = 3;
				continue;
			}
			break;
		}
		L.d("ok::", "ok");
		return mNetable;
	}
	
	public Netable connPic(String urlAct, String contentBody,
			ArrayList<String> ArraypathLists, HashMap<String, String> parMap) {
		initHttpAnalysis();
		int isNetMiss = 0;
		Netable mNetable = null;
		while(isNetMiss < 3){
			// The multipart body is rebuilt from the file paths on each attempt.
			MultipartEntity mpamEntity = new MultipartEntity();
			mpamEntity = netParams.getMultipart(contentBody, ArraypathLists, parMap);
			// requestPic returns an empty string when the reply has no body; responseFilter
			// rejects that, so the attempt is retried.
			String result = mHttp.requestPic(mpamEntity, NetAction.UP_IP+urlAct);
			L.d("result::"+result);
			try {
				// Setting the counter to 3 and continuing ends the loop through its condition.
				// Unlike conn, the raw text is not stored on the result, and an Error is not
				// caught, so it reaches the caller.
				mNetable = (Netable)mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", "..");
				continue;
			}	
		}	
		L.d("ok::","ok");
		return mNetable;
	}
	
	/**
	 * 上传单个文件
	 * @param urlAct 上传接口
	 * @param contentBody 文件字段名
	 * @param paths 文件路径
	 * @param parMap 附加参数
	 * @return 上传结果
	 */
	public Netable connSinglePic(String urlAct, String contentBody,
			String paths, HashMap<String, String> parMap) {
		L.d("path:"+paths);
		initHttpAnalysis();
		int isNetMiss = 0;
		Netable mNetable = null;
		while(isNetMiss < 3){
			MultipartEntity mpamEntity = new MultipartEntity();
			mpamEntity = netParams.getSingleMultipart(contentBody, paths, parMap);
			L.d("urlAct:"+urlAct);
			String result = mHttp.requestPic(mpamEntity, NetAction.UP_IP+urlAct);
			L.d("result::"+result);
			try {
				mNetable = (Netable)mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", "..");
				continue;
			}	
		}
		L.d("ok::","ok");
		return mNetable;
	}
	
	/**
	 * 上传两个文件
	 * @param urlAct 上传接口
	 * @param contentBod1 第一个文件字段名
	 * @param contentBody2 第二个文件字段名
	 * @param path 第一个文件路径
	 * @param path2 第二个文件路径
	 * @param parMap 附加参数
	 * @return 上传结果
	 */
	public Netable connSingleVedio(String urlAct, String contentBod1,
			String contentBody2, String path, String path2, HashMap<String, String> parMap) {
		L.d("path:"+path);
		initHttpAnalysis();
		int isNetMiss = 0;
		Netable mNetable = null;
		while(isNetMiss < 3){
			MultipartEntity mpamEntity = new MultipartEntity();
			mpamEntity = netParams.getSingleMultipart(contentBod1, contentBody2, path, path2, parMap);
			String result = mHttp.requestPic(mpamEntity, NetAction.UP_IP+urlAct);
			L.d("result::"+result);
			try {
				mNetable = (Netable)mInfoAnalysis.jsonObj(result);
				isNetMiss = 3;
				continue;
			} catch (Exception e) {
				e.printStackTrace();
				isNetMiss++;
				L.d("conne::", "..");
				continue;
			}	
		}
		L.d("ok::","ok");
		return mNetable;
	}
}
