package com.melsatix.he;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.JYService;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.vedio.MediaRecorderActivity;
import com.melsatix.he.vitamio.VideoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowVideoView;

import backend.State;
import backend.StubServer;

/** The family's video album: pick, record, upload with the place, play and delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAlbumTest extends AppTest {
	private static final String[] PLACE = { "he.latitude", "31.2304", "he.longitude", "121.4737", "he.city", "上海",
			"he.pois", "外滩|中山东一路" };
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.get();
		DeviceMedia.install();
		place(true);
	}

	@After
	public void tearDown() {
		place(false);
	}

	/** The device's position (PLACE) while on, none after. */
	static void place(boolean on) {
		for (int i = 0; i < PLACE.length; i += 2) {
			if (on) {
				System.setProperty(PLACE[i], PLACE[i + 1]);
			} else {
				System.clearProperty(PLACE[i]);
			}
		}
	}

	private State.MediaGroup newest(Fixtures fx) {
		List<State.MediaGroup> all = server.state().videoGroups;
		State.MediaGroup g = all.get(all.size() - 1);
		assertEquals(fx.family.familyid, g.familyid);
		return g;
	}

	/** The album's upload button, then "拍摄" (select_ce) or "从影集选择" (select_zhao). */
	private static void choose(Video_JiaYuanActivity album, int how) {
		album.findViewById(R.id.item_jy_header_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(how).performClick();
	}

	@Test
	public void pickedVideosAreUploadedWithThePlaceAndShown() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13513000001", "陈家");
		File walk = DeviceMedia.addVideo("walk");
		File swim = DeviceMedia.addVideo("swim");
		Video_JiaYuanActivity album = Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get();
		choose(album, R.id.select_zhao);
		VideoGridActivity grid = Ui.next(album, VideoGridActivity.class);
		PhotoAlbumTest.select((GridView) grid.findViewById(R.id.act_img_gridview), 2);
		grid.findViewById(R.id.act_img_submit).performClick();

		UploadVideoActivity upload = Ui.next(grid, UploadVideoActivity.class);
		upload.findViewById(R.id.act_upload_location_ll).performClick();
		PublishLocationActivity where = Ui.next(upload, PublishLocationActivity.class);
		((ListView) where.findViewById(R.id.mylist)).performItemClick(null, 2, 0); // the first place nearby
		shadowOf(upload).receiveResult(where.getIntent(), shadowOf(where).getResultCode(), shadowOf(where).getResultIntent());
		upload.findViewById(R.id.word_back_title_right).performClick();
		Ui.runService(upload, JYService.class);

		int before = server.state().videoGroups.size();
		Ui.waitUntil("videos added", () -> server.state().videoGroups.size() == before + 1);
		State.MediaGroup added = newest(fx);
		assertEquals("上海 · 外滩", added.place);
		assertEquals("31.2304", added.gx);
		assertEquals("121.4737", added.gy);
		assertArrayEquals(Files.readAllBytes(walk.toPath()), TestServer.served(added.items.get(0).url));
		assertArrayEquals(Files.readAllBytes(swim.toPath()), TestServer.served(added.items.get(1).url));
		byte[] thumbnail = TestServer.served(added.items.get(0).small);
		Bitmap frame = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
		assertEquals(400, frame.getWidth()); // the device's frame, made a 400x400 thumbnail

		ListView groups = PhotoAlbumTest.groups(Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get(), 1);
		assertEquals(added.items.get(1).url, ((Netable) groups.getAdapter().getItem(1)).getVideo_list().get(1).getVideo());
		Ui.waitUntil("group shown", () -> groups.getChildCount() > 1);
		assertEquals("上海 · 外滩", ((TextView) groups.getChildAt(1).findViewById(R.id.item_yj_photo_location)).getText());
		for (State.Media video : added.items) {
			Ui.waitUntil("thumbnail shown", () -> Ui.imageLoaded(video.small));
		}
	}

	@Test
	public void videosDeletedElsewhereGoFromTheCachedAlbum() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13513000004", "蒋家");
		fx.addToAlbum("video", DeviceMedia.addVideo("kite"));
		PhotoAlbumTest.groups(Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get(), 1);
		server.state().videoGroups.remove(newest(fx)); // deleted on another phone
		Video_JiaYuanActivity album = Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get();
		DBOperate db = DBOperate.getInstance(album);
		Ui.waitUntil("the server's empty page 1", () -> "none".equals(db.queryvedio().getResult()));
		PhotoAlbumTest.groups(album, 0);
	}

	/** The device's back camera records a clip in the MediaRecorderActivity that from started; from gets its path back. */
	static String record(Activity from) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(10, 2, 2, 2, 30, 640, 480, 2, 2, 2, 2, 1));
		MediaRecorderActivity recorder = Ui.next(from, MediaRecorderActivity.class);
		assertEquals(600000, recorder.getIntent().getIntExtra("limit", 0));
		assertEquals("jy", recorder.getIntent().getStringExtra("action"));

		TextView control = (TextView) recorder.findViewById(R.id.record_controller);
		control.performClick();
		assertEquals("完成", control.getText().toString());
		control.performClick();
		assertEquals(54321, shadowOf(recorder).getResultCode());
		String path = shadowOf(recorder).getResultIntent().getStringExtra("path");
		Files.write(new File(path).toPath(), "recorded".getBytes("UTF-8")); // what the device's recorder wrote
		DeviceMedia.decodable(path);
		Ui.result(recorder, from);
		return path;
	}

	@Test
	public void recordedVideoComesBackToTheUploadPage() throws Exception {
		Fixtures.userWithFamily("13513000002", "褚家");
		Video_JiaYuanActivity album = Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get();
		choose(album, R.id.select_ce);
		String path = record(album);
		UploadVideoActivity upload = Ui.next(album, UploadVideoActivity.class);
		GridView clips = (GridView) upload.findViewById(R.id.act_upload_gv);
		assertEquals(2, clips.getAdapter().getCount()); // the clip, then the add tile
		assertEquals(path, ((ImageItem) clips.getAdapter().getItem(0)).imagePath);
	}

	@Test
	public void uploadedVideoPlaysFromTheServerAndItsUploaderDeletesIt() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13513000003", "卫家");
		fx.addToAlbum("video", DeviceMedia.addVideo("dance"));
		State.MediaGroup group = newest(fx);
		Video_JiaYuanActivity album = Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get();
		ListView groups = PhotoAlbumTest.groups(album, 1);
		Ui.waitUntil("group shown", () -> groups.getChildCount() > 1);
		GridView videos = (GridView) groups.getChildAt(1).findViewById(R.id.item_yj_photo_gv);
		Ui.waitUntil("video shown", () -> videos.getChildCount() == 1);
		videos.getChildAt(0).findViewById(R.id.item_upload_img).performClick();

		VideoActivity player = Ui.next(album, VideoActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video));
		assertEquals(group.items.get(0).url, video.getVideoURIString());
		video.getOnPreparedListener().onPrepared(null); // the device's player has the stream
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.video_loading).getVisibility());

		player.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitUntil("video deleted", () -> group.items.isEmpty());
		assertFalse(server.state().videoGroups.contains(group));
		assertEquals(5454, shadowOf(player).getResultCode());
		shadowOf(album).receiveResult(player.getIntent(), 5454, shadowOf(player).getResultIntent());
		assertEquals(0, groups.getAdapter().getCount() - 2);
	}
}
