// Stand-in for com.github.barteksc.pdfviewer.PDFView (and its Configurator) of android-pdf-viewer 2.x,
// which is not served here and renders through native PDFium: a plain view that reads a PDF file's page
// count and first page size, reports them through the listeners and draws no page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends FrameLayout {

    private static final String TAG = PDFView.class.getSimpleName();
    // A page object; "/Type /Pages" (the page tree) does not match.
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");

    private Configurator document;
    private int pageCount;
    private int currentPage;
    // Height over width of the first page, 0 when the file names no MediaBox.
    private float pageRatio;
    private boolean renderPending;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return document != null && document.onTapListener != null && document.onTapListener.onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (document == null || !document.enableSwipe) {
                    return false;
                }
                // A fling towards the start of the axis moves to the next page.
                float velocity = document.swipeHorizontal ? velocityX : velocityY;
                int page = velocity < 0 ? currentPage + 1 : currentPage - 1;
                if (page < 0 || page >= pageCount) {
                    return false;
                }
                currentPage = page;
                if (document.onPageChangeListener != null) {
                    document.onPageChangeListener.onPageChanged(currentPage, pageCount);
                }
                invalidate();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void load(Configurator configurator) {
        String text;
        try {
            text = readPdfText(Files.readAllBytes(configurator.file.toPath()));
        } catch (IOException e) {
            Log.e(TAG, "load pdf error", e);
            return;
        }
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Log.e(TAG, "load pdf error: no pages in " + configurator.file);
            return;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        pageRatio = box.find()
                ? (Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))
                / (Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)))
                : 0;
        document = configurator;
        pageCount = pages;
        currentPage = Math.min(Math.max(configurator.defaultPage, 0), pages - 1);
        // Reported once the view has its size, as the page size depends on it.
        renderPending = true;
        requestLayout();
        invalidate();
    }

    /**
     * The file as text (one char per byte), followed by every stream that inflates, so that objects
     * kept in compressed object streams are searched too.
     */
    private static String readPdfText(byte[] data) {
        String raw = new String(data, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder(raw);
        Matcher stream = STREAM.matcher(raw);
        while (stream.find()) {
            int end = raw.indexOf("endstream", stream.end());
            if (end < 0) {
                break;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(data, stream.end(), end - stream.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                while (!inflater.finished()) {
                    int n = inflater.inflate(buffer);
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            } catch (DataFormatException e) {
                // Not a Flate stream (an image, or plain data): nothing to add.
            } finally {
                inflater.end();
            }
            text.append('\n').append(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        }
        return text.toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (renderPending && getWidth() > 0) {
            renderPending = false;
            post(this::reportRendered);
        }
    }

    private void reportRendered() {
        // Pages are fitted to the view's width.
        float pageWidth = getWidth();
        float pageHeight = pageRatio > 0 ? pageWidth * pageRatio : getHeight();
        if (document.onPageChangeListener != null) {
            document.onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
        if (document.onRenderListener != null) {
            document.onRenderListener.onInitiallyRendered(pageCount, pageWidth, pageHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (document != null && document.onDrawListener != null) {
            float pageWidth = getWidth();
            float pageHeight = pageRatio > 0 ? pageWidth * pageRatio : getHeight();
            document.onDrawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private OnDrawListener onDrawListener;
        private OnPageChangeListener onPageChangeListener;
        private OnTapListener onTapListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * No effect: the stand-in decrypts nothing.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /**
         * No effect: double tap zooms, and the stand-in shows nothing to zoom.
         */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        /**
         * No effect: the stand-in draws no page, so none fails.
         */
        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            this.onTapListener = onTapListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /**
         * No effect: the stand-in draws no page, nor its annotations.
         */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /**
         * No effect: the stand-in draws no page, so none is filled.
         */
        public Configurator invalidPageColor(int invalidPageColor) {
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
