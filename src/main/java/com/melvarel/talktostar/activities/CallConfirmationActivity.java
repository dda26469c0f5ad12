/*
 * Asks the user to confirm either a doctor call or an emergency call before opening
 * MeetingActivity. The intent's "callFromEmergency" extra picks the layout, title and extras that
 * are forwarded. Confirm checks camera and microphone permissions and, if one is missing, requests
 * both with initiateCall as the grant callback. initiateCall opens the meeting only when the
 * socket is connected; otherwise it shows a toast and reconnects, and the user must tap confirm
 * again. The connection-status receiver is registered in onResume and removed in onPause.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.utilities.PermissionUtil;

public class CallConfirmationActivity extends BaseActivity {

    private TextView toolbarTitle,txtDoctorName;
    private MaterialButton btnConfirm, btnCancel;
    private Toolbar toolbar;
    private LinearLayout layoutEmergencyCall,layoutNormalCall;
    private RelativeLayout layoutToolBar;
    private PermissionUtil.PermissionRequestObject mPermissionRequest;
    /**
     * Video calls need both entries; the confirm handler checks index 0 and index 1 one at a time.
     */
    private static final String[] MANDATORY_PERMISSIONS={Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_confirmation);
        setToolBar(getResources().getString(R.string.call_confirmation));
        setNavigationDrawer();
        // Starts the socket connection as soon as the screen opens, so initiateCall's isConnected
        // check can pass by the time confirm is tapped.
        SocketConnection.connect();
        initViews();
        initConnectionStatusViews();
        initControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to the pending PermissionUtil request, which runs initiateCall on
        // grant; null until confirm has asked.
        if (mPermissionRequest != null) {
            mPermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        txtDoctorName = findViewById(R.id.txtDoctorName);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);
        toolbar = findViewById(R.id.toolbar);
        layoutToolBar = findViewById(R.id.layoutToolBar);
        layoutEmergencyCall = findViewById(R.id.layoutEmergencyCall);
        layoutNormalCall = findViewById(R.id.layoutNormalCall);
    }

    private void initControls() {
        toolbarTitle.setText("");

        // The normal doctor layout shows only when the extra is present and false; a missing extra
        // falls into the emergency branch, with its title, layout and purple toolbar.
        if(getIntent().hasExtra("callFromEmergency") && !getIntent().getBooleanExtra("callFromEmergency",false)){
            txtDoctorName.setText(getIntent().getStringExtra("doctorName"));
            toolbarTitle.setText(getResources().getString(R.string.call_confirmation));
            layoutNormalCall.setVisibility(View.VISIBLE);
        }else{
            toolbarTitle.setText(getResources().getString(R.string.emergency_call));
            layoutEmergencyCall.setVisibility(View.VISIBLE);
            layoutToolBar.setBackgroundColor(getResources().getColor(R.color.purple_dark));
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PermissionUtil.with(CallConfirmationActivity.this).has(MANDATORY_PERMISSIONS[0]) && PermissionUtil.with(CallConfirmationActivity.this).has(MANDATORY_PERMISSIONS[1])) {
                    initiateCall();
                }else {
                    // Asks for both permissions at once; initiateCall runs only through the
                    // request's grant callback.
                    mPermissionRequest = PermissionUtil.with(CallConfirmationActivity.this).request(MANDATORY_PERMISSIONS, CallConfirmationActivity.this::initiateCall).ask(9);
                }
            }
        });
    }

    public void initiateCall(){
        if(SocketConnection.isConnected()){
            Intent intent = new Intent(this,MeetingActivity.class);
            // CLEAR_TOP removes any screens above an existing MeetingActivity in the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent intent2 = getIntent();
            // Both flags are copied from the incoming intent and default to false when absent.
            intent.putExtra("isInitiater",intent2.getBooleanExtra("isInitiater",false));
            intent.putExtra("callFromEmergency",intent2.getBooleanExtra("callFromEmergency",false));
            if(intent2.hasExtra("callFromEmergency") && intent2.getBooleanExtra("callFromEmergency",false)){
                // Emergency calls set the RC session flag and forward the patient id.
                Session.setCallFromRC(true);
                intent.putExtra("patientId",intent2.getStringExtra("patientId"));
                // The emergency request names a city: the location typed on the emergency screen.
                intent.putExtra("city",intent2.getStringExtra("location"));
            }else{
                // Doctor calls set the call-to-doctor session flag and forward both the doctor and
                // patient ids.
                Session.setCallToDoctor(true);
                intent.putExtra("doctorId",intent2.getStringExtra("doctorId"));
                intent.putExtra("patientId",intent2.getStringExtra("patientId"));
            }
            startActivity(intent);
            // Finishes so back from the meeting does not return to this confirmation.
            this.finish();
        }else{
            Toast.makeText(this,getResources().getString(R.string.connecting_to_server),Toast.LENGTH_SHORT).show();
            // Only reconnects; no call is queued, so the user must press confirm again once
            // connected.
            SocketConnection.connect();
        }
    }
}
