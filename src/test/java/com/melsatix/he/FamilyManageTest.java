package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.ISharedPref;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

/**
 * Managing a family from the main screen's family menu: its settings, information, addresses,
 * members and followers, and a followed family's details. The device's user changes between
 * steps as a second phone would.
 */
public class FamilyManageTest extends AppTest {
	private State state;

	@Before
	public void setUp() {
		state = TestServer.get().state();
		JiaTingDiZhi_ZengGai.regeionID = ""; // the region picked last, kept as the app keeps it
		JiaTingDiZhi_ZengGai.regeion = "";
	}

	/** From the app's start as the stored user: the main screen. */
	static MainGroupAcitivity main() {
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return Ui.next(splash, MainGroupAcitivity.class);
	}

	/** Opens an item of the main screen's family menu. */
	static <T extends Activity> T menu(MainGroupAcitivity main, int item, Class<T> screen) {
		main.findViewById(R.id.act_main_title_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
		return Ui.next(main, screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Saves a SingleEditActivity with that text and hands its result to the screen that opened it. */
	static void saveEdit(Activity from, String value) {
		SingleEditActivity edit = Ui.next(from, SingleEditActivity.class);
		type(edit, R.id.act_singleedit_con, value);
		edit.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitUntil("the edit saved", edit::isFinishing);
		Ui.result(edit, from);
	}

	private void confirm(JiaTingSetting settings, String role, String question) {
		Ui.waitUntil("the role", () -> role.equals(text(settings, R.id.act_jiatingsetting_shanchu)));
		settings.findViewById(R.id.act_jiatingsetting_shanchu).performClick();
		Window dialog = ShadowDialog.getLatestDialog().getWindow();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.feedback_edit)).getText().toString());
		dialog.findViewById(R.id.tips_btn).performClick();
		Ui.next(settings, FindJiaYuanActivity.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void memberLeavesFromFamilySettings() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000001", "冯家");
		Fixtures b = Fixtures.memberOf(a, "13780000002");
		MainGroupAcitivity main = main();
		confirm(menu(main, R.id.jtsz_7_layout, JiaTingSetting.class), "退出家庭", "是否退出家庭");
		assertTrue(main.isFinishing());
		assertNull(state.member(a.family.familyid, b.user.userid));
		assertNull(ISharedPref.getPref(main).getStringValue("user_family"));
	}

	@Test
	public void creatorDismissesFamily() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000003", "陈家");
		Fixtures.memberOf(a, "13780000004");
		Fixtures.login("13780000003");
		confirm(menu(main(), R.id.jtsz_7_layout, JiaTingSetting.class), "关闭家庭", "是否删除家庭");
		assertNull(state.families.get(a.family.familyid));
		Fixtures.login("13780000004"); // as LoginActivity: family_list
		assertNull(MyApplication.getAboutMyFamily());
	}

	@Test
	public void familyNameEditedFromSettingsAndSeenAfterReload() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000005", "褚家");
		MainGroupAcitivity main = main();
		JiaTingSetting settings = menu(main, R.id.jtsz_7_layout, JiaTingSetting.class);
		settings.findViewById(R.id.act_jiatingsetting_jiatingxinxi).performClick();
		WanshanActivity info = Ui.next(settings, WanshanActivity.class);
		Ui.waitUntil("the profile", () -> "褚家".equals(text(info, R.id.act_wanshan_name)));
		info.findViewById(R.id.act_wanshan_name_rl).performClick();
		saveEdit(info, "褚家大院");
		Ui.waitUntil("the new name", () -> "褚家大院".equals(text(info, R.id.act_wanshan_name)));
		assertEquals("褚家大院", a.family.info.get("name"));

		settings.findViewById(R.id.act_jiatingsetting_jiatingxinxi).performClick();
		WanshanActivity again = Ui.next(settings, WanshanActivity.class);
		Ui.waitUntil("the name again", () -> "褚家大院".equals(text(again, R.id.act_wanshan_name)));
		assertEquals("褚家大院", MyApplication.getAboutMyFamily().getList_my().get(0).getName());
	}

	@Test
	public void familyInformationFromTheMenu() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000022", "魏家");
		a.family.info.put("summary", "四世同堂");
		a.family.info.put("region", "广东省 深圳市");
		a.family.info.put("community", "桃源村");
		WanshanActivity info = menu(main(), R.id.jtsz_6_layout, WanshanActivity.class);
		Ui.waitUntil("the profile", () -> "魏家".equals(text(info, R.id.act_wanshan_name)));
		assertEquals("四世同堂", text(info, R.id.act_wanshan_miaoshu));
		assertEquals("广东省 深圳市", text(info, R.id.act_wanshan_city));
		assertEquals("桃源村", text(info, R.id.act_wanshan_xiaoqu));
		info.findViewById(R.id.act_wanshan_xiaoqu_rl).performClick();
		saveEdit(info, "百花村");
		Ui.waitUntil("the new community", () -> "百花村".equals(text(info, R.id.act_wanshan_xiaoqu)));
		assertEquals("百花村", a.family.info.get("community"));
	}

	/** The visiting tab's list of followed families, once it shows n rows. */
	static ListView visits(MainGroupAcitivity main, int n) {
		main.findViewById(R.id.main_tab_four_view).performClick();
		// a change of follows (MainGroupAcitivity.refreshCM) puts a new visiting tab in its place
		Ui.waitUntil(n + " followed families", () -> ((ListView) main.findViewById(R.id.cm_lv)).getAdapter().getCount() == n);
		return (ListView) main.findViewById(R.id.cm_lv);
	}

	@Test
	public void followedFamilyDetailsRemarkAndUnfollow() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000006", "蒋家");
		a.family.info.put("summary", "三代同堂");
		DeviceMedia.install();
		a.addToAlbum("photo", DeviceMedia.addPicture("Camera", "jiang1", 0x203040));
		a.addToAlbum("photo", DeviceMedia.addPicture("Camera", "jiang2", 0x405060));
		Fixtures c = Fixtures.userWithFamily("13780000007", "沈家");
		synchronized (state) {
			state.addFollow(a.family.familyid, c.user.userid);
		}
		MainGroupAcitivity main = main();
		ListView list = visits(main, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_cm_main_cv).performClick();
		JTDetailActivity detail = Ui.next(main, JTDetailActivity.class);
		Ui.waitUntil("the profile", () -> "三代同堂".equals(text(detail, R.id.msg_tv)));
		assertEquals("蒋家", text(detail, R.id.name_tv));
		int n = state.photoGroups.size(); // the recent photos, newest first
		for (int[] shown : new int[][] {{R.id.iv1, n - 1}, {R.id.iv2, n - 2}}) {
			String url = state.photoGroups.get(shown[1]).items.get(0).url;
			ImageView view = (ImageView) detail.findViewById(shown[0]);
			Ui.waitUntil("a recent photo", () -> Ui.imageLoaded(url) && view.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) view.getDrawable()).getBitmap() == MemoryCacheUtils
							.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).get(0));
			assertTrue(view.isShown());
		}
		assertTrue(!detail.findViewById(R.id.iv3).isShown());

		detail.findViewById(R.id.act_beizhu_layout).performClick();
		saveEdit(detail, "姥姥家");
		assertEquals("姥姥家", text(detail, R.id.act_beizhu_name));
		assertEquals("姥姥家", state.follow(a.family.familyid, c.user.userid).rename);
		ListView again = visits(main(), 1);
		assertEquals("姥姥家", text(again.getAdapter().getView(0, null, again), R.id.act_cm_title_tv));

		detail.findViewById(R.id.right_ll).performClick();
		JTDetailSetActivity set = Ui.next(detail, JTDetailSetActivity.class);
		assertEquals("姥姥家", text(set, R.id.act_beizhu_name));
		set.findViewById(R.id.act_beizhu_deletc_btn).performClick();
		Ui.waitUntil("unfollowed", set::isFinishing);
		Ui.result(set, detail);
		assertTrue(detail.isFinishing());
		assertNull(state.follow(a.family.familyid, c.user.userid));
	}

	/** The address screen's rows, once it shows n. */
	private static ViewGroup addresses(JiaTingDiZhi screen, int n) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.more_lv);
		Ui.waitUntil(n + " addresses", () -> rows.getChildCount() == n && !screen.findViewById(R.id.center_progress).isShown());
		return rows;
	}

	/** Picks a region down to a district through UserLocationActivity3, as the address form starts it. */
	private static void region(JiaTingDiZhi_ZengGai form, String... names) {
		form.findViewById(R.id.act_jiatingdizhi_zenggai_diqu).performClick();
		UserLocationActivity3 province = Ui.next(form, UserLocationActivity3.class);
		UserProfileTest.pick(province, names[0]);
		UserLocationActivity3 city = Ui.next(province, UserLocationActivity3.class);
		UserProfileTest.pick(city, names[1]);
		UserLocationActivity3 district = Ui.next(city, UserLocationActivity3.class);
		UserProfileTest.pick(district, names[2]);
		Ui.result(district, city);
		Ui.result(city, province);
	}

	@Test
	public void addressesAddedEditedAndDeleted() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000008", "韩家");
		WanshanActivity info = menu(main(), R.id.jtsz_6_layout, WanshanActivity.class);
		Ui.waitUntil("the profile", () -> "韩家".equals(text(info, R.id.act_wanshan_name)));
		info.findViewById(R.id.act_wanshan_address_rl).performClick();
		JiaTingDiZhi list = Ui.next(info, JiaTingDiZhi.class);
		addresses(list, 0);
		list.findViewById(R.id.act_jiatingdizhi_add_layout).performClick();
		JiaTingDiZhi_ZengGai add = Ui.next(list, JiaTingDiZhi_ZengGai.class);
		type(add, R.id.act_jiatingdizhi_zenggai_shouhuoren, "韩梅");
		type(add, R.id.act_jiatingdizhi_zenggai_shouji, "13780000008");
		type(add, R.id.act_jiatingdizhi_zenggai_dizhi, "科技园1号");
		type(add, R.id.act_jiatingdizhi_zenggai_youbian, "518057");
		region(add, "广东省", "深圳市", "南山区");
		add.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitUntil("the address saved", add::isFinishing);
		Ui.result(add, list);
		View row = addresses(list, 1).getChildAt(0);
		assertEquals("韩梅", text(row, R.id.item_dizhi_name_tv));
		assertEquals("广东省深圳市南山区科技园1号", text(row, R.id.item_dizhi_ardess_tv));

		row.performClick();
		JiaTingDiZhi_ZengGai edit = Ui.next(list, JiaTingDiZhi_ZengGai.class);
		assertEquals("科技园1号", text(edit, R.id.act_jiatingdizhi_zenggai_dizhi));
		type(edit, R.id.act_jiatingdizhi_zenggai_shouhuoren, "韩磊");
		edit.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitUntil("the address edited", edit::isFinishing);
		Ui.result(edit, list);
		Ui.waitUntil("the new name", () -> "韩磊".equals(text(addresses(list, 1).getChildAt(0), R.id.item_dizhi_name_tv)));
		assertEquals("440305", state.addresses.get(state.addresses.size() - 1).regionid);

		addresses(list, 1).getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		addresses(list, 0);
		assertTrue(state.addresses.stream().noneMatch(x -> x.familyid.equals(a.family.familyid)));
	}

	/** The member or follower list, once it shows n rows. */
	private static ListView people(GuanZhuChengYuanActivity screen, int n) {
		ListView list = (ListView) screen.findViewById(R.id.act_guanzhuchengyuan_lv);
		Ui.waitUntil(n + " rows", () -> list.getAdapter().getCount() == n && !screen.findViewById(R.id.upload_ll).isShown());
		return list;
	}

	/** Opens the details of a row's person, loaded. */
	private static XiangXiXinXiActivity details(GuanZhuChengYuanActivity screen, ListView list, int row) {
		list.performItemClick(null, row, 0);
		XiangXiXinXiActivity details = Ui.next(screen, XiangXiXinXiActivity.class);
		Ui.waitUntil("the details", () -> details.findViewById(R.id.more_lv).isShown());
		return details;
	}

	/** The actions on the person of those details (BeizhuActivity). */
	private static BeizhuActivity person(XiangXiXinXiActivity details) {
		details.findViewById(R.id.right_ll).performClick();
		return Ui.next(details, BeizhuActivity.class);
	}

	@Test
	public void creatorNamesThenRemovesMember() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000009", "杨家");
		Fixtures b = Fixtures.memberOf(a, "13780000010");
		b.user.profile.put("realname", "杨明");
		state.details(b.user.userid).put("body_open", "0");
		State.Baby baby = new State.Baby(state.newId("user")); // as unitbaby.aspx baby_add keeps it
		baby.familyid = a.family.familyid;
		baby.petname = "杨小宝";
		synchronized (state) {
			state.babies.put(baby.babyid, baby);
		}
		Fixtures.login("13780000009");
		GuanZhuChengYuanActivity members = menu(main(), R.id.jtsz_2_layout, GuanZhuChengYuanActivity.class);
		ListView list = people(members, 3);
		list.performItemClick(null, 2, 0); // the family's baby: its page
		BabyDetailActivity page = Ui.next(members, BabyDetailActivity.class);
		assertEquals("杨小宝", text(page, R.id.name_tv));
		assertEquals(baby.babyid, ((Netable) page.getIntent().getSerializableExtra("baby")).getBabyid());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		saveEdit(members, "二舅");
		people(members, 3); // reloaded
		assertEquals("二舅", text(list.getAdapter().getView(1, null, list), R.id.act_item_guanzhuchengyuan_tv));
		assertEquals("二舅", state.member(a.family.familyid, b.user.userid).rename);

		XiangXiXinXiActivity details = details(members, list, 1);
		assertEquals("二舅", text(details, R.id.act_xiangxixinxi_name1));
		assertEquals("杨明", text(details, R.id.act_xiangxixinxi_name2));
		assertEquals(View.GONE, details.findViewById(R.id.act_xiangxixinxi_minfo_rl).getVisibility());
		BeizhuActivity person = person(details);
		assertEquals("删除家庭成员", text(person, R.id.act_beizhu_deletc_btn));
		person.findViewById(R.id.act_beizhu_deletc_btn).performClick();
		Ui.waitUntil("the member removed", person::isFinishing);
		Ui.result(person, details);
		Ui.result(details, members);
		people(members, 2);
		assertNull(state.member(a.family.familyid, b.user.userid));
	}

	/** The background a switch of BeizhuActivity shows. */
	private static int shown(BeizhuActivity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void followerBarredRenamedAndRemoved() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000011", "朱家");
		Fixtures c = Fixtures.userWithFamily("13780000012", "秦家");
		c.user.profile.put("realname", "秦风");
		String fid = a.family.familyid;
		synchronized (state) {
			state.addFollow(fid, c.user.userid);
		}
		Fixtures.login("13780000011");
		GuanZhuChengYuanActivity followers = menu(main(), R.id.jtsz_3_layout, GuanZhuChengYuanActivity.class);
		ListView list = people(followers, 1);
		assertEquals("秦风", text(list.getAdapter().getView(0, null, list), R.id.act_item_guanzhuchengyuan_tv));
		BeizhuActivity person = person(details(followers, list, 0));
		Ui.waitUntil("the bans", () -> person.findViewById(R.id.act_beizhu_setting_bu666).getBackground() != null);
		assertEquals(R.drawable.set_off, shown(person, R.id.act_beizhu_setting_buchuanmen));

		person.findViewById(R.id.act_beizhu_setting_buchuanmen).performClick();
		Ui.waitUntil("barred from visiting", () -> shown(person, R.id.act_beizhu_setting_buchuanmen) == R.drawable.set_on);
		assertTrue(state.bans("chat", fid).contains(c.user.userid));
		person.findViewById(R.id.act_beizhu_setting_buchuanmen).performClick();
		Ui.waitUntil("visiting again", () -> shown(person, R.id.act_beizhu_setting_buchuanmen) == R.drawable.set_off);
		person.findViewById(R.id.act_beizhu_setting_bu666).performClick();
		Ui.waitUntil("barred from posts", () -> shown(person, R.id.act_beizhu_setting_bu666) == R.drawable.set_on);
		assertTrue(state.postBanned(fid, c.user.userid));
		assertTrue(state.bans("chat", fid).isEmpty());

		person.findViewById(R.id.act_beizhu_layout).performClick();
		saveEdit(person, "秦老师");
		assertEquals("秦老师", text(person, R.id.act_beizhu_name));
		assertEquals("秦老师", state.followerRemarks.get(fid + ":" + c.user.userid));
		person.findViewById(R.id.act_beizhu_deletc_btn).performClick();
		Ui.waitUntil("the follower removed", person::isFinishing);
		assertNull(state.follow(fid, c.user.userid));
		assertTrue(!state.postBanned(fid, c.user.userid) && state.bans("post", fid).isEmpty());
	}

	/** The ban list's grid (its users, then the add and the remove cells), once it shows n users. */
	private static GridView barred(JinZhiActivity screen, int n) {
		GridView grid = (GridView) screen.findViewById(R.id.act_jinzhi_gv);
		Ui.waitUntil(n + " barred", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == n + 2
				&& !screen.findViewById(R.id.upload_ll).isShown());
		return grid;
	}

	/** Ticks the followers of those names in TianJiaJinZhiActivity, opened from the grid's add cell, and confirms. */
	static void bar(JinZhiActivity screen, int n, String... names) {
		barred(screen, n).getAdapter().getView(n, null, null).findViewById(R.id.act_jinzhi_img).performClick();
		TianJiaJinZhiActivity add = Ui.next(screen, TianJiaJinZhiActivity.class);
		ListView rows = (ListView) add.findViewById(R.id.act_tianjiajinzhi_lv);
		Ui.waitUntil("the followers", () -> rows.getAdapter().getCount() > 0);
		for (String name : names) {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				View row = rows.getAdapter().getView(i, null, rows);
				if (name.equals(text(row, R.id.act_item_tianjiaguanzhu_tv))) {
					((CheckBox) row.findViewById(R.id.act_item_tianjiaguanzhu_cb)).setChecked(true);
				}
			}
		}
		add.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitUntil("the bans saved", add::isFinishing);
		Ui.result(add, screen);
	}

	@Test
	public void banListAddsFollowersNotYetBarredAndLiftsBans() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000013", "尤家");
		String fid = a.family.familyid;
		for (String[] f : new String[][] {{"13780000014", "许家", "许一"}, {"13780000015", "何家", "何二"}}) {
			Fixtures c = Fixtures.userWithFamily(f[0], f[1]);
			c.user.profile.put("realname", f[2]);
			synchronized (state) {
				state.addFollow(fid, c.user.userid);
			}
		}
		Fixtures.login("13780000013");
		JiaTingSetting settings = menu(main(), R.id.jtsz_7_layout, JiaTingSetting.class);
		settings.findViewById(R.id.act_jiatingsetting_jinzhichuanmen).performClick();
		JinZhiActivity visits = Ui.next(settings, JinZhiActivity.class);
		assertEquals("禁止来我家", text(visits, R.id.word_back_title_name));
		bar(visits, 0, "许一");
		GridView grid = barred(visits, 1);
		assertEquals("许一", text(grid.getAdapter().getView(0, null, null), R.id.act_jinzhi_tv));
		assertEquals(1, state.bans("chat", fid).size());

		grid.getAdapter().getView(1, null, null).findViewById(R.id.act_jinzhi_img).performClick();
		TianJiaJinZhiActivity more = Ui.next(visits, TianJiaJinZhiActivity.class);
		ListView rows = (ListView) more.findViewById(R.id.act_tianjiajinzhi_lv);
		Ui.waitUntil("the followers not barred", () -> rows.getAdapter().getCount() == 1);
		assertEquals("何二", text(rows.getAdapter().getView(0, null, rows), R.id.act_item_tianjiaguanzhu_tv));

		grid.getAdapter().getView(2, null, null).findViewById(R.id.act_jinzhi_img).performClick();
		grid.getAdapter().getView(0, null, null).findViewById(R.id.act_jinzhi_jian).performClick();
		assertEquals("保存", text(visits, R.id.word_back_title_right));
		visits.findViewById(R.id.word_back_title_right).performClick();
		Ui.waitUntil("the ban lifted", () -> state.bans("chat", fid).isEmpty());
	}

	@Test
	public void liftedBanStaysLiftedWhenDeleteModeIsCancelled() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000023", "葛家");
		String fid = a.family.familyid;
		for (String[] f : new String[][] {{"13780000024", "范家", "范一"}, {"13780000025", "彭家", "彭二"}}) {
			Fixtures c = Fixtures.userWithFamily(f[0], f[1]);
			c.user.profile.put("realname", f[2]);
			synchronized (state) {
				state.addFollow(fid, c.user.userid);
			}
		}
		Fixtures.login("13780000023");
		JiaTingSetting settings = menu(main(), R.id.jtsz_7_layout, JiaTingSetting.class);
		settings.findViewById(R.id.act_jiatingsetting_jinzhichuanmen).performClick();
		JinZhiActivity visits = Ui.next(settings, JinZhiActivity.class);
		bar(visits, 0, "范一", "彭二");
		GridView grid = barred(visits, 2);
		grid.getAdapter().getView(3, null, null).findViewById(R.id.act_jinzhi_img).performClick();
		grid.getAdapter().getView(0, null, null).findViewById(R.id.act_jinzhi_jian).performClick();
		visits.findViewById(R.id.word_back_title_right).performClick();
		Ui.waitUntil("the ban lifted", () -> state.bans("chat", fid).size() == 1);
		barred(visits, 1);

		// delete mode again, then 取消: only the one still barred shows
		grid.getAdapter().getView(2, null, null).findViewById(R.id.act_jinzhi_img).performClick();
		assertEquals("取消", text(visits, R.id.word_back_title_back));
		visits.findViewById(R.id.word_back_title_back).performClick();
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(1, state.bans("chat", fid).size());
	}

	/** Screens opened with no network: their rows do nothing instead of closing the app. */
	@Test
	public void familyScreensOpenedOfflineKeepWorking() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000026", "邹家");
		Fixtures c = Fixtures.userWithFamily("13780000027", "喻家");
		synchronized (state) {
			state.addFollow(a.family.familyid, c.user.userid);
		}
		MainGroupAcitivity main = main();
		ListView list = visits(main, 1);
		TestServer.get().pause();
		try {
			WanshanActivity info = menu(main, R.id.jtsz_6_layout, WanshanActivity.class);
			Ui.waitUntil("the failed load", () -> info.findViewById(R.id.more_ll).isShown());
			for (int row : new int[] {R.id.act_wanshan_name_rl, R.id.act_wanshan_miaoshu_rl, R.id.act_wanshan_xiaoqu_rl}) {
				info.findViewById(row).performClick();
			}
			assertNull(shadowOf(info).getNextStartedActivity());

			list.getAdapter().getView(0, null, list).findViewById(R.id.item_cm_main_cv).performClick();
			JTDetailActivity detail = Ui.next(main, JTDetailActivity.class);
			Thread.sleep(1000); // the profile request fails
			shadowOf(Looper.getMainLooper()).idle();
			detail.findViewById(R.id.act_beizhu_layout).performClick();
			Intent edit = shadowOf(detail).getNextStartedActivity();
			assertEquals(a.family.familyid, edit.getStringExtra("family"));
		} finally {
			TestServer.get().resume();
		}
	}

	@Test
	public void invitesShowCodesAndQrImages() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000016", "吕家");
		MainGroupAcitivity main = main();
		ErWeiMaActivity qr = menu(main, R.id.jtsz_5_layout, ErWeiMaActivity.class);
		ViewGroup pages = (ViewGroup) qr.findViewById(R.id.vPager);
		Ui.waitUntil("both QR images", () -> pages.getChildCount() == 2
				&& ((ImageView) pages.getChildAt(0).findViewById(R.id.img)).getDrawable() != null
				&& ((ImageView) pages.getChildAt(1).findViewById(R.id.img)).getDrawable() != null);
		assertEquals("扫一扫上面的二维码就可以关注我家", text(pages.getChildAt(1), R.id.txt));

		GuanZhuChengYuanActivity followers = menu(main, R.id.jtsz_3_layout, GuanZhuChengYuanActivity.class);
		followers.findViewById(R.id.act_main_title_right_ll).performClick();
		YaoQingHaoYouGuanZhuActivity invite = Ui.next(followers, YaoQingHaoYouGuanZhuActivity.class);
		String code = a.family.info.get("invite_follow_code");
		assertEquals("邀请码:" + code, text(invite, R.id.act_yaoqinghaoyouguanzhu_tv));
		Ui.waitUntil("the QR image",
				() -> ((ImageView) invite.findViewById(R.id.act_yaoqinghaoyouguanzhu_img)).getDrawable() != null);
		invite.findViewById(R.id.act_yaoqinghaoyouguanzhu_btn).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("输入下面邀请码：" + code + "，就可以关注我的家了"));
	}

	@Test
	public void qrCodesComeBackWhenTheScreenIsRecreated() throws Exception {
		Fixtures.userWithFamily("13780000031", "石家");
		ActivityController<ErWeiMaActivity> screen = Robolectric.buildActivity(ErWeiMaActivity.class).setup();
		screen.recreate(); // a rotation
		ViewGroup pages = (ViewGroup) screen.get().findViewById(R.id.vPager);
		Ui.waitUntil("both pages", () -> pages.getChildCount() == 2);
		assertEquals(new HashSet<>(Arrays.asList("扫一扫上面的二维码就可以加入我家", "扫一扫上面的二维码就可以关注我家")),
				new HashSet<>(Arrays.asList(text(pages.getChildAt(0), R.id.txt), text(pages.getChildAt(1), R.id.txt))));
	}

	@Test
	public void familyInformationShowsTheFamilysDetails() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13780000032", "柳家");
		fx.family.info.put("summary", "一家五口");
		fx.family.info.put("region", "浙江 杭州");
		fx.family.info.put("community", "西湖小区");
		Fixtures.login("13780000032");
		JiaTingXinXi info = Robolectric.buildActivity(JiaTingXinXi.class).setup().get();
		assertEquals("柳家|一家五口|浙江 杭州|西湖小区", text(info, R.id.act_jiatingxinxi_name) + "|" + text(info, R.id.act_jiatingxinxi_miaoshu)
				+ "|" + text(info, R.id.act_jiatingxinxi_city) + "|" + text(info, R.id.act_jiatingxinxi_xiaoqu));
	}

	/** The home page's babies entry, once the page has loaded its parts. */
	private static int babies(MainGroupAcitivity main) {
		Ui.waitUntil("the home page", () -> main.findViewById(R.id.body_rl).isShown());
		return main.findViewById(R.id.three_tv).getVisibility();
	}

	/** Adds or removes the baby part from the home page's settings tile. */
	private static void babyPart(MainGroupAcitivity main, String toast) {
		main.findViewById(R.id.six_tv).performClick();
		JYSetActivity set = Ui.next(main, JYSetActivity.class);
		assertEquals("家元设置", text(set, R.id.title_tv));
		set.findViewById(R.id.add_iv).performClick();
		Ui.waitForToast(toast);
		set.findViewById(R.id.back_ll).performClick();
	}

	@Test
	public void homeSettingsTileAddsAndRemovesTheBabyPart() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000017", "施家");
		MainGroupAcitivity main = main();
		assertEquals(View.INVISIBLE, babies(main));
		babyPart(main, "已添加");
		assertEquals(List.of("baby"), state.units.get(a.family.familyid));
		MainGroupAcitivity again = main(); // reloaded: unit.aspx list
		assertEquals(View.VISIBLE, babies(again));
		babyPart(again, "已删除");
		assertTrue(state.units.get(a.family.familyid).isEmpty());
		assertEquals(View.INVISIBLE, babies(main()));
	}

	/** Saves a SingleEditActivity opened from that screen with that text, and waits for the toast. */
	private static void refused(Activity from, String value, String toast) {
		SingleEditActivity edit = Ui.next(from, SingleEditActivity.class);
		type(edit, R.id.act_singleedit_con, value);
		edit.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitForToast(toast);
		assertTrue(!edit.isFinishing());
	}

	/** Screens left open by someone no longer of the family: the server answers authority. */
	@Test
	public void editsRefusedOnceRemovedFromTheFamily() throws Exception {
		Fixtures a = Fixtures.userWithFamily("13780000018", "张家");
		Fixtures b = Fixtures.memberOf(a, "13780000019");
		MainGroupAcitivity main = main();
		GuanZhuChengYuanActivity members = menu(main, R.id.jtsz_2_layout, GuanZhuChengYuanActivity.class);
		ListView list = people(members, 2);
		JiaTingSetting settings = menu(main, R.id.jtsz_7_layout, JiaTingSetting.class);
		settings.findViewById(R.id.act_jiatingsetting_jiatingxinxi).performClick();
		WanshanActivity info = Ui.next(settings, WanshanActivity.class);
		Ui.waitUntil("the profile", () -> "张家".equals(text(info, R.id.act_wanshan_name)));
		synchronized (state) {
			state.members.remove(state.member(a.family.familyid, b.user.userid));
		}
		info.findViewById(R.id.act_wanshan_name_rl).performClick();
		refused(info, "张家老宅", "您无权限修改");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		refused(members, "大哥", "您无权限修改");
		assertEquals("张家", a.family.info.get("name"));
		assertEquals("", state.member(a.family.familyid, a.user.userid).rename);

		Fixtures c = Fixtures.userWithFamily("13780000020", "王家");
		synchronized (state) {
			state.addFollow(a.family.familyid, c.user.userid);
		}
		MainGroupAcitivity again = main();
		ListView visits = visits(again, 1);
		visits.getAdapter().getView(0, null, visits).findViewById(R.id.item_cm_main_cv).performClick();
		JTDetailActivity detail = Ui.next(again, JTDetailActivity.class);
		synchronized (state) {
			state.unfollow(state.follow(a.family.familyid, c.user.userid));
		}
		detail.findViewById(R.id.act_beizhu_layout).performClick();
		refused(detail, "张叔家", "您无权限修改");
	}

	@Test
	public void fieldChecks() throws Exception {
		Fixtures.userWithFamily("13780000021", "李家");
		MainGroupAcitivity main = main();
		JiaTingSetting settings = menu(main, R.id.jtsz_7_layout, JiaTingSetting.class);
		settings.findViewById(R.id.act_jiatingsetting_jiatingxinxi).performClick();
		WanshanActivity info = Ui.next(settings, WanshanActivity.class);
		Ui.waitUntil("the profile", () -> "李家".equals(text(info, R.id.act_wanshan_name)));
		info.findViewById(R.id.act_wanshan_name_rl).performClick();
		refused(info, "", "请确认信息是否完整");
		info.findViewById(R.id.act_wanshan_name_rl).performClick();
		refused(info, "李", "名称非法【20>=名称长度>=3】");

		WanshanActivity family = menu(main, R.id.jtsz_6_layout, WanshanActivity.class);
		Ui.waitUntil("the profile again", () -> "李家".equals(text(family, R.id.act_wanshan_name)));
		family.findViewById(R.id.act_wanshan_address_rl).performClick();
		JiaTingDiZhi list = Ui.next(family, JiaTingDiZhi.class);
		list.findViewById(R.id.act_jiatingdizhi_add_layout).performClick();
		JiaTingDiZhi_ZengGai add = Ui.next(list, JiaTingDiZhi_ZengGai.class);
		add.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitForToast("请填写名字");
		type(add, R.id.act_jiatingdizhi_zenggai_shouhuoren, "李雷");
		type(add, R.id.act_jiatingdizhi_zenggai_shouji, "13780000021");
		type(add, R.id.act_jiatingdizhi_zenggai_dizhi, "人民路2号");
		add.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitForToast("请选择地区");
		region(add, "广东省", "深圳市", "南山区");
		add.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitForToast("请填写邮编");
	}
}
