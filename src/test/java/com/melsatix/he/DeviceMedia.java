package com.melsatix.he;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;


import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's media store under Robolectric (authority "media"): the pictures and videos a test
 * puts on external storage, listed as MediaStore rows; a video's frame is what the device's decoder
 * would give for it.
 */
public class DeviceMedia extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the media store for the test's application. */
	public static void install() throws Exception {
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
	}

	/** A JPEG picture in folder (its bucket) on external storage, listed; returns its file. */
	public static File addPicture(String folder, String name, int rgb) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name + ".jpg");
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb + x * y);
			}
		}
		ImageIO.write(image, "jpg", file);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.BUCKET_ID, folder.hashCode());
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.DATE_MODIFIED, System.nanoTime());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** A video file on external storage, listed, with the frame the device's decoder gives for it. */
	public static File addVideo(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".mp4");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("video " + name).getBytes("UTF-8"));
		decodable(file.getPath());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DATA, file.getPath());
		row.put(MediaStore.Video.Media.TITLE, name);
		row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** What the device's decoder reads from the video at path: a 64x64, 2 s clip with one frame. */
	public static void decodable(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, frame);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, bucket_id, bucket_display_name, _data, date_modified)");
		db.execSQL("create table video (_id integer primary key, _data, title, mime_type)");
		db.execSQL("create table thumbnails (_id integer primary key, image_id, _data)");
		return true;
	}

	/** content://media/external/images/media, .../images/thumbnails, .../video/media */
	private static String table(Uri uri) {
		String last = uri.getPathSegments().get(2);
		return "thumbnails".equals(last) ? last : uri.getPathSegments().get(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return db.query(table(uri), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
