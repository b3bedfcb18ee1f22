package com.melsatix.he;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.fragment.LiunianFragment;
import com.melsatix.he.utils.AlbumHelper;
import com.melsatix.he.utils.BlbumHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.LNService;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.vedio.MediaRecorderActivity;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 上传界面(UploadPhotoActivity, UploadLNActivity, PublishLIuNianActivity)共用: 可见范围选择框, 拍照,
 * 从相册选照片, 拍摄或选视频, 发布流年
 */
final class UploadHelper {
	/** 可见范围的名字, 下标即 quanxian: "0" 自己, "1" 家人, "2" 客人, "3" 公开 */
	static final String[] AUTH_NAMES = { "自己", "家人", "客人", "公开" };

	/** 选中一个可见范围 */
	interface OnAuthListener {
		void onAuth(String quanxian);
	}

	private UploadHelper() {
	}

	/** 可见范围选择框, 选中的名字写进 tv */
	static void showAuthDialog(Activity activity, final TextView tv, final OnAuthListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.self_auth_dialog);
		int[] ids = { R.id.self, R.id.family, R.id.guest, R.id.open };
		for (int i = 0; i < ids.length; i++) {
			final int code = i;
			window.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv.setText(AUTH_NAMES[code]);
					listener.onAuth(String.valueOf(code));
					dialog.dismiss();
				}
			});
		}
	}

	/** 拍照存到 SD卡/jy/jypic, 返回照片的 uri */
	static Uri takePicture(Activity activity, int requestCode) {
		File picture = new File(Environment.getExternalStorageDirectory() + Contants.forder
				+ Contants.jypic, System.currentTimeMillis() + ".jpg");
		picture.getParentFile().mkdirs();
		Uri uri = Uri.fromFile(picture);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/** 从相册选照片(ImageGridActivity action 2, 结果 12345) */
	static void pickFromAlbum(Activity activity, int requestCode) {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(activity.getApplicationContext());
		Intent intent = new Intent(activity, ImageGridActivity.class);
		intent.putExtra("action", 2);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ImageBucket", (Serializable) helper.getImagesBucketList(false));
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 视频: 拍摄(MediaRecorderActivity, 结果 54321) 或从影集选择(VideoGridActivity action 3, 结果 678) */
	static void chooseVideo(final Activity activity) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.self_select_dialog);
		TextView record = (TextView) window.findViewById(R.id.select_ce);
		TextView album = (TextView) window.findViewById(R.id.select_zhao);
		record.setText("拍摄");
		album.setText("从影集选择");
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(activity, MediaRecorderActivity.class);
				intent.putExtra("limit", 1000 * 60 * 10);
				intent.putExtra("action", "jy");
				activity.startActivityForResult(intent, 54321);
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(activity, VideoGridActivity.class);
				intent.putExtra("action", 3);
				Bundle bundle = new Bundle();
				bundle.putSerializable("video", (Serializable) new BlbumHelper(activity).buildImagesBucketList());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 678);
			}
		});
	}

	/**
	 * 发布一条流年: 放进 Contants.upLNList(流年列表先显示), 交给 LNService 上传照片视频并发布.
	 * items 是照片和视频, 本地的或家园里已有的(isJY); unitid 为 "3"(成长, unitRef 为 growid)或
	 * "4"(记事, unitRef 为 recordid), 普通动态为 "".
	 */
	static LnNetable publishPost(Activity activity, String cont, String quanxian, String place,
			boolean placeshow, ArrayList<ImageItem> items, String unitid, String unitRef) {
		Family family = MyApplication.getAboutMyFamily().getList_my().get(0);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		LnNetable up = new LnNetable();
		up.setId(time);
		up.setTime(time);
		up.setUserid(MyApplication.getUser_2().getUserid());
		up.setUser_realname(MyApplication.getUser_2().getRealname());
		up.setUser_portrait_200(MyApplication.getUser_2().getPortrait_200());
		up.setFamilyid(family.getFamilyid());
		up.setFamily_name(family.getName());
		up.setFamily_badge_200(family.getBadge_200());
		up.setAuthority(quanxian);
		up.setPlace(place);
		up.setPlace_show(placeshow ? "1" : "-1");
		up.setGx(MyApplication.latitude + "");
		up.setGy(MyApplication.longitude + "");
		up.setCont(cont);
		up.setUnitid(unitid);
		if ("3".equals(unitid)) {
			up.setGrowid(unitRef);
		} else if ("4".equals(unitid)) {
			up.setRecordid(unitRef);
		}
		ArrayList<LnNetable> photos = new ArrayList<LnNetable>();
		ArrayList<LnNetable> videos = new ArrayList<LnNetable>();
		for (ImageItem item : items) {
			LnNetable m = new LnNetable();
			if (item.isJY) {
				// 家园里已有的, LNService 直接用它的id
				m.setJY(true);
				m.setImageID(item.imageId);
			}
			if (item.isVedio) {
				m.setImg_square(item.imagePath);
				if (item.isJY) {
					m.setVideo(item.vedio);
				} else {
					m.setAction("vedio");
				}
				videos.add(m);
			} else {
				m.setPhoto_small(item.imagePath);
				m.setPhoto_big(item.imagePath);
				if (item.isJY) {
					m.setPhoto_square(item.imagePath);
				} else {
					m.setAction("pic");
					m.setPhoto_square("file://" + item.imagePath);
				}
				photos.add(m);
			}
		}
		up.setPhoto_list(photos);
		up.setVideo_list(videos);
		up.setHeart_list(new ArrayList<LnNetable>());
		up.setReply_list(new ArrayList<LnNetable>());
		Contants.upLNList.add(0, up);
		LiunianFragment.isOnResumu = true;
		Intent intent = new Intent(activity, LNService.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("up", up);
		intent.putExtras(bundle);
		activity.startService(intent);
		return up;
	}
}
