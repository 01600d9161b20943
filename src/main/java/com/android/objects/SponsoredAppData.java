package com.android.objects;

/**
 * A sponsored app from the meta data: its icon and the store link a tap opens.
 */
public class SponsoredAppData {
    public String app_name;
    public String app_icon_url;
    public String app_link;
}
