package com.android.objects;

/**
 * One shayari category, as the server sends it and as the local database keeps it.
 */
public class ShayariCategoryData {
    public String id;
    public String name;
}
