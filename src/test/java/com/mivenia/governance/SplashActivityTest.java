/*
 * Checks SplashActivity's start-up against the survey API. It fetches a session, stores its ids in
 * the "Governance" preferences and starts FactoryActivity. When the fetch fails it retries after a
 * delay. Without a network it waits on a No Internet Connection dialog whose Settings button leads
 * back into a new check. Each test reads the next started activity through the splash's shadow,
 * idling the main looper while background requests finish.
 */
package com.mivenia.governance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.mivenia.governance.activity.FactoryActivity;
import com.mivenia.governance.stubs.SurveyApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash screen fetches a session and opens the factory screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SurveyApi api;

    @Before
    public void startApi() throws Exception {
        // start() returns the one running server; failSessions below changes its state for the
        // session requests that follow.
        api = SurveyApi.start();
    }

    @Test
    public void launchStoresTheSessionAndOpensTheFactoryScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // nextStarted idles the main looper until the splash has started an activity.
        Intent next = Screens.nextStarted(splash);
        assertEquals(FactoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        SharedPreferences prefs = splash.getSharedPreferences("Governance", Context.MODE_PRIVATE);
        // The stored ids are those of a session that the survey API opened.
        String session_id = prefs.getString("session_id", null);
        // If session_id were null, submissionOf would also return null and this check would pass,
        // which is why the null check follows.
        assertEquals(api.submissionOf(session_id), prefs.getString("submission_id", null));
        assertTrue(session_id != null);
    }

    @Test
    public void aFailedFetchIsTriedAgainAfterAPause() throws Exception {
        // The first session request gets an HTML page instead of the JSON that the splash reads.
        api.failSessions(1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The failed fetch is not repeated at once, but after a pause.
        Screens.runFor(500);
        // Half a second of real time with looper idling brings no start, so the retry is not
        // immediate.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        Screens.waitFor(() -> {
            // idleFor advances the looper clock 5 seconds per round, so delayed retry callbacks
            // run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertEquals(FactoryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkItShowsNoInternetConnectionAndChecksAgainAfterSettings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the trip to Settings.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Screens.waitFor(() -> Screens.latestDialog().contains("No Internet Connection"));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        // The user turns a network on in Settings and comes back.
        Screens.clickInDialog("Settings");
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The result is RESULT_CANCELED, as from a user backing out of Settings, so the fresh
        // check does not depend on an OK result.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertEquals(FactoryActivity.class.getName(), Screens.nextStarted(splash).getComponent().getClassName());
    }
}
