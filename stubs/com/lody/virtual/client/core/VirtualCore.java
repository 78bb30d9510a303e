// Stand-in for the virtualization engine's core (com.lody.virtual), which runs other apps inside
// this one. It is not rebuilt: a "clone" here is only a record of the device app's package, and
// launching it asks the device itself to start that app's launcher activity.
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lody.virtual.remote.InstallResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class VirtualCore {
    private static final VirtualCore core = new VirtualCore();
    private final Set<String> clones = new HashSet<>();
    private final Map<Intent, UiCallback> uiCallbacks = new HashMap<>();
    private Context context;
    private String[] interruptActions = new String[0];

    public static VirtualCore get() {
        return core;
    }

    public void startup(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** This stand-in runs in the app's main process only. */
    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
    }

    public void setInterruptAction(String[] actions) {
        interruptActions = actions;
    }

    /**
     * Only forgets the UI callbacks in this stub, whereas VirtualApp's killAllApps stops the
     * running virtual app processes.
     */
    public synchronized void killAllApps() {
        uiCallbacks.clear();
    }

    public PackageManager getUnHookPackageManager() {
        return context.getPackageManager();
    }

    public boolean isOutsideInstalled(String packageName) {
        try {
            return getUnHookPackageManager().getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Clones the device app whose apk lies at apkPath. */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        for (ApplicationInfo info : getUnHookPackageManager().getInstalledApplications(0)) {
            if (apkPath != null && TextUtils.equals(apkPath, info.sourceDir)) {
                clones.add(info.packageName);
                result.isSuccess = true;
            }
        }
        return result;
    }

    /**
     * Installs nothing for the user here and is true only when the package was cloned before,
     * whereas VirtualApp installs the package into that virtual user.
     */
    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        return clones.contains(packageName);
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return clones.contains(packageName);
    }

    public void preOpt(String packageName) throws java.io.IOException {
    }

    /**
     * userId is ignored in this stub, which returns the device's own launch intent for a cloned
     * package.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        return isAppInstalled(packageName)
                ? getUnHookPackageManager().getLaunchIntentForPackage(packageName) : null;
    }

    public synchronized void setUiCallback(Intent intent, UiCallback callback) {
        uiCallbacks.put(intent, callback);
    }

    public synchronized UiCallback getUiCallback(Intent intent) {
        return uiCallbacks.get(intent);
    }

    public abstract static class VirtualInitializer {
        public void onMainProcess() {
        }

        public void onVirtualProcess() {
        }

        public void onServerProcess() {
        }

        public void onChildProcess() {
        }
    }

    public interface UiCallback {
        void onAppOpened(String packageName, int userId);
    }
}
