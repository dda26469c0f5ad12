/*
 * Static helpers for an Android app that format and convert date strings between UTC and the
 * device time zone, compute ages and month gaps, check and request runtime permissions, build
 * multipart upload parts, show dialogs and the location-settings prompt, test connectivity and
 * play a notification tone with vibration. The class keeps no mutable state; the only shared value
 * is the static appContext of TiaPerpheralApp, which cancelAllNotifications and
 * playNotificationSoundVibrate read and so expect to be set before they run. Most conversion
 * helpers build a fresh SimpleDateFormat per call. Several date converters call getTimeZone to
 * find the device zone.
 */
package com.melvarel.talktostar.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.app.TiaPerpheralApp;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MultipartBody;

public class Utils {
    /**
     * The same five permissions that askForPermissions checks one by one; when any is missing, all
     * five are requested together, including ones already granted.
     */
    private static final String[] MANDATORY_PERMISSIONS = { Manifest.permission.CALL_PHONE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Single-method test used by filter to decide which elements to keep.
     */
    public interface Predicate<T> {
        boolean apply(T type);
    }

    /**
     * Returns the default zone ID that Calendar uses, which convertDateZone, convertTimeZone,
     * convertDateFromTimezone and convertDateToUTC pass back to TimeZone.getTimeZone.
     */
    public static String getTimeZone()
    {
        Calendar oCalendar = Calendar.getInstance();
        TimeZone curTimeZone = oCalendar.getTimeZone();
        return String.valueOf(curTimeZone.getID());
    }

    /**
     * Formats the current instant in GMT as 14 digits, year down to seconds, with no separators;
     * the English locale keeps the digits ASCII whatever the device locale. Returns "" only if
     * formatting throws.
     */
    public static String getDate()
    {
        String iso8601string = "";
        try {
            TimeZone tzUTC = TimeZone.getTimeZone("GMT");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            formatter.setTimeZone(tzUTC);
            iso8601string = formatter.format(new Date());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iso8601string;
    }

    public static String getDeviceId(Context appContext)
    {
        String androidID = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return androidID;
    }

    /**
     * Yields "" when the package lookup fails; the field can also be null if no version name is
     * declared.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "";
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;

    }

    public static void cancelAllNotifications() {
        NotificationManager nMgr = (NotificationManager) TiaPerpheralApp.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * The dialog is shown before its message is set, and an empty or null message becomes "". It
     * cannot be dismissed by back or outside touch, so the caller must keep the returned dialog
     * and dismiss it.
     */
    public static ProgressDialog showLoadingDialog(Context mContext, String message) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.show();
        if (TextUtils.isEmpty(message))
            progressDialog.setMessage("");
        else
            progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public static MultipartBody.Part prepareFilePart(String partName, String fileUrl,ProgressRequestBody progressRequestBody) {

        // Only the file's name is taken from the path for the part's filename; the bytes come from
        // the caller's request body, and the file is not opened here.
        File file = new File(fileUrl);
        return MultipartBody.Part.createFormData(partName, file.getName(), progressRequestBody);
    }

    public static MultipartBody.Part prepareFilePartFile(String partName, String fileUrl,ProgressRequestBody progressRequestBody) {

        File file = new File(fileUrl);
        return MultipartBody.Part.createFormData(partName, file.getName(), progressRequestBody);
    }

    public static void hideSoftKeyboard(final Activity activity) {
        // Each link is checked so that an activity with no focused view, or a view not yet
        // attached to a window, is skipped instead of throwing.
        if ((activity != null) && (activity.getCurrentFocus() != null)
                && (activity.getCurrentFocus().getWindowToken() != null)) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public static String fetchCurrentDate() {
        Date thisDate = Calendar.getInstance().getTime();
        String DATE_FORMAT_NOW = "dd-MM-yyyy";
        // Uses the default locale and zone, so the result is day-month-year for the device clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        String strCurrentDate = dateFormat.format(thisDate);
        return strCurrentDate;
    }

    public static String fetchCurrentTime() {
        Date thisDate = Calendar.getInstance().getTime();
        String DATE_FORMAT_NOW = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        String strCurrentDate = dateFormat.format(thisDate);
        return strCurrentDate;
    }

    public static String fetchCurrentDateTime(String dateFormat) {
        Date thisDate = Calendar.getInstance().getTime();
        String DATE_FORMAT_NOW = dateFormat;
        // The caller's pattern is used as is; an invalid pattern makes the SimpleDateFormat
        // constructor throw IllegalArgumentException, which is not caught here.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT_NOW);
        String strCurrentDate = dateFormatter.format(thisDate);
        return strCurrentDate;
    }

    public static String getUTCLongDate(long longDate) {

        try {
            Calendar calendar2 = Calendar.getInstance();
            // The argument is in seconds; multiplying by 1000 gives the milliseconds Calendar
            // expects. The 12-hour result is in the device zone, not UTC, and any exception yields
            // "".
            calendar2.setTimeInMillis(longDate * 1000);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("hh:mm a");
            return sdf.format(calendar2.getTime());
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 below.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // The numbers are joined without padding, then reparsed and reformatted to get zero-padded
        // output. For example day 5, month index 2 (so month 3), hour 9, minute 7 gives
        // "5-3-<year> 9:7", which becomes "<year>03050907".
        return convertDate("dd-MM-yyyy HH:mm", "" + day + "-" + (month + 1) + "-" + year + " "
                + hour + ":" + minute, "yyyyMMddHHmm");
    }

    /**
     * Returns "" for empty or null input and null when the input does not match inputFormat, so
     * callers must handle both.
     */
    public static String convertDate(String inputFormat, String inputDate, String outputFormat) {
        if (TextUtils.isEmpty(inputDate))
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
        String result = null;
        try {
            Date date = sdf.parse(inputDate);
            result = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static String convertDateZone(String inputFormat, String inputDate, String outputFormat) {
        if (TextUtils.isEmpty(inputDate))
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        // The input is read as UTC and written in the device zone; for example a UTC "12:00" on a
        // device at UTC+7 comes out as "19:00".
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
        sdf2.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
        String result = null;
        try {
            Date date = sdf.parse(inputDate);
            result = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Fixed-pattern form of convertDateZone: UTC "yyyy-MM-dd HH:mm:ss" in, device-zone text in the
     * same pattern out, "" for empty input and null on a parse error.
     */
    public static String convertTimeZone(String inputDate) {
        if (TextUtils.isEmpty(inputDate))
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf2.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
        String result = null;
        try {
            Date date = sdf.parse(inputDate);
            result = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Expects at least eight characters laid out as year (0-3), month (4-5), day (6-7) and
     * rearranges them to day-month-year with no check; a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    public static String getThaiSeparateDate(String inputDate) {
        return inputDate.substring(6, 8) + "-" + inputDate.substring(4, 6) + "-"
                + inputDate.substring(0, 4);
    }

    /**
     * Same slicing as getThaiSeparateDate, but subtracts 543 from the four-digit year, so a year
     * of 2600 becomes 2057; a non-numeric year throws NumberFormatException.
     */
    public static String getSeparateDate(String inputDate) {
        return inputDate.substring(6, 8) + "-" + inputDate.substring(4, 6) + "-"
                + String.valueOf(Integer.parseInt(inputDate.substring(0, 4)) - 543);
    }

    /**
     * Returns true only when all five permissions are already granted. Otherwise it starts an
     * asynchronous request with code 1 and returns false at once; the grant result arrives later
     * in the activity's onRequestPermissionsResult.
     */
    public static boolean askForPermissions(Activity context) {
        int phonePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
        int audioPermissionCheck = ContextCompat.checkSelfPermission(context,Manifest.permission.RECORD_AUDIO);
        int writeExternalPermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationFinePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (phonePermissionCheck != PackageManager.PERMISSION_GRANTED
                || cameraPermissionCheck != PackageManager.PERMISSION_GRANTED
                || writeExternalPermissionCheck != PackageManager.PERMISSION_GRANTED
                || locationFinePermissionCheck != PackageManager.PERMISSION_GRANTED
                || audioPermissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(context, MANDATORY_PERMISSIONS, 1);
            return false;

        } else {
            return true;
        }

    }

    /**
     * True only when startDate is strictly later than endDate; equal dates give false.
     */
    public static boolean checkDate(Date startDate, Date endDate) {

        if (startDate.after(endDate)) {
            return true;
        } else {
            return false;
        }

    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = "";
        // The extension is whatever follows the last dot, so "a.tar.gz" gives "gz". A dot at index
        // 0 or no dot leaves it "", which is still looked up, and an unknown extension yields
        // null.
        int i = url.lastIndexOf('.');
        if (i > 0) {
            extension = url.substring(i + 1);
        }
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeTypes = mime.getMimeTypeFromExtension(extension);
            type = mimeTypes;
        }
        return type;
    }

    /**
     * Parses and formats in the same device zone, so only the pattern changes and the clock time
     * stays the same; returns null on a parse error.
     */
    public static String convertDateFromTimezone(String inputFormat, String inputDate, String outputFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
        sdf2.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
        String result = null;
        try {
            Date date = sdf.parse(inputDate);
            result = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the Geocoder for one address; an IOException, no result or no locality all give "".
     */
    public static String getCityFromLocation(Context context, double mLatitude,
                                             double mLongitude) {

        List<Address> addressList = null;

        Geocoder gcd = new Geocoder(context, Locale.getDefault());

        try {
            addressList = gcd.getFromLocation(mLatitude, mLongitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addressList != null && !addressList.isEmpty() && addressList.get(0).getLocality() != null) {
            return addressList.get(0).getLocality();
        } else {
            return "";
        }
    }

    public static void showLocationSettingsAlert(final Activity context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The prompt appears only when both the GPS and network providers are off; if either is on
        // the method does nothing.
        if (!isGPSEnabled && !isNetworkEnabled) {


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    context);

            alertDialog.setTitle("GPS is settings");
            alertDialog
                    .setMessage("GPS is not enabled. Do you want to go to settings menu?");

            // On pressing Settings button
            alertDialog.setPositiveButton("Settings",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });


            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });


            alertDialog.show();
        }
    }

    public static boolean isNetworkOnline(Context mContext) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Network type 0 is checked first, then type 1; the result is true if either is
            // CONNECTED, and any exception gives false.
            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return status;
    }

    /**
     * Builds a new list of the elements the predicate accepts, in iteration order, leaving the
     * input collection unchanged.
     */
    public static <T> Collection<T> filter(Collection<T> target,
                                           Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    // Plays the default notification tone, then vibrates
    public static void playNotificationSoundVibrate() {

        try {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            MediaPlayer mMediaPlayer;

            // Each call creates its own player. It is released on completion or in the catch for a
            // failed setup, so an early failure does not leave it open.
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(TiaPerpheralApp.appContext,
                        notification);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.prepare();
                mMediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                // After successful playback the player is released here.
                                mp.release();
                            }
                        });

                mMediaPlayer.start();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Runs whether or not the sound played, vibrating for 500 ms.
        Vibrator v = (Vibrator) TiaPerpheralApp.appContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    /**
     * month is zero-based as Calendar.set expects. The result is the month gap wrapped into one
     * year, ignoring years and days; for example current index 2 and birth index 9 gives 2 + 12 -
     * 9 = 5.
     */
    public static String getMonths(int year, int month, int day) {

        Calendar current = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.set(year, month, day);

        int curMonth = current.get(Calendar.MONTH);
        int dobMonth = dob.get(Calendar.MONTH);

        int months = curMonth - dobMonth;

        months = current.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ? current.get(Calendar.MONTH) + 12 - dob.get(Calendar.MONTH) : months;

        return new Integer(months).toString();
    }

    /**
     * month is zero-based. A birth date after today gives 0; otherwise the age starts as the
     * difference in years and is reduced by one under the conditions below, such as when this
     * year's birth month and day have not yet come.
     */
    public static int getAge(int year, int month, int day) {
        Calendar current = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.set(year, month, day);

        if (dob.after(current)) {
            return 0;
        }
        int age = current.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (dob.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) > 3 || (dob.get(Calendar.MONTH) > current.get(Calendar.MONTH) || (dob.get(Calendar.MONTH) == current.get(Calendar.MONTH) && dob.get(Calendar.DATE) > current.get(Calendar.DATE)))) {
            age--;
        }

        return age;
    }

    /**
     * applyDimension scales by display density and the cast truncates; at density 2.0, 10 dp gives
     * 20 px.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Scales by 10 to the power place, rounds half up and scales back: roundDouble(3.14159, 2)
     * gives 314.159, then 314, then 3.14. A negative place rounds to tens or more, so -1 turns
     * 1234 into 1230.
     */
    public static double roundDouble(double num, int place) {
        double factor = Math.pow(10, place);
        num = Math.round(num * factor) / factor;
        return num;
    }

    /**
     * Device-zone timestamp with an English locale; returns "" only if formatting throws.
     */
    public static String getDateTime() {
        String iso8601string = "";
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tzCurrent = calendar.getTimeZone();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(tzCurrent);
            iso8601string = formatter.format(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iso8601string;

    }

    /**
     * Inverse of convertDateZone: reads the input as device-zone time and writes it in UTC,
     * returning null on a parse error.
     */
    public static String convertDateToUTC(String inputFormat, String inputDate, String outputFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(getTimeZone()));
        SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat);
        sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
        String result = null;
        try {
            Date date = sdf.parse(inputDate);
            result = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Device-zone time of day in 24-hour form with an English locale, or "" if formatting throws.
     */
    public static String getTime() {
        String iso8601string = "";
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tzCurrent = calendar.getTimeZone();

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(tzCurrent);

            iso8601string = formatter.format(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iso8601string;

    }

}
