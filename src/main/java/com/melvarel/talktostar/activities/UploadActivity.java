/*
 * Upload form that collects a title, doctor name, date, document type and one or more images from
 * the camera or gallery, then sends them through UploadPresenter. onCreate runs findViews, which
 * builds the presenter and a spinner adapter whose placeholder sits at index 0, and then requests
 * the document types; onDocumentTypeSuccess appends them and preselects the entry matching
 * ResultType. Each picked image adds matching entries to uriArrayList and filePaths plus a
 * thumbnail with a remove button. Done validates the form, uploads as a discharge summary when
 * ResultType is 6 and as a result otherwise, and onUploadSuccess leaves the screen.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.UploadPresenter;
import com.melvarel.talktostar.utilities.FileUtils;
import com.melvarel.talktostar.utilities.FilterUtils;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.UploadView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UploadActivity extends BaseActivity implements UploadView {

    private LinearLayout imageLayout;
    private EditText titleEditText;
    private EditText doctorNameEditText;
    private EditText dateEditText;
    private UploadPresenter uploadPresenter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Stays 0 when the ResultType extra is absent; it picks the upload call and the spinner entry
     * to preselect.
     */
    private int resultType;
    /**
     * Kept index-aligned with filePaths: entry i in both lists is the same image, and removal in
     * setFileImageView depends on this.
     */
    private ArrayList<Uri> uriArrayList = new ArrayList<>();
    private ArrayList<String> filePaths = new ArrayList<>();
    private Spinner type;
    private ArrayAdapter<SpinnerPreset> typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        setToolBar(getIntent().getStringExtra("name"));
        setNavigationDrawer();
        // Must run before fetchDocumentTypes, because it creates uploadPresenter and typeAdapter,
        // which the fetch and its callback use.
        findViews();
        initConnectionStatusViews();
        fetchDocumentTypes();
    }

    private ArrayList<SpinnerPreset> documentTypeList = new ArrayList<>();

    private void fetchDocumentTypes() {
        // The loading shown here is hidden by onDocumentTypeSuccess or showErrorMessage.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        uploadPresenter.fetchDocumentTypes();
    }

    private void findViews() {
        uploadPresenter = new UploadPresenter(this);
        if (getIntent().hasExtra("ResultType"))
            resultType = getIntent().getIntExtra("ResultType", 0);
        imageLayout = findViewById(R.id.imageLayout);
        titleEditText = findViewById(R.id.titleEditText);
        doctorNameEditText = findViewById(R.id.doctorNameEditText);
        dateEditText = findViewById(R.id.dateEditText);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        type = findViewById(R.id.spinnerType);
        titleEditText.setFilters(new InputFilter[]{FilterUtils.emojiExcludeFilter});
        doctorNameEditText.setFilters(new InputFilter[]{FilterUtils.emojiExcludeFilter});

        Button doneButton = findViewById(R.id.doneButton);
        ImageView addFile = findViewById(R.id.addFile);

        // Placeholder at position 0 with id "-1"; validateFields rejects position 0 and
        // changeDropDownPromtStyle greys it.
        documentTypeList.add(new SpinnerPreset("-1", getResources().getString(R.string.type)));
        typeAdapter = new ArrayAdapter<SpinnerPreset>(this, android.R.layout.simple_spinner_item, documentTypeList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setPadding(0, ((TextView) v).getPaddingTop(), ((TextView) v).getPaddingRight(), ((TextView) v).getPaddingBottom());
                changeDropDownPromtStyle(((TextView) v), position);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                changeDropDownPromtStyle(((TextView) mView), position);
                return mView;
            }
        };
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(typeAdapter);

        addFile.setOnClickListener(addImageOnClickListener);
        // Today's date is prefilled in MMM-dd-yyyy, the format doneClickListener parses when
        // building the upload date.
        dateEditText.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss",Utils.getDateTime(),"MMM-dd-yyyy"));
        doneButton.setOnClickListener(doneClickListener);

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDatePickerDialog(v, false, false, (view, year, month, dayOfMonth) -> {
                    EditText editText = (EditText) v;
                    // The picker's month is zero-based, so 1 is added: day 5 in month 0 becomes
                    // "5-1-" followed by the year, parsed with dd-MM-yyyy.
                    editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", dayOfMonth + "-" + (month + 1) + "-" + year, "MMM-dd-yyyy"));
                    dateSelected = ((EditText) v).getText().toString().trim();
                });
            }
        });
    }

    private String dateSelected = "";

    /**
     * Scans the whole list, so the last id equal to resultType wins; with no match it returns 0,
     * the placeholder. With ids ["-1","3","6"] and resultType 6 it returns 2.
     */
    private int getSelectedType() {
        int pos = 0;
        for (int i = 0; i < documentTypeList.size(); i++) {
            if (documentTypeList.get(i).getId().equals(String.valueOf(resultType)))
                pos = i;
        }
        return pos;
    }

    private void changeDropDownPromtStyle(TextView view, int position) {
        if (position == 0) {
            view.setTextColor(ContextCompat.getColor(this, R.color.light_grey));
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        } else
            view.setTextColor(Color.BLACK);
    }

    View.OnClickListener dateOnClickListener = view -> showDatePickerDialog(view, false, false, null);

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideSoftKeyboard(UploadActivity.this);
            if (validateFields()) {
                showLoading(UploadActivity.this, getResources().getString(R.string.msg_please_wait));
                // Both calls take the same arguments: the field text plus the current time is
                // parsed as MMM-dd-yyyy HH:mm:ss and converted to UTC yyyy-MM-dd HH:mm:ss, with
                // the selected type id and filePaths.
                if (resultType == 6) {
                    uploadPresenter.uploadDischargeSummary(titleEditText.getText().toString(), doctorNameEditText.getText().toString(), Utils.convertDateToUTC("MMM-dd-yyyy HH:mm:ss", dateEditText.getText().toString() + " " + Utils.getTime(), "yyyy-MM-dd HH:mm:ss"), typeAdapter.getItem(type.getSelectedItemPosition()).getId(), filePaths);
                } else
                    uploadPresenter.uploadResult(titleEditText.getText().toString(), doctorNameEditText.getText().toString(), Utils.convertDateToUTC("MMM-dd-yyyy HH:mm:ss", dateEditText.getText().toString() + " " + Utils.getTime(), "yyyy-MM-dd HH:mm:ss"), typeAdapter.getItem(type.getSelectedItemPosition()).getId(), filePaths);
            }
        }
    };

    /**
     * Checks run in order and only the first failing message is shown; true only when every check
     * passes, and the file check uses uriArrayList.
     */
    private boolean validateFields() {
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            showToast(getResources().getString(R.string.upload_title_empty_validation_error_message));
        } else if (TextUtils.isEmpty(doctorNameEditText.getText().toString())) {
            showToast(getResources().getString(R.string.upload_doctor_empty_validation_error_message));
        } else if (TextUtils.isEmpty(dateEditText.getText().toString())) {
            showToast(getString(R.string.upload_date_empty_validation_error_message));
        } else if (uriArrayList.size() == 0) {
            showToast(getResources().getString(R.string.upload_file_empty_validation_error_message));
        } else if (type.getSelectedItemPosition() == 0) {
            showToast(getResources().getString(R.string.please_select_type));
        } else
            return true;
        return false;
    }

    @Override
    public void onUploadSuccess() {
        hideLoading();
        onBackPressed();
    }

    @Override
    public void onDocumentTypeSuccess(ArrayList<SpinnerPreset> data) {
        hideLoading();
        // Server types are appended after the placeholder, so it stays at index 0; a second call
        // would append the same types again.
        documentTypeList.addAll(data);
        typeAdapter.notifyDataSetChanged();
        type.setSelection(getSelectedType());
    }

    @Override
    public void showErrorMessage(String error) {
        hideLoading();
        showToast(error);
    }

    View.OnClickListener addImageOnClickListener = view -> getChooserDialog();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("starhealth", "Activity result");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // camera capture
                case 9:
                    Log.d("starhealth", "Activity request camera");
                    // Request code 9 is the camera capture; the photo path set before the capture
                    // is parsed, and its path goes into filePaths.
                    Uri photoUri = Uri.parse(mCurrentPhotoPath);
                    uriArrayList.add(photoUri);
                    filePaths.add(photoUri.getPath());
                    File file = new File(photoUri.getPath());
                    // Scanning the new file registers it with the media store; the completion
                    // callback does nothing.
                    MediaScannerConnection.scanFile(this,
                            new String[]{photoUri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                    setFileImageView(photoUri, file, photoUri.getPath());
                    break;
                // gallery pick
                case 10:
                    Log.d("starhealth", "Select result");

                    // A null result intent adds nothing; otherwise the picked Uri and its resolved
                    // file path are appended to the two lists.
                    if (data != null) {
                        Uri imagePath = data.getData();
                        uriArrayList.add(imagePath);
                        filePaths.add(FileUtils.getPathFromUri(this, imagePath));
                        setFileImageView(imagePath, new File(FileUtils.getPathFromUri(this, imagePath)), FileUtils.getPathFromUri(this, imagePath));
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("starhealth", "OnDestroy Upload");
        super.onDestroy();
    }

    /**
     * Each call inflates one thumbnail row; its remove button deletes the row and the entry at the
     * Uri's index from both lists.
     */
    private void setFileImageView(Uri imagePath, File file, String mCurrentPhotoPath) {
        View deleteDialogView = getLayoutInflater().inflate(R.layout.item_image, null);
        ImageView imageView = deleteDialogView.findViewById(R.id.itemImage);
        ImageView deleteImage = deleteDialogView.findViewById(R.id.removeImage);
        deleteImage.setOnClickListener(view -> {
            imageLayout.removeView(deleteDialogView);
            // indexOf and remove both act on the first equal Uri, so when the same image was added
            // twice the lists still stay aligned.
            int position = uriArrayList.indexOf(imagePath);
            uriArrayList.remove(imagePath);
            filePaths.remove(position);
        });
        // No thumbnail is loaded for an empty path, but the row is still added.
        if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
            Glide.with(this).load(new File(mCurrentPhotoPath)).into(imageView);
        }
        imageLayout.addView(deleteDialogView);
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request:
     * a 4000x3000 image with a 500x500 request goes 1 to 2 to 4, stops at 8 because 1500/8 is
     * below 500, and decodes at 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The whole stream is buffered so the same bytes can be decoded twice: first for bounds only,
     * then for pixels at the computed sample size; an IOException returns null.
     */
    public static Bitmap decodeSampledBitmapFromResource(InputStream is, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        // With inJustDecodeBounds true, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    @Override
    protected void requestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 9 needs the first grant, and also the second when one is present, before the camera
        // chooser opens; code 10 needs only the first grant to open the gallery chooser.
        switch (requestCode) {
            // camera permission
            case 9: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults.length > 1) {
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                            cameraChooserIntent();
                    } else
                        cameraChooserIntent();
                }
                return;
            }
            // gallery permission
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    galleryChooserIntent(false);
            }
        }
    }
}
