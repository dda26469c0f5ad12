/*
 * Collects a new user's name, age, email, gender and optional profile photo, and submits them for
 * registration. The photo comes from a bottom-sheet choice of camera or gallery; onActivityResult
 * compresses the picked image, stores its path in filePaths and previews it. Submitting validates
 * the form, wraps every field as a multipart form part and hands them, together with filePaths, to
 * LoginPresenter, which reports back through the LoginView callbacks. On success the user is
 * saved, the socket is given the user, and DashBoardActivity opens as a fresh screen.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.utilities.CompressImageFile;
import com.melvarel.talktostar.utilities.FileDatas;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserRegistrationActivity extends BaseActivity implements LoginView {

    private EditText edtName, edtAge, edtEMail;
    private Spinner spinnerGender;
    private MaterialButton btnSubmit;

    private RelativeLayout layoutImage;
    private LinearLayout layoutGallery, layoutCamera;
    private CircleImageView imageProfile;

    /**
     * Stays "" until a photo result arrives; it then holds the compressed file's path and is
     * passed to the presenter unchanged.
     */
    private String filePaths = "";
    private LoginPresenter loginPresenter;

    /**
     * Index 0 is a placeholder; the selected index itself is sent as the gender, so Male is "1",
     * Female "2" and Transgender "3".
     */
    String[] stringsGender = {"-select-", "Male", "Female", "Transgender"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);

        // The presenter receives this activity as its LoginView, so its results arrive in
        // onSuccessLogin or onError.
        loginPresenter = new LoginPresenter(this);
        initViews();
        setDatas();
    }

    private void initViews() {
        edtName = findViewById(R.id.edtName);
        edtAge = findViewById(R.id.edtAge);
        edtEMail = findViewById(R.id.edtEMail);
        spinnerGender = findViewById(R.id.spinnerGender);
        btnSubmit = findViewById(R.id.btnSubmit);

        layoutImage = findViewById(R.id.layoutImage);
        imageProfile = findViewById(R.id.image_profile);

        layoutImage.setOnClickListener(view -> {
            Utils.hideSoftKeyboard(this);
            showBottomSheetDialog();
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    private void setDatas() {
        // The same simple list layout is used both for the closed spinner and for its drop-down
        // rows.
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                stringsGender);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerGender.setAdapter(adapter);
    }

    /**
     * Validation covers only name, age and gender; email is sent as typed, even when empty. The
     * app type, device type and app name are fixed values.
     */
    private void registerUser() {
        if (checkValidation()) {
            HashMap<String, RequestBody> _parameters = new HashMap<>();
            _parameters.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
            _parameters.put("name", RequestBody.create(MultipartBody.FORM, edtName.getText().toString()));
            _parameters.put("email", RequestBody.create(MultipartBody.FORM, edtEMail.getText().toString()));
            _parameters.put("age", RequestBody.create(MultipartBody.FORM, edtAge.getText().toString()));
            _parameters.put("gender", RequestBody.create(MultipartBody.FORM, String.valueOf(spinnerGender.getSelectedItemPosition())));
            _parameters.put("device_token", RequestBody.create( MultipartBody.FORM, Session.getFCMToken()));
            _parameters.put("app_type", RequestBody.create( MultipartBody.FORM, "Cart"));
            _parameters.put("device_type", RequestBody.create( MultipartBody.FORM, "0"));
            _parameters.put("app_name", RequestBody.create(MultipartBody.FORM, "starhealth"));

            // Submit stays unclickable until onSuccessLogin or onError makes it clickable again,
            // which blocks duplicate requests.
            showAvLoading();
            btnSubmit.setClickable(false);
            loginPresenter.registerUser(_parameters, filePaths);
        }
    }

    @Override
    public void onSuccessLogin(User users) {
        btnSubmit.setClickable(true);
        hideAvLoading();
        // The user is saved and handed to the socket before DashBoardActivity opens fresh;
        // finishing here removes the form from the back stack.
        loginPresenter.saveUserDetails(users);
        SocketConnection.setUser(this);
        gotoFreshActivity(DashBoardActivity.class);
        finish();
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        btnSubmit.setClickable(true);
        hideAvLoading();
        showToast(error);
    }

    /**
     * Checks name, age and gender in that order; the first failure shows its toast and returns
     * false. Age only has to be non-empty.
     */
    private boolean checkValidation() {
        if (TextUtils.isEmpty(edtName.getText().toString())) {
            showToast(getResources().getString(R.string.enter_name));
            return false;
        } else if (TextUtils.isEmpty(edtAge.getText().toString())) {
            showToast(getResources().getString(R.string.enter_age));
            return false;
        } else if (spinnerGender.getSelectedItemPosition() <= 0) {
            showToast(getResources().getString(R.string.please_select_gender));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CompressImageFile compressImageFile = new CompressImageFile();
        // Results that are not OK leave filePaths and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String name;
            // Code 9 reads the path from the inherited mCurrentPhotoPath. It compresses that file,
            // previews the uncompressed image and asks the media scanner to index the file; the
            // scan callback does nothing.
            if (requestCode == 9) {
                Log.d("starhealth", "Activity request camera");
                Uri newMediaUri = Uri.parse(mCurrentPhotoPath);
                filePaths = compressImageFile.compressImage(this, newMediaUri.getPath());
                Glide.with(this).load(newMediaUri).into(imageProfile);
                MediaScannerConnection.scanFile(this, new String[]{newMediaUri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } else if (requestCode == 10) {
                Log.d("starhealth", "Select result");
                // For code 10, a null result intent is ignored. Otherwise the content Uri is
                // resolved to a file path, and that path is compressed.
                if (data != null) {
                    Uri contentURI = data.getData();
                    name = FileDatas.getPath(this, contentURI);
                    filePaths = compressImageFile.compressImage(this, name);
                    Glide.with(this).load(contentURI).into(imageProfile);
                }
            }
        }
    }

    /**
     * Inflates a new sheet on each call and overwrites the option-row fields; each option
     * dismisses the sheet before acting.
     */
    public void showBottomSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_image_options, null);
        layoutGallery = view.findViewById(R.id.layoutGallery);
        layoutCamera = view.findViewById(R.id.layoutCamera);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();

        layoutCamera.setOnClickListener(view1 -> {
            dialog.dismiss();
            // The camera is refused while either Session call flag is set, but the gallery below
            // stays available during a call.
            if (!Session.isCallFromRC() && !Session.isCallFromWebRR()) {
                cameraChooserIntent();
            } else {
                showToast(getResources().getString(R.string.already_in_call));
            }
        });

        layoutGallery.setOnClickListener(view1 -> {
            dialog.dismiss();
            Utils.hideSoftKeyboard(this);
            galleryChooserIntent(false);
        });
    }


}
