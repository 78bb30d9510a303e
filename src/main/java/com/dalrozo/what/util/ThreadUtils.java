/*
 * Holds one AndroidDeferredManager and one Handler on the main looper, both created when the class
 * loads. postDelayed runs a Runnable on the main thread after the given milliseconds, whichever
 * thread calls it.
 */
package com.dalrozo.what.util;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.android.AndroidDeferredManager;

public class ThreadUtils {

	private static final AndroidDeferredManager deferredManager =
			new AndroidDeferredManager();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static AndroidDeferredManager getDeferredManager() {
		return deferredManager;
	}

	public static void postDelayed(long millis, Runnable run){
		getMainHandler().postDelayed(run, millis);
	}

}
