package com.melsatix.he;

import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatix.he.adapter.LNAdapter;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;
import com.melsatix.he.utils.Contants;
import com.melsatix.he.utils.T;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一条流年的详情. 由宝宝成长/记事打开(from 为 2, "net" 为该条记录): 记录带 postid 时从服务器
 * 取这条动态, 否则显示 Contants.growMap / recordMap 中还在上传的那条.
 */
public class LNdetailActivity extends BaseActivity {
	private ArrayList<LnNetable> mList = new ArrayList<LnNetable>();
	private LNAdapter adapter;
	private ProgressBar center_progress;
	private Handler mHandler = new Handler();

	@Override
	public void init() {
		setContentView(R.layout.act_lndetail);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		((TextView) findViewById(R.id.back_title_name)).setText("流年详情");
		center_progress = (ProgressBar) findViewById(R.id.center_progress);
		ListView lv = (ListView) findViewById(R.id.list);
		adapter = new LNAdapter(this, mList);
		lv.setAdapter(adapter);
		// 在详情里删除了这条动态就关闭页面
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (mList.isEmpty())
					finish();
			}
		});

		Netable net = (Netable) getIntent().getSerializableExtra("net");
		String postid = net.getPostid();
		if (!TextUtils.isEmpty(postid) && !"0".equals(postid)) {
			sendRequest(postid, net.getFamilyid());
		} else {
			LnNetable local = Contants.growMap.get(net.getGrowid());
			if (local == null)
				local = Contants.recordMap.get(net.getRecordid());
			center_progress.setVisibility(View.GONE);
			if (local == null) {
				T.showShort(this, "该流年不存在");
				finish();
			} else {
				mList.add(local);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void sendRequest(final String postid, final String familyid) {
		new Thread() {
			public void run() {
				HashMap<String, String> parMap = new HashMap<String, String>();
				parMap.put("self", MyApplication.getUser_2().getUserid());
				parMap.put("family", familyid != null ? familyid
						: MyApplication.getAboutMyFamily().getList_my().get(0).getFamilyid());
				parMap.put("post", postid);
				final LnNetable result = NetConnection.getInstanse().connLN("post.aspx", "detail", parMap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						center_progress.setVisibility(View.GONE);
						if (result == null) {
							T.showShort(LNdetailActivity.this, "网络不给力!");
						} else if ("success".equals(result.getResult())) {
							mList.add(result);
							adapter.notifyDataSetChanged();
						} else if ("none".equals(result.getResult())) {
							T.showShort(LNdetailActivity.this, "该流年已删除");
							finish();
						} else if ("authority".equals(result.getResult())) {
							T.showShort(LNdetailActivity.this, "没有查看权限");
							finish();
						} else {
							T.showShort(LNdetailActivity.this, result.getResult());
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		default:
			break;
		}
	}
}
