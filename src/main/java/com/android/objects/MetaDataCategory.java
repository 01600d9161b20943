package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The meta data the home screen fetches and stores under the "meta_data" preference: the top
 * shayari categories, the background galleries (JSON key "shayari_gallery") and the sponsored apps.
 */
public class MetaDataCategory {
    public int statuscode;
    public ArrayList<ShayariCategoryData> shayariCategoryDataArrayList;
    @SerializedName("shayari_gallery")
    public ArrayList<ShayariBackgroundCategoryData> shayariBackgroundDataArrayList;
    public ArrayList<SponsoredAppData> sponsoredAppDataArrayList;
}
