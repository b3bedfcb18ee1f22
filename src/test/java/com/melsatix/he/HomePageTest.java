package com.melsatix.he;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Page;
import backend.State;
import backend.StubServer;

/** The family's home page (fragment/JiaYuanFragment on the main screen). */
public class HomePageTest extends AppTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.get();
		DeviceMedia.install();
	}

	private static MainGroupAcitivity openMain() {
		MainGroupAcitivity main = Robolectric.buildActivity(MainGroupAcitivity.class).setup().get();
		Ui.waitUntil("home page body", () -> main.findViewById(R.id.body_rl).getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void homePageShowsTheFamilyPartsOpensThemAndKeepsANewCover() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13511000001", "李家");
		MainGroupAcitivity main = openMain();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.three_tv).getVisibility());

		// with the baby part (added from JYSetActivity: FamilyManageTest) the home page shows its entry
		server.state().units.put(fx.family.familyid, new ArrayList<>(Arrays.asList("baby")));
		main = openMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.three_tv).getVisibility());

		main.findViewById(R.id.one_tv).performClick();
		Ui.next(main, Photo_JiaYuanActivity.class);
		main.findViewById(R.id.two_tv).performClick();
		Ui.next(main, Video_JiaYuanActivity.class);
		main.findViewById(R.id.three_tv).performClick();
		Ui.next(main, BabyActivity.class);
		main.findViewById(R.id.act_main_title_right).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.jtsz_4_layout)
				.performClick();
		Ui.next(main, NoticeActivity.class);

		// a new cover: picked from the device's pictures, cropped, uploaded
		File picture = DeviceMedia.addPicture("Camera", "garden", 0x336699);
		main.findViewById(R.id.jiayuan_top_bg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.select_zhao).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

		State.Family family = server.state().families.get(fx.family.familyid);
		Ui.waitUntil("cover stored", () -> family.info.get("cover_800") != null);
		String cover = family.info.get("cover_800");
		assertArrayEquals(Files.readAllBytes(picture.toPath()), TestServer.served(cover));
		Ui.waitUntil("cover shown", () -> Ui.imageLoaded(cover));

		// kept after reload: the stored family carries it, the home page shows it again
		assertEquals(cover, MyApplication.getAboutMyFamily().getList_my().get(0).getCover_800());
		ImageLoader.getInstance().clearMemoryCache();
		openMain();
		Ui.waitUntil("cover shown after reload", () -> Ui.imageLoaded(cover));
	}

	@Test
	public void aHomePageWithNoAnswerAsksAgainAfterAPause() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13511000011", "周家");
		server.state().units.put(fx.family.familyid, new ArrayList<>(Arrays.asList("baby")));
		Page units = server.page("unit.aspx");
		AtomicInteger asked = new AtomicInteger();
		AtomicBoolean down = new AtomicBoolean(true);
		server.page("unit.aspx", (act, data, r) -> {
			asked.incrementAndGet();
			if (down.get()) {
				return "cut off"; // no result in what comes back
			}
			return units.handle(act, data, r);
		});
		try {
			MainGroupAcitivity main = openMain();
			long shown = System.currentTimeMillis();
			Ui.waitUntil("two seconds", () -> System.currentTimeMillis() > shown + 2000);
			assertTrue(asked.get() <= 3); // one request's own tries, then a pause
			down.set(false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Ui.waitUntil("the baby entry", () -> main.findViewById(R.id.three_tv).getVisibility() == View.VISIBLE);
		} finally {
			server.page("unit.aspx", units);
		}
	}
}
