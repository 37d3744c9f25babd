/*
 * Caches per-city configuration values that are stored as database rows keyed by cityId + "_" +
 * key. When the table is empty, the singleton constructor seeds it for the default city from the
 * bundled city_configs.json asset. getConfigFromServer fetches newer values on a background thread
 * and passes them to update, which writes the rows and evicts the matching cache entries. The get
 * and getArray methods read the in-memory map first, then the database, parsing JSON with Gson
 * where a type is given, and cache what they find.
 */
package com.zenbetra.taste;

import android.content.Context;
import android.text.TextUtils;

import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.components.datebase.DataBaseHelper;
import com.zenbetra.taste.components.datebase.model.CityConfigModel;
import com.zenbetra.taste.components.rpc.http.model.HDCityConfig;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDWholeCityPage;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityConfigManager {

	public static class Keys {
		public static final String AREA = "AREA";
		/**
		 * 所有城市列表
		 */
		public static final String ALL_CITY = "ALL_CITY";

		public static final String ADS = "ADS";

		/**
		 * 天气
		 */
		public static final String WEATHER_NOW = "WEATHER_NOW";
		
		/**
		 * 最热旅游
		 */
		public static final String HOT_TRAVEL_LIST = "HOT_TRAVEL_LIST";
	}

	/**
	 * Holds raw strings or Gson-parsed objects for each key, depending on which getter filled the
	 * key.
	 */
	private static Map<String, Object> configs = Collections.synchronizedMap(new HashMap<String, Object>());


	/**
	 * Created eagerly, so the seeding in the constructor runs when the class is first initialised.
	 */
	private static CityConfigManager _instance = new CityConfigManager();

	public static synchronized CityConfigManager get() {
		return _instance;
	}

	private CityConfigManager() {
		// Seeds when the table has no rows, and also when counting fails, because noData treats a
		// database error as empty.
		if (noData()) {
			InputStream in = null;
			try {
				in = TApplication.getContext().getAssets().open("city_configs.json");
				// available() is taken as the full asset size, and reads go on until the buffer is
				// full or the stream ends.
				int size = in.available();
				if (size > 0) {
					byte[] buffer = new byte[size];
					int offset = 0;
					int read;
					while (offset < size && (read = in.read(buffer, offset, size - offset)) > 0) {
						offset += read;
					}
					String text = new String(buffer, "UTF-8");
					if (!TextUtils.isEmpty(text)) {
						Gson gson = new Gson();
						HDCityConfig cfg = gson.fromJson(text, HDCityConfig.class);
						// The asset values are stored under the default city's id.
						update(City.getDefaultCity().getId(), cfg.getConfig());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private boolean noData () {
		try {
			return DataBaseHelper.getInstance().getCityConfigDao().countOf() == 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	private CityConfigModel getFromDB(String id) {
		try {
			return DataBaseHelper.getInstance().getCityConfigDao().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized String get(String cityId, String key) {
		// For cityId "10" and key "ADS" the row id is "10_ADS". A missing row caches "", and since
		// an empty value counts as missing, every later call queries the database again.
		String tid = cityId + "_" + key;
		String val = (String) configs.get(tid);
		if (TextUtils.isEmpty(val)) {
			CityConfigModel cfg = getFromDB(tid);
			if (null == cfg) {
				val = "";
			} else {
				val = cfg.getValue();
			}
			configs.put(tid, val);
		}
		return val;
	}

	public synchronized <T extends Object> T get(String cityId, String key, TypeToken<T> tt) {
		String tid = cityId + "_" + key;
		T val = (T) configs.get(tid);
		// A missing row returns null and caches nothing.
		if (null == val) {
			CityConfigModel cfg = getFromDB(tid);
			if (null != cfg) {
				String value = cfg.getValue();
				val = new Gson().fromJson(value, tt.getType());
				configs.put(tid, val);
			}
		}
		return val;
	}
	
	public HDWholeCityPage getWholeCityPage(String city) {
		TypeToken<HDWholeCityPage> tt = new TypeToken<HDWholeCityPage>() {
		};
		return get(city, Keys.ALL_CITY, tt);
	}
	

	public synchronized List<Map<String, Object>> getArray(String cityId, String key) {
		String tid = cityId + "_" + key;
		List<Map<String, Object>> val = (List<Map<String, Object>>) configs.get(tid);
		if (null == val) {
			CityConfigModel cfg = getFromDB(tid);
			if (null == cfg) {
				// A missing row caches an empty list, so later calls skip the database until
				// update evicts the key.
				val = new ArrayList<Map<String, Object>>();
			} else {
				String value = cfg.getValue();
				Type type = new TypeToken<ArrayList<HashMap<String, Object>>>() {
				}.getType();
				val = new Gson().fromJson(value, type);
			}
			configs.put(tid, val);
		}
		return val;
	}

	public synchronized void update(String cityId, JsonObject cfgs) {
		if (null != cfgs) {
			Gson gson = new Gson();
			boolean failed = false;
			for (Map.Entry<String, JsonElement> en : cfgs.entrySet()) {
				String key = en.getKey();
				String tid = cityId + "_" + key;
				JsonElement element = en.getValue();
				CityConfigModel cfg = new CityConfigModel();
				cfg.setId(tid);
				// Primitives are stored as their plain string (JSON 5 becomes "5" and "abc" loses
				// its quotes); objects and arrays are stored as JSON text.
				if (element instanceof JsonPrimitive) {
					cfg.setValue(element.getAsString());
				} else {
					cfg.setValue(gson.toJson(element));
				}
				try {
					DataBaseHelper.getInstance().getCityConfigDao().createOrUpdate(cfg);
					// The cache entry is evicted only after the row is saved, so the next get
					// reloads the new value.
					configs.remove(tid);
				} catch (SQLException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			// Every entry is attempted even after a failure; the exception is thrown only once the
			// loop is done.
			if (failed) {
				throw new IllegalStateException("Some city config rows were not saved");
			}
		}
	}


	public void getConfigFromServer() {
		Context context = TApplication.getContext();
		String cityId = TSharedPreferences.getCityId(context);
		getConfigFromServer(cityId);
	}

	public void getConfigFromServer(String cityId) {
		if (!TextUtils.isEmpty(cityId)) {
			getConfigFromServer(cityId, null);
		}
	}

	public void getConfigFromServer(final String cityId, final ConfigManager.UpdateListener listener) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String verKey = "cityConfigVersion_" + cityId;
				Context context = TApplication.getContext();
				// The stored data version is sent with the request and is only advanced after
				// update succeeds; if update throws, the exception is caught and the old version
				// is kept.
				int version = TSharedPreferences.getDataVersion(context, verKey);
				String uri = UrlManager.getCityConfigs(cityId, String.valueOf(version));
				String resultStr = SyncHttpUtil.executeHttpGet(uri, UrlManager.getDefaultHttpHeader());
				System.out.println("url:" + uri);
				System.out.println("config:" + resultStr);
				if (resultStr != null) {
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<HDData<HDCityConfig>>() {
						}.getType();
						HDData<HDCityConfig> result = gson.fromJson(resultStr, type);
						// Code 0 with data present is the only case that applies the result.
						if (result.getCode() == 0 && result.getData() != null) {
							update(cityId, result.getData().getConfig());
							TSharedPreferences.setDataVersion(context, verKey, result.getData().getConfigVersion());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The listener is called whether or not the fetch or the update succeeded.
				if (null != listener) {
					listener.afterUpdate();
				}
			}
		});
		t.start();
	}
}
