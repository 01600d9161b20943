package com.hd.fashion.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * An image sticker (sticker or tattoo) on the picture. Besides the picture it keeps the values the
 * editor's panels read back: the opacity as a layer alpha (0..255), the tint colour, and the
 * state of its edit panel as a stored view visibility.
 */
public class ImageEntityView extends ImageView {

    /** The editor's shared default colour, used while no tint is set. */
    public static final int DEFAULT_LAYER_COLOR = -2130728849;

    private int layerAlpha = 255;
    private int layerColor = DEFAULT_LAYER_COLOR;
    private int viewVisibility = View.VISIBLE;

    public ImageEntityView(Context context) {
        super(context);
    }

    public ImageEntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A touch listener that drags this sticker with one finger, scales it with two and reports
     * every touch to the callback.
     */
    public View.OnTouchListener createTouchListener(TouchCallback callback) {
        return new MultiTouchListener(callback);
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

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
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
