/*
 * Runs an endless background loop that wakes every five minutes and refreshes the ad configuration
 * and the ad metrics once more than an hour has passed since each one last succeeded. The two
 * timestamps and the raw metrics body are kept in the "ad_app_helper" prefs, while config keys go
 * into the "ourdefault_game_config" prefs. After each fetch, AdAppHelper is asked to reload or
 * update. A country code, looked up while it is still empty, fills both request URLs together with
 * the app version, the language and the newbie flag. A one-time install-date report runs on each
 * pass until its flag is set, and interrupting the thread during its sleep ends the loop.
 */
package com.welvelio.adsplugin.ads.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.TestAdConfig;
import com.welvelio.adsplugin.utils.CountUtils;
import com.welvelio.adsplugin.utils.DateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告参数更新器<br>
 */
public class ConfigUpdater implements Runnable {
	/**
	 * Used for prefs, string resources and the AdAppHelper singleton throughout the loop.
	 */
	private Context context;

	// url: server settings, read in the constructor (see serverSetting)
	private String configUrlFormat;

	private String metricsUrlFormat;
	/**
	 * Fetched as-is by fetchCountryCode, which expects a JSON body with a two-letter
	 * "countryCode".
	 */
	private String countryUrl;

	//创建时间
	private long createTime;

	/**
	 * The three URLs are read once here, so changes to the prefs made after construction are not
	 * seen by this instance.
	 */
	public ConfigUpdater(Context c) {
		context = c;
		createTime = System.currentTimeMillis();
		configUrlFormat = serverSetting("adsplugin_config_url_format", R.string.adsplugin_config_url_format);
		metricsUrlFormat = serverSetting("adsplugin_metrics_url_format", R.string.adsplugin_metrics_url_format);
		countryUrl = serverSetting("adsplugin_country_url", R.string.adsplugin_country_url);
	}

	/**
	 * A server address: the "ad_app_helper" prefs entry of that name if set, else the string resource.
	 */
	private String serverSetting(String name, int resId) {
		return context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).getString(name, context.getString(resId));
	}

	@Override
	public void run() {
		// Lowers the OS priority of the calling thread to background level, below the Java
		// priority set by UpdateScheduler.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		int versionCode = CountUtils.getVersionCode(context);
		String versionName = CountUtils.getVersionName(context);
		String language = Locale.getDefault().getLanguage();
		String countryCode = "";

		// Prefs are reread on every pass, so timestamps and flags written by earlier passes or by
		// other code are picked up.
		while (true) {
			SharedPreferences config = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE);
			long lastUpdateTime = config.getLong("last_update_time", 0);
			long lastUpdateMetricTime = config.getLong("last_update_metric_time", 0);
			// Becomes the 1/0 second argument of both URL formats.
			boolean newUser = config.getBoolean("is_newbie", false);
			boolean newUser10Percent = config.getBoolean("new_user_10_percent", false);

			// One timestamp serves both hourly checks and is what gets stored on success. Math.abs
			// also triggers a fetch when a stored time lies ahead of the clock: stored 12:00 with
			// now 10:00 gives a 2 h gap, which is over 3,600,000 ms.
			long time = System.currentTimeMillis();

			//确保至少加载一次配置
			AdAppHelper.getInstance(context).getConfig();

			//若未获取到国家，从 ip-api.com（设置 adsplugin_country_url）获取，失败则用系统默认国家
			if (TextUtils.isEmpty(countryCode)) {
				// The lookup is only retried while countryCode is empty. A null result falls back
				// to the locale country, which can also be empty, so the lookup runs again on the
				// next pass.
				countryCode = fetchCountryCode();
				if (countryCode == null) {
					countryCode = Locale.getDefault().getCountry();
				}
			}

			//一小时更新一次广告配置
			if (Math.abs(time - lastUpdateTime) > 1 * 60 * 60 * 1000) {
				//存在调试配置文件时不拉取远程配置
				boolean testFlag = false;
				// Any exception from the external storage check leaves testFlag false, so the
				// remote fetch still happens.
				try {
					testFlag = new File(Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/config_debug.xml").exists();
				} catch (Exception e) {
				}

				// While the debug file exists, last_update_time is not written, so this check
				// passes again on every loop.
				if (!testFlag) {
					// Arguments in order are package, new-user 1/0, versionCode, versionName,
					// country, language, e.g. "com.example", 0, 12, "1.2", "US", "en"; the format
					// resource must consume them in this order.
					String url = String.format(Locale.US, configUrlFormat, context.getPackageName(), newUser ? 1 : 0, versionCode, versionName, countryCode, language);
					UpdateResult result = fetchConfig(url, "域名");
					// Failure leaves the timestamp untouched, so the fetch is retried five minutes
					// later.
					if (result.success) {
						SharedPreferences.Editor editor = config.edit();
						editor.putLong("last_update_time", time);
						editor.commit();
						AdAppHelper.getInstance(context).logEvent("ADSDK_配置", "更新成功", "域名");
					}
					// Also runs after a failed fetch, where configChanged is false, so
					// updateAdCountCtrl is called then.
					if (result.configChanged) {
						AdAppHelper.getInstance(context).reloadConfig();
					} else {
						AdAppHelper.getInstance(context).updateAdCountCtrl();
					}
				}
			}

			//一小时更新一次数据
			if (Math.abs(time - lastUpdateMetricTime) > 1 * 60 * 60 * 1000) {
				// Metrics are fetched even when the debug config file suppresses the config fetch.
				String url = String.format(Locale.US, metricsUrlFormat, context.getPackageName(), newUser ? 1 : 0, versionCode, versionName, countryCode, language);
				UpdateResult result = fetchAdMetrics(url);
				if (result.success) {
					SharedPreferences.Editor editor = config.edit();
					editor.putLong("last_update_metric_time", time);
					editor.commit();
					AdAppHelper.getInstance(context).reloadAdMetrics();
				}

			}

			// Called on every pass but does work only until upload_new_user_type is set.
			reportInstallInfo(countryCode);

			// 60 sleeps of 5 s give a five-minute interval between passes.
			for (int i = 0; i < 60; ++i) {
				try {
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					// Interruption ends run and so the thread; nothing restarts it.
					return;
				}
			}
		}
	}

	/**
	 * Sets UTC and Pacific install-date user properties once, then records the flag. Every
	 * exception is swallowed, so a throw before the flag is committed leads to a retry on the next
	 * pass.
	 */
	private void reportInstallInfo(String countryCode) {
		try {
			SharedPreferences config = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE);
			boolean upload = config.getBoolean("upload_new_user_type", false);
			if (!upload) {
				// 设置安装时间
				AdAppHelper.getInstance(context).getFireBase().setUserProperty("安装日期_UTC", DateUtils.getUtcDate());

				// The flag is committed only after both properties are set, so a failure in either
				// leaves it false.
				AdAppHelper.getInstance(context).getFireBase().setUserProperty("安装日期_PST", DateUtils.getPacificDate());

				//标记setUserProperty已执行
				config.edit().putBoolean("upload_new_user_type", true).commit();

				/**安装时间**/
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"), Locale.US);

				//获取安装日期
				String DateStr = String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));

				String source = config.getString("install_source_campaign", "");
				// Proceeds when a campaign source is stored or more than 60,000 ms have passed
				// since this updater was created; an empty source then counts as "organic".
				if(!TextUtils.isEmpty(source) || (createTime > 0 && System.currentTimeMillis() - createTime > 1000 * 60)) {
					if(source.isEmpty()) {
						source = "organic";
					}

					source.equals("organic");
					if (!source.equals("Facebook")) {
						source.equals("organic");
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * 获取国家代码
	 */
	private String fetchCountryCode() {
		//获取当前的国家代号，用于获取配置和统计
		HttpURLConnection connection = null;
		try {
			// Returns the code only for HTTP 200 with a two-letter "countryCode"; a status other
			// than 200, a missing key, another length, a parse error or a network error all yield
			// null. For example, {"countryCode":"US"} gives "US" and "USA" gives null.
			connection = (HttpURLConnection) new URL(countryUrl).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String line = null;
				// readLine strips line breaks, so the body is joined into one string before
				// parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer buffer = new StringBuffer();
				line = reader.readLine();
				while (line != null) {
					buffer.append(line);
					line = reader.readLine();
				}
				try {
					JSONObject json = new JSONObject(buffer.toString());
					// getString throws when the key is absent, and the catch below turns that into
					// null.
					String countryCode = json.getString("countryCode");
					if (countryCode != null && countryCode.length() == 2) {
						return countryCode;
					}
				} catch (Exception e) {
					return null;
				}
			}
		} catch (Exception e) {
			// 不需要管异常
			return null;
		} finally {
			try {
				if (connection != null)
					connection.disconnect();
			} catch (Exception e1) {
			}
		}
		return null;
	}

	/**
	 * Counts as a success only for HTTP 200 with a JSON "ret" equal to 1; {"ret":0} stores
	 * nothing. configChanged always stays false here.
	 */
	private UpdateResult fetchAdMetrics(String url) {
		// 写在try外执行更新
		UpdateResult result = new UpdateResult();
		result.success = false;
		result.configChanged = false;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);


			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String line = null;
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer buffer = new StringBuffer();
				line = reader.readLine();
				while (line != null) {
					buffer.append(line);
					line = reader.readLine();
				}
				try {
					JSONObject json = new JSONObject(buffer.toString());
					int ret = json.getInt("ret");
					if (ret == 1) {
						SharedPreferences config = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = config.edit();
						// The whole response text is stored, not just the metrics part.
						editor.putString("ad_unit_metrics", buffer.toString());
						editor.commit();
						// Success is set regardless of commit's return value, unlike fetchConfig.
						result.success = true;
					}
				} catch (JSONException e) {
				}
			}
		} catch (Exception ex) {

		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}

	/**
	 * 拉取广告参数
	 */
	private UpdateResult fetchConfig(String url, final String who) {
		// 写在try外执行更新
		UpdateResult result = new UpdateResult();
		// Starts out as a failure, so any error path returns success=false and
		// configChanged=false.
		result.success = false;
		result.configChanged = false;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.connect();
			InputStream input = connection.getInputStream();
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				String line = null;
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				StringBuffer buffer = new StringBuffer();
				line = reader.readLine();
				while (line != null) {
					buffer.append(line);
					line = reader.readLine();
				}
				try {
					JSONObject json = new JSONObject(buffer.toString());
					// Each top-level key is saved as a string; Android's org.json getString
					// coerces numbers, booleans and nested values to their text form.
					Iterator<String> keys = json.keys();
					// A separate prefs file from the one holding the update timestamps.
					SharedPreferences config = context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = config.edit();
					boolean commit = false;
					while (keys.hasNext()) {
						String key = keys.next();
						String value = json.getString(key);
						// A missing key reads as "", so a new key with a non-empty value marks a
						// change, while a new key whose value is "" does not.
						String oldValue = config.getString(key, "");
						if (!oldValue.equals(value)) {
							result.configChanged = true;
						}

						//判断是否需要替换成测试广告ID
						if (TestAdConfig.isTestAdUnit(context, key)) {
							// The received value is also handed to TestAdConfig for test units,
							// and it is still written below.
							TestAdConfig.saveOriginalAdUnit(context, key, value);
						}

						// Only puts are made, so keys absent from the response stay in prefs and
						// never mark a change.
						editor.putString(key, value);
						commit = true;
					}
					// An empty object {} commits nothing and leaves success false, so
					// last_update_time is not written and the fetch is retried.
					if (commit) {
						result.success = editor.commit();
					}
				} catch (JSONException e) {
				}
			} else {
				// The who tag and the status code label the failure event.
				AdAppHelper.getInstance(context).logEvent("ADSDK_配置", "更新失败_" + who, "错误码" + code);
			}
		} catch (Exception ex) {
			AdAppHelper.getInstance(context).logEvent("ADSDK_配置", "更新失败_" + who, ex.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * Non-static inner holder that carries the two outcome flags from the fetch methods back to
	 * run.
	 */
	class UpdateResult {
		public boolean success;

		/**
		 * 配置是否改动过
		 */
		public boolean configChanged;
	}
}
