package com.android.objects;

import java.util.ArrayList;

/**
 * One sticker category: the name of its asset folder (assets/stickers/&lt;name&gt;/) and the image
 * loader URIs of the stickers in it.
 */
public class StickerCategoryData {
    public String category_name;
    public ArrayList<String> stickers = new ArrayList<>();
}
