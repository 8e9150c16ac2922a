/*
 * Tests the open ad kept by TopOnOpenAd: loading, showing over an activity, the delay mask, click
 * reporting, dismissal and load timeouts. Every load and show callback appends its outcome to
 * results, so the list records outcomes in the order they arrive. adScreen looks for an ATAdScreen
 * as the content view's last child, and close clicks that screen's first child.
 */
package com.garrovex.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.anythink.core.api.ATAdScreen;
import com.anythink.core.api.ATSDK;
import com.garrovex.cast.ads.adapter.topon.TopOnOpenAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import overlay.MaskAdCallback;

public class OpenAdTest extends AdsTestBase {
    /**
     * Starts empty in every test, since JUnit builds a fresh instance for each test method.
     */
    final List<Boolean> results = new ArrayList<>();

    static View adScreen(ComponentActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        // Returns null once the ad screen is gone, or when another view was added last.
        return last instanceof ATAdScreen ? last : null;
    }

    static void close(View adScreen) {
        ((ViewGroup) adScreen).getChildAt(0).performClick();
    }

    @Test
    public void mainActivityShowsTheOpenAdUntilClosed() {
        adsOn("{}");
        MainActivity main = start(MainActivity.class);
        View ad = adScreen(main);
        assertNotNull(ad);
        // The screen's own mask stays hidden while the open ad covers it.
        assertEquals(View.GONE, main.findViewById(R.id.adMask).getVisibility());
        // MainActivity's result callback waits for the dismissal, which takes it and loads the next ad.
        assertNotNull(TopOnOpenAd.getInstance().pendingCallback);
        close(ad);
        // Dismissal is reported 50 ms after the close, as the delayed-show test pins down.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(null, adScreen(main));
        assertEquals(null, TopOnOpenAd.getInstance().pendingCallback);
        assertTrue(TopOnOpenAd.getInstance().isLoaded());
    }

    @Test
    public void notLoadedFailsAndRequestsUnlessBlocked() {
        adsOn("{}");
        ComponentActivity activity = start(ComponentActivity.class);
        TopOnOpenAd ad = TopOnOpenAd.getInstance();
        // Showing with nothing loaded fails and starts a load, so the ad is loaded once the queued
        // work runs.
        ad.show(0, "open", activity, null, results::add);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), results);
        assertTrue(ad.isLoaded());
        // With the open slot blocked, both the load and the show fail and no screen appears.
        adsOn("{tags:{opn_adm_open_1:{blocked:true}}}");
        ad.load("open", null, results::add);
        ad.show(0, "open", activity, null, results::add);
        assertEquals(List.of(false, false, false), results);
        assertEquals(null, adScreen(activity));
    }

    @Test
    public void delayedShowClickReportedOnceDismissalAfter50ms() {
        adsOn("{tags:{opn_adm_open_1:{delay:2000,label:Wait,reports:[click]}}}");
        ComponentActivity activity = start(ComponentActivity.class);
        TopOnOpenAd ad = TopOnOpenAd.getInstance();
        ad.load(null, null, results::add);
        ShadowLooper.idleMainLooper();
        View mask = new View(activity);
        TextView text = new TextView(activity);
        // The load is dated 500 ms back, so 1500 ms of the 2000 ms delay remain. The mask is still
        // up at 1200 ms and gone at 1550 ms, with the ad showing.
        ad.show(System.currentTimeMillis() - 500, "open", activity, new MaskAdCallback(mask, text), results::add);
        assertEquals("Wait", text.getText().toString());
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, mask.getVisibility());
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, mask.getVisibility());
        View screen = adScreen(activity);
        screen.performClick();
        screen.performClick();
        // The click event, listed under reports, is logged under Analytics once for two clicks.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream()
                .filter(log -> log.msg.startsWith("opn_adm_open_1_click")).count());
        close(screen);
        ShadowLooper.idleMainLooper(49, TimeUnit.MILLISECONDS);
        // The first true came from the load; the show's own true arrives only 50 ms after the
        // close.
        assertEquals(List.of(true), results);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of(true, true), results);
    }

    @Test
    public void timeoutFailsTheLoadAndALateLoadReportsOnlyToARequestMadeSince() {
        adsOn("{openAdTimeout:100}");
        ATSDK.loadDelayMs = 5000;
        TopOnOpenAd ad = TopOnOpenAd.getInstance();
        ad.load(null, null, results::add);
        // With a 100 ms timeout and a 5000 ms SDK load, the first load fails at 100 ms. The late
        // answer then loads the ad but reports to no one.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(List.of(false), results);
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(List.of(false), results);
        assertTrue(ad.isLoaded());

        TopOnOpenAd.instance = null;
        ad = TopOnOpenAd.getInstance();
        // Two loads give false, false, then true: the late answer still reaches the load made
        // after the first one timed out.
        ad.load(null, null, results::add);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ad.load(null, null, results::add);
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(List.of(false, false, true), results);
    }

    @Test
    public void aShowWithNothingReadyFailsAndTheWaitingLoadStillGetsItsResult() {
        adsOn("{}");
        ATSDK.loadDelayMs = 1000;
        ComponentActivity activity = start(ComponentActivity.class);
        TopOnOpenAd ad = TopOnOpenAd.getInstance();
        ad.load(null, null, results::add);
        // The show's false comes before the load's true, which arrives at 1000 ms.
        ad.show(0, "open", activity, null, results::add);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(List.of(false, true), results);
    }
}
