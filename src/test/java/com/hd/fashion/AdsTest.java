/*
 * Drives the ad screens under Robolectric and turns ad fill on or off per network with static
 * setFill calls on the ad classes. It advances the main looper so that timed ad checks and load
 * callbacks fire. Each outcome is checked three ways: the "Analytics" log lines, the ad slot's
 * tag, visibility and children, and the counters the code keeps in preferences. The @After method
 * clears fill after every test, so each test starts with no fill unless it sets one. Calling
 * events("") before a step resets the log, so the next events call sees only that step's lines.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Banners, native ads and interstitials through LocalBaseActivity, the ad helpers and the
 * SDK stand-ins (no fill unless a test sets it).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Application context shared by the preference helpers and by every intent; preferences
     * written through it are what the screens under test read back.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void noFill() {
        // Runs after each test so fill set in one test cannot leak into the next; the native
        // banner class is reset on its own because fill never touches it.
        fill(false, false);
        com.facebook.ads.NativeBannerAd.setFill(false);
    }

    /**
     * The first flag sets both Facebook classes and the second both AdMob classes, banner and
     * interstitial together; native banner fill is left as it was.
     */
    private static void fill(boolean facebook, boolean google) {
        com.facebook.ads.AdView.setFill(facebook);
        com.facebook.ads.InterstitialAd.setFill(facebook);
        com.google.android.gms.ads.AdView.setFill(google);
        com.google.android.gms.ads.InterstitialAd.setFill(google);
    }

    private void pref(String key, int value) {
        AppUtils.setPreference(app, key, value);
    }

    /**
     * An int preference with 0 as its default, so a counter that was never written reads as 0.
     */
    private int pref(String key) {
        return AppUtils.getPreference(app, key, 0);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that
     * window, which is how delayed ad checks get to run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The Analytics events containing the filter, logged since the last call. */
    private static List<String> events(String filter) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(filter)) {
                found.add(item.msg);
            }
        }
        // Clearing the whole log after reading means each call sees only what was logged since the
        // previous call.
        ShadowLog.clear();
        return found;
    }

    /**
     * Arrays.asList returns a list whose equals compares element by element, so it can be compared
     * directly against the ArrayList that events returns.
     */
    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }

    private Activity subCategories() {
        // Parent id "7" matches the single category put into meta_data in the interstitial test;
        // the 100 ms idle lets the ad work scheduled at start begin.
        Intent intent = new Intent(app, ShayariSubCategoryActivity.class).putExtra("parent_id", "7");
        Activity activity = Robolectric.buildActivity(ShayariSubCategoryActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    private static LinearLayout slot(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.adLayout);
    }

    /** Whether LocalBaseActivity's ad progress dialog ("please wait") is on screen. */
    private boolean dialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.txt_message);
            // Matching on the message text picks the ad wait dialog out from any other dialog
            // shown during the test.
            if (dialog.isShowing() && message.getText().toString().equals(app.getString(R.string.please_wait))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerFallsBackOnceThenShowsTheFillingNetwork() {
        // Mode 2 (the default): Facebook first, AdMob once after it, then the slot is hidden.
        LinearLayout slot = slot(subCategories());
        // Five seconds is enough for both networks to be tried; with no fill, Facebook fails,
        // AdMob is tried once, and the slot ends hidden, empty and untagged.
        idle(5000);
        assertEquals(list("Facebook: Banner Failed To ReceiveAd", "Admob: Banner Failed To ReceiveAd"),
                events("Banner"));
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
        assertNull(slot.getTag());

        // With Facebook fill only, the slot is tagged with the network that filled it and holds
        // that network's AdView, whose first child shows "Ad".
        fill(true, false);
        slot = slot(subCategories());
        assertEquals("Facebook", slot.getTag());
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("Ad", ((TextView) ((com.facebook.ads.AdView) slot.getChildAt(0)).getChildAt(0)).getText());
        // The load counter goes up once per opened screen: it reads 2 after two screens and 3
        // after the third below.
        assertEquals(2, pref("banner_ad_loading_generate_count"));

        // With rotation on, the advanced count (2 % 2 == 0) hands the next banner to AdMob.
        AppUtils.setPreference(app, "check_previous_load_banner_add_data", true);
        fill(false, true);
        // Resets the log so that only this screen's banner lines are compared.
        events("");
        slot = slot(subCategories());
        assertEquals(list("Admob: Banner Add Displayed"), events("Banner"));
        assertEquals("Admob", slot.getTag());
        assertEquals(3, pref("banner_ad_loading_generate_count"));
    }

    @Test
    public void dueInterstitialIsShownCountedAndScreensAlwaysOpen() throws Exception {
        // Meta data with one category, id "7", gives the main screen a single row; clicking that
        // row opens the sub-category screen.
        AppUtils.setPreference(app, "meta_data", "{\"shayariCategoryDataArrayList\":[{\"id\":\"7\",\"name\":\"Love\"}]}");
        // With position 1, the first timed check on the main screen is due; step 4 below moves it
        // to 2, so the click is not due.
        pref("direct_position", 1);
        fill(true, false);
        Activity main = Robolectric.buildActivity(ShayariMainCategoryActivity.class).setup().get();
        // The timed check finds the direct ad due: Facebook loads, shows after its delay, closes.
        idle(5000);
        assertEquals(list("Facebook: Interstitial Add Displayed"), events("Interstitial"));
        // One shown interstitial leaves the load counter at 2 and the shown counter at 1, and
        // stores a non-zero time for the last ad.
        assertEquals(2, pref("interstitial_ad_loading_generate_count"));
        assertEquals(1, pref("interstitial_shown_count"));
        assertTrue(AppUtils.getPreference(app, "previous_load_add_timemills", 0L) > 0);
        assertFalse(dialogShowing());

        RecyclerView rows = (RecyclerView) main.findViewById(R.id.list_main_category);
        MyApplication application = (MyApplication) app;
        // 0: direct ads off; 1: due but within the gap; 2: due, nothing preloaded;
        // 3: due with the application's interstitial ready (opens when it closes); 4: not due.
        for (int step = 0; step < 5; step++) {
            AppUtils.setPreference(app, "direct_add", step > 0);
            if (step == 2) {
                AppUtils.setPreference(app, "previous_load_add_timemills", 0L);
            } else if (step == 3) {
                application.preloadInterstitialAd();
                idle(100);
                assertTrue(application.isFacebookInterstitialLoaded());
            } else if (step == 4) {
                pref("direct_position", 2);
            }
            rows.getChildAt(0).findViewById(R.id.textTitle).performClick();
            // In step 3 nothing is started by the click itself; the next screen starts only after
            // the preloaded interstitial has shown and closed, which the 100 ms idle allows.
            if (step == 3) {
                assertNull(shadowOf(main).getNextStartedActivityForResult());
                idle(100);
                assertEquals(2, pref("interstitial_shown_count"));
            }
            // Every step must end with the sub-category screen started, whether or not an ad was
            // shown.
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("step " + step, ShayariSubCategoryActivity.class.getName(),
                    started.getComponent().getClassName());
        }
        // Only the first timed check and step 3 showed an ad; the off, within-gap,
        // nothing-preloaded and not-due steps leave the count at 2.
        assertEquals(2, pref("interstitial_shown_count"));
    }

    @Test
    public void bannerAndNativeModesRotateAndRetryOnce() {
        pref("direct_position", 0);
        pref("ad_position", 0);
        // {add_data_actual, rotation count (0: rotation off), Facebook fill, AdMob fill}
        int[][] cases = {{1, 0, 0, 0}, {3, 0, 0, 0}, {4, 0, 0, 0}, {1, 2, 0, 1}, {0, 0, 1, 1}};
        // Traced case 3: in mode 1 the normal order is AdMob then Facebook (case 0), but rotation
        // with count 2 puts Facebook first, so Facebook fails and AdMob displays. Modes 3 and 4
        // stay on one network and retry it once. Mode 0 logs no banner line at all, even with both
        // networks filling.
        List<List<String>> expected = AdsTest.<List<String>>list(
                list("Admob: Banner Failed To ReceiveAd", "Facebook: Banner Failed To ReceiveAd"),
                list("Facebook: Banner Failed To ReceiveAd", "Facebook: Banner Add Retry",
                        "Facebook: Banner Failed To ReceiveAd"),
                list("Admob: Banner Failed To ReceiveAd", "Admob: Banner Add Retry",
                        "Admob: Banner Failed To ReceiveAd"),
                list("Facebook: Banner Failed To ReceiveAd", "Admob: Banner Add Displayed"),
                list());
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            pref("add_data_actual", c[0]);
            AppUtils.setPreference(app, "check_previous_load_banner_add_data", c[1] > 0);
            pref("banner_ad_loading_generate_count", c[1]);
            fill(c[2] == 1, c[3] == 1);
            events("");
            LinearLayout slot = slot(subCategories());
            idle(5000);
            assertEquals("case " + i, expected.get(i), events("Banner"));
            // In these cases only case 3 displays, and always through AdMob, so a filled slot is
            // checked for the AdMob tag and exactly one child.
            boolean filled = expected.get(i).toString().contains("Displayed");
            assertEquals("case " + i, filled ? "Admob" : null, slot.getTag());
            assertEquals("case " + i, filled ? 1 : 0, slot.getChildCount());
        }

        // Native: a failure falls back to the banner chain; a fill renders the "Ad" view.
        pref("add_data_actual", 2);
        // Mode 2 with no fill and empty meta data: the native ad fails, then the Facebook and
        // AdMob banners fail, giving three "Failed" lines in that order.
        fill(false, false);
        AppUtils.setPreference(app, "meta_data", "{}");
        Robolectric.buildActivity(ShayariMainCategoryActivity.class).setup();
        idle(5000);
        assertEquals(list("Facebook: Native Failed To ReceiveAd", "Facebook: Banner Failed To ReceiveAd",
                "Admob: Banner Failed To ReceiveAd"), events("Failed"));
        // With native fill, the slot's first child is a TextView reading "Ad".
        com.facebook.ads.NativeBannerAd.setFill(true);
        LinearLayout slot = slot(Robolectric.buildActivity(ShayariMainCategoryActivity.class).setup().get());
        idle(100);
        assertEquals(list("Facebook: Native Install Add Displayed"), events("Native"));
        assertEquals("Ad", ((TextView) slot.getChildAt(0)).getText());
    }

    @Test
    public void interstitialFollowsCountersGapModeAndRotation() {
        pref("direct_position", 0);
        pref("ad_position", 2);
        pref("add_data", 1);
        LocalBaseActivity activity = (LocalBaseActivity) subCategories();
        // The check scheduled when the screen opens is the first counted one and is not due, so no
        // interstitial line appears.
        idle(3000);
        assertEquals(list(), events("Interstitial"));
        // Second counted check is due: mode 1 tries AdMob, then Facebook once; both are counted.
        activity.scheduleProcessAdCheck();
        idle(3000);
        assertEquals(list("Admob: Interstitial Failed To ReceiveAd", "Facebook: Interstitial Failed To ReceiveAd"),
                events("Interstitial"));
        // Each network's failure adds one to its own direct error counter; a failed load leaves no
        // wait dialog behind.
        assertEquals(1, pref("google_direct_ad_error_count"));
        assertEquals(1, pref("facebook_direct_ad_error_count"));
        assertFalse(dialogShowing());

        // The application's preloaded ad (mode 1: AdMob) is shown by the next due check.
        fill(true, true);
        // The preload happens before the next check, so that check shows the application's ready
        // AdMob ad instead of loading a new one.
        pref("ad_position", 1);
        ((MyApplication) app).preloadInterstitialAd();
        activity.scheduleProcessAdCheck();
        idle(5000);
        assertEquals(list("Admob: Application Interstitial Loaded"), events("Interstitial"));
        assertEquals(1, pref("interstitial_shown_count"));
        assertFalse(dialogShowing());

        // Within the minimum gap a due check loads nothing.
        activity.scheduleProcessAdCheck();
        idle(3000);
        assertEquals(list(), events("Interstitial"));

        // Gap off, rotation on: count 2 in mode 2 goes to AdMob (its onAdOpened logs "Clicked").
        AppUtils.setPreference(app, "min_ad_gap_millis", 0L);
        AppUtils.setPreference(app, "check_previous_load_add_data", true);
        // With the gap at 0, the previous ad's time no longer blocks the load, and mode 2 with
        // rotation picks the network from the load counter.
        pref("add_data", 2);
        activity.scheduleProcessAdCheck();
        idle(3000);
        assertEquals(list("Admob: Interstitial Add Displayed", "Admob: Interstitial Add Clicked"),
                events("Interstitial"));
        assertEquals(3, pref("interstitial_ad_loading_generate_count"));
    }
}
