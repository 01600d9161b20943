package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.snapTextView.SnapTextView;
import com.hd.fashion.entity.ImageEntityView;
import com.hd.fashion.entity.TextEntityView;
import com.hd.fashion.util.FontManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The editor and the editor's panel, selection and colour rules. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The editor under test; open sets it and every view lookup reads it, so open must run first
     * in each test.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton; destroying it after each test keeps its state
        // from carrying into the next editor.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Returns only once the background image view has a drawable, failing after ten seconds.
     */
    private MainActivity open(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final ImageView bg = main.findViewById(R.id.img_bg);
        TestSupport.idleUntil(() -> bg.getDrawable() != null, 10000);
        return main;
    }

    /**
     * The generic return lets callers assign to the view type they expect without a cast; a wrong
     * type fails with ClassCastException at the assignment.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FrameLayout stickers() {
        return view(R.id.main_sticker_view);
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    /**
     * Builds one pointer for each x,y pair in xy, with ids 0, 1 and so on, and dispatches the
     * event straight to the view. For example, touch(v, ACTION_MOVE, 0, 0, 20, 0) moves two
     * pointers with the second at x 20. A trailing odd value is dropped by the integer division.
     */
    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The remaining obtain arguments are: down and event time 0, meta and button state 0, x
        // and y precision 1, and device, edge flags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /**
     * A down and an up at the same point with no time between them, which the editor treats as
     * selecting the view.
     */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    /** Types text into the CustomKeyboardActivity the editor started with this code and hands it back. */
    private void keyboard(int code, String prefilled, String text) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code shows which action opened the keyboard; in these tests 444 adds text,
        // 777 edits a text sticker and 555 sets the snap text.
        assertEquals(code, started.requestCode);
        CustomKeyboardActivity kb = Robolectric.buildActivity(CustomKeyboardActivity.class, started.intent).setup().get();
        EditText field = kb.findViewById(R.id.edt_keyboard_text);
        assertEquals(prefilled, field.getText().toString());
        field.setText(text);
        kb.findViewById(R.id.txt_keyboard_done).performClick();
        assertTrue(kb.isFinishing());
        // The keyboard's own result code and intent are passed back, so the editor receives
        // exactly what the done button produced.
        shadowOf(main).receiveResult(started.intent, shadowOf(kb).getResultCode(), shadowOf(kb).getResultIntent());
        idle();
    }

    /** Hands a result back for the screen the editor just started with this code. */
    private void result(int code, String key, String value) {
        // Always answers RESULT_OK with one string extra; these tests use 311 with sticker_path
        // and 317 with texture_path.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(key, value));
    }

    /** In the open colour picker: checks which swatch is marked, taps colour (if not 0), presses OK. */
    private static void pick(int marked, int colour) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(swatch(dialog, marked).isSelected());
        // A colour of 0 means keep the marked swatch and just confirm; tapping another swatch must
        // move the mark off the old one.
        if (colour != 0) {
            swatch(dialog, colour).performClick();
            assertFalse(swatch(dialog, marked).isSelected());
        }
        // Confirming with the positive button is what applies the colour; the cancel test shows
        // that a tapped swatch alone changes nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Finds a swatch by its content description, which is the colour as eight uppercase hex digits
     * after '#'; 0xFF1E88E5 becomes "#FF1E88E5". Exactly one match is required, so a colour that
     * is missing from the palette or appears twice fails the test here.
     */
    private static View swatch(AlertDialog dialog, int colour) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, String.format("#%08X", colour),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Writes a blank RGB PNG of the given size to the cache dir, replacing any earlier one, so a
     * test can choose the picture's aspect ratio.
     */
    private static File picture(int width, int height) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /**
     * The new sticker is taken at the old child count, which is the slot the new child fills once
     * the count grows.
     */
    private ImageEntityView addImageSticker() throws Exception {
        final int before = stickers().getChildCount();
        click(R.id.img_add_sticker);
        result(311, "sticker_path", "drawable://" + R.drawable.ic_editor_button);
        TestSupport.idleUntil(() -> stickers().getChildCount() > before, 5000);
        return (ImageEntityView) stickers().getChildAt(before);
    }

    private TextEntityView addTextSticker(String text) throws Exception {
        final int before = stickers().getChildCount();
        click(R.id.img_add_text);
        keyboard(444, "", text);
        TestSupport.idleUntil(() -> stickers().getChildCount() > before, 5000);
        return (TextEntityView) stickers().getChildAt(before);
    }

    @Test
    public void defaultPictureOrExtrasPictureAndText() throws Exception {
        open(new Intent());
        Bitmap shirt = ((BitmapDrawable) ((ImageView) view(R.id.img_bg)).getDrawable()).getBitmap();
        // Checks that this resource id names default_background, which ties the pixel checks below
        // to that drawable.
        assertEquals("default_background", main.getResources().getResourceEntryName(2131231006));
        // The default picture is square, transparent near its corner and opaque at its centre;
        // getPixel's top byte is the alpha.
        assertEquals(shirt.getWidth(), shirt.getHeight());
        assertEquals(0, shirt.getPixel(1, 1) >>> 24);
        assertEquals(0xFF, shirt.getPixel(shirt.getWidth() / 2, shirt.getHeight() / 2) >>> 24);

        String path = picture(60, 30).getPath();
        // A 60x30 picture keeps its 2:1 ratio within 0.05, and the text_path extra becomes the
        // only text sticker once it is added.
        open(new Intent().putExtra("crop_path", path).putExtra("image_path", path).putExtra("text_path", "Hi"));
        Bitmap photo = ((BitmapDrawable) ((ImageView) view(R.id.img_bg)).getDrawable()).getBitmap();
        assertEquals(2.0, photo.getWidth() / (double) photo.getHeight(), 0.05);
        TestSupport.idleUntil(() -> stickers().getChildCount() == 1, 5000);
        assertEquals("Hi", ((TextEntityView) stickers().getChildAt(0)).getText().toString());
    }

    @Test
    public void backgroundColourFromThePicker() throws Exception {
        open(new Intent());
        click(R.id.img_add_bg_color);
        // The swatch marked on first opening is the picker's starting colour; confirming another
        // swatch sets it as the background's ColorDrawable.
        pick(0x80FFA86F, 0xFF1E88E5);
        assertEquals(0xFF1E88E5, ((ColorDrawable) view(R.id.img_bg).getBackground()).getColor());
        // The next opening starts at the chosen colour.
        click(R.id.img_add_bg_color);
        pick(0xFF1E88E5, 0);
        // Confirming the picker without a tap leaves frm_main with no foreground.
        assertNull(((FrameLayout) view(R.id.frm_main)).getForeground());
    }

    @Test
    public void textIsAddedThenEdited() throws Exception {
        open(new Intent());
        TextEntityView text = addTextSticker("Hello");
        assertEquals("Hello", text.getText().toString());
        tap(text);
        assertEquals(View.VISIBLE, shown(R.id.main_motion_text_entity_edit_panel));
        click(R.id.text_entity_edit);
        keyboard(777, "Hello", "World");
        // Editing updates the existing sticker instead of adding one, so the count stays 1 while
        // both the shown text and getFontText change.
        assertEquals(1, stickers().getChildCount());
        assertEquals("World", text.getText().toString());
        assertEquals("World", text.getFontText());
    }

    @Test
    public void snapTextShowsEditsAndDeletes() throws Exception {
        open(new Intent());
        SnapTextView snap = view(R.id.drag_snap_txt_view);
        // The snap view stays INVISIBLE until text is entered, and the first entry also opens the
        // text panel.
        assertEquals(View.INVISIBLE, snap.getVisibility());
        click(R.id.img_main_photo_snap_text);
        keyboard(555, "", "Snap");
        assertEquals(View.VISIBLE, snap.getVisibility());
        assertEquals("Snap", ((TextView) snap.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, shown(R.id.main_motion_text_entity_edit_panel));

        click(R.id.img_close_sticker);
        assertEquals(View.GONE, shown(R.id.lay_edit_sticker));
        // Holding the press for 700 ms of looper time before lifting it reopens the closed edit
        // bar.
        touch(snap, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(snap, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, shown(R.id.lay_edit_sticker));
        click(R.id.text_entity_edit);
        keyboard(555, "Snap", "Snap two");
        assertEquals("Snap two", snap.getSnapText());

        click(R.id.img_sticker_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the delete is confirmed, the snap view remains, but its text is emptied and it is
        // hidden again.
        assertEquals("", snap.getSnapText());
        assertEquals(View.INVISIBLE, snap.getVisibility());
    }

    @Test
    public void editingImageAndTextStickers() throws Exception {
        open(new Intent());
        ImageEntityView image = addImageSticker();
        TextEntityView text = addTextSticker("Text");

        // Image: selection, drag, pinch, opacity, tint and reset, front, hide/show, delete.
        tap(image);
        assertEquals(View.VISIBLE, shown(R.id.main_motion_image_entity_edit_panel));
        assertEquals(View.GONE, shown(R.id.main_motion_text_entity_edit_panel));
        assertEquals(View.VISIBLE, shown(R.id.lay_edit_sticker));
        // A one-finger drag from (10,10) to (40,30) translates the image by the difference: 30
        // across and 20 down.
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30f, image.getTranslationX(), 0.01);
        assertEquals(20f, image.getTranslationY(), 0.01);
        // The second finger lands at (10,0) while the first is at (0,0), a span of 10; moving it
        // to (20,0) doubles the span, so the scale becomes 2.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 10, 0);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 20, 0);
        assertEquals(2f, image.getScaleX(), 0.01);
        touch(image, MotionEvent.ACTION_UP, 0, 0);
        SeekBar alpha = view(R.id.sb_alpha);
        // The listener is called directly with fromUser true; a progress of 128 out of 255 gives
        // an alpha of 128/255.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 128, true);
        assertEquals(128 / 255f, image.getAlpha(), 0.001);
        click(R.id.image_entity_color_change);
        pick(0x80FFA86F, 0xFFE53935);
        // The tint is a SRC_ATOP colour filter, and the reset button removes the filter entirely.
        assertEquals(new PorterDuffColorFilter(0xFFE53935, android.graphics.PorterDuff.Mode.SRC_ATOP), image.getColorFilter());
        click(R.id.image_entity_color_reset);
        assertNull(image.getColorFilter());
        click(R.id.image_entity_bring_front);
        // Bring to front moves the image after the text, to index 1 of the two children.
        assertSame(image, stickers().getChildAt(1));
        // The eye button hides the image panel and switches to the invisible icon; a second press
        // shows the panel again.
        click(R.id.img_sticker_visible);
        assertEquals(View.GONE, shown(R.id.main_motion_image_entity_edit_panel));
        assertEquals(R.drawable.ic_menu_invisible, shadowOf(((ImageView) view(R.id.img_sticker_visible)).getDrawable()).getCreatedFromResId());
        click(R.id.img_sticker_visible);
        assertEquals(View.VISIBLE, shown(R.id.main_motion_image_entity_edit_panel));
        click(R.id.img_sticker_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation keeps both stickers; only the positive button removes one,
        // which also closes the edit bar.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, stickers().getChildCount());
        click(R.id.img_sticker_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stickers().getChildCount());
        assertEquals(View.GONE, shown(R.id.lay_edit_sticker));

        // Text: size, opacity, colour, font.
        tap(text);
        float size = text.getTextSize();
        // The font size moves in steps of 2 from the default 20: one increase gives 22, and two
        // decreases then give 18.
        click(R.id.text_entity_font_size_increase);
        assertEquals(22f, text.getFontSize(), 0.01);
        assertTrue(text.getTextSize() > size);
        click(R.id.text_entity_font_size_decrease);
        click(R.id.text_entity_font_size_decrease);
        assertEquals(18f, text.getFontSize(), 0.01);
        SeekBar opacity = view(R.id.opacity_seek);
        // A progress of 51 gives an alpha of 0.2, because 51/255 = 0.2.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 51, true);
        assertEquals(0.2f, text.getAlpha(), 0.001);
        click(R.id.text_entity_color_change);
        // The text picker opens with the app's splash text colour marked; the chosen colour
        // changes the text, not the frame's foreground.
        pick(main.getResources().getColor(R.color.txt_clr_splash), 0xFF43A047);
        assertEquals(0xFF43A047, text.getCurrentTextColor());
        assertNull(((FrameLayout) view(R.id.frm_main)).getForeground());
        click(R.id.text_entity_font_change);
        ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        FontManager fontManager = new FontManager(main.getResources());
        // The font dialog has one row per FontManager font, and each row is drawn in its own
        // typeface; the first is DejaVuSansMono.
        assertEquals(fontManager.getFontNames().size(), fonts.getAdapter().getCount());
        TextView row = (TextView) fonts.getAdapter().getView(0, null, fonts);
        assertEquals("DejaVuSansMono", row.getText().toString());
        assertEquals(fontManager.getTypeface("DejaVuSansMono"), row.getTypeface());
        // Picking a row sets both the stored font name and the typeface used for drawing.
        shadowOf(fonts).performItemClick(0);
        assertEquals("DejaVuSansMono", text.getFontTypeface());
        assertEquals(fontManager.getTypeface("DejaVuSansMono"), text.getTypeface());

        // Snap text: its band colour comes from the Front button.
        click(R.id.img_main_photo_snap_text);
        keyboard(555, "", "Band");
        // The picker starts marked at the band's current colour, and the colour chosen becomes the
        // snap view's plain background.
        click(R.id.text_entity_bring_front);
        pick(0x99000000, 0xFFFDD835);
        assertEquals(0xFFFDD835, ((ColorDrawable) view(R.id.drag_snap_txt_view).getBackground()).getColor());
    }

    @Test
    public void backClosesPanelThenDrawerThenAsks() throws Exception {
        open(new Intent());
        tap(addImageSticker());
        // Back works in order: it closes the sticker edit bar, then the effects drawer, and only
        // then asks whether to save; the negative answer finishes the editor.
        main.onBackPressed();
        assertEquals(View.GONE, shown(R.id.lay_edit_sticker));
        click(R.id.img_main_effects);
        assertEquals(View.VISIBLE, shown(R.id.effect_drawer));
        main.onBackPressed();
        assertEquals(View.GONE, shown(R.id.effect_drawer));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The positive button carries the save label.
        assertEquals(main.getString(R.string.save), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void selectionPanelsAndSizeRules() throws Exception {
        open(new Intent());
        TextEntityView text = addTextSticker("Text");
        ImageEntityView image = addImageSticker();
        tap(text);
        assertEquals(View.VISIBLE, shown(R.id.main_motion_text_entity_edit_panel));
        tap(image);
        assertEquals(View.GONE, shown(R.id.main_motion_text_entity_edit_panel));
        assertEquals(View.VISIBLE, shown(R.id.main_motion_image_entity_edit_panel));
        SeekBar alpha = view(R.id.sb_alpha);
        // Sets the image's alpha progress to 100 while the image is selected.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 100, true);

        // Closing stores the closed panel on the sticker; selecting it again keeps the panel shut
        // (eye icon "invisible") until the eye button opens it.
        click(R.id.img_close_sticker);
        assertEquals(View.GONE, shown(R.id.lay_edit_sticker));
        tap(text);
        // Moving the bar while the text is selected must not reach the image; selecting the image
        // again restores 100 on both the bar and the layer alpha.
        alpha.setProgress(0);
        tap(image);
        assertEquals(View.VISIBLE, shown(R.id.lay_edit_sticker));
        assertEquals(View.GONE, shown(R.id.main_motion_image_entity_edit_panel));
        assertEquals(100, alpha.getProgress());
        assertEquals(100, image.getLayerAlpha());
        ImageView eye = view(R.id.img_sticker_visible);
        assertEquals(R.drawable.ic_menu_invisible, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(R.id.img_sticker_visible);
        assertEquals(View.VISIBLE, shown(R.id.main_motion_image_entity_edit_panel));
        assertEquals(R.drawable.ic_menu_visible, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // Text buttons do nothing without a selected text; the size stops at the floor.
        click(R.id.img_close_sticker);
        // With nothing selected, the increase button leaves the text at its default size of 20.
        click(R.id.text_entity_font_size_increase);
        assertEquals(20f, text.getFontSize(), 0.01);
        tap(text);
        // Ten decreases would pass the floor, so the size stops at MIN_FONT_SIZE.
        for (int i = 0; i < 10; i++) {
            click(R.id.text_entity_font_size_decrease);
        }
        assertEquals(TextEntityView.MIN_FONT_SIZE, text.getFontSize(), 0.01);

        // A pinch stops at the largest scale.
        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 1, 0);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 100, 0);
        assertEquals(8f, image.getScaleX(), 0.01);
    }

    @Test
    public void pickerCancelAndTextureNoneRules() throws Exception {
        open(new Intent());
        // Tapping a swatch and then cancelling applies nothing, so the background stays null;
        // confirming without a tap applies the marked starting colour.
        click(R.id.img_add_bg_color);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        swatch(dialog, 0xFF43A047).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(view(R.id.img_bg).getBackground());
        click(R.id.img_add_bg_color);
        pick(0x80FFA86F, 0);
        assertEquals(0x80FFA86F, ((ColorDrawable) view(R.id.img_bg).getBackground()).getColor());

        // A texture tiles the text; the "none" entry takes it off and shows the colour again.
        TextEntityView text = addTextSticker("Text");
        tap(text);
        SnapTextView snap = view(R.id.drag_snap_txt_view);
        click(R.id.img_main_photo_snap_text);
        keyboard(555, "", "Snap");
        TextView snapText = (TextView) snap.getChildAt(0);
        // Both the text sticker and the snap view get the same two steps: a drawable texture must
        // put a shader on the paint, and the border_00.png entry must then remove it.
        for (View selected : new View[] {text, snap}) {
            tap(selected);
            // For the snap view, the paint that is checked belongs to its inner TextView, not to
            // the container.
            TextView shaded = selected == snap ? snapText : text;
            click(R.id.text_entity_font_texture);
            result(317, "texture_path", "drawable://" + R.drawable.ic_editor_button);
            TestSupport.idleUntil(() -> shaded.getPaint().getShader() != null, 5000);
            click(R.id.text_entity_font_texture);
            result(317, "texture_path", "assets://border_00.png");
            idle();
            assertNull(shaded.getPaint().getShader());
        }
        // Once the shader is gone, each view draws its stored font colour again, and the frame has
        // no foreground.
        assertEquals(text.getFontColor(), text.getCurrentTextColor());
        assertEquals(snap.getSnapTextColor(), snapText.getCurrentTextColor());
        assertNull(((FrameLayout) view(R.id.frm_main)).getForeground());
    }

    @Test
    public void snapTextDragStaysInsideAndEmptyTextHides() throws Exception {
        open(new Intent());
        SnapTextView snap = view(R.id.drag_snap_txt_view);
        click(R.id.img_main_photo_snap_text);
        keyboard(555, "", "Snap");
        click(R.id.img_close_sticker);
        View frame = view(R.id.frm_main);
        // Dragging far down and then far up is clamped: counting translation, the bottom edge
        // stops at the frame's height and the top edge at 0.
        touch(snap, MotionEvent.ACTION_DOWN, 5, 5);
        touch(snap, MotionEvent.ACTION_MOVE, 5, 5000);
        assertEquals(frame.getHeight(), snap.getBottom() + snap.getTranslationY(), 0.01);
        touch(snap, MotionEvent.ACTION_MOVE, 5, -5000);
        assertEquals(0, snap.getTop() + snap.getTranslationY(), 0.01);
        touch(snap, MotionEvent.ACTION_UP, 5, -5000);
        // A drag is not a tap: nothing is selected.
        assertEquals(View.GONE, shown(R.id.lay_edit_sticker));
        // A tap on the same view, unlike the drag, does select it.
        tap(snap);
        assertEquals(View.VISIBLE, shown(R.id.lay_edit_sticker));

        click(R.id.text_entity_edit);
        // Entering empty text hides the snap view and closes the edit bar.
        keyboard(555, "Snap", "");
        assertEquals(View.INVISIBLE, snap.getVisibility());
        assertEquals(View.GONE, shown(R.id.lay_edit_sticker));
    }
}
