package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.BMIResponse;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.VitalsView;

import java.util.HashMap;

/**
 * Presenter for the session patient's vitals: the height and weight readings the BMI calculator
 * starts from, and the unit conversion it uses. Results and errors go to VitalsView.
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

    private VitalsView vitalsView;

    public VitalsPresenter(VitalsView vitalsView) {
        this.vitalsView = vitalsView;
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
