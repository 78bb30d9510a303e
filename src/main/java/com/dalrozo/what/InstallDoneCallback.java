package com.dalrozo.what;

import org.jdeferred.DoneCallback;

final class InstallDoneCallback
        implements DoneCallback {
    private final MainActivity arg$1;

    private InstallDoneCallback(MainActivity arg1) {
        this.arg$1 = arg1;
    }

    public static DoneCallback create(MainActivity arg0) {
        return new InstallDoneCallback(arg0);
    }

    @Override
    public void onDone(Object object) {
        this.arg$1.onInstallDone((Boolean)object);
    }
}
