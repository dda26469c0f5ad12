/*
 * Home screen that loads the account's family members, shows the selected member's details in a
 * header card and lists the other members in a two-column grid. Each onResume asks
 * PatientListPresenter for the list. Its callbacks, onFetchPatientsSuccess or showErrorMessage,
 * hide the spinner. A successful fetch flows through setUpData into resetDatas, which writes the
 * selection to Session, fills the header and refreshes the adapter. Tapping a grid item swaps the
 * selection and tells SocketConnection. On API levels above 28 the screen also uses a dialog to
 * ask for permission to draw over other apps.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.FamilyMemberAdapter;
import com.melvarel.talktostar.models.Family;
import com.melvarel.talktostar.models.FamilyMemberMaster;
import com.melvarel.talktostar.models.InsuranceDetails;
import com.melvarel.talktostar.presenters.PatientListPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.PatientsView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DashBoardActivity extends BaseActivity implements PatientsView {


    public static final String ACTION_JITSI_MEET_CONFERENCE = "org.jitsi.meet.CONFERENCE";
    public static final String JITSI_MEET_CONFERENCE_OPTIONS = "JitsiMeetConferenceOptions";
    
    private RecyclerView recyclerVwFamily;
    /**
     * Full member list from the last successful fetch, with the provider first. The adapter gets a
     * filtered copy that leaves out the selected member.
     */
    private ArrayList<Family> familyMembersArray = new ArrayList<>();
    private FamilyMemberAdapter familyMemberAdapter;
    
    private CircleImageView imageDoctor;
    private TextView textName, txtAge, txtPolicyNo, txtProductName, txtDateTime, txtDoctorName;
    private TextView txtViewHistory, txtNewTeleCall;
    /**
     * Member shown in the header. It stays null until the first fetch succeeds, so the history and
     * tele-call buttons do nothing before then.
     */
    private Family selectedFamilyMember;
    private CardView layoutHead;
    private PatientListPresenter patientListPresenter;
    private ProgressBar progressBar;

    private LinearLayout layoutArrowBack;
    /**
     * Last overlay-permission dialog shown, kept so a second prompt is skipped while one is still
     * on screen.
     */
    private Dialog drawerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        patientListPresenter = new PatientListPresenter(this);

        initViews();
        initControls();
        setToolBar(getResources().getString(R.string.welcome_back, Session.getUserName()));
        setBottomNavigation(0);
        if(Build.VERSION.SDK_INT >28){
            if(!checkDrawerPermission()){
                setDialogDrawerPermission();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner shows and the grid hides until a presenter callback reverses this. Fetching
        // on every resume also reloads the list after returning from AddNewFamilyMemberActivity.
        progressBar.setVisibility(View.VISIBLE);
        recyclerVwFamily.setVisibility(View.GONE);

        if (patientListPresenter != null)
            patientListPresenter.fetchPatientsList();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked here as well as in onCreate so the prompt comes back when the user returns
        // without granting. On first launch both run, and the showing-dialog guard keeps it to one
        // dialog.
        if(Build.VERSION.SDK_INT >28){
            if(!checkDrawerPermission()){
                setDialogDrawerPermission();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * warning message for user show if Drawer permission is disabled
     */
    private void setDialogDrawerPermission(){
        if (drawerDialog != null && drawerDialog.isShowing())
            return;
        Dialog dialog =new Dialog(this);
        drawerDialog = dialog;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_drawer_permission,null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
        MaterialButton materialButton=(MaterialButton)view.findViewById(R.id.btnOk);
        TextView textView=(TextView)view.findViewById(R.id.txtHead);
        textView.setText(String.format(getResources().getString(R.string.you_need_to_enable_floating),getResources().getString(R.string.app_name)));

        materialButton.setOnClickListener(n->{
            // The dialog is dismissed before the system settings screen opens.
            dialog.dismiss();
            allowDrawerPermission();
        });
    }

    /**
     * Opens the overlay permission settings if drawing over other apps is not allowed.
     */
    public boolean allowDrawerPermission(){
        // Returns false when it had to open the overlay settings screen (request code 0). Returns
        // true when overlays are already allowed or the API level is below M.
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&!Settings.canDrawOverlays(this)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            permission =false;
            startActivityForResult(intent, 0);
        }
        else {
            permission = true;
        }
        return permission;
    }

    /**
     * Returns whether the app may draw over other apps.
     */
    public boolean checkDrawerPermission(){
        boolean permission = true;
         // Below API M this reports true without asking the system.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             permission = Settings.canDrawOverlays(this);
        }
         return permission;
    }
    private void initViews() {
        layoutArrowBack = findViewById(R.id.layoutArrowBack);
        layoutArrowBack.setVisibility(View.GONE);
        recyclerVwFamily = findViewById(R.id.recyclerVwFamily);

        imageDoctor = findViewById(R.id.imageDoctor);
        textName = findViewById(R.id.textName);
        txtAge = findViewById(R.id.txtAge);
        txtPolicyNo = findViewById(R.id.txtPolicyNo);
        txtProductName = findViewById(R.id.txtProductName);
        txtDateTime = findViewById(R.id.txtDateTime);

        txtViewHistory = findViewById(R.id.txtViewHistory);
        txtNewTeleCall = findViewById(R.id.txtNewTeleCall);

        layoutHead = findViewById(R.id.layoutHead);
        progressBar = findViewById(R.id.progressBar);
        txtDoctorName = findViewById(R.id.txtDoctorName);


        // Two columns. Fixed size lets RecyclerView skip re-measuring itself when the adapter's
        // content changes.
        recyclerVwFamily.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerVwFamily.setHasFixedSize(true);

        findViewById(R.id.layoutArrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControls() {

        familyMemberAdapter = new FamilyMemberAdapter(this, new ArrayList<Family>(), new FamilyMemberAdapter.OnFamilyEventListener() {
            @Override
            public void onItemTapped(Family familyMember) {
                // The tapped member becomes the selection, the socket gets its user id, and the
                // screen redraws. The previously selected member reappears in the grid because
                // resetDatas filters out only the new selection.
                selectedFamilyMember = familyMember;
                SocketConnection.changeStarHealthMember(selectedFamilyMember.getUserId());
                resetDatas();
            }

            @Override
            public void onAddNewTapped() {
                startActivity(new Intent(DashBoardActivity.this, AddNewFamilyMemberActivity.class));
            }
        });

        recyclerVwFamily.setAdapter(familyMemberAdapter);

        txtNewTeleCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TeleCall gets no extras. It opens only after a member is selected, which
                // also stores that member in Session through resetDatas.
                if (selectedFamilyMember != null)
                    startActivity(new Intent(DashBoardActivity.this, TeleCallActivity.class));
            }
        });

        txtViewHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFamilyMember != null)
                    startActivity(new Intent(DashBoardActivity.this, PatientHistoryActivity.class).putExtra("patient_id", selectedFamilyMember.getPatientId()));
            }
        });
    }

    private void resetDatas() {
        // Session holds the selection for other screens, such as TeleCallActivity, so it is
        // written before any view update.
        Session.setSelectedPatientId(selectedFamilyMember.getPatientId());
        Session.setSelectedUserId(selectedFamilyMember.getUserId());
        Session.setSelectedMember(selectedFamilyMember);
        textName.setText(selectedFamilyMember.getFirstName() + " " + selectedFamilyMember.getLastName());


        // A null, empty or "0" age is shown as blank.
        if (!TextUtils.isEmpty(selectedFamilyMember.getAge()) && !selectedFamilyMember.getAge().contentEquals("0")) {
            txtAge.setText(selectedFamilyMember.getAge());
        } else {
            txtAge.setText("");
        }

        if (!TextUtils.isEmpty(selectedFamilyMember.getVisitDocName())) {
            txtDoctorName.setText(selectedFamilyMember.getVisitDocName());
        } else {
            txtDoctorName.setText("");
        }

        if (!TextUtils.isEmpty(selectedFamilyMember.getVisitDateTime())) {
            // The visit date arrives as yyyy-MM-dd and is shown as dd-MM-yyyy.
            txtDateTime.setText(Utils.convertDate("yyyy-MM-dd", selectedFamilyMember.getVisitDateTime(), "dd-MM-yyyy"));
        } else {
            txtDateTime.setText("");
        }

        // Loads through the application context rather than the activity. The profile drawable is
        // shown while loading and on failure.
        Glide.with(getApplicationContext()).load(selectedFamilyMember.getProfileImage()).apply(new RequestOptions()
                .placeholder(R.drawable.ic_profile_image).error(R.drawable.ic_profile_image).error(ContextCompat.getDrawable(this, R.drawable.ic_profile_image))).into(imageDoctor);


        // Policy fields keep their previous text when Session has no policy details. Otherwise an
        // empty product name or policy number shows as blank, and the number is wrapped in
        // parentheses, e.g. ABC123 shows as (ABC123).
        if (Session.getPolicyDetails() != null) {

            InsuranceDetails insuranceDetails = Session.getPolicyDetails();
            txtProductName.setText((insuranceDetails.getProductName() != null && !TextUtils.isEmpty(insuranceDetails.getProductName())) ? insuranceDetails.getProductName() : "");
            txtPolicyNo.setText((insuranceDetails.getPolicyNumber() != null && !TextUtils.isEmpty(insuranceDetails.getPolicyNumber())) ? "(" + insuranceDetails.getPolicyNumber() + ")" : "");
        }

        // The grid lists everyone except the selected member, matched by patient id. With members
        // A, B and C and B selected, the adapter gets A and C.
        ArrayList<Family> familyMembers = new ArrayList<>();
        for (int i=0;  i< familyMembersArray.size(); i++) {
            if(!familyMembersArray.get(i).getPatientId().contentEquals(selectedFamilyMember.getPatientId())){
                familyMembers.add(familyMembersArray.get(i));
            }
        }
        familyMemberAdapter.update(familyMembers);
        familyMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorMessage(String error) {
        // On error the grid is shown again with whatever the adapter last held.
        progressBar.setVisibility(View.GONE);
        recyclerVwFamily.setVisibility(View.VISIBLE);
        showToast(error);
    }

    @Override
    public void onFetchPatientsSuccess(FamilyMemberMaster master) {
        progressBar.setVisibility(View.GONE);
        recyclerVwFamily.setVisibility(View.VISIBLE);
        // Each fetch replaces the list, with the provider at index 0 followed by the dependents,
        // which makes the provider the default selection.
        familyMembersArray = new ArrayList<>();
        familyMembersArray.add(master.getProviderDetails());
        familyMembersArray.addAll(master.getDependentDetails());
        setUpData();
    }

    public void setUpData() {
        if (familyMembersArray != null && familyMembersArray.size() > 0) {
            layoutHead.setVisibility(View.VISIBLE);
            // Keeps the earlier selection across refreshes. It starts from the provider, then
            // switches to the member whose patient id matches the old selection, taking the last
            // match if ids repeat. The socket is told only when that member is gone and the
            // selection fell back to a different patient. The first load sends nothing.
            Family previous = selectedFamilyMember;
            selectedFamilyMember = familyMembersArray.get(0);
            if (previous != null) {
                for (Family member : familyMembersArray) {
                    if (member.getPatientId().contentEquals(previous.getPatientId()))
                        selectedFamilyMember = member;
                }
                if (!selectedFamilyMember.getPatientId().contentEquals(previous.getPatientId()))
                    SocketConnection.changeStarHealthMember(selectedFamilyMember.getUserId());
            }
            resetDatas();
        }
    }
}
