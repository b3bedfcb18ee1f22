/*
 * Builds the request bodies sent by the connection classes. For form requests it packs all
 * parameters into one JSON object string, DES-encrypts it and sends it as the data field beside an
 * act field. For uploads it builds multipart entities of file parts followed by UTF-8 text parts.
 * Each builder catches its own exceptions and returns whatever it had assembled.
 */
package com.melsatix.he.net;

import com.melsatix.he.utils.DES;
import com.melsatix.he.utils.L;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络访问参数工具类
 */
public class NetParams {
	private final String ACT = "act";
	private final String DATA = "data";
	private final String QUOTE = "\"";
	private final String COLON = ":";
	
	
	/**
	 * 获取访问共同json参数,json数据经DES加密
	 * 
	 * @return 请求参数
	 */
	public ArrayList<NameValuePair> getPrarms(String act, HashMap<String, String> parMap) {
		// For example, act "get" and the map {name=a"b} give the fields act=get and data set to
		// the encryption of {"name":"a\"b"}; an empty map gives {}.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		try{			
			params.add(new BasicNameValuePair(ACT, act));
			// HashMap order is unspecified, so key order inside the JSON can differ between maps
			// holding the same entries. A null map throws here after act was added, so the catch
			// returns a list holding only act.
			Iterator<Map.Entry<String, String>> iter = parMap.entrySet().iterator();
			String json = "{";
			int i = 0;
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();			
				if(i != 0){
					json = json+",";
				}
				// Keys are inserted unescaped. A null value makes escapeJson return null, which
				// concatenation writes as the text null inside quotes, so it arrives as the string
				// "null" and not as JSON null.
				json = json+QUOTE+key+QUOTE+COLON+QUOTE+escapeJson(val)+QUOTE;
				i++;						
			}		
			json = json+"}";		
			L.d("json:"+json);   
			String jsonBase64 = DES.encryptDES(json, "YOUR_DES_KEY");
			params.add(new BasicNameValuePair(DATA, jsonBase64));	
			return params;
		} catch (Exception e) {
			e.printStackTrace();					
		}		
		return params;
	}

	/**
	 * Only backslashes and double quotes are escaped. Backslashes are doubled first so that the
	 * backslashes added before quotes are not doubled again.
	 */
	private String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
		
	/**
	 * get上传文件body
	 * 
	 * @return 上传内容
	 */
	public MultipartEntity getMultipart(String bodys,
			ArrayList<String> ArraypathLists, HashMap<String, String> parMap) {
		MultipartEntity mpEntity = new MultipartEntity();
		try {
			// Every non-null, non-empty path becomes a file part under the same field name, so
			// several files share one name; skipped entries leave no gap.
			for (int i = 0; i < ArraypathLists.size(); i++) {
				if (ArraypathLists.get(i) != null && !"".equals(ArraypathLists.get(i))) {
					File file = new File(ArraypathLists.get(i));
					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart(bodys, cbFile);
					L.d(""+ArraypathLists.get(i));
				}				
			}					
			Iterator<Map.Entry<String, String>> iter = parMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				// Values are sent as UTF-8 text parts. An exception part-way, such as one from a
				// null map, returns the entity built so far.
				StringBody vals=new StringBody(val, Charset.forName("UTF-8"));
				mpEntity.addPart(key, vals);
				L.d("key:"+key+",val:"+val);			
			}			
			return mpEntity;
		} catch (Exception e) {
			e.printStackTrace();
			return mpEntity;
		}
	}
	
	/**
	 * 单个文件上传body
	 * @param contentBody 文件字段名
	 * @param paths 文件路径
	 * @param parMap 附加参数
	 * @return 上传内容
	 */
	public MultipartEntity getSingleMultipart(String contentBody,
			String paths, HashMap<String, String> parMap) {
		MultipartEntity mpEntity = new MultipartEntity();
		try {					
					// Unlike getMultipart, the path is not checked first; a null path makes File
					// throw, which is caught, and an empty entity is returned.
					File file = new File(paths);
					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart(contentBody, cbFile);
					L.d("paths:"+paths);
					Iterator<Map.Entry<String, String>> iter = parMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String val = entry.getValue();
						StringBody vals=new StringBody(val, Charset.forName("UTF-8"));
						mpEntity.addPart(key, vals);
						L.d("key:"+key+",val:"+val);			
					}			
										
			
			return mpEntity;
		} catch (Exception e) {	
			e.printStackTrace();
			return mpEntity;
		}
	}
	
	/**
	 * 两个文件上传body
	 * @param contentBody1 第一个文件字段名
	 * @param contentBody2 第二个文件字段名
	 * @param path 第一个文件路径
	 * @param path2 第二个文件路径
	 * @param parMap 附加参数
	 * @return 上传内容
	 */
	public MultipartEntity getSingleMultipart(String contentBody1,
			String contentBody2, String path, String path2, HashMap<String, String> parMap) {	
		MultipartEntity mpEntity = new MultipartEntity();
		try {		
					// The first file part is added before the second, so a failure on path2
					// returns an entity holding only the first file.
					File file = new File(path);
					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart(contentBody1, cbFile);
					File file2 = new File(path2);
					ContentBody cbFile2 = new FileBody(file2);
					mpEntity.addPart(contentBody2, cbFile2);
					Iterator<Map.Entry<String, String>> iter = parMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String val = entry.getValue();
						StringBody vals=new StringBody(val, Charset.forName("UTF-8"));
						mpEntity.addPart(key, vals);
						L.d("key:"+key+",val:"+val);			
					}			
							
			return mpEntity;
		} catch (Exception e) {
			e.printStackTrace();
			return mpEntity;
		}
	}

}
