package com.melvarel.talktostar.utilities;

import android.content.Context;
import android.net.Uri;

public class FileDatas {

    /**
     * Resolves a gallery or document pick to a readable file path, or null; see
     * FileUtils.getPath.
     */
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
