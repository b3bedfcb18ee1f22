package com.melsatix.he;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.JYService;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.wiew.SuperFooterListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import backend.StubServer;

/** The family's photo album: pick and upload, the album's pages, the photo viewer. */
public class PhotoAlbumTest extends AppTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.get();
		DeviceMedia.install();
	}

	@After
	public void tearDown() {
		VideoAlbumTest.place(false);
	}

	/** The album's list once it shows count groups from the server (header and footer left out). */
	static ListView groups(Activity album, int count) {
		ListView list = (ListView) album.findViewById(R.id.jiayuan_photo_lv);
		Ui.waitUntil(count + " groups", () -> list.getCount() - 2 == count
				&& (count == 0 || ((Netable) list.getAdapter().getItem(1)).getAction() == null));
		return list;
	}

	/** The newest group of photos of the family on the server. */
	private State.MediaGroup newest(Fixtures fx) {
		List<State.MediaGroup> all = server.state().photoGroups;
		State.MediaGroup g = all.get(all.size() - 1);
		assertEquals(fx.family.familyid, g.familyid);
		return g;
	}

	/** The post the user of fx sent to the feed, read under the server's lock; null before it comes. */
	private State.Post post(Fixtures fx) {
		synchronized (server.state()) {
			for (State.Post p : server.state().posts.values()) {
				if (p.userid.equals(fx.user.userid)) {
					return p;
				}
			}
			return null;
		}
	}

	/** From the album's upload button through the device's pictures to the upload page. */
	private static ImageGridActivity pick(Photo_JiaYuanActivity album) {
		album.findViewById(R.id.item_jy_header_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.select_zhao).performClick();
		return Ui.next(album, ImageGridActivity.class);
	}

	static void select(GridView cells, int count) {
		Ui.waitUntil("grid laid out", () -> cells.getChildCount() == count);
		for (int i = 0; i < count; i++) {
			cells.getChildAt(i).findViewById(R.id.item_image_grid_isselected).performClick();
		}
	}

	@Test
	public void pickedPhotosAreUploadedPostedAndShownInTheAlbum() throws Exception {
		VideoAlbumTest.place(true);
		Fixtures fx = Fixtures.userWithFamily("13512000001", "周家");
		Ui.start(MainGroupAcitivity.class); // the app's start locates the device
		File first = DeviceMedia.addPicture("Camera", "tree", 0x204060);
		File second = DeviceMedia.addPicture("Camera", "river", 0x806040);
		DeviceMedia.addPicture("WeiXin", "cat", 0x102030);
		ImageGridActivity grid = pick(Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get());
		GridView cells = (GridView) grid.findViewById(R.id.act_img_gridview);
		assertEquals(3, cells.getAdapter().getCount());
		grid.findViewById(R.id.act_img_folder).performClick();
		ListView folders = (ListView) shadowOf(grid.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.act_image_folder_lv);
		assertEquals(2, folders.getAdapter().getCount());
		folders.performItemClick(null, 1, 0); // Camera (WeiXin has the newest picture)
		select(cells, 2);
		grid.findViewById(R.id.act_img_submit).performClick();

		UploadPhotoActivity upload = Ui.next(grid, UploadPhotoActivity.class);
		upload.findViewById(R.id.act_upload_checkbox).performClick();
		((EditText) upload.findViewById(R.id.act_upload_liunian_ed)).setText("春天");
		upload.findViewById(R.id.act_upload_location_ll).performClick();
		PublishLocationActivity where = Ui.next(upload, PublishLocationActivity.class);
		((ListView) where.findViewById(R.id.mylist)).performItemClick(null, 2, 0); // the first place nearby
		Ui.result(where, upload);
		upload.findViewById(R.id.word_back_title_right).performClick();
		Ui.runService(upload, JYService.class);

		Ui.waitUntil("photos added and posted", () -> post(fx) != null);
		State.MediaGroup added = newest(fx);
		assertEquals(2, added.items.size());
		assertArrayEquals(Files.readAllBytes(second.toPath()), TestServer.served(added.items.get(0).url));
		assertArrayEquals(Files.readAllBytes(first.toPath()), TestServer.served(added.items.get(1).url));
		State.Post post = post(fx);
		assertEquals(Arrays.asList(added.items.get(0).id, added.items.get(1).id), post.photos);
		assertEquals("春天", post.cont);
		assertEquals("上海 · 外滩", post.place);
		assertEquals("1", post.place_show); // JYService sends no placeshow: the place given shows

		ListView groups = groups(Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get(), 1);
		Netable shown = (Netable) groups.getAdapter().getItem(1);
		assertEquals(added.items.get(0).url, shown.getPhoto_list().get(0).getPhoto());
		for (State.Media photo : added.items) {
			Ui.waitUntil("photo shown", () -> Ui.imageLoaded(photo.small));
		}
	}

	@Test
	public void albumShowsTwentyGroupsAPageAndCachesPageOne() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13512000002", "吴家");
		File picture = DeviceMedia.addPicture("Camera", "sky", 0x0000ff);
		for (int i = 0; i < 21; i++) {
			fx.addToAlbum("photo", picture);
		}
		Photo_JiaYuanActivity album = Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get();
		SuperFooterListView list = (SuperFooterListView) groups(album, 20);
		assertEquals(20, DBOperate.getInstance(album).queryimg().getList().size());

		while (list.getLastVisiblePosition() < list.getCount() - 1) { // the user scrolls to the end
			list.scrollListBy(list.getHeight());
		}
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Ui.waitUntil("page 2", () -> list.getCount() - 2 == 21);
	}

	@Test
	public void viewerPagesThroughAGroupAndItsUploaderDeletesOne() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13512000003", "郑家");
		fx.addToAlbum("photo", DeviceMedia.addPicture("Camera", "a", 0x111111),
				DeviceMedia.addPicture("Camera", "b", 0x222222), DeviceMedia.addPicture("Camera", "c", 0x333333));
		State.MediaGroup group = newest(fx);
		Photo_JiaYuanActivity album = Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get();
		ListView groups = groups(album, 1);
		Ui.waitUntil("group shown", () -> groups.getChildCount() > 1);
		GridView photos = (GridView) groups.getChildAt(1).findViewById(R.id.item_yj_photo_gv);
		Ui.waitUntil("photos shown", () -> photos.getChildCount() == 3);
		photos.getChildAt(0).findViewById(R.id.item_upload_img).performClick();

		ImageHActivity viewer = Ui.next(album, ImageHActivity.class);
		TextView page = (TextView) viewer.findViewById(R.id.pags);
		assertEquals("1/3", page.getText().toString());
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2/3", page.getText().toString());

		State.Media gone = group.items.get(1);
		viewer.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitUntil("page 2 of 2", () -> "2/2".equals(page.getText().toString()));
		Ui.waitUntil("photo deleted", () -> !group.items.contains(gone));
		assertEquals(2, group.items.size());

		shadowOf(album).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(2, ((Netable) groups.getAdapter().getItem(1)).getPhoto_list().size());
	}

	@Test
	public void viewerKeepsItsPageAndDeletionsWhenRotated() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13512000006", "褚家");
		fx.addToAlbum("photo", DeviceMedia.addPicture("Camera", "d", 0x444444),
				DeviceMedia.addPicture("Camera", "e", 0x555555), DeviceMedia.addPicture("Camera", "f", 0x666666));
		Photo_JiaYuanActivity album = Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get();
		ListView groups = groups(album, 1);
		Ui.waitUntil("group shown", () -> groups.getChildCount() > 1);
		GridView photos = (GridView) groups.getChildAt(1).findViewById(R.id.item_yj_photo_gv);
		Ui.waitUntil("photos shown", () -> photos.getChildCount() == 3);
		photos.getChildAt(0).findViewById(R.id.item_upload_img).performClick();
		ActivityController<ImageHActivity> viewer = Robolectric.buildActivity(ImageHActivity.class,
				shadowOf(album).getNextStartedActivity()).setup();
		((ViewPager) viewer.get().findViewById(R.id.pager)).setCurrentItem(1);
		viewer.get().findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView page = (TextView) viewer.get().findViewById(R.id.pags);
		Ui.waitUntil("page 2 of 2", () -> "2/2".equals(page.getText().toString()));

		viewer.recreate();
		assertEquals("2/2", ((TextView) viewer.get().findViewById(R.id.pags)).getText().toString());
		ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsKept() throws Exception {
		Fixtures.userWithFamily("13512000007", "卫家");
		File picture = DeviceMedia.addPicture("Camera", "lake", 0x3366cc);
		ActivityController<Photo_JiaYuanActivity> album = Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup();
		album.get().findViewById(R.id.item_jy_header_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.select_ce).performClick();
		Intent camera = shadowOf(album.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(taken.getPath()).toPath());
		album.recreate(); // the system needed the memory while the camera ran
		shadowOf(album.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ActivityController<UploadPhotoActivity> upload = Robolectric.buildActivity(UploadPhotoActivity.class,
				shadowOf(album.get()).getNextStartedActivity()).setup();
		GridView cells = (GridView) upload.get().findViewById(R.id.act_upload_gv);
		assertEquals(2, cells.getAdapter().getCount()); // the photo and the add cell

		Ui.waitUntil("grid laid out", () -> cells.getChildCount() == 2);
		cells.getChildAt(1).findViewById(R.id.item_upload_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.select_ce).performClick();
		camera = shadowOf(upload.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		upload.recreate();
		shadowOf(upload.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		GridView again = (GridView) upload.get().findViewById(R.id.act_upload_gv);
		assertEquals(3, again.getAdapter().getCount());
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
				((ImageItem) again.getAdapter().getItem(1)).imagePath);
	}

	@Test
	public void uploadIsRetriedUntilTheServerIsBack() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13512000004", "王家");
		File picture = DeviceMedia.addPicture("Camera", "snow", 0xeeeeee);
		ImageGridActivity grid = pick(Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get());
		select((GridView) grid.findViewById(R.id.act_img_gridview), 1);
		grid.findViewById(R.id.act_img_submit).performClick();
		UploadPhotoActivity upload = Ui.next(grid, UploadPhotoActivity.class);
		int before = server.state().photoGroups.size();
		server.pause();
		try {
			upload.findViewById(R.id.word_back_title_right).performClick();
			Ui.runService(upload, JYService.class);
			Thread.sleep(1000);
		} finally {
			server.resume();
		}
		Ui.waitUntil("photo added once the server is back", () -> server.state().photoGroups.size() == before + 1);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), TestServer.served(newest(fx).items.get(0).url));
	}

	@Test
	public void nothingPickedUploadsNothing() throws Exception {
		Fixtures.userWithFamily("13512000005", "冯家");
		DeviceMedia.addPicture("Camera", "leaf", 0x00ff00);
		ImageGridActivity grid = pick(Robolectric.buildActivity(Photo_JiaYuanActivity.class).setup().get());
		grid.findViewById(R.id.act_img_submit).performClick();
		UploadPhotoActivity photos = Ui.next(grid, UploadPhotoActivity.class);
		photos.findViewById(R.id.word_back_title_right).performClick();
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(photos).getNextStartedService());

		// no video on the device: nothing to submit
		Video_JiaYuanActivity videos = Robolectric.buildActivity(Video_JiaYuanActivity.class).setup().get();
		videos.findViewById(R.id.item_jy_header_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.select_zhao).performClick();
		VideoGridActivity none = Ui.next(videos, VideoGridActivity.class);
		assertEquals("没有视频", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, none.findViewById(R.id.act_img_submit).getVisibility());

		// a video on the device, not ticked
		DeviceMedia.addVideo("walk");
		videos.findViewById(R.id.item_jy_header_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.select_zhao).performClick();
		VideoGridActivity one = Ui.next(videos, VideoGridActivity.class);
		one.findViewById(R.id.act_img_submit).performClick();
		UploadVideoActivity upload = Ui.next(one, UploadVideoActivity.class);
		upload.findViewById(R.id.word_back_title_right).performClick();
		assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(upload).getNextStartedService());
	}
}
