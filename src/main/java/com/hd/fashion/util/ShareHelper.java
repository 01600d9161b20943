package com.hd.fashion.util;

/**
 * The test device id every AdMob request names.
 */
public class ShareHelper {
    public static final String TEST_DEVICE_ID = "TSHIRT-EDITOR-TEST-DEVICE";
}
