/*
 * Runs each app job through Robolectric from AppTest's reset state. The jobs are the app's startup
 * hooks, MainActivity with and without the target installed, the ad networks, the billing purchase
 * and connection, the remote config, the package-replaced broadcast and the ad service cache.
 * PaidBilling wraps the default billing service: it records the support and inventory calls and
 * answers every buy request with response code 7. Play billing defines that code as item already
 * owned, and the purchase flow treats it as paid.
 */
package com.dalrozo.what;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.dalrozo.what.util.AppHelper;
import com.dalrozo.what.util.ConfigUpdater;
import com.dalrozo.what.va.AdService;
import com.dual.wapp.plus.R;
import com.lody.virtual.client.core.VirtualCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test for each thing the app does, each run from its start. */
public class JobsTest extends AppTest {

    @Test
    public void appStartReadsTheTargetAndStartsTheEngine() throws Exception {
        assertEquals(PKG, PlusApp.LOAD_PKG);
        assertNotNull(VirtualCore.get().getContext());
        // Three interrupt actions have been registered with the virtual engine by the time the app
        // has started.
        assertEquals(3, ((String[]) get(VirtualCore.get(), "interruptActions")).length);
        // A UI callback and a recording default handler are set before attachBaseContext, so the
        // test can see what the handler installed by PlusApp does with them.
        VirtualCore.get().setUiCallback(null, (pkg, user) -> { });
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
        new PlusApp().attachBaseContext(app);
        Error error = new Error();
        // An Error thrown to the new handler clears the UI callback and is passed on to the
        // handler that was there before.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
        assertNull(VirtualCore.get().getUiCallback(null));
        assertSame(error, passedOn[0]);
    }

    @Test
    public void withoutTheTargetAppTheInstallTipOpensThePrivacyPage() {
        // No target app is installed, so the install tip is shown instead of a launch.
        MainActivity activity = open().get();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String text = ((TextView) tip.findViewById(R.id.tip)).getText().toString();
        assertTrue(text, text.contains("WhatsApp") && text.contains("WhatsApp Messenger"));
        tip.findViewById(R.id.privacy).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.privacy-policy.example/", browser.getDataString());
        assertFalse(activity.isFinishing());
        // The activity finishes one second after the privacy page opens, not at once, and the
        // target is never cloned.
        idleFor(1000);
        assertTrue(activity.isFinishing());
        assertFalse(VirtualCore.get().isAppInstalled(PKG));
    }

    @Test
    public void firstOpenClonesAndLaunchesTheTargetApp() throws Exception {
        Device.installApp(PKG, "/data/app/" + PKG + "/base.apk");
        MainActivity activity = open().get();
        Intent[] launched = new Intent[1];
        // Cloning and launching happen on a background thread, so the test waits for the start
        // intent to be posted.
        until(() -> (launched[0] = nextStarted()) != null);
        assertTrue(VirtualCore.get().isAppInstalled(PKG));
        assertEquals(PKG, launched[0].getComponent().getPackageName());
        // The target is launched in a new task.
        assertTrue((launched[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        idleFor(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartShowsTheAdmobBannerThenLaunches() throws Exception {
        laterStart();
        MainActivity activity = open().get();
        idle();
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.adbannerView)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wait_tip).getVisibility());
        // No launch after seven seconds; the launch has come by the time 8.5 seconds have passed
        // in total.
        idleFor(7000);
        assertNull(nextStarted());
        idleFor(1500);
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void eachOtherNetworkSetInsteadFillsTheAdArea() throws Exception {
        laterStart();
        // With Admob off, each other network is turned on alone in turn, with a fresh activity
        // each time, and must fill the native ad area with its sample title.
        PlusApp.canShowAdmob = false;
        for (String network : new String[]{"canShowFbAd", "canShowTwitter", "canShowIM"}) {
            set(PlusApp.class, network, true);
            MainActivity activity = open().get();
            idle();
            android.view.ViewGroup ad = activity.findViewById(R.id.ad);
            assertEquals(network, View.VISIBLE, ad.getVisibility());
            assertEquals(network, "Sample ad", ((TextView) ad.findViewById(R.id.native_ad_title)).getText());
            set(PlusApp.class, network, false);
        }
    }

    @Test
    public void offlineTheFailedAdLetsTheAppLaunchAtOnce() throws Exception {
        // With no active network the ad load fails, isLoadError is set, and the launch follows
        // within 500 ms instead of after the usual wait.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        laterStart();
        MainActivity activity = open().get();
        idle();
        assertTrue((Boolean) get(activity, "isLoadError"));
        idleFor(500);
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void enterButtonLaunchesAtOnce() throws Exception {
        laterStart();
        MainActivity activity = open().get();
        idle();
        activity.findViewById(R.id.enter).performClick();
        // The enter button launches the target without any looper work.
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
    }

    /** Test code alone makes the billing stand-in answer paid. */
    static class PaidBilling extends PlayBillingService {
        final List<String> calls = new ArrayList<>();

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            calls.add("supported " + type);
            return super.isBillingSupported(apiVersion, packageName, type);
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            calls.add("inventory " + skus.getStringArrayList("ITEM_ID_LIST"));
            return super.getSkuDetails(apiVersion, packageName, type, skus);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle owned = new Bundle();
            // Code 7 skips the buy intent entirely, so the purchase completes at once.
            owned.putInt("RESPONSE_CODE", 7);
            return owned;
        }
    }

    @Test
    public void removeAdsPurchaseTurnsEveryNetworkOff() throws Exception {
        // This is served after the reset's default, so this service answers the bind.
        Device.servePlayBilling(new PaidBilling());
        PlusApp.canShowIM = true;
        laterStart();
        MainActivity activity = open().get();
        idle();
        activity.findViewById(R.id.removead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppHelper.isPrivacyAccepted(activity));
        // Both networks that were on, Admob and IM, are off, and the remove-ads button is hidden.
        assertFalse(PlusApp.canShowAdmob || PlusApp.canShowIM);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.removead).getVisibility());
    }

    @Test
    public void billingConnectionChecksSupportQueriesInventoryAndUnbinds() throws Exception {
        PaidBilling billing = new PaidBilling();
        Device.servePlayBilling(billing);
        ActivityController<MainActivity> screen = open();
        // The connection first checks support for inapp purchases, then queries the inventory for
        // deleteads.
        until(() -> billing.calls.size() == 2);
        assertEquals("[supported inapp, inventory [deleteads]]", billing.calls.toString());
        screen.destroy();
        // Destroying the screen unbinds exactly one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void remoteConfigStoresTheTimings() throws Exception {
        try (LocalServer server = new LocalServer(200, "{\"WhatsApp\":1500,\"WhatsApp1\":4000,\"WhatsApp2\":3000}")) {
            server.routeRemoteConfig();
            ShadowSystemClock.advanceBy(Duration.ofHours(5));
            ConfigUpdater.checkRemoteConfig(app);
            // With all three keys present, each value is stored. The request goes to the config
            // path shown below.
            until(() -> ConfigUpdater.getShowTime(app) == 3000);
            assertEquals(1500, ConfigUpdater.getEnterDelay(app));
            assertEquals(4000, ConfigUpdater.getTotalTime(app));
            assertEquals("/example-user/assets/master/jsondual", server.lastPath);
        }
    }

    @Test
    public void packageReplacedClonesTheTargetAgain() throws Exception {
        Device.installApp(PKG, "/data/app/" + PKG + "/base.apk");
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + PKG));
        // Robolectric registers the manifest's receiver without its data scheme, so the test hands
        // the broadcast to the receivers the manifest gives for it, as the device does.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(replaced)) {
            receiver.onReceive(app, replaced);
        }
        // The clone happens on a background thread, so the test waits for it.
        until(() -> VirtualCore.get().isAppInstalled(PKG));
    }

    @Test
    public void adServiceCachesThreeAdsAndHandsOutTheOldestFirst() {
        open();
        // Opening the screen starts AdService. The test builds the service from that same intent
        // and creates it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AdService.class, started).create();
        idle();
        // Thirty seconds in two steps lets three loads land, 15 seconds apart.
        idleFor(15000);
        idleFor(15000);
        long last = 0;
        for (int i = 0; i < 3; i++) {
            AdService.CachedAd ad = AdService.getAd();
            // Ads come out oldest first, each loaded at least 15000 ms after the one before.
            assertTrue(ad.timestamp >= last + (i == 0 ? 0 : 15000));
            last = ad.timestamp;
        }
        // After three ads the cache is empty.
        assertNull(AdService.getAd());
    }

    @Test
    public void firstLaunchShowsTheFirstTipAndNoAds() throws Exception {
        Device.installApp(PKG, "/data/app/" + PKG + "/base.apk");
        MainActivity activity = open().get();
        idle();
        // The first launch shows the load_tip4 text, no banner and no native ad, and clears the
        // first-launch flag.
        assertEquals(activity.getString(R.string.load_tip4), ((TextView) activity.findViewById(R.id.tip3)).getText().toString());
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.adbannerView)).getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad).getVisibility());
        assertFalse(AppHelper.isFirstLaunch(activity));
    }
}
