/*
 * Application subclass holding process-wide state: static handles to the app context and current
 * activity, a shared Handler, the current call event, and in-memory lists of patients, search
 * results, contacts, contact groups and family members. onCreate sets the static instance first,
 * starts Firebase, builds the empty lists through initializeInstance, and clears the Session call
 * flags. Other code reaches the lists through getInstance. Getters hand out shallow copies, while
 * the insert methods either append to the stored lists or replace them.
 */
package com.melvarel.talktostar.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.CallEvent;
import com.melvarel.talktostar.models.Contact;
import com.melvarel.talktostar.models.Family;
import com.melvarel.talktostar.models.Patient;

import java.util.ArrayList;

public class TiaPerpheralApp extends Application {
    private static TiaPerpheralApp sInstance;
    //context of this application
    public static Context appContext;
    //activity context of current activity
    public static Activity currentActivity;
    /**
     * Created during class initialization, so it binds to the looper of the thread that first
     * loads this class.
     */
    public static Handler handler = new Handler();
    public static boolean TIMER_STATUS;

    public static int TIME;
    //intent for starting socket service
    public static Intent intentService;
    public ArrayList<Patient> patientArrayList;
    public ArrayList<Patient> patientSearchResultArrayList;
    public ArrayList<Contact> contactArrayList;
    public ArrayList<Contact> contactGroupArrayList;
    public CallEvent callEvent;
    private ArrayList<Family> familyMembersArray;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        // sInstance must be set before the getInstance call below, which would otherwise return
        // null.
        sInstance = this;
        // Firebase starts from its settings in strings.xml; no FirebaseInitProvider does it, as the
        // manifest is not merged with the libraries' manifests.
        FirebaseApp.initializeApp(this);

        TiaPerpheralApp.getInstance().initializeInstance();


        Log.d("starhealthsocket", "StrokeTeamApp : onCreate...");

        //Session holds global call state, reset here on start
        Session session = new Session(appContext);
        Log.d("starhealthsocket", "StrokeTeamApp : Session...");
        Session.setIsCalling(false);
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setCallFromWebRR(false);
        Session.setCallFromRC(false);

        Session.setCallToDoctor(false);

        Session.setGroupCallInvitation(false);

    }

    public static TiaPerpheralApp getInstance() {
        return sInstance;
    }

    public void setSocketConnection() {
        // Replaces the stored intent on each call; calling startService on a service that is
        // already running delivers another start command rather than creating a second instance.
        intentService = new Intent(getApplicationContext(), SocketService.class);
        startService(intentService);
    }

    public void initializeInstance() {
        // Overwrites the appContext set in onCreate with getApplicationContext, and replaces every
        // list with a new empty one, dropping anything inserted before.
        appContext = getApplicationContext();
        patientArrayList = new ArrayList<>();
        patientSearchResultArrayList = new ArrayList<>();
        contactArrayList = new ArrayList<>();
        contactGroupArrayList = new ArrayList<>();
        familyMembersArray = new ArrayList<>();

    }

    public void clearContactList() {
        // Must run before the next insertToContactList, which appends, or old and new contacts
        // would both be kept.
        contactArrayList = new ArrayList<>();

    }

    public void insertToContactList(ArrayList<Contact> contactArrayList) {

        this.contactArrayList.addAll(contactArrayList);
    }

    public ArrayList<Contact> getContactList() {
        // ArrayList.clone is shallow: callers can add or remove items without touching the stored
        // list, but the Contact objects themselves are shared.
        return (ArrayList<Contact>) contactArrayList.clone();
    }


    public void clearContactCategoryList() {
        contactGroupArrayList = new ArrayList<>();

    }

    /**
     * Wraps the given groups with an ALL entry (empty group id) first and a SCHEDULED entry last.
     * For example, groups A and B give ALL, A, B, SCHEDULED. Calling again without
     * clearContactCategoryList first gives ALL, A, B, SCHEDULED, ALL, A, B, SCHEDULED.
     */
    public void insertToContactCategoryList(ArrayList<Contact> contactGroupArrayList) {

        Contact all = new Contact();
        all.setGroupId("");
        all.setGroupName("ALL");
        this.contactGroupArrayList.add(all);
        this.contactGroupArrayList.addAll(contactGroupArrayList);
        Contact scheduled = new Contact();
        scheduled.setGroupId("scheduled");
        scheduled.setGroupName("SCHEDULED");
        this.contactGroupArrayList.add(scheduled);
    }

    public ArrayList<Contact> getContactCategoryList() {
        return (ArrayList<Contact>) contactGroupArrayList.clone();
    }


    public CallEvent getCallEvent() {
        return callEvent;
    }

    public void setCallEvent(CallEvent callEvent) {
        this.callEvent = callEvent;
    }


    /**
     * Appends, so repeated calls accumulate entries, including duplicates.
     */
    public void insertToPatientList(ArrayList<Patient> patientArrayList) {
        this.patientArrayList.addAll(patientArrayList);
    }

    public ArrayList<Patient> getPatientList() {
        return (ArrayList<Patient>) patientArrayList.clone();
    }

    public void clearSearchPatientList() {
        patientSearchResultArrayList = new ArrayList<>();
    }

    /**
     * Unlike the patient list, this replaces the previous results, so each search holds only its
     * own hits.
     */
    public void insertToSearchPatientList(ArrayList<Patient> patientArrayList) {
        this.patientSearchResultArrayList.clear();
        this.patientSearchResultArrayList.addAll(patientArrayList);
    }

    public ArrayList<Patient> getPatientSearchList() {
        return (ArrayList<Patient>) patientSearchResultArrayList.clone();
    }

    public void insertToFamilyList(ArrayList<Family> familyMembersArray) {
        this.familyMembersArray.addAll(familyMembersArray);
    }

    public ArrayList<Family> getFamilyMembersList() {
        return (ArrayList<Family>) familyMembersArray.clone();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
