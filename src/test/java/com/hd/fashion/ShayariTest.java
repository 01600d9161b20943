/*
 * Drives the app's shayari screens end to end under Robolectric against a local HTTP server
 * started by TestSupport.startServer. Each hop between screens is checked for the expected target
 * class and request code, then the next screen is built from the recorded intent. Results are
 * passed back by hand up the same chain, ending in a text sticker on the editor. Helpers wait on
 * the main looper until list rows are bound, so assertions never run before the network and
 * database work finishes.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.entity.TextEntityView;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The shayari library, from the editor's button back to a text sticker. */
@RunWith(RobolectricTestRunner.class)
public class ShayariTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the active network saved by setOnline(false) so setOnline(true) can restore it; until
     * an offline call has run it is null, so calling setOnline(true) first would leave the device
     * without a network.
     */
    private NetworkInfo network;

    @Test
    public void pickedShayariComesBackThroughBothCategoryScreensAsTextSticker() throws Exception {
        TestSupport.startServer();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen fetches metadata from the server and stores it; the editor button is
        // pressed only after that preference is non-empty.
        TestSupport.idleUntil(() -> AppUtils.getPreferenceString(app, "meta_data", "").length() > 0, 10000);
        home.findViewById(R.id.btn_start_editor).performClick();
        // Storage permissions are granted before MainActivity is built, because its setup runs at
        // once inside buildActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        main.findViewById(R.id.img_add_shayari).performClick();
        IntentForResult toCategories = started(main, ShayariMainCategoryActivity.class);
        Activity categories = open(toCategories);
        // The main category list has four rows, and the fourth is the fixed Favourites entry.
        assertEquals("Favourites", text(row(categories, R.id.list_main_category, 4, 3)));
        // Clears any started activities so the null check below sees only what the early tap
        // started.
        shadowOf(categories).clearNextStartedActivities();
        // A row tapped after notifyDataSetChanged but before layout has no adapter position, so
        // the click must start nothing.
        TestSupport.tapBeforeLayout(row(categories, R.id.list_main_category, 4, 0));
        assertNull(shadowOf(categories).getNextStartedActivity());
        row(categories, R.id.list_main_category, 4, 0).performClick();
        IntentForResult toSub = started(categories, ShayariSubCategoryActivity.class);
        Activity sub = open(toSub);
        assertEquals("Waiting", text(row(sub, R.id.list_shayari_sub_category, 2, 1)));

        // A second visit, offline, lists them from the database.
        setOnline(false);
        // open rebuilds a fresh sub-category screen from the same intent, so this second visit
        // runs without the network.
        assertEquals("Waiting", text(row(open(toSub), R.id.list_shayari_sub_category, 2, 1)));
        setOnline(true);

        row(sub, R.id.list_shayari_sub_category, 2, 1).performClick();
        IntentForResult toList = started(sub, ShayariListActivity.class);
        Activity list = open(toList);
        row(list, R.id.list_shayari, 2, 1).findViewById(R.id.lay_my_shayari).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Results between separately built activities are delivered by hand, innermost first, so
        // each screen forwards the picked shayari and finishes.
        shadowOf(sub).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        shadowOf(categories).receiveResult(toSub.intent, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        assertTrue(sub.isFinishing() && categories.isFinishing());
        shadowOf(main).receiveResult(toCategories.intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // Waits until a TextEntityView appears in the editor's view tree, which is how the
        // returned text shows up.
        TestSupport.idleUntil(() -> find(main.getWindow().getDecorView()) != null, 5000);
        assertEquals("Every train brings a hundred faces,\nnone of them yours.", find(main.getWindow().getDecorView()).getText().toString());
    }

    @Test
    public void listActionsShareCopyAndKeepFavourites() throws Exception {
        TestSupport.startServer();
        String text = "Moonlight borrowed your smile\nand forgot to give it back.";
        // Category 11 has three rows; the one at position 1 carries the text above.
        Activity list = list("11");
        View row = row(list, R.id.list_shayari, 3, 1);
        row.findViewById(R.id.img_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.img_share_whatup).performClick();
        // With no WhatsApp resolved, the button shows a toast and starts nothing.
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.name = "Share";
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        // Registers a resolver entry so the package manager finds a Twitter target for a
        // plain-text send; without it the Twitter button would behave like the WhatsApp case.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.twitter.android"), twitter);
        row.findViewById(R.id.img_share_twitter).performClick();
        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.img_favourite).performClick();
        assertFavourite(true, row);
        // A newly built list for the same category still shows the favourite, so the flag is kept
        // beyond the first screen.
        assertFavourite(true, row(list("11"), R.id.list_shayari, 3, 1));
        // The list opened with category -999 then holds the one favourited shayari.
        View favourite = row(list("-999"), R.id.list_shayari, 1, 0);
        assertEquals(text, text(favourite.findViewById(R.id.txt_my_shayari)));
        favourite.findViewById(R.id.img_favourite).performClick();
        assertFavourite(false, favourite);
        // After unfavouriting, a new favourites list has no rows and shows its empty text.
        assertEquals(View.VISIBLE, list("-999").findViewById(R.id.txt_no_shayari).getVisibility());
    }

    @Test
    public void unansweredRequestsShowTheEmptyText() throws Exception {
        TestSupport.startServer();
        // Category 999 gets no rows from the server, so both screens must end up showing their
        // empty text within ten seconds.
        Activity list = list("999");
        Activity sub = Robolectric.buildActivity(ShayariSubCategoryActivity.class,
                new Intent(app, ShayariSubCategoryActivity.class).putExtra("parent_id", "999")).setup().get();
        TestSupport.idleUntil(() -> list.findViewById(R.id.txt_no_shayari).getVisibility() == View.VISIBLE
                && sub.findViewById(R.id.txt_no_shayari_sub_category).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.list_shayari)).getAdapter().getItemCount());
    }

    private Activity list(String categoryId) {
        return Robolectric.buildActivity(ShayariListActivity.class,
                new Intent(app, ShayariListActivity.class).putExtra("category_id", categoryId)).setup().get();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline saves the current network before clearing it; going online keeps the saved
        // one.
        network = online ? network : manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private static IntentForResult started(Activity from, Class<? extends Activity> screen) {
        // Takes the next activity started for a result; calling it again returns a later start.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Every hop in this flow is expected to use request code 888.
        assertEquals(888, started.requestCode);
        return started;
    }

    private static Activity open(IntentForResult started) throws Exception {
        // The screen class comes from the intent's component name, so one recorded intent can be
        // opened more than once.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Waits until the screen's list has count rows and row pos is laid out, and returns it. */
    private static View row(Activity screen, int listId, int count, int pos) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // Waits for both the row count and a bound view holder at pos; a holder appears only after
        // layout, so counting rows alone is not enough.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(pos) != null, 10000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertFavourite(boolean favourite, View row) {
        ImageView icon = row.findViewById(R.id.img_favourite);
        // Robolectric records which resource a drawable was made from, so the active and inactive
        // heart icons are told apart by resource id.
        assertEquals(favourite ? R.drawable.icon_ideas_favourites_active : R.drawable.icon_ideas_favourites,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Searches depth first in child order and returns the first TextEntityView found, or null when
     * the tree has none.
     */
    private static TextEntityView find(View view) {
        if (view instanceof TextEntityView) {
            return (TextEntityView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextEntityView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
