package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.Bean;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

/** The "me" page, the profile and the self-description screens, each edit seen again after a reload. */
public class UserProfileTest extends AppTest {
	private State state;

	@Before
	public void setUp() {
		state = TestServer.get().state();
	}

	private String held(Supplier<String> value) {
		synchronized (state) {
			return value.get();
		}
	}

	private void waitForServer(String what, String expected, Supplier<String> value) {
		Ui.waitUntil(what, () -> expected.equals(held(value)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the row of a loaded list whose name shows that text. */
	static void pick(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.mylist);
		Ui.waitUntil("list of " + a.getClass().getSimpleName(), () -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if (name.equals(row.getText().toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The profile screen as the "me" page opens it, loaded from the server. */
	private static UserInfoSetActivity openProfile(Activity me) {
		me.findViewById(R.id.user_ll).performClick();
		UserInfoSetActivity info = Ui.next(me, UserInfoSetActivity.class);
		Ui.waitUntil("profile loaded", () -> info.findViewById(R.id.my_sv).isShown());
		return info;
	}

	private void region(UserInfoSetActivity info, int row, Class<? extends Activity> screen, String... names) {
		info.findViewById(row).performClick();
		Activity top = Ui.next(info, screen);
		pick(top, names[0]);
		Activity second = Ui.next(top, screen);
		pick(second, names[1]);
		Ui.result(second, top);
	}

	@Test
	public void profileEditsShowOnTheMePageAndAfterReload() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13655500001", "王家");
		String uid = fx.user.userid;
		ActivityController<UserMainActivity> meCtl = Robolectric.buildActivity(UserMainActivity.class).setup();
		UserMainActivity me = meCtl.get();
		assertEquals("13655500001", text(me, R.id.number_tv));
		UserInfoSetActivity info = openProfile(me);

		info.findViewById(R.id.name_rl).performClick();
		EditNameActivity edit = Ui.next(info, EditNameActivity.class);
		((EditText) edit.findViewById(R.id.name_et)).setText("王小明");
		edit.findViewById(R.id.right_tv).performClick();
		waitForServer("realname", "王小明", () -> fx.user.profile.get("realname"));

		info.findViewById(R.id.sex_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_zhao).performClick();
		info.findViewById(R.id.sr_rl).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForServer("sex and birth", "2 1990-05-12", () -> fx.user.profile.get("sex") + " " + fx.user.profile.get("birth"));
		region(info, R.id.address_rl, UserLocationActivity.class, "广东省", "深圳市");
		region(info, R.id.zj_rl, UserLocationActivity2.class, "浙江省", "宁波市");
		waitForServer("origin", "330200", () -> state.details(uid).get("origin"));

		info.findViewById(R.id.pic_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_zhao).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		Ui.waitUntil("portrait stored", () -> !held(() -> fx.user.profile.get("portrait_200")).isEmpty());
		info.finish();

		meCtl.pause().resume();
		assertEquals("王小明", text(me, R.id.name_tv));
		assertEquals(fx.user.profile.get("portrait_200"), MyApplication.getUser_2().getPortrait_200());
		UserInfoSetActivity again = openProfile(me);
		assertEquals("王小明", text(again, R.id.name_tv));
		assertEquals("女", text(again, R.id.xb_tv));
		assertEquals("1990-05-12", text(again, R.id.srr_tv));
		assertEquals("广东省 深圳市", text(again, R.id.szd_tv));
		assertEquals("浙江省 宁波市", text(again, R.id.zj_tv));
		assertEquals("440300", state.details(uid).get("region"));
	}

	private static void tick(Activity check, int... rows) {
		ListView list = (ListView) check.findViewById(R.id.mylist);
		Ui.waitUntil("items", () -> list.getAdapter() != null);
		for (int row : rows) {
			CheckBox box = (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.check_cb);
			box.setPressed(true);
			box.performClick();
		}
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Opens a row of a screen, then picks an item on the list it opens. */
	private static void choose(Activity from, int row, Class<? extends Activity> screen, String item) {
		from.findViewById(row).performClick();
		pick(Ui.next(from, screen), item);
	}

	@Test
	public void selfDescriptionEditsShowAfterReload() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13655500002", "李家");
		UserMainActivity me = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		UserInfoSetActivity info = openProfile(me);

		info.findViewById(R.id.minfo_rl).performClick();
		UserSelfInfoActivity body = Ui.next(info, UserSelfInfoActivity.class);
		choose(body, R.id.tx_rl, UserRadioActivity.class, "匀称");
		choose(body, R.id.xx_rl, UserRadioActivity.class, "O型");
		body.findViewById(R.id.sg_rl).performClick();
		UserLengthActivity height = Ui.next(body, UserLengthActivity.class);
		fill(height, R.id.name_et, "172");
		height.findViewById(R.id.right_tv).performClick();
		body.findViewById(R.id.sw_rl).performClick();
		UserSWActivity bwh = Ui.next(body, UserSWActivity.class);
		fill(bwh, R.id.xw_et, "86");
		fill(bwh, R.id.yw_et, "62");
		fill(bwh, R.id.tw_et, "90");
		bwh.findViewById(R.id.right_tv).performClick();

		info.findViewById(R.id.xg_rl).performClick();
		UserLifehabitActivity life = Ui.next(info, UserLifehabitActivity.class);
		choose(life, R.id.cy_rl, UserRadioActivity.class, "不抽烟");
		life.findViewById(R.id.zjs_rl).performClick();
		UserRadioCarActivity car = Ui.next(life, UserRadioCarActivity.class);
		choose(car, R.id.self_rl, UserRadioActivity.class, "大众");
		fill(car, R.id.xh_et, "帕萨特");
		car.findViewById(R.id.right_tv).performClick();

		info.findViewById(R.id.xq_rl).performClick();
		UserXQActivity hobbies = Ui.next(info, UserXQActivity.class);
		hobbies.findViewById(R.id.sj_rl).performClick();
		UserCheckActivity books = Ui.next(hobbies, UserCheckActivity.class);
		tick(books, 0, 1);
		books.findViewById(R.id.right_tv).performClick();
		Map<String, String> held = state.details(fx.user.userid);
		waitForServer("every edit", "匀称 O型 172 86 62 90 不抽烟 大众帕萨特 小说,历史", () -> String.join(" ", held.get("figure"),
				held.get("blood"), held.get("height"), held.get("bwh"), held.get("smoking"), held.get("car"), held.get("book")));

		UserInfoSetActivity again = openProfile(me);
		again.findViewById(R.id.minfo_rl).performClick();
		body = Ui.next(again, UserSelfInfoActivity.class);
		assertEquals("匀称", text(body, R.id.tx_tv));
		assertEquals("O型", text(body, R.id.xx_tv));
		assertEquals("172cm", text(body, R.id.sg_tv));
		assertEquals("86 62 90cm", text(body, R.id.sw_tv));
		again.findViewById(R.id.xg_rl).performClick();
		life = Ui.next(again, UserLifehabitActivity.class);
		assertEquals("不抽烟", text(life, R.id.cy_tv));
		assertEquals("大众帕萨特", text(life, R.id.zjs_tv));
		again.findViewById(R.id.xq_rl).performClick();
		assertEquals("小说,历史", text(Ui.next(again, UserXQActivity.class), R.id.sj_tv));
	}

	@Test
	public void carShowsAsSavedBeforeAndAfterReload() throws Exception {
		Fixtures.userWithFamily("13655500008", "沈家");
		UserMainActivity me = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		UserInfoSetActivity info = openProfile(me);
		info.findViewById(R.id.xg_rl).performClick();
		UserLifehabitActivity life = Ui.next(info, UserLifehabitActivity.class);
		life.findViewById(R.id.zjs_rl).performClick();
		UserRadioCarActivity car = Ui.next(life, UserRadioCarActivity.class);
		choose(car, R.id.self_rl, UserRadioActivity.class, "丰田");
		fill(car, R.id.xh_et, "凯美瑞");
		car.findViewById(R.id.right_tv).performClick();

		info.findViewById(R.id.xg_rl).performClick();
		assertEquals("丰田凯美瑞", text(Ui.next(info, UserLifehabitActivity.class), R.id.zjs_tv));
		UserInfoSetActivity again = openProfile(me);
		again.findViewById(R.id.xg_rl).performClick();
		assertEquals("丰田凯美瑞", text(Ui.next(again, UserLifehabitActivity.class), R.id.zjs_tv));
	}

	@Test
	public void cameraWithoutAPictureKeepsTheProfile() throws Exception {
		Fixtures.userWithFamily("13655500009", "韩家");
		UserMainActivity me = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		UserInfoSetActivity info = openProfile(me);
		info.findViewById(R.id.pic_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ce).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null); // a camera app that hands back no intent
		assertNull(shadowOf(info).getNextStartedActivity()); // nothing to crop
		assertFalse(info.isFinishing());
	}

	/** Opens the user's details as a family's member list (flag 1) or follower list (flag 2) does. */
	private static XiangXiXinXiActivity details(State.User of, int flag) {
		Bean bean = new Bean();
		bean.setUserid(of.userid);
		bean.setIsbaby("-1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiangXiXinXiActivity.class).putExtra("2", flag)
				.putExtra("bean", bean).putExtra("datalist", new ArrayList<Bean>());
		XiangXiXinXiActivity d = Robolectric.buildActivity(XiangXiXinXiActivity.class, intent).setup().get();
		Ui.waitUntil("details", () -> d.findViewById(R.id.more_lv).isShown());
		return d;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void othersSeeOnlyTheSectionsOpenedToThem() throws Exception {
		Fixtures owner = Fixtures.userWithFamily("13655500003", "赵家");
		UserMainActivity me = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		UserInfoSetActivity info = openProfile(me);
		info.findViewById(R.id.minfo_rl).performClick();
		UserSelfInfoActivity body = Ui.next(info, UserSelfInfoActivity.class);
		choose(body, R.id.tx_rl, UserRadioActivity.class, "健壮");
		body.findViewById(R.id.kj_ll).performClick();
		Ui.next(body, UserVisibleActivity.class).findViewById(R.id.self_rl).performClick();
		info.findViewById(R.id.xq_rl).performClick();
		UserXQActivity hobbies = Ui.next(info, UserXQActivity.class);
		hobbies.findViewById(R.id.kj_ll).performClick();
		Ui.next(hobbies, UserVisibleActivity.class).findViewById(R.id.guest_rl).performClick();
		Map<String, String> held = state.details(owner.user.userid);
		waitForServer("figure and opens", "健壮 0 2",
				() -> held.get("figure") + " " + held.get("body_open") + " " + held.get("hobby_open"));
		info.findViewById(R.id.minfo_rl).performClick();
		assertEquals("自己", text(Ui.next(info, UserSelfInfoActivity.class), R.id.visible_tv));

		Fixtures relative = Fixtures.userWithFamily("13655500004", "赵家二房");
		State.Member m = new State.Member();
		m.familyid = owner.family.familyid;
		m.userid = relative.user.userid;
		synchronized (state) {
			state.members.add(m);
		}
		XiangXiXinXiActivity asMember = details(owner.user, 1);
		assertEquals(false, shown(asMember, R.id.act_xiangxixinxi_minfo_rl));
		assertEquals(true, shown(asMember, R.id.act_xiangxixinxi_xg_rl));
		assertEquals(true, shown(asMember, R.id.act_xiangxixinxi_xq_rl));

		Fixtures.userWithFamily("13655500005", "钱家");
		XiangXiXinXiActivity asGuest = details(owner.user, 2);
		assertEquals(false, shown(asGuest, R.id.act_xiangxixinxi_xg_rl));
		assertEquals(true, shown(asGuest, R.id.act_xiangxixinxi_xq_rl));
		// a caller without the list's flag shows every row; the server has left the closed ones empty
		XiangXiXinXiActivity fromFeed = details(owner.user, 0);
		fromFeed.findViewById(R.id.act_xiangxixinxi_minfo_rl).performClick();
		assertEquals("", text(Ui.next(fromFeed, UserSelfInfoActivity.class), R.id.tx_tv));
	}

	@Test
	public void regionsComeInThreeLevelsDownToADistrict() throws Exception {
		Fixtures.userWithFamily("13655500006", "孙家");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLocationActivity3.class)
				.putExtra("parent", "0").putExtra("action", 3);
		UserLocationActivity3 province = Robolectric.buildActivity(UserLocationActivity3.class, intent).setup().get();
		pick(province, "广东省");
		UserLocationActivity3 city = Ui.next(province, UserLocationActivity3.class);
		pick(city, "深圳市");
		UserLocationActivity3 district = Ui.next(city, UserLocationActivity3.class);
		pick(district, "南山区");
		Ui.result(district, city);
		Ui.result(city, province);
		assertEquals("440305", JiaTingDiZhi_ZengGai.regeionID);
		assertEquals("广东省深圳市南山区", JiaTingDiZhi_ZengGai.regeion);
	}

	@Test
	public void fieldChecks() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13655500007", "周家");
		UserMainActivity me = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		UserInfoSetActivity info = openProfile(me);
		info.findViewById(R.id.name_rl).performClick();
		EditNameActivity edit = Ui.next(info, EditNameActivity.class);
		edit.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("请输入姓名");
		info.findViewById(R.id.minfo_rl).performClick();
		UserSelfInfoActivity body = Ui.next(info, UserSelfInfoActivity.class);
		body.findViewById(R.id.sw_rl).performClick();
		UserSWActivity bwh = Ui.next(body, UserSWActivity.class);
		fill(bwh, R.id.xw_et, "86");
		bwh.findViewById(R.id.right_tv).performClick();
		Ui.waitForToast("三围输入不完整");

		info.findViewById(R.id.xq_rl).performClick();
		UserXQActivity hobbies = Ui.next(info, UserXQActivity.class);
		hobbies.findViewById(R.id.yd_rl).performClick();
		UserCheckActivity sports = Ui.next(hobbies, UserCheckActivity.class);
		tick(sports, 0, 1, 2, 3);
		Ui.waitForToast("最多可选3项");
		sports.findViewById(R.id.right_tv).performClick();
		waitForServer("sports", "跑步,游泳,篮球", () -> state.details(fx.user.userid).get("sport"));
	}
}
