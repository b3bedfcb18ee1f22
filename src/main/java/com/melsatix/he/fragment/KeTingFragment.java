package com.melsatix.he.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.ChatActivity;
import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.adapter.ChatGridAdapter;
import com.melsatix.he.adapter.ChatKRAdapter;
import com.melsatix.he.adapter.KetingAdapter;
import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.chat.XmppTool;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.receiver.ReceiverHelper;
import com.melsatix.he.utils.DBOperate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 客厅: 自己家庭 (list_my 第一个) 的群聊入口. 上面是家人 (在线与否) 和正在客厅的客人 (关注者, 末尾 + 邀请),
 * 下面是最近几条未读消息; 点"进入客厅"打开 ChatActivity. 创建时登录聊天服务器.
 */
public class KeTingFragment extends Fragment {
	// 未读聊天消息数: ChatHelper 收到不在当前聊天窗口的消息时加一, 回到客厅页时清零
	public static int number = 0;

	private TextView title_tv, keting_main_hint_tv;
	private ArrayList<Netable> members = new ArrayList<Netable>();
	private ArrayList<Netable> guests = new ArrayList<Netable>();
	private ArrayList<EMMessage> msgs = new ArrayList<EMMessage>();
	private ChatGridAdapter memberAdapter;
	private ChatKRAdapter guestAdapter;
	private KetingAdapter msgAdapter;
	private DBOperate dboperate;
	private Family family;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keting, container, false);
		dboperate = DBOperate.getInstance(getActivity());
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		keting_main_hint_tv = (TextView) view.findViewById(R.id.keting_main_hint_tv);
		memberAdapter = new ChatGridAdapter(getActivity(), members);
		guestAdapter = new ChatKRAdapter(getActivity(), guests);
		msgAdapter = new KetingAdapter(getActivity(), msgs);
		((GridView) view.findViewById(R.id.home_gv)).setAdapter(memberAdapter);
		((GridView) view.findViewById(R.id.kr_gv)).setAdapter(guestAdapter);
		((ListView) view.findViewById(R.id.mylist)).setAdapter(msgAdapter);
		View.OnClickListener enter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (family == null) {
					return;
				}
				EMMessage emmessage = new EMMessage();
				emmessage.setChatUnit(1);
				emmessage.setUserId(MyApplication.getUser_2().getUserid());
				emmessage.setGroupId(family.getFamilyid());
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("emmessage", emmessage);
				intent.putExtras(b);
				startActivity(intent);
			}
		};
		view.findViewById(R.id.keting_room_enter).setOnClickListener(enter);
		view.findViewById(R.id.keting_main_content_layout).setOnClickListener(enter);

		AboutMyFamily about = MyApplication.getAboutMyFamily();
		if (about != null && about.getList_my() != null && about.getList_my().size() > 0) {
			family = about.getList_my().get(0);
			title_tv.setText(family.getName());
			prepare();
			// 没登录聊天服务器就登录 (登录后加入自家客厅)
			if (XmppTool.con == null || !XmppTool.con.isAuthenticated()) {
				ChatHelper.getInstance().login();
			}
		}
		IntentFilter filter = new IntentFilter(ChatHelper.Message);
		filter.addAction(ChatHelper.JOIN);
		filter.addAction(ReceiverHelper.COMEIN);
		filter.addAction(ChatHelper.RECONNECT);// 进了客厅 (ChatHelper.join)
		filter.addAction("open_door");
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		number = 0;
		refresh();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * 本地库: 自家客厅记为打开 (ChatHelper.login 据此加入), 家人、关注者和所关注各家的成员记入 alluser (按 id 取名字/头像用)
	 */
	private void prepare() {
		String fid = family.getFamilyid();
		if (dboperate.getFamily(fid) == null) {
			dboperate.insertFamly(fid, 1, "", "", family.getName());
		}
		dboperate.insertAllUser(MyApplication.getAboutMyFamily());
	}

	private void refresh() {
		if (family == null || getActivity() == null) {
			return;
		}
		String fid = family.getFamilyid();
		String self = MyApplication.getUser_2().getUserid();
		ArrayList<String> joined = dboperate.getJoin(fid);
		boolean inRoom = ChatHelper.mucMap.get(fid) != null;
		members.clear();
		ArrayList<String> memberIds = new ArrayList<String>();
		if (family.getMember_list() != null) {
			for (Netable n : family.getMember_list()) {
				boolean online = joined.contains(n.getUserid()) || (inRoom && self.equals(n.getUserid()));
				members.add(copy(n, online ? 1 : 0));
				memberIds.add(n.getUserid());
			}
		}
		guests.clear();
		for (String uid : joined) {
			if (memberIds.contains(uid) || self.equals(uid)) {
				continue;
			}
			Netable guest = null;
			if (family.getFollow_list() != null) {
				for (Netable n : family.getFollow_list()) {
					if (uid.equals(n.getUserid())) {
						guest = copy(n, 1);
					}
				}
			}
			if (guest == null) {
				guest = new Netable();
				guest.setUserid(uid);
				guest.setPortrait_200("");
				guest.setRename("");
				guest.setRealname(uid);
			}
			guests.add(guest);
		}
		// 邀请客人
		Netable add = new Netable();
		add.setPortrait_200("1");
		add.setRename("");
		guests.add(add);
		msgs.clear();
		msgs.addAll(dboperate.queryChat3(fid));
		Collections.reverse(msgs);
		keting_main_hint_tv.setVisibility(msgs.size() == 0 ? View.VISIBLE : View.GONE);
		memberAdapter.notifyDataSetChanged();
		guestAdapter.notifyDataSetChanged();
		msgAdapter.notifyDataSetChanged();
	}

	private Netable copy(Netable n, int online) {
		Netable c = new Netable();
		c.setUserid(n.getUserid());
		c.setName(n.getName());
		c.setRealname(n.getRealname());
		c.setRename(n.getRename() == null ? "" : n.getRename());
		c.setPortrait(n.getPortrait());
		c.setPortrait_200(n.getPortrait_200() == null ? "" : n.getPortrait_200());
		c.setFamilyid(n.getFamilyid());
		c.setIsOnline(online);
		return c;
	}
}
