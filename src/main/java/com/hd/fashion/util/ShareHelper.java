package com.hd.fashion.util;

/**
 * API_KEY is the test device id every AdMob request names.
 */
public class ShareHelper {
    public static final String API_KEY = "TSHIRT-EDITOR-TEST-DEVICE";
}
