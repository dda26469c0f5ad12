/*
 * Full-screen viewer for a chat attachment given by the filePath extra, shown either as an image
 * or as a PDF depending on the isChatPDF flag. Images go straight into an ImageView through Glide.
 * PDFs are first fetched to a local File by FileLoader and then rendered by PDFView. In either
 * mode the other view is hidden, and the progress bar stays visible until a load callback fires,
 * whether it succeeds or fails.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.google.android.material.button.MaterialButton;
import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;

import java.io.File;

public class ChatPDFImageViewActivity extends BaseActivity {

    private MaterialButton btnClose;
    private ProgressBar progressBar;
    private PDFView pdfView;
    private String filePath;
    private ImageView imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_pdf_image_view);

        pdfView = findViewById(R.id.pdfView);
        btnClose = findViewById(R.id.btnClose);
        progressBar = findViewById(R.id.progressBar);
        imageViews = findViewById(R.id.imageViews);

        btnClose.setOnClickListener(view -> {
            finish();
        });

        // Without this extra, filePath stays null and is handed to the loader as it is.
        if (getIntent().hasExtra("filePath")){
            filePath = getIntent().getStringExtra("filePath");
        }

        // isChatPDF must be present and true to show a PDF; anything else falls through to image
        // mode.
        if (getIntent().hasExtra("isChatPDF") && getIntent().getBooleanExtra("isChatPDF", false)){
            showPdfData();
        }else {
            showImage();
        }
    }

    private void showImage(){
        progressBar.setVisibility(View.VISIBLE);
        imageViews.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);

        // Both listener callbacks return false, so after the progress bar is hidden Glide still
        // does its own result handling, drawing the image or any error drawable.
        Glide.with(ChatPDFImageViewActivity.this).load(filePath).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageViews);
    }

    private void showPdfData(){
        progressBar.setVisibility(View.VISIBLE);
        imageViews.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);

        // The load is asynchronous, so rendering cannot start until onLoad delivers the fetched
        // File.
        FileLoader.with(ChatPDFImageViewActivity.this)
                .load(filePath)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest requestpdf, FileResponse<File> responsepdf) {
                        Log.d("starhealthsocket" ,"onLoad: ");
                        progressBar.setVisibility(View.GONE);

                        // The response body is the loaded file on local storage, which PDFView
                        // reads.
                        File pdfFile = responsepdf.getBody();

                        // Opens on the first page with vertical scrolling, double-tap zoom and
                        // rendered annotations. No password is supplied.
                        pdfView.fromFile(pdfFile)
                                .password(null)
                                .defaultPage(0)
                                .enableSwipe(true)
                                .swipeHorizontal(false)
                                .enableDoubletap(true)
                                .onDraw(new OnDrawListener() {
                                    @Override
                                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                                    }
                                })
                                .onPageError(new OnPageErrorListener() {
                                    @Override
                                    public void onPageError(int page, Throwable t) {
                                        // A page that fails to render only triggers a toast. Other
                                        // pages still display, and invalidPageColor paints failed
                                        // pages white.
                                        Log.d("starhealthsocket" ,"onPageError: ");
                                        showToast(getResources().getString(R.string.loading_error));
                                    }
                                })
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        Log.d("starhealthsocket" ,"onPageChanged: ");

                                    }
                                })
                                .onTap(new OnTapListener() {
                                    @Override
                                    public boolean onTap(MotionEvent event) {
                                        // Returning false reports that this listener did not
                                        // handle the tap.
                                        return false;
                                    }
                                })
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {

                                    }
                                })
                                .enableAnnotationRendering(true)
                                .invalidPageColor(Color.WHITE)
                                .load();
                    }

                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        // On a load failure the progress bar is cleared and the user is shown a
                        // toast.
                        Log.d("starhealthsocket" ,"onError: ");
                    progressBar.setVisibility(View.GONE);
                        showToast(getResources().getString(R.string.loading_error));
                    }
                });
    }
}
