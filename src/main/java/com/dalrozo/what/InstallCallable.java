package com.dalrozo.what;

import java.util.concurrent.Callable;

final class InstallCallable
        implements java.util.concurrent.Callable {
    private final MainActivity arg$1;

    private InstallCallable(MainActivity arg1) {
        this.arg$1 = arg1;
    }

    public static Callable create(MainActivity arg0) {
        return new InstallCallable(arg0);
    }

    @Override
    public Object call() {
        return this.arg$1.installTask();
    }
}
