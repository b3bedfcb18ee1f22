package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.adapter.LNAdapter;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.wiew.GodFooterListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

/** The feed of posts from the app's start: the list, publishing, likes, replies, deleting. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private State state;
	private MainGroupAcitivity main;
	private GodFooterListView list;

	@Before
	public void setUp() {
		state = TestServer.get().state();
		Contants.upLNList.clear();
		Contants.replayMap.clear();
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

	/** Hands the result that to finished with back to from, as the system does. */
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
		Ui.waitUntil("the post on the server", () -> state.posts.size() > 0 && lastPost().userid.equals(a.user.userid)
				&& "湖边散步[ee_1]".equals(lastPost().cont));
		State.Post p = lastPost();
		assertEquals("杭州 · 西湖", p.place);
		assertEquals("1", p.place_show);
		assertEquals("1", p.authority);
		Ui.waitUntil("the server's post in the feed", () -> rows() == 2 && p.postid.equals(adapter().getItem(0).getId()));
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
}
