// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the banner ad view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
