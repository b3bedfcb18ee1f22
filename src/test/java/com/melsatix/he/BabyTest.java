package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatix.he.utils.DBOperate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.State;
import backend.StubServer;

/** Babies: the list, adding and editing one, its page, growth entries and records, deleting. */
@RunWith(RobolectricTestRunner.class)
public class BabyTest {
	private final StubServer server = TestServer.get();
	private final State state = server.state();

	/** A baby of fx's family on the server, added by fx's user, with a real PNG portrait. */
	private State.Baby baby(Fixtures fx, String petname, String birth, String sex) throws Exception {
		synchronized (state) {
			State.Baby b = new State.Baby(state.newId("baby"));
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

	/** The list as the home page's babies entry opens it, for a family with two babies. */
	private BabyActivity list(Fixtures fx) {
		BabyActivity list = Robolectric.buildActivity(BabyActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.more_lv);
		Ui.waitUntil("the babies", () -> rows.getChildCount() == state.babies.values().stream()
				.filter(b -> b.familyid.equals(fx.family.familyid)).count());
		return list;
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
		BabyActivity list = list(fx);
		((ViewGroup) list.findViewById(R.id.more_lv)).getChildAt(0).performClick();
		BabyDetailActivity page = Ui.next(list, BabyDetailActivity.class);
		assertEquals("团团", text(page.getWindow().getDecorView(), R.id.name_tv));
		ViewPager pager = page.mPager;
		Ui.waitUntil("the three pages", () -> pager.getChildCount() == 3
				&& ((ViewGroup) pager.getChildAt(1).findViewById(R.id.su_list)).getChildCount() == 3
				&& pager.getChildAt(2).findViewById(R.id.body_sc).getVisibility() == View.VISIBLE);
		ViewGroup grow = (ViewGroup) pager.getChildAt(0).findViewById(R.id.su_list);
		assertEquals(4, grow.getChildCount()); // the header, two entries, the end
		assertEquals("72.5", text(grow.getChildAt(1), R.id.cm_tv));
		assertEquals("6个月", text(grow.getChildAt(1), R.id.m_tv));
		assertEquals("60", text(grow.getChildAt(2), R.id.cm_tv));
		ViewGroup records = (ViewGroup) pager.getChildAt(1).findViewById(R.id.su_list);
		assertEquals("第一次翻身", text(records.getChildAt(1), R.id.con_tv));
		View info = pager.getChildAt(2);
		assertEquals("癸卯年闰二月初一", text(info, R.id.src_tv));
		assertEquals("白羊座", text(info, R.id.xz_tv));
		assertEquals("属相兔", text(info, R.id.sx_tv));
		assertEquals("72.5", text(info, R.id.cm_tv));
		assertEquals("女孩", text(info, R.id.xb_tv));
		Ui.waitUntil("the blurred portrait", () -> ((ImageView) page.findViewById(R.id.bg_iv)).getDrawable() != null);
		assertNotNull(DBOperate.getInstance(page).queryBabygrow(b.babyid));
		assertTrue(DBOperate.getInstance(page).queryBabyinfo(b.babyid).getBirth_lunar().startsWith("癸卯"));
	}
}
