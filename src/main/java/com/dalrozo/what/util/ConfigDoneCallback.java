/*
 * Receives the result of the config fetch promise and passes it to ConfigUpdater.scheduleRetry.
 */
package com.dalrozo.what.util;

import android.content.Context;

import org.jdeferred.DoneCallback;

final class ConfigDoneCallback implements DoneCallback {

	private final Context context;

	private ConfigDoneCallback(Context context){
		this.context = context;
	}

	public static DoneCallback create(Context context){
		return new ConfigDoneCallback(context);
	}

	@Override
	public void onDone(Object result) {
		// The cast expects the promise to resolve with the Boolean that fetchRemoteConfig returns.
		ConfigUpdater.scheduleRetry(context, ((Boolean) result));
	}
}
