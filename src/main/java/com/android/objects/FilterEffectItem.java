package com.android.objects;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * One entry of the effect drawer: thumbnail uri, the filter (null for "normal") and its name.
 */
public class FilterEffectItem {
    public String image;
    public Filter filter;
    public String filterName;
}
