package com.android.objects;

import java.util.ArrayList;

/**
 * One gallery of shayari background pictures from the meta data.
 */
public class ShayariBackgroundCategoryData {
    public String category_name;
    public ArrayList<String> images;
}
