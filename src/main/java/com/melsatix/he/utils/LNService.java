/*
 * Uploads the photos and videos of one post in the background and then publishes the post.
 * onStartCommand takes an LnNetable under "up" and runs runUpJYpic on a new thread, which handles
 * the photos, then the videos, then the post. An item marked isJY adds its stored id without any
 * upload. The other items go through upPic or upVedio, which retry every 3 seconds until they get
 * an accepted result. Afterwards the matching Contants.upLNList entries are flagged and the post
 * list fragment is refreshed when it exists.
 */
package com.melsatix.he.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class LNService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Needs an LnNetable under "up". A missing extra throws here, since this method has no
		// catch. A null intent (a sticky restart) starts nothing.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle bundle = intent.getExtras();
		final LnNetable up = (LnNetable) bundle.getSerializable("up");
		up.getAction();
		final NetConnection conn = NetConnection.getInstanse();
		// The work runs off the main thread because uploads and retries block.
		new Thread(){
			@Override
			public void run() {
				super.run();
				runUpJYpic(conn,up);
			}
		}.start();		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns the server photo id for the item's small image, sent with the user id and the first
	 * family's id.
	 */
	private String upPic(NetConnection conn, LnNetable photo) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		Netable re = conn.connSinglePic("unitphoto.ashx", "photo",
				photo.getPhoto_small(), parMap);
		// The same three results end the loop as in JYService.upPic, and retries wait 3 seconds.
		if (re != null
				&& ("success".equals(re.getResult())
						|| "invalid".equals(re.getResult()) || "none"
						.equals(re.getResult()))) {
			return re.getPhotoid();
		} else {
			// wait a moment, then retry the upload until the server answers
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}
	
	/**
	 * Works like JYService.upVedio: it saves a 400x400 thumbnail to the shared "tempvedio" file
	 * and uploads it with the video. It returns null when no thumbnail can be made.
	 */
	private String upVedio(NetConnection conn, LnNetable photo) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		parMap.put("playtime", "100");
		Bitmap bb = VedioUtils.getVideoThumbnail(photo.getImg_square(), 400, 400,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		if (bb == null) {
			return null;// no thumbnail can be made: the video is left out and its id stays empty
		}
		String filepath = saveMyBitmap("tempvedio", bb);
		L.d("photo.getImg_square():"+photo.getImg_square()+",filepath:"+filepath);
		Netable re = conn.connSingleVedio("unitvideo.ashx",
				"video", "img",photo.getImg_square(), filepath,parMap);
		if (re != null
				&& ("success".equals(re.getResult())
						|| "invalid".equals(re.getResult()) || "none"
						.equals(re.getResult()))) {
			return re.getVideoid();
		} else {
			// wait a moment, then retry the upload until the server answers
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}
	
	/**
	 * placeshow is sent straight from getPlace_show here, while JYService maps a boolean to "1" or
	 * "-1".
	 */
	private void jyPostLN(NetConnection conn, String ptoList, String veoList, LnNetable ne) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		parMap.put("authority", ne.getAuthority());
		parMap.put("place", ne.getPlace());
		parMap.put("placeshow", ne.getPlace_show());
		parMap.put("gx", ne.getGx());
		parMap.put("gy", ne.getGy());
		parMap.put("cont", ne.getCont());
		parMap.put("photos", ptoList);
		parMap.put("videos", veoList);
		parMap.put("unittype","");
		parMap.put("unitid","");
		// getUnitid selects the unit kind: "3" sends the grow id and "4" sends the record id under
		// unitid. Any other value leaves both fields empty, and at most one branch can match.
		if("3".equals(ne.getUnitid())){
			parMap.put("unittype","3");
			parMap.put("unitid",ne.getGrowid());
		}
		if("4".equals(ne.getUnitid())){
			parMap.put("unittype","4");
			parMap.put("unitid",ne.getRecordid());
		}
		LnNetable re = conn.connLN("post.aspx", "post", parMap);
		if (re != null
				&& ("success".equals(re.getResult())
						|| "fail".equals(re.getResult()) || "none".equals(re
						.getResult()))) {
			return;
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
		
	}

	/**
	 * Every photo and every video is handled in order before the single post. An isJY item in the
	 * video list also adds its image id.
	 */
	private void runUpJYpic(NetConnection conn, LnNetable up) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < up.getPhoto_list().size(); i++) {
			LnNetable ne = (LnNetable) up.getPhoto_list().get(i);
			// items already on the server are referenced by their id
			if(ne.isJY()){
				sb.append(ne.getImageID());
			}else{
				String photoid = upPic(conn, ne);
				if (photoid != null && !"".equals(photoid)) {
					sb.append(photoid);
				}
			}
			// The comma depends only on the index, so an empty upload id still keeps its slot: ids
			// a, "", c give "a,,c". Commas left at the end by empty last ids are dropped below.
			if (i != up.getPhoto_list().size() - 1) {
				sb.append(",");
			}
		}
		// Only trailing commas are removed; leading and inner empty slots stay. Example: two empty
		// ids give ",", which becomes an empty string.
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
			sb.setLength(sb.length() - 1);
		}
		StringBuilder sb2 = new StringBuilder();
		for (int i = 0; i < up.getVideo_list().size(); i++) {
			LnNetable ne = (LnNetable) up.getVideo_list().get(i);
			if(ne.isJY()){
				sb2.append(ne.getImageID());
			}else{
				String videoid = upVedio(conn, ne);
				if (videoid != null && !"".equals(videoid)) {
					sb2.append(videoid);
				}
			}
			if (i != up.getVideo_list().size() - 1) {
				sb2.append(",");
			}
		}
		while (sb2.length() > 0 && sb2.charAt(sb2.length() - 1) == ',') {
			sb2.setLength(sb2.length() - 1);
		}
		// The post is skipped when Contants.isDe returns true for the time, yet the upLNList
		// entries are still flagged below.
		if(!Contants.isDe(up.getTime())){
			jyPostLN(conn, sb.toString(),sb2.toString(),up);
		}
		// Entries matched by id are only marked with setRemove(true).
		for (int z = 0; z < Contants.upLNList.size(); z++) {
			if (up.getId().equals(Contants.upLNList.get(z).getId())) {
				Contants.upLNList.get(z).setRemove(true);
			}
		}
		// The fragment is refreshed only when both static references are set; exceptions are
		// logged.
		try {
			if (MainGroupAcitivity.mga != null
					&& MainGroupAcitivity.lnFragment != null) {
				MainGroupAcitivity.lnFragment.refreshData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as JYService.saveMyBitmap: JPEG at quality 60 into bitName.png under /jy/upload. The
	 * bitmap is recycled on every path, and the path is returned even when the file cannot be
	 * opened.
	 */
	public String saveMyBitmap(String bitName, Bitmap mBitmap) {
		String path = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOut = null;
		File f = new File(path + "/jy/upload" + "/" + bitName + ".png");
		try {
			createFile();
			f.createNewFile();
		} catch (IOException e) {
		}
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mBitmap.recycle();
			return f.toString();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
		mBitmap.recycle();
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.toString();
	}
	/**
	 * Creates the Contants.forder plus Contants.upload directory, with any missing parents, when
	 * it is absent.
	 */
	private void createFile() {
		File uploadFile = new File(Environment.getExternalStorageDirectory()
				+ Contants.forder + Contants.upload);
		if (!uploadFile.exists()) {
			uploadFile.mkdirs();
		}
	}

}
