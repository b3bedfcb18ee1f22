package com.melsatix.he.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.MyApplication;
import com.melsatix.he.R;
import com.melsatix.he.adapter.ChuanMenAdapter;
import com.melsatix.he.chat.ChatHelper;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection1;
import com.melsatix.he.receiver.ReceiverHelper;
import com.melsatix.he.utils.DBOperate;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 串门: 我关注的家庭列表 (list_follow), 每行带该家庭客厅的未读消息数; 点一行进入那家的客厅 (ChatActivity).
 * 打开时向服务器刷新家庭列表 (refresh.aspx family_list).
 */
public class ChuanMenFragment extends Fragment {
	// EditNameActivity 改了备注名: 回到本页时把第 position 个家庭的备注名改成 rename
	public static int position = -1;
	public static String rename;

	private ListView cm_lv;
	private TextView none_tv;
	private ChuanMenAdapter adapter;
	private ArrayList<Netable> list = new ArrayList<Netable>();
	private DBOperate dboperate;
	private Handler handler = new Handler();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chuanmen, container, false);
		dboperate = DBOperate.getInstance(getActivity());
		cm_lv = (ListView) view.findViewById(R.id.cm_lv);
		none_tv = (TextView) view.findViewById(R.id.none_tv);
		adapter = new ChuanMenAdapter(getActivity(), list);
		cm_lv.setAdapter(adapter);
		IntentFilter filter = new IntentFilter(ChatHelper.Message);
		filter.addAction(ReceiverHelper.COMEIN);
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (position >= 0 && position < list.size() && rename != null) {
			list.get(position).setRename(rename);
		}
		position = -1;
		show();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * 从服务器重新取家庭列表, 存为 "user_family" 后刷新本页
	 */
	public void refresh() {
		new Thread() {
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("self", MyApplication.getUser_2().getUserid());
				AboutMyFamily about = (AboutMyFamily) NetConnection1.getInstanse().conn(
						"refresh.aspx", "family_list", map, AboutMyFamily.class);
				if (about != null && "success".equals(about.getResult())
						&& about.getList_my() != null && about.getList_my().size() > 0) {
					try {
						ISharedPref.getPref(MyApplication.getContext()).putStringValue("user_family",
								JsonUtils.obj2Json(about));
						MyApplication.aboutMyFamily = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						show();
					}
				});
			};
		}.start();
	}

	private void show() {
		if (getActivity() == null) {
			return;
		}
		list.clear();
		AboutMyFamily about = MyApplication.getAboutMyFamily();
		if (about != null && about.getList_follow() != null) {
			for (Netable n : about.getList_follow()) {
				if (n.getRename() == null) {
					n.setRename("");
				}
				n.setUnread(dboperate.queryChatAll(n.getFamilyid()).size());
				list.add(n);
			}
		}
		none_tv.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
}
