/*
 * Keeps string-keyed configuration in a local database table, read through a static in-memory
 * cache of parsed values. Loading the class creates the singleton, whose constructor imports the
 * bundled configs.json asset when the table is empty or the stored version is below
 * CONFIG_JSON_VERSION. Readers check the cache first, then load the row and parse its JSON with
 * Gson, caching the result. update writes rows and evicts their cache entries, and
 * getConfigFromServer applies a server response on a background thread and records the returned
 * version.
 */
package com.zenbetra.taste;

import android.text.TextUtils;
import android.util.Log;

import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.app.model.OrderCashBack;
import com.zenbetra.taste.app.model.OrderSharedBreak;
import com.zenbetra.taste.components.datebase.DataBaseHelper;
import com.zenbetra.taste.components.datebase.model.ConfigModel;
import com.zenbetra.taste.components.rpc.http.model.HDConfig;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.app.model.discovery.HotArea;
import com.zenbetra.taste.app.model.discovery.HotTag;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager {

	/**
	 * Preference key for the last applied config version; it is both sent to the server and
	 * compared with CONFIG_JSON_VERSION at startup.
	 */
	private static final String KEY_CONFIG_VERSION = "configVersion";
	/**
	 * Version of the bundled configs.json; a stored version below this makes the constructor
	 * re-import the asset.
	 */
	private static final long CONFIG_JSON_VERSION = 570176L;

	private static ConfigManager _instance;
	public static synchronized ConfigManager get() {
		return _instance;
	}
	/**
	 * Shared cache whose values differ in type by accessor: String, Map, List or a Gson-typed
	 * object. A key should always be read through the same accessor kind, because each accessor
	 * casts the cached value and a mismatch throws ClassCastException.
	 */
	private static Map<String, Object> configs = new HashMap<>();
	static {
		// Runs once at class load, so the constructor's database query and asset read happen on
		// whichever thread first touches ConfigManager.
		_instance = new ConfigManager();
	}

	private ConfigManager() {
		// noData also reports true when counting fails with SQLException, which triggers seeding.
		boolean empty = noData();
		long startTime =  System.currentTimeMillis();
		// Seed the database from the bundled configs when it is empty or older than the bundled version
		if (empty || TSharedPreferences.getDataVersion(TApplication.getContext(), KEY_CONFIG_VERSION) < CONFIG_JSON_VERSION) {
			InputStream in = null;
			try {
				in = TApplication.getContext().getAssets().open("configs.json");

				// available() is taken as the whole asset size, and the loop below fills the
				// buffer until that many bytes arrive or read reports end of stream; e.g. size
				// 1000 and a first read of 600 leaves offset 600, so the next read asks for 400.
				int size = in.available();
				if (size > 0) {
					byte[] buffer = new byte[size];
					int offset = 0;
					int read;
					while (offset < size && (read = in.read(buffer, offset, size - offset)) > 0) {
						offset += read;
					}
					String allConfig = new String(buffer, "UTF-8");
					if (!TextUtils.isEmpty(allConfig)) {
						Gson gson = new Gson();
		                HDConfig config = gson.fromJson(allConfig, HDConfig.class);
		                // Writes every top-level entry of the asset's config object as a row,
		                // replacing rows with the same key.
		                update(config.getConfig());
					}
				}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    } finally {
		    	if (in != null) {
		    		try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
		    }
			Log.i("ConfigManager", "init 花费时间:" + (System.currentTimeMillis() - startTime));
		}
	}
	/**
	 * Unchecked cast of the cached value to T. A missing row returns null and caches nothing, so
	 * each later call queries again. Malformed stored JSON makes Gson throw, which is why several
	 * typed helpers below wrap this call.
	 */
	public synchronized <T> T get(String key, TypeToken<T> typeToken) {
		T config = (T) configs.get(key);
		if (config == null) {
			ConfigModel configModel = getFromDB(key);
			if (configModel != null) {
				String value = configModel.getValue();
				Gson gson = new Gson();
				config = gson.fromJson(value, typeToken.getType());
				configs.put(key, config);
			}
		}

		return config;
	}

	/**
	 * An empty or null cached value triggers a database read. A missing row caches "", which is
	 * itself empty, so a missing key is looked up in the database on every call.
	 */
	public synchronized String get(String key) {
		String config = (String) configs.get(key);
		if (TextUtils.isEmpty(config)) {
			ConfigModel configModel = getFromDB(key);
			if (configModel == null) {
				config = "";
			} else {
				config = configModel.getValue();
			}
			configs.put(key, config);
		}

		return config;
	}
	/**
	 * A missing row caches an empty HashMap. Gson maps JSON numbers in Object-typed values to
	 * Double, so {"a":1} yields a = 1.0.
	 */
	public synchronized Map<String, Object> getMap(String key) {
		Map<String, Object> config = (Map<String, Object>) configs.get(key);
		if (config == null) {
			ConfigModel configModel = getFromDB(key);
			if (configModel == null) {
				config = new HashMap<String, Object>();
			} else {
				String value = configModel.getValue();
				Gson gson = new Gson();
				Type type = new TypeToken<HashMap<String,Object>>(){}.getType();
				config = gson.fromJson(value, type);
			}
			configs.put(key, config);
		}

		return config;
	}

	/**
	 * Same cache-then-database flow as getMap, but expects a JSON array of objects; a missing row
	 * caches an empty ArrayList.
	 */
	public synchronized List<Map<String, Object>> getArray(String key) {
		List<Map<String, Object>> config = (List<Map<String, Object>>) configs.get(key);
		if (config == null) {
			ConfigModel configModel = getFromDB(key);
			if (configModel == null) {
				config = new ArrayList<Map<String, Object>>();
			} else {
				String value = configModel.getValue();
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType();
				config = gson.fromJson(value, type);
			}
			configs.put(key, config);
		}
		return config;
	}

	/**
	 * Returns null both when no row has this key and when the query fails, so callers cannot tell
	 * the two apart.
	 */
	private ConfigModel getFromDB(String key) {
		ConfigModel configModel = null;
		try {
			configModel = DataBaseHelper.getInstance().getConfigDao().queryForId(key);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return configModel;
	}

	private boolean noData() {
		boolean isEmpty = true;
		try {
			isEmpty = DataBaseHelper.getInstance().getConfigDao().countOf() == 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isEmpty;
	}
	/**
	 * Synchronized with the readers, so a read never sees a half-applied entry. Primitives are
	 * stored as bare text, so "1" is kept as 1 without quotes, which is what isConfigOn compares
	 * against; objects and arrays are stored as JSON text. For example,
	 * {"DAREN_MENU":"1","HOT_TAGS":[…]} gives rows "1" and "[…]". JsonNull is not a JsonPrimitive,
	 * so it is stored as the text null.
	 */
	public synchronized void update(JsonObject json) {
		if (json == null) return;
		Gson gson = new Gson();
		for (Map.Entry<String, JsonElement> config : json.entrySet()) {
			String key = config.getKey();
			JsonElement element = config.getValue();
			ConfigModel configModel = new ConfigModel();
			configModel.setId(key);
			if (element instanceof JsonPrimitive) {
				configModel.setValue(element.getAsString());
			} else {
				configModel.setValue(gson.toJson(element));
			}
			try {
				DataBaseHelper.getInstance().getConfigDao().createOrUpdate(configModel);
				// Evicted only after a successful write, so the next read reparses the new row; a
				// row that fails to write keeps its old cached value.
				configs.remove(key);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	public void getConfigFromServer() {
		getConfigFromServer(null);
	}
	/**
	 * Runs the request on a new thread, so the caller returns at once. The listener is invoked on
	 * that background thread, not the caller's.
	 */
	public void getConfigFromServer(final UpdateListener listener) {
		Thread getConfigThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the currently stored version so the server can reply relative to it.
				String url = UrlManager.getConfigs(TSharedPreferences.getDataVersion(TApplication.getContext(), KEY_CONFIG_VERSION) + "");
				String config = SyncHttpUtil.executeHttpGet(url, UrlManager.getDefaultHttpHeader());
				
				System.out.println("url:" + url);
				System.out.println("config:" + config);
				if (config != null) {
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<HDData<HDConfig>>(){}.getType();
						HDData<HDConfig> data = gson.fromJson(config, type);
						// Only a response with code 0 and a data body is applied. The version is
						// saved after the rows are written, so a crash between the two steps
						// leaves the old version and the next request asks again.
						if (data.getCode() == 0 && data.getData() != null) {
							update(data.getData().getConfig());
							TSharedPreferences.setDataVersion(TApplication.getContext(), KEY_CONFIG_VERSION, data.getData().getConfigVersion());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached on success, on a null response and after a parse failure alike, so the
				// listener signals completion rather than success.
				if (listener != null) listener.afterUpdate();
			}
		});
		getConfigThread.start();

	}
	public boolean isNearbyOn() {
		return isConfigOn(Keys.SHOW_NEAR_GOODS_SEARCH);
	}
	public boolean isSieveOn() {
		return isConfigOn(Keys.SHOW_TAGS_GOODS_SEARCH);
	}
	public boolean isVipOn() {
		return isConfigOn(Keys.DAREN_MENU);
	}
	/**
	 * On only when the stored text is exactly "1"; a missing key reads as "" and gives false.
	 */
	public boolean isConfigOn(String key) {
		String vipMenu = get(key);
		return TextUtils.equals(vipMenu, "1");
	}
	/**
	 * Any parse failure is swallowed and gives null; a missing key also gives null.
	 */
	public List<HotTag> getHotTagLis() {
		List<HotTag> hotTags = null;
		try {
			hotTags = get(Keys.HOT_TAGS, new TypeToken<List<HotTag>>(){});
		}catch (Exception e){}
		return hotTags;
	}
	public List<HotArea> getHotAreaList() {
		List<HotArea> hotAreas = null;
		try {
			hotAreas = get(Keys.HOT_AREAS, new TypeToken<List<HotArea>>(){});
		}catch (Exception e){}
		return hotAreas;
	}
	/**
	 * The value is read as raw JSON text and parsed here. A missing key yields "", which Gson
	 * parses to null, and parse errors are swallowed, so callers must handle null.
	 */
	public OrderSharedBreak getOrderSharedBreak() {
		OrderSharedBreak orderSharedBreak = null;
		try {
			String orderShareBreak = get(Keys.ORDER_SHARE_BREAK_PRICE);
			orderSharedBreak = new Gson().fromJson(orderShareBreak, new TypeToken<OrderSharedBreak>(){}.getType());
		}catch (Exception e){}
		return orderSharedBreak;
	}

	public OrderCashBack getOrderCashBack() {
		OrderCashBack orderCashBack = null;
		try {
			String orderCash = get(Keys.ORDER_CASH_BACK);
			orderCashBack = new Gson().fromJson(orderCash, new TypeToken<OrderCashBack>(){}.getType());
		}catch (Exception e){}
		return orderCashBack;
	}

	/**
	 * No exception handling here, so malformed stored JSON propagates to the caller; a missing key
	 * returns null.
	 */
	public Map<String, Scenes> getScenesMap() {
		TypeToken<Map<String, Scenes>> typeToken = new TypeToken<Map<String, Scenes>>() {};
		return get(Keys.AI_SCENE, typeToken);
	}

	public List<City> getCityList() {
		TypeToken<List<City>> typeToken = new TypeToken<List<City>>() {};
		return get(Keys.VALID_CITY_LIST, typeToken);
	}

	/**
	 * Keys cities by id; with duplicate ids the later city in the list wins, and a missing or
	 * empty list gives an empty map.
	 */
	public Map<String, City> getCityMap() {
		Map<String, City> cityResult = new HashMap<>();
		List<City> cityList = getCityList();
		if (cityList != null && !cityList.isEmpty()) {
			for (City city : cityList) {
				cityResult.put(city.getId(), city);
			}
		}
		return cityResult;
	}

	/**
	 * True only when streetId matches an entry of the configured list; TextUtils.equals treats two
	 * nulls as equal, so a null entry matches a null streetId.
	 */
	public boolean nearBenefits(String  streetId) {
		TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {};
		List<String> streetIdList = get(Keys.HOME_LISTNEAR_ALL_OPEN_CITY,typeToken);
		if (streetIdList != null && !streetIdList.isEmpty()) {
			for (String id : streetIdList) {
				if (TextUtils.equals(streetId, id)) {
					return  true;
				}
			}
		}
		return  false;
	}

	/**
	 * Callback from getConfigFromServer, invoked on its worker thread once the attempt ends.
	 */
	public interface UpdateListener {
		void afterUpdate();
	}

	/**
	 * Row ids of the config table; each constant is the key string passed to the accessors above.
	 */
	public static class Keys {
		public static final String VALID_CITY_LIST = "VALID_CITY_LIST";
		public static final String HOT_TAGS = "HOT_TAGS";
		public static final String HOT_AREAS = "HOT_AREAS";
		public static final String HOT_ARTICLES = "HOT_ARTICLES";

		public static final String USER_TAGS_INTEREST = "USER_TAGS_INTEREST";
		public static final String USER_TAGS_TASTE = "USER_TAGS_TASTE";
		
		/**
		 * 达人菜单开关
		 */
		public final static String DAREN_MENU = "DAREN_MENU";
		/** 是否显示我的钱包菜单开关*/
		public final static String SHOW_MY_WALLET = "SHOW_MY_WALLET";

		public final static String ANDROID_WEIXIN_SWITCH = "ANDROID_WEIXIN_SWITCH";
		public final static String ANDROID_WEIBO_SWITCH = "ANDROID_WEIBO_SWITCH";
		public final static String ANDROID_QQ_SWITCH = "ANDROID_QQ_SWITCH";
		public final static String OPENPLATFORM_LOGIN_SWITCH = "OPENPLATFORM_LOGIN_SWITCH";

		/**
		 * APP热更新地址
		 */
		public static final String ANDROID_HOTFIX_PATCH_ = "ANDROID_HOTFIX_PATCH_";

		/** 搜索开关 */
		public final static String SHOW_NEAR_GOODS_SEARCH = "SHOW_NEAR_GOODS_SEARCH";
		public final static String SHOW_TAGS_GOODS_SEARCH = "SHOW_TAGS_GOODS_SEARCH";
		public final static String SHOW_HOT_TAGS = "SHOW_HOT_TAGS";
		public final static String SHOW_HOT_AREAS = "SHOW_HOT_AREAS";
		public final static String SCENE_SUGGEST = "SCENE_SUGGEST";
		public final static String AI_SCENE = "AI_SCENE";
		/** 图片是否支持WebP格式开关 */
		public final static String IMAGE_WEBP_FORMAT_SUPPORT = "IMAGE_WEBP_FORMAT_SUPPORT";

		public final static String GOODS_SURPLUS_COUNT_TO_DISPLAY = "GOODS_SURPLUS_COUNT_TO_DISPLAY";
		/** 每个标签类型的标签个数 */
		public final static String GOODS_TAGS_PER_TYPE = "GOODS_TAGS_PER_TYPE";
		/** 定位权限开关 */
		public final static String ANDROID_LOCATION_AUTHORITY = "ANDROID_LOCATION_AUTHORITY";
		/**
		 * Switch values as stored after update turns a primitive into bare text; isConfigOn
		 * compares against the same "1".
		 */
		public final static String KEY_SWICHE_OFF = "0";
		public final static String KEY_SWICHE_ON = "1";
		public final static String AD_FEED_BANNER = "AD_FEED_BANNER_2.0";

		public final static String ORDER_SHARE_BREAK_PRICE = "ORDER_SHARE_BREAK_PRICE";
		public final static String ORDER_CASH_BACK = "ORDER_CASH_BACK";

		public final static String MSG_DETAILTRIP_EMPTY_WITH_MORNING_MIDNIGHT_NIGHT = "MSG_DETAILTRIP_EMPTY_WITH_MORNING_MIDNIGHT_NIGHT";
		public final static String MSG_DETAILTRIP_EMPTY_WITH_LUNCH_SUPPER = "MSG_DETAILTRIP_EMPTY_WITH_LUNCH_SUPPER";
		public final static String MSG_DETAILTRIP_EMPTY_WITH_DATA_NULL = "MSG_DETAILTRIP_EMPTY_WITH_DATA_NULL";
		public final static String MSG_PROFILE_MINE_NO_TRIP_DATA = "MSG_PROFILE_MINE_NO_TRIP_DATA";
		public final static String MSG_PROFILE_MINE_NO_LIKED_PLAY = "MSG_PROFILE_MINE_NO_LIKED_PLAY";
		public final static String MSG_PROFILE_MINE_NO_LIKED_ARTICLES = "MSG_PROFILE_MINE_NO_LIKED_ARTICLES"; //达人得到喜欢文章列表为空
		public final static String MSG_PROFILE_MINE_LIKE_ARTICLES_NODATA = "MSG_PROFILE_MINE_LIKE_ARTICLES_NODATA"; //文章我最喜欢，点击进去，得到文章列表为空时给出的语句

		public final static String MSG_ORDER_SHARE_BREAK = "MSG_ORDER_SHARE_BREAK";
		public final static String MSG_ORDER_SHARE_BREAK_BUTTON = "MSG_ORDER_SHARE_BREAK_BUTTON";
		public final static String MSG_REFUND_TITLE = "MSG_REFUND_TITLE";
		public final static String MSG_REFUND_BUTTON = "MSG_REFUND_BUTTON";
		public final static String MSG_REFUND_CONTENT = "MSG_REFUND_CONTENT";
		public final static String MSG_ORDER_SHARE_BREAK_HINT = "MSG_ORDER_SHARE_BREAK_HINT";

		public final static String MSG_ORDER_CASH_BACK_TITLE = "MSG_ORDER_CASH_BACK_TITLE";
		public final static String MSG_ORDER_CASH_BACK_CONTENT = "MSG_ORDER_CASH_BACK_CONTENT";
		public final static String MSG_ORDER_CASH_BACK_BUTTON = "MSG_ORDER_CASH_BACK_BUTTON";

		public final static String MSG_ORDER_RED_TITLE = "MSG_ORDER_RED_TITLE";
		public final static String MSG_ORDER_RED_CONTENT = "MSG_ORDER_RED_CONTENT";
		public final static String MSG_ORDER_RED_BUTTON = "MSG_ORDER_RED_BUTTON";

		public final static String MSG_ORDER_SHARE_COUPONS_TITLE = "MSG_ORDER_SHARE_COUPONS_TITLE";
		public final static String MSG_ORDER_SHARE_COUPONS_CONTENT = "MSG_ORDER_SHARE_COUPONS_CONTENT";
		public final static String MSG_ORDER_SHARE_COUPONS_BUTTON = "MSG_ORDER_SHARE_COUPONS_BUTTON";

		public final static String MSG_HOMELIST_NODATA = "MSG_HOMELIST_NODATA";
		public final static String MSG_HOMELIST_NOOPENCITY = "MSG_HOMELIST_NOOPENCITY";
		public final static String MSG_THISTIME_NODATA_BUTTON_TITLE = "MSG_THISTIME_NODATA_BUTTON_TITLE";
		public final static String MSG_HOME_THISTIME_NODATA = "MSG_HOME_THISTIME_NODATA";
		public final static String MSG_HOME_FOOTERVIEW_TITLE = "MSG_HOME_FOOTERVIEW_TITLE";
		public final static String MSG_HOME_LOADDINGVIEW_TITLE = "MSG_HOME_LOADDINGVIEW_TITLE";
		public final static String MSG_TRIP_LOADDINGVIEW_TITLE = "MSG_TRIP_LOADDINGVIEW_TITLE";
		public final static String MSG_COMMON_NO_WIFI = "MSG_COMMON_NO_WIFI";
		public final static String MSG_HOMELIST_NO_OPEN_LOCATION = "MSG_HOMELIST_NO_OPEN_LOCATION";
		public final static String MSG_INVITE_CODE_ABOVE = "MSG_INVITE_CODE_ABOVE";
		public final static String MSG_INVITE_CODE_UNDER = "MSG_INVITE_CODE_UNDER";
		public final static String MSG_ALLOC_GPS_GETLOCATION_DETAIL = "MSG_ALLOC_GPS_GETLOCATION_DETAIL";
		public final static String MSG_DAREN_APP_TITLE = "MSG_DAREN_APP_TITLE";

		public final static String SHARE_APP_TITLE = "SHARE_APP_TITLE";
		public final static String SHARE_APP_DESCRIPTION = "SHARE_APP_DESCRIPTION";
		public final static String SHARE_APP_URL = "SHARE_APP_URL";
		public final static String SHARE_APP_THUMB = "SHARE_APP_THUMB";

		public final static String SHARE_INVITE_TITLE = "SHARE_INVITE_TITLE";
		public final static String SHARE_INVITE_DESC = "SHARE_INVITE_DESC";
		public final static String SHARE_ORDER_TITLE = "SHARE_ORDER_TITLE";
		public final static String SHARE_ORDER_DESC = "SHARE_ORDER_DESC";

		/** 首页附近全部开放的城市列表 */
		public final static String HOME_LISTNEAR_ALL_OPEN_CITY = "HOME_LISTNEAR_ALL_OPEN_CITY";

	}

	/**
	 * Filled by Gson through its fields, since it has no setters or constructor; it is the value
	 * type of the AI_SCENE map.
	 */
	public static class Scenes {
		private String id;
		private String name;
		private List<Scene> scenes;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<Scene> getScenes() {
			return scenes;
		}
	}

	/**
	 * One entry of a Scenes list, likewise filled by Gson through its fields.
	 */
	public static class Scene {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
