/*
 * Receives the result of the bind that GooglePlayBilling.connect starts, and writes the service
 * handle and connected flag straight into that GooglePlayBilling's package-visible fields. Once
 * bound, it asks whether in-app purchases are supported. If they are and the network is active, it
 * queries inventory through ThreadUtils' deferred manager. If they are not, it clears connected so
 * that purchase shows the not-supported dialog.
 */
package com.dalrozo.what;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dalrozo.what.util.AppHelper;
import com.dalrozo.what.util.ThreadUtils;

class BillingConnection
        implements ServiceConnection {
    final GooglePlayBilling billing;
    final Activity activity;

    BillingConnection(GooglePlayBilling billing, Activity activity) {
        this.billing = billing;
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing both fields sends a later purchase call down the not-connected path instead of
        // calling a dead binder.
        this.billing.service = null;
        billing.connected = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.billing.service = IInAppBillingService.Stub.asInterface(service);
        this.billing.connected = true;
        try {
            int response = this.billing.service.isBillingSupported(3,
                    this.billing.activity.getPackageName(),
                    "inapp");
            if (response == 0) {
                if (AppHelper.isNetworkActive(activity)) {
                    ThreadUtils.getDeferredManager().when(
                            () ->
                                    runQueryInventory());
                }
            } else {
                // A non-zero answer leaves the service handle set but marks billing as
                // unavailable.
                billing.connected = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void runQueryInventory() {
        this.billing.queryInventory();
    }
}
