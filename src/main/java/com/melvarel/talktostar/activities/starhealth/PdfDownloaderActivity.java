/*
 * Requests the file behind the URL extra from DataManager, copies the returned body to disk on a
 * worker thread through saveFile, then posts the result to the UI thread. There the progress bar
 * is hidden, and the file is rendered by showPdf when saveFile returned true; otherwise the
 * loading-error string is shown. A failed request only hides the bar and shows its message.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Downloads the PDF at the pdf_view_url extra into the app's download folder and shows it.
 */
public class PdfDownloaderActivity extends BaseActivity {

    private ProgressBar progressBar;
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_downloader);

        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);
        MaterialButton btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> finish());

        String url = getIntent().getStringExtra("pdf_view_url");
        // The file keeps the URL's last segment as its name, e.g. ".../uploads/report.pdf" is saved
        // as report.pdf.
        File pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url.substring(url.lastIndexOf("/") + 1));
        // From here on the ResponseBody belongs to saveFile, which closes it whatever happens.
        DataManager.getDataManager().downloadFile(url, new RetrofitCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // The download is streamed, so the body is read off the main thread.
                new Thread(() -> {
                    boolean saved = saveFile(body, pdfFile);
                    // Views may only change on the UI thread, so the result is posted back here.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        if (saved) {
                            showPdf(pdfFile);
                        } else {
                            showToast(getResources().getString(R.string.loading_error));
                        }
                    });
                }).start();
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                showToast(message);
            }
        });
    }

    /**
     * Returns true only after the stream hit its end and every chunk was written. An IOException
     * while opening, reading or writing gives false instead of propagating.
     */
    private boolean saveFile(ResponseBody body, File file) {
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream and may fill less than the buffer, so write uses
            // its count. For example, a 20,000-byte body can go out as 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both outcomes, so the body is released even when the copy fails.
            body.close();
        }
    }

    private void showPdf(File file) {
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromFile(file)
                .defaultPage(0)
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        // Called once per failing page, so several bad pages can raise several
                        // toasts.
                        showToast(getResources().getString(R.string.loading_error));
                    }
                })
                .load();
    }
}
