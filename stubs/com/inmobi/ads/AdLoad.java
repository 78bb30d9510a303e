// Stand-in for the InMobi SDK (com.inmobi.ads), not the ad service: a load ends later on the main
// thread, in success when the device has an active network and in failure when it has none.
package com.inmobi.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

abstract class AdLoad implements Runnable {
    private final Context context;

    AdLoad(Context context) {
        this.context = context;
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            succeeded();
        } else {
            failed(new InMobiAdRequestStatus("Network unreachable"));
        }
    }

    abstract void succeeded();

    abstract void failed(InMobiAdRequestStatus status);
}
