/*
 * Resolves a URI to a local file path. A file URI yields its path. A content URI first asks its
 * provider for the media store data column; when that fails or gives nothing, the stream is copied
 * into a new cache file. Any other scheme, or a null URI, yields null.
 */
package com.hd.fashion.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Turns a picked picture's URI into a file path: file URIs directly, content URIs through the
 * media store's data column, or else by copying the content into the app's cache.
 */
public class PathHelper {

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            try {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // The column index is -1 when the provider does not expose that column,
                        // and the value may be null. Either case falls through to the copy.
                        if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                            return cursor.getString(column);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The file is named by the current time in milliseconds, with a .jpg ending whatever
            // the content's type.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // A failure to open, copy or close is logged, and the method returns null.
            AppLogger.logException(e);
            return null;
        }
    }
}
