// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the native express ad view;
// a() says whether it is loading.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
