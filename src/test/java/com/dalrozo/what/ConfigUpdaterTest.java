/*
 * Tests ConfigUpdater.checkRemoteConfig against a LocalServer that receives its https requests.
 * Each test moves the shadow system clock to cross the check interval. Results are read through
 * the timing getters and the la_che_ti preference. The download runs off the main thread, so tests
 * wait with until or settle before they count requests.
 */
package com.dalrozo.what;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;


import com.dalrozo.what.util.ConfigUpdater;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The remote config's rules, against a local server that test code routes the config URL to. */
public class ConfigUpdaterTest extends AppTest {

    /**
     * Returns 0 when nothing has been recorded or after a test clears the value.
     */
    private long lastChecked() {
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("la_che_ti", 0);
    }

    @Test
    public void offlineSkipsAndTheGettersKeepTheirDefaults() throws Exception {
        try (LocalServer server = new LocalServer(200, "{\"WhatsApp\":1}")) {
            server.routeRemoteConfig();
            // Five hours puts the clock past the four-hour interval, so only the missing network
            // prevents the request.
            ShadowSystemClock.advanceBy(Duration.ofHours(5));
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ConfigUpdater.checkRemoteConfig(app);
            settle(30);
            assertEquals(0, server.requests);
            // These are the defaults when nothing has been stored: 0, 10000 and 8000.
            assertEquals(0, ConfigUpdater.getEnterDelay(app));
            assertEquals(10000, ConfigUpdater.getTotalTime(app));
            assertEquals(8000, ConfigUpdater.getShowTime(app));
        }
    }

    @Test
    public void checksAtMostEveryFourHoursAndIgnoresMissingKeys() throws Exception {
        try (LocalServer server = new LocalServer(200, "{\"WhatsApp\":1500,\"WhatsApp2\":3000}")) {
            server.routeRemoteConfig();
            // Three hours is under the interval, so no request is sent.
            ShadowSystemClock.advanceBy(Duration.ofHours(3));
            ConfigUpdater.checkRemoteConfig(app);
            settle(30);
            assertEquals(0, server.requests);
            // The extra hour and one second bring the total to 4 h 1 s, so this check downloads.
            ShadowSystemClock.advanceBy(Duration.ofHours(1).plusSeconds(1));
            ConfigUpdater.checkRemoteConfig(app);
            until(() -> ConfigUpdater.getEnterDelay(app) == 1500);
            // The middle key is absent from the body, so the 3000 sent for the last key is not
            // applied either, and both times keep their defaults.
            assertEquals(10000, ConfigUpdater.getTotalTime(app));
            assertEquals(8000, ConfigUpdater.getShowTime(app));
            // Three hours after the successful check is still under four, so the request count
            // stays at one.
            ShadowSystemClock.advanceBy(Duration.ofHours(3));
            ConfigUpdater.checkRemoteConfig(app);
            settle(30);
            assertEquals(1, server.requests);
        }
    }

    @Test
    public void aBodyThatIsNotJsonRejectsWithoutARetry() throws Exception {
        try (LocalServer server = new LocalServer(200, "not json")) {
            server.routeRemoteConfig();
            ShadowSystemClock.advanceBy(Duration.ofHours(5));
            ConfigUpdater.checkRemoteConfig(app);
            until(() -> lastChecked() != 0);
            settle(30);
            // Clearing the last-checked time means only the absence of a scheduled retry can
            // explain why no second request comes in the 16 minutes that follow.
            prefs("la_che_ti", 0L);
            idleFor(16 * 60 * 1000);
            settle(30);
            assertEquals(1, server.requests);
        }
    }

    @Test
    public void aFailedDownloadRetriesAfterFifteenMinutes() throws Exception {
        try (LocalServer server = new LocalServer(500, "")) {
            server.routeRemoteConfig();
            ShadowSystemClock.advanceBy(Duration.ofHours(5));
            ConfigUpdater.checkRemoteConfig(app);
            until(() -> server.requests == 1);
            settle(30);
            // After fourteen minutes there is still no retry; 61 seconds more crosses fifteen
            // minutes and brings the second request.
            idleFor(14 * 60 * 1000);
            settle(30);
            assertEquals(1, server.requests);
            idleFor(61 * 1000);
            until(() -> server.requests == 2);
            // A failed download leaves the last-checked time unrecorded.
            assertEquals(0, lastChecked());
        }
    }
}
