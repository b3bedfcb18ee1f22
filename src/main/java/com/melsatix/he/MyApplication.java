package com.melsatix.he;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.Poi;
import com.baidu.mapapi.search.core.PoiInfo;
import com.igexin.sdk.PushManager;
import com.melsatix.he.entities.AboutMyFamily;
import com.melsatix.he.entities.User;
import com.melsatix.he.utils.ISharedPref;
import com.melsatix.he.utils.JsonUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用: 登录用户与家庭(本地 "user" / "user_family" 的json), 定位结果, 图片加载器, 推送, 一组可一起关闭的界面
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 缓存的用户与家庭; 置null后下次从本地配置重新读取 */
	public static User user;
	public static AboutMyFamily aboutMyFamily;
	private static String userJson, familyJson, alias;

	/** 定位结果, 由 mLocationClient 的监听填写 */
	public static String locationCity = "";
	public static double latitude, longitude;
	public static ArrayList<PoiInfo> poiList = new ArrayList<PoiInfo>();
	public LocationClient mLocationClient;

	/** addActivity 登记的界面, exit() 一起关闭 */
	private static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build());
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		PushManager.getInstance().initialize(this);
		getUser_2(); // 已登录时绑定推送别名
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	public static MyApplication getApplication() {
		return instance;
	}

	/**
	 * 当前登录用户, 未登录(无值或 "default")为null. 本地json变了才重新解析, 换了用户就把其id绑定为推送别名
	 */
	public static synchronized User getUser_2() {
		String json = ISharedPref.getPref(instance).getStringValue("user");
		if (json == null || "default".equals(json)) {
			user = null;
			alias = null; // 退出时别名已解绑
		} else if (user == null || !json.equals(userJson)) {
			user = parse(User.class, json);
			if (user != null && user.getUserid() != null && !user.getUserid().equals(alias)) {
				alias = user.getUserid();
				PushManager.getInstance().bindAlias(instance, alias);
			}
		}
		userJson = json;
		return user;
	}

	/** 当前用户的家庭列表, 无(无值或 "default")为null */
	public static synchronized AboutMyFamily getAboutMyFamily() {
		String json = ISharedPref.getPref(instance).getStringValue("user_family");
		if (json == null || "default".equals(json)) {
			aboutMyFamily = null;
		} else if (aboutMyFamily == null || !json.equals(familyJson)) {
			aboutMyFamily = parse(AboutMyFamily.class, json);
		}
		familyJson = json;
		return aboutMyFamily;
	}

	/** 坏的json当作没有 */
	private static <T> T parse(Class<T> clazz, String json) {
		try {
			return JsonUtils.json2Obj(clazz, json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭 addActivity 登记过的界面 */
	public static void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** 定位回调: 经纬度, 城市, 周边地点 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (location.getCity() != null) {
				locationCity = location.getCity();
			}
			if (location.getPoiList() != null) {
				ArrayList<PoiInfo> list = new ArrayList<PoiInfo>();
				for (Poi poi : location.getPoiList()) {
					PoiInfo info = new PoiInfo();
					info.name = poi.getName();
					info.address = poi.getAddr();
					list.add(info);
				}
				poiList = list;
			}
		}
	}
}
