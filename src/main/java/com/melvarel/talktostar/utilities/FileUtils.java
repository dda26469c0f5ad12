package com.melvarel.talktostar.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Turns a picked or downloaded Uri into a path the app can read. A file Uri gives its own
     * path. A content Uri (a gallery or document pick) is copied into the app's cache under the
     * name the provider reports, so the extension, and with it Utils.getMimeType, still works:
     * picking "report.pdf" gives ".../cache/picked/report.pdf". Returns null when the content
     * cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File directory = new File(context.getCacheDir(), "picked");
        directory.mkdirs();
        File copy;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy = new File(directory, getDisplayName(context, uri));
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getAbsolutePath();
    }

    /**
     * Same as getPath.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * The provider's display name, or the Uri's last segment when the provider gives none.
     */
    private static String getDisplayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // A name may not climb out of the cache directory.
        return new File(name).getName();
    }
}
