/*
 * Shows a dialog that works out a body mass index from a height and a weight, converting both
 * through VitalsPresenter.convertUnit. The presenter is created with this fragment as its view,
 * and its result arrives in onFetchVitalForBMI. That method fills both spinners from the two vital
 * groups and picks the default unit and value for each. Spinner selections and text watchers then
 * keep four shared fields up to date: the current "from" unit and the edited value for height and
 * for weight. calculateBMI reads those fields, once when data arrives and again on each button
 * press, and passes the result to the OnBMIcalculateEvent callback.
 */
package com.melvarel.talktostar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.BMIResponse;
import com.melvarel.talktostar.models.VitalType;
import com.melvarel.talktostar.presenters.VitalsPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.VitalsView;

import java.util.ArrayList;

public class BMICalculatorDialogFragment extends DialogFragment implements VitalsView {

    private EditText feet,inch,cm,weight;
    private Button calculateBMI;
    private VitalsPresenter vitalPresenter;
    private Spinner weightSpinner,heightSpinner;
    private String wtFromUnit,wtToUnit,htFromUnit,htToUnit;
    private String editedHeightValue,editedWeightValue;
    private TextView bmiValueTextView;
    private OnBMIcalculateEvent  onBMIcalculateEvent;

    /**
     * Callback supplied directly by the caller; onAttach leaves it alone when it is non-null.
     */
    public BMICalculatorDialogFragment(OnBMIcalculateEvent onBMIcalculateEvent){
        this.onBMIcalculateEvent = onBMIcalculateEvent;
    }

    /**
     * Used when the system re-creates the dialog; the callback is then the host activity.
     */
    public BMICalculatorDialogFragment(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only falls back to the host context when no callback was passed in; the cast throws
        // ClassCastException if the host does not implement OnBMIcalculateEvent.
        if (onBMIcalculateEvent == null)
            onBMIcalculateEvent = (OnBMIcalculateEvent) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the dialog resumes, its window is stretched to full width, given the height of
        // its content and centred.
        Window window = getDialog().getWindow();
        window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bmicalculator,container,false);
        // The presenter reports back through onFetchVitalForBMI, which fills the spinners and
        // fields bound by findViews.
        vitalPresenter = new VitalsPresenter(this);
        vitalPresenter.fetchVitalsForBMI();
        findViews(view);

        return view;
    }

    @Override
    public void onFetchVitalForBMI(ArrayList<BMIResponse> bmiResponse) {
        // Display names for the two spinners, one entry per VitalType of the matching group.
        ArrayList<String> nameWithHeight = new ArrayList<>();
        ArrayList<String> nameWithWeight = new ArrayList<>();


        // Index 0 and index 1 of the response are each read as a separate vital group; nothing is
        // set up when the list is empty.
        if(bmiResponse.size() > 0 ){
            for(VitalType vitalTypes : bmiResponse.get(0).getVitalTypes()){
                nameWithHeight.add(vitalTypes.getVitalTypeName());
            }

            for(VitalType vitalTypes : bmiResponse.get(1).getVitalTypes()){
                nameWithWeight.add(vitalTypes.getVitalTypeName());
            }
            weightSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,nameWithHeight));
            heightSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,nameWithWeight));

            // The type whose default value is "1" supplies the starting unit and value; if several
            // match, the last one wins, and if none match, the fields stay null.
            for(int j = 0;j < bmiResponse.get(0).getVitalTypes().size(); j++){
                if(bmiResponse.get(0).getVitalTypes().get(j).getDefaultValue().equals("1")){
                    wtFromUnit = bmiResponse.get(0).getVitalTypes().get(j).getConvertUnit();
                    editedWeightValue = bmiResponse.get(0).getVitalTypes().get(j).getVital().getVitalValue();
                }
            }

            for(int j=0; j< bmiResponse.get(1).getVitalTypes().size();j++){
                if(bmiResponse.get(1).getVitalTypes().get(j).getDefaultValue().equals("1")){
                    htFromUnit = bmiResponse.get(1).getVitalTypes().get(j).getConvertUnit();
                    editedHeightValue =  bmiResponse.get(1).getVitalTypes().get(j).getVital().getVitalValue();
                }
            }

            // Gives an initial BMI from the default values before the user edits anything.
            calculateBMI();

            weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Converts the stored value from its current unit into the newly selected one
                    // and shows it, so switching units keeps the same quantity.
                    wtToUnit = bmiResponse.get(0).getVitalTypes().get(position).getConvertUnit();
                    weight.setText(String.valueOf(VitalsPresenter.convertUnit(wtFromUnit,wtToUnit,editedWeightValue)));
                    weight.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if(!(TextUtils.isEmpty(editable.toString())) && !(editable.toString().equals("."))){
                                // Typed text is taken to be in the spinner's current unit, so that
                                // unit becomes the new "from" unit for later conversions.
                                wtFromUnit = bmiResponse.get(0).getVitalTypes().get(weightSpinner.getSelectedItemPosition()).getConvertUnit();
                                editedWeightValue = editable.toString();
                            }
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    htToUnit = bmiResponse.get(1).getVitalTypes().get(position).getConvertUnit();
                    // The "in" unit is shown as separate feet and inch fields; any other unit uses
                    // the single cm field.
                    if(htToUnit.equals("in")){
                        feet.setVisibility(View.VISIBLE);
                        inch.setVisibility(View.VISIBLE);
                        cm.setVisibility(View.GONE);
                        // Example: 70.4 inches rounds to 70, giving 70/12 = 5 feet and 70%12 = 10
                        // inches.
                        double heightInInches = Double.parseDouble(String.valueOf(VitalsPresenter.convertUnit(htFromUnit,htToUnit,editedHeightValue)));
                        feet.setText(String.valueOf((int)(Math.round(heightInInches)/12)));
                        inch.setText(String.valueOf((int)(Math.round(heightInInches)%12)));

                        feet.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                // The empty and lone "." checks keep text that cannot be parsed as
                                // a number from reaching Double.parseDouble.
                                if(!(TextUtils.isEmpty(editable.toString())) && !(editable.toString().equals("."))){
                                    htFromUnit = bmiResponse.get(1).getVitalTypes().get(heightSpinner.getSelectedItemPosition()).getConvertUnit();
                                    if(!(TextUtils.isEmpty(inch.getText().toString())) && !(inch.getText().toString().equals("."))){
                                        // Stores the total in inches, e.g. feet "5" and inch "10"
                                        // give 5*12+10 = 70.0.
                                        editedHeightValue = String.valueOf((Double.parseDouble(editable.toString())*12)+Double.parseDouble(inch.getText().toString()));
                                    }else {
                                        editedHeightValue = String.valueOf((Double.parseDouble(editable.toString())*12));
                                    }
                                }
                            }
                        });

                        inch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if(!(TextUtils.isEmpty(editable.toString())) && !(editable.toString().equals("."))){
                                    htFromUnit = bmiResponse.get(1).getVitalTypes().get(heightSpinner.getSelectedItemPosition()).getConvertUnit();
                                    if(!(TextUtils.isEmpty(feet.getText().toString())) && !(feet.getText().toString().equals("."))){
                                        editedHeightValue = String.valueOf((Double.parseDouble(feet.getText().toString())*12)+Double.parseDouble(editable.toString()));
                                    }else {
                                        // With the feet field blank, the inch value alone is the
                                        // height.
                                        editedHeightValue = String.valueOf(Double.parseDouble(editable.toString()));
                                    }
                                }
                            }
                        });


                    }else {
                        feet.setVisibility(View.GONE);
                        inch.setVisibility(View.GONE);
                        cm.setVisibility(View.VISIBLE);
                        // Shows the stored height converted into the selected non-inch unit.
                        cm.setText(String.valueOf(VitalsPresenter.convertUnit(htFromUnit,htToUnit,editedHeightValue)));

                        cm.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if(!(TextUtils.isEmpty(editable.toString())) && !(editable.toString().equals("."))){
                                    htFromUnit = bmiResponse.get(1).getVitalTypes().get(heightSpinner.getSelectedItemPosition()).getConvertUnit();
                                    editedHeightValue = editable.toString();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Each press recomputes from the latest edited values and units.
            calculateBMI.setOnClickListener(view->{
                calculateBMI();
            });

        }
    }

    /**
     * Converts the height to cm and scales it by 0.01 to metres, converts the weight to kg, then
     * computes kg/m². Example: if these come to 70 kg and 175 cm, that is 70/(1.75*1.75) ≈ 22.857,
     * which Utils.roundDouble is given with 2 places. When the height is not positive nothing is
     * shown or reported, so there is no division by zero. The same rounded string is both
     * displayed and sent to the callback.
     */
    private void calculateBMI(){
        // height in metres
        double convertheightIncm  = VitalsPresenter.convertUnit(htFromUnit,"cm",editedHeightValue)*0.01;
        double convertWeightToKg = VitalsPresenter.convertUnit(wtFromUnit,"kg",editedWeightValue);
        if(convertheightIncm > 0 ){
            bmiValueTextView.setText(getResources().getString(R.string.bmi_text) + String.valueOf(Utils.roundDouble((convertWeightToKg/(convertheightIncm*convertheightIncm)),2)));
            onBMIcalculateEvent.onBMICalculates(String.valueOf(Utils.roundDouble((convertWeightToKg/(convertheightIncm*convertheightIncm)),2)));
        }

    }

    /**
     * Binds the view fields; these must be set before onFetchVitalForBMI uses them.
     */
    private void findViews(View view) {
        feet = view.findViewById(R.id.feetEditText);
        inch = view.findViewById(R.id.inchEditText);
        cm = view.findViewById(R.id.heightCMValueEditText);
        weight = view.findViewById(R.id.weightValueEditText);
        calculateBMI = view.findViewById(R.id.calculateBMIButton);
        weightSpinner = view.findViewById(R.id.weightSpinner);
        heightSpinner = view.findViewById(R.id.heightSpinner);
        bmiValueTextView = view.findViewById(R.id.BMIValueTextView);
    }

    /**
     * Receives the rounded BMI as a string each time calculateBMI finds a positive height.
     */
    public interface OnBMIcalculateEvent{
        void onBMICalculates(String bmi);
    }

}
