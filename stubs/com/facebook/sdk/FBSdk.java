// Stand-in for the analytics service (com.facebook.sdk.FBSdk): each event goes to Logcat.
package com.facebook.sdk;

import android.content.Context;
import android.util.Log;

public class FBSdk {
    private static final String TAG = "FBSdk";

    public static void onEnvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEnvent(Context context, String event, String value) {
        Log.i(TAG, "event " + event + " = " + value);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}
