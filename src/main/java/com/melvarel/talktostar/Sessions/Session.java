/*
 * Keeps app-wide login, call and configuration values in one private SharedPreferences file, read
 * and written through static getters and setters. Constructing a Session with a Context opens that
 * file and stores it and one editor in static fields that every method shares. A Session must
 * therefore be built before any static call. Each setter puts one key through the shared editor
 * and applies it, so the next getter in the same process sees the new value at once while the disk
 * write finishes in the background. Getters return a fixed default, mostly the empty string or
 * false, for a key never written, and Family and InsuranceDetails objects are stored as Gson JSON
 * strings.
 */
package com.melvarel.talktostar.Sessions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvarel.talktostar.models.Family;
import com.melvarel.talktostar.models.InsuranceDetails;

import java.lang.reflect.Type;

public class Session {
    /**
     * Shared by every static method and null until the constructor has run, so any getter or
     * setter called before a Session exists throws NullPointerException.
     */
    public static SharedPreferences mPref;
    /**
     * Taken once from mPref and reused by all setters; each setter applies right after its put, so
     * no edit is left staged on it between calls.
     */
    public static SharedPreferences.Editor mEditor;

    /**
     * Building another Session replaces both static fields; getSharedPreferences returns the same
     * object for the same name within a process, so values written earlier stay readable.
     */
    public Session(Context mContext) {
        mPref = mContext.getSharedPreferences("StrokeTeamOneApp", Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    public static boolean isDeviceRegistered() {
        return mPref.getBoolean("isDeviceRegistered", true);
    }

    public static void setDeviceRegistered() {
        mEditor.putBoolean("isDeviceRegistered", false);
        mEditor.apply();
    }
    /**
     * The alert, call and chat notification switches all default to true, so each stays on until
     * its setter stores false.
     */
    public static boolean getEmergencyAlertOnOff() {
        return mPref.getBoolean("emergencyNotificationsOnOff", true);
    }

    public static void setEmergencyAlertOnOff(boolean onOff) {
        mEditor.putBoolean("emergencyNotificationsOnOff", onOff);
        mEditor.apply();
    }
    public static boolean getEmergencyCallOnOff() {
        return mPref.getBoolean("callNotificationsOnOff", true);
    }

    public static void setEmergencyCallOnOff(boolean onOff) {
        mEditor.putBoolean("callNotificationsOnOff", onOff);
        mEditor.apply();
    }
    public static boolean getEmergencyChatOnOff() {
        return mPref.getBoolean("chatNotificationsOnOff", true);
    }

    public static void setEmergencyChatOnOff(boolean onOff) {
        mEditor.putBoolean("chatNotificationsOnOff", onOff);
        mEditor.apply();
    }
    /**
     * This and the other call-state flags below default to false, so on first run or after
     * clearAllData they read as inactive.
     */
    public static boolean getIsCalling() {
        return mPref.getBoolean("isCalling", false);
    }

    /**
     * The log line runs before the put, so it shows the isCalling value from before this call;
     * switching from false to true logs false.
     */
    public static void setIsCalling(boolean isCalling) {
        Log.d("TiaMD ", "Socket: emergencyID " + Session.getEmergencyId() + " getIsCalling " + Session.getIsCalling());
        mEditor.putBoolean("isCalling", isCalling);
        mEditor.apply();
    }
    public static boolean getIsRunning() {
        return mPref.getBoolean("isRunning", false);
    }

    /**
     * The value is stored under the isRunning key whatever the parameter is called.
     */
    public static void setIsRunning(boolean isCalling) {
        mEditor.putBoolean("isRunning", isCalling);
        mEditor.apply();
    }
    public static boolean getIsCallDropped() {
        return mPref.getBoolean("isCallDropped", false);
    }
    /**
     * Pairs with getIsCallDropped; both use the isCallDropped key.
     */
    public static void setCallDropped(boolean isCalling) {
        mEditor.putBoolean("isCallDropped", isCalling);
        mEditor.apply();
    }
    public static boolean getIsCallback() {
        return mPref.getBoolean("isCallback", false);
    }

    public static void setIsCallback(boolean isCalling) {
        mEditor.putBoolean("isCallback", isCalling);
        mEditor.apply();
    }
    public static boolean getIsCartCall() {
        return mPref.getBoolean("isCartCall", false);
    }

    public static void setIsCartCall(boolean isCalling) {
        mEditor.putBoolean("isCartCall", isCalling);
        mEditor.apply();
    }
    /**
     * Falls back to a fixed built-in code when none has been saved, so the result is non-empty
     * unless an empty string was stored on purpose.
     */
    public static String getAppCode() {
        return mPref.getString("appCode", "TTCSHAPRO");
    }

    public static void setAppCode(String appCode) {
        mEditor.putString("appCode", appCode);
        mEditor.apply();
    }
    public static boolean getTermsConditions() {
        return mPref.getBoolean("terms_conditions", false);
    }

    public static void setTermsConditions(boolean condition) {
        mEditor.putBoolean("terms_conditions", condition);
        mEditor.apply();
    }
    public static boolean getIsCallForwarding() {
        return mPref.getBoolean("isCallForwarding", false);
    }

    public static void setIsCallForwarding(boolean isCalling) {
        mEditor.putBoolean("isCallForwarding", isCalling);
        mEditor.apply();
    }
    /**
     * Returns the empty string, never null, when no encounter has been stored, so callers can test
     * isEmpty.
     */
    public static String getEncounterId() {
        return mPref.getString("encounter_id", "");
    }
    /**
     * A null argument removes the key, because SharedPreferences treats a null string as remove;
     * getEncounterId then returns the empty string.
     */
    public static void setEncounterId(String encounterId) {


        mEditor.putString("encounter_id", encounterId);
        mEditor.apply();
    }
    public static boolean getIsNormalCallFromWeb() {
        return mPref.getBoolean("isNormalCallFromWeb", false);
    }

    public static void setIsNormalCallFromWeb(boolean isCalling) {
        mEditor.putBoolean("isNormalCallFromWeb", isCalling);
        mEditor.apply();
    }

    /**
     * Reads the isEmergencyFromMobile key written by setIsEmergencyFromMobile, defaulting to
     * false.
     */
    public static boolean getIsEmergencyFromMObile() {
        return mPref.getBoolean("isEmergencyFromMobile", false);
    }

    public static void setIsEmergencyFromMobile(boolean isCalling) {
        mEditor.putBoolean("isEmergencyFromMobile", isCalling);
        mEditor.apply();
    }
    public static boolean getIsIceConnected() {
        return mPref.getBoolean("isIceConnected", false);
    }

    public static void setIsIceConnected(boolean isCalling) {
        mEditor.putBoolean("isIceConnected", isCalling);
        mEditor.apply();
    }
    public static boolean getIsCrashed() {
        return mPref.getBoolean("isCrashed", false);
    }

    public static void setIsCrashed(boolean isCrash) {
        mEditor.putBoolean("isCrashed", isCrash);
        mEditor.apply();
    }

    /**
     * For a missing key the contains branch and the getString default both give the empty string,
     * so an absent session id and a blank one look the same to callers.
     */
    public static String getSessionId() {
        if (mPref.contains("sessionId")) {
            return mPref.getString("sessionId", "");
        } else {
            return "";
        }
    }

    /**
     * clearSession calls this with the empty string, after which getSessionId returns "" while the
     * key still exists.
     */
    public static void setSessionId(String sessionId) {


        mEditor.putString("sessionId", sessionId);
        mEditor.apply();
    }

    /**
     * Same missing-key handling as getSessionId: an absent token comes back as the empty string.
     */
    public static String getFCMToken() {
        if (mPref.contains("FCMToken")) {
            return mPref.getString("FCMToken", "");
        } else {
            return "";
        }
    }

    public static void setFCMToken(String FCMToken) {


        mEditor.putString("FCMToken", FCMToken);
        mEditor.apply();
    }
    public static String getMobileNo() {
        return mPref.getString("mobileNo", "");
    }

    public static void setMobileNo(String mobileNumber) {


        mEditor.putString("mobileNo", mobileNumber);
        mEditor.apply();
    }

    public static String getOpenEvents() {
        return mPref.getString("openEvents", "");
    }

    public static void setOpenEvents(String openEvents) {

        mEditor.putString("openEvents", openEvents);
        mEditor.apply();
    }

    public static String getPatientId() {
        return mPref.getString("patientId", "");
    }

    public static void setPatientId(String patientId) {

        mEditor.putString("patientId", patientId);
        mEditor.apply();
    }

    /**
     * Reads the top_member JSON and rebuilds a Family with Gson; before anything is stored the
     * input is the empty string, for which Gson returns null, so callers must handle a null
     * member.
     */
    public static Family getSelectedMember() {
        String memberStr = mPref.getString("top_member", "");
        Gson gson = new Gson();

        // The anonymous TypeToken subclass captures Family as the target type; for a non-generic
        // class this gives the same result as Family.class.
        Type type = new TypeToken<Family>() {
        }.getType();
        Family family = gson.fromJson(memberStr, type);
        return family;
    }

    /**
     * Serializes the whole Family to JSON under top_member; a null family is written as the text
     * null, which getSelectedMember reads back as null.
     */
    public static void setSelectedMember(Family family) {
        Gson gson = new Gson();
        String surgeriesStr = gson.toJson(family);
        mEditor.putString("top_member", surgeriesStr);
        mEditor.apply();
    }
    /**
     * The same JSON round trip as getSelectedMember but on the separate login_member key, so the
     * logged-in member and the selected member are kept apart and can differ.
     */
    public static Family getSelectedLoginMember() {
        String memberStr = mPref.getString("login_member", "");
        Gson gson = new Gson();

        Type type = new TypeToken<Family>() {
        }.getType();
        Family family = gson.fromJson(memberStr, type);
        return family;
    }

    public static void setSelectedLoginMember(Family family) {
        Gson gson = new Gson();
        String surgeriesStr = gson.toJson(family);
        mEditor.putString("login_member", surgeriesStr);
        mEditor.apply();
    }

    public static String getEmergencyId() {
        return mPref.getString("emergencyId", "");
    }

    public static void setEmergencyId(String emergencyId) {
        mEditor.putString("emergencyId", emergencyId);
        mEditor.apply();
    }
    public static String getEmergencyGroupId() {
        return mPref.getString("group_emergencyId", "");
    }

    public static void setEmergencyGroupId(String emergencyId) {
        mEditor.putString("group_emergencyId", emergencyId);
        mEditor.apply();
    }

    public static String getPartnerId() {
        return mPref.getString("partnerId", "");
    }

    public static void setPartnerId(String patientId) {
        mEditor.putString("partnerId", patientId);
        mEditor.apply();
    }
    /**
     * Returns the day, short month name and year pattern unless another value has been stored
     * under dateFormat.
     */
    public static String getDateFormat() {
        return mPref.getString("dateFormat", "dd MMM yyyy");
    }


    /**
     * Opens the file by name from the given Context instead of using mPref, so it works even
     * before a Session has been built. It uses commit, so the wipe reaches disk before returning,
     * and it drops every key, including URLs, tokens and stored JSON. Afterwards getters fall back
     * to their defaults, for example getHomeScreen gives "1" and getAdmin gives false.
     */
    public static void clearAllData(Context mContext) {
        mContext.getSharedPreferences("StrokeTeamOneApp", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static String getJitsiUrl() {
        return mPref.getString("jitsi_url", "");
    }

    public static void setJitsiUrl(String url) {
        mEditor.putString("jitsi_url", url);
        mEditor.apply();
    }

    public static String getUserName() {
        return mPref.getString("userName", "");
    }

    public static void setUserName(String name) {
        mEditor.putString("userName", name);
        mEditor.apply();
    }

    public static String getUserLevel() {
        return mPref.getString("userLevel", "");
    }

    public static void setUserLevel(String level) {
        mEditor.putString("userLevel", level);
        mEditor.apply();
    }

    /**
     * Only the exact string "1" gives true; "0", a missing or empty value, or any other text such
     * as "true" all give false.
     */
    public static boolean getAdmin() {
        if (mPref.getString("admin", "").contentEquals("0")) {
            return false;
        } else if (mPref.getString("admin", "").contentEquals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the raw string unchanged; getAdmin interprets it later and treats only "1" as admin.
     */
    public static void setAdmin(String name) {
        mEditor.putString("admin", name);
        mEditor.apply();
    }

    public static String getUserId() {
        return mPref.getString("userId", "");
    }

    public static void setUserId(String userId) {
        mEditor.putString("userId", userId);
        mEditor.apply();
    }

    public static String getLoginPatientId() {
        return mPref.getString("LoginPatientId", "");
    }

    public static void setLoginPatientId(String userId) {
        mEditor.putString("LoginPatientId", userId);
        mEditor.apply();
    }

    public static String getChatBroadCastId() {
        return mPref.getString("chatId", "");
    }

    public static void setChatBroadCastId(String userId) {
        mEditor.putString("chatId", userId);
        mEditor.apply();
    }

    public static String getChatDoctorName() {
        return mPref.getString("chat_doctor_name", "");
    }

    public static void setChatDoctorName(String name) {
        mEditor.putString("chat_doctor_name", name);
        mEditor.apply();
    }

    public static String getSelectedPatientId() {
        return mPref.getString("selectedPatientId", "");
    }

    public static void setSelectedPatientId(String patientId) {
        mEditor.putString("selectedPatientId", patientId);
        mEditor.apply();
    }

    public static String getSelectedUserId() {
        return mPref.getString("selectedUserId", "");
    }

    public static void setSelectedUserId(String userId) {
        mEditor.putString("selectedUserId", userId);
        mEditor.apply();
    }

    public static String getReceiverId() {
        return mPref.getString("receiver", "");
    }

    public static void setReceiverId(String userId) {
        mEditor.putString("receiver", userId);
        mEditor.apply();
    }

    public static String getDoctorId() {
        return mPref.getString("doctorId", "");
    }

    public static void setDoctorId(String userId) {
        mEditor.putString("doctorId", userId);
        mEditor.apply();
    }

    /**
     * Writes the socketUrl key that getSocketUrl reads further down.
     */
    public static void setSocketUrl(String socketUrl) {
        mEditor.putString("socketUrl", socketUrl);
        mEditor.apply();
    }

    public static String getNodeUrl() {
        return mPref.getString("node_url", "");
    }

    public static void setNodeUrl(String nodeUrl) {
        mEditor.putString("node_url", nodeUrl);
        mEditor.apply();
    }

    public static String getBaseUrl() {
        return mPref.getString("server_url", "");
    }

    public static void setBaseUrl(String url) {
        mEditor.putString("server_url", url);
        mEditor.apply();
    }

    public static String getSocketUrl() {
        return mPref.getString("socketUrl", "");
    }

    /**
     * The TURN keys contain spaces ("turn password", "turn url", "turn Uname"); each getter and
     * setter pair must use the identical string, or the getter falls back to the empty string.
     */
    public static String getTurnPass() {
        return mPref.getString("turn password", "");
    }

    public static void setTurnPass(String pass) {
        mEditor.putString("turn password", pass);
        mEditor.apply();
    }

    public static String getCertificatePath() {
        return mPref.getString("cert_file_path", "");
    }

    public static void setCertificatePath(String certPath) {
        mEditor.putString("cert_file_path", certPath);
        mEditor.apply();
    }

    public static String getProjectType() {
        return mPref.getString("projectType", "");
    }

    public static void setProjectType(String projectType) {
        mEditor.putString("projectType", projectType);
        mEditor.apply();
    }

    public static String getTurnUrl() {
        return mPref.getString("turn url", "");
    }

    public static void setTurnUrl(String turnUrl) {
        mEditor.putString("turn url", turnUrl);
        mEditor.apply();
    }

    public static boolean isGroupCallInvitation() {
        return mPref.getBoolean("group_call_invitation", false);
    }

    public static void setGroupCallInvitation(boolean isGroupCall) {
        mEditor.putBoolean("group_call_invitation", isGroupCall);
        mEditor.apply();
    }

    /**
     * The same Gson round trip as the Family getters on get_policy_details; it returns null until
     * policy details have been stored.
     */
    public static InsuranceDetails getPolicyDetails() {
        String memberStr = mPref.getString("get_policy_details", "");
        Gson gson = new Gson();

        Type type = new TypeToken<InsuranceDetails>() {
        }.getType();
        InsuranceDetails form = gson.fromJson(memberStr, type);
        return form;
    }

    /**
     * A null argument is stored as the JSON text null, which getPolicyDetails turns back into
     * null.
     */
    public static void setPolicyDetails(InsuranceDetails policyDetails) {
        Gson gson = new Gson();
        String surgeriesStr = gson.toJson(policyDetails);
        mEditor.putString("get_policy_details", surgeriesStr);
        mEditor.apply();
    }


    public static String getTurnUName() {
        return mPref.getString("turn Uname", "");
    }

    public static void setTurnUName(String uName) {
        mEditor.putString("turn Uname", uName);
        mEditor.apply();
    }



    public static String getDeviceToken() {
        return mPref.getString("deviceToken", "");
    }

    public static void setDeviceToken(String token) {
        mEditor.putString("deviceToken", token);
        mEditor.apply();
    }

    /**
     * Coordinates are kept as strings, so callers parse them and must handle the empty string
     * returned before any location is saved.
     */
    public static String getLat() {
        if (mPref.contains("latitude")) {
            return mPref.getString("latitude", "");
        } else {
            return "";
        }
    }

    public static void setLat(String token) {
        mEditor.putString("latitude", token);
        mEditor.apply();
    }


    /**
     * Same handling as getLat: a missing longitude comes back as the empty string.
     */
    public static String getLng() {
        if (mPref.contains("longitude")) {
            return mPref.getString("longitude", "");
        } else {
            return "";
        }
    }

    public static void setLng(String token) {
        mEditor.putString("longitude", token);
        mEditor.apply();
    }

    public static String getPopupMessage() {
        return mPref.getString("popupmessage", "");
    }

    public static void setPopupMessage(String message) {
        mEditor.putString("popupmessage", message);
        mEditor.apply();
    }

    public static String getUserType() {
        return mPref.getString("usertype", "");
    }

    public static void setUserType(String message) {
        mEditor.putString("usertype", message);
        mEditor.apply();
    }

    public static String getBroadcastID() {
        return mPref.getString("broadcastID", "");
    }

    public static void setBroadcastID(String message) {
        mEditor.putString("broadcastID", message);
        mEditor.apply();
    }

    public static String getDoctorName() {
        return mPref.getString("DoctorName", "");
    }

    public static void setDoctorName(String message) {
        mEditor.putString("DoctorName", message);
        mEditor.apply();
    }

    public static String getChatReceiverId() {
        return mPref.getString("chat_receiver_id", "");
    }

    public static void setChatReceiverId(String message) {
        mEditor.putString("chat_receiver_id", message);
        mEditor.apply();
    }
    public static String getPatientName() {
        return mPref.getString("PatientName", "");
    }

    public static void setPatientName(String message) {
        mEditor.putString("PatientName", message);
        mEditor.apply();
    }

    /**
     * Blanks only the session id, unlike clearAllData; user id, tokens, URLs and every other key
     * stay in place.
     */
    public static void clearSession() {
        Session.setSessionId("");
    }

    public static String getLocation() {
        return mPref.getString("location", "");
    }

    public static void setLocation(String message) {
        mEditor.putString("location", message);
        mEditor.apply();
    }
    public static String getTimeOut() {
        return mPref.getString("time_out", "");
    }

    public static void setTimeOut(String message) {
        mEditor.putString("time_out", message);
        mEditor.apply();
    }
    /**
     * Returns a Boolean boxed from a primitive read, so it is never null and defaults to false;
     * the same holds for isCallFromRC and isCallToDoctor.
     */
    public static Boolean isCallFromWebRR() {
        return mPref.getBoolean("call_from_web",false);
    }

    public static void setCallFromWebRR(boolean isFromFCm) {
        mEditor.putBoolean("call_from_web", isFromFCm);
        mEditor.apply();
    }
    public static Boolean isCallFromRC() {
        return mPref.getBoolean("call_from_rc",false);
    }

    public static void setCallFromRC(boolean isFromFCm) {
        mEditor.putBoolean("call_from_rc", isFromFCm);
        mEditor.apply();
    }

    public static Boolean isCallToDoctor() {
        return mPref.getBoolean("call_to_doctor",false);
    }

    public static void setCallToDoctor(boolean isFromFCm) {
        mEditor.putBoolean("call_to_doctor", isFromFCm);
        mEditor.apply();
    }


    public static String getStateCode() {
        return mPref.getString("stateCode", "");
    }

    public static void setStateCode(String code) {
        mEditor.putString("stateCode", code);
        mEditor.apply();
    }

    /**
     * Defaults to the string "1" instead of the empty string, so a home screen value is present
     * even before one is saved.
     */
    public static String getHomeScreen() {
        return mPref.getString("homeScreen", "1");
    }

    public static void setHomeScreen(String homeScreen) {
        mEditor.putString("homeScreen", homeScreen);
        mEditor.apply();
    }

    /**
     * Returns the empty string until a language has been saved, so callers need their own fallback
     * for that case.
     */
    public static String getLanguage() {
        return mPref.getString("language", "");
    }

    public static void setLanguage(String language) {
        mEditor.putString("language", language);
        mEditor.apply();
    }


}
