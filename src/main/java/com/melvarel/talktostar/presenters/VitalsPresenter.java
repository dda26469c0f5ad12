package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.BMIResponse;
import com.melvarel.talktostar.models.VitalResponse;
import com.melvarel.talktostar.models.VitalType;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.VitalsView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presenter for the session patient's vitals: the latest reading of each vital, a vital's stored
 * reading, adding a reading, the height and weight readings the BMI calculator starts from, and the
 * unit conversion it uses. Results and errors go to VitalsView.
 */
public class VitalsPresenter {

    /**
     * How many centimetres (lengths) or kilograms (weights) one of each unit is. The keys are the
     * vital types' convert_unit values.
     */
    private static final HashMap<String, Double> UNIT_FACTORS = new HashMap<>();

    static {
        UNIT_FACTORS.put("cm", 1.0);
        UNIT_FACTORS.put("in", 2.54);
        UNIT_FACTORS.put("kg", 1.0);
        UNIT_FACTORS.put("lb", 0.45359237);
    }

    /**
     * The keys addPatientVitals takes per vital id (as VitalRecyclerAdapter names them); a pressure
     * ("5") is sent as "systolic/diastolic".
     */
    private static final HashMap<String, String> VITAL_KEYS = new HashMap<>();

    static {
        VITAL_KEYS.put("2", "weight");
        VITAL_KEYS.put("4", "height");
        VITAL_KEYS.put("7", "pulse");
        VITAL_KEYS.put("8", "respiration");
        VITAL_KEYS.put("9", "temparature");
        VITAL_KEYS.put("12", "spo2");
        VITAL_KEYS.put("30", "glucose");
    }

    private VitalsView vitalsView;

    public VitalsPresenter(VitalsView vitalsView) {
        this.vitalsView = vitalsView;
    }

    /**
     * Fetches the latest reading of each vital id in turn (fetchVital answers one vital) and hands
     * the whole list to onfetchMasterVitals; the first error stops it.
     */
    public void fetchVital(ArrayList<String> vitalIds, ArrayList<VitalResponse> fetched) {
        if (fetched.size() == vitalIds.size()) {
            vitalsView.onfetchMasterVitals(fetched);
            return;
        }
        HashMap<String, String> params = patientParams();
        params.put("vital_id", vitalIds.get(fetched.size()));
        DataManager.getDataManager().fetchVital(params, new RetrofitCallback<VitalResponse>() {
            @Override
            public void onSuccess(VitalResponse vital) {
                fetched.add(vital);
                fetchVital(vitalIds, fetched);
            }

            @Override
            public void onError(String message) {
                vitalsView.onVitalsError(message);
            }
        });
    }

    /**
     * The vital's unit with its stored reading; scrollIndex is the list row it was asked for.
     */
    public void getRelatedVitals(String vitalId, int scrollIndex) {
        HashMap<String, String> params = patientParams();
        params.put("vital_id", vitalId);
        DataManager.getDataManager().getRelatedVitals(params, new RetrofitCallback<VitalType>() {
            @Override
            public void onSuccess(VitalType vitalType) {
                ArrayList<VitalType> vitals = new ArrayList<>();
                vitals.add(vitalType);
                vitalsView.onfetchRelatedVitals(vitals, scrollIndex);
            }

            @Override
            public void onError(String message) {
                vitalsView.onVitalsError(message);
            }
        });
    }

    /**
     * Adds a reading of the vital, taken now, as vital_details {key: {value, time}}.
     */
    public void addPatientVitals(String vitalId, String value) {
        JSONObject details = new JSONObject();
        String[] pressure = value.split("/");
        try {
            if (vitalId.equals("5")) {
                details.put("systolic", reading(pressure[0]));
                details.put("diastolic", reading(pressure.length > 1 ? pressure[1] : ""));
            } else {
                details.put(VITAL_KEYS.get(vitalId), reading(value));
            }
        } catch (JSONException e) {
            vitalsView.showVitalErrorMessage(e.getMessage());
            return;
        }
        HashMap<String, String> params = patientParams();
        params.put("event", "add");
        params.put("vital_details", details.toString());
        DataManager.getDataManager().addPatientVitals(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                vitalsView.onVitalUploadSuccess(message, false);
            }

            @Override
            public void onError(String message) {
                vitalsView.showVitalErrorMessage(message);
            }
        });
    }

    private JSONObject reading(String value) throws JSONException {
        return new JSONObject().put("value", value.trim()).put("time", Utils.fetchCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
    }

    private HashMap<String, String> patientParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("patient_id", Session.getPatientId());
        return params;
    }

    /**
     * Fetches the stored height and weight, each with its units, for the session patient and
     * visit. The reply's patient_vitals list goes to onFetchVitalForBMI.
     */
    public void fetchVitalsForBMI() {
        DataManager.getDataManager().fetchVitalsForBMI(Session.getPatientId(), Session.getEncounterId(), new RetrofitCallback<BMIResponse>() {
            @Override
            public void onSuccess(BMIResponse bmiResponse) {
                vitalsView.onFetchVitalForBMI(bmiResponse.getBmiResponses());
            }

            @Override
            public void onError(String message) {
                vitalsView.onVitalsError(message);
            }
        });
    }

    /**
     * Converts a value between two length units or two weight units ("cm", "in", "kg", "lb") and
     * rounds it to two places, e.g. ("in", "cm", "68") gives 172.72. A missing value gives 0,
     * which the BMI calculator takes as "no height".
     */
    public static double convertUnit(String fromUnit, String toUnit, String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        double converted = Double.parseDouble(value);
        if (!fromUnit.equals(toUnit)) {
            converted = converted * UNIT_FACTORS.get(fromUnit) / UNIT_FACTORS.get(toUnit);
        }
        return Utils.roundDouble(converted, 2);
    }
}
