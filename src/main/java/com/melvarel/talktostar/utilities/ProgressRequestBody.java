package com.melvarel.talktostar.utilities;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file and reports how far the upload has got. The callbacks are
 * posted to the main thread, so they may update views directly.
 */
public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;

    private final int total;
    private final File file;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        /**
         * Percentage of the file sent so far, 0 to 100.
         */
        void onProgressUpdate(int percentage);

        /**
         * Called once when sending starts, with the number given to the constructor.
         */
        void onProgressTitle(int total);

        void onFinish();
    }

    /**
     * @param total the number of files in this upload (every caller sends one), handed back
     *              through onProgressTitle
     */
    public ProgressRequestBody(int total, File file, UploadCallbacks listener) {
        this.total = total;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        int lastPercentage = -1;
        handler.post(() -> listener.onProgressTitle(total));
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Only a new whole percentage is posted, not every buffer.
                int percentage = (int) (100 * uploaded / fileLength);
                if (percentage != lastPercentage) {
                    lastPercentage = percentage;
                    handler.post(() -> listener.onProgressUpdate(percentage));
                }
            }
        }
        handler.post(listener::onFinish);
    }
}
