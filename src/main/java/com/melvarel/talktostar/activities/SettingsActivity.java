/*
 * Settings screen that shows and edits the stored location, opens the password change screen, and
 * reacts to new-message broadcasts while visible. The location dialog writes the new value to
 * Session and sends the same value to SocketConnection, then rebuilds the label from Session. The
 * broadcast receiver is created and registered in onResume and unregistered in onPause, so it is
 * active only while the screen is in the foreground.
 */
package com.melvarel.talktostar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PasswordChangeActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.utilities.Utils;

public class SettingsActivity extends BaseActivity
{

    private BroadcastReceiver mReceiver;
    Boolean clickValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolBar(getResources().getString(R.string.settings));
        // Records this screen in the app-wide static currentActivity field.
        TiaPerpheralApp.currentActivity = this;
        // An empty stored location shows the not-entered prompt instead, formatted through the
        // location string resource.
        String locationString = getString(R.string.location, TextUtils.isEmpty(Session.getLocation())? getString(R.string.not_entered_tap_to_enter_newone) : Session.getLocation());
        ((TextView) findViewById(R.id.txtLocation)).setText(locationString);
    }

    public void onLocationTextviewTapped(View v)
    {

        LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = li.inflate(R.layout.popup_location, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final AlertDialog addAlertDialog = builder.create();
        addAlertDialog.show();

        final Button sendButton = view.findViewById(R.id.buttonSend);
        final Button cancelButton = view.findViewById(R.id.buttonCancel);
        final EditText editLocation = view.findViewById(R.id.edit_location);
        // The tapped view is cast to TextView, so this handler must be attached to a TextView. Its
        // text is rewritten after a save.
        final TextView locationTextView = (TextView) v;
        editLocation.setText(Session.getLocation());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                addAlertDialog.dismiss();
                // The trimmed text is stored first because the label below is rebuilt from
                // Session. An empty entry brings back the not-entered prompt.
                Session.setLocation(editLocation.getText().toString().trim());
                SocketConnection.updateCartLocation( editLocation.getText().toString().trim());
                locationTextView.setText(getString(R.string.location,
                        TextUtils.isEmpty(Session.getLocation())? getString(R.string.not_entered_tap_to_enter_newone) : Session.getLocation()));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAlertDialog.dismiss();
            }
        });

        // Neither an outside touch nor the back key closes the dialog, so Send and Cancel are the
        // only ways out.
        addAlertDialog.setCanceledOnTouchOutside(false);
        addAlertDialog.setCancelable(false);

    }

    private void sendEmergencyChatNotification()
    {
        if (Session.getEmergencyChatOnOff()) {
            Session.setEmergencyChatOnOff(true);
        }
        else
        {
            Session.setEmergencyChatOnOff(false);
        }
        Session.mEditor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver is registered on every resume, and onPause unregisters it, which keeps
        // the two calls paired.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /***
     * Registers a receiver that plays a notification sound on new messages.
     */

    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "Broadcast Received" + action);
                switch (action) {
                    // The filter admits only this action, and it triggers
                    // Utils.playNotificationSoundVibrate.
                    case "com.tiatech.rapidresponzcph.Services.newmessage": {

                        Utils.playNotificationSoundVibrate();

                        break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tiatech.rapidresponzcph.Services.newmessage");
        registerReceiver(mReceiver, filter);
    }

    public void onPasswordChangeTextviewTapped(View view)
    {
        Intent intent=new Intent(SettingsActivity.this,PasswordChangeActivity.class);
        // The password screen receives the current user id and from_login set to false.
        intent.putExtra("user_id",Session.getUserId());
        intent.putExtra("from_login",false);
        startActivity(intent);
    }
}
