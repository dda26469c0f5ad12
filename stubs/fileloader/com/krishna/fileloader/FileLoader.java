// Stand-in for com.krishna.fileloader.FileLoader of the File-Loader library, which is not served here:
// downloads a URL with okhttp into the app's files and hands the File, or the error, to the listener.
package com.krishna.fileloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class FileLoader {

    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private String url;

    private FileLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileLoader with(Context context) {
        return new FileLoader(context);
    }

    public FileLoader load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Downloads the URL into files/fileloader/ under the URL's last path segment (a file of that name
     * is replaced) and calls the listener on the main thread.
     */
    public void asFile(final FileRequestListener<File> listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request httpRequest;
        final FileLoadRequest request;
        try {
            httpRequest = new Request.Builder().url(url).build();
            File directory = new File(context.getFilesDir(), "fileloader");
            request = new FileLoadRequest(url, new File(directory, Uri.parse(url).getLastPathSegment()));
        } catch (RuntimeException e) {
            // Not a URL (or none): reported like any other failure.
            final FileLoadRequest failed = new FileLoadRequest(url, null);
            mainHandler.post(() -> listener.onError(failed, e));
            return;
        }
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onError(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    File file = request.getFile();
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(response.body().source());
                    }
                    mainHandler.post(() -> listener.onLoad(request, new FileResponse<>(file)));
                } catch (IOException e) {
                    mainHandler.post(() -> listener.onError(request, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
