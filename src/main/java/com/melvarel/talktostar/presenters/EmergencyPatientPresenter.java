/*
 * Loads the nationality list and creates an emergency patient for an EmergencyPatientView. Errors
 * from either call go to showErrorMessage.
 */
package com.melvarel.talktostar.presenters;

import com.melvarel.talktostar.models.Country;
import com.melvarel.talktostar.models.EmergencyPatient;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.EmergencyPatientView;

import java.util.HashMap;

public class EmergencyPatientPresenter {

    private EmergencyPatientView emergencyPatientView;

    public EmergencyPatientPresenter(EmergencyPatientView emergencyPatientView) {
        this.emergencyPatientView = emergencyPatientView;
    }

    public void  fetchCountryList(){
        DataManager.getDataManager().fetchCountryList(new RetrofitCallback<Country>() {
            @Override
            public void onSuccess(Country country) {
                // The spinner presets inside the Country response become the view's nationality
                // choices.
                emergencyPatientView.onFetchNationalList(country.getSpinnerPresets());
            }

            @Override
            public void onError(String message) {
                emergencyPatientView.showErrorMessage(message);
            }
        });
    }


    /**
     * The caller supplies every field of the new patient. On success only the created patient's id
     * is passed on, not the whole EmergencyPatient.
     */
    public void createEmergencyPatient(HashMap<String,String> hashMap){

        DataManager.getDataManager().createEmergencyPatient(hashMap, new RetrofitCallback<EmergencyPatient>() {
            @Override
            public void onSuccess(EmergencyPatient emergencyPatient) {
                emergencyPatientView.onCreatePatientSuccess(emergencyPatient.getPatientId());
            }

            @Override
            public void onError(String message) {
                emergencyPatientView.showErrorMessage(message);
            }
        });
    }
}
