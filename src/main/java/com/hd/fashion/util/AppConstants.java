package com.hd.fashion.util;

/**
 * Request codes of the storage permission prompts. Each names the action retried when granted.
 */
public class AppConstants {
    public static final int REQUEST_PERMISSION_SHAYARI = 101;
    public static final int REQUEST_PERMISSION_BACKGROUND = 102;
    public static final int REQUEST_PERMISSION_PHOTO = 103;
}
