package com.hd.fashion.colorpicker;

/**
 * Told each time a swatch is tapped in the colour picker, before OK is pressed.
 */
public interface ColorSelectListener {

    void onColorSelected(int color);
}
