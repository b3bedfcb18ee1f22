package com.melsatix.he.chat;

import com.melsatix.he.AppTest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.ChatActivity;
import com.melsatix.he.Fixtures;
import com.melsatix.he.MainGroupAcitivity;
import com.melsatix.he.R;
import com.melsatix.he.TestServer;
import com.melsatix.he.Ui;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.vitamio.VideoActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.State;

/**
 * The family's group chat in ChatActivity, opened from the living room, with another member's
 * phone (an XmppPeer) in the room: text, pictures, voice clips and videos both ways, kept on the
 * device and on the server.
 */
public class GroupChatTest extends AppTest {
	private Fixtures fx;
	private State.User mom;
	private XmppPeer peer;
	private MainGroupAcitivity main;

	@Before
	public void setUp() throws Exception {
		TestServer.get();
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.leave();
		}
		freshProcess();
	}

	/** A family of two (the device's user and 妈妈), the app started, 妈妈's phone in the room. */
	private void family(String mobile) throws Exception {
		fx = Fixtures.userWithFamily(mobile + "1", "钱家");
		mom = fx.addMember(mobile + "2", "妈妈");
		main = ChatApp.startAndJoin(fx.family.familyid);
		peer = XmppPeer.join(mom.userid, fx.family.familyid);
	}

	/** The living room tab, then its "enter" button. */
	private ChatActivity enter() {
		main.findViewById(R.id.main_tab_three_view).performClick();
		main.findViewById(R.id.keting_room_enter).performClick();
		return Ui.next(main, ChatActivity.class);
	}

	private static View row(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.lvmeeage);
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.lvmeeage)).getAdapter().getCount();
	}

	private static String text(ChatActivity chat, int position) {
		return ((TextView) row(chat, position).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	/** A voice row's length. */
	private static String length(ChatActivity chat, int position) {
		return ((TextView) row(chat, position).findViewById(R.id.tv_length)).getText().toString();
	}

	private static EMMessage item(ChatActivity chat, int position) {
		return (EMMessage) ((ListView) chat.findViewById(R.id.lvmeeage)).getAdapter().getItem(position);
	}

	/** The last chat line the server keeps. */
	private static State.ChatLine lastLine() {
		State st = TestServer.get().state();
		synchronized (st) {
			return st.chatLines.isEmpty() ? null : st.chatLines.get(st.chatLines.size() - 1);
		}
	}

	/** A small real JPEG, AMR-NB clip (2 s of 12.2 kbit/s frames) or MP4 header. */
	static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	static byte[] amr() {
		byte[] b = new byte[6 + 100 * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
		for (int i = 0; i < 100; i++) {
			b[6 + i * 32] = 0x3C;
		}
		return b;
	}

	static byte[] mp4() {
		return new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1' };
	}

	/** The file behind a URL the server answered, as it keeps it. */
	private static byte[] served(String url) throws Exception {
		String rel = url.substring(url.indexOf("/files/") + "/files/".length());
		return Files.readAllBytes(new File(new File(TestServer.get().dataDir(), "files"), rel).toPath());
	}

	/** What the system does with SendService's start: creates it and hands it the intent. */
	private static void runSendService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(SendService.class, started).create().startCommand(0, 1);
	}

	/** Sent through the picker (gallery or camera) of the request the screen started. */
	private static void pick(ChatActivity chat, String action, byte[] content) {
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(action, asked.getAction());
		Uri uri = Uri.parse("content://media/external/" + SystemClock.uptimeMillis());
		shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** 妈妈's phone uploads a file and says its URL in the room. */
	private String momSends(String name, byte[] content) throws Exception {
		String url = upload(name, content);
		peer.say(url);
		return url;
	}

	/** 妈妈's phone uploads a file, as its SendService does; the URL chatfile.ashx answers. */
	private String upload(String name, byte[] content) throws Exception {
		File f = new File(Files.createTempDirectory("mom").toFile(), name);
		Files.write(f.toPath(), content);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", mom.userid);
		map.put("family", fx.family.familyid);
		return NetConnection.getInstanse().connSinglePic("chatfile.ashx", "file", f.getPath(), map).getUrl();
	}

	@Test
	public void textGoesBothWaysAndStaysOnReopening() throws Exception {
		family("1375200000");
		ChatActivity chat = enter();
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("今晚吃饺子");
		input.setSelection(input.length());
		chat.findViewById(R.id.iv_emoticons_normal).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.gridview);
		faces.performItemClick(null, 0, 0);
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("groupchat|今晚吃饺子[ee_1]", peer.next(fx.user.userid));
		Ui.waitUntil("chat_family kept", () -> lastLine() != null && "今晚吃饺子[ee_1]".equals(lastLine().cont));
		assertEquals("chat_family", lastLine().act);

		peer.say("好的");
		Ui.waitUntil("妈妈's line shown", () -> rows(chat) == 2);
		CharSequence mine = ((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals("今晚吃饺子[ee_1]", mine.toString());
		assertEquals(1, ((Spanned) mine).getSpans(0, mine.length(), ImageSpan.class).length);
		assertEquals("好的", text(chat, 1));

		chat.finish();
		ChatActivity again = enter();
		assertEquals(2, rows(again));
		assertEquals("好的", text(again, 1));
	}

	@Test
	public void picturesVoiceAndVideosGoBothWays() throws Exception {
		family("1375200001");
		ChatActivity chat = enter();
		String me = fx.user.userid;

		// a picture from the gallery
		chat.findViewById(R.id.btn_picture).performClick();
		pick(chat, Intent.ACTION_PICK, jpeg());
		runSendService();
		String url = peer.next(me);
		assertTrue(url, url.startsWith("groupchat|http://") && url.endsWith(".jpg"));
		assertArrayEquals(jpeg(), served(url.substring("groupchat|".length())));

		// a voice clip held for 2 s: the microphone writes the clip the service then sends
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1100);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent voice = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		Files.write(new File(((EMMessage) voice.getSerializableExtra("emsg")).getLocalvoice()).toPath(), amr());
		runSendService();
		url = peer.next(me);
		assertTrue(url, url.endsWith(".amr"));
		assertArrayEquals(amr(), served(url.substring("groupchat|".length())));

		// a video from the camera
		chat.findViewById(R.id.video).performClick();
		pick(chat, MediaStore.ACTION_VIDEO_CAPTURE, mp4());
		runSendService();
		url = peer.next(me);
		assertTrue(url, url.endsWith(".mp4"));
		assertEquals(3, rows(chat));
		assertEquals("2\"", length(chat, 1));

		// 妈妈 sends a picture, a voice clip and a video
		String picture = momSends("p.jpg", jpeg());
		momSends("v.amr", amr());
		String video = momSends("m.mp4", mp4());
		Ui.waitUntil("妈妈's three rows", () -> rows(chat) == 6);

		row(chat, 3).findViewById(R.id.iv_sendPicture).performClick();
		ImagePagerActivity viewer = Ui.next(chat, ImagePagerActivity.class);
		assertEquals(picture, viewer.getIntent().getStringExtra("path"));
		Ui.waitUntil("the picture shown", () -> viewer.findViewById(R.id.image).getVisibility() == View.VISIBLE);

		assertEquals("2\"", length(chat, 4));
		String local = item(chat, 4).getLocalvoice();
		assertArrayEquals(amr(), Files.readAllBytes(new File(local).toPath()));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer[] speaker = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> speaker[0] = player);
		row(chat, 4).findViewById(R.id.iv_voice).performClick();
		assertTrue(speaker[0].isPlaying());

		row(chat, 5).findViewById(R.id.chatting_content_iv).performClick();
		assertEquals(Uri.parse(video), Ui.next(chat, VideoActivity.class).getIntent().getData());
	}

	/** A picture the server no longer has: the viewer ends its loading and shows the fail image. */
	@Test
	public void aPictureThatCannotBeLoadedShowsTheFailImage() throws Exception {
		family("1375200005");
		ChatActivity chat = enter();
		String url = upload("p.jpg", jpeg());
		assertTrue(new File(new File(TestServer.get().dataDir(), "files"), url.substring(url.indexOf("/files/") + "/files/".length())).delete());
		peer.say(url);
		Ui.waitUntil("妈妈's picture row", () -> rows(chat) == 1);

		row(chat, 0).findViewById(R.id.iv_sendPicture).performClick();
		ImagePagerActivity viewer = Ui.next(chat, ImagePagerActivity.class);
		Ui.waitUntil("the fail image shown", () -> viewer.findViewById(R.id.image).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, viewer.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void aLongPressOnAMembersPictureSendsTheNextLineToHerAlone() throws Exception {
		family("1375200002");
		ChatActivity chat = enter();
		peer.say("在吗");
		Ui.waitUntil("妈妈's line", () -> rows(chat) == 1);
		row(chat, 0).findViewById(R.id.iv_userhead).performLongClick();
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		assertEquals("@妈妈:", input.getHint().toString());

		input.setText("悄悄话");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("chat|悄悄话", peer.next(fx.user.userid));
		Ui.waitUntil("chat_personal kept", () -> lastLine() != null && "悄悄话".equals(lastLine().cont));
		assertEquals("chat_personal", lastLine().act);
		assertEquals(mom.userid, lastLine().touser);

		peer.whisper(fx.user.userid, "收到");
		peer.whisper(fx.user.userid, upload("v.amr", amr()));
		Ui.waitUntil("妈妈's private line and clip", () -> rows(chat) == 4);
		assertEquals(2, item(chat, 2).getChatUnit());
		assertEquals("收到", text(chat, 2));
		assertEquals("2\"", length(chat, 3));
	}

	@Test
	public void blankLinesShortClipsAndCancelledPicksStayHome() throws Exception {
		family("1375200003");
		ChatActivity chat = enter();
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		chat.findViewById(R.id.btn_picture).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		chat.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(chat));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		chat.findViewById(R.id.btn_set_mode_keyboard).performClick();
		input.setText("好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("groupchat|好", peer.next(fx.user.userid)); // the first thing 妈妈 got
		assertEquals(1, rows(chat));
	}

	@Test
	public void afterARestartOnlyTheMissedLineComesWithItsOwnTime() throws Exception {
		family("1375200004");
		peer.say("出门了");
		peer.next(mom.userid); // the room has it
		DBOperate db = DBOperate.getInstance(RuntimeEnvironment.getApplication());
		Ui.waitUntil("the line kept", () -> db.queryGroupChat(fx.family.familyid).size() == 1);
		freshProcess(); // the app's process ends
		Thread.sleep(1000); // the next line comes in a later second
		peer.say("到了");
		peer.next(mom.userid);
		long said = System.currentTimeMillis();
		Thread.sleep(1000); // the restart a second later
		main = ChatApp.startAndJoin(fx.family.familyid);
		ChatActivity chat = enter();
		Ui.waitUntil("the missed line", () -> rows(chat) > 1 && "到了".equals(text(chat, rows(chat) - 1)));
		assertEquals(2, rows(chat));
		assertEquals("出门了", text(chat, 0));
		long stamp = Long.parseLong(item(chat, 1).getMsgTime());
		assertTrue(stamp + " > " + said, stamp <= said);
	}
}
