package com.melvarel.talktostar.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.melvarel.talktostar.activities.BaseActivity;

/**
 * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE, so it hears when one of the app's
 * downloads (e.g. an intake record) ends. A successful download shows the "Download Completed /
 * Tap to View File" notification. It must be registered on a BaseActivity (IntakeFormActivity
 * does), because that activity is the Context it receives.
 */
public class FileDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // A failed or cancelled download, or one no longer known, shows nothing.
        if (cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
            ((BaseActivity) context).showPushNotification();
        }
        cursor.close();
    }
}
