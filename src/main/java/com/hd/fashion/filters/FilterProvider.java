package com.hd.fashion.filters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of the effect drawer. Each filter's name is also the file name of its thumbnail,
 * assets/Filters/&lt;name&gt;.jpg.
 */
public final class FilterProvider {

    private FilterProvider() {
    }

    /**
     * Builds the filters in drawer order: Bright, Contrast, Warm, Grey. A new list of new filter
     * objects is returned on each call. The context is not needed by these filters.
     */
    public static List<Filter> getFilters(Context context) {
        List<Filter> filters = new ArrayList<>();

        Filter bright = new Filter("Bright");
        bright.addSubFilter(new BrightnessSubFilter(40));
        filters.add(bright);

        Filter contrast = new Filter("Contrast");
        contrast.addSubFilter(new ContrastSubFilter(1.5f));
        filters.add(contrast);

        // Warm: a red/yellow tint, then slightly stronger colours.
        Filter warm = new Filter("Warm");
        warm.addSubFilter(new ColorOverlaySubFilter(40, 0.6f, 0.3f, 0f));
        warm.addSubFilter(new SaturationSubFilter(1.2f));
        filters.add(warm);

        Filter grey = new Filter("Grey");
        grey.addSubFilter(new SaturationSubFilter(0f));
        filters.add(grey);

        return filters;
    }
}
