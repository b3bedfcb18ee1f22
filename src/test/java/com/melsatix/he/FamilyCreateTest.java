package com.melsatix.he;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.he.entities.Family;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Page;
import backend.State;
import backend.StubServer;

/** Creating a family from the find screen, then completing its details. */
public class FamilyCreateTest extends AppTest {
	private State state;

	@Before
	public void setUp() {
		state = TestServer.get().state();
	}

	/** Taps the badge, picks the camera in the dialog, then answers the camera and the crop with a picture. */
	static void pickBadge(Activity screen, int badgeView) {
		screen.findViewById(badgeView).performClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_ce).performClick();
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
			shadowOf(screen).getNextStartedActivity();
			Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
			shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, picture);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void newUserCreatesFamilyWithBadge() throws Exception {
		State.User u = Fixtures.user("13710000001");
		Activity splash = Robolectric.buildActivity(AppMainActivity.class).setup().get();
		FindJiaYuanActivity find = Ui.next(splash, FindJiaYuanActivity.class);
		find.findViewById(R.id.act_findjy_creat_btn).performClick();
		CreatJiaTingActivity create = Ui.next(find, CreatJiaTingActivity.class);
		create.findViewById(R.id.act_creatjt_btn).performClick();
		Ui.waitForToast("为家起个名字");

		pickBadge(create, R.id.act_creatjt_img);
		((EditText) create.findViewById(R.id.act_creatjt_name)).setText("王家小院");
		create.findViewById(R.id.act_creatjt_btn).performClick();
		CreatSuccessJiaTingActivity done = Ui.next(create, CreatSuccessJiaTingActivity.class);

		assertEquals("王家小院", text(done, R.id.act_creat_suc_jt_name));
		State.Family f = state.familiesOfMember(u.userid).get(0);
		assertEquals("王家小院", f.info.get("name"));
		assertEquals("1", state.member(f.familyid, u.userid).iscreater);
		assertTrue(f.info.get("badge_200").contains("/files/familybadge/"));
		Family stored = MyApplication.getAboutMyFamily().getList_my().get(0);
		assertEquals(f.familyid, stored.getFamilyid());
		assertEquals(f.info.get("invite_join_code"), stored.getInvite_join_code());
		assertNotNull(stored.getInvite_follow_qrcode());

		JTFindActivity other = Robolectric.buildActivity(JTFindActivity.class).setup().get();
		other.findViewById(R.id.act_findjy_creat_btn).performClick();
		assertEquals(CreatJiaTingActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCreateThatGetsNoAnswerCanBeSentAgain() throws Exception {
		Fixtures.user("13710000004");
		CreatJiaTingActivity create = Robolectric.buildActivity(CreatJiaTingActivity.class).setup().get();
		pickBadge(create, R.id.act_creatjt_img);
		((EditText) create.findViewById(R.id.act_creatjt_name)).setText("李家大院");
		StubServer server = TestServer.get();
		Page family = server.page("family.aspx");
		server.page("family.aspx", (act, data, r) -> {
			if ("create".equals(act)) {
				return "cut off"; // no family in what comes back
			}
			return family.handle(act, data, r);
		});
		try {
			create.findViewById(R.id.act_creatjt_btn).performClick();
			Ui.waitForToast("创建失败，请重试！");
		} finally {
			server.page("family.aspx", family);
		}
		assertEquals(View.GONE, create.findViewById(R.id.upload_ll).getVisibility());
		create.findViewById(R.id.act_creatjt_btn).performClick();
		Ui.next(create, CreatSuccessJiaTingActivity.class);
	}

	/** Opens SingleEditActivity from a row of the details screen, saves text and hands its result back. */
	private static void edit(WanshanActivity details, int row, String value) {
		details.findViewById(row).performClick();
		SingleEditActivity edit = Ui.next(details, SingleEditActivity.class);
		((EditText) edit.findViewById(R.id.act_singleedit_con)).setText(value);
		edit.findViewById(R.id.back_title_right_tv).performClick();
		Ui.waitUntil("the edit saved", edit::isFinishing);
		shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void creatorCompletesDetailsAndReopensThem() throws Exception {
		Fixtures fx = Fixtures.userWithFamily("13710000002", "赵家");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WanshanActivity.class).putExtra("laiyuan", 4);
		WanshanActivity details = Robolectric.buildActivity(WanshanActivity.class, intent).setup().get();
		Ui.waitUntil("the profile", () -> "赵家".equals(text(details, R.id.act_wanshan_name)));

		pickBadge(details, R.id.act_wanshan_img);
		Ui.waitUntil("the new badge", () -> fx.family.info.get("badge_200") != null
				&& fx.family.info.get("badge_200").equals(MyApplication.getAboutMyFamily().getList_my().get(0).getBadge_200()));
		edit(details, R.id.act_wanshan_miaoshu_rl, "一家四口");
		Ui.waitUntil("the summary", () -> "一家四口".equals(text(details, R.id.act_wanshan_miaoshu)));
		edit(details, R.id.act_wanshan_xiaoqu_rl, "幸福小区");
		Ui.waitUntil("the community", () -> "幸福小区".equals(text(details, R.id.act_wanshan_xiaoqu)));

		WanshanActivity again = Robolectric.buildActivity(WanshanActivity.class, intent).setup().get();
		Ui.waitUntil("the details again", () -> "幸福小区".equals(text(again, R.id.act_wanshan_xiaoqu)));
		assertEquals("一家四口", text(again, R.id.act_wanshan_miaoshu));
		assertEquals("一家四口", fx.family.info.get("summary"));
	}

	@Test
	public void badgeDialogOpensWhatItsEntriesSay() throws Exception {
		Fixtures.userWithFamily("13710000003", "钱家");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WanshanActivity.class).putExtra("laiyuan", 4);
		WanshanActivity details = Robolectric.buildActivity(WanshanActivity.class, intent).setup().get();
		String[][] entries = {{"拍照", MediaStore.ACTION_IMAGE_CAPTURE}, {"从相册选择", Intent.ACTION_PICK}};
		for (String[] entry : entries) {
			details.findViewById(R.id.act_wanshan_img).performClick();
			ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.select_ce).getParent();
			for (int i = 0; i < dialog.getChildCount(); i++) {
				if (entry[0].equals(((TextView) dialog.getChildAt(i)).getText().toString())) {
					dialog.getChildAt(i).performClick();
				}
			}
			assertEquals(entry[1], shadowOf(details).getNextStartedActivityForResult().intent.getAction());
		}
	}
}
