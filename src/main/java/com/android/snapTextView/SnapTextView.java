package com.android.snapTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hd.fashion.util.FontManager;
import com.t.shirt.photo.editor.R;

/**
 * The snap text bar: centred text on a full-width coloured band that the user drags
 * up and down over the picture. A tap or a long press (without dragging) goes to the
 * SnapTextListener. Like the text stickers it keeps the values the editor reads back: text, size
 * (dip), colour, band colour, font name, opacity as a layer alpha (0..255) and the state of its
 * edit panel as a stored view visibility.
 */
public class SnapTextView extends FrameLayout {

    /** Smallest font size (dip) decreaseFontSize goes down to. */
    public static final float MIN_FONT_SIZE = 6f;

    private final TextView textView;
    private SnapTextListener snapListener;

    private String snapText = "";
    private float fontSize = 20f;
    private int snapTextColor;
    private int snapTextBackgroundColor;
    private String fontTypeface;
    private int layerAlpha = 255;
    private int viewVisibility = View.VISIBLE;

    /** Drag state: the finger's screen y and the bar's translation when the finger went down. */
    private float downRawY;
    private float downTranslationY;
    private boolean dragging;
    private boolean longPressed;
    private final int touchSlop;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            performLongClick();
        }
    };

    public SnapTextView(Context context) {
        this(context, null);
    }

    public SnapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        snapTextColor = ContextCompat.getColor(context, R.color.editor_snap_text);
        snapTextBackgroundColor = ContextCompat.getColor(context, R.color.editor_snap_band);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(snapTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        FontManager fontManager = new FontManager(getResources());
        fontTypeface = fontManager.getDefaultFontName();
        textView.setTypeface(fontManager.getTypeface(fontTypeface));

        setBackgroundColor(snapTextBackgroundColor);
        setClickable(true);
        setLongClickable(true);
    }

    public void setSnapListener(SnapTextListener snapListener) {
        this.snapListener = snapListener;
    }

    /**
     * Sets the text, adding the text line to the bar the first time.
     */
    public void setTextAndAddView(String text) {
        if (textView.getParent() == null) {
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setSnapText(text);
    }

    public void setSnapText(String text) {
        snapText = text == null ? "" : text;
        textView.setText(snapText);
    }

    public String getSnapText() {
        return snapText;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void increaseFontSize(float step) {
        fontSize = Math.max(MIN_FONT_SIZE, fontSize + step);
    }

    /**
     * Makes the stored size smaller by step, but not below MIN_FONT_SIZE. setSnapTextSize applies it.
     */
    public void decreaseFontSize(float step) {
        fontSize = Math.max(MIN_FONT_SIZE, fontSize - step);
    }

    public void setSnapTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    /** The applied text size in pixels. */
    public float getSnapTextSize() {
        return textView.getTextSize();
    }

    public int getSnapTextColor() {
        return snapTextColor;
    }

    public void setSnapTextColor(int color) {
        snapTextColor = color;
        textView.setTextColor(color);
    }

    public int getSnapTextBackgroundColor() {
        return snapTextBackgroundColor;
    }

    /** Colours the band behind the text. */
    public void setSnapTextBackgroundColor(int color) {
        snapTextBackgroundColor = color;
        setBackgroundColor(color);
    }

    /** Stores the font name (a FontManager name). */
    public void setSnapTextTypeface(String fontName) {
        fontTypeface = fontName;
    }

    /** Applies a typeface to the text. */
    public void setSnapTextTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    /**
     * Tiles the bitmap across the letters, or with null takes the texture off so the text colour
     * shows again.
     */
    public void setSnapTextBitmapShader(Bitmap bitmap) {
        if (bitmap == null) {
            textView.getPaint().setShader(null);
            textView.setTextColor(snapTextColor);
        } else {
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            textView.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        textView.invalidate();
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    /** Stores the opacity, clamped to 0..255. The caller applies it with setAlpha. */
    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = Math.max(0, Math.min(255, layerAlpha));
    }

    /** The stored visibility of the edit panel. It does not hide the bar itself. */
    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }

    /**
     * Drags the bar up and down inside its parent. A touch that moves less than the touch slop is
     * a tap, or a long press once held for the long press time.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                downTranslationY = getTranslationY();
                dragging = false;
                longPressed = false;
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downRawY;
                if (!dragging && !longPressed && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    removeCallbacks(longPressRunnable);
                }
                if (dragging) {
                    setTranslationY(clampTranslation(downTranslationY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                if (!dragging && !longPressed) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                return true;
            default:
                return true;
        }
    }

    /** Keeps the whole bar inside the parent, once the parent has a size. */
    private float clampTranslation(float translationY) {
        View parent = (View) getParent();
        if (parent == null || parent.getHeight() == 0) {
            return translationY;
        }
        float min = -getTop();
        float max = parent.getHeight() - getBottom();
        return Math.max(min, Math.min(max, translationY));
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (snapListener != null) {
            snapListener.onSnapTextClick(this);
        }
        return true;
    }

    @Override
    public boolean performLongClick() {
        if (snapListener != null) {
            snapListener.onSnapTextLongClick(this);
        }
        return true;
    }
}
