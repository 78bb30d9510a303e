/*
 * Abstract in-app billing front end: one GooglePlayBilling object is created when the class loads
 * and is returned by getInstance, so every caller shares one connection and one busy state.
 */
package com.dalrozo.what;

import android.app.Activity;
import android.content.Intent;

public abstract class Billing {
    public static final Billing instance = new GooglePlayBilling();

    public static Billing getInstance() {
        return instance;
    }

    public abstract boolean isBusy();

    public abstract boolean connect(Activity activity);

    public abstract boolean purchase();

    public abstract boolean disconnect();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data, GooglePlayBilling.PurchaseCallback callback);

}
