package com.melsatix.he;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.melsatix.he.adapter.LNAdapter;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.CommonService;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.bean.ImageItem;
import com.melsatix.he.vitamio.VideoActivity;
import com.melsatix.he.wiew.GodFooterListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import backend.MediaUpload;
import backend.State;
import backend.StubServer;
import backend.Upload;

/** The feed of posts from the app's start: the list, publishing, likes, replies, deleting. */
public class FeedTest extends AppTest {
	private State state;
	private MainGroupAcitivity main;
	private GodFooterListView list;

	@Before
	public void setUp() {
		state = TestServer.get().state();
		DBOperate.getInstance(RuntimeEnvironment.getApplication()).insertlnList(""); // the cache outlives a test
	}

	@After
	public void tearDown() {
		for (String key : new String[] { "he.latitude", "he.longitude", "he.city", "he.pois" }) {
			System.clearProperty(key);
		}
	}

	/** A post made on the server as post.aspx post would make it. */
	private State.Post post(Fixtures by, String cont) {
		synchronized (state) {
			State.Post p = new State.Post(state.newId("post"));
			p.familyid = by.family.familyid;
			p.userid = by.user.userid;
			p.cont = cont;
			p.time = State.now();
			state.posts.put(p.postid, p);
			return p;
		}
	}

	/** Starts the app for the stored user and opens the feed tab, waiting for its first rows. */
	private void openFeed(int rows) {
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main = Ui.next(splash, MainGroupAcitivity.class);
		main.findViewById(R.id.main_tab_two_view).performClick();
		list = (GodFooterListView) main.findViewById(R.id.liunian_main_lv);
		waitRows(rows);
	}

	private void waitRows(int rows) {
		Ui.waitUntil(rows + " rows", () -> rows() == rows);
	}

	private int rows() {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a post, laid out in the list. */
	private View row(int position) {
		list.setSelection(position + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private LNAdapter adapter() {
		return (LNAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Hands the result that {@code to} finished with back to {@code from}, as the system does. */
	private static void result(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Pulls the list's header down and lets go. */
	private void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 100; y <= 1300; y += 100) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1300, 0));
	}

	@Test
	public void feedShowsFamilyPagesAndRefreshes() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000001", "流年家");
		for (int i = 1; i <= 21; i++) {
			post(a, "第" + i + "条");
		}
		openFeed(20);
		assertEquals("流年家", list.getHname_tv().getText().toString());
		assertEquals("第21条", text(row(0), R.id.item_ln_con));
		assertEquals("流年家", text(row(0), R.id.item_ln_name));

		row(19);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(21);
		assertEquals("第1条", text(row(20), R.id.item_ln_con));

		post(a, "新的一条");
		pull(list);
		Ui.waitUntil("page 1 again", () -> rows() == 20 && "新的一条".equals(text(row(0), R.id.item_ln_con)));
	}

	@Test
	public void publishTextWithPlaceAndVisibility() throws Exception {
		System.setProperty("he.latitude", "30.25");
		System.setProperty("he.longitude", "120.16");
		System.setProperty("he.city", "杭州");
		System.setProperty("he.pois", "西湖|湖滨路");
		Fixtures a = Fixtures.userWithFamily("13712000002", "西湖家");
		post(a, "早先的一条");
		openFeed(1);
		main.findViewById(R.id.right_tv).performClick();
		PublishLIuNianActivity publish = Ui.next(main, PublishLIuNianActivity.class);
		((EditText) publish.findViewById(R.id.act_publish_liunian_ed)).setText("湖边散步[ee_1]");
		publish.findViewById(R.id.act_publish_liunian_location_ll).performClick();
		PublishLocationActivity location = Ui.next(publish, PublishLocationActivity.class);
		ListView places = (ListView) location.findViewById(R.id.mylist);
		places.performItemClick(null, 2, 2);
		result(publish, location);
		assertEquals("杭州 · 西湖", text(publish.getWindow().getDecorView(), R.id.act_publish_liunian_location_tv));
		publish.findViewById(R.id.act_publish_liunian_quanxian_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.family).performClick();
		publish.findViewById(R.id.word_back_title_right).performClick();
		assertTrue(publish.isFinishing());

		pull(list); // still uploading: on top of the server's posts
		Ui.waitUntil("the new post on top", () -> rows() == 2 && "湖边散步[ee_1]".equals(adapter().getItem(0).getCont()));
		assertEquals("杭州 · 西湖", text(row(0), R.id.item_ln_location));

		Ui.runStartedServices();
		waitServer("the post on the server", () -> state.posts.size() > 0 && lastPost().userid.equals(a.user.userid)
				&& "湖边散步[ee_1]".equals(lastPost().cont));
		State.Post p = lastPost();
		assertEquals("杭州 · 西湖", p.place);
		assertEquals("1", p.place_show);
		assertEquals("1", p.authority);
		Ui.waitUntil("the server's post in the feed", () -> rows() == 2 && p.postid.equals(adapter().getItem(0).getId()));
	}

	/** A choice of the publish screen's bottom popup, opened from the grid's add cell. */
	private void choose(PublishLIuNianActivity publish, int choice) {
		GridView cells = (GridView) publish.findViewById(R.id.act_publish_liunian_gv);
		cells.performItemClick(null, cells.getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
	}

	@Test
	public void publishAPhonePictureAndAFamilyAlbumPicture() throws Exception {
		DeviceMedia.install();
		Fixtures a = Fixtures.userWithFamily("13712000020", "照片家");
		File old = DeviceMedia.addPicture("Camera", "old", 0x303030);
		a.addToAlbum("photo", old);
		String albumId = state.photoGroups.get(state.photoGroups.size() - 1).items.get(0).id;
		File phone = DeviceMedia.addPicture("Camera", "new", 0x608040);
		openFeed(0);
		main.findViewById(R.id.right_tv).performClick();
		PublishLIuNianActivity publish = Ui.next(main, PublishLIuNianActivity.class);
		((EditText) publish.findViewById(R.id.act_publish_liunian_ed)).setText("新旧两张");

		choose(publish, R.id.item_bottom_publish_phone);
		ImageGridActivity device = Ui.next(publish, ImageGridActivity.class);
		GridView deviceCells = (GridView) device.findViewById(R.id.act_img_gridview);
		Ui.waitUntil("device pictures", () -> deviceCells.getChildCount() == 2);
		deviceCells.getChildAt(0).findViewById(R.id.item_image_grid_isselected).performClick(); // the newest
		device.findViewById(R.id.act_img_submit).performClick();
		Ui.result(device, publish);

		choose(publish, R.id.item_bottom_publish_jiayuan);
		ImageGridLNActivity album = Ui.next(publish, ImageGridLNActivity.class);
		GridView albumCells = (GridView) album.findViewById(R.id.act_img_gridview);
		Ui.waitUntil("the family's photos", () -> albumCells.getChildCount() == 1);
		albumCells.getChildAt(0).findViewById(R.id.item_image_grid_isselected).performClick();
		album.findViewById(R.id.act_img_submit).performClick();
		Ui.result(album, publish);
		assertEquals(3, ((GridView) publish.findViewById(R.id.act_publish_liunian_gv)).getCount());
		publish.findViewById(R.id.word_back_title_right).performClick();

		Ui.runStartedServices();
		waitServer("the post on the server", () -> state.posts.size() > 0 && "新旧两张".equals(lastPost().cont));
		State.Post p = lastPost();
		assertEquals(2, p.photos.size());
		assertEquals(albumId, p.photos.get(1));
		assertArrayEquals(Files.readAllBytes(phone.toPath()), TestServer.served(state.photos.get(p.photos.get(0)).url));
		pull(list);
		Ui.waitUntil("the server's post in the feed", () -> rows() == 1 && p.postid.equals(adapter().getItem(0).getId()));
		GridView shown = (GridView) row(0).findViewById(R.id.item_ln_gv);
		assertEquals(2, shown.getCount());
		for (int i = 0; i < 2; i++) {
			String url = state.photos.get(p.photos.get(i)).small;
			assertEquals(url, ((LnNetable) shown.getAdapter().getItem(i)).getPhoto_square());
			Ui.waitUntil("picture served to the feed", () -> Ui.imageLoaded(url));
		}
	}

	/** Publishes text with the newest device picture or video, as picked on the publish screen. */
	private void publishPicked(String text, boolean video) throws Exception {
		main.findViewById(R.id.right_tv).performClick();
		PublishLIuNianActivity publish = Ui.next(main, PublishLIuNianActivity.class);
		((EditText) publish.findViewById(R.id.act_publish_liunian_ed)).setText(text);
		Activity grid;
		if (video) {
			choose(publish, R.id.item_bottom_publish_video);
			ShadowDialog.getLatestDialog().findViewById(R.id.select_zhao).performClick();
			grid = Ui.next(publish, VideoGridActivity.class);
			PhotoAlbumTest.select((GridView) grid.findViewById(R.id.act_img_gridview), 1);
		} else {
			choose(publish, R.id.item_bottom_publish_phone);
			grid = Ui.next(publish, ImageGridActivity.class);
			GridView cells = (GridView) grid.findViewById(R.id.act_img_gridview);
			Ui.waitUntil("device pictures", () -> cells.getChildCount() > 0);
			cells.getChildAt(0).findViewById(R.id.item_image_grid_isselected).performClick();
		}
		grid.findViewById(R.id.act_img_submit).performClick();
		Ui.result(grid, publish);
		publish.findViewById(R.id.word_back_title_right).performClick();
		Ui.runStartedServices();
	}

	@Test
	public void aPhotoUploadThatFailsIsTriedAgainAfterAPause() throws Exception {
		DeviceMedia.install();
		Fixtures.userWithFamily("13712000041", "重传家");
		DeviceMedia.addPicture("Camera", "again", 0x406080);
		AtomicInteger tries = new AtomicInteger();
		AtomicBoolean down = new AtomicBoolean(true);
		Upload real = new MediaUpload("photo");
		StubServer server = TestServer.get();
		server.upload("unitphoto.ashx", (name, r) -> {
			tries.incrementAndGet();
			if (down.get()) {
				throw new IllegalStateException("the upload is lost");
			}
			return real.handle(name, r);
		});
		try {
			openFeed(0);
			publishPicked("传了两回的一张", false);
			Ui.waitUntil("the first try", () -> tries.get() > 0);
			Thread.sleep(2000);
			assertTrue(tries.get() <= 3); // one call's own tries, then a pause
			down.set(false);
			waitServer("the post with its photo", () -> state.posts.size() > 0
					&& "传了两回的一张".equals(lastPost().cont) && lastPost().photos.size() == 1);
		} finally {
			server.upload("unitphoto.ashx", real);
		}
	}

	@Test
	public void aVideoWithNoPictureToShowIsLeftOutOfThePost() throws Exception {
		DeviceMedia.install();
		Fixtures.userWithFamily("13712000042", "无图家");
		DeviceMedia.addVideo("blank");
		ShadowMediaMetadataRetriever.reset(); // the device's decoder reads no frame from it
		openFeed(0);
		publishPicked("拍了一段", true);
		waitServer("the post", () -> state.posts.size() > 0 && "拍了一段".equals(lastPost().cont));
		assertEquals(0, lastPost().videos.size());
	}

	@Test
	public void publishARecordedAndAPickedVideoThatPlayInTheFeed() throws Exception {
		DeviceMedia.install();
		Fixtures a = Fixtures.userWithFamily("13712000025", "视频家");
		File picked = DeviceMedia.addVideo("picked");
		openFeed(0);
		File[] videos = { null, picked };
		for (int i = 0; i < 2; i++) { // recorded with text, then picked
			main.findViewById(R.id.right_tv).performClick();
			PublishLIuNianActivity publish = Ui.next(main, PublishLIuNianActivity.class);
			((EditText) publish.findViewById(R.id.act_publish_liunian_ed)).setText(i == 0 ? "录了一段" : "");
			choose(publish, R.id.item_bottom_publish_video);
			ShadowDialog.getLatestDialog().findViewById(i == 0 ? R.id.select_ce : R.id.select_zhao).performClick();
			if (i == 0) {
				videos[0] = new File(VideoAlbumTest.record(publish));
			} else {
				VideoGridActivity grid = Ui.next(publish, VideoGridActivity.class);
				PhotoAlbumTest.select((GridView) grid.findViewById(R.id.act_img_gridview), 1);
				grid.findViewById(R.id.act_img_submit).performClick();
				Ui.result(grid, publish);
			}
			GridView cells = (GridView) publish.findViewById(R.id.act_publish_liunian_gv);
			assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.img_iv).getVisibility()); // a video
			publish.findViewById(R.id.word_back_title_right).performClick();
			Ui.runStartedServices();
			int posts = i + 1;
			waitServer("the post with its video", () -> state.posts.values().stream().filter(p -> p.familyid.equals(a.family.familyid)).count() == posts
					&& lastPost().videos.size() == 1);
		}
		pull(list);
		Ui.waitUntil("both posts in the feed", () -> rows() == 2 && lastPost().postid.equals(adapter().getItem(0).getId()));
		assertEquals("录了一段", text(row(1), R.id.item_ln_con));
		for (int i = 0; i < 2; i++) {
			((GridView) row(1 - i).findViewById(R.id.item_ln_gv)).getChildAt(0).findViewById(R.id.item_upload_img).performClick();
			ShadowVideoView player = shadowOf((VideoView) Ui.next(main, VideoActivity.class).findViewById(R.id.video));
			assertArrayEquals(Files.readAllBytes(videos[i].toPath()), TestServer.served(player.getVideoURIString()));
			player.getOnPreparedListener().onPrepared(null); // the device's player has the stream
			assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		}
	}

	@Test
	public void aCameraPictureSurvivesTheScreenBeingRecreatedAndCancelClosesThePopup() throws Exception {
		Fixtures.userWithFamily("13712000027", "相机家");
		openFeed(0);
		main.findViewById(R.id.right_tv).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		ActivityController<PublishLIuNianActivity> screen = Robolectric.buildActivity(PublishLIuNianActivity.class, start).setup();

		choose(screen.get(), R.id.item_bottom_publish_cancel);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		choose(screen.get(), R.id.item_bottom_publish_camera);
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		String taken = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		screen.recreate(); // the system reclaimed the screen while the camera was in front
		shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		GridView cells = (GridView) screen.get().findViewById(R.id.act_publish_liunian_gv);
		assertEquals(2, cells.getCount()); // the picture, then the add cell
		assertEquals(taken, ((ImageItem) cells.getAdapter().getItem(0)).imagePath);
	}

	/** Waits for a condition on the server's state, read under its lock. */
	private void waitServer(String what, BooleanSupplier condition) {
		Ui.waitUntil(what, () -> {
			synchronized (state) {
				return condition.getAsBoolean();
			}
		});
	}

	private State.Post lastPost() {
		synchronized (state) {
			State.Post last = null;
			for (State.Post p : state.posts.values()) {
				last = p;
			}
			return last;
		}
	}

	/** Two members of one family, the first one signed in on the device. */
	private Fixtures[] members(String mobile1, String mobile2) throws Exception {
		Fixtures a = Fixtures.userWithFamily(mobile1, "两人家");
		Fixtures b = Fixtures.memberOf(a, mobile2);
		a.user.profile.put("realname", "老张");
		b.user.profile.put("realname", "小明");
		Fixtures.login(mobile1);
		return new Fixtures[] { a, b };
	}

	@Test
	public void likeAndUnlikeSeenByTheOtherMember() throws Exception {
		Fixtures[] ab = members("13712000003", "13712000004");
		State.Post p = post(ab[1], "小明的动态");
		openFeed(1);
		row(0).findViewById(R.id.item_ln_like).performClick();
		Ui.runStartedServices();
		waitServer("the like on the server", () -> p.hearts.contains(ab[0].user.userid));

		Fixtures.login("13712000004");
		pull(list);
		Ui.waitUntil("the like in the other member's feed", () -> row(0).findViewById(R.id.like_ll).getVisibility() == View.VISIBLE);
		assertEquals(ab[0].user.userid, adapter().getItem(0).getHeart_list().get(0).getUserid());

		Fixtures.login("13712000003");
		row(0).findViewById(R.id.item_ln_like).performClick();
		Ui.runStartedServices();
		waitServer("the like taken back", () -> p.hearts.isEmpty());
		Fixtures.login("13712000004");
		pull(list);
		Ui.waitUntil("no like left", () -> row(0).findViewById(R.id.like_ll).getVisibility() == View.GONE);
	}

	/** The system restarts the sticky service that sends likes and replies with no intent after killing it. */
	@Test
	public void postServiceRestartedBySystemWithNoIntent() {
		CommonService service = Robolectric.buildService(CommonService.class).create().get();
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
	}

	/** The text of the post's n-th reply line. */
	private TextView reply(int n) {
		return (TextView) ((LinearLayout) row(0).findViewById(R.id.pln_ll)).getChildAt(n).findViewById(R.id.name);
	}

	private void send(String text) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.et_sendmessage)).setText(text);
		popup.getContentView().findViewById(R.id.btn_send).performClick();
		Ui.runStartedServices();
	}

	@Test
	public void replyAnswerAndDeleteAReply() throws Exception {
		Fixtures[] ab = members("13712000005", "13712000006");
		post(ab[0], "老张的动态");
		Fixtures.login("13712000006");
		openFeed(1);
		row(0).findViewById(R.id.item_ln_pinglun).performClick();
		send("好看[ee_1]");
		waitServer("the comment on the server", () -> state.replies.values().stream()
				.anyMatch(r -> r.userid.equals(ab[1].user.userid) && "0".equals(r.reply_userid) && "好看[ee_1]".equals(r.cont)));

		Fixtures.login("13712000005");
		pull(list);
		Ui.waitUntil("the comment in the other member's feed", () -> adapter().getItem(0).getReply_list().size() == 1);
		Spanned line = (Spanned) reply(0).getText();
		assertEquals("小明:好看[ee_1]", line.toString());
		assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
		ClickableSpan[] spans = line.getSpans(0, line.length(), ClickableSpan.class);
		spans[spans.length - 1].onClick(reply(0)); // the comment's text: answer its author
		send("谢谢");
		waitServer("the answer on the server", () -> state.replies.values().stream()
				.anyMatch(r -> r.userid.equals(ab[0].user.userid) && r.reply_userid.equals(ab[1].user.userid)));
		Ui.waitUntil("the answer's server id", () -> Contants.replayMap.size() == 2);

		reply(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ce).performClick();
		Ui.runStartedServices();
		waitServer("the answer deleted", () -> state.replies.values().stream()
				.noneMatch(r -> r.userid.equals(ab[0].user.userid)));
		assertEquals(1, adapter().getItem(0).getReply_list().size());
	}

	@Test
	public void deleteOwnPost() throws Exception {
		Fixtures[] ab = members("13712000007", "13712000008");
		State.Post p = post(ab[0], "要删除的动态");
		openFeed(1);
		row(0).findViewById(R.id.delete_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitUntil("the row gone", () -> rows() == 0);
		Ui.runStartedServices();
		waitServer("the post deleted on the server", () -> !state.posts.containsKey(p.postid));

		Fixtures.login("13712000008");
		pull(list);
		Ui.waitUntil("gone for the other member", () -> rows() == 0);
	}

	/** LNdetailActivity as the baby pages open it: extra "net" with the record's postid and familyid. */
	private LNdetailActivity detail(String postid, String familyid) {
		Netable net = new Netable();
		net.setPostid(postid);
		net.setFamilyid(familyid);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LNdetailActivity.class);
		intent.putExtra("from", 2);
		intent.putExtra("net", net);
		return Robolectric.buildActivity(LNdetailActivity.class, intent).setup().get();
	}

	@Test
	public void postDetail() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000009", "详情家");
		State.Post p = post(a, "一条动态的详情");
		LNdetailActivity page = detail(p.postid, a.family.familyid);
		ListView lv = (ListView) page.findViewById(R.id.list);
		Ui.waitUntil("the post", () -> lv.getAdapter().getCount() == 1);
		assertEquals("一条动态的详情", ((LNAdapter) lv.getAdapter()).getItem(0).getCont());
	}

	@Test
	public void oneFamilysPostsFromTheFeedHeader() throws Exception {
		Fixtures[] ab = members("13712000010", "13712000011");
		post(ab[0], "老张写的");
		State.Reply reply = new State.Reply();
		reply.replyid = "r" + post(ab[1], "小明写的").postid;
		reply.postid = reply.replyid.substring(1);
		reply.userid = ab[0].user.userid;
		reply.cont = "赞[ee_2]";
		synchronized (state) {
			state.replies.put(reply.replyid, reply);
		}
		openFeed(2);
		list.getHader_upload().performClick();
		LNFamilyActivity family = Ui.next(main, LNFamilyActivity.class);
		ListView lv = (ListView) family.findViewById(R.id.jiayuan_photo_lv);
		Ui.waitUntil("the family's posts", () -> lv.getAdapter().getCount() == 4);
		lv.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View first = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		assertEquals("小明", text(first, R.id.item_ln_name));
		Spanned line = (Spanned) ((TextView) first.findViewById(R.id.name)).getText();
		assertEquals("老张:赞[ee_2]", line.toString());
		assertEquals(1, line.getSpans(0, line.length(), ImageSpan.class).length);
		assertEquals("两人家", text(family.getWindow().getDecorView(), R.id.back_title_name));
	}

	@Test
	public void testScreenListsPosts() {
		TestServer.get();
		TestAllInterface test = Robolectric.buildActivity(TestAllInterface.class).setup().get();
		ViewGroup content = (ViewGroup) test.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		Ui.waitForToast("没有文件"); // user 4 and family 12 are unknown here: no posts
	}

	@Test
	public void picturesAndVideosOpenTheirViewers() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000012", "相册家");
		String url = TestServer.get().dataDir().toURI() + "files/none.jpg";
		synchronized (state) {
			State.Media photo = new State.Media(), video = new State.Media();
			photo.url = photo.small = video.small = url;
			video.url = "http://127.0.0.1/files/v1.mp4";
			state.photos.put("p1", photo);
			state.videos.put("v1", video);
			State.Post p = post(a, "");
			p.photos.add("p1");
			p.videos.add("v1");
		}
		openFeed(1);
		GridView media = (GridView) row(0).findViewById(R.id.item_ln_gv);
		media.getChildAt(0).findViewById(R.id.item_upload_img).performClick();
		ImageHActivity image = Ui.next(main, ImageHActivity.class);
		assertEquals("1/1", text(image.getWindow().getDecorView(), R.id.pags));
		media.getChildAt(1).findViewById(R.id.item_upload_img).performClick();
		VideoActivity video = Ui.next(main, VideoActivity.class);
		assertEquals("http://127.0.0.1/files/v1.mp4", video.getIntent().getDataString());
	}

	/** The result word of a call as CommonService and LNService make it. */
	private static String answer(String page, String act, String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return NetConnection.getInstanse().conn(page, act, map).getResult();
	}

	@Test
	public void whoMayNotIsRefused() throws Exception {
		Fixtures[] ab = members("13712000013", "13712000014");
		Fixtures c = Fixtures.userWithFamily("13712000015", "邻居家");
		String a = ab[0].user.userid, b = ab[1].user.userid, f = ab[0].family.familyid, cu = c.user.userid;
		State.Post p = post(ab[0], "老张的");
		assertEquals("authority", answer("post.aspx", "delete", "self", b, "family", f, "post", p.postid));
		assertEquals("authority", answer("postheart.aspx", "heart", "self", cu, "family", c.family.familyid, "post", p.postid));
		assertEquals("authority", answer("post.aspx", "detail", "self", cu, "family", f, "post", p.postid));
		synchronized (state) {
			State.Follow follow = new State.Follow();
			follow.familyid = f;
			follow.userid = cu;
			state.follows.add(follow);
		}
		assertEquals("success", answer("post.aspx", "detail", "self", cu, "family", f, "post", p.postid));
		p.authority = "1";
		assertEquals("authority", answer("postreply.aspx", "reply", "self", cu, "family", f, "post", p.postid, "replyuser", "0", "cont", "hi"));
		p.authority = "0";
		assertEquals("authority", answer("post.aspx", "detail", "self", b, "family", f, "post", p.postid));
		p.authority = "2";

		String replyid = NetConnection.getInstanse().conn("postreply.aspx", "reply",
				new HashMap<String, String>(Map.of("self", a, "family", f, "post", p.postid, "replyuser", "0", "cont", "hi"))).getReplyid();
		assertEquals("authority", answer("postreply.aspx", "delete", "self", b, "family", f, "reply", replyid));
		synchronized (state) {
			state.bans("post", f).add(cu);
		}
		assertEquals("authority", answer("postreply.aspx", "reply", "self", cu, "family", f, "post", p.postid, "replyuser", a, "cont", "x"));
		assertEquals("fail", answer("post.aspx", "post", "self", cu, "family", f, "authority", "2", "cont", "不是成员"));
		synchronized (state) {
			assertEquals(1, state.posts.values().stream().filter(x -> x.familyid.equals(f)).count());
			assertTrue(state.replies.containsKey(replyid));
		}
	}

	@Test
	public void familyBarsAFollowerFromItsPosts() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000021", "不给看家");
		Fixtures c = Fixtures.userWithFamily("13712000022", "关注者家");
		c.user.profile.put("realname", "关注者");
		synchronized (state) {
			state.addFollow(a.family.familyid, c.user.userid);
		}
		post(a, "关注的家写的");
		post(c, "自家写的");
		openFeed(2);
		Fixtures.login("13712000021"); // the family's phone: 禁止浏览流年
		JiaTingSetting settings = FamilyManageTest.menu(FamilyManageTest.main(), R.id.jtsz_7_layout, JiaTingSetting.class);
		settings.findViewById(R.id.act_jiatingsetting_jinzhiliunian).performClick();
		FamilyManageTest.bar(Ui.next(settings, JinZhiActivity.class), 0, "关注者");
		Fixtures.login("13712000022");
		openFeed(1);
		assertEquals("自家写的", adapter().getItem(0).getCont());
	}

	/** The posts list answers for self (the family's posts when family is given). */
	private static LnNetable posts(String self, String family) {
		HashMap<String, String> map = new HashMap<String, String>(Map.of("self", self, "page", "1", "size", "20"));
		if (family != null) {
			map.put("family", family);
		}
		return NetConnection.getInstanse().connLN("post.aspx", "list", map);
	}

	@Test
	public void barredFollowerGetsNoneOfTheFamilysPosts() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000023", "禁看家");
		Fixtures c = Fixtures.userWithFamily("13712000024", "邻家");
		String f = a.family.familyid, cu = c.user.userid;
		State.Post p = post(a, "给所有人看的");
		p.authority = "3";
		post(c, "邻家的");
		synchronized (state) {
			state.addFollow(f, cu);
			state.bans("chat", f).add(cu); // barred from the living room only: the posts still show
		}
		assertEquals(2, posts(cu, null).getList().size());
		synchronized (state) {
			state.bans("post", f).add(cu);
		}
		LnNetable feed = posts(cu, null);
		assertEquals(1, feed.getList().size());
		assertEquals("邻家的", feed.getList().get(0).getCont());
		assertEquals("none", posts(cu, f).getResult());
		assertEquals("authority", answer("post.aspx", "detail", "self", cu, "family", f, "post", p.postid));
		assertEquals("authority", answer("postheart.aspx", "heart", "self", cu, "family", f, "post", p.postid));
		assertEquals("authority", answer("postreply.aspx", "reply", "self", cu, "family", f, "post", p.postid, "replyuser", "0", "cont", "x"));
		assertEquals(1, posts(a.user.userid, f).getList().size()); // the family's own members still see it
		assertEquals("success", answer("familysetting.aspx", "forbid_post_delete", "self", a.user.userid, "family", f, "users", cu));
		assertEquals(2, posts(cu, null).getList().size());
	}

	@Test
	public void missingRepeatedAndEmpty() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000016", "空家");
		String u = a.user.userid, f = a.family.familyid;
		assertEquals("none", answer("post.aspx", "list", "self", u, "family", f, "page", "1", "size", "20"));
		assertEquals("fail", answer("post.aspx", "post", "self", u, "family", f, "authority", "2", "cont", " ", "photos", ",", "videos", ""));
		State.Post p = post(a, "一条");
		LnNetable page2 = NetConnection.getInstanse().connLN("post.aspx", "list",
				new HashMap<String, String>(Map.of("self", u, "page", "2", "size", "20")));
		assertEquals("success", page2.getResult());
		assertEquals(0, page2.getList().size());
		assertEquals("success", answer("postheart.aspx", "heart", "self", u, "family", f, "post", p.postid));
		assertEquals("exist", answer("postheart.aspx", "heart", "self", u, "family", f, "post", p.postid));
		assertEquals("success", answer("postheart.aspx", "cancel", "self", u, "family", f, "post", p.postid));
		assertEquals("none", answer("postheart.aspx", "cancel", "self", u, "family", f, "post", p.postid));
		assertEquals("invalid", answer("postreply.aspx", "reply", "self", u, "family", f, "post", p.postid, "replyuser", "0", "cont", ""));
		assertEquals("invalid", answer("postreply.aspx", "reply", "self", u, "family", f, "post", p.postid, "replyuser", "999", "cont", "x"));
		assertEquals("none", answer("postreply.aspx", "delete", "self", u, "family", f, "reply", "999"));
		assertEquals("success", answer("post.aspx", "delete", "self", u, "family", f, "post", p.postid));
		for (String act : new String[] { "detail", "delete" }) {
			assertEquals("none", answer("post.aspx", act, "self", u, "family", f, "post", p.postid));
		}
		assertEquals("none", answer("postheart.aspx", "heart", "self", u, "family", f, "post", p.postid));
		assertEquals("none", answer("postreply.aspx", "reply", "self", u, "family", f, "post", p.postid, "replyuser", "0", "cont", "x"));
		answer("post.aspx", "post", "self", u, "family", f, "cont", "没有 placeshow, 也没有地点");
		assertEquals("-1", lastPost().place_show);
		answer("post.aspx", "post", "self", u, "family", f, "cont", "藏起地点", "place", "上海", "placeshow", "-1");
		assertEquals("-1", lastPost().place_show);
	}

	@Test
	public void screensRefuseOrTellWhatIsMissing() throws Exception {
		Fixtures[] ab = members("13712000017", "13712000018");
		State.Post mine = post(ab[0], "只给自己看");
		mine.authority = "0";
		openFeed(1);
		main.findViewById(R.id.right_tv).performClick();
		PublishLIuNianActivity publish = Ui.next(main, PublishLIuNianActivity.class);
		publish.findViewById(R.id.word_back_title_right).performClick();
		assertEquals("请添加内容", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		Fixtures.login("13712000018");
		LNdetailActivity hidden = detail(mine.postid, ab[0].family.familyid);
		Ui.waitForToast("没有查看权限");
		assertTrue(hidden.isFinishing());
		synchronized (state) {
			state.posts.remove(mine.postid);
		}
		LNdetailActivity gone = detail(mine.postid, ab[0].family.familyid);
		Ui.waitForToast("该流年已删除");
		assertTrue(gone.isFinishing());
	}

	@Test
	public void feedShowsItsCacheWhenTheServerIsDown() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13712000019", "缓存家");
		post(a, "缓存的一条");
		openFeed(1);
		TestServer.get().stop();
		try {
			openFeed(1);
			assertEquals("缓存的一条", text(row(0), R.id.item_ln_con));
		} finally {
			TestServer.restart();
		}
	}
}
