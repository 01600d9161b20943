package com.hd.fashion.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * A text sticker on the picture. It keeps the values the editor applies and later reads back:
 * the text, its colour, size (dip), font name, opacity as a layer alpha (0..255), and the state of
 * its edit panel as a stored view visibility. Storing a value does not apply it; the editor does
 * that with the TextView setters.
 */
public class TextEntityView extends TextView {

    /** Smallest font size (dip) decreaseFontSize goes down to. */
    public static final float MIN_FONT_SIZE = 6f;

    private String fontText;
    private int fontColor;
    private float fontSize = 20f;
    private String fontTypeface;
    private int layerAlpha = 255;
    private int viewVisibility = View.VISIBLE;

    public TextEntityView(Context context) {
        super(context);
    }

    public TextEntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A touch listener that drags this sticker with one finger, scales it with two and reports
     * every touch to the callback.
     */
    public View.OnTouchListener createTouchListener(TouchCallback callback) {
        return new MultiTouchListener(callback);
    }

    public String getFontText() {
        return fontText;
    }

    public void setFontText(String fontText) {
        this.fontText = fontText;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = Math.max(MIN_FONT_SIZE, fontSize);
    }

    public void increaseFontSize(float step) {
        setFontSize(fontSize + step);
    }

    /**
     * Makes the stored size smaller by step, but not below MIN_FONT_SIZE.
     */
    public void decreaseFontSize(float step) {
        setFontSize(fontSize - step);
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    /**
     * Stores the font name (a FontManager name).
     */
    public void setFontTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    /**
     * Stores the opacity, clamped to 0..255. The caller applies it with setAlpha.
     */
    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = Math.max(0, Math.min(255, layerAlpha));
    }

    /**
     * The stored visibility of this sticker's edit panel. It does not hide the sticker itself.
     */
    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }
}
