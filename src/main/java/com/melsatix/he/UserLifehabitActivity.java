/*
 * Shows one profile's lifestyle answers, taken from a serialized Netable passed under the "result"
 * extra, as a list of rows with a visibility setting on top. init copies each answer into a public
 * static String, and onResume writes those statics into the row TextViews, so any code that
 * assigns them before this page comes back to the front has its value shown. When the Netable
 * marks the profile as the viewer's own, each row opens a picker activity seeded with its current
 * value. Otherwise the arrow icons and the visibility row are hidden and only the back button
 * responds. onCreate must run init before setListener, because the listeners depend on isFromSelf
 * and on the views that init finds.
 */
package com.melsatix.he;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatix.he.entities.Netable;
import com.melsatix.he.net.NetConnection;

/**
 * 生活习惯页面
 * 
 */
public class UserLifehabitActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout back_ll;
	private LinearLayout kj_ll;
	private RelativeLayout right_ll; 
	private RelativeLayout cy_rl,yj_rl,dl_rl,zjj_rl,zx_rl,sj_rl,xf_rl,jw_rl,cw_rl,zjs_rl,zy_rl;
	private TextView title_tv;
	private TextView cy_tv,yj_tv,dl_tv,zjj_tv,zx_tv,sj_tv,xf_tv,jw_tv,cw_tv,zjs_tv,zy_tv,visible_tv;
	View line1, line2;
	private Netable result = new Netable();
	private Handler mHandler = new Handler();
	private Dialog mAlertDialog = null;
	private Intent intent = null;
	private NetConnection conn;
	/**
	 * The profile received from the launching intent; init replaces this placeholder with the
	 * extra, and every row value and the isFromSelf flag come from it.
	 */
	private Netable atrr = new Netable();
	private ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,iv10,iv11;
	/**
	 * Display label for who may see this section, derived from life_open in init; it is also
	 * handed to the visibility picker.
	 */
	public static String visible = "";
	/**
	 * One display string per row, filled in init and written to the matching TextView in onResume;
	 * being static, they outlive this activity instance and are shared by every instance of it.
	 */
	public static String chouyan = "";
	public static String yinjiu = "";
	public static String duanlian = "";
	public static String zongjiao = "";
	public static String zuoxi = "";
	public static String shejiao = "";
	public static String xiaofei = "";
	public static String jiawu = "";
	public static String chongwu = "";
	public static String zuojia = "";
	public static String zhiye = "";
	/**
	 * True only when the profile belongs to the viewer; it decides both which views init hides and
	 * which rows get click listeners in setListener.
	 */
	boolean isFromSelf = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userlifehabit);
        init();
        setListener();
    }

    /**
     * Runs after onCreate and again each time the page returns from a picker, rewriting all twelve
     * labels from the statics rather than from atrr.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	visible_tv.setText(visible);
		cy_tv.setText(chouyan);
		yj_tv.setText(yinjiu);
		dl_tv.setText(duanlian);
		zjj_tv.setText(zongjiao);
		zx_tv.setText(zuoxi);
		sj_tv.setText(shejiao);
		xf_tv.setText(xiaofei);
		jw_tv.setText(jiawu);
		cw_tv.setText(chongwu);
		zjs_tv.setText(zuojia);
		zy_tv.setText(zhiye);
    }
    private void init(){
    	// The intent must carry extras with a Serializable Netable under "result"; the chained
    	// calls assume both exist, and the code below assumes getLife_profile() is non-null.
    	atrr = (Netable) getIntent().getExtras().getSerializable("result");
    	isFromSelf = atrr.isFromSelf();
    	iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv5 = (ImageView) findViewById(R.id.iv5);
		iv6 = (ImageView) findViewById(R.id.iv6);
		iv7 = (ImageView) findViewById(R.id.iv7);
		iv8 = (ImageView) findViewById(R.id.iv8);
		iv9 = (ImageView) findViewById(R.id.iv9);
		iv10 = (ImageView) findViewById(R.id.iv10);
		iv11 = (ImageView) findViewById(R.id.iv11);
    	cy_tv = (TextView) findViewById(R.id.cy_tv);
    	yj_tv = (TextView) findViewById(R.id.yj_tv);
    	dl_tv = (TextView) findViewById(R.id.dl_tv);
    	zjj_tv = (TextView) findViewById(R.id.zjj_tv);
    	zx_tv = (TextView) findViewById(R.id.zx_tv);
    	sj_tv = (TextView) findViewById(R.id.sj_tv);
    	xf_tv = (TextView) findViewById(R.id.xf_tv);
    	jw_tv = (TextView) findViewById(R.id.jw_tv);
    	cw_tv = (TextView) findViewById(R.id.cw_tv);
    	zjs_tv = (TextView) findViewById(R.id.zjs_tv);
    	zy_tv = (TextView) findViewById(R.id.zy_tv);
    	cy_rl = (RelativeLayout) findViewById(R.id.cy_rl);
    	yj_rl = (RelativeLayout) findViewById(R.id.yj_rl);
    	dl_rl = (RelativeLayout) findViewById(R.id.dl_rl);
    	zjj_rl = (RelativeLayout) findViewById(R.id.zjj_rl);
    	zx_rl = (RelativeLayout) findViewById(R.id.zx_rl);
    	sj_rl = (RelativeLayout) findViewById(R.id.sj_rl);
    	xf_rl = (RelativeLayout) findViewById(R.id.xf_rl);
    	jw_rl = (RelativeLayout) findViewById(R.id.jw_rl);
    	cw_rl = (RelativeLayout) findViewById(R.id.cw_rl);
    	zjs_rl = (RelativeLayout) findViewById(R.id.zjs_rl);
    	zy_rl = (RelativeLayout) findViewById(R.id.zy_rl);
    	visible_tv = (TextView) findViewById(R.id.visible_tv);
    	title_tv = (TextView) findViewById(R.id.title_tv);
    	back_ll = (LinearLayout) findViewById(R.id.back_ll);
    	right_ll = (RelativeLayout) findViewById(R.id.right_ll);
    	kj_ll = (LinearLayout) findViewById(R.id.kj_ll);
    	line1 = findViewById(R.id.line1);
    	line2 = findViewById(R.id.line2);

    	conn = NetConnection.getInstanse();
    	title_tv.setText("生活习惯");
    	right_ll.setVisibility(View.GONE);
    	
    	// Maps the life_open code to a label: "0" gives 自己, "1" gives 家人, "2" gives 客人. Any other
    	// code, null included, leaves visible holding whatever the static last held, possibly from
    	// an earlier profile.
    	if("1".equals(atrr.getLife_open())){
    		visible = "家人";
    	}else if("0".equals(atrr.getLife_open())){
    		visible = "自己";
    	}else if("2".equals(atrr.getLife_open())){
    		visible= "客人";
    	}
		chouyan = atrr.getLife_profile().getSmoking();
		yinjiu = atrr.getLife_profile().getDrinking();
		duanlian = atrr.getLife_profile().getExercise();
		zongjiao = atrr.getLife_profile().getReligion();
		zuoxi = atrr.getLife_profile().getResting();
		shejiao = atrr.getLife_profile().getSocial();
		xiaofei = atrr.getLife_profile().getConsume();
		jiawu = atrr.getLife_profile().getHousework();
		chongwu = atrr.getLife_profile().getPet();
		zuojia = atrr.getLife_profile().getCar();
		zhiye = atrr.getLife_profile().getOccupation();
		
		// For another user's profile, the visibility row, its two divider lines and all eleven row
		// arrows are hidden so the rows read as plain text; setListener matches this by not making
		// them clickable.
		if(!isFromSelf){
			kj_ll.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.GONE);
			iv5.setVisibility(View.GONE);
			iv6.setVisibility(View.GONE);
			iv7.setVisibility(View.GONE);
			iv8.setVisibility(View.GONE);
			iv9.setVisibility(View.GONE);
			iv10.setVisibility(View.GONE);
			iv11.setVisibility(View.GONE);
		}
    }
    
    
    /**
     * The back button is wired in both modes; the eleven rows and the visibility row are wired
     * only when isFromSelf is true.
     */
    private void setListener(){
    	back_ll.setOnClickListener(this);
    	if(isFromSelf){
	    	cy_rl.setOnClickListener(this);
	    	yj_rl.setOnClickListener(this);
	    	dl_rl.setOnClickListener(this);
	    	zjj_rl.setOnClickListener(this);
	    	zx_rl.setOnClickListener(this);
	    	sj_rl.setOnClickListener(this);
	    	xf_rl.setOnClickListener(this);
	    	jw_rl.setOnClickListener(this);
	    	cw_rl.setOnClickListener(this);
	    	zjs_rl.setOnClickListener(this);
	    	zy_rl.setOnClickListener(this);
	    	kj_ll.setOnClickListener(this);
    	}
    }

	
	@Override
	public void onClick(View v) {
		// Shared intent for most rows: UserRadioActivity gets the field key as a String "action"
		// and the current value as "tempStr". For example, tapping cy_rl sends action "smoking"
		// with tempStr set to chouyan.
		Intent i = new Intent();
		i.setClass(this, UserRadioActivity.class);
		switch(v.getId()){
			case R.id.kj_ll:		//可见
				// The visibility picker takes the current label as "cont" and an int "action" of
				// 2, unlike the String action used for the other rows.
				Intent i_xg = new Intent();
				i_xg.setClass(this, UserVisibleActivity.class);
				i_xg.putExtra("cont", visible);
				i_xg.putExtra("action", 2);
				this.startActivity(i_xg);
				break;
			case R.id.cy_rl:			//抽烟
				i.putExtra("action", "smoking");
				i.putExtra("tempStr", chouyan);
				this.startActivity(i);
				break;
			case R.id.yj_rl:			//饮酒
				i.putExtra("action", "drinking");
				i.putExtra("tempStr", yinjiu);
				this.startActivity(i);
				break;
			case R.id.dl_rl:			//锻炼
				i.putExtra("action", "exercise");
				i.putExtra("tempStr", duanlian);
				this.startActivity(i);
				break;
			case R.id.zjj_rl:			//宗教
				i.putExtra("action", "religion");
				i.putExtra("tempStr", zongjiao);
				this.startActivity(i);
				break;
			case R.id.zx_rl:			//坐息
				i.putExtra("action", "resting");
				i.putExtra("tempStr", zuoxi);
				this.startActivity(i);
				break;
			case R.id.sj_rl:			//社交
				i.putExtra("action", "social");
				i.putExtra("tempStr", shejiao);
				this.startActivity(i);
				break;
			case R.id.xf_rl:			//消费
				i.putExtra("action", "consume");
				i.putExtra("tempStr", xiaofei);
				this.startActivity(i);
				break;
			case R.id.jw_rl:		//家务
				i.putExtra("action", "housework");
				i.putExtra("tempStr", jiawu);
				this.startActivity(i);
				break;
			case R.id.cw_rl:		//宠物
				i.putExtra("action", "pet");
				i.putExtra("tempStr", chongwu);
				this.startActivity(i);
				break;
			case R.id.zjs_rl:		//座驾
				// The car row opens its own activity with an int action of 1 and does not pass the
				// current zuojia value.
				Intent i_car = new Intent();
				i_car.setClass(this, UserRadioCarActivity.class);
				i_car.putExtra("action", 1);
				this.startActivity(i_car);
				break;
			case R.id.zy_rl:			//职业
				i.putExtra("action", "occupation");
				i.putExtra("tempStr", zhiye);
				this.startActivity(i);
				break;
			case R.id.back_ll: 		//返回键
				finish();
				break;
			default:break;
		}
	}

}
