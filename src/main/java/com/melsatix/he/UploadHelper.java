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

import com.melsatix.he.utils.AlbumHelper;
import com.melsatix.he.utils.Contants;

import java.io.File;
import java.io.Serializable;

/**
 * 上传界面(UploadPhotoActivity, UploadLNActivity)共用: 可见范围选择框, 拍照, 从相册选照片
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
}
