/*
 * DoneCallback adapter that passes a promise's result to MainActivity.onInstallDone. The result is
 * cast to Boolean, so any other type throws ClassCastException, while null passes through the cast
 * unchanged.
 */
package com.dalrozo.what;

import org.jdeferred.DoneCallback;

final class InstallDoneCallback
        implements DoneCallback {
    private final MainActivity activity;

    private InstallDoneCallback(MainActivity activity) {
        this.activity = activity;
    }

    public static DoneCallback create(MainActivity activity) {
        return new InstallDoneCallback(activity);
    }

    @Override
    public void onDone(Object object) {
        this.activity.onInstallDone((Boolean)object);
    }
}
