package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.utils.DBOperate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import backend.StubServer;

/** Babies: the list, adding and editing one, its page, growth entries and records, deleting. */
public class BabyTest extends AppTest {
	private final StubServer server = TestServer.get();
	private final State state = server.state();

	@Before
	public void setUp() {
	}

	/** A baby of fx's family on the server, added by fx's user, with a real PNG portrait. */
	private State.Baby baby(Fixtures fx, String petname, String birth, String sex) throws Exception {
		synchronized (state) {
			State.Baby b = new State.Baby(state.newId("user")); // as unitbaby.aspx baby_add keeps it
			File png = new File(server.dataDir(), "files/portraitbaby/" + b.babyid + ".png");
			png.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
			b.portrait = "http://127.0.0.1:" + server.port() + "/files/portraitbaby/" + png.getName();
			b.familyid = fx.family.familyid;
			b.create_userid = fx.user.userid;
			b.petname = petname;
			b.realname = "王" + petname;
			b.birth = birth;
			b.sex = sex;
			b.blood = "O型";
			state.babies.put(b.babyid, b);
			return b;
		}
	}

	/** A growth entry (cont null) or a record of the baby by fx's user. */
	private State.BabyEntry entry(Fixtures fx, State.Baby b, String date, String height, String cont) {
		synchronized (state) {
			State.BabyEntry e = new State.BabyEntry();
			e.record = cont != null;
			e.growid = state.newId("grow");
			e.recordid = e.record ? state.newId("record") : "";
			e.babyid = b.babyid;
			e.familyid = b.familyid;
			e.userid = fx.user.userid;
			e.date = date;
			e.height = e.record ? "" : height;
			e.weight = e.record ? "" : "9.0";
			e.cont = e.record ? cont : "";
			e.first = "1";
			state.babyEntries.add(e);
			return e;
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list as the home page's babies entry opens it, once it shows the server's babies (not the cache). */
	private BabyActivity list(Fixtures fx) {
		BabyActivity list = Robolectric.buildActivity(BabyActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.more_lv);
		Ui.waitUntil("the babies", () -> {
			StringBuilder shown = new StringBuilder(), kept = new StringBuilder();
			for (int i = 0; i < rows.getChildCount(); i++) {
				shown.append(text(rows.getChildAt(i), R.id.title_tv)).append(' ');
			}
			synchronized (state) {
				state.babies.values().stream().filter(b -> b.familyid.equals(fx.family.familyid))
						.forEach(b -> kept.append(b.petname).append(' '));
			}
			return shown.toString().equals(kept.toString());
		});
		return list;
	}

	/** Takes a picture from the album and crops it, as AddBabyActivity asks. */
	private static void pickPhoto(AddBabyActivity add) {
		add.findViewById(R.id.add_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_zhao).performClick();
		ShadowActivity screen = shadowOf(add);
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	/** Types a name in EditNameActivity, opened from the row, and comes back. */
	private static void name(ActivityController<AddBabyActivity> add, int row, String name) {
		add.get().findViewById(row).performClick();
		EditNameActivity edit = Ui.next(add.get(), EditNameActivity.class);
		((EditText) edit.findViewById(R.id.name_et)).setText(name);
		edit.findViewById(R.id.right_tv).performClick();
		add.pause().resume();
	}

	/** Picks one entry of the dialog that the row opens. */
	private static void choose(AddBabyActivity add, int row, int entry) {
		add.findViewById(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	/** Clicks the screen's save view and hands its result back to the screen that started it. */
	private static void save(Activity screen, int save, Activity from) {
		screen.findViewById(save).performClick();
		Ui.waitUntil("saved", () -> screen.isFinishing());
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Long-presses a row's view, picks 删除 and confirms. */
	private static void delete(View rowView) {
		rowView.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ce).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static View popup(int entry) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry);
	}

	private static ViewGroup rows(BabyDetailActivity page, int tab) {
		return (ViewGroup) page.mPager.getChildAt(tab).findViewById(R.id.su_list);
	}

	/** The baby's page, opened from the list's first row. */
	private BabyDetailActivity page(BabyActivity list) {
		((ViewGroup) list.findViewById(R.id.more_lv)).getChildAt(0).performClick();
		BabyDetailActivity page = Ui.next(list, BabyDetailActivity.class);
		Ui.waitUntil("the three pages", () -> page.mPager.getChildCount() == 3
				&& rows(page, 0).getChildCount() > 0 && rows(page, 1).getChildCount() > 0);
		return page;
	}

	@Test
	public void listShowsTheFamilysBabies() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130001", "王家");
		State.Baby boy = baby(fx, "豆豆", LocalDate.now().minusYears(1).minusMonths(2).toString(), "1");
		baby(fx, "朵朵", "2024-02-10", "2");
		entry(fx, boy, LocalDate.now().toString(), "75.0", null);
		BabyActivity list = list(fx);
		View row = ((ViewGroup) list.findViewById(R.id.more_lv)).getChildAt(0);
		assertEquals("豆豆", text(row, R.id.title_tv));
		assertEquals("1条成长记录, 0条宝宝记事", text(row, R.id.msg_tv));
		assertEquals("1岁2个月", text(row, R.id.month_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.sex_iv).getVisibility());
		assertEquals(2, DBOperate.getInstance(list).queryBabyList().getList().size());
	}

	@Test
	public void babyPageShowsGrowthRecordsAndProfile() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130002", "李家");
		State.Baby b = baby(fx, "团团", "2023-03-22", "2");
		entry(fx, b, "2023-06-01", "60.0", null);
		entry(fx, b, "2023-09-22", "72.5", null);
		entry(fx, b, "2023-08-01", null, "翻身");
		BabyDetailActivity page = page(list(fx));
		assertEquals("团团", text(page.getWindow().getDecorView(), R.id.name_tv));
		Ui.waitUntil("the entries and the profile", () -> rows(page, 1).getChildCount() == 3
				&& page.mPager.getChildAt(2).findViewById(R.id.body_sc).getVisibility() == View.VISIBLE);
		ViewGroup grow = rows(page, 0);
		assertEquals(4, grow.getChildCount()); // the header, two entries, the end
		assertEquals("72.5", text(grow.getChildAt(1), R.id.cm_tv));
		assertEquals("6个月", text(grow.getChildAt(1), R.id.m_tv));
		assertEquals("60", text(grow.getChildAt(2), R.id.cm_tv));
		assertEquals("第一次翻身", text(rows(page, 1).getChildAt(1), R.id.con_tv));
		View info = page.mPager.getChildAt(2);
		assertEquals("癸卯年闰二月初一", text(info, R.id.src_tv));
		assertEquals("白羊座", text(info, R.id.xz_tv));
		assertEquals("属相兔", text(info, R.id.sx_tv));
		assertEquals("72.5", text(info, R.id.cm_tv));
		assertEquals("女孩", text(info, R.id.xb_tv));
		page.findViewById(R.id.pay_tv).performClick();
		assertEquals("宝宝记事", text(page.getWindow().getDecorView(), R.id.title_tv));
		page.findViewById(R.id.his_tv).performClick();
		assertEquals("宝宝信息", text(page.getWindow().getDecorView(), R.id.title_tv));
		Ui.waitUntil("the blurred portrait", () -> ((ImageView) page.findViewById(R.id.bg_iv)).getDrawable() != null);
		assertNotNull(DBOperate.getInstance(page).queryBabygrow(b.babyid));
		assertTrue(DBOperate.getInstance(page).queryBabyinfo(b.babyid).getBirth_lunar().startsWith("癸卯"));
	}

	@Test
	public void addBaby() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130003", "赵家");
		baby(fx, "大宝", "2020-05-23", "1");
		BabyActivity list = list(fx);
		list.findViewById(R.id.right_ll).performClick();
		ActivityController<AddBabyActivity> add = Robolectric.buildActivity(AddBabyActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		pickPhoto(add.get());
		name(add, R.id.xm_rl, "小宝");
		name(add, R.id.dm_rl, "赵小宝");
		add.get().findViewById(R.id.sr_rl).performClick();
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		birth.updateDate(2023, 2, 22);
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choose(add.get(), R.id.xb_ll, R.id.select_zhao);
		choose(add.get(), R.id.blood_rl, R.id.ab_tv);
		save(add.get(), R.id.right_tv, list);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.more_lv);
		Ui.waitUntil("two babies", () -> rows.getChildCount() == 2);
		assertEquals("小宝", text(rows.getChildAt(1), R.id.title_tv));
		State.Baby added = state.babies.values().stream().filter(b -> b.petname.equals("小宝")).findFirst().get();
		assertEquals("赵小宝 2023-03-22 2 AB型 " + fx.family.familyid,
				added.realname + " " + added.birth + " " + added.sex + " " + added.blood + " " + added.familyid);
		assertTrue(added.portrait.contains("/files/portraitbaby/"));
	}

	@Test
	public void editBaby() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130004", "钱家");
		State.Baby b = baby(fx, "球球", "2024-02-10", "1");
		String oldPortrait = b.portrait;
		BabyDetailActivity page = page(list(fx));
		page.findViewById(R.id.right_ll).performClick();
		popup(R.id.info_tv).performClick();
		ActivityController<AddBabyActivity> edit = Robolectric.buildActivity(AddBabyActivity.class,
				shadowOf(page).getNextStartedActivity()).setup();
		assertEquals("王球球", text(edit.get().getWindow().getDecorView(), R.id.dm_tv));
		pickPhoto(edit.get());
		name(edit, R.id.xm_rl, "圆圆");
		save(edit.get(), R.id.right_tv, page);
		assertEquals("圆圆", text(page.getWindow().getDecorView(), R.id.name_tv));
		assertEquals("圆圆 王球球 2024-02-10", b.petname + " " + b.realname + " " + b.birth);
		assertTrue(!b.portrait.equals(oldPortrait) && b.portrait.contains("/files/portraitbaby/"));
	}

	@Test
	public void addGrowthEntryAndRecord() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130005", "孙家");
		State.Baby b = baby(fx, "乐乐", "2024-02-10", "1");
		BabyDetailActivity page = page(list(fx));
		rows(page, 0).getChildAt(0).performClick();
		UploadLNActivity up = Ui.next(page, UploadLNActivity.class);
		((EditText) up.findViewById(R.id.sg_et)).setText("80");
		((EditText) up.findViewById(R.id.tz_et)).setText("11.5");
		up.findViewById(R.id.act_upload_checkbox).performClick();
		save(up, R.id.word_back_title_right, page);
		Ui.waitUntil("the new entry", () -> rows(page, 0).getChildCount() == 3
				&& "80".equals(text(rows(page, 0).getChildAt(1), R.id.cm_tv)));
		State.BabyEntry grown = state.babyEntries.stream().filter(e -> e.babyid.equals(b.babyid)).findFirst().get();
		assertEquals("80.0 11.5 " + LocalDate.now(), grown.height + " " + grown.weight + " " + grown.date);
		LnNetable post = (LnNetable) shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
				.getSerializableExtra("up");
		assertEquals("3 " + grown.growid, post.getUnitid() + " " + post.getGrowid());
		Ui.runStartedServices();
		Ui.waitUntil("the entry's post", () -> !"0".equals(grown.postid));
		assertEquals("3", state.posts.get(grown.postid).unittype);
		assertTrue(state.posts.get(grown.postid).cont.contains("身高80"));
		Ui.waitUntil("the profile's height", () -> "80.0".equals(text(page.mPager.getChildAt(2), R.id.cm_tv)));
		assertEquals(View.VISIBLE, page.mPager.getChildAt(2).findViewById(R.id.cmr_tv).getVisibility());
		assertEquals(View.VISIBLE, page.mPager.getChildAt(2).findViewById(R.id.kgr_tv).getVisibility());
		rows(page, 0).getChildAt(1).findViewById(R.id.babyln_tv).performClick();
		LNdetailActivity detail = Ui.next(page, LNdetailActivity.class);
		assertEquals(grown.growid, ((Netable) detail.getIntent().getSerializableExtra("net")).getGrowid());
		assertEquals(1, ((ListView) detail.findViewById(R.id.list)).getAdapter().getCount());

		rows(page, 1).getChildAt(0).performClick();
		up = Ui.next(page, UploadLNActivity.class);
		((EditText) up.findViewById(R.id.record_et)).setText("会走路");
		up.findViewById(R.id.check_cb).performClick();
		save(up, R.id.word_back_title_right, page);
		Ui.waitUntil("the new record", () -> rows(page, 1).getChildCount() == 3
				&& "第一次会走路".equals(text(rows(page, 1).getChildAt(1), R.id.con_tv)));
		assertEquals(2, state.babyEntries.stream().filter(e -> e.babyid.equals(b.babyid)).count());
	}

	@Test
	public void babyPageKeepsWorkingWhenRecreated() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130011", "陈家");
		State.Baby b = baby(fx, "圆圆", "2024-02-10", "2");
		entry(fx, b, "2024-05-01", "62.0", null);
		entry(fx, b, "2024-06-01", null, "笑了");
		BabyActivity list = list(fx);
		((ViewGroup) list.findViewById(R.id.more_lv)).getChildAt(0).performClick();
		ActivityController<BabyDetailActivity> screen = Robolectric.buildActivity(BabyDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		Ui.waitUntil("the entries", () -> rows(screen.get(), 0).getChildCount() == 3);
		screen.recreate(); // a rotation
		BabyDetailActivity page = screen.get();
		Ui.waitUntil("the entries again", () -> page.mPager.getChildCount() == 3
				&& rows(page, 0).getChildCount() == 3 && rows(page, 1).getChildCount() == 3
				&& "62.0".equals(text(page.mPager.getChildAt(2), R.id.cm_tv)));
		assertEquals("62", text(rows(page, 0).getChildAt(1), R.id.cm_tv));
		rows(page, 0).getChildAt(0).performClick();
		UploadLNActivity up = Ui.next(page, UploadLNActivity.class);
		((EditText) up.findViewById(R.id.sg_et)).setText("70");
		((EditText) up.findViewById(R.id.tz_et)).setText("10");
		save(up, R.id.word_back_title_right, page);
		Ui.waitUntil("the new entry", () -> rows(page, 0).getChildCount() == 4
				&& "70".equals(text(rows(page, 0).getChildAt(1), R.id.cm_tv)));
	}

	@Test
	public void deleteBaby() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130006", "周家");
		State.Baby first = baby(fx, "一一", "2024-02-10", "1");
		baby(fx, "二二", "2025-01-01", "2");
		BabyActivity list = list(fx);
		BabyDetailActivity page = page(list);
		page.findViewById(R.id.right_ll).performClick();
		popup(R.id.delete_tv).performClick();
		Ui.waitForToast("已删除!");
		Ui.waitUntil("closed", () -> page.isFinishing());
		shadowOf(list).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.more_lv);
		Ui.waitUntil("one baby left", () -> rows.getChildCount() == 1 && "二二".equals(text(rows.getChildAt(0), R.id.title_tv)));
		assertTrue(!state.babies.containsKey(first.babyid));
	}

	@Test
	public void deleteGrowthEntryAndRecord() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130007", "吴家");
		State.Baby b = baby(fx, "安安", "2024-02-10", "1");
		entry(fx, b, "2024-05-01", "62.0", null);
		entry(fx, b, "2024-06-01", null, "笑了");
		BabyDetailActivity page = page(list(fx));
		delete(rows(page, 0).getChildAt(1).findViewById(R.id.con_ll));
		Ui.waitUntil("the entry gone", () -> rows(page, 0).getChildCount() == 2);
		delete(rows(page, 1).getChildAt(1).findViewById(R.id.con_tv));
		Ui.waitUntil("the record gone", () -> rows(page, 1).getChildCount() == 2);
		assertTrue(state.babyEntries.stream().noneMatch(e -> e.babyid.equals(b.babyid)));
	}

	@Test
	public void requiredFieldsAreRefused() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13913130008", "郑家");
		State.Baby b = baby(fx, "多多", "2024-02-10", "1");
		BabyActivity list = list(fx);
		list.findViewById(R.id.right_ll).performClick();
		ActivityController<AddBabyActivity> add = Robolectric.buildActivity(AddBabyActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		View save = add.get().findViewById(R.id.right_tv);
		save.performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		pickPhoto(add.get());
		save.performClick();
		assertEquals("请输入小名", ShadowToast.getTextOfLatestToast());
		name(add, R.id.xm_rl, "小多");
		save.performClick();
		assertEquals("请输入大名", ShadowToast.getTextOfLatestToast());
		name(add, R.id.dm_rl, "郑小多");
		save.performClick();
		assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
		((TextView) add.get().findViewById(R.id.srr_tv)).setText("2025-01-01");
		save.performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		choose(add.get(), R.id.xb_ll, R.id.select_ce);
		save.performClick();
		assertEquals("请选择血型", ShadowToast.getTextOfLatestToast());
		assertEquals(1, state.babies.values().stream().filter(x -> x.familyid.equals(fx.family.familyid)).count());

		BabyDetailActivity page = page(list);
		rows(page, 0).getChildAt(0).performClick();
		UploadLNActivity up = Ui.next(page, UploadLNActivity.class);
		up.findViewById(R.id.word_back_title_right).performClick();
		assertEquals("请填写身高和体重", ShadowToast.getTextOfLatestToast());
		((EditText) up.findViewById(R.id.sg_et)).setText("0");
		((EditText) up.findViewById(R.id.tz_et)).setText("10");
		up.findViewById(R.id.word_back_title_right).performClick();
		Ui.waitForToast("填写的内容不正确");
		rows(page, 1).getChildAt(0).performClick();
		up = Ui.next(page, UploadLNActivity.class);
		up.findViewById(R.id.word_back_title_right).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		assertTrue(state.babyEntries.stream().noneMatch(e -> e.babyid.equals(b.babyid)));
	}

	@Test
	public void deleteNeedsTheRightUser() throws Exception {
		Fixtures owner = Fixtures.userWithFamily("13913130009", "冯家");
		State.Baby b = baby(owner, "可可", "2024-02-10", "2");
		entry(owner, b, "2024-03-01", "55.0", null);
		Fixtures fx = Fixtures.memberOf(owner, "13913130010");
		State.BabyEntry gone = entry(fx, b, "2024-04-01", "58.0", null);
		entry(fx, b, "2024-05-01", "61.0", null);
		BabyDetailActivity page = page(list(fx));
		page.findViewById(R.id.right_ll).performClick();
		popup(R.id.delete_tv).performClick();
		Ui.waitForToast("家庭创建者和宝宝创建者有权限删除!");
		assertTrue(state.babies.containsKey(b.babyid));

		Ui.waitUntil("three entries", () -> rows(page, 0).getChildCount() == 5);
		Dialog before = ShadowDialog.getLatestDialog();
		rows(page, 0).getChildAt(3).findViewById(R.id.con_ll).performLongClick(); // the owner's entry
		assertEquals(before, ShadowDialog.getLatestDialog());
		synchronized (state) {
			state.babyEntries.remove(gone);
		}
		delete(rows(page, 0).getChildAt(2).findViewById(R.id.con_ll));
		Ui.waitForToast("数据不存在");
		synchronized (state) {
			state.members.remove(state.member(owner.family.familyid, fx.user.userid));
		}
		delete(rows(page, 0).getChildAt(1).findViewById(R.id.con_ll));
		Ui.waitForToast("只有发布者有权限删除");
		assertEquals(2, state.babyEntries.stream().filter(e -> e.babyid.equals(b.babyid)).count());
	}
}
