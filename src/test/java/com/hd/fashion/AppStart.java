/*
 * Walks the app's start path under Robolectric. The start screen, the home screen and the editor
 * are each built from the intent that the previous screen started. Before printing a screen, the
 * method waits for a visible condition (the start screen finishing, meta_data being stored, the
 * background drawable appearing) instead of sleeping for a fixed time. The print pair walks each
 * decor view tree depth first and writes the visible views that have ids to standard output.
 */
package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test run): starts the server stand-in, launches
 * StartActivity, lets its timer open the home screen and the home screen's button open the editor,
 * and prints each screen as it opens with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        print(start);
        // StartActivity finishes itself once its timer runs; the wait allows up to five seconds,
        // after which its shadow holds the intent that it started.
        TestSupport.idleUntil(() -> start.isFinishing(), 5000);

        final Activity home = open(shadowOf(start).getNextStartedActivity());
        // The home screen is printed only once a non-empty meta_data string has been stored, so
        // its rows have been loaded.
        TestSupport.idleUntil(() -> AppUtils.getPreferenceString(home, "meta_data", "").length() > 0, 10000);
        print(home);
        home.findViewById(R.id.btn_start_editor).performClick();

        final MainActivity editor = (MainActivity) open(shadowOf(home).getNextStartedActivity());
        final ImageView background = editor.findViewById(R.id.img_bg);
        // The editor counts as ready once its background image view has a drawable.
        TestSupport.idleUntil(() -> background.getDrawable() != null, 10000);
        print(editor);
    }

    /**
     * Builds whichever activity the intent names and passes the intent along so that its extras
     * reach the new screen; asSubclass throws if the named class is not an Activity.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** One line per shown view that has an id: its id, its text, its picture size or its rows. */
    private static void print(View view, String indent) {
        // An invisible or gone view ends the walk of its whole subtree, not just its own line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own resource package, with a top byte of 0x7f, are printed, which
        // skips framework views; their children are still visited.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            String line = indent + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line += " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                line += " picture " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight();
            } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
                line += " rows: " + ((RecyclerView) view).getAdapter().getItemCount();
            }
            System.out.println(line);
        }
        // A RecyclerView is reported as a row count on the line above and is not walked row by
        // row.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
