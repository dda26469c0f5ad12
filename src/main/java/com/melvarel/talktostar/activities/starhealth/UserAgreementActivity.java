/*
 * Shows a consent agreement and, on agreement, either accepts a chat request or starts a call,
 * depending on which extra the launching intent carries. With "chat_request", tapping agree sends
 * the broadcast id over the socket, stores the chat details in Session and opens ChatActivity.
 * With "fromScreen" 11 or 21 and device location on, it greys out both buttons, plays a recorded
 * clip, then reverse-geocodes the coordinates stored in Session and launches MeetingActivity as
 * the initiator. The media player and the location client are shared fields, and both are released
 * in onStop.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.MeetingActivity;
import com.melvarel.talktostar.models.ChatRequest;
import com.melvarel.talktostar.utilities.LocationUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementActivity extends BaseActivity {

    private TextView txtAgree, txtCancel, txtData, txtShow;

    private LinearLayout layoutReadMore;
    private ImageView imgArrow;

    private boolean readflag = false;
    /**
     * Value of the "fromScreen" extra, or 0 when the extra is absent; only 11 and 21 lead to the
     * call flow.
     */
    private int SCREEN;
    /**
     * Created in initViews and nulled in onStop; onStart does not recreate it, so after a stop the
     * null checks below skip every later location call.
     */
    private LocationUtils locationUtils;

    /**
     * Non-null only between playAudioTrack and the next stop() call.
     */
    private MediaPlayer mediaPlayer;

    //    from chat History
    private boolean isChatRequestAgreement = false;
    /**
     * Set only when the intent has "chat_request" and lacks "fromScreen".
     */
    private ChatRequest chatRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_agreement);

        // initViews must run before setDatas, because setDatas writes to txtAgree and may call
        // locationUtils.
        initViews();
        setDatas();

        // The agree handler returns early while the socket is disconnected, so a connection is
        // opened here.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the tint and re-enables both buttons, undoing the grey, disabled state that
        // playAudioTrack sets.
        txtAgree.setBackgroundTintList(getResources().getColorStateList(R.color.left_button));
        txtAgree.setEnabled(true);
        txtCancel.setEnabled(true);
    }

    private void initLocationClient() {
        locationUtils.initializeClient();
        locationUtils.connectClient();
    }

    private void setDatas() {
        // "fromScreen" is checked first, so an intent carrying both extras follows the screen
        // path, and chatRequest stays null.
        if (getIntent().hasExtra("fromScreen")) {
            isChatRequestAgreement = false;
            SCREEN = getIntent().getIntExtra("fromScreen", 0);
            txtAgree.setText(getResources().getString(R.string.agree));
            txtCancel.setText(getResources().getString(R.string.cancel));
            if (SCREEN == 11 || SCREEN == 21) {
                initLocationClient();
            }
        } else if (getIntent().hasExtra("chat_request")) {
            isChatRequestAgreement = true;
            chatRequest = getIntent().getParcelableExtra("chat_request");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("starhealthsocket", "onStop: disconnectClient");
        // Disconnects and drops the location client; stop() then releases any clip that is still
        // playing.
        if (locationUtils != null) {
            locationUtils.disconnectClient();
            locationUtils = null;
        }
        stop();
    }


    /**
     * Releases the player and clears the field, so a second call does nothing.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initViews() {
        locationUtils = new LocationUtils(this);

        txtAgree = findViewById(R.id.txtAgree);
        txtCancel = findViewById(R.id.txtCancel);
        txtData = findViewById(R.id.txtData);
        layoutReadMore = findViewById(R.id.layoutReadMore);
        imgArrow = findViewById(R.id.imgArrow);
        txtShow = findViewById(R.id.txtShow);

        // Swaps in the full agreement text and hides the read-more row for the rest of this
        // activity's life.
        layoutReadMore.setOnClickListener(view -> {
            layoutReadMore.setVisibility(View.GONE);
            txtData.setText(getResources().getString(R.string.consent_agreement_text_full));
        });

        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored without any message while the socket is not connected.
                if (!SocketConnection.isConnected()) {
                    return;
                }
                if (isChatRequestAgreement) {
                    try {
                        JSONObject object = new JSONObject();
                        // Sends a payload such as {"broadcast_id": <id from the request>}.
                        object.put("broadcast_id", chatRequest.getBroadcastId());
                        SocketConnection.acceptChatRequestFromDoctor(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The chat ids and the doctor name are stored in Session before ChatActivity
                    // starts with "from_chat_history" set.
                    Session.setChatBroadCastId(chatRequest.getBroadcastId());
                    Session.setChatReceiverId(chatRequest.getDocId());
                    Session.setChatDoctorName(chatRequest.getDocName());
                    Session.setSelectedUserId(chatRequest.getMemberId());

                    startActivity(new Intent(UserAgreementActivity.this, ChatActivity.class)
                            .putExtra( "from_chat_history", true));
                    finish();
                } else {

                    // When location is on but SCREEN is neither 11 nor 21, the tap does nothing.
                    if (isGpsEnabled(UserAgreementActivity.this)) {
                        if (SCREEN == 11 || SCREEN == 21) {
                            // The call flag is set in getLocationDatas, so a second agreement
                            // during an ongoing call shows a toast instead of replaying the clip.
                            if (!Session.isCallFromRC()) {
                                playAudioTrack();
                                return;
                            } else {
                                showToast(getResources().getString(R.string.already_in_call));
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.enable_location));
                        // With location off, this asks for location updates, but only if the
                        // client still exists and is connected.
                        if (locationUtils != null && locationUtils.isConnected()) {
                            locationUtils.getLocationUpdates();
                        }
                    }
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Before KitKat, returns true only when the allowed-providers setting contains the GPS
     * provider name, and false when that setting is empty. From KitKat on, returns true for
     * high-accuracy, battery-saving or sensors-only location mode, and false for any other mode or
     * when the setting cannot be read.
     */
    public static boolean isGpsEnabled(Context context) {
        int locationMode = 0;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                return false;
            }
            return locationProviders.contains(LocationManager.GPS_PROVIDER);
        } else {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY ||
                    locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING ||
                    locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
        }
    }

    /**
     * Greys out and disables both buttons, releases any earlier player, then plays the clip.
     * Completion releases the player and moves on to getLocationDatas. On error both buttons are
     * re-enabled, and because the error listener returns false, MediaPlayer also calls the
     * completion listener, so the call flow continues.
     */
    private void playAudioTrack() {

        txtAgree.setBackgroundTintList(getResources().getColorStateList(R.color.grey));
        txtAgree.setEnabled(false);
        txtCancel.setEnabled(false);

        stop();

        mediaPlayer = MediaPlayer.create(this, R.raw.call_recorded_monitored);
        mediaPlayer.start();
        Log.d("starhealthsocket", "playAudioTrack: ");

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
                getLocationDatas();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("starhealthsocket", "onError: " + what + " / " + extra);

                txtAgree.setEnabled(true);
                txtCancel.setEnabled(true);
                return false;
            }
        });
    }

    /**
     * Reverse-geocodes the Session latitude and longitude strings with one result. City, state and
     * country come from the sub-admin area, admin area and country name. Each value stays "" when
     * missing, when either coordinate is empty, or when geocoding throws IOException. For example,
     * an empty longitude skips geocoding, and MeetingActivity still starts with three empty
     * strings.
     */
    private void getLocationDatas() {
        Log.d("starhealthsocket", "playAudioTrack: onCompletion :" + Session.isCallFromRC());
        String city = "", state = "", country = "";

        try {
            List<Address> addressList;
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            if (!TextUtils.isEmpty(Session.getLat()) && !TextUtils.isEmpty(Session.getLng())) {
                addressList = geocoder.getFromLocation(Double.parseDouble(Session.getLat()),Double.parseDouble(Session.getLng()),1);
                if (addressList != null && !addressList.isEmpty()) {
                    addressList.get(0).getAddressLine(0);

                    if (!TextUtils.isEmpty(addressList.get(0).getSubAdminArea())) {
                        city = addressList.get(0).getSubAdminArea();
                    }
                    if (!TextUtils.isEmpty(addressList.get(0).getAdminArea())) {
                        state = addressList.get(0).getAdminArea();
                    }
                    if (!TextUtils.isEmpty(addressList.get(0).getCountryName())) {
                        country = addressList.get(0).getCountryName();
                    }
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        //Emergency call
        Session.setCallFromRC(true);
        Intent intent = new Intent(UserAgreementActivity.this, MeetingActivity.class);
        intent.putExtra("isInitiater", true);
        intent.putExtra("callFromEmergency", true);
        intent.putExtra("city", city);
        intent.putExtra("state", state);
        intent.putExtra("country", country);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            // For request code 14, location updates start only on RESULT_OK and only while the
            // client still exists.
            if (resultCode == Activity.RESULT_OK && locationUtils != null) {
                locationUtils.getLocationUpdates();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Coming from screen 21, back goes to TeleCallActivity with CLEAR_TOP and does not finish
        // here; from any other case it just finishes.
        if (getIntent().hasExtra("fromScreen")  && getIntent().getExtras().getInt("fromScreen") == 21){
            startActivity(new Intent(UserAgreementActivity.this, TeleCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            finish();
        }
    }
}
