/*
 * Reads the video entries of external storage from the MediaStore content provider through the
 * context's ContentResolver, turning each row's file path and id into an ImageItem.
 */
package com.melsatix.he.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melsatix.he.utils.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class BlbumHelper {
	ContentResolver cr;
	// 视频列表

	List<ImageItem> albumList = new ArrayList<ImageItem>();

	public BlbumHelper(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到外部存储中的视频列表
	 * 
	 * @return
	 */
	public List<ImageItem> buildImagesBucketList() {
		ImageItem info;
		String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
				MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE };
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
				null);
		// A null cursor or an empty result skips the loop and leaves the list as it was; the
		// cursor is closed whenever it is non-null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				info = new ImageItem();
				// getColumnIndexOrThrow throws if a column is absent from the projection rather
				// than returning -1.
				info.imagePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				info.imageId = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				albumList.add(info);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		return albumList;
	}
}
