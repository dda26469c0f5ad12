/*
 * Loads a patient's intake record, shows it in an editable form and sends the edited form back
 * through InTakeFormPresenter, which answers through the InTakeFormView callbacks. Setup binds the
 * views and requests the record. When the record arrives, it is kept in patientInformation, the
 * fields are filled and the relationship and country lists are requested. Location lists load as a
 * chain: a chosen country with an id requests its states, and a chosen state requests its cities.
 * Each list gets a placeholder at index 0 and preselects the stored id. On save, the fields and
 * the selected* ids become one JSON string, and a "save" success reloads the record and notifies
 * the caller's callback.
 */
package com.melvarel.talktostar.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.CustomSpinnerAdapter;
import com.melvarel.talktostar.models.City;
import com.melvarel.talktostar.models.Country;
import com.melvarel.talktostar.models.IntakePatientInformation;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.models.RelationShip;
import com.melvarel.talktostar.models.State;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter reports results back through the InTakeFormView methods overridden here, so the
 * fragment is both the request sender and the receiver of each response.
 */
public class SubPatientInformationFragment extends BaseFragment implements InTakeFormView {

    private EditText edtTextMrn;
    private EditText edtTextFirstName;
    private EditText edtTextMiddleName;
    private EditText edtTextLastName;
    private EditText edtAge;
    private EditText editMonths;
    private EditText editDriverLicenseNumber;
    private EditText editSS;
    private EditText edtTextAddress;
    private EditText edtZip;
    private EditText edtAlternativePhone;
    private EditText edtCellPhone;
    private EditText edtTextEmail;
    private TextView countryName;
    private TextView stateName;
    private TextView cityName;
    private EditText edtEmergencyContact;
    private EditText edtEmergencyPhoneNumber;
    private EditText edtReferringPhysician;
    private EditText edtReferringPhysicianPhone;
    private EditText edtReferringPhysicianAddress;
    private EditText edtPrimaryCarePhysician;
    private EditText edtPrimaryCarePhysicianPhone;
    private EditText edtTxtDob;
    private RadioGroup radioGroupGender;
    private RadioButton radioBtnMale;
    private RadioButton radioBtnFeMale;
    private EditText edtPrimaryCarePhysicianAddress;
    private EditText edtReferringPhysicianFax;
    private EditText edtPreferredPharmacy;
    private EditText edtPreferredPharmacyPhone;
    private EditText edtPreferredPharmacyAddress;
    private Spinner spinnerCountry;
    private Spinner spinnerState;
    private Spinner spinnerCity;
    private Spinner spinnerRelationShip;

    /**
     * These start as empty instances so savePatientIntakeInformation can read their ids before any
     * spinner reports a selection. setData overwrites the country, state and city ones with stored
     * values, and the spinner listeners replace them with list entries.
     */
    private Country selectedCountry = new Country();
    private RelationShip selectedRelationShip = new RelationShip();
    private State selectedState = new State();
    private City selectedCity = new City();
    private InTakeFormPresenter inTakeFormPresenter;
    /**
     * Assigned in onFetchIntakeForm. The relationship, country, state and city setters read the
     * stored ids from it, so they must run only after that response has arrived.
     */
    private PatientIntakeResponse patientInformation;
    private IntakePatientInformation intakePatientInformation;

    /**
     * The date picker's current day, with month zero-based as DatePickerDialog expects. They are
     * refreshed from the DOB field on each tap and overwritten when a date is set.
     */
    int year;
    int month;
    int day;
    /**
     * Set by savePatientIntakeInformation before the request goes out, and called from showSuccess
     * once the save is confirmed.
     */
    IntakeSubFormCallback intakeSubFormCall;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_patient_information;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before fetchPatientIntakeInformation runs, because that call
        // sends its request through it.
        inTakeFormPresenter = new InTakeFormPresenter(this);
        // Views are bound before the fetch, because the fetch response writes into them through
        // setData.
        initControls();
        fetchPatientIntakeInformation();
    }

    private void initControls() {
        // getView() returns the view just created, since this is only called from onViewCreated.
        edtTextMrn = getView().findViewById(R.id.edtTextMrn);
        edtTextFirstName = getView().findViewById(R.id.edtTextFirstName);
        edtTextMiddleName = getView().findViewById(R.id.edtTextMiddleName);
        edtTextLastName = getView().findViewById(R.id.edtTextLastName);
        edtAge = getView().findViewById(R.id.edtAge);
        editMonths = getView().findViewById(R.id.editMonths);
        editDriverLicenseNumber = getView().findViewById(R.id.editDriverLicenseNumber);
        editSS = getView().findViewById(R.id.editSS);
        edtTextAddress = getView().findViewById(R.id.edtTextAddress);
        edtZip = getView().findViewById(R.id.edtZip);
        edtAlternativePhone = getView().findViewById(R.id.edtAlternativePhone);
        edtCellPhone = getView().findViewById(R.id.edtCellPhone);
        edtTextEmail = getView().findViewById(R.id.edtTextEmail);
        edtEmergencyContact = getView().findViewById(R.id.edtEmergencyContact);
        edtEmergencyPhoneNumber = getView().findViewById(R.id.edtEmergencyPhoneNumber);
        edtReferringPhysician = getView().findViewById(R.id.edtReferringPhysician);
        edtReferringPhysicianPhone = getView().findViewById(R.id.edtReferringPhysicianPhone);
        edtReferringPhysicianAddress = getView().findViewById(R.id.edtReferringPhysicianAddress);
        edtPrimaryCarePhysician = getView().findViewById(R.id.edtPrimaryCarePhysician);
        edtPrimaryCarePhysicianPhone = getView().findViewById(R.id.edtPrimaryCarePhysicianPhone);
        edtPrimaryCarePhysicianAddress = getView().findViewById(R.id.edtPrimaryCarePhysicianAddress);
        edtReferringPhysicianFax = getView().findViewById(R.id.edtReferringPhysicianFax);
        edtPreferredPharmacy = getView().findViewById(R.id.edtPreferredPharmacy);
        edtPreferredPharmacyPhone = getView().findViewById(R.id.edtPreferredPharmacyPhone);
        edtPreferredPharmacyAddress = getView().findViewById(R.id.edtPreferredPharmacyAddress);
        edtTxtDob = getView().findViewById(R.id.edtTxtDob);
        radioGroupGender = getView().findViewById(R.id.radioGroupGender);
        radioBtnMale = getView().findViewById(R.id.radioBtnMale);
        radioBtnFeMale = getView().findViewById(R.id.radioBtnFeMale);
        spinnerCountry = getView().findViewById(R.id.spinnerCountry);
        spinnerState = getView().findViewById(R.id.spinnerState);
        spinnerCity = getView().findViewById(R.id.spinnerCity);
        spinnerRelationShip = getView().findViewById(R.id.spinnerRelationShip);

        // Only the DOB field gets the picker listener, and the listener below handles only that
        // field's resource name.
        edtTxtDob.setOnClickListener(onDatePickerTapped);

    }

    /**
     * Called from onFetchIntakeForm after patientInformation is stored, because the response
     * handler needs it to preselect the stored relationship and country.
     */
    private void fetchRelationAndCountryList() {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", Session.getUserId());
        inTakeFormPresenter.fetchRelationAndCountryList(param);
    }

    @Override
    public void onIntakeRelationAndCountry(PatientIntakeResponse intakeResponse) {
        // A response that arrives after the fragment has lost its activity is dropped, which also
        // skips the spinner setup. The cast assumes the host is a BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoading();
            setRelationhipCountry(intakeResponse);
        }
    }

    /**
     * Returns 0 when no id matches or the list is empty. Index 0 is the placeholder inserted
     * before this is called, so an unknown stored id shows the prompt. The placeholder has no id,
     * hence the null-safe compare, here and for states and cities.
     */
    private int getSelectedCountryPosition(ArrayList<Country> countryList, String countryId) {
        int selected_position = 0;
        for (int i = 0; i < countryList.size(); i++) {
            if (TextUtils.equals(countryList.get(i).getId(), countryId)) {
                selected_position = i;
                break;
            }
        }
        return selected_position;
    }

    private int getSelectedStatePosition(ArrayList<State> stateList, String stateId) {
        int selected_position = 0;
        for (int i = 0; i < stateList.size(); i++) {
            if (TextUtils.equals(stateList.get(i).getId(), stateId)) {
                selected_position = i;
                break;
            }
        }
        return selected_position;
    }

    private int getSelectedCityPosition(ArrayList<City> cityList, String cityId) {
        int selected_position = 0;
        for (int i = 0; i < cityList.size(); i++) {
            if (TextUtils.equals(cityList.get(i).getId(), cityId)) {
                selected_position = i;
                break;
            }
        }
        return selected_position;
    }

    /**
     * Unlike the id-based lookups, this matches the stored emergency-contact relationship against
     * each entry's name. The placeholder's name is set before this runs, so entry 0 does not
     * throw. Example: for the list [Select Relationship, Spouse, Parent] and a stored "Parent",
     * the result is 2.
     */
    private int getSelectedRelationShipPosition(ArrayList<RelationShip> relationShipList, String relationShipId) {
        int selected_position = 0;
        for (int i = 0; i < relationShipList.size(); i++) {
            if (relationShipList.get(i).getName().equals(relationShipId)) {
                selected_position = i;
                break;
            }
        }
        return selected_position;
    }

    private void setRelationhipCountry(PatientIntakeResponse intakeResponse) {
        RelationShip relationShip = new RelationShip();
        relationShip.setName("Select Relationship");
        // The placeholder is inserted into the response's own list, and the adapter and the
        // listener below index that same list, so spinner positions and list positions stay
        // aligned.
        intakeResponse.getRelationShips().add(0, relationShip);

        CustomSpinnerAdapter relationShipAdapter = new CustomSpinnerAdapter<RelationShip>(getActivity(), intakeResponse.getRelationShips());
        spinnerRelationShip.setAdapter(relationShipAdapter);
        // The selection is made before the listener is attached, and it reads the stored
        // relationship from patientInformation.
        spinnerRelationShip.setSelection(getSelectedRelationShipPosition(intakeResponse.getRelationShips(), patientInformation.getIntakePatientInformation().getEmergencyContactRelationship()));
        spinnerRelationShip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the placeholder stores an entry with no id, which
                // savePatientIntakeInformation sends as an empty string.
                selectedRelationShip = intakeResponse.getRelationShips().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Country country = new Country();
        country.setName("Select Country");
        intakeResponse.getCountryList().add(0, country);

        CustomSpinnerAdapter countryAdapter = new CustomSpinnerAdapter<Country>(getActivity(), intakeResponse.getCountryList());
        spinnerCountry.setAdapter(countryAdapter);
        // The stored country is preselected. An unknown or empty stored id leaves the "Select
        // Country" prompt at index 0.
        spinnerCountry.setSelection(getSelectedCountryPosition(intakeResponse.getCountryList(), patientInformation.getIntakePatientInformation().getCountryId()));

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountry = intakeResponse.getCountryList().get(position);
                spinnerCountry.setSelection(position, true);
                // The placeholder has no id, so choosing it requests no states, and whatever state
                // list was loaded before stays in the spinner.
                if (!TextUtils.isEmpty(selectedCountry.getId()))
                    fetchStateList(selectedCountry.getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The state request carries the user id and the chosen country id. Its answer comes back in
     * onIntakeStateList, or in showError on failure.
     */
    private void fetchStateList(String countryId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", Session.getUserId());
        param.put("country_id", countryId);

        inTakeFormPresenter.fetchStateList(param);
    }

    @Override
    public void onIntakeStateList(PatientIntakeResponse intakeResponse) {
        // isAdded() guards against a late response after the fragment has been removed. Without
        // it, getActivity() could be null in the cast below.
        if (!isAdded())
            return;

        ((BaseActivity) getActivity()).hideLoading();
        setStateList(intakeResponse);

    }

    private void setStateList(PatientIntakeResponse intakeResponse) {
        State state = new State();
        state.setName("Select State");
        // The state list is rebuilt for each country fetch, and each rebuild gets its own
        // placeholder at index 0.
        intakeResponse.getStateList().add(0, state);

        CustomSpinnerAdapter stateAdapter = new CustomSpinnerAdapter<State>(getActivity(), intakeResponse.getStateList());
        spinnerState.setAdapter(stateAdapter);
        // The stored state id from the record is preselected even after the user picks another
        // country. If that id is not in the new list, the lookup returns 0 and the prompt shows.
        // Example: a stored state that belongs to country A, after switching to country B, selects
        // index 0.
        spinnerState.setSelection(getSelectedStatePosition(intakeResponse.getStateList(), patientInformation.getIntakePatientInformation().getStateId()));
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedState = intakeResponse.getStateList().get(position);
                // As with countries, a real state with an id triggers the city fetch and the
                // placeholder does not.
                if (!TextUtils.isEmpty(selectedState.getId()))
                    fetchCityList(selectedState.getId());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * The city request carries the user id and the chosen state id. Its answer arrives in
     * onIntakeCityList.
     */
    private void fetchCityList(String stateId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", Session.getUserId());
        param.put("state_id", stateId);

        inTakeFormPresenter.fetchCityList(param);
    }

    @Override
    public void onIntakeCityList(PatientIntakeResponse intakeResponse) {
        if (!isAdded())
            return;

        ((BaseActivity) getActivity()).hideLoading();
        setCityList(intakeResponse);

    }

    /**
     * This is the failure path for every presenter request in this fragment. It clears the loader
     * shown by a fetch or save and shows the message.
     */
    @Override
    public void showError(String message) {
        if (!isAdded()) return;

        ((BaseActivity) getActivity()).hideLoading();
        showToast(message);
    }

    private void setCityList(PatientIntakeResponse intakeResponse) {
        City city = new City();
        city.setName("Select City");
        intakeResponse.getCityList().add(0, city);

        CustomSpinnerAdapter cityAdapter = new CustomSpinnerAdapter<City>(getActivity(), intakeResponse.getCityList());
        spinnerCity.setAdapter(cityAdapter);
        // The stored city id is preselected, and index 0 is used when the id is not in the loaded
        // list.
        spinnerCity.setSelection(getSelectedCityPosition(intakeResponse.getCityList(), patientInformation.getIntakePatientInformation().getCityId()));
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Like the other spinners, picking the placeholder leaves selectedCity without an
                // id, so the save sends an empty city.
                selectedCity = intakeResponse.getCityList().get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Copies the stored record into the form. It runs after fetchRelationAndCountryList has only
     * sent its request, so the spinners are filled later by their own responses.
     */
    private void setData(IntakePatientInformation intakePatientInformation) {
        edtTextMrn.setText(intakePatientInformation.getMrn());
        edtTextFirstName.setText(intakePatientInformation.getPatientName());
        edtTextMiddleName.setText(intakePatientInformation.getMiddleName());
        edtTextLastName.setText(intakePatientInformation.getLastName());
        edtAge.setText(intakePatientInformation.getAge());
        editMonths.setText(intakePatientInformation.getAgeMonths());
        edtTxtDob.setText(intakePatientInformation.getDob());
        editDriverLicenseNumber.setText(intakePatientInformation.getDrivers_license_no());
        editSS.setText(intakePatientInformation.getSsn());
        edtTextAddress.setText(intakePatientInformation.getAddress());
        edtZip.setText(intakePatientInformation.getZip());
        edtAlternativePhone.setText(intakePatientInformation.getHomePhone());
        edtCellPhone.setText(intakePatientInformation.getCellPhone());
        edtTextEmail.setText(intakePatientInformation.getEmail());
        edtEmergencyContact.setText(intakePatientInformation.getEmergencyContact());
        edtEmergencyPhoneNumber.setText(intakePatientInformation.getEmergencyPhoneNumber());
        edtReferringPhysician.setText(intakePatientInformation.getReferringPhysician());
        edtReferringPhysicianPhone.setText(intakePatientInformation.getReferringPhysicianPhone());
        edtReferringPhysicianAddress.setText(intakePatientInformation.getReferringPhysicianAddress());
        edtReferringPhysicianFax.setText(intakePatientInformation.getReferringPhysicianFax());
        edtPrimaryCarePhysician.setText(intakePatientInformation.getPrimaryCarePhysician());
        edtPrimaryCarePhysicianPhone.setText(intakePatientInformation.getPrimaryCarePhysicianPhone());
        edtPrimaryCarePhysicianAddress.setText(intakePatientInformation.getPrimaryCarePhysicianAddress());
        edtPreferredPharmacy.setText(intakePatientInformation.getPreferredPharmacy());
        edtPreferredPharmacyPhone.setText(intakePatientInformation.getPreferredPharmacyPhone());
        edtPreferredPharmacyAddress.setText(intakePatientInformation.getPreferredPharmacyAddress());

        // The selected country, state and city objects are updated in place with the stored ids,
        // so a save made before the spinners report still sends the stored location.
        // selectedRelationShip is not seeded here and changes only through its spinner listener.
        selectedCountry.setId(intakePatientInformation.getCountryId());
        selectedCountry.setName(intakePatientInformation.getCountryName());

        selectedState.setId(intakePatientInformation.getStateId());
        selectedState.setName(intakePatientInformation.getStateName());

        selectedCity.setId(intakePatientInformation.getCityId());
        selectedCity.setName(intakePatientInformation.getCityName());


        // The empty check matters because a switch on a null String throws NullPointerException.
        // Codes other than "1" and "2" leave both radio buttons as they were.
        if (!TextUtils.isEmpty(intakePatientInformation.getGender()))
            switch (intakePatientInformation.getGender()) {
                case "1":
                    radioBtnMale.setChecked(true);
                    break;
                case "2":
                    radioBtnFeMale.setChecked(true);
                    break;

            }
    }

    private void fetchPatientIntakeInformation() {
        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", Session.getUserId());
        param.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchPatientInformation(param);
    }

    /**
     * The caller's callback is kept for showSuccess. The form is serialized as-is, with no field
     * validation before the request is sent.
     */
    public void savePatientIntakeInformation(IntakeSubFormCallback intakeSubForm) {
        this.intakeSubFormCall = intakeSubForm;

        ((BaseActivity) getActivity()).showLoading(getParentFragment().getActivity(), getResources().getString(R.string.msg_please_wait));

        JSONObject json = new JSONObject();
        try {
            json.put("first_name", edtTextFirstName.getText().toString().trim());
            json.put("middle_name", edtTextMiddleName.getText().toString().trim());
            json.put("last_name", edtTextLastName.getText().toString().trim());
            json.put("age", edtAge.getText().toString().trim());
            json.put("dobmonth", editMonths.getText().toString().trim());
            json.put("dob", edtTxtDob.getText().toString().trim());
            // This is the inverse of the gender codes in setData. With no radio button checked,
            // gender is sent as an empty string.
            String gender = "";
            switch (radioGroupGender.getCheckedRadioButtonId()) {
                case R.id.radioBtnMale:
                    gender = "1";
                    break;
                case R.id.radioBtnFeMale:
                    gender = "2";
                    break;
            }
            json.put("gender", gender);
            // Null ids are turned into "" because JSONObject.put with a null value removes the
            // key, and this way each location key is always present.
            json.put("patient_city", TextUtils.isEmpty(selectedCity.getId()) ? "" : selectedCity.getId());
            json.put("state", TextUtils.isEmpty(selectedState.getId()) ? "" : selectedState.getId());
            json.put("country", TextUtils.isEmpty(selectedCountry.getId()) ? "" : selectedCountry.getId());
            json.put("emergency_contact_person_relation", TextUtils.isEmpty(selectedRelationShip.getId()) ? "" : selectedRelationShip.getId());
            json.put("drivers_license_no", editDriverLicenseNumber.getText().toString().trim());
            json.put("ssn", editSS.getText().toString().trim());
            json.put("address", edtTextAddress.getText().toString().trim());
            json.put("zip", edtZip.getText().toString().trim());
            json.put("home_phone", edtAlternativePhone.getText().toString().trim());
            json.put("cell_phone", edtCellPhone.getText().toString().trim());
            json.put("email", edtTextEmail.getText().toString().trim());
            json.put("emergency_contactno", edtEmergencyContact.getText().toString().trim());
            json.put("phone_no1", edtEmergencyPhoneNumber.getText().toString().trim());
            json.put("ref_physician", edtReferringPhysician.getText().toString().trim());
            json.put("phone_no2", edtReferringPhysicianPhone.getText().toString().trim());
            json.put("address1", edtReferringPhysicianAddress.getText().toString().trim());
            json.put("fax", edtReferringPhysicianFax.getText().toString().trim());
            json.put("primary_physician", edtPrimaryCarePhysician.getText().toString().trim());
            json.put("phone_no3", edtPrimaryCarePhysicianPhone.getText().toString().trim());
            json.put("address2", edtPrimaryCarePhysicianAddress.getText().toString().trim());
            json.put("pref_pharmacy", edtPreferredPharmacy.getText().toString().trim());
            json.put("phone_no4", edtPreferredPharmacyPhone.getText().toString().trim());
            json.put("address3", edtPreferredPharmacyAddress.getText().toString().trim());

        } catch (JSONException e) {
            // If a put fails, the request is still sent with whatever keys were added before the
            // failure.
            e.printStackTrace();
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("patient_id", Session.getPatientId());
        // The whole form travels as one JSON string under patient_details, next to the session's
        // patient id.
        param.put("patient_details", json.toString());
        inTakeFormPresenter.saveIntakePatientInformation(param);
    }


    @Override
    public void showSuccess(String message, String action) {
        if (!isAdded()) return;

        ((BaseActivity) getActivity()).hideLoading();
        // Only the "save" action is handled. Any other action just hides the loader.
        if (action.contentEquals("save")) {
            showToast(message);
            // The record is re-fetched, which shows the loader again and refills the fields from
            // the server. That request is started before the callback is told the save succeeded.
            fetchPatientIntakeInformation();
            intakeSubFormCall.onSaved();
        }
    }


    @Override
    public void onFetchIntakeForm(PatientIntakeResponse patientIntakeInformation) {
        // The response is stored before anything else because the relationship, country, state and
        // city setters read stored ids from it. It is kept even when the activity is gone.
        this.patientInformation = patientIntakeInformation;
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoading();
            // The list request is sent before setData fills the fields. Both depend only on the
            // record just stored, so this order does not change the result.
            fetchRelationAndCountryList();
            setData(patientIntakeInformation.getIntakePatientInformation());
        }
    }


    View.OnClickListener onDatePickerTapped = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Parsing uses the session's date pattern and the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat(Session.getDateFormat());
            dateFormat.setTimeZone(TimeZone.getDefault());
            // The tapped view is identified by its resource entry name. Any name other than
            // "edtTxtDob" leaves date at the current time.
            String id = (v.getResources().getResourceEntryName(v.getId()));
            Date date = new Date();
            try {
                switch (id) {
                    case "edtTxtDob":
                        // The "select date" prompt is matched case-insensitively and maps to
                        // today, round-tripped through the session pattern. Field text that fails
                        // to parse leaves date as new Date(), the current moment, and only prints
                        // the stack trace.
                        if (edtTxtDob.getText().toString().toLowerCase().contentEquals("select date")) {
                            date = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));
                        } else
                            date = dateFormat.parse(edtTxtDob.getText().toString());
                        break;

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String month_name = (String) DateFormat.format("MM", date);
            String year_name = (String) DateFormat.format("yyyy", date);
            String day_name = (String) DateFormat.format("dd", date);

            year = Integer.valueOf(year_name);
            // DatePickerDialog months are zero-based, so a formatted "07" becomes 6.
            month = Integer.valueOf(month_name) - 1;
            day = Integer.valueOf(day_name);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // The picker's zero-based month is shifted back, and no zero padding is
                    // applied. Example: picking 5 March 1990 writes "3-5-1990".
                    edtTxtDob.setText((month + 1) + "-" + dayOfMonth + "-" + year);
                    // Age and months are recomputed from the picked date, and Utils receives the
                    // month zero-based as the picker reports it.
                    edtAge.setText(String.valueOf(Utils.getAge(year, month, dayOfMonth)));
                    editMonths.setText(Utils.getMonths(year, month, dayOfMonth));
                    SubPatientInformationFragment.this.year = year;
                    SubPatientInformationFragment.this.month = month;
                    SubPatientInformationFragment.this.day = dayOfMonth;
                }
            }, year, month, day);
            // Capping the picker at the current moment keeps a future birth date from being
            // chosen.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        }
    };

}
