// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): an ad request, built with
// the names the app calls: Builder.b(String) adds a test device, Builder.a() builds.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder b(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        public AdRequest a() {
            return new AdRequest(testDevices);
        }
    }
}
