/*
 * Callable adapter that calls MainActivity.installTask, so the install work can be handed to a
 * deferred manager as a task; call returns whatever installTask returns.
 */
package com.dalrozo.what;

import java.util.concurrent.Callable;

final class InstallCallable
        implements Callable {
    private final MainActivity activity;

    private InstallCallable(MainActivity activity) {
        this.activity = activity;
    }

    public static Callable create(MainActivity activity) {
        return new InstallCallable(activity);
    }

    @Override
    public Object call() {
        return this.activity.installTask();
    }
}
