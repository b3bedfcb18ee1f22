package com.melsatix.he.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频缩略图的 SD 卡缓存: 按视频地址存成 /jy/mmvodio/thumb/ 下的 jpg
 */
public class SDKCache {

	/** SD 卡是否可用 */
	public static boolean SDisOK() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 视频地址对应的缩略图文件 (不一定存在) */
	public static File getSDFilePath(String url) {
		File dir = new File(Environment.getExternalStorageDirectory() + Contants.forder
				+ Contants.mmvodio + "/thumb");
		return new File(dir, Integer.toHexString(url.hashCode()) + ".jpg");
	}

	/** 把缩略图存到 SD 卡 */
	public static void savePic(Bitmap bitmap, String url) {
		if (bitmap == null || !SDisOK()) {
			return;
		}
		File file = getSDFilePath(url);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
