/*
 * Form for adding a family member (names, date of birth, gender, relationship and an optional
 * photo), sent through FamilyMemberPresenter as multipart form fields. onCreate asks the presenter
 * for relationships, and onFetchRelationData puts a placeholder first and binds them to the
 * spinner. Save checks the relationship, builds the field map and passes it with filePaths to the
 * presenter, under a progress bar that onUploadProgress updates and onSuccess or onError hide. A
 * bottom sheet offers camera or gallery, and onActivityResult compresses the chosen image and
 * stores its path in filePaths.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.FamilyMemberPresenter;
import com.melvarel.talktostar.utilities.CompressImageFile;
import com.melvarel.talktostar.utilities.FileDatas;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.FamilyMemberView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AddNewFamilyMemberActivity extends BaseActivity implements FamilyMemberView {

    private EditText edtFirstName,edtLastName,edtDOB;
    private RadioGroup radioGnder;
    private Spinner spinnerRelation;
    private RadioButton radioMale;
    private Button btnSave;
    private CircleImageView imageProfile;
    private RelativeLayout layoutImage;

    private FamilyMemberPresenter memberPresenter;
    private ArrayList<SpinnerPreset> spinnerPresetsList;
    /**
     * Path of the compressed photo, set in onActivityResult; it stays empty until an image is
     * picked.
     */
    private String filePaths = "";

    private LinearLayout layoutCamera, layoutGallery;

    {
        // Starts empty rather than null, so a save before relationships arrive hits the size check
        // and only shows the toast.
        spinnerPresetsList = new ArrayList<>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_family_member);

        initViews();
        setToolBar(getResources().getString(R.string.add_new_member_small));
        setBottomNavigation(0);

        memberPresenter = new FamilyMemberPresenter(this);
        // Relationships arrive in onFetchRelationData; until then the spinner has no items.
        memberPresenter.fetchRelationShipDatas();
    }
    private void initViews(){
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtDOB = findViewById(R.id.edtDOB);
        radioGnder = findViewById(R.id.radioGnder);
        radioMale = findViewById(R.id.radioMale);
        spinnerRelation = findViewById(R.id.spinnerRelation);
        btnSave = findViewById(R.id.btnSave);
        layoutImage = findViewById(R.id.layoutImage);
        imageProfile = findViewById(R.id.image_profile);

        // Male is preselected, so getGender returns "1" unless the user changes it.
        radioMale.setChecked(true);
        edtDOB.setOnClickListener(dobOnClickListener);
        btnSave.setOnClickListener(saveOnClickListener);

        layoutImage.setOnClickListener((view)->{
            Utils.hideSoftKeyboard(this);
            showBottomSheetDialog();
        });
    }

    @Override
    public void onUploadProgress(int progress) {
        updateProgresBar(progress);
    }

    public String getGender(){
        String genderType = "";
        // -1 means no button is checked, which leaves the gender empty.
        if(radioGnder.getCheckedRadioButtonId() != -1){

            String selectedGender = ((RadioButton)findViewById(radioGnder.getCheckedRadioButtonId())).getText().toString();
            // Matches on the button's visible label; for example, "Female" gives "2", and any
            // other label leaves the gender empty.
            switch (selectedGender){
                case "Male":
                    genderType = "1";
                    break;
                case "Female":
                    genderType = "2";
                    break;
                case "Transgender":
                    genderType = "3";
                    break;
            }
        }
        return genderType;
    }

    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Index 0 is the "-1" placeholder added in onFetchRelationData. Saving is blocked
            // while it is selected, or while no relationships have loaded.
            if(spinnerPresetsList == null || spinnerPresetsList.size() == 0 || spinnerPresetsList.get(spinnerRelation.getSelectedItemPosition()).getId().contentEquals("-1")){
                showToast(getResources().getString(R.string.select_relationship));
                return;
            }

            HashMap<String,RequestBody> stringHashMap = new HashMap<>();
            // Every field goes as a plain form part, next to the optional image file the presenter
            // receives separately.
            stringHashMap.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));

            if(spinnerPresetsList.get(spinnerRelation.getSelectedItemPosition()).getId().contentEquals("-1")){
                stringHashMap.put("relationship_id",RequestBody.create(MultipartBody.FORM,""));
            }else {
                stringHashMap.put("relationship_id",RequestBody.create(MultipartBody.FORM,spinnerPresetsList.get(spinnerRelation.getSelectedItemPosition()).getId()));
            }

            stringHashMap.put("gender", RequestBody.create(MultipartBody.FORM, getGender()));
            stringHashMap.put("first_name", RequestBody.create(MultipartBody.FORM, edtFirstName.getText().toString()));
            stringHashMap.put("last_name", RequestBody.create(MultipartBody.FORM, edtLastName.getText().toString()));
            // Converts the picker's day-month-year text into year-month-day using the patterns
            // given to Utils.convertDate.
            stringHashMap.put("dob", RequestBody.create(MultipartBody.FORM, Utils.convertDate("dd-MM-yyyy", edtDOB.getText().toString(), "yyyy-MM-dd")));

            // Shown before the request starts so onUploadProgress has a bar to update.
            createImageUploadProgressBar(AddNewFamilyMemberActivity.this, getResources().getString(R.string.msg_please_wait));
            memberPresenter.addNewFamilyMembers(stringHashMap, filePaths);
        }
    };

    View.OnClickListener dobOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            showDatePickerDialog(v, true, false, new DatePickerDialog.OnDateSetListener() {
                // DatePicker months are 0-based, hence the +1; there is no zero padding, so
                // one-digit days and months stay one digit.
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    ((EditText) v).setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                }
            });
        }
    };

    //Call back from presenter
    @Override
    public void onFetchRelationData(ArrayList<SpinnerPreset> list) {

        SpinnerPreset spinnerPreset = new SpinnerPreset();
        spinnerPreset.setId("-1");
        spinnerPreset.setName("- select -");

        // Inserting the placeholder at index 0 keeps spinner position p equal to element p of
        // spinnerPresetsList, which the save handler relies on; the list passed in is changed in
        // place.
        list.add(0, spinnerPreset);
        spinnerPresetsList = list;

        // ArrayAdapter shows each SpinnerPreset by its toString text.
        ArrayAdapter<SpinnerPreset> dataAdapter = new ArrayAdapter<SpinnerPreset>(this, android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerRelation.setAdapter(dataAdapter);
    }

    @Override
    public void onSuccess(String msg) {
        hideProgressBar();
        showToast(msg);
        // Closes only on success, so after an error the form stays filled for another try.
        finish();
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);

        hideProgressBar();
        showToast(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CompressImageFile compressImageFile = new CompressImageFile();
        // A cancelled pick leaves filePaths and the preview unchanged.
        if(resultCode == RESULT_OK){
            switch(requestCode) {
                // gallery pick
                case 10:
                    Log.d("starhealth", "Select result");
                    if (data == null) {
                        return;
                    } else {
                        Uri uri = data.getData();
                        // The gallery Uri is turned into a file path and compressed; filePaths
                        // takes the compressed file's path, while the preview loads the original
                        // Uri.
                        filePaths = compressImageFile.compressImage(this, FileDatas.getPath(this, uri));
                        Glide.with(this).load(uri).into(imageProfile);
                    }
                    break;

                // camera capture
                case 9:
                    Log.d("starhealth", "Activity request camera");
                    // This branch ignores data and takes the photo location from
                    // mCurrentPhotoPath, parsed as a Uri so getPath yields the file path.
                    Uri uri = Uri.parse(mCurrentPhotoPath);
                    filePaths = compressImageFile.compressImage(this, uri.getPath());
                    Glide.with(this).load(uri).into(imageProfile);

                    // Registers the new photo with the media scanner so it shows up in media
                    // listings; nothing is done when the scan completes.
                    MediaScannerConnection.scanFile(this,
                            new String[]{uri.getPath()},
                            null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    break;
            }
        }
    }

    public void showBottomSheetDialog(){
        View view = getLayoutInflater().inflate(R.layout.layout_image_options, null);
        // Each opening inflates a fresh sheet, and these fields are rebound to its views.
        layoutGallery = view.findViewById(R.id.layoutGallery);
        layoutCamera = view.findViewById(R.id.layoutCamera);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        dialog.setContentView(view);
        dialog.show();

        layoutCamera.setOnClickListener(view1 -> {
            dialog.dismiss();
            // The camera is refused with a toast while Session reports a call in progress.
            if(Session.isCallFromRC() || Session.isCallFromWebRR()){
                showToast(getResources().getString(R.string.already_in_call));
            }else {
                cameraChooserIntent();
            }
        });

        layoutGallery.setOnClickListener(view1 -> {
            dialog.dismiss();
            Utils.hideSoftKeyboard(this);
            galleryChooserIntent(false);
        });
    }

}
