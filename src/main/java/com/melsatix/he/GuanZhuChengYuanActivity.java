/*
 * Shows either the family's members or the family's followers as a list, chosen by the int extra
 * keyed "2" (1 for members, 2 for followers). init picks the mode and asks getDatas for
 * familymember.aspx or familyfollow.aspx, passing the handler and message code 1 or 2. The handler
 * appends a successful result to the adapter and hides the loading bar. Taps open detail screens,
 * and a long press opens a rename editor. onActivityResult clears and reloads the list when a
 * child screen returns the matching result code.
 */
package com.melsatix.he;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatix.he.entities.Bean;
import com.melsatix.he.entities.ChengYuanOrGuanzhu;
import com.melsatix.he.entities.Family;
import com.melsatix.he.entities.Netable;
import com.melsatix.he.wiew.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关注成员或成员界面
 * 
 */
@SuppressLint("CutPasteId")
public class GuanZhuChengYuanActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/** 1----家庭成员界面 2-----关注界面 */
	int flag=0;
	LinearLayout upload_ll;
	TextView title_tv;
	ListView act_guanzhuchengyuan_lv;
	TextView act_erweima_tv;
	ImageView act_main_title_right;//右上角加号
	
	Family family;
	GuanzhuAdapter guanzhuAdapter;
	
	TextView join,guanzhu,tv1,tv2;
	private boolean isCreater = false;//是否为创建者

	@Override
	public void init() {
		// The mode comes from the extra keyed "2", defaulting to 0; any value other than 1 or 2
		// leaves the title unset and loads nothing.
		flag=getIntent().getIntExtra("2", 0);
		setContentView(R.layout.act_guanzhuchengyuan);
		initImageLoader();
		// Uses the first entry of the user's family list, so it assumes that list holds at least
		// one Family.
		family=(Family) MyApplication.getAboutMyFamily().getList_my().get(0);
		findViewById(R.id.back_title_back_ll).setOnClickListener(this);
		findViewById(R.id.act_main_title_right_ll).setOnClickListener(this);
		upload_ll=(LinearLayout)findViewById(R.id.upload_ll);
		upload_ll.setOnClickListener(this);
		title_tv=(TextView) findViewById(R.id.act_main_title_name);
		act_guanzhuchengyuan_lv=(ListView)findViewById(R.id.act_guanzhuchengyuan_lv);
		act_main_title_right=(ImageView) findViewById(R.id.act_main_title_right);
		act_main_title_right.setBackgroundResource(R.drawable.nav_add);
		
		// The adapter must exist before either request starts, because the handler appends into
		// it.
		guanzhuAdapter=new GuanzhuAdapter();
		act_guanzhuchengyuan_lv.setAdapter(guanzhuAdapter);
		act_guanzhuchengyuan_lv.setOnItemClickListener(this);
		act_guanzhuchengyuan_lv.setOnItemLongClickListener(this);

		if (flag==1) {
			title_tv.setText("家庭成员");
			getFamily();
		}else if (flag==2) {
			title_tv.setText("家庭关注");
			getGuanzhu();
		}
		
	}
	/**
	 * Both fields are read by the adapter's getView, so initImageLoader runs in init before the
	 * adapter is attached.
	 */
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * 初始化ImageLoader
	 */
	private void initImageLoader(){
		imageLoader = ImageLoader.getInstance();
		// The later imageScaleType call replaces the earlier EXACTLY setting, and a fade of 0 ms
		// shows the image at once.
		this.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.jiating) 
			.showImageForEmptyUri(R.drawable.jiating) 
			.showImageOnFail(R.drawable.jiating) 
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(false) 
			.cacheInMemory(true)
			.displayer(new FadeInBitmapDisplayer(0)) 
			.cacheOnDisk(true) 
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.build();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ChengYuanOrGuanzhu chengYuanOrGuanzhu;
			switch (msg.what) {
			case 1:
				chengYuanOrGuanzhu = (ChengYuanOrGuanzhu) msg.obj;
				if (chengYuanOrGuanzhu != null) {
					if (chengYuanOrGuanzhu.getResult().equals("success")) {
						guanzhuAdapter.add(chengYuanOrGuanzhu.getList());
					}
				}
				break;
			case 2:
				chengYuanOrGuanzhu = (ChengYuanOrGuanzhu) msg.obj;
				if (chengYuanOrGuanzhu != null) {
					if (chengYuanOrGuanzhu.getResult().equals("success")) {
						guanzhuAdapter.add(chengYuanOrGuanzhu.getList());
					}
				}
				break;

			default:
				break;
			}
			upload_ll.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the loading bar and sends the current user id and the first family's id; the reply
	 * comes back through the handler as code 2.
	 */
	private void getGuanzhu() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family", ((Family)(MyApplication.getAboutMyFamily().getList_my().get(0))).getFamilyid());
		getDatas("familyfollow.aspx", "list", map, 2, handler, ChengYuanOrGuanzhu.class);
	}

	/**
	 * Same request shape as getGuanzhu but for members, answered as code 1.
	 */
	private void getFamily() {
		upload_ll.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("self", MyApplication.getUser_2().getUserid());
		map.put("family", ((Family)(MyApplication.getAboutMyFamily().getList_my().get(0))).getFamilyid());
		getDatas("familymember.aspx", "list", map, 1, handler, ChengYuanOrGuanzhu.class);

	}
	@Override
	public void onClickEvent(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_title_back_ll:
			finish();
			break;
		// Opens the invite screen in the same mode with request 1000; onActivityResult has no
		// branch for 1000, so returning from it does not reload the list.
		case R.id.act_main_title_right_ll:
			intent=new Intent(GuanZhuChengYuanActivity.this, YaoQingHaoYouGuanZhuActivity.class);
			intent.putExtra("2", flag);
			startActivityForResult(intent, 1000);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Rows accumulate across loads, so every reload path calls clear first; otherwise a second
	 * load would list each entry twice.
	 */
	class GuanzhuAdapter extends BaseAdapter{
		
		public ArrayList<Bean> datalist=new ArrayList<Bean>();
		public int getCount() {
			return datalist.size();
		}
		
		public void clear(){
			datalist.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * A null or empty list is ignored, so a successful reply with no entries leaves the list
		 * as it was.
		 */
		public void add(List<Bean> list){
			if(list!=null&&list.size()>0){
				datalist.addAll(list);
				notifyDataSetChanged();
			}
		}
		
		public Bean getItem(int position) {
			return datalist.get(position);
		}

		/**
		 * Ids are always 0; the click handlers look rows up by position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			H h;
			if (convertView == null) {
				h = new H();
				convertView = LayoutInflater.from(GuanZhuChengYuanActivity.this).inflate(
						R.layout.item_guanzhuchengyuan, null);
				h.img = (CircleImageView) convertView
						.findViewById(R.id.act_item_guanzhuchengyuan_img);
				h.tv = (TextView) convertView
						.findViewById(R.id.act_item_guanzhuchengyuan_tv);
				h.b_line=convertView.findViewById(R.id.b_line);
				h.c_line=convertView.findViewById(R.id.c_line);
				convertView.setTag(h);
			} else {
				h = (H) convertView.getTag();
			}
			
			// The last row shows c_line and the others b_line; with 3 rows, position 2 gets
			// c_line. Both views are set every time because recycled rows keep the old visibility.
			if(position==getCount()-1){
				h.b_line.setVisibility(View.GONE);
				h.c_line.setVisibility(View.VISIBLE);
			}else{
				h.c_line.setVisibility(View.GONE);
				h.b_line.setVisibility(View.VISIBLE);
			}
			Bean b = getItem(position);
			
			imageLoader.displayImage(b.getPortrait_200(), h.img, options);

			// The shown name is the rename when it is non-empty, else the real name.
			String n=b.getRename();
			
			if(n!=null&&!"".equals(n)){
				h.tv.setText(b.getRename());
			}else{
				h.tv.setText(b.getRealname());
			}
			return convertView;
		}

		

	}
	
	class H {
		CircleImageView img;
		TextView tv;
		View b_line,c_line;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the editor with source 5, the current rename and the row's user id; a result code
		// of 2 on request 1 triggers a reload. Returning true consumes the press so no click
		// follows.
		final Bean bean=guanzhuAdapter.getItem(position);
		Intent intent = new Intent(GuanZhuChengYuanActivity.this, SingleEditActivity.class);
		intent.putExtra("laiyuan", 5);
		intent.putExtra("tempStr", bean.getRename());
		intent.putExtra("userDe", bean.getUserid());
		startActivityForResult(intent, 1);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Bean bean=guanzhuAdapter.getItem(position);
		// In member mode, an isbaby value of "-1" opens the detail screen with the whole list; any
		// other value builds a Netable for the baby screen, which is started without a result, so
		// no reload follows it.
		if(flag==1){
			if (bean.getIsbaby().equals("-1")) {
				Intent intent=new Intent(GuanZhuChengYuanActivity.this, XiangXiXinXiActivity.class);
				intent.putExtra("2", flag);
				Bundle bundle=new Bundle();
				bundle.putSerializable("bean", bean);
				bundle.putSerializable("datalist", guanzhuAdapter.datalist);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			} else {
				Netable baNetable = new Netable();
				baNetable.setFromSelf(true);
				// Same name rule as the list row: rename if non-empty, else real name.
				if(bean.getRename()!=null&&!"".equals(bean.getRename())){
					baNetable.setPetname(bean.getRename());
				}else{
					baNetable.setPetname(bean.getRealname());
				}
				baNetable.setPortrait_200(bean.getPortrait_200());
				baNetable.setBabyid(bean.getUserid());
				baNetable.setUserid(MyApplication.getUser_2().getUserid());
				baNetable.setFamilyid(((Family)(MyApplication.getAboutMyFamily().getList_my().get(0))).getFamilyid());
				Intent intent = new Intent(GuanZhuChengYuanActivity.this,BabyDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("baby", baNetable);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(flag==2){
			// Follower mode opens the same detail screen but without the full list.
			Intent intent=new Intent(GuanZhuChengYuanActivity.this, XiangXiXinXiActivity.class);
			intent.putExtra("2", flag);
			Bundle bundle=new Bundle();
			bundle.putSerializable("bean", bean);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
		
	}

	
	/**
	 * Request 1 returning 2 (rename editor) or request 2 returning 4 (detail screen) clears the
	 * adapter and reloads whichever mode is active.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 2) {
				if(flag==1){
					guanzhuAdapter.clear();
					getFamily();
				}else if(flag==2){
					guanzhuAdapter.clear();
					getGuanzhu();
				}
			}
		}
		if (requestCode == 2) {
			if (resultCode == 4) {
				if(flag==1){
					guanzhuAdapter.clear();
					getFamily();
				}else if(flag==2){
					guanzhuAdapter.clear();
					getGuanzhu();
				}
			}
		}
	}
	
}
