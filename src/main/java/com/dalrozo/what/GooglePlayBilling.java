/*
 * Drives a single one-time in-app purchase through the Play billing service. connect stores the
 * activity and binds; BillingConnection then fills service and connected and may call
 * queryInventory. purchase asks the service for a buy intent and launches it with request code
 * 256. The hosting activity must forward its result to onActivityResult, which checks the returned
 * purchase JSON, fires the callback and records the purchase through AppHelper. The busy flag and
 * the current dialog together tell callers, through isBusy, whether a purchase flow is still
 * running.
 */
package com.dalrozo.what;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.dalrozo.what.util.AppHelper;
import com.dual.wapp.plus.R;
import com.facebook.sdk.FBSdk;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBilling
        extends Billing {
    /**
     * Set and cleared by BillingConnection; it is null before the bind completes and after the
     * service disconnects.
     */
    IInAppBillingService service;
    Activity activity;
    /**
     * True only after the service bound and reported in-app billing as supported.
     */
    boolean connected;
    private ServiceConnection serviceConnection;
    /**
     * Holds the dialog shown last; each dialog callback dismisses through this field, so a newer
     * dialog replaces the reference.
     */
    private AlertDialog dialog;
    private boolean busy;

    @Override
    public boolean connect(Activity activity) {
        this.activity = activity;
        this.serviceConnection = new BillingConnection(this, activity);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Returns only whether the bind request was accepted; the service handle arrives later in
        // BillingConnection.onServiceConnected, and until then purchase takes the not-connected
        // path.
        return this.activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean isBusy() {
        // A visible dialog also counts as busy, so the user's answer is awaited before another
        // flow starts.
        return busy || (dialog != null && dialog.isShowing());
    }

    @Override
    public boolean purchase() {
        busy = true;
        boolean success = false;
        // Not connected means the bind has not finished or billing was reported unsupported; the
        // user gets a notice and the method returns false.
        if (!connected) {
            dialog = AppHelper.showConfirmDialog(activity,
                    activity.getString(R.string.tip),
                    activity.getString(R.string.not_support),
                    new AppHelper.ConfirmCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            dialog.dismiss();
                        }
                    });
            busy = false;
            return success;
        }
        if (service == null) {
            showPayFailDialog();
            busy = false;
            return success;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3,
                    activity.getPackageName(),
                    getProductId(),
                    "inapp",
                    getDeveloperPayload());
            if (null == buyIntentBundle) {
                busy = false;
                showPayFailDialog();
                return success;
            }
            String purchaseData = buyIntentBundle.getString("INAPP_PURCHASE_DATA");
            String dataSignature = buyIntentBundle.getString("INAPP_DATA_SIGNATURE");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            // A response code of 7 is handled as a purchase already made: it sets the same
            // AppHelper flag as a verified purchase and returns true without launching the buy
            // screen.
            if (responseCode == 7) {
                AppHelper.setPrivacyAccepted(activity, true);
                dialog = AppHelper.showConfirmDialog(activity, activity.getString(R.string.tip),
                        activity.getString(R.string.has_pay), new AppHelper.ConfirmCallback() {
                            @Override
                            public void onResult(boolean isOk) {
                                dialog.dismiss();
                            }
                        });
                busy = false;
                return true;
            }
            // The pending intent is launched only when the response code is 0; any other code
            // shows the failure dialog.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                showPayFailDialog();
                return success;
            }
            IntentSender intentSender = pendingIntent.getIntentSender();
            if (intentSender == null) {
                showPayFailDialog();
                return success;
            } else if (responseCode == 0) {
                // The result returns to the activity with request code 256, which onActivityResult
                // matches, and busy stays true until then. success is still false here, so the
                // outcome reaches the caller only through onActivityResult.
                activity.startIntentSenderForResult(intentSender,
                        256,
                        new Intent(),
                        Integer.valueOf(0),
                        Integer.valueOf(0),
                        Integer.valueOf(0));
            } else {
                showPayFailDialog();
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Shows the failure dialog and leaves busy set while it is up; OK restarts purchase from the
     * beginning, and cancel clears busy.
     */
    private void showPayFailDialog() {
        dialog = AppHelper.showConfirmDialog(activity,
                activity.getString(R.string.tip),
                activity.getString(R.string.pay_fail),
                new AppHelper.ConfirmCallback() {
                    @Override
                    public void onResult(boolean isOk) {
                        dialog.dismiss();
                        if (isOk) {
                            purchase();
                        } else {
                            busy = false;
                        }
                    }
                });
    }

    /**
     * Constant payload passed to getBuyIntent with each purchase request.
     */
    private String getDeveloperPayload() {
        return "qwertyuioplkjhgfdsa";
    }

    @Override
    public boolean disconnect() {
        // serviceConnection is non-null only between connect and the first disconnect, so a second
        // call returns false without unbinding twice.
        if (this.serviceConnection != null) {
            this.activity.unbindService(this.serviceConnection);
            this.serviceConnection = null;
            return true;
        }
        return false;
    }

    /**
     * Requests Play's details for the single product id through the bound service, which must be
     * non-null, and parses each returned JSON entry; it returns null on every path.
     */
    public Object queryInventory() {
        ArrayList<String> skuList = new ArrayList();
        skuList.add(getProductId());
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle skuDetails = this.service.getSkuDetails(3,
                    this.activity.getPackageName(),
                    "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails
                        .getStringArrayList("DETAILS_LIST");
                if (responseList != null && responseList.size() > 0) {
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price_micro = object
                                .getString("price_amount_micros");
                        String price = object.getString("price");
                        String price_code = object.getString("price_currency_code");
                    }
                }
            } else {
                queryInventory();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Same id is used for the buy request and for the product check in onActivityResult.
     */
    public String getProductId() {
        return "deleteads";
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, PurchaseCallback callback) {
        // Only purchase's request code is handled, and busy is cleared because the Play screen has
        // closed; the method returns false on every path.
        if (requestCode == 256) {
            busy = false;
            if (null != data) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                FBSdk.onEnvent(activity, "gp_pay_resultCode", String.valueOf(resultCode));
                String sku = null;
                String developerPayload = null;
                // A non-OK result or missing purchase JSON counts as failure and offers a retry.
                if (resultCode == Activity.RESULT_OK &&
                        !TextUtils.isEmpty(purchaseData)) {
                    try {
                        JSONObject object = new JSONObject(purchaseData);
                        sku = object.getString("productId");
                        String googleOrderNumber = object.getString("orderId");
                        developerPayload = object.getString("developerPayload");
                        // Accepted only if the product id matches, the payload is non-empty and
                        // the order id is non-empty and starts with GPA; otherwise nothing is
                        // shown and the callback is not called.
                        if (TextUtils.equals(sku, getProductId()) &&
                                !TextUtils.isEmpty(developerPayload) &&
                                !TextUtils.isEmpty(googleOrderNumber) &&
                                googleOrderNumber.startsWith("GPA")) {
                            FBSdk.onEnvent(activity, "gp_pay_success");
                            if (null != callback) {
                                callback.onResult(true);
                            }
                            // Same flag that purchase sets for response code 7, so both paths mark
                            // the app as paid.
                            AppHelper.setPrivacyAccepted(activity, true);
                            dialog = AppHelper.showConfirmDialog(activity, activity.getString(R.string.tip), activity.getString(R.string.pay_success), new AppHelper.ConfirmCallback() {
                                @Override
                                public void onResult(boolean isOk) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showPayFailDialog();
                    FBSdk.onEnvent(activity, "gp_pay_fail");
                }
            } else {
                // With no result data, the callback receives false before the failure dialog
                // appears.
                if (null != callback) {
                    callback.onResult(false);
                }
                showPayFailDialog();
            }
        }
        return false;
    }


    /**
     * Receives true after an accepted purchase and false when the activity returned no data.
     */
    public interface PurchaseCallback {
        void onResult(boolean isOk);
    }
}
