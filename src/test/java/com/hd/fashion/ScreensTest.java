/*
 * Drives each screen that MainActivity opens for result and hands that screen's result back. It
 * then checks what the editor does with it: stickers and tattoos become image stickers, a border
 * becomes the frame's foreground, a texture shades a text sticker, a served background or a
 * cropped photo becomes the background, and a save leads to the share screen. The helpers share
 * state: editor() sets main, open() takes main's next for-result start, checks its code and keeps
 * its intent in request, and handBack() returns the screen's result against that request, so they
 * must run in that order. The last two tests work on the crop and category screens alone.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.entity.ImageEntityView;
import com.hd.fashion.entity.TextEntityView;
import com.hd.fashion.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Scanner;

/** The screens the editor opens, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The editor under test; editor() sets it, and open(), handBack() and the pixel helpers read
     * it.
     */
    private MainActivity main;
    /**
     * The intent of the screen last opened by open(); handBack() replays it as the request when
     * delivering the result.
     */
    private Intent request;

    @After
    public void tearDown() {
        // Destroys the shared ImageLoader singleton so that each test starts with a fresh one.
        ImageLoader.getInstance().destroy();
    }

    private MainActivity editor(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final ImageView bg = main.findViewById(R.id.img_bg);
        // Tests pass null when they need no extras; the wait only needs some bitmap on the
        // background before going on.
        TestSupport.idleUntil(() -> bg.getDrawable() instanceof BitmapDrawable, 10000);
        return main;
    }

    /** Builds the screen the editor started for result, checking its request code. */
    private <T extends Activity> T open(int requestCode, Class<T> type) throws Exception {
        // Peeks first so the start is waited for without being consumed, then takes it once it is
        // there.
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000);
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        request = next.intent;
        // Builds the target screen from the very intent the editor sent, so it receives exactly
        // those extras.
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the finished screen's result back to the editor. */
    private void handBack(Activity screen) {
        // The screen must have finished itself before its result code and intent are read.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The row's picture, or the row itself when it is a title, once the list has laid it out. */
    private static View row(Activity screen, int list, int pos) throws Exception {
        final RecyclerView view = screen.findViewById(list);
        TestSupport.idleUntil(() -> view.findViewHolderForAdapterPosition(pos) != null, 3000);
        View row = view.findViewHolderForAdapterPosition(pos).itemView;
        // Item views that are groups hold the picture as their first child; a plain item view is a
        // title row and is returned as it is.
        return row instanceof ViewGroup ? ((ViewGroup) row).getChildAt(0) : row;
    }

    private static int rows(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static String picked(Activity screen, String key) {
        return shadowOf(screen).getResultIntent().getStringExtra(key);
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Reads the pixel at (width/2, height/2), e.g. (100, 50) for a 200x100 bitmap.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private Bitmap background() {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_bg)).getDrawable()).getBitmap();
    }

    /** A 200x100 picture (PNG, or JPEG by its name) this run made: red left fifth, blue elsewhere. */
    private static File photo(String name) throws Exception {
        // Columns 0 to 39 of 200 are red, a fifth of the width; the rest stays blue from
        // eraseColor.
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 100; y++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A name ending in "png" gives a PNG and any other name a JPEG, both at quality 100.
            b.compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static boolean blue(int pixel) {
        // Loose thresholds, so JPEG or scaling noise still counts a blue pixel as blue.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // The three events share one timestamp: a single-finger press, move and release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** How many pixels of the text sticker's area show its font colour on screen. */
    private int fontColoured(TextEntityView text) {
        // Counts only exact matches with the font colour inside the sticker's bounds, so a texture
        // shader that replaces the flat colour drives the count to 0.
        Bitmap screen = AppUtils.captureLayout(main.stickerContainer);
        int count = 0;
        for (int x = text.getLeft(); x < text.getRight(); x++) {
            for (int y = text.getTop(); y < text.getBottom(); y++) {
                count += screen.getPixel(x, y) == text.getFontColor() ? 1 : 0;
            }
        }
        return count;
    }

    private int stickers() {
        return main.stickerContainer.getChildCount();
    }

    @Test
    public void stickerPickedThroughACategoryIsAdded() throws Exception {
        editor(null);
        final int before = stickers();
        main.findViewById(R.id.img_add_sticker).performClick();
        // 311 is the sticker screen's request code; its category list has three rows, and row 1 is
        // titled "squares".
        StickerActivity screen = open(311, StickerActivity.class);
        assertEquals(3, rows(screen, R.id.list_sticker_category));
        assertEquals("squares", ((TextView) row(screen, R.id.list_sticker_category, 1)).getText().toString());
        // A tap through tapBeforeLayout must not open the category: the sticker list stays empty
        // until the real click.
        TestSupport.tapBeforeLayout(row(screen, R.id.list_sticker_category, 1));
        assertEquals(0, rows(screen, R.id.list_stickers));
        row(screen, R.id.list_sticker_category, 1).performClick();
        TestSupport.tapBeforeLayout(row(screen, R.id.list_stickers, 2));
        assertFalse(screen.isFinishing());
        row(screen, R.id.list_stickers, 2).performClick();
        assertEquals("assets://stickers/squares/square_03.png", picked(screen, "sticker_path"));
        handBack(screen);
        // The new sticker is appended, so it sits at the index equal to the previous child count.
        TestSupport.idleUntil(() -> stickers() == before + 1, 5000);
        ImageEntityView sticker = (ImageEntityView) main.stickerContainer.getChildAt(before);
        assertEquals(0xFF1E88E5, centre(((BitmapDrawable) sticker.getDrawable()).getBitmap()));
    }

    @Test
    public void tattooIsAddedAsAnImageSticker() throws Exception {
        editor(null);
        final int before = stickers();
        main.findViewById(R.id.img_add_tattoos).performClick();
        TattoosActivity screen = open(316, TattoosActivity.class);
        assertEquals(4, rows(screen, R.id.list_tattoos));
        // Again, a tapBeforeLayout tap must neither pick anything nor finish the screen.
        TestSupport.tapBeforeLayout(row(screen, R.id.list_tattoos, 1));
        assertFalse(screen.isFinishing());
        row(screen, R.id.list_tattoos, 1).performClick();
        assertEquals("assets://tattoos/tattoo_02.png", picked(screen, "tattoos_path"));
        handBack(screen);
        TestSupport.idleUntil(() -> stickers() == before + 1, 5000);
        ImageEntityView sticker = (ImageEntityView) main.stickerContainer.getChildAt(before);
        assertEquals(0xFFF4511E, centre(((BitmapDrawable) sticker.getDrawable()).getBitmap()));
    }

    @Test
    public void borderIsDrawnOverThePicture() throws Exception {
        editor(null);
        main.findViewById(R.id.img_add_border).performClick();
        BorderActivity screen = open(312, BorderActivity.class);
        assertEquals(5, rows(screen, R.id.list_borders));
        row(screen, R.id.list_borders, 3).performClick();
        assertEquals("assets://border_03.png", picked(screen, "border_path"));
        handBack(screen);
        final FrameLayout frame = main.findViewById(R.id.frm_main);
        TestSupport.idleUntil(() -> frame.getForeground() instanceof BitmapDrawable, 5000);
        Bitmap border = ((BitmapDrawable) frame.getForeground()).getBitmap();
        // The border pixel at (8,64) is opaque green while the centre is fully transparent, so the
        // picture shows through the frame.
        assertEquals(0xFF2E7D32, border.getPixel(8, 64));
        assertEquals(0, Color.alpha(centre(border)));
    }

    @Test
    public void textureTilesTheSelectedTextAndNoneTakesItOff() throws Exception {
        editor(new Intent().putExtra("text_path", "Hello"));
        TestSupport.idleUntil(() -> stickers() > 0 && main.stickerContainer.getChildAt(stickers() - 1) instanceof TextEntityView, 5000);
        final TextEntityView text = (TextEntityView) main.stickerContainer.getChildAt(stickers() - 1);
        // A zero-length drag at (2,2) touches the text sticker before the texture button is used
        // on it.
        drag(text, 2, 2, 2, 2);

        main.findViewById(R.id.text_entity_font_texture).performClick();
        TextureActivity screen = open(317, TextureActivity.class);
        assertEquals(5, rows(screen, R.id.list_textures));
        row(screen, R.id.list_textures, 3).performClick();
        assertEquals("assets://textures/texture_03.png", picked(screen, "texture_path"));
        handBack(screen);
        TestSupport.idleUntil(() -> text.getPaint().getShader() instanceof BitmapShader, 5000);
        // With the texture shader set, no pixel in the sticker's area shows the flat font colour.
        assertEquals(0, fontColoured(text));

        main.findViewById(R.id.text_entity_font_texture).performClick();
        screen = open(317, TextureActivity.class);
        // Row 0 returns the border_00 asset as its path, and the shader is gone at once, without a
        // wait, so the flat colour shows again.
        row(screen, R.id.list_textures, 0).performClick();
        assertEquals("assets://border_00.png", picked(screen, "texture_path"));
        handBack(screen);
        assertNull(text.getPaint().getShader());
        assertTrue(fontColoured(text) > 0);
    }

    @Test
    public void galleryBackgroundFromTheServerLoads() throws Exception {
        TestSupport.startServer();
        grant();
        // Fetches the meta data from the local test server and stores it under "meta_data" before
        // the editor starts, so the background screen builds its categories from it.
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8765/api/meta_data").openStream(), "UTF-8")) {
            AppUtils.setPreference(RuntimeEnvironment.getApplication(), "meta_data", in.useDelimiter("\\A").next());
        }
        editor(null);
        main.findViewById(R.id.img_add_bg_background).performClick();
        ShayariBackgroundActivity screen = open(315, ShayariBackgroundActivity.class);
        // Two categories come from that data; the background list stays empty until a category is
        // really clicked.
        assertEquals(2, rows(screen, R.id.list_background_category));
        TestSupport.tapBeforeLayout(row(screen, R.id.list_background_category, 0));
        assertEquals(0, rows(screen, R.id.list_backgrounds));
        row(screen, R.id.list_background_category, 0).performClick();
        TestSupport.tapBeforeLayout(row(screen, R.id.list_backgrounds, 1));
        assertFalse(screen.isFinishing());
        final ImageView sea = (ImageView) row(screen, R.id.list_backgrounds, 1);
        // The background is clicked only after its image has loaded in the row.
        TestSupport.idleUntil(() -> sea.getDrawable() != null, 10000);
        sea.performClick();
        assertEquals("http://127.0.0.1:8765/pictures/sea.png", picked(screen, "shayari_background_path"));
        handBack(screen);
        // Waits for the editor's background centre to turn 0xFF00897B once the served picture has
        // loaded.
        TestSupport.idleUntil(() -> centre(background()) == 0xFF00897B, 10000);
    }

    @Test
    public void pickedPhotoIsCroppedAndBecomesTheBackground() throws Exception {
        grant();
        File photo = photo("photo.png");
        editor(null);
        main.findViewById(R.id.img_add_phoho).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The gallery answers with a file URI; the editor then opens the crop screen with code 393
        // and passes the file's absolute path as image_uri.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropActivity crop = open(393, CropActivity.class);
        assertEquals(photo.getAbsolutePath(), request.getStringExtra("image_uri"));
        crop.findViewById(R.id.txt_crop_done).performClick();
        assertEquals(photo.getAbsolutePath(), picked(crop, "image_path"));
        Bitmap saved = BitmapFactory.decodeFile(picked(crop, "crop_path"));
        // The default crop of the 200x100 photo is 160x80, four fifths of each side.
        assertEquals(160, saved.getWidth());
        assertEquals(80, saved.getHeight());
        handBack(crop);
        // The background is ready once its width is twice its height, the 160:80 ratio of the
        // crop; its centre must then be blue.
        TestSupport.idleUntil(() -> background().getWidth() == 2 * background().getHeight(), 10000);
        assertTrue(blue(centre(background())));
    }

    @Test
    public void savedJpegIsSharedAndTheEditorCloses() throws Exception {
        editor(null);
        main.findViewById(R.id.imagesave).performClick();
        ShareActivity share = open(666, ShareActivity.class);
        File file = new File(request.getStringExtra("image_uri"));
        try (FileInputStream in = new FileInputStream(file)) {
            // The bytes 0xFF 0xD8 start every JPEG file, so the saved picture is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // Parts of the picture that nothing covers are saved in the work-area colour, not black.
        int corner = BitmapFactory.decodeFile(file.getPath()).getPixel(0, 0);
        int workArea = main.getResources().getColor(R.color.editor_work_area);
        // Shifts 0, 8 and 16 compare blue, green and red within a tolerance of 3 to allow for JPEG
        // loss; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((workArea >> shift) & 0xFF, (corner >> shift) & 0xFF, 3);
        }
        share.findViewById(R.id.txt_share_picture).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser that wraps an ACTION_SEND carrying the file as
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's FileProvider, and a query on it must report the
        // saved file's byte size.
        assertEquals("com.t.shirt.photo.editor.fileprovider", uri.getAuthority());
        try (Cursor served = share.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(file.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
        handBack(share);
        // Returning from the share screen finishes the editor with RESULT_OK.
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    @Test
    public void shareBackKeepsTheFileDeleteRemovesItAndAGoneFileIsNotShared() throws Exception {
        editor(null);
        File file = null;
        // In the first round the share screen is left with Back and the file must survive; in the
        // second the file is deleted and must be gone. In both rounds the editor stays open.
        for (boolean delete : new boolean[]{false, true}) {
            main.findViewById(R.id.imagesave).performClick();
            ShareActivity share = open(666, ShareActivity.class);
            file = new File(request.getStringExtra("image_uri"));
            if (delete) {
                share.findViewById(R.id.txt_delete_picture).performClick();
            } else {
                share.onBackPressed();
            }
            handBack(share);
            assertEquals(!delete, file.exists());
            assertFalse(main.isFinishing());
        }
        // After the loop, file is the deleted one; a share screen started on it must start nothing
        // and stay open.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("image_uri", file.getPath())).setup().get();
        // Clears any starts made during setup, so only the share tap is checked.
        shadowOf(share).clearNextStartedActivities();
        share.findViewById(R.id.txt_share_picture).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());
    }

    @Test
    public void cropFrameStaysOnThePictureKeepsItsMinimumAndSavesWhatItFrames() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("image_uri", photo("photo.png").getPath())).setup().get();
        View view = ((ViewGroup) crop.findViewById(R.id.frm_crop)).getChildAt(0);
        // The picture is fitted into the view: scale is the smaller of the two ratios, and left
        // and top centre the picture. For example, a 400x400 view gives scale 2, left 0 and top
        // 100.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float left = (view.getWidth() - 200 * scale) / 2;
        float top = (view.getHeight() - 100 * scale) / 2;
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;

        // Moved far right and down: the frame stops at the picture's edges, off the red fifth.
        drag(view, cx, cy, cx + 1000, cy + 1000);
        crop.findViewById(R.id.txt_crop_done).performClick();
        Bitmap saved = BitmapFactory.decodeFile(picked(crop, "crop_path"));
        assertEquals(160, saved.getWidth());
        assertEquals(80, saved.getHeight());
        // Pixel (1,1) being blue puts the frame's left edge past the 40 red columns: the 160-wide
        // frame ending at x 200 starts at x 40.
        assertTrue(blue(saved.getPixel(1, 1)));

        // Its top-left corner dragged past the bottom-right: 48 dp square at the bottom-right.
        drag(view, left + 40 * scale, top + 20 * scale, cx + 1000, cy + 1000);
        crop.findViewById(R.id.txt_crop_done).performClick();
        saved = BitmapFactory.decodeFile(picked(crop, "crop_path"));
        // The minimum is 48 dp of screen pixels converted to picture pixels; for example, density
        // 1 and scale 2 give round(48/2) = 24.
        int min = Math.round(48 * view.getResources().getDisplayMetrics().density / scale);
        assertEquals(min, saved.getWidth());
        assertEquals(min, saved.getHeight());

        // A picture that is gone: nothing to crop, the screen closes without a result.
        crop = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("image_uri", "/gone.png")).setup().get();
        // A missing file makes the screen finish at once with RESULT_CANCELED.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void backFromTheItemsShowsTheCategoriesThenCancels() throws Exception {
        // Stored meta data with one background category, so row 0 exists in the background screen
        // without a server.
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), "meta_data",
                "{\"shayari_gallery\":[{\"category_name\":\"Sky\",\"images\":[\"http://127.0.0.1:8765/pictures/sky.png\"]}]}");
        int[][] lists = {{R.id.list_sticker_category, R.id.list_stickers}, {R.id.list_background_category, R.id.list_backgrounds}};
        Class<?>[] screens = {StickerActivity.class, ShayariBackgroundActivity.class};
        for (int i = 0; i < 2; i++) {
            // The same steps run for the sticker and background screens: open category 0, then
            // press Back twice.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            row(screen, lists[i][0], 0).performClick();
            assertEquals(View.VISIBLE, screen.findViewById(lists[i][1]).getVisibility());
            // The first Back only swaps the item list for the category list and keeps the screen
            // open.
            screen.onBackPressed();
            assertEquals(View.GONE, screen.findViewById(lists[i][1]).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(lists[i][0]).getVisibility());
            assertFalse(screen.isFinishing());
            // The second Back finishes the screen with RESULT_CANCELED and no result intent.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            assertNull(shadowOf(screen).getResultIntent());
        }
    }
}
