/*
 * Runs as an Android started service that takes a photo or video batch from an Intent, stores it
 * locally and uploads it on a new background thread. onStartCommand picks the branch by action and
 * keeps the batch in a field. runUploadPhoto or runUploadVideo then hands a copy of that reference
 * to a thread, which saves the batch and its items through the DAOs. The thread then uploads each
 * item that still has id "0" one at a time. Only when every item has an id does it post the batch
 * with the joined ids and place fields. The DAOs are created lazily, on first use by whichever
 * method needs them.
 */
package com.melsatix.he.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melsatix.he.dao.JiaYuan_PhotoDao;
import com.melsatix.he.dao.JiaYuan_VideoDao;
import com.melsatix.he.dao.Photo_listDao;
import com.melsatix.he.dao.Video_listDao;
import com.melsatix.he.entities.JiaYuan_PhotoList;
import com.melsatix.he.entities.JiaYuan_VideoList;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.Photo_list;
import com.melsatix.he.entities.Video_list;
import com.melsatix.he.net.NetConnection;

import java.util.HashMap;
import java.util.List;

public class MyService extends Service {

	/**
	 * One NetConnection obtained from getInstanse() is shared by every upload thread this service
	 * starts.
	 */
	NetConnection conn = NetConnection.getInstanse();
	/**
	 * Holds the batch from the most recent upload intent; each run method copies it into a final
	 * local before starting its thread, so a later intent replacing this field does not change
	 * what an already started thread uploads.
	 */
	JiaYuan_PhotoList jiaYuan_PhotoList;
	JiaYuan_VideoList jiaYuan_VideoList;
	Photo_listDao photo_listDao;
	JiaYuan_PhotoDao jiaYuan_PhotoDao;
	Video_listDao video_listDao;
	JiaYuan_VideoDao jiaYuan_videoDao;
	/**
	 * Action strings compared against intent.getAction() in onStartCommand; callers must set one
	 * of them as the intent action.
	 */
	public static final String Upload_jiayuan_pic = "Upload_jiayuan_pic";
	public static final String Upload_jiayuan_bg = "Upload_jiayuan_bg";
	public static final String Upload_jiayuan_video = "Upload_jiayuan_video";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts no work, and the superclass result is returned either way.
		if (intent != null) {
			String action = intent.getAction();
			// The batch is read from the "update_photo" extra; if it is absent, no thread is
			// started.
			if (action.equals(Upload_jiayuan_pic)) {
				jiaYuan_PhotoList = (JiaYuan_PhotoList) intent.getExtras()
						.getSerializable("update_photo");
				if (jiaYuan_PhotoList != null) {
					runUploadPhoto();
				}
			} else if (action.equals(Upload_jiayuan_bg)) {
				// The background action starts a thread that runs Uploadbg, with no extras read.
				bgUpload();
			} else if (action.equals(Upload_jiayuan_video)) {
				// The video batch comes from the "update_video" extra and is handled like the
				// photo branch.
				jiaYuan_VideoList = (JiaYuan_VideoList) intent.getExtras()
						.getSerializable("update_video");
				if (jiaYuan_VideoList != null) {
					runUploadVideo();
				}
			}

		}return super.onStartCommand(intent, flags, startId);
	}

	private void runUploadVideo() {
		final JiaYuan_VideoList videoList = jiaYuan_VideoList;
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveUploadVideo(videoList);
			}
		}).start();
	}

	private void bgUpload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uploadbg();
			}
		}).start();
	}

	private void Uploadbg() {
	}

	private void runUploadPhoto() {
		final JiaYuan_PhotoList photoList = jiaYuan_PhotoList;
		new Thread(new Runnable() {
			@Override
			public void run() {
				saveUploadPhoto(photoList);
			}
		}).start();
	}

	/**
	 * Records the batch and each of its items through the DAOs first, then uploads on the same
	 * background thread, so local rows exist before any id is written back by upload().
	 */
	private void saveUploadVideo(JiaYuan_VideoList jiaYuan_VideoList) {
		if (jiaYuan_VideoList != null) {
			initVideo_listDao();
			initJiaYuan_VideoDao();
			jiaYuan_videoDao.add(jiaYuan_VideoList);
			List<Video_list> video_lists = jiaYuan_VideoList.getVideo_list();
			if (video_lists != null && video_lists.size() > 0) {
				for (int j = 0; j < video_lists.size(); j++) {
					Video_list video = video_lists.get(j);
					video.setTimeUnique(video_lists.get(j).getTimeUnique());
					video_listDao.add(video);
				}
			}
			UploadVideo(jiaYuan_VideoList);

		}
	}

	/**
	 * Works in two phases. Phase one sends each item whose videoid is "0" to unitvideo.ashx with
	 * its self and family fields. On a "success" result it stores the returned id through
	 * video_listDao and counts the item; items that already have an id count at once. Phase two
	 * runs only when the count equals the list size. With 3 items and one failed upload, count is
	 * 2, so no batch post is made.
	 */
	private void UploadVideo(JiaYuan_VideoList JiaYuan_VideoList) {
		initVideo_listDao();
		initJiaYuan_VideoDao();
		List<Video_list> video_lists = JiaYuan_VideoList.getVideo_list();
		if (JiaYuan_VideoList != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (video_lists != null && video_lists.size() > 0) {
				int j = 0;
				int count = 0;

				for (j = 0; j < video_lists.size(); j++) {
					Video_list video = video_lists.get(j);
					if (video.getVideoid().equals("0")) {
						map.put("self", video.getSelf());
						map.put("family", video.getFamily());

						Netable result = conn.connSinglePic("unitvideo.ashx",
								"video", video.getVideoPath(), map);
						if (null != result) {
							if ("success".equals(result.getResult())) {
								video.setVideoid(result.getVideoid());
								video_listDao.upload(video);
								count++;
							}
						}
						// The map is emptied after each item because the same map is reused for
						// the next item and for the batch post.
						if (!map.isEmpty()) {
							map.clear();
						}
					} else
						count++;
				}

				if (count == video_lists.size()) {
					StringBuffer stringBuffer = new StringBuffer();
					// Joins the ids with commas between them and none after the last; ids 11, 12
					// and 13 give "11,12,13".
					for (j = 0; j < video_lists.size(); j++) {
						if (j == video_lists.size() - 1) {
							stringBuffer.append(video_lists.get(j).getVideoid());
						} else {
							stringBuffer.append(video_lists.get(j).getVideoid())
									.append(",");
						}
					}
					String videoIds = stringBuffer.toString();
					if (!map.isEmpty()) {
						map.clear();
					}
					map.put("self", JiaYuan_VideoList.getUserid());
					map.put("family", JiaYuan_VideoList.getFamilyid());
					map.put("videos", videoIds);
					map.put("placeshow", JiaYuan_VideoList.getPlace_show());
					map.put("place", JiaYuan_VideoList.getPlace());
					map.put("gx", JiaYuan_VideoList.getGx());
					map.put("gy", JiaYuan_VideoList.getGy());
					// The batch is added through unitvideo.aspx with action "add"; only a
					// "success" result makes jiaYuan_videoDao.upload update the stored batch.
					Netable packet = conn.conn("unitvideo.aspx", "add", map);
					if ("success".equals(packet.getResult())) {
						jiaYuan_videoDao.upload(JiaYuan_VideoList);
					}
				}
			}
		}
	}

	/**
	 * Same order as saveUploadVideo: the batch row and each photo row are written before
	 * UploadPhotos runs on this thread.
	 */
	private void saveUploadPhoto(JiaYuan_PhotoList jiaYuan_PhotoList) {
		initPhoto_listDao();
		initJiaYuan_PhotoDao();
		jiaYuan_PhotoDao.add(jiaYuan_PhotoList);
		List<Photo_list> photo_lists = jiaYuan_PhotoList.getPhoto_list();
		if (photo_lists != null && photo_lists.size() > 0) {
			for (int j = 0; j < photo_lists.size(); j++) {
				Photo_list photo = photo_lists.get(j);
				photo.setTimeUnique(photo_lists.get(j).getTimeUnique());
				photo_listDao.add(photo);
			}
		}

		UploadPhotos(jiaYuan_PhotoList);
	}

	/**
	 * Follows the same two phases as UploadVideo, using unitphoto.ashx for single files and
	 * unitphoto.aspx for the batch, then may also send to post.aspx.
	 */
	private void UploadPhotos(JiaYuan_PhotoList jiaYuan_PhotoList) {
		initPhoto_listDao();
		initJiaYuan_PhotoDao();
		List<Photo_list> photo_lists = jiaYuan_PhotoList.getPhoto_list();
		if (jiaYuan_PhotoList != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			String photoIds = null;
			if (photo_lists != null && photo_lists.size() > 0) {
				int j = 0;
				int count = 0;

				for (j = 0; j < photo_lists.size(); j++) {
					Photo_list photo = photo_lists.get(j);
					if (photo.getPhotoid().equals("0")) {
						map.put("self", photo.getSelf());
						map.put("family", photo.getFamily());

						Netable result = conn.connSinglePic("unitphoto.ashx",
								"photo", photo.getPhotoPath(), map);
						if (null != result) {
							if ("success".equals(result.getResult())) {
								photo.setPhotoid(result.getPhotoid());
								photo_listDao.upload(photo);
								count++;
							}
						}
						if (!map.isEmpty()) {
							map.clear();
						}
					} else
						count++;
				}

				// Every photo needs a non-"0" id before the comma-joined list is built; otherwise
				// photoIds stays null.
				if (count == photo_lists.size()) {
					StringBuffer stringBuffer = new StringBuffer();
					for (j = 0; j < photo_lists.size(); j++) {
						if (j == photo_lists.size() - 1) {
							stringBuffer.append(photo_lists.get(j).getPhotoid());
						} else {
							stringBuffer.append(photo_lists.get(j).getPhotoid())
									.append(",");
						}
					}
					photoIds = stringBuffer.toString();
					if (!map.isEmpty()) {
						map.clear();
					}
					map.put("self", jiaYuan_PhotoList.getUserid());
					map.put("family", jiaYuan_PhotoList.getFamilyid());
					map.put("photos", photoIds);
					map.put("placeshow", jiaYuan_PhotoList.getPlace_show());
					map.put("place", jiaYuan_PhotoList.getPlace());
					map.put("gx", jiaYuan_PhotoList.getGx());
					map.put("gy", jiaYuan_PhotoList.getGy());
					Netable packet = conn.conn("unitphoto.aspx", "add", map);
					if ("success".equals(packet.getResult())) {
						jiaYuan_PhotoDao.upload(jiaYuan_PhotoList);
					}
				}
				// When getFabudaoliunian() is "1", the same fields are also sent to post.aspx.
				// It is skipped when the unit post above was skipped, since photoIds is then
				// still null.
				if (photoIds != null && jiaYuan_PhotoList.getFabudaoliunian().equals("1")) {

					if (!map.isEmpty()) {
						map.clear();
					}
					map.put("self", jiaYuan_PhotoList.getUserid());
					map.put("family", jiaYuan_PhotoList.getFamilyid());
					map.put("photos", photoIds);
					map.put("placeshow", jiaYuan_PhotoList.getPlace_show());
					map.put("place", jiaYuan_PhotoList.getPlace());
					map.put("gx", jiaYuan_PhotoList.getGx());
					map.put("gy", jiaYuan_PhotoList.getGy());
					Netable packet = conn.conn("post.aspx", "post", map);
					"success".equals(packet.getResult());
				}

			}
		}
	}

	/**
	 * Each init method creates its DAO once, with this service as the Context, and later calls
	 * reuse it.
	 */
	private void initPhoto_listDao() {
		if (photo_listDao == null) {
			photo_listDao = new Photo_listDao(MyService.this);
		}
	}

	private void initJiaYuan_PhotoDao() {
		if (jiaYuan_PhotoDao == null) {
			jiaYuan_PhotoDao = new JiaYuan_PhotoDao(MyService.this);
		}
	}

	private void initVideo_listDao() {
		if (video_listDao == null) {
			video_listDao = new Video_listDao(MyService.this);
		}
	}

	private void initJiaYuan_VideoDao() {
		if (jiaYuan_videoDao == null) {
			jiaYuan_videoDao = new JiaYuan_VideoDao(MyService.this);
		}

	}

}
