/*
 * Runs server requests for post and reply actions off the main thread: each start command reads an
 * action name from the intent extras and spawns a new thread that calls the matching method. Each
 * method builds its parameters from the logged-in user and the first family in MyApplication,
 * sends them through NetConnection, and repeats every 3 seconds until the server answers with one
 * of its listed results. A successful reply post records its server id in Contants.replayMap, the
 * one piece of shared state written here.
 */
package com.melsatix.he.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melsatix.he.MyApplication;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;

import java.util.HashMap;

public class CommonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so the service is only driven through start commands.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Android can pass a null intent when it restarts a sticky service; it goes to the
		// superclass and no thread is started.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		final String action = intent.getExtras().getString("action");

		// Each start gets its own thread, so several requests may be retrying at once; an action
		// name that matches none of the branches ends the thread at once.
		new Thread() {
			public void run() {
				if("deteleln".equals(action)){
					deleteLN(intent.getExtras().getString("post"));
					
				}else if("like".equals(action)){
					likeLN(intent.getExtras().getString("post"));
					
				}else if("nolike".equals(action)){
					nolikeLN(intent.getExtras().getString("post"));
					
				}else if("plln".equals(action)){
					plLn((LnNetable)intent.getExtras().getSerializable("ln"),intent.getExtras().getString("post"));
				}else if("deletereply".equals(action)){
					deletereply(intent.getExtras().getString("reply"));
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void deletereply(String reply){
		while(true){
		// The map is rebuilt on every attempt, so each retry reads the current user and family
		// from MyApplication.
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		parMap.put("reply", reply);
		Netable n = NetConnection.getInstanse().conn("postreply.aspx", "delete", parMap);
		// Each listed result ends the request. A null response or any other result waits 3 seconds
		// and tries again, so attempts are unlimited.
		if(n!=null&&("success".equals(n.getResult())||"fail".equals(n.getResult())||"authority".equals(n.getResult())||"exist".equals(n.getResult())||"none".equals(n.getResult()))){
			return;
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}
	
	public void plLn(LnNetable ln,String post){
		while(true){
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		parMap.put("post", post);
		parMap.put("replyuser", ln.getReply_userid());
		parMap.put("cont", ln.getCont());
		Netable n = NetConnection.getInstanse().conn("postreply.aspx", "reply", parMap);
		// This list adds "invalid" to the results the other methods accept as final.
		if(n!=null&&("success".equals(n.getResult())||"fail".equals(n.getResult())||"authority".equals(n.getResult())||"exist".equals(n.getResult())||"invalid".equals(n.getResult())||"none".equals(n.getResult()))){
			if("success".equals(n.getResult())){
				// Locked because several reply threads of this service may write the map at once;
				// the key is the local reply id and the value the id the server returned.
				synchronized (Contants.replayMap) {
					Contants.replayMap.put(ln.getReplyid(), n.getReplyid());
				}
			}
			return;
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}

	public void deleteLN(String post) {
		while(true){
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		parMap.put("post", post);
		// Same retry scheme as deletereply, sent to post.aspx with the delete command and the post
		// id.
		Netable n = NetConnection.getInstanse().conn("post.aspx", "delete", parMap);
		if(n!=null&&("success".equals(n.getResult())||"fail".equals(n.getResult())||"authority".equals(n.getResult())||"exist".equals(n.getResult())||"none".equals(n.getResult()))){
			return;
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}

	public void nolikeLN(String post) {
		while(true){
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		parMap.put("post", post);
		// Like and unlike share postheart.aspx and differ only in the command, cancel here and
		// heart in likeLN.
		Netable n = NetConnection.getInstanse().conn("postheart.aspx", "cancel", parMap);
		if(n!=null&&("success".equals(n.getResult())||"fail".equals(n.getResult())||"authority".equals(n.getResult())||"exist".equals(n.getResult())||"none".equals(n.getResult()))){
			return;
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}

	public void likeLN(String post) {
		while(true){
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily().getList_my().get(0)).getFamilyid());
		parMap.put("post", post);
		Netable n = NetConnection.getInstanse().conn("postheart.aspx", "heart", parMap);
		if(n!=null&&("success".equals(n.getResult())||"fail".equals(n.getResult())||"authority".equals(n.getResult())||"exist".equals(n.getResult())||"none".equals(n.getResult()))){
			return;
		}else{
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}
}
