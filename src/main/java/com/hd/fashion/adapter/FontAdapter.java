/*
 * Shows each font name in a simple list row, set in the typeface the FontManager returns for that
 * name.
 */
package com.hd.fashion.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.hd.fashion.util.FontManager;

import java.util.List;

/**
 * Rows of the font dialog: each font name written in its own typeface.
 */
public class FontAdapter extends ArrayAdapter<String> {

    private final FontManager fontManager;

    public FontAdapter(Activity activity, List<String> fontNames, FontManager fontManager) {
        super(activity, android.R.layout.simple_list_item_1, fontNames);
        this.fontManager = fontManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter reuses or inflates the row and sets its text. The typeface is set again
        // on every call because a recycled row keeps its previous font.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(fontManager.getTypeface(getItem(position)));
        return row;
    }
}
