package com.android.objects;

/**
 * One shayari. The title may hold HTML markup. is_favourite is kept by the local database.
 */
public class ShayariData {
    public String id;
    public String category_id;
    public String title;
    public boolean is_favourite;
}
