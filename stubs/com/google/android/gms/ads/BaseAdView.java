// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): what its ad views share. Not
// the ad service: a(AdRequest) loads later on the main thread, showing a plain text ad when the
// device has an active network and failing with the network error code (2) when it has none.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

class BaseAdView extends FrameLayout {
    private AdListener listener;
    private boolean loading;

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loading;
    }

    public void a(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                NetworkInfo network = ((ConnectivityManager) getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(2);
                    }
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("Sample ad  ·  Open");
                ad.setTextSize(18);
                ad.setTextColor(0xFF212121);
                ad.setBackgroundColor(0xFFFFF8E1);
                ad.setPadding(24, 24, 24, 24);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                removeAllViews();
                addView(ad);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
