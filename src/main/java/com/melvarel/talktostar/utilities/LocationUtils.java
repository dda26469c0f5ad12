package com.melvarel.talktostar.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.melvarel.talktostar.Sessions.Session;

/**
 * Keeps Session.getLat()/getLng() up to date from the fused location provider while the
 * activity's client is connected. Call initializeClient() and connectClient() to start, and
 * disconnectClient() to stop. When location is switched off, getLocationUpdates() shows the
 * system prompt to switch it on with request code 14, and the activity calls
 * getLocationUpdates() again when that request returns RESULT_OK.
 */
public class LocationUtils implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final int REQUEST_CHECK_SETTINGS = 14;
    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL = 5000;

    private final Activity activity;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    public LocationUtils(Activity activity) {
        this.activity = activity;
    }

    public void initializeClient() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL);
    }

    /**
     * Updates start in onConnected.
     */
    public void connectClient() {
        googleApiClient.connect();
    }

    /**
     * Does nothing if initializeClient() was never called.
     */
    public void disconnectClient() {
        if (googleApiClient == null) {
            return;
        }
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    public boolean isConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    /**
     * Needs a connected client. Starts updates if the location settings allow it; otherwise asks
     * the user to switch location on.
     */
    public void getLocationUpdates() {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest)
                .setResultCallback(result -> {
                    Status status = result.getStatus();
                    if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                        requestUpdates();
                    } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Without location permission (asked for on the splash screen) nothing is requested.
     */
    private void requestUpdates() {
        if (!isConnected() || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        getLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The client reconnects by itself and onConnected starts the updates again.
    }

    /**
     * Without Play services the device's own last known GPS fix is taken, if any; else Session keeps
     * its last coordinates.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Location fix = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ? null : ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix != null) {
            onLocationChanged(fix);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Session.setLat(String.valueOf(location.getLatitude()));
        Session.setLng(String.valueOf(location.getLongitude()));
    }
}
