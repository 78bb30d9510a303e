// Stand-in for the MoPub SDK's native ad source (com.mopub.nativeads), not the ad service: a load
// ends later on the main thread in onNativeLoad when the device has an active network, and in
// onNativeFail(CONNECTION_ERROR) when it has none.
package com.mopub.nativeads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MyNativeAdSource {
    private MoPubStaticNativeAdRenderer renderer;

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void loadAds(final Context context, String adUnitId, final RequestParameters parameters,
                        final MoPubNative.MoPubNativeNetworkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    listener.onNativeLoad(new NativeAd(renderer, parameters));
                } else {
                    listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
                }
            }
        });
    }
}
