package com.melsatix.he;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.adapter.ChatAdapter;
import com.melsatix.he.chat.AudioRecorder;
import com.melsatix.he.chat.ChatGT;
import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.chat.SendService;
import com.melsatix.he.chat.XmppTool;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.entities.User;
import com.melsatix.he.receiver.ReceiverHelper;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.Cutils;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.LNSmileUtils;
import com.melsatix.he.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 聊天窗口. extras "emmessage": chatUnit 1 为家庭客厅 (群聊, groupId 为家庭 id),
 * 2 为私聊 (groupId 家庭, userId 对方). 消息存本地库, 收到新消息 (广播) 时从库里重新读.
 * 别人的家庭没进门时先显示敲门提示, 开门后才能说话.
 */
public class ChatActivity extends BaseActivity {
	// 群聊中长按头像 @某人: 下一条文字私发给 siuserid (ChatAdapter 设置)
	public static boolean issiliao = false;
	public static String siuserid = "";

	private static final int PICK_IMAGE = 1;
	private static final int TAKE_VIDEO = 2;
	private static final int FACE_COUNT = 141;

	private ListView listView;
	private EditText et_sendmessage;
	private TextView title_tv, right_tv, btn_press_to_speak, btn_set_mode_voice, btn_set_mode_keyboard;
	private GridView gridview;
	private ChatAdapter adapter;
	private ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
	private DBOperate dboperate;
	private User myUser;
	private int chatUnit;
	private String groupId, peerId;
	private AudioRecorder recorder;
	private long recordStart;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	private Runnable reloadTask = new Runnable() {
		@Override
		public void run() {
			reload();
		}
	};

	@Override
	public void init() {
		setContentView(R.layout.act_livingroom);
		EMMessage emmessage = (EMMessage) getIntent().getExtras().getSerializable("emmessage");
		chatUnit = emmessage.getChatUnit();
		groupId = emmessage.getGroupId();
		myUser = MyApplication.getUser_2();
		if (chatUnit == 2) {
			peerId = emmessage.getUserId();
		}
		dboperate = DBOperate.getInstance(this);
		issiliao = false;
		siuserid = "";

		listView = (ListView) findViewById(R.id.lvmeeage);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		title_tv = (TextView) findViewById(R.id.title_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		btn_press_to_speak = (TextView) findViewById(R.id.btn_press_to_speak);
		btn_set_mode_voice = (TextView) findViewById(R.id.btn_set_mode_voice);
		btn_set_mode_keyboard = (TextView) findViewById(R.id.btn_set_mode_keyboard);
		gridview = (GridView) findViewById(R.id.gridview);
		findViewById(R.id.back_ll).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.iv_emoticons_normal).setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.video).setOnClickListener(this);
		findViewById(R.id.gg_ll).setOnClickListener(this);
		right_tv.setOnClickListener(this);
		btn_set_mode_voice.setOnClickListener(this);
		btn_set_mode_keyboard.setOnClickListener(this);
		btn_press_to_speak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onSpeak(event);
			}
		});

		if (chatUnit == 2) {
			title_tv.setText(Cutils.getUserName(groupId, peerId));
		} else {
			title_tv.setText(familyName());
		}
		adapter = new ChatAdapter(this, messages, et_sendmessage, listView, groupId);
		listView.setAdapter(adapter);
		gridview.setAdapter(new FaceAdapter());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				et_sendmessage.getText().insert(Math.max(0, et_sendmessage.getSelectionStart()), faceCode(position));
			}
		});
		enterRoom();
		IntentFilter filter = new IntentFilter(ChatHelper.Message);
		filter.addAction(ChatHelper.JOIN);
		filter.addAction("open_door");
		filter.addAction(ReceiverHelper.NOTICE);// 新公告 (ReceiverHelper 存好后)
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 正在看的家庭, 它的消息不再计入未读数
		Contants.gid = groupId;
		ChatHelper.getInstance().setReceveListener(new ChatHelper.OnReceveListener() {
			@Override
			public void doRec(EMMessage emm, String gid) {
				listView.post(reloadTask);
			}
		});
		ChatHelper.getInstance().setReceveSingleListener(new ChatHelper.OnReceveSingleListener() {
			@Override
			public void doRecSingle(EMMessage emm, String gid) {
				listView.post(reloadTask);
			}
		});
		// 敲门、开门、进出客厅的推送 (ReceiverHelper 已存库)
		ReceiverHelper.getInstanse(getApplicationContext()).setOnRecListener(new ReceiverHelper.OnRecListener() {
			@Override
			public void onTop(int what, String uid, String familyId) {
				listView.post(reloadTask);
			}
		});
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Contants.gid = "";
		ChatHelper.getInstance().removeReceveListener();
		ChatHelper.getInstance().removeReceveSingleListener();
		ReceiverHelper.getInstanse(getApplicationContext()).removeOnRecListener();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.right_tv:// 离开别人家的客厅
			ChatGT.getInstanse();
			ChatGT.activeexit(groupId, "");
			dboperate.modifyFamilyIsOpen(groupId, 0);
			new Thread() {
				public void run() {
					ChatHelper.getInstance().joinOut(groupId);
				};
			}.start();
			finish();
			break;
		case R.id.btn_send:
			sendText();
			break;
		case R.id.gg_ll:// 公告详情, 同 NoticeActivity 给的
			Intent notice = new Intent(this, NoticeDetailActivity.class);
			notice.putExtra("mlist", dboperate.querynotice2());
			startActivity(notice);
			break;
		case R.id.iv_emoticons_normal:
			gridview.setVisibility(gridview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_set_mode_voice:
		case R.id.btn_set_mode_keyboard:
			boolean voice = v.getId() == R.id.btn_set_mode_voice;
			btn_set_mode_voice.setVisibility(voice ? View.GONE : View.VISIBLE);
			btn_set_mode_keyboard.setVisibility(voice ? View.VISIBLE : View.GONE);
			btn_press_to_speak.setVisibility(voice ? View.VISIBLE : View.GONE);
			et_sendmessage.setVisibility(voice ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_picture:
			if (canSend()) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			}
			break;
		case R.id.video:
			if (canSend()) {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), TAKE_VIDEO);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		if (requestCode == PICK_IMAGE) {
			String path = copy(data, Contants.mmpic, ".jpg");
			if (path != null) {
				EMMessage emm = newMessage(2);
				emm.setLocalimg(path);
				sendFile(emm);
			}
		} else if (requestCode == TAKE_VIDEO) {
			String path = copy(data, Contants.mmvodio, ".mp4");
			if (path != null) {
				EMMessage emm = newMessage(4);
				emm.setLocalvedioURL(path);
				sendFile(emm);
			}
		}
	}

	/**
	 * 自己的家庭没进房间就加入; 别人的家庭没进门就放一条敲门提示 (ChatAdapter 的敲门按钮)
	 */
	private void enterRoom() {
		if (ChatHelper.mucMap.get(groupId) != null) {
			return;
		}
		if (isMyFamily()) {
			new Thread() {
				public void run() {
					if (XmppTool.con == null || !XmppTool.con.isAuthenticated()) {
						ChatHelper.getInstance().login();
					} else {
						ChatHelper.getInstance().join(groupId, "");
					}
				};
			}.start();
		} else if (chatUnit == 1 && dboperate.getEmmessage(groupId, myUser.getUserid(), 1, 3) == null) {
			EMMessage emm = newMessage(1);
			emm.setKnockID(1);
			emm.setTypeMessage(3);
			dboperate.insertChat(emm);
		}
	}

	private boolean canSend() {
		if (ChatHelper.mucMap.get(groupId) == null) {
			T.showShort(this, isMyFamily() ? "正在连接客厅..." : "还没有进门, 请先敲门");
			return false;
		}
		return true;
	}

	private void sendText() {
		String text = et_sendmessage.getText().toString();
		if (text.trim().length() == 0 || !canSend()) {
			return;
		}
		String to = target();
		EMMessage emm = newMessage(1);
		emm.setMessage(text);
		ChatGT.getInstanse();
		if (to == null) {
			ChatHelper.getInstance().sendMessage(groupId, text);
			ChatGT.chatGroup(groupId, text, follows());
		} else {
			ChatHelper.getInstance().Single(groupId, to, text);
			ChatGT.chatPrivate(groupId, text, to);
		}
		dboperate.insertChat(emm);
		et_sendmessage.setText("");
		et_sendmessage.setHint("");
		issiliao = false;
		reload();
	}

	/**
	 * 图片/语音/视频: 先存库显示, 再由 SendService 上传并发出地址
	 */
	private void sendFile(EMMessage emm) {
		String to = target();
		dboperate.insertChat(emm);
		if (to != null) {
			emm.setUserId(to);// SendService 私发给 userId
		}
		Intent intent = new Intent(this, SendService.class);
		intent.putExtra("emsg", emm);
		startService(intent);
		issiliao = false;
		et_sendmessage.setHint("");
		reload();
	}

	private boolean onSpeak(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!canSend()) {
				return false;
			}
			new File(Environment.getExternalStorageDirectory().getPath() + Contants.forder
					+ Contants.mmvoice).mkdirs();
			recorder = new AudioRecorder();
			recorder.ready();
			recorder.start();
			recordStart = System.currentTimeMillis();
			btn_press_to_speak.setText("松开发送");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (recorder == null) {
				return false;
			}
			recorder.stop();
			btn_press_to_speak.setText("按住说话");
			long seconds = (System.currentTimeMillis() - recordStart + 999) / 1000;
			if (event.getAction() == MotionEvent.ACTION_CANCEL || seconds < 2) {
				recorder.deleteOldFile();
				T.showShort(this, "说话时间太短");
			} else {
				EMMessage emm = newMessage(3);
				emm.setLocalvoice(recorder.getCurrFile());
				emm.setVoiceTime("" + seconds);
				sendFile(emm);
			}
			recorder = null;
			return true;
		default:
			return true;
		}
	}

	/**
	 * 私发对象: 私聊窗口的对方, 或群聊里 @ 的人; 群发为 null
	 */
	private String target() {
		if (chatUnit == 2) {
			return peerId;
		}
		return issiliao && siuserid != null && !"".equals(siuserid) ? siuserid : null;
	}

	private EMMessage newMessage(int type) {
		EMMessage emm = new EMMessage();
		emm.setUserId(myUser.getUserid());
		emm.setGroupId(groupId);
		emm.setType(type);
		emm.setDirect(2);
		emm.setChatUnit(target() == null ? 1 : 2);
		emm.setNikename(myUser.getRealname());
		emm.setIsAsked(0);
		emm.setIsread(1);
		emm.setMsgTime("" + System.currentTimeMillis());
		emm.setIconURL(myUser.getPortrait_200());
		emm.setVedioURL("");
		emm.setVoiceTime("");
		emm.setMessage("");
		emm.setImg("");
		emm.setVoice("");
		emm.setLocalvedioURL("");
		emm.setLocalvoice("");
		emm.setLocalimg("");
		emm.setOpenName("");
		return emm;
	}

	private void reload() {
		ArrayList<EMMessage> list = chatUnit == 2
				? dboperate.queryUserChat(peerId, myUser.getUserid(), groupId)
				: dboperate.queryGroupChat(groupId);
		messages.clear();
		messages.addAll(list);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
		dboperate.modifyChatIsread(1, myUser.getUserid(), groupId);
		right_tv.setVisibility(!isMyFamily() && ChatHelper.mucMap.get(groupId) != null ? View.VISIBLE : View.GONE);
		// 这个家庭最新的公告 (收到 notice_add 时存的)
		Netable notice = dboperate.querynotice2();
		findViewById(R.id.gg_ll).setVisibility(notice != null && groupId.equals(notice.getFamilyid()) ? View.VISIBLE : View.GONE);
		if (notice != null) {
			((TextView) findViewById(R.id.ggg_tv)).setText("公告: " + notice.getCont());
		}
	}

	private boolean isMyFamily() {
		AboutMyFamily about = MyApplication.getAboutMyFamily();
		if (about != null && about.getList_my() != null) {
			for (Family f : about.getList_my()) {
				if (groupId.equals(f.getFamilyid())) {
					return true;
				}
			}
		}
		return false;
	}

	private String familyName() {
		AboutMyFamily about = MyApplication.getAboutMyFamily();
		if (about != null && about.getList_my() != null) {
			for (Family f : about.getList_my()) {
				if (groupId.equals(f.getFamilyid())) {
					return f.getName();
				}
			}
		}
		if (about != null && about.getList_follow() != null) {
			for (Netable n : about.getList_follow()) {
				if (groupId.equals(n.getFamilyid())) {
					return n.getRename() != null && !"".equals(n.getRename()) ? n.getRename() : n.getName();
				}
			}
		}
		Family f = dboperate.getFamily(groupId);
		return f != null && f.getName() != null ? f.getName() : "客厅";
	}

	/**
	 * 自己家客厅里的关注者 (客人) id, 逗号分开
	 */
	private String follows() {
		StringBuilder sb = new StringBuilder();
		if (isMyFamily()) {
			ArrayList<String> joined = dboperate.getJoin(groupId);
			for (Family f : MyApplication.getAboutMyFamily().getList_my()) {
				if (groupId.equals(f.getFamilyid()) && f.getFollow_list() != null) {
					for (Netable n : f.getFollow_list()) {
						if (joined.contains(n.getUserid())) {
							sb.append(sb.length() > 0 ? "," : "").append(n.getUserid());
						}
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 把选到的图片/拍的视频复制到 SD 卡 /jy 下, 返回路径
	 */
	private String copy(Intent data, String folder, String ext) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + Contants.forder + folder);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ext);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(this, "文件读取失败");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	private String faceCode(int position) {
		return "[ee_" + (position + 1) + "]";
	}

	// 表情面板
	class FaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return FACE_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return faceCode(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.row_expression, null);
			}
			Spannable span = LNSmileUtils.getSmiledText(ChatActivity.this, faceCode(position));
			ImageSpan[] spans = span.getSpans(0, span.length(), ImageSpan.class);
			((ImageView) convertView.findViewById(R.id.iv_expression)).setImageDrawable(spans[0].getDrawable());
			return convertView;
		}
	}
}
