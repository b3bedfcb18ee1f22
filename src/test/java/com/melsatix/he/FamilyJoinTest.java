package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.contact.ContactActivity;
import com.melsatix.he.contact.SideBar;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.BaseReponse;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.qrcode.ScanningViewActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/**
 * Finding a family and asking to join or follow it (search, invite code), and the family's side
 * of the requests. The device's user changes between steps as a second phone would.
 */
public class FamilyJoinTest extends AppTest {
	private State state;

	@Before
	public void setUp() {
		state = TestServer.get().state();
	}

	/** From the app's start, as a user without a family: the find screen. */
	static FindJiaYuanActivity findScreen() {
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		return Ui.next(splash, FindJiaYuanActivity.class);
	}

	/** The visiting tab of the main screen, its title bar's 关注 clicked: the find screen's follow mode. */
	static JTFindActivity followScreen(MainGroupAcitivity main) {
		main.findViewById(R.id.main_tab_four_view).performClick();
		assertEquals("关注", text(main, R.id.right_tv));
		main.findViewById(R.id.right_tv).performClick();
		JTFindActivity find = Ui.next(main, JTFindActivity.class);
		assertEquals("申请关注", text(find, R.id.back_title_name));
		return find;
	}

	/** The visiting tab's one followed family, once it shows. */
	private static String followed(MainGroupAcitivity main) {
		ListView list = FamilyManageTest.visits(main, 1);
		return text(list.getAdapter().getView(0, null, list), R.id.act_cm_title_tv);
	}

	static <T extends Activity> T open(Class<T> cls, int laiyuan) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("laiyuan", laiyuan);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static SearchJiayuanResultActivity search(SearchJiayuanActivity screen, String mobile) {
		type(screen, R.id.act_searchjt_name, mobile);
		screen.findViewById(R.id.act_searchjt_btn).performClick();
		return Ui.next(screen, SearchJiayuanResultActivity.class);
	}

	private State.Msg pending(String familyid, String userid) {
		for (State.Msg m : state.msgs) {
			if (m.familyid.equals(familyid) && m.userid.equals(userid) && "-1".equals(m.allowed)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void searchMemberByMobileAndAskToJoin() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13720000001", "孙家");
		a.user.profile.put("realname", "孙大伟");
		State.User b = Fixtures.user("13720000002");

		FindJiaYuanActivity find = findScreen();
		find.findViewById(R.id.act_findjy_serch_rl).performClick();
		SearchJiayuanResultActivity found = search(Ui.next(find, SearchJiayuanActivity.class), "13720000001");
		assertEquals("孙大伟", text(found, R.id.searchresult_name_tv));
		found.findViewById(R.id.act_searchresult_btn).performClick();
		Ui.waitForToast("已发送请求");
		assertEquals("join", pending(a.family.familyid, b.userid).askfor);
	}

	@Test
	public void followBySearchFromTheVisitingTabOnceTheFamilyApproves() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13720000022", "蒋家");
		Fixtures b = Fixtures.userWithFamily("13720000023", "沈家");
		MainGroupAcitivity main = FamilyManageTest.main();
		JTFindActivity find = followScreen(main);
		find.findViewById(R.id.act_findjy_serch_rl).performClick();
		search(Ui.next(find, SearchJiayuanActivity.class), "13720000022").findViewById(R.id.act_searchresult_btn).performClick();
		Ui.waitForToast("已发送请求");
		State.Msg request = pending(a.family.familyid, b.user.userid);
		assertEquals("follow", request.askfor);
		HashMap<String, String> deal = new HashMap<String, String>(); // a member's phone approves
		deal.put("self", a.user.userid);
		deal.put("family", a.family.familyid);
		deal.put("msg", request.msgid);
		NetConnection1.getInstanse().conn("usermsg.aspx", "deal", deal, BaseReponse.class);
		assertEquals("蒋家", followed(main)); // the follow push refreshes the tab
	}

	@Test
	public void searchingOneselfOrUnknownNumber() throws Exception {
		Fixtures.user("13720000003");
		SearchJiayuanActivity screen = open(SearchJiayuanActivity.class, 1);
		search(screen, "13720000003").findViewById(R.id.act_searchresult_btn).performClick();
		Ui.waitForToast("不能关注自己");

		type(screen, R.id.act_searchjt_name, "13729999999");
		screen.findViewById(R.id.act_searchjt_btn).performClick();
		Ui.waitForToast("没有相关信息");
	}

	/** Sends a request as that user would from the search result screen. */
	private static void ask(String act, State.User from, State.User member) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", from.userid);
		map.put("user", member.userid);
		map.put("cont", "");
		NetConnection1.getInstanse().conn("usermsg.aspx", act, map, BaseReponse.class);
	}

	@Test
	public void familyApprovesJoinAndFollowRequests() throws Exception {
		State.User b = Fixtures.user("13720000004");
		State.User c = Fixtures.user("13720000005");
		Fixtures a = Fixtures.userWithFamily("13720000006", "周家");
		ask("join", b, a.user);
		ask("follow", c, a.user);

		ShenQingXiaoXi list = Robolectric.buildActivity(ShenQingXiaoXi.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.act_shenqingxiaoxi_lv);
		Ui.waitUntil("the requests", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// newest first: the follow request, then the join request
		rows.performItemClick(null, 1, 0);
		ShenQingXXResultActivity join = Ui.next(list, ShenQingXXResultActivity.class);
		join.findViewById(R.id.act_searchresult_btn).performClick();
		Ui.waitUntil("the approval", join::isFinishing);
		shadowOf(list).receiveResult(join.getIntent(), shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("已加入", text(row, R.id.item_xiaoxi_join_tv));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_xiaoxi_join_tv).performClick();
		Ui.waitUntil("the follower", () -> state.follow(a.family.familyid, c.userid) != null);

		list.findViewById(R.id.act_shenqingxiaoxi_jiaru).performClick();
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(a.family.info.get("invite_join_code")));

		Fixtures.login("13720000004"); // as LoginActivity: family_list
		assertEquals(a.family.familyid, MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid());
		HashMap<String, String> self = new HashMap<String, String>();
		self.put("self", c.userid);
		AboutMyFamily followed = (AboutMyFamily) NetConnection1.getInstanse().conn("refresh.aspx", "family_list", self,
				AboutMyFamily.class);
		assertEquals(a.family.familyid, followed.getList_follow().get(0).getFamilyid());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void dealtRequestAnswersDealedAndDeleteRemovesOne() throws Exception {
		State.User b = Fixtures.user("13720000007");
		State.User c = Fixtures.user("13720000008");
		Fixtures a = Fixtures.userWithFamily("13720000009", "吴家");
		String fid = a.family.familyid;
		ask("join", b, a.user);
		ask("join", c, a.user);
		ShenQingXiaoXi list = Robolectric.buildActivity(ShenQingXiaoXi.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.act_shenqingxiaoxi_lv);
		Ui.waitUntil("the requests", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

		rows.performItemClick(null, 1, 0);
		ShenQingXXResultActivity stale = Ui.next(list, ShenQingXXResultActivity.class);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_xiaoxi_join_tv).performClick();
		Ui.waitUntil("the member", () -> state.member(fid, b.userid) != null);
		stale.findViewById(R.id.act_searchresult_btn).performClick();
		Ui.waitUntil("dealed closes the screen", stale::isFinishing);
		assertEquals(123, shadowOf(stale).getResultCode());
		assertEquals(2, state.membersOf(fid).size());

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_ce).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		Ui.waitUntil("the request deleted", () -> pending(fid, c.userid) == null);
		assertNull(state.member(fid, c.userid));
	}

	@Test
	public void approvalTheServerRefusesIsUndoneOnTheRow() throws Exception {
		State.User b = Fixtures.user("13720000026");
		State.User c = Fixtures.user("13720000027");
		Fixtures other = Fixtures.userWithFamily("13720000028", "蒋家");
		Fixtures a = Fixtures.userWithFamily("13720000029", "卫家");
		String fid = a.family.familyid;
		ask("join", b, a.user);
		ask("follow", c, a.user);
		ShenQingXiaoXi list = Robolectric.buildActivity(ShenQingXiaoXi.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.act_shenqingxiaoxi_lv);
		Ui.waitUntil("the requests", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		synchronized (state) {
			state.addMember(other.family.familyid, b.userid, "0"); // b has joined another family meanwhile
			pending(fid, c.userid).allowed = "1"; // another member has let c follow
			state.addFollow(fid, c.userid);
		}

		// newest first: c's follow request, then b's join request
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_xiaoxi_join_tv).performClick();
		assertEquals("已加入", text(rows.getAdapter().getView(1, null, rows), R.id.item_xiaoxi_join_tv));
		Ui.waitForToast("操作失败");
		assertEquals("同意", text(rows.getAdapter().getView(1, null, rows), R.id.item_xiaoxi_join_tv));
		assertNull(state.member(fid, b.userid));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_xiaoxi_join_tv).performClick();
		Thread.sleep(1000); // "dealed": already done
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已关注", text(rows.getAdapter().getView(0, null, rows), R.id.item_xiaoxi_join_tv));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinWithInviteCodeAfterAskingForIt() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13720000010", "郑家");
		State.User b = Fixtures.user("13720000011");
		FindJiaYuanActivity find = findScreen();
		find.findViewById(R.id.act_findjy_code_rl).performClick();
		CodeActivity code = Ui.next(find, CodeActivity.class);
		code.findViewById(R.id.act_codejt_suoyao_btn).performClick();
		SuoyaoYaoqingma askForCode = Ui.next(code, SuoyaoYaoqingma.class);
		type(askForCode, R.id.act_suoyaoyaoqingma_name, "13720000010");
		askForCode.findViewById(R.id.act_suoyaoyaoqingma_btn).performClick();
		Intent sms = shadowOf(askForCode).getNextStartedActivity();
		assertEquals("smsto:13720000010", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("把加入邀请码发给我"));

		type(code, R.id.act_codejt_name, a.family.info.get("invite_join_code"));
		code.findViewById(R.id.act_codejt_btn).performClick();
		JoinJiayuanSuccessActivity joined = Ui.next(code, JoinJiayuanSuccessActivity.class);
		assertEquals("你已经成功加入“郑家”", text(joined, R.id.act_success_join_title));
		assertNotNull(state.member(a.family.familyid, b.userid));
		joined.findViewById(R.id.act_success_join_btn).performClick();
		assertEquals(AppMainActivity.class.getName(), shadowOf(joined).getNextStartedActivity().getComponent().getClassName());
	}

	/** The code errors, and following by code from the visiting tab. */
	@Test
	public void followWithInviteCodeAndCodeErrors() throws Exception {
		Fixtures other = Fixtures.userWithFamily("13720000014", "陈家");
		Fixtures a = Fixtures.userWithFamily("13720000015", "褚家");
		CodeActivity join = open(CodeActivity.class, 1);
		type(join, R.id.act_codejt_name, "WRONG1");
		join.findViewById(R.id.act_codejt_btn).performClick();
		Ui.waitForToast("邀请码错误");
		type(join, R.id.act_codejt_name, other.family.info.get("invite_join_code"));
		join.findViewById(R.id.act_codejt_btn).performClick();
		Ui.waitForToast("只能加入一个家庭");
		CodeActivity followOwn = open(CodeActivity.class, 2);
		type(followOwn, R.id.act_codejt_name, a.family.info.get("invite_follow_code"));
		followOwn.findViewById(R.id.act_codejt_btn).performClick();
		Ui.waitForToast("家庭成员间不需关注");

		Fixtures b = Fixtures.userWithFamily("13720000016", "冯家");
		MainGroupAcitivity main = FamilyManageTest.main();
		JTFindActivity find = followScreen(main);
		find.findViewById(R.id.act_findjy_code_rl).performClick();
		CodeActivity follow = Ui.next(find, CodeActivity.class);
		type(follow, R.id.act_codejt_name, other.family.info.get("invite_follow_code"));
		follow.findViewById(R.id.act_codejt_btn).performClick();
		JoinJiayuanSuccessActivity followed = Ui.next(follow, JoinJiayuanSuccessActivity.class);
		assertEquals("你已经成功关注“陈家”", text(followed, R.id.act_success_join_title));
		assertNotNull(state.follow(other.family.familyid, b.user.userid));
		assertEquals("陈家", followed(main));
		followed.findViewById(R.id.back_title_back_ll).performClick();
		assertTrue(followed.isFinishing());
		follow.findViewById(R.id.act_codejt_btn).performClick();
		Ui.waitForToast("之前已关注");
	}

	@Test
	public void scanFamilyQrCodeToJoin() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13720000017", "卫家");
		String qr = MyApplication.getAboutMyFamily().getList_my().get(0).getInvite_join_qrcode();
		State.User b = Fixtures.user("13720000018");
		FindJiaYuanActivity find = findScreen();
		find.findViewById(R.id.act_findjy_sweep_rl).performClick();
		ScanningViewActivity scan = Ui.next(find, ScanningViewActivity.class);
		showToCamera(scan, qr);
		JoinJiayuanSuccessActivity joined = Ui.next(scan, JoinJiayuanSuccessActivity.class);
		assertEquals("卫家", text(joined, R.id.act_success_join_name));
		assertNotNull(state.member(a.family.familyid, b.userid));
	}

	@Test
	public void scanFollowQrCodeFromTheVisitingTab() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13720000024", "杨家");
		String qr = MyApplication.getAboutMyFamily().getList_my().get(0).getInvite_follow_qrcode();
		Fixtures b = Fixtures.userWithFamily("13720000025", "朱家");
		MainGroupAcitivity main = FamilyManageTest.main();
		JTFindActivity find = followScreen(main);
		find.findViewById(R.id.act_findjy_sweep_rl).performClick();
		ScanningViewActivity scan = Ui.next(find, ScanningViewActivity.class);
		showToCamera(scan, qr);
		JoinJiayuanSuccessActivity followed = Ui.next(scan, JoinJiayuanSuccessActivity.class);
		assertEquals("你已经成功关注“杨家”", text(followed, R.id.act_success_join_title));
		assertNotNull(state.follow(a.family.familyid, b.user.userid));
		assertEquals("杨家", followed(main));
	}

	/** Holds the QR image at url in front of the scan screen's camera. */
	private static void showToCamera(ScanningViewActivity scan, String qr) throws Exception {
		BufferedImage image = ImageIO.read(new URL(qr));
		int w = 640, h = 480;
		Camera camera = Camera.open();
		Camera.Parameters size = camera.getParameters();
		size.setPreviewSize(w, h);
		camera.setParameters(size);
		// a hand-held phone: each frame sees the code turned a little further (zxing misses a few codes
		// in one pose); the screen reads them in turn and acts on the first it decodes
		for (int turn = 0; turn < 8; turn++) {
			BufferedImage seen = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = seen.createGraphics();
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, w, h);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.rotate(Math.toRadians(turn * 6), w / 2, h / 2);
			g.drawImage(image, (w - 260) / 2, (h - 260) / 2, 260, 260, null);
			g.dispose();
			byte[] frame = new byte[w * h * 3 / 2]; // NV21: the luminance plane, then grey chroma
			Arrays.fill(frame, (byte) 128);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					frame[y * w + x] = (byte) seen.getRGB(x, y);
				}
			}
			scan.onPreviewFrame(frame, camera);
		}
	}

	/** The device's address book: one number per contact. */
	public static class AddressBook extends ContentProvider {
		static String[][] people = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
				c.addRow(new Object[] {people[id][1]});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
			for (int i = 0; i < people.length; i++) {
				c.addRow(new Object[] {i, people[i][0]});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	@Test
	public void contactsSortedByPinyinFilteredAndAskedToJoin() throws Exception {
		Fixtures li = Fixtures.userWithFamily("13720000019", "李家");
		li.user.profile.put("realname", "李大伟");
		Fixtures wang = Fixtures.userWithFamily("13720000020", "王家");
		wang.user.profile.put("realname", "王小明");
		State.User b = Fixtures.user("13720000021");
		AddressBook.people = new String[][] {{"王五", "137 2000 0020"}, {"张三", "13729999998"}, {"李四", "13720000019"}};
		Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);

		FindJiaYuanActivity find = findScreen();
		find.findViewById(R.id.act_findjy_contact_rl).performClick();
		ContactActivity contacts = Ui.next(find, ContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
		Ui.waitUntil("the registered contacts", () -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("李四", text(first, R.id.item_contact_name_tv));
		assertEquals("L", text(first, R.id.catalog_word));
		assertEquals("W", text(list.getAdapter().getView(1, null, list), R.id.catalog_word));

		SideBar bar = (SideBar) contacts.findViewById(R.id.contact_sidrbar);
		float atW = bar.getHeight() * (22 + 0.5f) / 27; // W is the 23rd of A-Z, #
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, atW, 0));
		assertEquals("W", text(contacts, R.id.contact_dialog));
		assertEquals(1, list.getSelectedItemPosition());

		type(contacts, R.id.filter_edit, "wang");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_contact_join_tv).performClick();
		SearchJiayuanResultActivity found = Ui.next(contacts, SearchJiayuanResultActivity.class);
		assertEquals("王五", text(found, R.id.searchresult_name_tv));
		found.findViewById(R.id.act_searchresult_btn).performClick();
		Ui.waitForToast("已发送请求");
		assertNotNull(pending(wang.family.familyid, b.userid));
	}
}
