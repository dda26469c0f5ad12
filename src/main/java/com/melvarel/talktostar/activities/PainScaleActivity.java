/*
 * Lets the user tap on an image to drop marker icons onto it, undo the most recent marker, and
 * upload a snapshot of the marked image for the current session patient. Each tap adds a new
 * marker view to both headerLayout and imageViews, and undo removes the last one from both. Save
 * renders headerLayout to a JPEG in the cache directory and hands it to PainScalePresenter as a
 * one-part multipart upload. The presenter then calls onSaveImageSuccess or onErrorImage, and both
 * delete the temporary file and hide the loading dialog. The connection receiver is registered in
 * onResume and unregistered in onPause.
 */
package com.melvarel.talktostar.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.presenters.PainScalePresenter;
import com.melvarel.talktostar.views.PainScaleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PainScaleActivity extends BaseActivity implements PainScaleView {
    private PainScalePresenter presenter;
    ImageView imageView;
    /**
     * Markers in the order they were added; undo always takes the last element, so this order must
     * match the order of addView calls on headerLayout.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    RelativeLayout headerLayout;
    /**
     * Snapshot file being uploaded; it is set before writing so that both the failure branches and
     * the presenter callbacks can delete it, and it is null once deleted.
     */
    private File markedImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pain_scale);
        setToolBar(getResources().getString(R.string.marked_images));
        setNavigationDrawer();
        initConnectionStatusViews();
        presenter = new PainScalePresenter(this);
        imageView = findViewById(R.id.image_pain);
        headerLayout = findViewById(R.id.rlHeader);
        Button btnSave = findViewById(R.id.btn_save);
        Button btnUndo = findViewById(R.id.btn_undo);
        btnUndo.setOnClickListener(v -> {
            // Without this guard, an undo on an empty list would call get(-1) and throw.
            if (imageViews.isEmpty()) {
                return;
            }
            headerLayout.removeView(imageViews.get(imageViews.size() - 1));
            imageViews.remove(imageViews.size() - 1);
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showLoading(PainScaleActivity.this, getResources().getString(R.string.uploading));
                    // The drawing cache of headerLayout includes the image and every marker child
                    // added to it, so the upload shows exactly what is on screen.
                    headerLayout.setDrawingCacheEnabled(true);
                    headerLayout.buildDrawingCache();
                    Bitmap bitmap = headerLayout.getDrawingCache();
                    File root = getCacheDir();
                    File dir = new File(root, "Test");
                    dir.mkdirs();
                    // The name is painScale followed by the current millisecond count, so repeated
                    // saves do not overwrite each other.
                    @SuppressLint("DefaultLocale") String fileName = String.format("painScale%d.jpg", System.currentTimeMillis());
                    File outFile = new File(dir, fileName);
                    markedImageFile = outFile;
                    try {
                        FileOutputStream outputStream = new FileOutputStream(outFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.close();
                        MultipartBody.Part[] parts = new MultipartBody.Part[1];
                        RequestBody requestFile =
                                RequestBody.create(
                                        MediaType.parse("multipart/form-data"),
                                        outFile
                                );
                        // The server receives the file under the form field name "files[]".
                        parts[0] =
                                MultipartBody.Part.createFormData("files[]", outFile.getName(), requestFile);
                        // The loading dialog stays up until the presenter answers through
                        // onSaveImageSuccess or onErrorImage.
                        PainScaleActivity.this.presenter.saveMarkedImages(Session.getPatientId(), parts);
                    } catch (FileNotFoundException e) {
                        // The presenter is never reached here, so this branch cleans up the
                        // partial file and dismisses the loading dialog itself.
                        e.printStackTrace();
                        deleteMarkedImageFile();
                        hideLoading();
                    } catch (IOException e) {
                        e.printStackTrace();
                        deleteMarkedImageFile();
                        hideLoading();
                    }
                } catch (Exception e) {
                    Log.d("Test", e.getMessage());
                }
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the touched view; the marker is placed 40 pixels
                // left of and 50 pixels above the touch point.
                float xTopLeft = event.getX();
                float yTopLeft = event.getY();
                ImageView imageView1 = new ImageView(PainScaleActivity.this);
                imageView1.setImageDrawable(ContextCompat.getDrawable(PainScaleActivity.this, R.drawable.personal_rem_bg));
                imageView1.setX(xTopLeft - 40);
                imageView1.setY(yTopLeft - 50);
                imageViews.add(imageView1);
                headerLayout.addView(imageView1);
                // Returning false leaves the gesture unconsumed, so this view gets no further move
                // or up events for it and each touch adds just one marker.
                return false;
            }
        });
    }

    @Override
    public void onSaveImageSuccess(String message) {
        // RESULT_OK tells PainScaleHistoryActivity to reload its list.
        deleteMarkedImageFile();
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onErrorImage(String message) {
        // The screen stays open with its markers intact, so the user can press save again.
        deleteMarkedImageFile();
        hideLoading();
        showToast(message);
    }

    /**
     * Nulling the field after deleting makes repeated calls harmless.
     */
    private void deleteMarkedImageFile() {
        if (markedImageFile != null) {
            markedImageFile.delete();
            markedImageFile = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }
}
