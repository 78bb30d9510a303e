/*
 * Broadcast receiver: when the broadcast's data names the LOAD_PKG package, it reinstalls that
 * package into the virtual environment from its installed copy, as a task on ThreadUtils' deferred
 * manager.
 */
package com.dalrozo.what;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalrozo.what.util.ThreadUtils;

public class Update extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without data, or about other packages, are ignored.
        if (null != intent.getData() &&
                TextUtils.equals(PlusApp.LOAD_PKG, intent.getData().getSchemeSpecificPart())) {
            ThreadUtils.getDeferredManager()
                    .when(Update::installLoadPkg);
        }
    }

    static void installLoadPkg() {
        VirtualManager.getInstance().installFromInstalled(PlusApp.LOAD_PKG, true);
    }
}
