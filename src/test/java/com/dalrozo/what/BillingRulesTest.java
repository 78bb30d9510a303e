/*
 * Drives MainActivity's remove-ads flow through the latest AlertDialog, clicking its buttons and
 * reading its message to see which result the billing code reported. Other tests call
 * onActivityResult directly with hand-built purchase data to find which combinations count as
 * paid. After a successful purchase these tests see AppHelper.isPrivacyAccepted turn true, so they
 * use it as the paid signal.
 */
package com.dalrozo.what;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalrozo.what.util.AppHelper;
import com.dual.wapp.plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GooglePlayBilling's rules, with the stand-in that answers unpaid or no Play at all. */
public class BillingRulesTest extends AppTest {

    /**
     * The idle runs the work that setup posts, so the screen is settled before the test taps
     * anything.
     */
    private MainActivity laterScreen() throws Exception {
        laterStart();
        MainActivity activity = open().get();
        idle();
        return activity;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tap(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void withoutPlayThePurchaseIsNotSupported() throws Exception {
        // Making Play's bind action unbindable causes bindService to fail, as on a device without
        // Play.
        shadowOf(app).declareActionUnbindable(Device.PLAY_BIND);
        MainActivity activity = laterScreen();
        activity.findViewById(R.id.removead).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.not_support), message());
    }

    @Test
    public void anUnpaidPurchaseFailsAndCancelGoesOnToTheApp() throws Exception {
        MainActivity activity = laterScreen();
        activity.findViewById(R.id.removead).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.pay_fail), message());
        // Billing stays busy while the pay-fail dialog is open, and the nine seconds that follow
        // bring no launch of the target app.
        assertTrue(Billing.getInstance().isBusy());
        idleFor(9000);
        assertNull(nextStarted());
        // Cancel clears the busy state, and the launch follows within 600 ms.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Billing.getInstance().isBusy());
        assertFalse(AppHelper.isPrivacyAccepted(activity));
        assertTrue(PlusApp.canShowAdmob);
        idleFor(600);
        assertEquals(PKG, nextStarted().getComponent().getPackageName());
    }

    /**
     * Values go into the JSON unescaped, so test inputs must not contain quotes.
     */
    private static Intent purchase(String productId, String orderId, String payload) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId
                + "\",\"orderId\":\"" + orderId + "\",\"developerPayload\":\"" + payload + "\"}");
    }

    @Test
    public void onlyADeleteadsPurchaseWithAPayloadAndAGpaOrderMarksPaid() throws Exception {
        MainActivity activity = laterScreen();
        // Each of these four results breaks one rule: a different product, an empty payload, an
        // order id without the GPA. prefix, or request code 1 instead of 256. None of them marks
        // the purchase paid or opens a dialog.
        activity.onActivityResult(256, Activity.RESULT_OK, purchase("other", "GPA.1", "p"));
        activity.onActivityResult(256, Activity.RESULT_OK, purchase("deleteads", "GPA.1", ""));
        activity.onActivityResult(256, Activity.RESULT_OK, purchase("deleteads", "1234", "p"));
        activity.onActivityResult(1, Activity.RESULT_OK, purchase("deleteads", "GPA.1", "p"));
        assertFalse(AppHelper.isPrivacyAccepted(activity));
        assertNull(ShadowDialog.getLatestDialog());
        // When every rule holds, the purchase is marked paid and the success message is shown.
        activity.onActivityResult(256, Activity.RESULT_OK, purchase("deleteads", "GPA.1", "p"));
        assertTrue(AppHelper.isPrivacyAccepted(activity));
        assertEquals(activity.getString(R.string.pay_success), message());
    }

    @Test
    public void aFailedResultShowsPayFail() throws Exception {
        MainActivity activity = laterScreen();
        activity.onActivityResult(256, Activity.RESULT_CANCELED, new Intent());
        assertEquals(activity.getString(R.string.pay_fail), message());
        // The first dialog is dismissed, so the message read next comes from the second result.
        tap(DialogInterface.BUTTON_NEGATIVE);
        // A RESULT_OK result with null data also counts as a failed payment.
        activity.onActivityResult(256, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.pay_fail), message());
        assertFalse(AppHelper.isPrivacyAccepted(activity));
    }
}
