/*
 * Reacts to Smack group-chat presence events for family rooms. joined and left split the
 * participant address into a family id and a member id, update a local membership table through
 * DBOperate, and broadcast JOIN so screens can refresh. joined also broadcasts JOIN_Remove when
 * the member is in Contants.knockList, fetches a profile for members not yet stored, and starts a
 * private chat through ChatHelper. All other callbacks only log.
 */
package com.melsatix.he.chat;

import android.content.Intent;
import android.util.Log;

import com.melsatix.he.MyApplication;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;

/**
 * 当成员状态发生变化，就被调用
 */
class MyParticipantStatusListener implements ParticipantStatusListener {
	private final String TAG = "MyParticipantStatusListener";
	/**
	 * Written by the background thread in sendRequest and read by its caller, so it holds the
	 * result of whichever request finished last.
	 */
	Netable result = null;
	/**
	 * Broadcast action strings. JOIN carries no extras, and JOIN_Remove carries the member id
	 * under the key "leter".
	 */
	public static final String JOIN = "com.melsatix.he.join";
	public static final String JOIN_Remove = "com.melsatix.he.join_remove";
	
	/**
	 * 授予管理员权限
	 */
	@Override
	public void adminGranted(String participant) {
		L.d("授予管理员权限" + participant);
	}

	/**
	 * 移除管理员权限
	 */
	@Override
	public void adminRevoked(String participant) {
		L.d("移除管理员权限" + participant);
	}

	/**
	 * 禁止加入房间
	 */
	@Override
	public void banned(String participant, String actor, String reason) {
		L.d("禁止加入房间（拉黑，不知道怎么理解，呵呵）" + participant);

	}

	/**
	 * 有新成员加入
	 */
	@Override
	public void joined(String participant) {
		Log.i("join", "==joined==" + participant);
		final String lefter = participant.substring(participant.indexOf("/")+1);	
		final String familyId =participant.substring(0, participant.lastIndexOf("@"));

		//敲门的人进去，发屏蔽广播
		 boolean ishas =false;
		Log.i("konck", "==s"+Contants.knockList.size());
		 // Every entry is checked, with no early exit. One match is enough to send the JOIN_Remove
		 // broadcast.
		 if(Contants.knockList.size()>0){
			 for(int i=0;i<Contants.knockList.size();i++){
	    		 Log.i("konck", "==siii" + Contants.knockList.get(i).equals(lefter));
	    		 if(Contants.knockList.get(i).equals(lefter)){
	    			 ishas = true;
	    			}
	    	 }
	    	if(ishas){
	    		 Log.i("konck", "==s"+lefter);
	    	   
	    		 Log.i("konck", "==s"+ishas);
	    		 Intent intent2 =new Intent(MyParticipantStatusListener.JOIN_Remove);
	    		 intent2.putExtra("leter", lefter);
	    		 MyApplication.getContext().sendBroadcast(intent2);
	    	 }
		 }
		 
		 
		//获取家庭成员中指定人信息
		ArrayList<String> list= DBOperate.getInstance(MyApplication.getContext().getApplicationContext()).getJoin(familyId, lefter);
		// The user's own join is skipped entirely: no table change, no JOIN broadcast and no chat.
		if (!lefter.equals(MyApplication.getUser_2().getUserid()) ) {//除去自己
			// The insert and the profile request run only for members absent from the table. JOIN
			// is broadcast for every other member either way.
			if (list.size() == 0) { // 说明数据库中没有
				Log.i("join", "新进入的成员 且数据库中没有 所以进行数据库的插入操作" + participant);
				DBOperate.getInstance(MyApplication.getContext().getApplicationContext()).insertJoin(familyId, lefter);
				sendRequest(lefter);// 新来的人, 向服务器取他的资料 (refresh.aspx user_some)
			}
			Intent intent = new Intent(JOIN);
			MyApplication.getContext().sendBroadcast(intent);
			Log.i("keting", "发送广播");
			// For the address above, split("@")[0] gives the same room id as familyId. The third
			// argument is null here.
			ChatHelper.getInstance().Single(participant.split("@")[0], lefter,null);
		}
	}
	/**
	 * Returns right after starting the thread. The value returned is the field as it stood then,
	 * from an earlier request or null, and this request's result reaches the field later.
	 */
	public Netable sendRequest(final String userid){
		new Thread() {
			@Override
			public void run() {
				super.run();
					HashMap<String,String> map =new HashMap<String, String>();
					map.put("self",MyApplication.getUser_2().getUserid());
					map.put("users",userid);
					map.put("act", "user_some");
						 result =NetConnection.getInstanse().conn("refresh.aspx", "user_some",map);
						 if(result!=null)
						 {
					if ("success".equals(result.getResult()))
					{
						Log.i("result", "result===+++"+result);
					}
				}}
			}.start();
		return  result;
	}

	/**
	 * 有成员退出房间，可能是主动退出，也可能是被踢退出
	 */
	@Override
	public void left(String participant) {
		// Parses the address the same way as joined. There is no own-id check here, so the user's
		// own row is deleted too when the user leaves.
		final String lefter = participant.substring(participant.indexOf("/")+1);
		Log.i("join", "==lefter=离开房间="+lefter);
		final String familyId =participant.substring(0, participant.lastIndexOf("@"));
		Log.i("join", "==familyId=="+familyId);
		//删除这个人在数据库 数据  
		DBOperate.getInstance(MyApplication.getContext().getApplicationContext()).deletJoinYG(familyId, lefter);
		//发送刷新广播
		Intent intent = new Intent(JOIN);
		MyApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * 被踢出房间
	 */
	@Override
	public void kicked(String participant, String actor, String reason) {
		L.d("踢人" + participant + "被踢出房间");
	}

	/**
	 * 授予成员权限
	 */
	@Override
	public void membershipGranted(String participant) {
		L.d("授予成员权限" + participant);
	}

	/**
	 * 成员权限被移除
	 */
	@Override
	public void membershipRevoked(String participant) {
		L.d("成员权限被移除" + participant);

	}

	/**
	 * 授予主持人权限
	 */
	@Override
	public void moderatorGranted(String participant) {
		L.d("授予主持人权限" + participant);

	}

	/**
	 * 移除主持人权限
	 */
	@Override
	public void moderatorRevoked(String participant) {
		L.d("移除主持人权限" + participant);

	}

	/**
	 * 昵称改变了
	 */
	@Override
	public void nicknameChanged(String participant, String nickname) {
		L.d("昵称改变了" + participant);

	}

	/**
	 * 授予所有者权限
	 */
	@Override
	public void ownershipGranted(String participant) {
		L.d("授予所有者权限" + participant);

	}

	/**
	 * 移除所有者权限
	 */
	@Override
	public void ownershipRevoked(String participant) {
		L.d("移除所有者权限" + participant);

	}

	/**
	 * 授予某人发言权限
	 */
	@Override
	public void voiceGranted(String participant) {
		L.d("给" + participant + "授权发言");

	}

	/**
	 * 禁止某人发言
	 */
	@Override
	public void voiceRevoked(String participant) {
		L.d("禁止" + participant + "发言");

	}

}
