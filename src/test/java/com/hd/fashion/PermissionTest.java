/*
 * Checks MainActivity's storage-permission flow behind the add-photo button. A first tap requests
 * both storage permissions. While the rationale can show, taps request them again; once it cannot,
 * a tap opens the app's details settings. A granted result for the photo request opens the gallery
 * pick for result with code 292 and shows the progress dialog until the pick returns. A granted
 * result for the shayari request opens ShayariMainCategoryActivity instead.
 */
package com.hd.fashion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.hd.fashion.drawable.ProgressDrawable;
import com.hd.fashion.util.AppConstants;
import com.t.shirt.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Storage permission asked once, then the settings screen; the action is retried when
 * granted. The gallery pick that follows shows the progress dialog with its spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Order matters: the repeated request must list write then read, because assertArrayEquals
     * compares position by position.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void askedOnceThenSettingsThenRetriedWhenGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.img_add_phoho).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_PERMISSION_PHOTO, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Drops whatever the first tap started, so later getNextStartedActivity checks see only
        // their own starts.
        shadow.getNextStartedActivity();

        // Refused once, the prompt can show again: both are asked for, and "Allow" retries the pick.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        main.findViewById(R.id.img_add_phoho).performClick();
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(STORAGE, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // 0 is PackageManager.PERMISSION_GRANTED for each entry; the -1 values below are
        // PERMISSION_DENIED.
        main.onRequestPermissionsResult(AppConstants.REQUEST_PERMISSION_PHOTO, asked, new int[]{0, 0});
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivity().getAction());
        // Robolectric keeps plain starts and for-result starts in separate queues. The pick
        // already checked is therefore also taken from the for-result queue here and answered as
        // cancelled, leaving no pick pending.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);

        // With the permissions denied and no rationale allowed, the tap opens this package's
        // settings page instead of asking again.
        main.findViewById(R.id.img_add_phoho).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        main.onRequestPermissionsResult(AppConstants.REQUEST_PERMISSION_PHOTO, STORAGE, new int[]{-1, -1});
        // A denied result retries nothing.
        assertEquals(null, shadow.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(AppConstants.REQUEST_PERMISSION_PHOTO, STORAGE, new int[]{0, 0});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(292, pick.requestCode);

        // The progress dialog is open while the pick is pending and closes once the pick returns
        // cancelled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressBar spinner = progress.findViewById(R.id.custom_progress);
        assertTrue(spinner.getIndeterminateDrawable() instanceof ProgressDrawable);
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(progress.isShowing());

        // The same granted result under the shayari request code starts a different screen, so the
        // retried action follows the request code.
        main.onRequestPermissionsResult(AppConstants.REQUEST_PERMISSION_SHAYARI, STORAGE, new int[]{0, 0});
        assertEquals(ShayariMainCategoryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
