package com.hd.fashion.ab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

/**
 * Alerts about missing connections or permissions, and the way to the app's settings screen.
 */
public class PermissionHelper {

    /**
     * Shows a title and message with an OK button. With finishOnOk the activity closes on OK.
     */
    public void showAlertDialog(final Activity activity, String title, String message, final boolean finishOnOk) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (finishOnOk) {
                        activity.finish();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Opens this app's details screen in the system settings, where a permission can be granted
     * after the prompt can no longer show.
     */
    public void openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
