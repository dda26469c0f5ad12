/*
 * Shows the menu screen with the app version and the selected family member's name and photo, and
 * routes each menu entry to another activity. The user can replace the profile photo by camera or
 * gallery, chosen from a bottom sheet. onActivityResult compresses the picked image into
 * filePaths, and uploadImage sends it through LoginPresenter with the user and patient ids. The
 * presenter answers through the LoginView callbacks: progress updates the bar, success stores the
 * returned image path on the member in Session and shows the local file, and an error shows the
 * message and dismisses the dialog.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.AppointmentListActivity;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.DoctorsListActivity;
import com.melvarel.talktostar.activities.HomeConfigurationActivity;
import com.melvarel.talktostar.activities.LanguageActivity;
import com.melvarel.talktostar.activities.PatientSelectionActivity;
import com.melvarel.talktostar.activities.SettingsActivity;
import com.melvarel.talktostar.models.Family;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.utilities.CompressImageFile;
import com.melvarel.talktostar.utilities.FileDatas;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NavigationMenuActivity extends BaseActivity implements LoginView {

    private TextView txtVersion;

    private CoordinatorLayout coordinatorLayout;
    private FrameLayout frameLayout;
    private BottomSheetBehavior sheetBehavior;
    private CircleImageView imageProfile;

    private LinearLayout layoutGallery, layoutCamera;
    private RelativeLayout layoutImage;

    private LoginPresenter loginPresenter;
    private Family familyMember;
    /**
     * Path of the compressed image. It is written in onActivityResult and read by uploadImage and
     * onUploadSuccess; an empty value means there is nothing to upload.
     */
    private String filePaths = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_many);
        setBottomNavigation(4);
        loginPresenter = new LoginPresenter(NavigationMenuActivity.this);
        layoutGallery = findViewById(R.id.layoutGallery);
        layoutCamera = findViewById(R.id.layoutCamera);
        layoutImage = findViewById(R.id.layoutImage);
        imageProfile = findViewById(R.id.image_profile);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        frameLayout = coordinatorLayout.findViewById(R.id.frameLayoutContent);
        // The bottom sheet starts hidden; tapping layoutImage expands it, and choosing camera or
        // gallery hides it again.
        sheetBehavior = BottomSheetBehavior.from(frameLayout);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        txtVersion = findViewById(R.id.txtVersion);

        TextView txtProfileName = findViewById(R.id.text_profile_name);
        txtVersion.setText("Version " + Utils.getVersionName(this));

        // With no selected member, the name and image keep their layout defaults and familyMember
        // stays null, so onUploadSuccess later skips the Session update.
        if (Session.getSelectedMember() != null) {
            familyMember = Session.getSelectedMember();
            txtProfileName.setText(familyMember.getFirstName() + " " + familyMember.getLastName());
            if (!TextUtils.isEmpty(familyMember.getProfileImage())) {
                RequestOptions requestOptions = new RequestOptions();
                // The default profile drawable is shown while loading and again if the load fails.
                requestOptions.placeholder(R.drawable.ic_profile_image)
                        .error(R.drawable.ic_profile_image)
                        .error(ContextCompat.getDrawable(this, R.drawable.ic_profile_image));
                Glide.with(this)
                        .load(familyMember.getProfileImage())
                        .apply(requestOptions)
                        .into(imageProfile);
            } else {
                imageProfile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_profile_image));
            }
        }
        initViews();
    }

    private void initViews() {

        findViewById(R.id.text_menu1).setOnClickListener(view -> gotoFreshActivity(AppointmentListActivity.class));
        findViewById(R.id.text_menu2).setOnClickListener(view -> gotoFreshActivity(PatientSelectionActivity.class));
        findViewById(R.id.text_menu3).setOnClickListener(view -> gotoFreshActivity(SettingsActivity.class));
        findViewById(R.id.text_menu4).setOnClickListener(view -> gotoFreshActivity(PatientSelectionActivity.class));
        findViewById(R.id.text_menu5).setOnClickListener(view -> gotoFreshActivity(DoctorsListActivity.class));
        findViewById(R.id.text_menu6).setOnClickListener(view -> showConfirmDialog());
        findViewById(R.id.text_menu7).setOnClickListener(view -> gotoFreshActivity(HomeConfigurationActivity.class));

        //upload image options
        layoutImage.setOnClickListener(view -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        layoutCamera.setOnClickListener(v -> {
            //Don't open the camera if the user is in a call.
            if (!Session.isCallFromRC() && !Session.isCallFromWebRR()) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                cameraChooserIntent();
            } else
                showToast(getResources().getString(R.string.already_in_call));
        });
        layoutGallery.setOnClickListener(v -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            galleryChooserIntent(false);
        });
        findViewById(R.id.text_menu8).setOnClickListener(view -> {
            // Unlike the other entries, this one starts LanguageActivity directly with from_menu
            // set to true and FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(NavigationMenuActivity.this, LanguageActivity.class);
            intent.putExtra("from_menu", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        findViewById(R.id.text_menu9).setOnClickListener(view -> gotoFreshActivity(HelpActivity.class));
        findViewById(R.id.text_menu10).setOnClickListener(view -> gotoFreshActivity(AlertMessagesActivity.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CompressImageFile compressImageFile = new CompressImageFile();
        // Cancelled or failed results are ignored, as is any request code other than 9 or 10.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // camera result
                case 9:
                    Log.d("starhealth", "Activity request camera");

                    // Parsing as a Uri and taking getPath drops a scheme prefix, so
                    // "file:/storage/p.jpg" becomes "/storage/p.jpg" before compression.
                    Uri tmp = Uri.parse(mCurrentPhotoPath);
                    filePaths = compressImageFile.compressImage(this, tmp.getPath());

                    File cachePath = new File(tmp.getPath());

                    // Asks the media scanner to index the original camera photo; the completion
                    // listener does nothing.
                    MediaScannerConnection.scanFile(this, new String[]{tmp.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // Like the gallery branch, the upload is skipped when compression returns an
                    // empty path.
                    if (!TextUtils.isEmpty(filePaths)) {
                        uploadImage();
                    }
                    break;
                // gallery result
                case 10:
                    Log.d("starhealth", "Select result");
                    if (data != null) {
                        // The picked content Uri is turned into a path by FileDatas.getPath and
                        // then compressed like the camera image.
                        String path = FileDatas.getPath(NavigationMenuActivity.this, data.getData());
                        filePaths = compressImageFile.compressImage(this, path);
                        if (!TextUtils.isEmpty(filePaths))
                            uploadImage();
                    }
                    break;
            }
        }
    }

    private void uploadImage() {
        // The progress dialog is created before the request is sent so that onUploadProgress has a
        // bar to update.
        createImageUploadProgressBar(NavigationMenuActivity.this, getResources().getString(R.string.image_uploading));
        HashMap<String, RequestBody> request = new HashMap<>();
        // Both ids are sent as multipart form parts next to the image file, which the presenter
        // receives as a path.
        request.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
        request.put("patient_id", RequestBody.create(MultipartBody.FORM, Session.getSelectedPatientId()));
        loginPresenter.saveProfilePicture(request, filePaths);
    }

    @Override
    public void onUploadProgress(int progress) {
        updateProgresBar(progress);
    }

    @Override
    public void onUploadSuccess(User user) {
        hideProgressBar();
        showToast(getResources().getString(R.string.success));
        if (familyMember != null) {
            // The server's image path is saved back into Session, so later reads of the selected
            // member see the new photo.
            familyMember.setProfileImage(user.getImagePath());
            Session.setSelectedMember(familyMember);
        }
        // Shows the local compressed file instead of downloading the uploaded image again.
        File file = new File(filePaths);
        Uri uri = Uri.fromFile(file);
        Glide.with(this).load(uri).into(imageProfile);
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        showToast(message);
        // Runs after the base onError; the upload dialog is dismissed only if one exists.
        if (imgProgressDialog != null)
            imgProgressDialog.dismiss();
    }
}
