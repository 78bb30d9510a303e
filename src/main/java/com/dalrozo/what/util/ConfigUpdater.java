package com.dalrozo.what.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dual.wapp.plus.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps three timing integers in default shared preferences, keyed by the load_app string and by
 * that string with 1 or 2 appended, and refreshes them from a remote JSON file. checkRemoteConfig
 * checks the network and a four-hour stamp, then runs fetchRemoteConfig in the background through
 * ConfigFetchTask. ConfigDoneCallback passes the result to scheduleRetry, which checks again
 * fifteen minutes later on failure.
 */
public class ConfigUpdater {

	public static int getTotalTime(Context context){
		// Appending the int adds a digit, so a string "x" gives the key "x1"; 10000 is returned
		// until a fetch stores a value.
		String key = context.getString(R.string.load_app) + 1;
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 10000);
	}

	public static int getShowTime(Context context){
		String key = context.getString(R.string.load_app) + 2;
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 8000);
	}

	/**
	 * The bare string with no suffix is the key, and 0 is returned until a fetch stores a value.
	 */
	public static int getEnterDelay(Context context){
		String key = context.getString(R.string.load_app);
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public static void checkRemoteConfig(Context context){
		if(!AppHelper.isNetworkActive(context))
			return;
		// "la_che_ti" holds the time of the last successful download and is 0 before any, so the
		// first check always passes the interval test.
		long lastChecked = PreferenceManager.getDefaultSharedPreferences(context)
				.getLong("la_che_ti", 0);
		//check every 4 hours
        if(System.currentTimeMillis() - lastChecked < 4 * 60 * 60 * 1000)
			return;
		// The fetch runs on the deferred manager's executor, and the done callback receives its
		// Boolean.
		ThreadUtils.getDeferredManager().when(ConfigFetchTask.create(context))
				.done(ConfigDoneCallback.create(context));
	}

	static Boolean fetchRemoteConfig(final Context context) throws JSONException {
		byte[] bytes = HttpUtils.download("https://raw.githubusercontent.com/example-user/assets/master/jsondual",
				false, (int)TimeUnit.MINUTES.toMillis(1), null, true);
		// null comes from a status other than 200 or 206, or from an exception. The stamp is left
		// unchanged then, so a retry is not held back. Any downloaded body sets the stamp before
		// parsing, so unparseable JSON still delays the next check by four hours.
		if(bytes == null){
			//if failed, retry
			return false;
		} else {
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit().putLong("la_che_ti", System.currentTimeMillis()).apply();
		}
		// new String decodes with the platform default charset. A malformed body makes the
		// JSONObject constructor throw, and that exception leaves this method.
		String json = new String(bytes);
		JSONObject jsonObject = new JSONObject(json);
		// Each value is saved as soon as it is read. For example, if key and key1 are present but
		// key2 is missing, enterDelay and totalTime stay saved.
		try {
			String key = context.getString(R.string.load_app);
			int enterDelay = jsonObject.getInt(key);
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit().putInt(key, enterDelay).apply();

			// Keys must match getTotalTime and getShowTime.
			String key1 = key + 1;
			int totalTime = jsonObject.getInt(key1);
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit().putInt(key1, totalTime).apply();

			String key2 = key + 2;
			int showTime = jsonObject.getInt(key2);
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit().putInt(key2, showTime).apply();
		} catch (Exception ex) {
			// missing or malformed keys are ignored
		}
		// true means the download succeeded, even if no values were stored.
		return true;
	}

	/**
	 * On false, checkRemoteConfig runs again fifteen minutes later on the main handler, and it
	 * still applies the network and four-hour checks.
	 */
	static void scheduleRetry(final Context context, Boolean result) {
		if(!result){
			//if failed, retry
			ThreadUtils.postDelayed(15 * 60 * 1000, new Runnable() {
				@Override
				public void run() {
					ConfigUpdater.checkRemoteConfig(context);
				}
			});
		}
	}

}
