// Stand-in for the virtualization engine's activity manager (com.lody.virtual): it starts a cloned
// app through the device and reports it opened to the UI callback set for the intent.
package com.lody.virtual.client.ipc;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lody.virtual.client.core.VirtualCore;

public final class VActivityManager {
    private static final VActivityManager manager = new VActivityManager();

    public static VActivityManager get() {
        return manager;
    }

    public int startActivity(final Intent intent, final int userId) {
        final VirtualCore core = VirtualCore.get();
        final String packageName = intent.getComponent() != null
                ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!core.isAppInstalled(packageName)) {
            return -1;
        }
        core.getContext().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VirtualCore.UiCallback callback = core.getUiCallback(intent);
                if (callback != null) {
                    callback.onAppOpened(packageName, userId);
                }
            }
        });
        return 0;
    }
}
