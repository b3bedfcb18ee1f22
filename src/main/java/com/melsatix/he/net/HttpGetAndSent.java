/*
 * Sends HTTP GET, form POST and multipart POST requests through Apache HttpClient and returns each
 * response body as a string after DES decryption. One shared instance is handed out by
 * getInstance, whose arguments overwrite the static connect and read timeouts on every call, so
 * the most recent caller's values govern later GET and form POST requests. Every request builds a
 * fresh client and shuts its connection manager down when done. Failures come back in-band as the
 * flag strings "netwrong" or "netmissing" instead of as exceptions, and NetAnalytic.responseFilter
 * recognises both.
 */
package com.melsatix.he.net;

import com.melsatix.he.utils.DES;
import com.melsatix.he.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http数据请求类
 * <p/>
 * MIME是（Multipurpose Internet Mail Extensions）多功能Internet邮件扩充服务
 */

public class HttpGetAndSent {
    /**
     * Static and reassigned by getInstance, so this value is shared by every caller and is not
     * fixed at its initial value.
     */
    private static int SET_CONNECTION_TIMEOUT = 5000;// 链接超时时间5秒,单位:毫秒
    private static int SET_SOCKET_TIMEOUT = 20000;// 数据请求超时时间20秒,单位:毫秒
    private final int REPONSE_OK = 200;
    /**
     * Returned in place of a body when a request throws; requestPostHttp also returns it for a
     * non-200 status.
     */
    private final String NET_WRONG = "netwrong"; // 网络异常标志
    private final String NET_MISSING = "netmissing";// 请求未返回200

    private HttpGetAndSent() {
    }

    private final String TAG = "HttpGetAndSent";
    private static HttpGetAndSent mHttp = null;

    /**
     * The timeouts are stored before the null check, so they change even when the instance already
     * exists. For example, NetConnection passes 10000 ms and NetConnection1 passes 20000 ms, and
     * whichever ran last sets the timeouts for the next request.
     */
    public static HttpGetAndSent getInstance(int connTime, int socketTime) {
        SET_CONNECTION_TIMEOUT = connTime;
        SET_SOCKET_TIMEOUT = socketTime;
        if (mHttp == null) {
            mHttp = new HttpGetAndSent();
        }
        return mHttp;
    }

    /**
     * Get方式数据访问
     *
     * @param url 请求地址
     * @return 解密后的响应内容,失败时为网络异常标志
     */
    public String requestHttp(String url) {
        String backString;
        HttpClient httpClient = null;
        try {
            L.d("网络链接:", url);
            // A fresh parameter set is built per call, so each GET picks up the current static
            // timeout values.
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    SET_CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
            httpClient = new DefaultHttpClient(httpParams);
            HttpGet get = new HttpGet(url);
            HttpResponse response = httpClient.execute(get);
            L.d("网络状态:", response.getStatusLine().getStatusCode() + "");
            // Only exactly 200 counts as success; any other status yields the netmissing flag
            // without reading the body.
            if (response.getStatusLine().getStatusCode() == REPONSE_OK) {
                HttpEntity entity = response.getEntity();
                byte[] bytes = EntityUtils.toByteArray(entity);
                // The body is read as raw bytes and decoded as UTF-8 before decryption, so any
                // charset the server declares is ignored.
                String res = new String(bytes, "utf-8");
                res = DES.decryptDES(res, "YOUR_DES_KEY");
                backString = res;
            } else {
                backString = NET_MISSING;
            }
        } catch (Exception e) {
            e.printStackTrace();
            backString = NET_WRONG;
        } finally {
            // httpClient is still null if building the parameters or the client threw, so shutdown
            // is guarded.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return backString;
    }

    /**
     * 利用参数对话传到后台,再返回成json数据
     *
     * @param map 请求参数键值对
     * @param url 请求地址
     * @return 解密后的响应内容,失败时为网络异常标志
     */
    public String requestPostHttp(List<NameValuePair> map, String url) {
        // Unlike requestHttp, the client is created before the try, and the timeouts are set
        // afterwards on the client's own parameters under their raw parameter names.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        params = map;
        String strResult;
        try {
            L.d("网络链接:", url);
            httpClient.getParams().setParameter(
                    "http.connection.timeout", SET_CONNECTION_TIMEOUT);
            httpClient.getParams().setParameter("http.socket.timeout",
                    SET_SOCKET_TIMEOUT);
            // Form fields are URL-encoded as UTF-8; when called from the connection classes, the
            // list holds the act field and the encrypted data field built by NetParams.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            L.d(TAG, "网络状态:" + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == REPONSE_OK) {
                HttpEntity entity = httpResponse.getEntity();
                byte[] bytes = EntityUtils.toByteArray(entity);
                String res = new String(bytes, "utf-8");
                res = DES.decryptDES(res, "YOUR_DES_KEY");
                strResult = res;
            } else {
                // A non-200 status gives the same netwrong flag as an exception, so callers cannot
                // tell the two apart.
                strResult = NET_WRONG;
            }
        } catch (Exception e) {
            e.printStackTrace();
            strResult = NET_WRONG;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 上传文件
     *
     * @param multipart 上传内容
     * @param url 上传地址
     * @return 解密后的响应内容,失败时为网络异常标志
     */
    public String requestPic(MultipartEntity multipart, String url) {
        // No timeouts are set on this client, so the static timeout values do not apply to
        // uploads.
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(url);
        String json = "";
        try {
            L.d("网络链接:", url);
            httppost.setEntity(multipart);
            L.d(TAG, "executing request:" + httppost.getRequestLine());
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            L.d(TAG, "网络状态:" + response.getStatusLine());
            // The status code is not checked, so any response that carries a body is decrypted.
            // With no body the method returns the empty string, which responseFilter treats as
            // invalid.
            if (resEntity != null) {
                json = (EntityUtils.toString(resEntity, "utf-8"));
                json = DES.decryptDES(json, "YOUR_DES_KEY");
                L.d("json:" + json);
            }
            if (resEntity != null) {
                // Consumes any unread content so the connection is released before the manager
                // shuts down.
                resEntity.consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = NET_WRONG;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return json;
    }
}
