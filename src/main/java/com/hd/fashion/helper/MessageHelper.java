package com.hd.fashion.helper;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short message to the user.
 */
public class MessageHelper {

    public void showMessage(Activity activity, String message) {
        if (activity != null && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
