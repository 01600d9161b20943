package com.hd.fashion.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts shipped in assets/fonts/ (*.ttf), named by file name without ".ttf". The name list and
 * every typeface are loaded once and kept for the whole process, so making a FontManager is cheap
 * (the lists make one for each row they bind).
 */
public class FontManager {

    private static final String TAG = "FontManager";
    private static final String FONT_FOLDER = "fonts";
    private static final String FONT_EXTENSION = ".ttf";
    private static final String DEFAULT_FONT_NAME = "DejaVuSerif";

    private static List<String> fontNames;
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final AssetManager assets;

    public FontManager(Resources resources) {
        this.assets = resources.getAssets();
    }

    /**
     * The font names, sorted.
     */
    public List<String> getFontNames() {
        synchronized (TYPEFACES) {
            if (fontNames == null) {
                List<String> names = new ArrayList<>();
                try {
                    String[] files = assets.list(FONT_FOLDER);
                    if (files != null) {
                        for (String file : files) {
                            if (file.toLowerCase().endsWith(FONT_EXTENSION)) {
                                names.add(file.substring(0, file.length() - FONT_EXTENSION.length()));
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                Collections.sort(names);
                fontNames = Collections.unmodifiableList(names);
            }
            return fontNames;
        }
    }

    /**
     * DejaVuSerif, or the first font when that one is missing; null when there are no fonts.
     */
    public String getDefaultFontName() {
        List<String> names = getFontNames();
        if (names.isEmpty()) {
            return null;
        }
        return names.contains(DEFAULT_FONT_NAME) ? DEFAULT_FONT_NAME : names.get(0);
    }

    /**
     * The typeface of the named font; Typeface.DEFAULT for an unknown name or a font that fails to
     * load.
     */
    public Typeface getTypeface(String name) {
        if (name == null || !getFontNames().contains(name)) {
            return Typeface.DEFAULT;
        }
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(assets, FONT_FOLDER + "/" + name + FONT_EXTENSION);
                    TYPEFACES.put(name, typeface);
                } catch (Exception e) {
                    AppLogger.logException(e);
                    AppLogger.logDebug(TAG, "font not loaded: " + name);
                    return Typeface.DEFAULT;
                }
            }
            return typeface;
        }
    }
}
