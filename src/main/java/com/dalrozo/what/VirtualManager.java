/*
 * Wraps the VirtualCore library behind one shared instance created in a static block. PlusApp
 * calls startup from attachBaseContext and then init from onCreate. After that, packages already
 * installed on the device can be copied into the virtual space by their APK path, preoptimized,
 * and launched for a given virtual user id. killAll stops every virtual app and is called from
 * PlusApp's crash handler.
 */
package com.dalrozo.what;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalrozo.what.util.ThreadUtils;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.client.stub.VASettings;
import com.lody.virtual.remote.InstallResult;

import java.io.IOException;

public class VirtualManager {
    private static final String[] PRELOAD_PKGS = {"com.google.android.gsf.login",
            "com.google.android.gms",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.partnersetup",
            "com.google.android.setupwizard",
            "com.google.android.syncadapters.calendar"
    };
    private static VirtualManager instance;
    /**
     * Static, so init calls VirtualCore.initialize at most once per process even if it is called
     * again.
     */
    private static boolean initialized;
    private String tag;

    static {
        instance = new VirtualManager();
    }

    public VirtualManager() {
        tag = "sunshine";
    }

    public static VirtualManager getInstance() {
        return instance;
    }

    private VirtualCore getCore() {
        return VirtualCore.get();
    }

    public void init(Application app) {
        if (!initialized) {
            initialized = true;
            getCore().initialize(new VirtualCore.VirtualInitializer() {
                @Override
                public void onMainProcess() {
                    super.onMainProcess();
                }

                @Override
                public void onVirtualProcess() {
                    super.onVirtualProcess();
                }

                @Override
                public void onServerProcess() {
                    super.onServerProcess();
                }

                @Override
                public void onChildProcess() {
                    super.onChildProcess();
                }
            });
        }
    }

    /**
     * Resolves the APK path of a package installed on the device and installs that file; it
     * returns false when the package is not found.
     */
    public boolean installFromInstalled(String packageName, boolean moveToSystem) {
        String sourceFile = getSourcePath(packageName);
        if (null == sourceFile) {
            return false;
        } else {
            return installPackage(sourceFile, moveToSystem);
        }
    }

    public boolean isOutsideInstalled(String packageName) {
        return getCore().isOutsideInstalled(packageName);
    }

    /**
     * Succeeds only when VirtualCore returns a non-null result whose isSuccess is set.
     */
    public boolean installPackage(String apkFile, boolean moveToSystem) {
        InstallResult result = getCore().installPackage(apkFile, 72);
        return result != null && result.isSuccess;
    }

    /**
     * -1 is what startActivity returns for a null intent or a negative user id; any other value,
     * including one from VActivityManager, counts as launched.
     */
    public boolean launchActivity(Intent intent, int userId) {
        return -1 != startActivity(intent, userId);
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        return getCore().getLaunchIntent(packageName, userId);
    }

    public int startActivity(Intent intent, int userId) {
        if (intent != null && userId >= 0) {
            // Keeps the virtual app's task out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            return VActivityManager.get().startActivity(intent, userId);
        }
        return -1;
    }

    /**
     * startup calls this first, so the settings are in place when the core starts.
     */
    private void configure() {
        VASettings.ENABLE_IO_REDIRECT = true;
        VASettings.ENABLE_INNER_SHORTCUT = false;
    }

    public void startup(Context base) {
        configure();
        try {
            getCore().startup(base);
            String[] filters;
            // For the com.bbm target, screen-off broadcasts are intercepted as well as the push
            // and phone-id actions. Any failure in this block, including a null LOAD_PKG, is
            // logged and startup returns normally.
            if (PlusApp.LOAD_PKG.equals("com.bbm")) {
                filters = new String[]{"com.google.android.c2dm.intent.RECEIVE",
                        "com.google.android.c2dm.intent.REGISTRATION",
                        "com.facebook.GET_PHONE_ID",
                        Intent.ACTION_SCREEN_OFF};
            } else {
                filters = new String[]{"com.google.android.c2dm.intent.RECEIVE",
                        "com.google.android.c2dm.intent.REGISTRATION",
                        "com.facebook.GET_PHONE_ID"};
            }
            getCore().setInterruptAction(filters);
        } catch (Throwable t) {
            Log.e(tag, "startup: ", t);
        }
    }

    public void killAll() {
        getCore().killAllApps();
    }

    /**
     * With async set, the work is handed to the deferred manager and the method returns at once,
     * with errors caught inside preOptimizeNow; otherwise preOpt runs on the caller's thread and
     * an IOException is logged here.
     */
    public void preOptimize(String packageName, boolean async) {
        try {
            if (async) {
                ThreadUtils.getDeferredManager().when(
                        () ->
                                preOptimizeNow(packageName));
            } else {
                getCore().preOpt(packageName);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(tag, "preOpt: ", e);
        }
    }

    final void preOptimizeNow(String packageName) {
        try {
            getCore().preOpt(packageName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isAppInstalled(String packageName) {
        return getCore().isAppInstalled(packageName);
    }

    /**
     * Looks the package up through VirtualCore's getUnHookPackageManager and returns its
     * sourceDir, the APK path, or null when the package is not found.
     */
    public String getSourcePath(String packageName) {
        PackageManager pm = getCore().getUnHookPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (null != info) {
                return info.sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
