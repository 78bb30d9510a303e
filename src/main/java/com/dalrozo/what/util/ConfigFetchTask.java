/*
 * Wraps ConfigUpdater.fetchRemoteConfig as a Callable so the deferred manager runs the download on
 * its executor, and its result feeds ConfigDoneCallback.
 */
package com.dalrozo.what.util;

import android.content.Context;

import java.util.concurrent.Callable;

import org.json.JSONException;

final class ConfigFetchTask implements Callable {

	private final Context context;

	private ConfigFetchTask(Context context){
		this.context = context;
	}

	public static Callable create(Context context){
		return new ConfigFetchTask(context);
	}

	@Override
	public Object call() throws JSONException {
		return ConfigUpdater.fetchRemoteConfig(context);
	}
}
