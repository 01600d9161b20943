/*
 * Draws one round colour swatch that fills its view: a filled circle inset by the ring width, with
 * a ring around it whose look follows the view's selected state. Colour and shape are fixed at
 * construction.
 */
package com.hd.fashion.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.t.shirt.photo.editor.R;

import java.util.Locale;

/**
 * One colour swatch of the colour picker, drawn in its shape. The selected swatch (View
 * selected state) gets a dark ring; the others a thin grey outline so light colours stay visible.
 * Its content description is the colour as #AARRGGBB.
 */
public class ColorPickerShape extends View {

    /** The swatch shapes. */
    public enum ShapeType {
        CIRCLE
    }

    private final int color;
    private final ShapeType shapeType;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float ringWidth;

    public ColorPickerShape(Context context, int color, ShapeType shapeType) {
        super(context);
        this.color = color;
        // A null shape falls back to CIRCLE, so onDraw's switch never sees null.
        this.shapeType = shapeType == null ? ShapeType.CIRCLE : shapeType;
        // This is 3dp in pixels. It is both the selected ring's stroke and the margin between the
        // fill and the view edge.
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Java's %X prints the int as unsigned hex, so opaque red 0xFFFF0000 reads "#FFFF0000".
        setContentDescription(String.format(Locale.US, "#%08X", color));
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so the ring matches the new state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 48px square view at density 2, ringWidth is 6 and the radius is 24 - 6 = 18. The
        // ring is centred at 21, so a 6px stroke spans 18 to 24 and reaches the edge.
        float radius = Math.min(cx, cy) - ringWidth;
        switch (shapeType) {
            case CIRCLE:
            default:
                canvas.drawCircle(cx, cy, radius, fillPaint);
                if (isSelected()) {
                    ringPaint.setStrokeWidth(ringWidth);
                    ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.editor_swatch_mark));
                } else {
                    ringPaint.setStrokeWidth(1f);
                    ringPaint.setColor(0xFFBDBDBD);
                }
                canvas.drawCircle(cx, cy, radius + ringWidth / 2f, ringPaint);
                break;
        }
    }
}
