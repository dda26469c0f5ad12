/*
 * Shows patients as rows with name, MRN, gender and date of birth, highlighting the selected ones.
 * Layout inflation and the list live in BaseRecyclerAdapter. This subclass supplies the row layout
 * id and a holder factory, and its holder's setItem fills each row from a Patient.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Patient;

import java.util.ArrayList;

public class PatientRecyclerAdapter extends BaseRecyclerAdapter<Patient> {


    public PatientRecyclerAdapter(ArrayList<Patient> list, Context context) {
        super(list, context);
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        // Every row uses the same holder type, since one layout is returned below.
        return new PatientRecyclerViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_patient;
    }


    private class PatientRecyclerViewHolder extends RecyclerViewHolder<Patient> {

        TextView patientName;
        TextView mrn;
        TextView gender;
        TextView dob;

        public PatientRecyclerViewHolder(View itemView) {
            super(itemView);
            patientName = itemView.findViewById(R.id.text_patient_name);
            mrn = itemView.findViewById(R.id.text_mrn);
            gender = itemView.findViewById(R.id.text_gender);
            dob = itemView.findViewById(R.id.text_dob);
        }

        @Override
        public void setItem(Patient item, int position) {

            // First and last name are joined with a single space.
            patientName.setText(item.getPatientName() + " " + item.getLastName());
            // Each detail line is a localized label, a space and the raw value from the Patient.
            mrn.setText(mContext.getResources().getString(R.string.mrn) + " " + item.getMrn());
            gender.setText(mContext.getResources().getString(R.string.gender) + " " + item.getGender());
            dob.setText(mContext.getResources().getString(R.string.dob) + " " + item.getDob());

            // The background is set on every bind from isSelected, dark for selected and white
            // otherwise. A recycled row therefore never keeps another patient's highlight.
            this.itemView.setBackgroundColor(ContextCompat.getColor(mContext, item.isSelected() ? R.color.transparent_dark : R.color.white));
        }
    }
}
