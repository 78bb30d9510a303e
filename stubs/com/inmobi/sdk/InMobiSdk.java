// Stand-in for the InMobi SDK (com.inmobi): its initialisation with an account id.
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk {
    public static void init(Context context, String accountId) {
        Log.i("InMobiSdk", "initialised for " + accountId);
    }
}
