/*
 * Lists patients delivered over a socket connection, with search and paging, and either returns a
 * tapped patient to the caller or opens that patient's history. onCreate connects if needed and
 * asks for the first page, and results arrive as broadcasts. The receiver reads the lists kept in
 * the app singleton and pushes them into the adapter. Scrolling to the bottom asks for the next
 * page of 10 while loading is false, up to the total count carried by the first patient in the
 * list. The result defaults to 20001 and becomes 20000 with the patient when a row is tapped and a
 * caller waits for a result.
 */
package com.melvarel.talktostar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.PatientAdapter;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.utilities.OnSingleClickListener;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientSelectionActivity extends BaseActivity {
  private TextView noPatientAvailable,searchBar;
  private RecyclerView recyclerView;
  private PatientAdapter patientAdapter;
  /**
   * The list the adapter is drawing; a tap position indexes into it, so it must be the list last
   * passed to the adapter.
   */
  private ArrayList<Patient> patientArray;
  /**
   * Latest full list from the app singleton; patientArray is a shallow clone of it, so replacing
   * the displayed list leaves this one alone.
   */
  private ArrayList<Patient> masterPatientArray;
  private ImageView skipButton;
  private FloatingActionButton fabAddPatient;
  /**
   * Server offset of the last page asked for, moved in steps of 10.
   */
  private int offset = 0;
  /**
   * Blocks further page requests until a CARE_POINT_EVENT_REFRESH broadcast clears it.
   */
  private boolean loading=false;
  private int totalCount= 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_patient_selection);
    setToolBar(getResources().getString(R.string.emergency_patient_list));
    setNavigationDrawer();
    initControls();
    initConnectionStatusViews();
    setupAdapter();
    // Back to EmergencyActivity without a patient.
    setResult(20001);
    if (!SocketConnection.isConnected())
      SocketConnection.connect();
    // First page: empty search text at offset "0".
    SocketConnection.fetchPatientList("",true,"0");
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered in onResume and removed in onPause, separate from the socket receiver handled in
    // onStart and onStop.
    registerReceiver(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    unRegisterConnectionReceiver(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // A new receiver is built on every start and removed in onStop, so broadcasts are only handled
    // while the activity is visible.
    registerReceiver();
  }

  @Override
  protected void onStop() {
    super.onStop();
    unregisterReceiver(mReceiver);
  }

  private void initControls() {
    recyclerView = findViewById(R.id.recycler_view);
    noPatientAvailable = findViewById(R.id.noPatientAvailable);
    searchBar = findViewById(R.id.searchBar);
    skipButton = findViewById(R.id.skipButton);
    fabAddPatient = findViewById(R.id.fabAddPatient);
    fabAddPatient.hide();
    fabAddPatient.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(PatientSelectionActivity.this,PatientDetailsAddActivity.class));
      }
    });
    searchBar.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Each edit restarts paging at offset 0 and sets loading, which the search-completed
        // branch does not clear; only a refresh broadcast reopens paging.
        loading=true;
        offset = 0;
        SocketConnection.fetchPatientList(s.toString(),true,"0");
      }
    });
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = ((LinearLayoutManager)recyclerView.getLayoutManager()).getChildCount();
        int totalItemCount = ((LinearLayoutManager)recyclerView.getLayoutManager()).getItemCount();
        int pastVisibleItems = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // Only downward scrolls that reach the last item page, e.g. first visible item 5 with 5
        // children and 10 items gives 10 >= 10.
        if (dy > 0) {
          if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
            if(!loading){
              // The offset is raised before the bound check, so with a total of 25 requests go out
              // at 10 and 20, and later scrolls keep adding 10 without sending anything.
              offset = offset + 10;
              // The total arrives as a string on the first patient of the singleton's list and is
              // parsed here on each page attempt.
              if(offset < Integer.parseInt(TiaPerpheralApp.getInstance().getPatientList().get(0).getTotalCount())) {
                loading = true;
                SocketConnection.fetchPatientList("",false,String.valueOf(offset));
              }
            }
          }
        }
      }
    });
    // Skipping goes to the call confirmation screen with an empty patient id and the emergency
    // flags set.
    skipButton.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View view) {
        Utils.hideSoftKeyboard(PatientSelectionActivity.this);
        Intent intent = new Intent(PatientSelectionActivity.this, CallConfirmationActivity.class);
        intent.putExtra("isInitiater", true);
        intent.putExtra("callFromEmergency", true);
        intent.putExtra("patientId", "");
        startActivity(intent);
      }
    });
  }

  private BroadcastReceiver mReceiver;
  //Broadcast receiver

  private void registerReceiver() {
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {

          case SocketService.CARE_POINT_EVENT_REFRESH:

            loading=false;
            // A refresh replaces both lists, and the display gets a clone so searches can swap it
            // out without touching the master.
            masterPatientArray = TiaPerpheralApp.getInstance().getPatientList();
            patientArray = (ArrayList <Patient>) masterPatientArray.clone();
            updatePatientlist();
            break;

          case SocketService.PATIENT_SEARCH_COMPLETED:
            // Search results replace only the displayed list, so masterPatientArray still holds
            // the last full list.
            patientArray = TiaPerpheralApp.getInstance().getPatientSearchList();
            if (patientArray.size() == 0) {
              Toast.makeText(PatientSelectionActivity.this, "No data available", Toast.LENGTH_SHORT).show();
            }
            updatePatientlist();
            break;
        }
      }
    };
    IntentFilter filter = new IntentFilter(SocketService.CARE_POINT_EVENT_REFRESH);
    filter.addAction(SocketService.PATIENT_SEARCH_COMPLETED);
    registerReceiver(mReceiver, filter);
  }
  /**
   * An empty string returns the master list itself; otherwise a patient is kept when its FIN, MRN
   * or first name contains the text as a case-sensitive substring, e.g. "12" matches MRN "A123".
   */
  private ArrayList<Patient> filterPatientList(final String searchString) {
    if (searchString.isEmpty()) {
      return masterPatientArray;
    }

    return (ArrayList <Patient>) Utils.filter(masterPatientArray, new Utils.Predicate <Patient>() {
      @Override
      public boolean apply(Patient type) {
        return type.getFin().contains(searchString) || type.getMrn().contains(searchString) || type.getfName().contains(searchString) ;
      }
    });
  }

  private void setupAdapter() {
    masterPatientArray = TiaPerpheralApp.getInstance().getPatientList();
    patientArray = (ArrayList <Patient>) masterPatientArray.clone();
    noPatientAvailable.setVisibility(patientArray.size() > 0 ? View.GONE : View.VISIBLE);
    patientAdapter = new PatientAdapter(patientArray, new PatientAdapter.ClickListener() {
      @Override
      public void onItemTapped(int position) {
        // Started for a result (EmergencyActivity): the tapped patient goes back to it.
        if (getCallingActivity() != null) {
          // 20000 plus the patient replaces the 20001 set in onCreate, so the caller can tell a
          // choice from a plain exit.
          setResult(20000, new Intent().putExtra("patient", patientArray.get(position)));
          finish();
          return;
        }
        // The session id is set before opening the history screen, and CLEAR_TOP reuses an
        // instance of that screen already in the stack.
        Session.setPatientId(patientArray.get(position).getId());
        Intent intent = new Intent(PatientSelectionActivity.this, PatientHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("emergency_patient", patientArray.get(position));
        startActivity(intent);
      }

      @Override
      public void onEditTapped(int position) {

        Intent intent = new Intent(PatientSelectionActivity.this, PatientDetailsAddActivity.class);
        intent.putExtra("patient_details", patientArray.get(position));
        startActivity(intent);

      }
    });
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(patientAdapter);
  }
  private void updatePatientlist() {
    noPatientAvailable.setVisibility(patientArray.size() > 0 ? View.GONE : View.VISIBLE);
    // The adapter is handed the current list first, so positions in later taps line up with
    // patientArray.
    patientAdapter.update(patientArray);
    patientAdapter.notifyDataSetChanged();
  }

  public void onSearchButtonTapped(View v) {
    // Trims the text and refuses to search on blank input, unlike the text watcher, which searches
    // on every edit.
    if (!searchBar.getText().toString().trim().isEmpty()) {
      SocketConnection.fetchPatientList(searchBar.getText().toString().trim(),true,"0");
    } else {
      Toast.makeText(this, getString(R.string.please_type_keyword_to_search), Toast.LENGTH_SHORT).show();
    }
  }

  public void onBackButtonTapped(View v) {
    Utils.hideSoftKeyboard(PatientSelectionActivity.this);
    finish();
  }
}
