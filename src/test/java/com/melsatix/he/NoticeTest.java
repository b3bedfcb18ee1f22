package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.receiver.ReceiverHelper;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.wiew.FooterListView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/** A family's notices: read, publish, open, delete, and one posted by another member arriving by push. */
public class NoticeTest extends AppTest {
	private State state;

	@Before
	public void setUp() throws Exception {
		state = TestServer.get().state();
		// a new install's empty cache (the app's DB helper outlives a test)
		Cutils.clearAllDB(RuntimeEnvironment.getApplication());
	}

	/** A member of the family with that realname, on the server only (another phone). */
	private State.User member(Fixtures fx, String mobile, String realname) {
		State.User u = state.addUser(mobile, "pw");
		u.profile.put("realname", realname);
		state.addMember(fx.family.familyid, u.userid, "0");
		return u;
	}

	private State.Notice notice(Fixtures fx, State.User by, String cont) {
		State.Notice n = new State.Notice();
		n.noticeid = state.newId("notice");
		n.familyid = fx.family.familyid;
		n.userid = by.userid;
		n.cont = cont;
		n.time = State.now();
		state.notices.add(n);
		return n;
	}

	/** by's phone posts a notice (the other members get notice_add). */
	private static void posts(Fixtures fx, State.User by, String cont) {
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("self", by.userid);
		post.put("family", fx.family.familyid);
		post.put("cont", cont);
		assertEquals("success", NetConnection.getInstanse().conn("familynotice.aspx", "post", post).getResult());
	}

	/** The family's living room: the main screen's living room tab, then its "enter" button. */
	private static ChatActivity livingRoom(MainGroupAcitivity main) {
		main.findViewById(R.id.main_tab_three_view).performClick();
		main.findViewById(R.id.keting_room_enter).performClick();
		return Ui.next(main, ChatActivity.class);
	}

	/** As the main screen's family menu starts it (家庭公告). */
	private static NoticeActivity notices() {
		return Robolectric.buildActivity(NoticeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup().get();
	}

	/** From the main screen: its family menu, 家庭公告. */
	private static NoticeActivity notices(MainGroupAcitivity main) {
		main.findViewById(R.id.act_main_title_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.jtsz_4_layout).performClick();
		return Ui.next(main, NoticeActivity.class);
	}

	private static ListView list(NoticeActivity screen) {
		return (ListView) screen.findViewById(R.id.jiayuan_photo_lv);
	}

	/** Waits until the list holds that many notices. */
	private static ListView shows(NoticeActivity screen, int count) {
		ListView lv = list(screen);
		Ui.waitUntil(count + " notices", () -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == count
				&& screen.findViewById(R.id.center_progress).getVisibility() == View.GONE);
		return lv;
	}

	/** Scrolls the list to its last row, the footer below it, which asks for the next page. */
	private static void toTheFooter(FooterListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 2);
		Ui.waitUntil("the footer in view", () -> lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void readNoticesNewestFirstAndCached() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000001", "冯家");
		State.User b = member(fx, "13750000002", "冯二");
		notice(fx, b, "周六打扫卫生");
		notice(fx, b, "周日去看奶奶");
		ListView lv = shows(notices(Ui.start(MainGroupAcitivity.class)), 2);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("周日去看奶奶", text(first, R.id.msg));
		assertEquals("冯二", text(first, R.id.hname_tv));
		assertEquals(2, DBOperate.getInstance(RuntimeEnvironment.getApplication()).querynotice().getList().size());
	}

	@Test
	public void noticesDeletedElsewhereGoFromTheCachedList() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000081", "朱家");
		State.User b = member(fx, "13750000082", "朱二");
		State.Notice gone = notice(fx, b, "已经删掉的公告");
		shows(notices(), 1);
		state.notices.remove(gone); // deleted on another phone
		NoticeActivity screen = notices();
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		Ui.waitUntil("the server's empty page 1", () -> "none".equals(db.querynotice().getResult()));
		shows(screen, 0);
	}

	@Test
	public void publishFromTheTitleBar() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000011", "陈家");
		NoticeActivity screen = notices();
		shows(screen, 0);
		screen.findViewById(R.id.back_title_right_tv).performClick();
		NoticePublishActivity publish = Ui.next(screen, NoticePublishActivity.class);
		((EditText) publish.findViewById(R.id.fb_et)).setText("今晚七点家庭会议");
		publish.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("已发布");
		State.Notice stored = state.notices.get(state.notices.size() - 1);
		assertEquals(fx.user.userid + " 今晚七点家庭会议", stored.userid + " " + stored.cont);

		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen); // back from the publish screen
		ListView lv = shows(screen, 1);
		assertEquals("今晚七点家庭会议", text(lv.getAdapter().getView(0, null, lv), R.id.msg));
	}

	@Test
	public void openOneNotice() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000021", "褚家");
		State.User b = member(fx, "13750000022", "褚二");
		State.Notice n = notice(fx, b, "下周一停水");
		NoticeActivity screen = notices();
		ListView lv = shows(screen, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		NoticeDetailActivity detail = Ui.next(screen, NoticeDetailActivity.class);
		View shown = detail.getWindow().getDecorView();
		assertEquals("下周一停水", text(shown, R.id.msg));
		assertEquals("褚二", text(shown, R.id.hname_tv));
		assertEquals(n.time, text(shown, R.id.time));
	}

	@Test
	public void deleteANotice() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000031", "卫家");
		State.User b = member(fx, "13750000032", "卫二");
		State.Notice kept = notice(fx, b, "留下的公告");
		notice(fx, b, "要删的公告");
		NoticeActivity screen = notices();
		ListView lv = shows(screen, 2);
		lv.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_ce).performClick();
		shows(screen, 1);
		assertEquals("留下的公告", text(lv.getAdapter().getView(0, null, lv), R.id.msg));
		Ui.waitUntil("the server's delete", () -> state.notices.stream()
				.noneMatch(x -> x.familyid.equals(fx.family.familyid) && x != kept));
	}

	@Test
	public void pagingGoesOnAfterADelete() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000101", "吕家");
		State.User b = member(fx, "13750000102", "吕二");
		for (int i = 1; i <= 22; i++) {
			notice(fx, b, "公告" + i);
		}
		NoticeActivity screen = notices();
		FooterListView lv = (FooterListView) shows(screen, 20);
		lv.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_ce).performClick();
		shows(screen, 20); // page 1 again, without the deleted one
		toTheFooter(lv);
		shows(screen, 21);
		assertEquals("公告1", text(lv.getAdapter().getView(20, null, lv), R.id.msg));
	}

	@Test
	public void aPublishTheServerDoesNotTakeKeepsTheText() throws Exception {
		Fixtures.userWithFamily("13750000111", "许家");
		NoticeActivity screen = notices();
		shows(screen, 0);
		screen.findViewById(R.id.back_title_right_tv).performClick();
		NoticePublishActivity publish = Ui.next(screen, NoticePublishActivity.class);
		((EditText) publish.findViewById(R.id.fb_et)).setText("明早八点出发");
		TestServer.get().pause();
		try {
			publish.findViewById(R.id.right_tv).performClick();
			Ui.waitForToast("发布失败,请重试");
		} finally {
			TestServer.get().resume();
		}
		assertFalse(publish.isFinishing());
		publish.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("已发布");
		assertEquals("明早八点出发", state.notices.get(state.notices.size() - 1).cont);
	}

	@Test
	public void noticeByAnotherMemberArrivesByPush() throws Exception {
		Fixtures c = Fixtures.userWithFamily("13750000041", "蒋家");
		State.User a = Fixtures.user("13750000042");
		state.addMember(c.family.familyid, a.userid, "0");
		Fixtures.login("13750000042");
		shows(notices(), 0);

		posts(c, c.user, "外婆下周来住");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Ui.waitUntil("the notice's notification", () -> shadowOf(nm).size() == 1);
		assertEquals("客厅有新公告", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		Ui.waitUntil("the notice fetched and stored", () -> db.querynotice2() != null);
		assertEquals("外婆下周来住", db.querynotice2().getCont());

		ListView lv = shows(notices(), 1);
		assertEquals("外婆下周来住", text(lv.getAdapter().getView(0, null, lv), R.id.msg));
	}

	@Test
	public void pagingEmptyFamilyAndShortText() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000051", "沈家");
		State.User b = member(fx, "13750000052", "沈二");
		for (int i = 1; i <= 25; i++) {
			notice(fx, b, "公告" + i);
		}
		NoticeActivity screen = notices();
		FooterListView lv = (FooterListView) shows(screen, 20);
		toTheFooter(lv);
		shows(screen, 25);
		assertEquals("公告1", text(lv.getAdapter().getView(24, null, lv), R.id.msg));

		Fixtures.userWithFamily("13750000053", "韩家");
		Cutils.clearAllDB(RuntimeEnvironment.getApplication()); // as logging out leaves it
		NoticeActivity empty = notices();
		shows(empty, 0);

		empty.findViewById(R.id.back_title_right_tv).performClick();
		NoticePublishActivity publish = Ui.next(empty, NoticePublishActivity.class);
		((EditText) publish.findViewById(R.id.fb_et)).setText("开会");
		publish.findViewById(R.id.right_tv).performClick();
		assertEquals("不能低于5个字符", ShadowToast.getTextOfLatestToast());
		assertTrue(state.notices.stream().noneMatch(x -> x.cont.equals("开会")));
	}

	@Test
	public void theLivingRoomShowsTheLatestNoticeAndOpensIt() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000061", "杨家");
		State.User b = member(fx, "13750000062", "杨二");
		ChatActivity chat = livingRoom(Ui.start(MainGroupAcitivity.class));
		View bar = chat.findViewById(R.id.gg_ll);
		assertEquals(View.GONE, bar.getVisibility());
		posts(fx, b, "明天大扫除");
		Ui.waitUntil("the notice in the bar", () -> bar.getVisibility() == View.VISIBLE);
		assertEquals("公告: 明天大扫除", text(bar, R.id.ggg_tv));
		bar.performClick();
		View shown = Ui.next(chat, NoticeDetailActivity.class).getWindow().getDecorView();
		assertEquals("明天大扫除", text(shown, R.id.msg));
		assertEquals("杨二", text(shown, R.id.hname_tv));
	}

	@Test
	public void theBarKeepsToItsFamilyAndGoesWithItsNotice() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13750000071", "秦家");
		State.User b = member(fx, "13750000072", "秦二");
		State.Notice older = notice(fx, b, "旧的公告");
		MainGroupAcitivity main = Ui.start(MainGroupAcitivity.class);
		posts(fx, b, "新的公告");
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		Ui.waitUntil("the notice stored", () -> db.querynotice2() != null && "新的公告".equals(db.querynotice2().getCont()));

		EMMessage other = new EMMessage(); // another family's living room (visiting)
		other.setChatUnit(1);
		other.setGroupId(state.newId("family"));
		Intent visit = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("emmessage", other);
		assertEquals(View.GONE, Robolectric.buildActivity(ChatActivity.class, visit).setup().get()
				.findViewById(R.id.gg_ll).getVisibility());

		ChatActivity chat = livingRoom(main);
		View bar = chat.findViewById(R.id.gg_ll);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// an older notice deleted: the bar keeps the latest
		ReceiverHelper.getInstanse(RuntimeEnvironment.getApplication()).doReceiver("{\"action\":\"notice_delete\",\"familyid\":\""
				+ fx.family.familyid + "\",\"noticeid\":\"" + older.noticeid + "\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// the latest deleted on this phone: the server's notice_delete takes it off
		NoticeActivity screen = notices(main);
		shows(screen, 2).getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_ce).performClick();
		Ui.waitUntil("the bar gone", () -> bar.getVisibility() == View.GONE);
		assertNull(db.querynotice2());
	}
}
