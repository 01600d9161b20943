package com.hd.fashion.colordialog;

import android.content.DialogInterface;

/**
 * Gets the colour chosen in the colour picker when OK is pressed.
 */
public interface ColorPickerCallback {

    /**
     * @param dialog         the picker dialog
     * @param color          the chosen colour (the initial colour when no swatch was tapped)
     * @param selectedColors the chosen colours; this picker chooses one, so it holds color only
     */
    void onColorPicked(DialogInterface dialog, int color, Integer[] selectedColors);
}
