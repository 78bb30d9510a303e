// Stand-in for Play's billing service, served for its bind intent by the start and the tests as a
// device with Play would. It answers unpaid: in-app billing is supported, the inventory is empty
// and every purchase ends as cancelled by the user (RESPONSE_CODE 1, no BUY_INTENT).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingService extends IInAppBillingService.Stub {

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle details = new Bundle();
        details.putInt("RESPONSE_CODE", 0);
        details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return details;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle buy = new Bundle();
        buy.putInt("RESPONSE_CODE", 1);
        return buy;
    }
}
