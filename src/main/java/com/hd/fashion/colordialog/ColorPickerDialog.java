/*
 * Builds a one-colour picker dialog in two stages. The chained setters only store settings, and
 * build() turns them into an AlertDialog holding a scrolling grid of ColorPickerShape swatches
 * read from the palette resource. Tapping a swatch runs select(), which moves the mark and updates
 * selectedColor. The OK button hands that value to the ColorPickerCallback. Because build() reads
 * the settings, every setter must be called before it.
 */
package com.hd.fashion.colordialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.hd.fashion.colorpicker.ColorPickerShape;
import com.hd.fashion.colorpicker.ColorSelectListener;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour picker built on the support AlertDialog: a grid of swatches from the palette array
 * resource (R.array.color_picker_palette), with the initial colour marked. Tapping a swatch marks
 * it; OK hands the marked colour to the ColorPickerCallback. Use the chain
 * create(activity).setTitle(..)...build().show().
 */
public class ColorPickerDialog {

    private final Activity activity;
    private int titleId;
    private int initialColor;
    private ColorPickerShape.ShapeType shapeType = ColorPickerShape.ShapeType.CIRCLE;
    private int columns = 5;
    private ColorSelectListener selectListener;
    private int positiveTextId;
    private ColorPickerCallback positiveCallback;
    private int negativeTextId;
    private DialogInterface.OnClickListener negativeListener;

    /** The marked colour, handed to the callback on OK. */
    private int selectedColor;
    private final List<ColorPickerShape> swatches = new ArrayList<>();

    private ColorPickerDialog(Activity activity) {
        this.activity = activity;
    }

    public static ColorPickerDialog create(Activity activity) {
        return new ColorPickerDialog(activity);
    }

    public ColorPickerDialog setTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public ColorPickerDialog setInitialColor(int color) {
        this.initialColor = color;
        return this;
    }

    public ColorPickerDialog setShape(ColorPickerShape.ShapeType shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    /** Swatches per row; at least one. */
    public ColorPickerDialog setColumns(int columns) {
        // Clamping keeps the row-break test in buildGrid from dividing by zero. For example,
        // setColumns(0) or setColumns(-3) both give a single column.
        this.columns = Math.max(1, columns);
        return this;
    }

    public ColorPickerDialog setOnColorSelectedListener(ColorSelectListener listener) {
        this.selectListener = listener;
        return this;
    }

    public ColorPickerDialog setPositiveButton(int textId, ColorPickerCallback callback) {
        this.positiveTextId = textId;
        this.positiveCallback = callback;
        return this;
    }

    public ColorPickerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.negativeTextId = textId;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Builds the dialog (not shown yet).
     */
    public AlertDialog build() {
        // Selection and swatches are reset on each build, so pressing OK without a tap returns the
        // initial colour. A second build also doesn't keep swatches from the first.
        selectedColor = initialColor;
        swatches.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
        // A resource id of 0 means the part was never set, so the dialog gets no title, and
        // likewise no button at 784 or 794.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(buildGrid());
        builder.setView(scrollView);
        if (positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveCallback != null) {
                        positiveCallback.onColorPicked(dialog, selectedColor, new Integer[]{selectedColor});
                    }
                }
            });
        }
        if (negativeTextId != 0) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }
        return builder.create();
    }

    /**
     * Rows of `columns` swatches; the swatch of the initial colour starts selected.
     */
    private View buildGrid() {
        int size = dp(40);
        int margin = dp(4);
        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        LinearLayout row = null;
        TypedArray palette = activity.getResources().obtainTypedArray(R.array.color_picker_palette);
        try {
            for (int i = 0; i < palette.length(); i++) {
                if (i % columns == 0) {
                    row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    grid.addView(row);
                }
                // An entry that is not a colour reads as 0.
                final ColorPickerShape swatch = new ColorPickerShape(activity, palette.getColor(i, 0), shapeType);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                // The starting mark appears only when the initial colour equals a palette entry
                // exactly. If several entries are equal, all of them start marked until the first
                // tap.
                swatch.setSelected(swatch.getColor() == initialColor);
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(swatch);
                    }
                });
                swatches.add(swatch);
                row.addView(swatch, lp);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            // The TypedArray is recycled even when a swatch fails, and the rows built so far are
            // still shown.
            palette.recycle();
        }
        return grid;
    }

    private void select(ColorPickerShape chosen) {
        // After a tap exactly one swatch is marked, whatever the starting marks were.
        for (ColorPickerShape swatch : swatches) {
            swatch.setSelected(swatch == chosen);
        }
        selectedColor = chosen.getColor();
        if (selectListener != null) {
            // The select listener hears every tap at once, before OK. It may hear a colour the
            // user then cancels.
            selectListener.onColorSelected(selectedColor);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels for the screen's density, rounded to whole pixels. At density 2.0,
        // the 40 dp swatch is 80 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics()));
    }
}
