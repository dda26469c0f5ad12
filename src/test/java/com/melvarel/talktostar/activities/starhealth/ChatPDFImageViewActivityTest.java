/*
 * Uploads an attachment through DataManager's media upload to a StubServer that is started for
 * each test, then opens ChatPDFImageViewActivity on the returned file path and checks what the
 * viewer shows. uploaded() turns the Retrofit callback into a blocking call by polling a one-slot
 * array. open() waits until the progress bar is GONE before returning, so every assertion runs
 * after loading has ended. The PDF test checks the bytes saved in the fileloader folder and the
 * close button; the image test checks for a decoded bitmap with the PDF view hidden.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// Attachments uploaded to the stand-in server as a chat upload stores them, opened from their chat row's URL.
@RunWith(RobolectricTestRunner.class)
public class ChatPDFImageViewActivityTest {

    /**
     * A short byte array in PDF text form; the PDF test compares the downloaded copy with it byte
     * for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 612 792] >> endobj\n%%EOF\n".getBytes();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, and tearDown stops it, so no port or stored upload carries
        // over to the next test.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the file path from the ChatMessage the server answers with; on failure the error
     * text is returned in its place, so the caller opens that text as a URL and its assertions
     * fail instead of waiting.
     */
    private static String uploaded(String name, String type, byte[] content) throws Exception {
        // A one-element array lets the anonymous callback write a result that this method reads
        // after the wait.
        String[] url = {null};
        DataManager.getDataManager().uploadMediaFile(new HashMap<>(), new MultipartBody.Part[]{MultipartBody.Part.createFormData(
                "media_file", name, RequestBody.create(MediaType.parse(type), content))}, new RetrofitCallback<ChatMessage>() {
            public void onSuccess(ChatMessage message) {
                url[0] = message.getFilePath();
            }

            public void onError(String message) {
                url[0] = message;
            }
        });
        // Blocks until either callback has stored a non-null value.
        await(() -> url[0] != null);
        return url[0];
    }

    private static ChatPDFImageViewActivity open(String url, boolean pdf) throws Exception {
        ChatPDFImageViewActivity viewer = Robolectric.buildActivity(ChatPDFImageViewActivity.class,
                new Intent().putExtra("isChatPDF", pdf).putExtra("filePath", url)).setup().get();
        // The test treats the progress bar turning GONE as loading having ended, so views are only
        // inspected once the file is in place.
        await(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return viewer;
    }

    @Test
    public void aPdfIsDownloadedAndShown() throws Exception {
        ChatPDFImageViewActivity viewer = open(uploaded("blood-test.pdf", "application/pdf", PDF), true);
        // Only the first listed file is compared, so the fileloader folder is expected to hold
        // just this one download.
        File[] files = new File(viewer.getFilesDir(), "fileloader").listFiles();
        assertArrayEquals(PDF, Files.readAllBytes(files[0].toPath()));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfView).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        viewer.findViewById(R.id.btnClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void anImageIsShown() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 RGB PNG written with ImageIO gives real image bytes that Android can
        // decode into a BitmapDrawable.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ChatPDFImageViewActivity viewer = open(uploaded("rash.png", "image/png", png.toByteArray()), false);
        ImageView image = viewer.findViewById(R.id.imageViews);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, viewer.findViewById(R.id.pdfView).getVisibility());
    }
}
