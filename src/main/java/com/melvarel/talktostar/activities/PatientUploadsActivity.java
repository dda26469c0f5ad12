/*
 * Shows a patient's uploaded documents and lets the user add, edit, view and delete them, in one
 * of two modes chosen by the boolean intent extra "flag" (default true). In general mode the list
 * comes from setDatas, and a new file goes through showEditDialog for a title, description and
 * document type. In investigation mode the list comes from setRadiologyDatas, keyed by the "type",
 * "investigationId" and "service_id" extras, and a new file is uploaded at once by showProgress.
 * onActivityResult stores the chosen or captured file in filePaths and starts whichever flow
 * applies. The presenter callbacks then hide the loading state, dismiss the progress dialog and
 * re-fetch the list. Each fetch replaces recordArrayData, which the adapter's tap positions index
 * into.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.activities.starhealth.UserAgreementActivity;
import com.melvarel.talktostar.adapters.PatientUploadAdapter;
import com.melvarel.talktostar.models.PatientRecord;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.PatientRecordPresenter;
import com.melvarel.talktostar.presenters.UploadPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.CompressImageFile;
import com.melvarel.talktostar.utilities.FileDatas;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.PatientRecordsView;
import com.melvarel.talktostar.views.UploadView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PatientUploadsActivity extends
        BaseActivity implements PatientRecordsView, UploadView {
    private RecyclerView recyclerView;
    private Button upload, btnReturn;
    /**
     * Path of the file waiting to be uploaded. onActivityResult sets it, and the save button in
     * showEditDialog and showProgress read it. It starts as an empty string.
     */
    private String filePaths = "";
    private LinearLayout imagePhoto;
    /**
     * Holds the records the adapter is showing, so an adapter position is a valid index here.
     * onImagefetchsuccess swaps in the whole list on every fetch.
     */
    private ArrayList<PatientRecord> recordArrayData = new ArrayList<>();
    private PatientUploadAdapter uploadAdapter;
    private TextView patientName, date;
    private UploadPresenter uploadPresenter;
    private PatientRecordPresenter recordPresenter;
    /**
     * Taken from the "type" extra: "0" selects lab ("patho") records and anything else selects
     * radiology. It is read only on paths taken when flag is false.
     */
    private String type;
    /**
     * These four progress-dialog fields are reassigned each time a progress dialog is built, in
     * showEditDialog's save or in showProgress. onUploadProgress then writes to the latest set.
     */
    private ProgressBar imgProgressBar;
    private TextView uploadCountTextView;
    private Dialog imgProgressDialog;
    private TextView textViewMessage;
    /**
     * Starts empty and is replaced when onDocumentTypeSuccess delivers the result of
     * fetchDocumentTypes. Until then, saving from the edit dialog uploads nothing.
     */
    ArrayList<SpinnerPreset> documentTypesArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_uploads);
        recordPresenter = new PatientRecordPresenter(this);
        uploadPresenter = new UploadPresenter(this);
        setBottomNavigation(0);
        initViews();
        // type must be read before the mode branch below, because investigation mode uses it to
        // choose the toolbar title.
        type = getIntent().getStringExtra("type");
        uploadPresenter.fetchDocumentTypes();
        if (getIntent().getBooleanExtra("flag", true)) {
            setToolBar(getString(R.string.uploads));
            setDatas();
        } else {
            if (type.contentEquals("0")) {
                setToolBar(getResources().getString(R.string.uploads_lab));
            } else {
                setToolBar(getResources().getString(R.string.uploads_radiology));
            }
            setRadiologyDatas();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        upload = findViewById(R.id.btn_upload);
        // The adapter starts with an empty list and is filled later through update() in
        // onImagefetchsuccess. It also gets the flag so it can render the current mode.
        uploadAdapter = new PatientUploadAdapter(this, getIntent().getBooleanExtra("flag", true),
                new ArrayList<>(), new PatientUploadAdapter.UploadEventListener() {
            @Override
            public void onEditTapped(int position) {
                showEditDialog(position, false);
            }

            @Override
            public void onDeleteTapped(int position) {
                // The delete request differs by mode, and so does the list that is reloaded
                // afterwards.
                if (getIntent().getBooleanExtra("flag", true)) {
                    deleteImage(recordArrayData.get(position));
                } else {
                    deleteImageRadiology(recordArrayData.get(position));
                }

            }

            @Override
            public void onImageTapped(int position) {
                showDialogImage(recordArrayData.get(position));
            }
        });
        recyclerView.setAdapter(uploadAdapter);
        imagePhoto = findViewById(R.id.layoutTakePicture);
        btnReturn = findViewById(R.id.btn_return);
        patientName = findViewById(R.id.text_patient_name);
        date = findViewById(R.id.txtDate);
        date.setText(getResources().getString(R.string.today) + ": " +
                Utils.fetchCurrentDate());
        btnReturn.setOnClickListener(view -> {
            Intent intent = new Intent(this, PatientHistoryActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing PatientHistoryActivity in the back
            // stack and finishes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        imagePhoto.setOnClickListener(view -> {
            // Only the camera permission is checked. If it is missing, camera and both storage
            // permissions are requested together with request code 9, and the chooser is not
            // opened on this tap.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions
                        (this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
            } else {
                getChooserDialog();
            }

        });
        upload.setOnClickListener(view -> {
            Intent intent = new Intent(this, UserAgreementActivity.class);
            // The extra "fromScreen" = 11 tells UserAgreementActivity which screen opened it.
            intent.putExtra("fromScreen", 11);
            startActivity(intent);
        });
    }

    /**
     * General-mode delete sends only the record's upload id. On success it shows the server's
     * message and reloads the general list. On failure it shows the error and leaves the list as
     * it is.
     */
    private void deleteImage(PatientRecord patientRecord) {
        HashMap<String, String> uploadfalse = new HashMap<>();
        uploadfalse.put("upload_id", patientRecord.getRecordId());
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().uploadImageremove(uploadfalse, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                showToast(response);
                setDatas();

            }

            @Override
            public void onError(String error) {
                hideLoading();
                showToast(error);
            }
        });
    }

    /**
     * Investigation-mode delete sends the upload id plus the user, patient, investigation and
     * service ids. A successful delete reloads the investigation list for the current type.
     */
    private void deleteImageRadiology(PatientRecord patientRecord) {
        HashMap<String, String> uploadfalse = new HashMap<>();
        uploadfalse.put("upload_id", patientRecord.getRecordId());
        uploadfalse.put("user_id", Session.getUserId());
        uploadfalse.put("patient_id", Session.getSelectedPatientId());
        uploadfalse.put("investigation_id", getIntent().getStringExtra("investigationId"));
        uploadfalse.put("service_id", getIntent().getStringExtra("service_id"));
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        DataManager.getDataManager().uploadImageremove(uploadfalse, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                showToast(response);
                setRadiologyDatas();
            }

            @Override
            public void onError(String error) {
                hideLoading();
                showToast(error);
            }
        });
    }

    @Override
    public void onDocumentTypeSuccess(ArrayList<SpinnerPreset> arrayData) {
        // This arrives asynchronously after fetchDocumentTypes, so an edit dialog opened before it
        // comes has an empty spinner.
        documentTypesArray = arrayData;
    }

    /**
     * When flag is true, this adds a new record for the file in filePaths, with the type spinner
     * shown and "postion" not used. When flag is false, it edits the record at "postion" with its
     * fields and its type prefilled, sending "update" and an empty file path.
     */
    private void showEditDialog(int postion, boolean flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_notes, null);
        TextInputEditText edtDescription = layout.findViewById(R.id.ediText);
        TextInputEditText edtTitle = layout.findViewById(R.id.edtTitle);
        MaterialButton btnSave = layout.findViewById(R.id.btnSave);
        MaterialButton btnCancel = layout.findViewById(R.id.btnCancel);
        Spinner spinnerTypes = layout.findViewById(R.id.spinnerTypes);
        TextView txtHead = layout.findViewById(R.id.txtHead);
        builder.setView(layout);
        final Dialog dialog = builder.create();
        // The transparent decor lets the layout's own background and shape show instead of the
        // default dialog frame.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // The adapter is attached even when the list is still empty. In that case the spinner has
        // no selectable items.
        if (documentTypesArray != null) {
            ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_list_item_1, documentTypesArray);
            aa.setDropDownViewResource(android.R.layout.simple_list_item_1);
            //Attach the adapter to a spinner
            spinnerTypes.setAdapter(aa);
        }
        if (!flag) {
            spinnerTypes.setVisibility(View.GONE);
            // The spinner is hidden in edit mode but still selected, so that save sends the
            // record's current type id. If the record's type name is not in the list,
            // getDocumentPosition returns 0 and the first type's id is sent.
            spinnerTypes.setSelection(getDocumentPosition(recordArrayData.get(postion).getFileType()));
            txtHead.setVisibility(View.GONE);
            edtDescription.setText(recordArrayData.get(postion).getDescription());
            edtTitle.setText(recordArrayData.get(postion).getTitle());
            edtTitle.requestFocus();
            // Both cursors are moved to the end of the prefilled text so the user continues typing
            // after the existing content.
            edtDescription.setSelection(edtDescription.getText().toString().length());
            edtTitle.setSelection(edtTitle.getText().toString().length());
        } else {
            spinnerTypes.setVisibility(View.VISIBLE);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit dialog closes before the upload starts. Progress is then shown by the
                // loading indicator and, when adding, a separate non-cancelable dialog.
                dialog.cancel();
                showLoading(PatientUploadsActivity.this, "Uploading");
                if (flag) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PatientUploadsActivity.this);
                    View layout = LayoutInflater.from(PatientUploadsActivity.this).inflate(R.layout.custom_progress_dialog, null);
                    builder.setCancelable(false);
                    builder.setView(layout);
                    imgProgressDialog = builder.create();
                    imgProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                    textViewMessage = layout.findViewById(R.id.messageTextView);
                    imgProgressBar = layout.findViewById(R.id.imgProgressBar);
                    uploadCountTextView = layout.findViewById(R.id.uploadCountTextView);
                    imgProgressBar.setMax(100);
                    imgProgressDialog.show();
                    // Guard for adding: with no document types loaded, nothing is uploaded. The
                    // loading state and progress dialog are cleared without any message.
                    if (documentTypesArray.size() > 0 && spinnerTypes.getSelectedItemPosition() >= 0) {
                        recordPresenter.uploadRecordDatas(Session.getSelectedPatientId(),
                                edtDescription.getText().toString(), edtTitle.getText().toString(), filePaths,
                                "", "add", documentTypesArray.get(spinnerTypes.getSelectedItemPosition()).getId());
                    } else {
                        hideLoading();
                        imgProgressDialog.dismiss();
                    }
                } else {
                    // Guard for updating: with no types loaded, the loading state is hidden and no
                    // request is sent. An update sends an empty file path, so only the text fields
                    // and type change.
                    if (documentTypesArray.size() > 0 && spinnerTypes.getSelectedItemPosition() >= 0) {
                        recordPresenter.uploadRecordDatas(Session.getSelectedPatientId(),
                                edtDescription.getText().toString(), edtTitle.getText().toString(), "",
                                recordArrayData.get(postion).getRecordId(), "update", documentTypesArray.get(spinnerTypes.getSelectedItemPosition()).getId());
                    } else {
                        hideLoading();
                    }
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Builds a non-cancelable progress dialog and uploads filePaths straight away, with no title
     * or description. The dialog is closed only by onImageUploadSuccess or showErrorMessage.
     */
    private void showProgress() {
        imgProgressDialog = new Dialog(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
        imgProgressDialog.setCancelable(false);
        imgProgressDialog.setContentView(layout);
        imgProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        textViewMessage = layout.findViewById(R.id.messageTextView);
        imgProgressBar = layout.findViewById(R.id.imgProgressBar);
        uploadCountTextView = layout.findViewById(R.id.uploadCountTextView);
        imgProgressBar.setMax(100);
        imgProgressDialog.show();
        // Type "0" sends category "patho" and any other value sends "radiology", matching the
        // category used by setRadiologyDatas.
        if (type.contentEquals("0"))
            recordPresenter.uploadRadiologyDatas(Session.getUserId(), Session.getSelectedPatientId(), filePaths, getIntent().getStringExtra("investigationId"), "patho", getIntent().getStringExtra("service_id"));
        else
            recordPresenter.uploadRadiologyDatas(Session.getUserId(), Session.getSelectedPatientId(), filePaths, getIntent().getStringExtra("investigationId"), "radiology", getIntent().getStringExtra("service_id"));
    }

    /**
     * Progress is shown against a maximum of 100 set when the dialog was built. For example, 42
     * sets the bar to 42 and the label to "42 %".
     */
    @Override
    public void onUploadProgress(int progress) {
        imgProgressBar.setProgress(progress);
        uploadCountTextView.setText(progress + " %");
    }

    @Override
    public void onUploadSuccess() {

    }

    /**
     * Returns the index of the first type whose name matches filetype exactly, so with duplicate
     * names the earlier one wins. For example, with types [Report, Scan] and "Scan", it returns 1.
     * It returns 0 when nothing matches or the list is empty.
     */
    private int getDocumentPosition(String filetype) {
        for (int i = 0; i < documentTypesArray.size(); i++) {
            if (filetype.contentEquals(documentTypesArray.get(i).getName()))
                return i;
        }
        return 0;
    }

    /**
     * Requests the general record list for the session's user and patient. The loading shown here
     * is hidden in onImagefetchsuccess or showErrorMessage.
     */
    private void setDatas() {
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getSelectedPatientId());
        recordPresenter.fetchPatientRecords(map);
    }

    /**
     * Narrows the fetch to one investigation and service and adds the category. Type "0" maps to
     * "patho" and any other value to "radiology", the same rule as showProgress.
     */
    private void setRadiologyDatas() {
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Session.getUserId());
        map.put("patient_id", Session.getSelectedPatientId());
        map.put("investigation_id", getIntent().getStringExtra("investigationId"));
        map.put("service_id", getIntent().getStringExtra("service_id"));
        if (type.equals("0")) {
            map.put("type", "patho");
        } else {
            map.put("type", "radiology");
        }
        recordPresenter.fetchPatientRecords(map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CompressImageFile compressImageFile = new CompressImageFile();
        // Only successful results are handled, so a cancelled picker or camera leaves filePaths
        // and the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    Log.d("starhealth", "Select result");
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        // The returned URI is turned into a file path, because both the MIME check
                        // and the upload work on paths.
                        filePaths = FileDatas.getPath(this, selectedImageUri);
                        // Only PDF, JPEG and PNG are accepted. A null path or an unknown MIME type
                        // gets the invalid-file toast, but filePaths still holds the rejected
                        // value.
                        if (filePaths == null || Utils.getMimeType(filePaths) == null
                                || !(Utils.getMimeType(filePaths).contentEquals("application/pdf")
                                || Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                                Utils.getMimeType(filePaths).contentEquals("image/png"))) {
                            showToast(getResources().getString(R.string.invalid_file));
                        } else {

                            // Images are replaced by the path of their compressed copy, while PDFs
                            // are uploaded as they are.
                            if (Utils.getMimeType(filePaths).contentEquals("image/jpeg") ||
                                    Utils.getMimeType(filePaths).contentEquals("image/png"))
                                filePaths = compressImageFile.compressImage(this, filePaths);

                            // In general mode the user next fills in the dialog, where position 0
                            // is ignored because flag is true. In investigation mode the upload
                            // starts at once.
                            if (getIntent().getBooleanExtra("flag", true)) {
                                showEditDialog(0, true);
                            } else {
                                showProgress();
                            }

                        }
                    }
                    break;
                case 9:
                    Log.d("starhealth", "Activity request camera");
                    // The capture location comes from mCurrentPhotoPath, which is set outside this
                    // class. Its path part is compressed, and the result becomes the upload path.
                    Uri uri = Uri.parse(mCurrentPhotoPath);
                    File imageFile = new File(uri.getPath());
                    filePaths = compressImageFile.compressImage(this, uri.getPath());
                    // Asking the media scanner to index the captured file makes it visible to
                    // other apps. Nothing is done when the scan completes.
                    MediaScannerConnection.scanFile(this,
                            new String[]{uri.getPath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri imageLoaduri) {
                                }
                            });
                    // The upload flow continues only when the parsed URI has a non-empty path.
                    if (!TextUtils.isEmpty(uri.getPath())) {
                        if (getIntent().getBooleanExtra("flag", true)) {
                            showEditDialog(0, true);
                        } else {
                            showProgress();
                        }
                    }
                    break;

            }
        }

    }

    /**
     * Looks up the media DATA column for the URI and falls back to the URI's own path if the query
     * returns no cursor. It reads the first row only.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String filePath = cursor.getString(index);
            cursor.close();
            return filePath;
        }
    }

    /**
     * Uses a projection of just the DATA column. getColumnIndexOrThrow raises an exception if that
     * column is absent, and the finally block closes the cursor either way.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * After a successful add, update or investigation upload, this reloads the list for the
     * current mode. It then closes the progress dialog if one was built.
     */
    @Override
    public void onImageUploadSuccess(String message) {
        hideLoading();
        showToast(message);
        if (getIntent().getBooleanExtra("flag", true)) {
            setDatas();
        } else {
            setRadiologyDatas();
        }
        if (imgProgressDialog != null)
            imgProgressDialog.dismiss();
    }

    /**
     * Replacing the field as well as the adapter data keeps tap positions pointing at the records
     * now on screen.
     */
    @Override
    public void onImagefetchsuccess(ArrayList<PatientRecord> recordArrayData) {
        hideLoading();
        this.recordArrayData = recordArrayData;
        uploadAdapter.update(recordArrayData);
    }

    /**
     * Shared by failed fetches and failed uploads. It clears the loading state and any progress
     * dialog so the screen is usable again.
     */
    @Override
    public void showErrorMessage(String message) {
        hideLoading();
        showToast(message);
        if (imgProgressDialog != null)
            imgProgressDialog.dismiss();
    }

    /**
     * Shows the record's file from its URL in a dialog with a spinner, which hides whether loading
     * succeeds or fails.
     */
    public void showDialogImage(PatientRecord patientRecord) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_image, null);
        ImageView imageViews = dialogView.findViewById(R.id.imageViews);
        Button closeButton = dialogView.findViewById(R.id.closeButton);
        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(patientRecord.getRecordUrl())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false from both listener methods lets Glide carry on with its
                        // default handling of the image or the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageViews);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
