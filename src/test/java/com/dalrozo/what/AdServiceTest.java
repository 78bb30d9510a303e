/*
 * Checks AdService's ad cache by feeding ads through onAdLoaded on a Robolectric-built service and
 * moving the main looper's clock to age them. The cache is static, read through getAd and the
 * private mAds list, so each test relies on AppTest's reset clearing mAds first.
 */
package com.dalrozo.what;

import com.dalrozo.what.va.AdService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.*;

/** AdService's cache rules: expired ads dropped, oldest first, a refill below two. */
public class AdServiceTest extends AppTest {
    private final Ad first = new Ad() { };
    private final Ad second = new Ad() { };

    @Test
    public void getAdSkipsExpiredAdsAndHandsOutTheOldestFresh() {
        AdService service = Robolectric.buildService(AdService.class).get();
        service.onAdLoaded(first);
        // Twenty-six minutes is long enough for the first entry to count as expired once later ads
        // arrive.
        idleFor(26 * 60 * 1000);
        service.onAdLoaded(second);
        // Loading the same ad again adds a fresh entry behind second, and its expired entry is
        // dropped, so getAd gives second, then first, then null.
        service.onAdLoaded(first);
        assertSame(second, AdService.getAd().ad);
        assertSame(first, AdService.getAd().ad);
        assertNull(AdService.getAd());
    }

    @Test
    public void checkDropsExpiredAdsAndLoadsOneMoreBelowTwo() throws Exception {
        AdService service = Robolectric.buildService(AdService.class).get();
        service.onAdLoaded(first);
        idleFor(26 * 60 * 1000);
        service.onAdLoaded(second);
        call(service, "check");
        List<?> ads = (List<?>) get(AdService.class, "mAds");
        // The expired entry is gone, but the load that check starts has not landed yet; it lands
        // only when the looper runs.
        assertEquals(1, ads.size());
        idle();
        assertEquals(2, ads.size());
        assertSame(second, AdService.getAd().ad);
    }

    @Test
    public void aStoppedServiceLoadsNoMoreEvenAfterALateFailure() throws Exception {
        // The service is created and destroyed before the error arrives, so any retry the error
        // would start meets a stopped service.
        AdService service = Robolectric.buildService(AdService.class).create().destroy().get();
        service.onError(null, new AdError(1000, ""));
        idleFor(2 * 60 * 1000);
        assertEquals(1, ((List<?>) get(AdService.class, "mAds")).size());
    }
}
