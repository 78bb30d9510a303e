// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), under the names the app
// calls: a(Context, String) initialises it with the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void a(Context context, String appId) {
        Log.i("MobileAds", "initialised for " + appId);
    }
}
