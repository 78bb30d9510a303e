/*
 * Application entry point that brings up the virtual app environment. attachBaseContext reads the
 * target package name from resources, starts VirtualCore through VirtualManager and chains a crash
 * handler; onCreate then initializes the core. The public static fields are app-wide settings, and
 * LOAD_PKG is set here and read by Update and VirtualManager.
 */
package com.dalrozo.what;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dual.wapp.plus.R;

public class PlusApp extends Application {
    public static final String TAG = "sun";
    /**
     * Filled in attachBaseContext, so it is null before that runs.
     */
    public static String LOAD_PKG;
    public static final boolean canPay = true;
    public static final boolean CAN_LOG = false;
    private static final boolean IS_FB_ANA = false;
    public static boolean canShowFbAd = false;
    public static boolean canShowAdmob = true;
    public static boolean canShowTwitter = false;
    public static boolean canShowIM = false;

    @Override
    public void onCreate() {
        super.onCreate();
        VirtualManager.getInstance().init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must be set before startup, because VirtualManager.startup picks its intercepted actions
        // from LOAD_PKG.
        LOAD_PKG = getString(R.string.load_pkg);
        VirtualManager.getInstance().startup(base);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "uncaughtException: ", e);
                // Stops every virtual app before handing the crash to the previously installed
                // handler, if there is one.
                VirtualManager.getInstance().killAll();
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * True only when GET_ACCOUNTS is granted and some account has the type compared below; a
     * denied permission or an empty account list gives false.
     */
    private boolean hasFacebook() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)) {
            return false;
        }
        AccountManager am = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        Account[] as = am.getAccounts();
        if (null == as || 0 == as.length) {
            return false;
        }
        for (Account a : as) {
            if (TextUtils.equals("com.facebook.auth.login", a.type)) {
                return true;
            }
        }
        return false;
    }
}
