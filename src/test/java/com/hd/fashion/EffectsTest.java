/*
 * Drives the effect drawer in MainActivity and checks the provider's filters pixel by pixel. The
 * drawer test starts the editor on a picture copied from the assets. It compares each filter's
 * thumbnail with a pre-rendered asset of the same name. It then checks that tapping a row shows
 * exactly what that filter computes from the unfiltered background, that row 0 restores it and
 * that a new background resets the selection. The rule test runs every provider filter over a
 * two-pixel bitmap and compares the output with values worked out by hand.
 */
package com.hd.fashion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.filters.FilterProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;
import com.zomato.photofilters.imageprocessors.Filter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/** The effect drawer and the pixel rules of the provider's filters. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton; destroying it after each test keeps one test's
        // loader and cache from carrying into the next.
        ImageLoader.getInstance().destroy();
    }

    private static int[] pixels(Bitmap b) {
        // Copies the whole bitmap into one array, row by row with a stride equal to the width, so
        // two same-sized bitmaps can be compared with assertArrayEquals.
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static Bitmap shown(ImageView v) {
        // Throws ClassCastException unless the view shows a BitmapDrawable, which is why the waits
        // below check the drawable's type first.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /** Copies an asset picture to a file and returns the crop_path/image_path extras for it. */
    private static Intent picture(String asset) throws Exception {
        // The cache file name flattens the asset path, e.g. "Filters/Warm.jpg" becomes
        // "Filters_Warm.jpg"; REPLACE_EXISTING lets a later copy of the same asset overwrite it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), asset.replace('/', '_'));
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open(asset), f.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Both extras name the same file, the pair of keys the crop screen hands back to the
        // editor.
        return new Intent().putExtra("crop_path", f.getPath()).putExtra("image_path", f.getPath());
    }

    @Test
    public void effectDrawerAppliesFiltersAndNormalRestores() throws Exception {
        Intent start = picture("Filters/Warm.jpg").setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        final ImageView bg = main.findViewById(R.id.img_bg);
        // The background is taken as the unfiltered reference only once it holds a mutable bitmap,
        // not merely any drawable.
        TestSupport.idleUntil(() -> bg.getDrawable() instanceof BitmapDrawable && shown(bg).isMutable(), 10000);
        Bitmap original = shown(bg);
        int[] before = pixels(original);

        main.findViewById(R.id.img_main_effects).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.effect_drawer).getVisibility());
        final RecyclerView list = main.findViewById(R.id.list_filters);
        final List<Filter> filters = FilterProvider.getFilters(main);
        TestSupport.idleUntil(() -> {
            // Index 0 is the "normal" row, so the loop runs to filters.size() inclusive and every
            // row must have a thumbnail bitmap before the checks start.
            for (int i = 0; i <= filters.size(); i++) {
                View row = list.getChildAt(i);
                ImageView thumb = row == null ? null : (ImageView) row.findViewById(R.id.img_filter);
                if (thumb == null || !(thumb.getDrawable() instanceof BitmapDrawable) || shown(thumb) == null) {
                    return false;
                }
            }
            return true;
        }, 10000);
        assertEquals(filters.size() + 1, list.getAdapter().getItemCount());
        for (int i = 0; i <= filters.size(); i++) {
            View row = list.getChildAt(i);
            // A row's name also names its expected asset: row 0 uses the filter_normal string and
            // row i uses filter i-1. The thumbnail's centre must equal that asset's pixel at
            // (32,32).
            String name = i == 0 ? main.getString(R.string.filter_normal) : filters.get(i - 1).getName();
            assertEquals(name, ((TextView) row.findViewById(R.id.txt_filter_name)).getText().toString());
            Bitmap thumb = shown((ImageView) row.findViewById(R.id.img_filter));
            Bitmap asset = BitmapFactory.decodeStream(main.getAssets().open("Filters/" + name + ".jpg"));
            assertEquals(name, asset.getPixel(32, 32), thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
        }

        // Each filter shows exactly what it computes from the unfiltered picture.
        for (int i = 1; i <= filters.size(); i++) {
            list.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The expected bitmap comes from a fresh mutable ARGB_8888 copy of the unfiltered
            // picture, so every filter is measured against the same source and not against the
            // previous filter's output.
            Bitmap expected = filters.get(i - 1).processFilter(original.copy(Bitmap.Config.ARGB_8888, true));
            int[] after = pixels(shown(bg));
            assertArrayEquals(pixels(expected), after);
            // Also proves that each filter really changes the picture and that selection moves to
            // the tapped row and off row 0.
            assertFalse(Arrays.equals(before, after));
            assertTrue(list.getChildAt(i).isSelected());
            assertFalse(list.getChildAt(0).isSelected());
        }
        list.getChildAt(0).performClick();
        // The looper is not idled here, so tapping row 0 must restore the original pixels at once.
        assertArrayEquals(before, pixels(shown(bg)));

        // A new background is shown unfiltered with "normal" selected again.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getChildAt(2).isSelected());
        // 393 is the request code the editor uses for the crop screen. The result carries a copy
        // of Normal.jpg under crop_path and image_path, as the crop screen would send it.
        main.onActivityResult(393, Activity.RESULT_OK, picture("Filters/Normal.jpg"));
        TestSupport.idleUntil(() -> list.getChildAt(0).isSelected(), 10000);
        assertFalse(list.getChildAt(2).isSelected());
        Bitmap now = shown(bg);
        // The new background's centre must match Normal.jpg's pixel at (32,32), showing that the
        // row-2 filter did not carry over.
        assertEquals(BitmapFactory.decodeStream(main.getAssets().open("Filters/Normal.jpg")).getPixel(32, 32),
                now.getPixel(now.getWidth() / 2, now.getHeight() / 2));

        // A second tap on Effects closes the drawer.
        main.findViewById(R.id.img_main_effects).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.effect_drawer).getVisibility());
    }

    @Test
    public void providerFiltersFollowTheirPixelRules() {
        // Two opaque pixels: (200,50,20) and (230,10,128); expected values worked out by hand.
        int[][] rules = {
                {240, 90, 60, 255, 50, 168},   // Bright: +40 per channel, clamped
                {236, 11, 0, 255, 0, 128},     // Contrast: 128 + round((c-128)*1.5), clamped
                {248, 53, 3, 255, 6, 133},     // Warm: +24/+12/+0 tint, then saturation 1.2
                {91, 91, 91, 89, 89, 89},      // Grey: (299r+587g+114b)/1000
        };
        List<Filter> filters = FilterProvider.getFilters(RuntimeEnvironment.getApplication());
        // The rule table holds exactly four rows, in provider order: Bright, Contrast, Warm, Grey.
        assertEquals(rules.length, filters.size());
        for (int f = 0; f < rules.length; f++) {
            Bitmap in = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
            // 0xFFC83214 is the opaque pixel (200,50,20) and 0xFFE60A80 is (230,10,128). For
            // example, Grey on the first pixel gives (299·200 + 587·50 + 114·20)/1000 = 91430/1000
            // = 91. Contrast on its blue gives 128 + round((20-128)·1.5) = -34, which is clamped
            // to 0.
            in.setPixels(new int[] {0xFFC83214, 0xFFE60A80}, 0, 2, 0, 0, 2, 1);
            int[] out = pixels(filters.get(f).processFilter(in));
            int[] r = rules[f];
            // Each rule row is packed into two opaque ARGB ints, with red shifted by 16 and green
            // by 8; the filter's name labels any failure.
            assertArrayEquals(filters.get(f).getName(), new int[] {
                    0xFF000000 | r[0] << 16 | r[1] << 8 | r[2], 0xFF000000 | r[3] << 16 | r[4] << 8 | r[5]}, out);
        }
    }
}
