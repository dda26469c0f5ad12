/*
 * Binds Appointment items into expandable list_item_appointment rows and starts follow-up screens
 * from each row. It extends BaseRecyclerAdapter, which handles the list, inflation and row taps.
 * This class only supplies the layout id and a holder whose setItem fills the views and wires the
 * buttons. Each bind collapses the details panel and sets the verify button from the technician
 * status. Edit, verify and map taps start IntakeFormActivity, CardReaderRegisterActivity or
 * MapsActivity with the appointment attached.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.CardReaderRegisterActivity;
import com.melvarel.talktostar.activities.IntakeFormActivity;
import com.melvarel.talktostar.activities.MapsActivity;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.utilities.Utils;

import java.io.IOException;
import java.util.ArrayList;

import cardreader.IdCardReader;

public class AppointmentRecyclerAdapter extends BaseRecyclerAdapter<Appointment> {

    /**
     * Uses the two-argument base constructor so mContext is set, which setItem needs for
     * resources, the city lookup and starting activities.
     */
    public AppointmentRecyclerAdapter(ArrayList<Appointment> items, Context context) {
        super(items, context);

    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_appointment;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View view) {
        return new AppointmentViewHolder(view);
    }

    public class AppointmentViewHolder extends RecyclerViewHolder<Appointment> {

        TextView patientName;
        TextView mrn;
        TextView gender;
        TextView date;
        TextView contact;
        TextView dob;
        TextView location;
        TextView appointmentTime;
        ImageView imgViewDetails, imgHideDetails, imagMap;
        RelativeLayout layoutBottom;
        MaterialButton btnVerify, btnEdit;

        public AppointmentViewHolder(@NonNull View view) {
            super(view);
            patientName = view.findViewById(R.id.text_patient_name);
            mrn = view.findViewById(R.id.text_uid);
            gender = view.findViewById(R.id.text_sex);
            date = view.findViewById(R.id.text_date);
            contact = view.findViewById(R.id.text_contact);
            dob = view.findViewById(R.id.text_dob);
            location = view.findViewById(R.id.text_Location);
            appointmentTime = view.findViewById(R.id.text_appointmentTime);
            layoutBottom = view.findViewById(R.id.layoutBottom);
            imgViewDetails = view.findViewById(R.id.img_view_details);
            imgHideDetails = view.findViewById(R.id.img_hide_details);
            btnVerify = view.findViewById(R.id.btnVerify);
            btnEdit = view.findViewById(R.id.btnEdit);
            imagMap = view.findViewById(R.id.image_map);

        }

        @Override
        public void setItem(Appointment item, int position) {
            patientName.setText(item.getPatientName());
            mrn.setText(item.getUid());
            gender.setText(item.getSex());
            // Date and time both come from the same getDate value, read with the same input
            // pattern and formatted once as a day/month/year date and once as a 12-hour clock
            // time.
            date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", item.getDate(), "dd/MM/yyyy"));
            appointmentTime.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", item.getDate(), "hh:mm a"));

            // The city lookup runs only when both coordinates are non-empty, because both are
            // parsed as doubles; otherwise the text is cleared so a recycled row does not keep the
            // previous appointment's city.
            if (!TextUtils.isEmpty(item.getLatitude()) && !TextUtils.isEmpty(item.getLongitude())) {
                location.setText(Utils.getCityFromLocation(mContext, Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));
            } else {
                location.setText("");
            }

            dob.setText(Utils.convertDate("yyyy-MM-dd", item.getDob(), "dd-MM-yyyy"));
            contact.setText(item.getContact());

            // "1" = not verified, "2" = verified, "3" = finished
            switch (item.getTechnicianStatus()) {
                // A status matching none of these cases changes nothing here, so the button keeps
                // the text and enabled state from whatever was last bound to this holder.
                case "1":
                    btnVerify.setText(mContext.getResources().getString(R.string.verify_details));
                    btnVerify.setEnabled(true);
                    break;

                case "2":
                    btnVerify.setText(mContext.getResources().getString(R.string.verified));
                    btnVerify.setEnabled(false);
                    break;

                case "3":
                    btnVerify.setText(mContext.getResources().getString(R.string.finished));
                    btnVerify.setEnabled(false);
                    break;
            }

            // Holders are recycled, so every bind starts collapsed; without this an expanded panel
            // would carry over to a different appointment.
            layoutBottom.setVisibility(View.GONE);
            imgHideDetails.setVisibility(View.GONE);
            imgViewDetails.setVisibility(View.VISIBLE);

            // The two arrow icons toggle the bottom panel and swap with each other, so only the
            // icon that fits the current state is shown.
            imgViewDetails.setOnClickListener(view -> {
                layoutBottom.setVisibility(View.VISIBLE);
                imgViewDetails.setVisibility(View.GONE);
                imgHideDetails.setVisibility(View.VISIBLE);
            });

            imgHideDetails.setOnClickListener(view -> {
                layoutBottom.setVisibility(View.GONE);
                imgHideDetails.setVisibility(View.GONE);
                imgViewDetails.setVisibility(View.VISIBLE);
            });

            btnEdit.setOnClickListener(view -> {
                // The patient id is stored in Session before IntakeFormActivity starts, and the
                // whole appointment travels as the appointment extra.
                Session.setPatientId(item.getPatientId());
                Intent addPatient = new Intent(mContext, IntakeFormActivity.class);
                if (item != null) {
                    addPatient.putExtra("appointment", item);
                }
                mContext.startActivity(addPatient);
            });

            // Checks the ID card in the reader against this appointment.
            btnVerify.setOnClickListener(view -> {
                // Both the card details and the photo are read before the activity is started; an
                // IOException from either read shows its message in a short toast and no screen
                // opens.
                try {
                    mContext.startActivity(new Intent(mContext, CardReaderRegisterActivity.class).putExtra("action", "verification")
                            .putExtra("appointment", item).putExtra("card_details", IdCardReader.readDetails(mContext))
                            .putExtra("bitmapImage", IdCardReader.readPhoto(mContext)));
                } catch (IOException e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            imagMap.setOnClickListener(view -> {
                // MapsActivity receives the whole appointment under the patient_data key rather
                // than just its coordinates.
                Intent showMap = new Intent(mContext, MapsActivity.class);
                showMap.putExtra("patient_data", item);
                mContext.startActivity(showMap);
            });

        }
    }
}
