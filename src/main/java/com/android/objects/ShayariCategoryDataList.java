package com.android.objects;

import java.util.ArrayList;

/**
 * The server's answer to a sub category request. Only statuscode 1 carries categories.
 */
public class ShayariCategoryDataList {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDatas;
}
