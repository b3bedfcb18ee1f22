package com.melsatix.he.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.melsatix.he.R;
import com.melsatix.he.XiangXiXinXiActivity;
import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.LnNetable;
import com.melsatix.he.utils.Cutils;

import java.util.ArrayList;

/**
 * 一个家庭的流年列表(LNFamilyActivity): 与 LNAdapter 相同, 但每条显示作者头像和名字,
 * 点击头像查看该成员的详细信息.
 */
public class LNjtAdapter extends LNAdapter {

	public LNjtAdapter(Context context, ArrayList<LnNetable> list) {
		super(context, list);
	}

	@Override
	protected int getLayout() {
		return R.layout.item_lnjt;
	}

	@Override
	protected void bindHeader(ViewHolder holder, final LnNetable ln) {
		imageLoader.displayImage(ln.getUser_portrait_200(), holder.img, options);
		holder.name.setText(userName(ln));
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, XiangXiXinXiActivity.class);
				intent.putExtra("2", 1);
				Bundle b = new Bundle();
				Bean bean = new Bean();
				bean.setUserid(ln.getUserid());
				bean.setRename(userName(ln));
				bean.setIscreater(Cutils.isCreater(ln.getUserid()));
				ArrayList<Bean> datalist = new ArrayList<Bean>();
				datalist.add(bean);
				b.putSerializable("bean", bean);
				b.putSerializable("datalist", datalist);
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected BaseAdapter newGridAdapter(ArrayList<LnNetable> media) {
		return new LNjtGridAdapter(context, media);
	}

	@Override
	protected BaseAdapter newLikeAdapter(ArrayList<LnNetable> hearts) {
		return new FamilyLikeGridAdapter(context, hearts);
	}

	@Override
	protected BaseAdapter newReplyAdapter(ArrayList<LnNetable> replies, int position, String postid) {
		return new ReplyAdapter2(context, replies, this, position, postid);
	}
}
