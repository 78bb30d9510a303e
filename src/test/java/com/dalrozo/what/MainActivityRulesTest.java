/*
 * Opens MainActivity under Robolectric and checks several rules by reaching its private fields and
 * methods by name with set, get and call. It covers when canEnter lets the user in, how ad network
 * flags and callbacks change the screen's views, and how cloning and launching the target app end
 * the screen. Timed rules are checked by idling with idleFor just before and just after a limit,
 * so the numbers in each test are the bounds it proves.
 */
package com.dalrozo.what;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalrozo.what.util.AppHelper;
import com.dual.wapp.plus.R;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.os.VUserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules MainActivity rests on: entry, leaving early, paid state, cloning, launching. */
public class MainActivityRulesTest extends AppTest {

    /** A screen whose ad logic is idle (no target app), so canEnter sees only the flags set here. */
    private MainActivity quietScreen() throws Exception {
        // The dialog shown on start is dismissed so that getLatestDialog later points at dialogs a
        // test opens itself, such as the remove-ads one.
        MainActivity activity = open().get();
        ShadowDialog.getLatestDialog().dismiss();
        return activity;
    }

    private boolean canEnter(MainActivity activity) throws Exception {
        return (Boolean) call(activity, "canEnter");
    }

    @Test
    public void canEnterHoldsForBillingTheRemoveAdsDialogAndClicks() throws Exception {
        MainActivity activity = quietScreen();
        set(activity, "isLoadError", true);
        // isLoadError alone lets a quiet screen in; each later step adds one blocker and checks
        // that it wins.
        assertTrue(canEnter(activity));
        set(Billing.getInstance(), "busy", true);
        assertFalse(canEnter(activity));
        set(Billing.getInstance(), "busy", false);
        // The remove-ads button opens a dialog, and entry stays refused while it shows.
        activity.findViewById(R.id.removead).performClick();
        assertFalse(canEnter(activity));
        ShadowDialog.getLatestDialog().dismiss();
        set(activity, "isClick", true);
        assertFalse(canEnter(activity));
        set(activity, "isPayed", true);
        // With isPayed on top of isClick, entry is still refused at once and is allowed only after
        // idleFor(250).
        assertFalse(canEnter(activity));
        idleFor(250);
        assertTrue(canEnter(activity));
    }

    @Test
    public void loadErrorFlagsCombineByTheNetworksOn() throws Exception {
        MainActivity activity = quietScreen();
        set(activity, "isInternalLoadErrorOrAmobbanner", true);
        // Trace: with no network flag, this flag alone refuses and isLoadError alone allows; with
        // canShowIM on, both are needed; with canShowTwitter on instead, isLoadError decides while
        // this flag stays true.
        assertFalse(canEnter(activity));
        set(activity, "isInternalLoadErrorOrAmobbanner", false);
        set(activity, "isLoadError", true);
        assertTrue(canEnter(activity));
        PlusApp.canShowIM = true;
        assertFalse(canEnter(activity));
        set(activity, "isInternalLoadErrorOrAmobbanner", true);
        assertTrue(canEnter(activity));
        PlusApp.canShowIM = false;
        PlusApp.canShowTwitter = true;
        set(activity, "isLoadError", false);
        assertFalse(canEnter(activity));
        set(activity, "isLoadError", true);
        assertTrue(canEnter(activity));
    }

    @Test
    public void entryWaitsShowTimeAfterAnAdAndTotalTimeWithout() throws Exception {
        // Read from the asserts, WhatsApp1 is the wait without an ad and WhatsApp2 the wait after
        // one. Against 4000, 3000 ms refuses and 4100 allows. An ad at resumeTime + 3000 has then
        // been up 1100 ms, under 2000, and 2100 ms after another second.
        prefs("WhatsApp1", 4000);
        prefs("WhatsApp2", 2000);
        MainActivity activity = quietScreen();
        idleFor(3000);
        assertFalse(canEnter(activity));
        idleFor(1100);
        assertTrue(canEnter(activity));
        set(activity, "isShow", true);
        set(activity, "adShowTime", (long) get(activity, "resumeTime") + 3000);
        assertFalse(canEnter(activity));
        idleFor(1000);
        assertTrue(canEnter(activity));
    }

    @Test
    public void leavingBeforeEntryCountsAsAClickAndFinishes() throws Exception {
        laterStart();
        ActivityController<MainActivity> screen = open();
        idle();
        // Pausing before entry was allowed must set isClick, and 1600 ms later the screen has
        // finished without starting any app.
        screen.pause();
        assertTrue((Boolean) get(screen.get(), "isClick"));
        idleFor(1600);
        assertTrue(screen.get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void paidPreferenceTurnsNetworksOffOnlyWhenTrue() throws Exception {
        PlusApp.canShowFbAd = true;
        laterStart();
        MainActivity activity = open().get();
        idle();
        // false leaves both networks on and enter visible; true turns canShowFbAd and canShowAdmob
        // off and swaps the ad, enter and removead views for wait_tip.
        AppHelper.setPrivacyAccepted(activity, false);
        assertTrue(PlusApp.canShowFbAd && PlusApp.canShowAdmob);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enter).getVisibility());
        AppHelper.setPrivacyAccepted(activity, true);
        assertFalse(PlusApp.canShowFbAd || PlusApp.canShowAdmob);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.enter).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wait_tip).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.removead).getVisibility());
    }

    @Test
    public void installTaskTriesTheVirtualUserThenTheSourcePath() throws Exception {
        MainActivity activity = quietScreen();
        // Nothing is cloned yet, so installTask fails even though virtual user 0 exists.
        assertFalse(activity.installTask());
        assertNotNull(VUserManager.get().getUserInfo(0));
        assertFalse(VirtualCore.get().isAppInstalled(PKG));
        Device.installApp(PKG, "/data/app/" + PKG + "/base.apk");
        VirtualCore.get().installPackage("/data/app/" + PKG + "/base.apk", 0);
        // With the device package gone, installPackage by source path would match no installed app
        // in the VirtualCore stub, while installPackageAsUser still finds the recorded clone.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        assertTrue(activity.installTask());
    }

    @Test
    public void aFailedCloneToastsAndRetriesFourTimes() throws Exception {
        MainActivity activity = quietScreen();
        activity.onInstallDone(false);
        until(() -> ShadowToast.shownToastCount() == 4);
        settle(20);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Sorry load fail,try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnopenedAppIsLaunchedThreeTimesButTheTargetOnce() throws Exception {
        for (String target : new String[]{"com.bbm", PKG}) {
            PlusApp.LOAD_PKG = target;
            Device.installApp(target, "/data/app/" + target + "/base.apk");
            VirtualCore.get().installPackage("/data/app/" + target + "/base.apk", 0);
            laterStart();
            MainActivity activity = open().get();
            // Clears any UI callbacks registered so far, which is all killAllApps does in the
            // VirtualCore stub.
            VirtualCore.get().killAllApps();
            activity.findViewById(R.id.enter).performClick();
            int launches = 0;
            // Five rounds a second apart drain every started intent, and each one must target the
            // app under test.
            for (int i = 0; i < 5; i++, idleFor(1000)) {
                for (Intent started; (started = nextStarted()) != null; launches++) {
                    assertEquals(target, started.getComponent().getPackageName());
                }
            }
            assertEquals(target.equals(PKG) ? 1 : 3, launches);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aShownAdStaysWhenAnotherNetworkLoadsOrFailsLater() throws Exception {
        laterStart();
        PlusApp.canShowIM = true;
        MainActivity activity = open().get();
        idle();
        PlusApp.canShowFbAd = true;
        // After the Facebook ad loads, the failures that follow from Facebook, InMobi native and
        // the InMobi banner must not make ad or wait_tip visible.
        activity.onAdLoaded(new NativeAd(activity, ""));
        activity.onError(null, new AdError(1000, ""));
        activity.onAdLoadFailed(null, null);
        ((InMobiBanner.BannerAdListener) get(activity.findViewById(R.id.banner), "listener")).onAdLoadFailed(null, null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ad).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wait_tip).getVisibility());
    }

    @Test
    public void anInMobiScreenshotWithoutWidthOrUrlStillShowsTheAd() throws Exception {
        laterStart();
        PlusApp.canShowIM = true;
        MainActivity activity = open().get();
        // One screenshot has neither width nor url and the other has only a url; isShow is cleared
        // each round so each starts with no ad shown.
        for (String screenshot : new String[]{"{}", "{url:'file:///shot.png'}"}) {
            JSONObject content = new JSONObject().put("screenshots", new JSONObject(screenshot));
            set(activity, "isShow", false);
            activity.onAdLoadSucceeded(new InMobiNative(activity, 0, activity) {
                @Override
                public JSONObject getCustomAdContent() {
                    return content;
                }
            });
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
        }
    }

    @Test
    public void installTipExitClosesTheScreenOnly() {
        MainActivity activity = open().get();
        // This is the dialog shown at start; its exit button must close it and, 1000 ms later, the
        // screen, without starting any app.
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.exit).performClick();
        assertFalse(tip.isShowing());
        idleFor(1000);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted());
    }
}
