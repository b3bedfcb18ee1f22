/*
 * Uploads a batch of photos or videos in the background and then registers them with the server.
 * onStartCommand reads a serialized Netable under "up" and, on a new thread, sends action "jypic"
 * to runUpJYpic and "jyvedio" to runUpJYvedio; any other action does nothing. Each run uploads the
 * items one at a time through the shared NetConnection, joins the returned ids, sends them in one
 * add call, and flags the matching entries in the static Contants lists. It may then also post the
 * same ids through jyPostLN. Every network step retries every 3 seconds until it gets an accepted
 * result, so the thread can run indefinitely.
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

public class JYService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// A null intent or a missing "up" extra throws here; the catch below logs it and no
			// thread is started.
			Bundle bundle = intent.getExtras();
			final Netable up = (Netable) bundle.getSerializable("up");
			final String action = up.getAction();
			final NetConnection conn = NetConnection.getInstanse();
			// The uploads run off the main thread because each step blocks on network calls and
			// 3-second sleeps, so onStartCommand returns at once.
			new Thread(){
				@Override
				public void run() {
					super.run();
					if ("jypic".equals(action)) {
						runUpJYpic(conn,up);
					}else if("jyvedio".equals(action)){
						runUpJYvedio(conn,up);
					}
				}
			}.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Uploads one photo's small image with the user id and the first family's id, and returns the
	 * server's photo id. "invalid" and "none" end the loop just as "success" does, and their photo
	 * id is returned too.
	 */
	private String upPic(NetConnection conn, Netable photo) {
		while (true) {
		// The map is rebuilt on every attempt, so each retry reads the current user and family; at
		// least one family must be in getList_my.
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		Netable re = conn.connSinglePic("unitphoto.ashx", "photo",
				photo.getPhoto_small(), parMap);
		if (re != null
				&& ("success".equals(re.getResult())
						|| "invalid".equals(re.getResult()) || "none"
						.equals(re.getResult()))) {
			return re.getPhotoid();
		} else {
			// wait a moment, then retry the upload
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			// There is no attempt limit. The upload repeats every 3 seconds until one of the three
			// results arrives.
		}
		}
	}
	
	/**
	 * Makes a 400x400 micro thumbnail of the video, saves it to the fixed name "tempvedio", and
	 * uploads the video and thumbnail together. It returns the video id on "success", "invalid" or
	 * "none"; playtime is sent as "100".
	 */
	private String upVedio(NetConnection conn, Netable photo) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		parMap.put("playtime", "100");
		// The thumbnail is made and saved again on every retry, since this sits inside the loop.
		Bitmap bb = VedioUtils.getVideoThumbnail(photo.getImg_square(), 400, 400,
				MediaStore.Images.Thumbnails.MICRO_KIND);
		if (bb == null) {
			return null;// no thumbnail can be made: the video is left out and its id stays empty
		}
		// Every video reuses the same file name, so each save replaces the previous thumbnail;
		// videos in one run are handled one after another.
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
			// wait a moment, then retry the upload
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
		}
		}
	}
	
	/**
	 * Compresses the bitmap as JPEG at quality 60 into bitName.png under external storage
	 * /jy/upload and returns that path. The bitmap is recycled on every path, so callers must not
	 * use it afterwards. The path is returned even when the file cannot be opened.
	 */
	public String saveMyBitmap(String bitName, Bitmap mBitmap) {
		String path = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOut = null;
		File f = new File(path + "/jy/upload" + "/" + bitName + ".png");
		try {
			// The directory must exist before createNewFile. An IOException from either call is
			// ignored, and opening the stream below decides whether anything is written.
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
	 * Creates the directory from Contants.forder plus Contants.upload, with any missing parents,
	 * when it is absent.
	 */
	private void createFile() {
		File uploadFile = new File(Environment.getExternalStorageDirectory()
				+ Contants.forder + Contants.upload);
		if (!uploadFile.exists()) {
			uploadFile.mkdirs();
		}
	}

	/**
	 * Registers the joined photo ids with the add action, along with place, coordinates and a
	 * placeshow of "1" or "-1". Here "fail" ends the loop like "success" and "none", so only a
	 * null reply or another result is retried.
	 */
	private void jyPhotoList(NetConnection conn, String ptoList, Netable ne) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		parMap.put("photos", ptoList);
		parMap.put("place", ne.getPlace());
		if (ne.isPlaceshow()) {
			parMap.put("placeshow", "1");
		} else {
			parMap.put("placeshow", "-1");
		}
		parMap.put("gx", ne.getGx());
		parMap.put("gy", ne.getGy());
		Netable re = conn.conn("unitphoto.aspx", "add", parMap);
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
	 * Same as jyPhotoList, but sends the ids under "videos" to the video endpoint.
	 */
	private void jyVedioList(NetConnection conn, String ptoList, Netable ne) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		parMap.put("videos", ptoList);
		parMap.put("place", ne.getPlace());
		if (ne.isPlaceshow()) {
			parMap.put("placeshow", "1");
		} else {
			parMap.put("placeshow", "-1");
		}
		parMap.put("gx", ne.getGx());
		parMap.put("gy", ne.getGy());
		Netable re = conn.conn("unitvideo.aspx", "add", parMap);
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
	 * Posts the content, authority, place, coordinates and the photo and video id lists, with
	 * unittype and unitid sent empty. Retries unless the result is "success", "fail" or "none".
	 */
	private void jyPostLN(NetConnection conn, String ptoList, String veoList, Netable ne) {
		while (true) {
		HashMap<String, String> parMap = new HashMap<String, String>();
		parMap.put("self", MyApplication.getUser_2().getUserid());
		parMap.put("family", ((Family) MyApplication.getAboutMyFamily()
				.getList_my().get(0)).getFamilyid());
		parMap.put("authority", ne.getAuthority());
		parMap.put("place", ne.getPlace());
		parMap.put("gx", ne.getGx());
		parMap.put("gy", ne.getGy());
		parMap.put("cont", ne.getCont());
		parMap.put("photos", ptoList);
		parMap.put("videos", veoList);
		parMap.put("unittype","");
		parMap.put("unitid","");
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
	 * Uploads the photos in order, registers the joined ids, then flags this batch in
	 * Contants.upPicList. Example: ids "a", null and "c" give "a,c".
	 */
	private void runUpJYpic(NetConnection conn, Netable up) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < up.getPhoto_list().size(); i++) {
			Netable ne = (Netable) up.getPhoto_list().get(i);
			String photoid = upPic(conn, ne);
			// A null or empty id is dropped, and a comma goes only between kept ids.
			if (photoid != null && !"".equals(photoid)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(photoid);
			}
		}
		// The add call is made even when no id was kept, and then it sends an empty list.
		jyPhotoList(conn, sb.toString(), up);
		// Entries matched by id are only marked with setRemove(true); the list itself is not
		// changed here.
		for (int z = 0; z < Contants.upPicList.size(); z++) {
			if (up.getId().equals(Contants.upPicList.get(z).getId())) {
				Contants.upPicList.get(z).setRemove(true);
			}
		}
		if (up.isIstoln()) {
			// The post is skipped when Contants.isDe returns true for the item's time, but the
			// upLNList entries are still flagged.
			if(!Contants.isDe(up.getTime()))
				jyPostLN(conn, sb.toString(),"",up);
			for (int z = 0; z < Contants.upLNList.size(); z++) {
				if (up.getId().equals(Contants.upLNList.get(z).getId())) {
					Contants.upLNList.get(z).setRemove(true);
				}
			}
			try {
				// The fragment is refreshed only when both static references are set; any
				// exception from the refresh is logged and not rethrown.
				if (MainGroupAcitivity.mga != null
						&& MainGroupAcitivity.lnFragment != null) {
					MainGroupAcitivity.lnFragment.refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirrors runUpJYpic for videos. A null id from a missing thumbnail is dropped, the ids go to
	 * jyVedioList, upVedioList entries are flagged, and the optional post carries them as videos
	 * with no photos.
	 */
	protected void runUpJYvedio(NetConnection conn, Netable up) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < up.getVideo_list().size(); i++) {
			Netable ne = (Netable) up.getVideo_list().get(i);
			String photoid = upVedio(conn, ne);
			if (photoid != null && !"".equals(photoid)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(photoid);
			}
		}
		jyVedioList(conn, sb.toString(), up);
		for (int z = 0; z < Contants.upVedioList.size(); z++) {
			if (up.getId().equals(Contants.upVedioList.get(z).getId())) {
				Contants.upVedioList.get(z).setRemove(true);
			}
		}
		if (up.isIstoln()) {
			if(!Contants.isDe(up.getTime()))
				jyPostLN(conn, "",sb.toString(), up);
			for (int z = 0; z < Contants.upLNList.size(); z++) {
				if (up.getId().equals(Contants.upLNList.get(z).getId())) {
					Contants.upLNList.get(z).setRemove(true);
				}
			}
			try {
				if (MainGroupAcitivity.mga != null
						&& MainGroupAcitivity.lnFragment != null) {
					MainGroupAcitivity.lnFragment.refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
