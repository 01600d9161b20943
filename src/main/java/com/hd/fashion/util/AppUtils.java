package com.hd.fashion.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.t.shirt.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Small helpers shared by the screens: stored preferences, the network state, dialogs, saving the
 * edited picture and the app's default font.
 */
public class AppUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static long getPreference(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getPreferenceString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void setPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Dialogs are built on the app's theme, whatever theme the calling screen has.
     */
    public static Context getDialogContext(Activity activity) {
        return new ContextThemeWrapper(activity, R.style.AppTheme);
    }

    /**
     * Draws the frame and everything in it into a bitmap of the frame's size.
     */
    public static Bitmap captureLayout(FrameLayout frameLayout) {
        Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        frameLayout.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as name.jpg (or name.png for "png") into the app's pictures folder and
     * returns its path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) {
        boolean png = "png".equalsIgnoreCase(format);
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null || (!folder.exists() && !folder.mkdirs())) {
            return null;
        }
        File file = new File(folder, name + (png ? ".png" : ".jpg"));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    public static void deleteImageFile(Context context, File file) {
        if (file != null && file.exists() && !file.delete()) {
            AppLogger.logDebug("AppUtils", "could not delete " + file);
        }
    }

    /**
     * The app's default font, used by the lists.
     */
    public static Typeface getTypeface(Activity activity) {
        FontManager fontManager = new FontManager(activity.getResources());
        return fontManager.getTypeface(fontManager.getDefaultFontName());
    }

    /**
     * Timeouts and retries for the shayari requests. With retry, a failed request is tried once more.
     */
    public static void configureHttpClient(Context context, AsyncHttpClient client, boolean retry) {
        client.setTimeout(20 * 1000);
        client.setMaxRetriesAndTimeout(retry ? 1 : 0, 1000);
    }
}
