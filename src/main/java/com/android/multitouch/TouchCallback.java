package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told about every touch event a sticker receives, so the editor can select the touched sticker.
 */
public interface TouchCallback {

    /**
     * Called for each event that reaches the sticker's touch listener, before it moves the view.
     */
    void onViewTouched(View view, MotionEvent event);
}
