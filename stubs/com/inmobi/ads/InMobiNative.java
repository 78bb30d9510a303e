// Stand-in for the InMobi SDK (com.inmobi.ads): a native ad. Its loads give a plain text ad with
// no images (see AdLoad).
package com.inmobi.ads;

import android.content.Context;

import org.json.JSONObject;

public class InMobiNative {
    private final Context context;
    private NativeAdListener listener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        new AdLoad(context) {
            @Override
            void succeeded() {
                if (listener != null) {
                    loaded = true;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                }
            }

            @Override
            void failed(InMobiAdRequestStatus status) {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiNative.this, status);
                }
            }
        };
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public String getAdTitle() {
        return loaded ? "Sample ad" : null;
    }

    public String getAdDescription() {
        return loaded ? "A plain ad from the stand-in network." : null;
    }

    public String getAdCtaText() {
        return loaded ? "Install" : null;
    }

    /**
     * Always null in this stub, whereas InMobi gives the URL of the ad's icon.
     */
    public String getAdIconUrl() {
        return null;
    }

    /**
     * Always an empty object here, whereas InMobi returns the ad's custom JSON; the test overrides
     * this method to supply screenshot data.
     */
    public JSONObject getCustomAdContent() {
        return new JSONObject();
    }

    public void reportAdClickAndOpenLandingPage() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }
}
