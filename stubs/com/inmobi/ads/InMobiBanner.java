// Stand-in for the InMobi SDK (com.inmobi.ads): the banner ad view. Its loads show a plain text ad
// (see AdLoad).
package com.inmobi.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

public class InMobiBanner extends FrameLayout {
    private BannerAdListener listener;

    public InMobiBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No request goes out in this stub: a network check decides, and success shows a fixed text
     * view, whereas the InMobi SDK fetches and renders an ad for the banner's placement.
     */
    public void load() {
        new AdLoad(getContext()) {
            @Override
            void succeeded() {
                TextView ad = new TextView(getContext());
                ad.setText("Sample banner ad  ·  Install");
                ad.setTextColor(0xFF212121);
                ad.setBackgroundColor(0xFFE3F2FD);
                ad.setPadding(24, 24, 24, 24);
                removeAllViews();
                addView(ad);
                if (listener != null) {
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }

            @Override
            void failed(InMobiAdRequestStatus status) {
                if (listener != null) {
                    listener.onAdLoadFailed(InMobiBanner.this, status);
                }
            }
        };
    }

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }
}
