/*
 * Base for the Robolectric tests. Before each test, resetStatics clears the static state that
 * survives between tests in one JVM and then serves the default billing service again. That state
 * covers the helper's preferences, the activity flag, the ad network switches, the virtual
 * engine's clones, callbacks and users, the ad cache, and the billing singleton's fields. The
 * helpers step the main looper, either by time or until a condition holds, and reach private
 * fields and no-argument methods by reflection.
 */
package com.dalrozo.what;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.PlayBillingService;
import com.dalrozo.what.util.AppHelper;
import com.dalrozo.what.va.AdService;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.os.VUserManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Resets the static state the code keeps, and gives the device's part and the waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String PKG = "com.whatsapp";
    Application app;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        set(AppHelper.class, "preferences", null);
        set(MainActivity.class, "hasSuccess", false);
        // Defaults that every test starts from: only Admob is on, and tests that want another
        // network turn it on themselves.
        PlusApp.canShowFbAd = false;
        PlusApp.canShowAdmob = true;
        PlusApp.canShowTwitter = false;
        PlusApp.canShowIM = false;
        ((Collection<?>) get(VirtualCore.get(), "clones")).clear();
        ((Map<?, ?>) get(VirtualCore.get(), "uiCallbacks")).clear();
        set(VUserManager.get(), "users", new android.util.SparseArray<>());
        ((Collection<?>) get(AdService.class, "mAds")).clear();
        // Each instance field of GooglePlayBilling is cleared on the Billing singleton: boolean
        // fields become false and all others null.
        for (Field f : GooglePlayBilling.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(Billing.getInstance(), f.getType() == boolean.class ? (Object) false : null);
            }
        }
        // This comes after the reset, so each test starts with the default billing service. A test
        // that needs a different one serves it again afterwards.
        Device.servePlayBilling(new PlayBillingService());
    }

    /** A later start: not the first launch, the target app on the device and already cloned. */
    void laterStart() throws Exception {
        app.getSharedPreferences("config", 0).edit().putBoolean("isfirst", false).commit();
        Device.installApp(PKG, "/data/app/" + PKG + "/base.apk");
        // Cloning the installed package into the virtual engine is what makes this a start where
        // the target is already cloned.
        VirtualCore.get().installPackage("/data/app/" + PKG + "/base.apk", 0);
    }

    ActivityController<MainActivity> open() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper's clock forward by millis and runs every delayed message that falls due
     * within it.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    static void until(Callable<Boolean> condition) throws Exception {
        // With 500 rounds of a 10 ms sleep, the wait is bounded at about five seconds of real time
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads time to post to the main looper before the
            // next idle.
            Thread.sleep(10);
        }
        fail("condition never held");
    }

    /** Runs the main looper for a while, giving background threads time to post their work. */
    static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Only Long and Integer values are handled; any other type fails the Integer cast.
        if (value instanceof Long) e.putLong(key, (Long) value);
        else e.putInt(key, (Integer) value);
        e.commit();
    }

    /** A declared field of target, or of target itself when it is a class (for a static field). */
    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField searches only the class itself, so a field inherited from a superclass
        // is not found.
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static Object call(Object target, String name) throws Exception {
        // Finds only no-argument methods declared on the target's own runtime class.
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }
}
