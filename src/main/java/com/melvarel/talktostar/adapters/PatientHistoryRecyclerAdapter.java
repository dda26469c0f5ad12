/*
 * Shows a patient's past encounters as a list of collapsible cards, where at most one card is open
 * at a time. Each bind fills the header from the history entry, builds nested adapters for uploads
 * and medications, and wires taps to the OnEventListeners callbacks with the row position
 * attached. The open row is kept in the adapter as isExpandedPos. Tapping a header changes it and
 * rebinds every row, so the newly opened card shows its vitals and the others collapse. The
 * sub-sections inside an open card (vitals, uploads, orders, medication) keep their own open flags
 * on the view holder and toggle without a rebind.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.models.PatientHistory;
import com.melvarel.talktostar.models.PatientVitalHead;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

/**
 * Renders one card per PatientHistory, using the list and context given at construction. The
 * listener receives every tap that must leave the list.
 */
public class PatientHistoryRecyclerAdapter extends RecyclerView.Adapter<PatientHistoryRecyclerAdapter.PatientHistoryViewHolder> {

    private ArrayList<PatientHistory> historyArrayList;
    private Context context;
    private OnEventListeners onEventListeners;
    /**
     * Adapter position of the single expanded card, or -1 when every card is collapsed. It is read
     * in onBindViewHolder and written only by the header tap handler.
     */
    private int isExpandedPos = -1;

    public PatientHistoryRecyclerAdapter(ArrayList<PatientHistory> historyArrayList, Context context, OnEventListeners onEventListeners) {
        this.context = context;
        this.historyArrayList = historyArrayList;
        this.onEventListeners = onEventListeners;
    }

    @NonNull
    @Override
    public PatientHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_patient_history, parent, false);
        PatientHistoryViewHolder historyViewHolder = new PatientHistoryViewHolder(view);
        return historyViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PatientHistoryViewHolder holder, int pos) {
        // Date and time come from the same encounter timestamp, parsed as "yyyy-MM-dd HH:mm:ss"
        // and reformatted twice. For example, a time part of 14:05:00 shows as "02:05 PM" through
        // the "hh:mm a" pattern.
        PatientHistory patientHistory = historyArrayList.get(pos);
        holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", patientHistory.getEncounterDate(), "dd-MM-yyyy"));
        holder.txtTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", patientHistory.getEncounterDate(), "hh:mm a"));
        holder.txtDoctorName.setText(patientHistory.getDoctorName());
        holder.txtDoctorPosition.setText(patientHistory.getSpeciality());



        // New nested adapters are built on every bind. Their callbacks pair this row's pos with
        // the index inside the nested list, so the activity can find both the encounter and the
        // tapped upload.
        PatientHistoryUploadsAdapter uploadAdapter = new PatientHistoryUploadsAdapter(patientHistory.getUploadHistory(), context, new PatientHistoryUploadsAdapter.HistoryEventListener() {
            @Override
            public void onImageTapped(int index) {
                onEventListeners.onImageItemTapped(pos, index);
            }
        });
        holder.recyclerVwUploads.setAdapter(uploadAdapter);

        // Medication row taps and per-item download taps are both forwarded with (row pos,
        // medication index). A whole-encounter prescription download goes through a separate
        // callback further down.
        PatientHistoryMedicationAdapter medicationAdapter = new PatientHistoryMedicationAdapter(context, patientHistory.getMedicationArrayList(), new PatientHistoryMedicationAdapter.OnEventListener() {
            @Override
            public void onItemTapped(int medicationIndex) {
                onEventListeners.onShowMedicationTapped(pos, medicationIndex);
            }

            @Override
            public void onDownloadTapped(int medicationIndex) {
                onEventListeners.onSinglePrescriptionDownloadTapped(pos, medicationIndex);
            }
        });
        holder.recyclerVwMedication.setAdapter(medicationAdapter);

        // The arrow is reset to its default drawable before the expanded check. A recycled holder
        // that last showed an open card would otherwise keep the up arrow on a collapsed row.
        holder.imgArrowDown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_blue));
        // Only the row whose position matches isExpandedPos opens. For example, with isExpandedPos
        // = 3, row 3 shows layout_hidden and its vitals, and every other row binds to GONE.
        if (isExpandedPos == pos) {
            holder.isExpanded = true;
            holder.layout_hidden.setVisibility(View.VISIBLE);
            holder.imgArrowDown.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up_blue));

            // While a row is expanded, the vital head and each of its lists must be non-null,
            // since size() is called on them directly. Only the first entry of each list is shown,
            // and an empty list clears that field.
            PatientVitalHead vitalHead = patientHistory.getPatientVitalHead();
            // Bind Weight value to UI
            if (vitalHead.getWeightList().size() > 0) {
                // Each vital shows the value and unit of element 0 only. Any further readings in
                // the list are not displayed.
                holder.txtWeight.setText(vitalHead.getWeightList().get(0).getVitalValue());
                holder.txtWeightUnit.setText(vitalHead.getWeightList().get(0).getVitalUnit());
            } else {
                holder.txtWeight.setText("");
                holder.txtWeightUnit.setText("");
            }
            // Bind Height value to UI
            if (vitalHead.getHeightList().size() > 0) {
                holder.txtHeight.setText(vitalHead.getHeightList().get(0).getVitalValue());
                holder.txtHeightUnit.setText(vitalHead.getHeightList().get(0).getVitalUnit());
            } else {
                holder.txtHeight.setText("");
                holder.txtHeightUnit.setText("");
            }
            // Bind BP Value to UI
            if (vitalHead.getBpList().size() > 0) {
                holder.txtBP.setText(vitalHead.getBpList().get(0).getVitalValue());
                holder.txtBPUnit.setText(vitalHead.getBpList().get(0).getVitalUnit());
            } else {
                holder.txtBP.setText("");
                holder.txtBPUnit.setText("");
            }
            // Bind Temparature Value to UI
            if (vitalHead.getTemperatureList().size() > 0) {
                holder.txtTemparature.setText(vitalHead.getTemperatureList().get(0).getVitalValue());
                holder.txtTemparatureUnit.setText(vitalHead.getTemperatureList().get(0).getVitalUnit());
            } else {
                holder.txtTemparature.setText("");
                holder.txtTemparatureUnit.setText("");
            }
            // Bind Pulse Value to UI
            if (vitalHead.getPulseList().size() > 0) {
                holder.txtPulse.setText(vitalHead.getPulseList().get(0).getVitalValue());
                holder.txtPulseUnit.setText(vitalHead.getPulseList().get(0).getVitalUnit());
            } else {
                holder.txtPulse.setText("");
                holder.txtPulseUnit.setText("");
            }
            // Bind Glucose Value to UI
            if (vitalHead.getGlucoseList().size() > 0) {
                holder.txtGlucose.setText(vitalHead.getGlucoseList().get(0).getVitalValue());
                holder.txtGlucoseUnit.setText(vitalHead.getGlucoseList().get(0).getVitalUnit());
            } else {
                holder.txtGlucose.setText("");
                holder.txtGlucoseUnit.setText("");
            }
        } else {
            // Collapsed rows skip vital binding entirely, so the vital head is only read for the
            // open row.
            holder.isExpanded = false;
            holder.layout_hidden.setVisibility(View.GONE);
        }

        // Tapping a header either closes this card (isExpandedPos back to -1) or makes it the
        // single open card. A full notifyDataSetChanged follows so the previously open row rebinds
        // as collapsed. For example, if row 2 is open and row 5 is tapped, isExpandedPos becomes
        // 5, and the rebind closes row 2 and opens row 5.
        holder.layoutDown.setOnClickListener(v -> {
            if (holder.isExpanded) {
                holder.isExpanded = false;
                isExpandedPos = -1;
            } else {
                holder.isExpanded = true;
                isExpandedPos = pos;
            }
            notifyDataSetChanged();
        });

        /*   Cheif Complaints    */
        holder.btnCheifComplaints.setOnClickListener(v -> {
            ((PatientHistoryActivity) context).showToast(context.getResources().getString(R.string.feature_under_dev));
        });

        /*  Vitals      */
        holder.btnVitals.setOnClickListener(v -> {
            // Visibility is set from the old flag before the flag flips. An open section is
            // hidden, a closed one is shown, and the icon then shows the remove drawable while
            // open and the add drawable while closed. This state lives only in the holder and is
            // not touched by onBindViewHolder.
            holder.layoutVitalsHistory.setVisibility(holder.vitalExpanded ? View.GONE : View.VISIBLE);
            holder.vitalExpanded = !holder.vitalExpanded;
            holder.imgDown2.setImageDrawable(holder.vitalExpanded ? ContextCompat.getDrawable(context, R.drawable.ic_remove_white) : ContextCompat.getDrawable(context, R.drawable.ic_add));
        });

        /*    Uploads   */
        holder.btnUploads.setOnClickListener(v -> {
            // With a non-null, non-empty upload list the toggle shows or hides the list. Otherwise
            // it shows or hides the "no data" text instead. The flag and icon flip in both cases.
            if ((patientHistory.getUploadHistory() != null && patientHistory.getUploadHistory().size() != 0)) {
                holder.recyclerVwUploads.setVisibility(holder.uploadExpanded ? View.GONE : View.VISIBLE);
            } else {
                holder.txtNoDataUploads.setVisibility(holder.uploadExpanded ? View.GONE : View.VISIBLE);
            }
            holder.uploadExpanded = !holder.uploadExpanded;
            holder.imgDown5.setImageDrawable(holder.uploadExpanded ? ContextCompat.getDrawable(context, R.drawable.ic_remove_white) : ContextCompat.getDrawable(context, R.drawable.ic_add));
        });

        /*     Orders     */
        holder.btnOrders.setOnClickListener(v -> {
            // Orders toggle the same way as vitals: hide if open, show if closed, then flip the
            // flag and swap the icon.
            holder.layoutOrders.setVisibility(holder.orderExpanded ? View.GONE : View.VISIBLE);
            holder.orderExpanded = !holder.orderExpanded;
            holder.imgDown3.setImageDrawable(holder.orderExpanded ? ContextCompat.getDrawable(context, R.drawable.ic_remove_white) : ContextCompat.getDrawable(context, R.drawable.ic_add));
        });

        /*      Medication      */
        holder.btnLayoutMedication.setOnClickListener(v -> {
            // Medication follows the uploads pattern. The recycler is toggled when there are
            // medications, and the "no data" text is toggled when the list is null or empty.
            if ((patientHistory.getMedicationArrayList() != null && patientHistory.getMedicationArrayList().size() != 0)) {
                holder.recyclerVwMedication.setVisibility(holder.medicationExpanded ? View.GONE : View.VISIBLE);
            } else {
                holder.txtNoDataMedication.setVisibility(holder.medicationExpanded ? View.GONE : View.VISIBLE);
            }
            holder.medicationExpanded = !holder.medicationExpanded;
            holder.imgDown4.setImageDrawable(holder.medicationExpanded ? ContextCompat.getDrawable(context, R.drawable.ic_remove_white) : ContextCompat.getDrawable(context, R.drawable.ic_add));
        });


        /*     Orders (Lab and Radiology)  */
        holder.cardViewLab.setOnClickListener(v -> {
            // The first argument picks the order type: 0 for the lab card and 1 for the radiology
            // card. The second argument is this row's position.
            onEventListeners.onLabRadiologyItemTapped(0, pos);
        });
        holder.cardViewRadiology.setOnClickListener(v -> {
            onEventListeners.onLabRadiologyItemTapped(1, pos);
        });

        // Download
        holder.layoutDownload.setOnClickListener(v -> {
            // The row position is passed as the callback's index parameter.
            onEventListeners.onVitalEncounterDownloadTapped(pos);
        });

        // Download Prescription
        holder.btnDwnldPrescription.setVisibility(patientHistory.getMedicationArrayList() != null && patientHistory.getMedicationArrayList().size() != 0
                ? View.VISIBLE : View.GONE);
        // The button is visible only when the medication list is non-null and non-empty, so this
        // handler can only fire for encounters that have medications.
        holder.btnDwnldPrescription.setOnClickListener(v -> {
            onEventListeners.onPrescriptionDownloadTapped(pos);
        });

    }

    @Override
    public int getItemCount() {
        // Card count equals the history list size. The list must be non-null when the RecyclerView
        // asks for it.
        return historyArrayList.size();
    }

    public void update(ArrayList<PatientHistory> historyArrayList) {
        this.historyArrayList = historyArrayList;
    }

    class PatientHistoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Value and unit views are kept in pairs for weight, height, BP, temperature, pulse and
         * glucose, and bound together in onBindViewHolder.
         */
        private TextView txtDate, txtWeight, txtWeightUnit, txtBP, txtHeight, txtTemparature, txtPulse, txtGlucose, txtBPUnit,
                txtHeightUnit, txtTemparatureUnit, txtPulseUnit, txtGlucoseUnit, txtTime;
        private RelativeLayout layoutVitalsHistory, btnLayoutMedication;
        private LinearLayout layout_hidden, layoutOrders;
        private CardView btnCheifComplaints, btnVitals, btnUploads, btnOrders;
        private ImageView imgArrowDown, imgDown1, imgDown2, imgDown3, imgDown4, imgDown5;
        private RecyclerView recyclerVwUploads, recyclerVwMedication;
        private TextView txtDoctorName, txtDoctorPosition, txtNoDataUploads, txtNoDataMedication;
        /**
         * Mirrors whether this holder's current row equals isExpandedPos. It is rewritten on every
         * bind and read by the header tap handler.
         */
        private boolean isExpanded = false;
        private LinearLayout layoutDown;
        private ImageButton btnDwnldPrescription;
        private CardView cardViewLab, cardViewRadiology;
        private boolean isExpandedVitals = false;
        /**
         * Per-section open flags, flipped by the section tap handlers. Each one picks which icon
         * its section shows.
         */
        private boolean vitalExpanded = false;
        private boolean uploadExpanded = false;
        private boolean orderExpanded = false;
        private boolean medicationExpanded = false;

        private RelativeLayout layoutDownload;

        public PatientHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutDown = itemView.findViewById(R.id.layoutDown);
            txtDoctorName = itemView.findViewById(R.id.txtDoctorName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            layout_hidden = itemView.findViewById(R.id.layout_hidden);
            imgArrowDown = itemView.findViewById(R.id.imgArrowDown);
            layoutVitalsHistory = itemView.findViewById(R.id.layoutVitalsHistory);
            txtDoctorPosition = itemView.findViewById(R.id.txtDoctorPosition);
            btnCheifComplaints = itemView.findViewById(R.id.btnCheifComplaints);
            btnVitals = itemView.findViewById(R.id.btnVitals);
            btnOrders = itemView.findViewById(R.id.btnOrders);
            btnUploads = itemView.findViewById(R.id.btnUploads);
            btnLayoutMedication = itemView.findViewById(R.id.btnLayoutMedication);
            txtHeight = itemView.findViewById(R.id.txtHeight);
            txtWeight = itemView.findViewById(R.id.txtWeight);
            txtBP = itemView.findViewById(R.id.txtBP);
            txtTemparature = itemView.findViewById(R.id.txtTemparature);
            txtPulse = itemView.findViewById(R.id.txtPulse);
            txtGlucose = itemView.findViewById(R.id.txtGlucose);
            txtHeightUnit = itemView.findViewById(R.id.txtHeightUnit);
            txtWeightUnit = itemView.findViewById(R.id.txtWeightUnit);
            txtBPUnit = itemView.findViewById(R.id.txtBPUnit);
            txtTemparatureUnit = itemView.findViewById(R.id.txtTemparatureUnit);
            txtPulseUnit = itemView.findViewById(R.id.txtPulseUnit);
            txtGlucoseUnit = itemView.findViewById(R.id.txtGlucoseUnit);
            imgDown1 = itemView.findViewById(R.id.imgDown1);
            imgDown2 = itemView.findViewById(R.id.imgDown2);
            imgDown3 = itemView.findViewById(R.id.imgDown3);
            imgDown4 = itemView.findViewById(R.id.imgDown4);
            imgDown5 = itemView.findViewById(R.id.imgDown5);
            txtNoDataMedication = itemView.findViewById(R.id.txtNoDataMedication);
            txtNoDataUploads = itemView.findViewById(R.id.txtNoDataUploads);
            btnDwnldPrescription = itemView.findViewById(R.id.btnDwnldPrescription);

            recyclerVwUploads = itemView.findViewById(R.id.recyclerVwUploads);
            // This holder is a non-static inner class, so context here resolves to the adapter's
            // context, the same object named explicitly for the medication list below.
            recyclerVwUploads.setLayoutManager(new LinearLayoutManager(context));
            // Fixed size lets the nested list skip relayout of its own bounds when its contents
            // change.
            recyclerVwUploads.setHasFixedSize(true);

            recyclerVwMedication = itemView.findViewById(R.id.recyclerVwMedication);
            recyclerVwMedication.setLayoutManager(new LinearLayoutManager(PatientHistoryRecyclerAdapter.this.context));
            recyclerVwMedication.setHasFixedSize(true);

            layoutOrders = itemView.findViewById(R.id.layoutOrders);
            cardViewLab = itemView.findViewById(R.id.cardViewLab);
            cardViewRadiology = itemView.findViewById(R.id.cardViewRadiology);

            layoutDownload = itemView.findViewById(R.id.layoutDownload);
        }
    }

    /**
     * Callbacks out of the list. pos is always the adapter position of the history card, and index
     * is a position within that card's nested uploads or medication list.
     */
    public interface OnEventListeners {
        void onImageItemTapped(int pos, int index);

        /**
         * isRad is 0 for a lab tap and 1 for a radiology tap, as sent by the two order cards.
         */
        void onLabRadiologyItemTapped(int isRad, int pos);

        void onSinglePrescriptionDownloadTapped(int pos, int index);

        void onShowMedicationTapped(int pos, int index);

        void onPrescriptionDownloadTapped(int pos);

        /**
         * Receives the history card's position, despite the parameter name.
         */
        void onVitalEncounterDownloadTapped(int index);


    }

}
