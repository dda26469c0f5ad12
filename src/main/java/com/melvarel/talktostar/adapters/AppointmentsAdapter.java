/*
 * Lists a member's appointments and turns each row's status flags into visible actions. Every flag
 * arrives as a string and counts as set only when it equals "true". Set flags show the call icon,
 * the reschedule, cancel and repeat buttons, or the cancelled label. Taps do no work here: they
 * pass the row position to the EventClickListeners given to the constructor, which looks the
 * appointment up and acts on it. update swaps the list and redraws all rows.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentsHolder> {

    private Context context;
    private ArrayList<MemberAppointment> appointmentsArray;
    private EventClickListeners clickListeners;

    /**
     * Callbacks receive the adapter position captured when the row was bound, not the appointment
     * itself.
     */
    public interface EventClickListeners {
        void onCallTapped(int position);

        void onRescheduleTapped(int position);

        void onCancelTapped(int position);

        void onRepeatTapped(int position);
    }

    /**
     * The listener is called without a null check on every tap, so a non-null one must be passed.
     */
    public AppointmentsAdapter(Context context, ArrayList<MemberAppointment> appointmentsArray,EventClickListeners clickListeners) {
        this.context = context;
        this.appointmentsArray = appointmentsArray;
        this.clickListeners = clickListeners;
    }

    @Override
    public int getItemCount() {
        return appointmentsArray.size();
    }

    @NonNull
    @Override
    public AppointmentsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_item_appointments, parent, false);

        return new AppointmentsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppointmentsHolder holder, int position) {

        final MemberAppointment appointmentDatum = appointmentsArray.get(position);
        holder.textName.setText(appointmentDatum.getName());
        holder.txtDocName.setText(appointmentDatum.getDoctorName());
        holder.textSpeciality.setText(appointmentDatum.getSpeciality());
        // Date and time are both taken from getStarDate with the same input pattern, so a value at
        // 14:30:00 shows 02:30 PM in the time field.
        holder.textDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", appointmentDatum.getStarDate(), "dd-MM-yyyy"));
        holder.textTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", appointmentDatum.getStarDate(), "hh:mm a"));

        // The comparison string is built from true + "", giving "true". The match is
        // case-sensitive, so "True" or "1" hide the icon, and an empty or null status hides it
        // too.
        if (!TextUtils.isEmpty(appointmentDatum.getActiveStatus())) {
            holder.imgCallOnline.setVisibility(appointmentDatum.getActiveStatus().contentEquals(true + "") ? View.VISIBLE : View.GONE);
        } else {
            holder.imgCallOnline.setVisibility(View.GONE);
        }

        // This listener is attached even when the icon is hidden; a view set to GONE receives no
        // taps.
        holder.imgCallOnline.setOnClickListener(view -> {
            clickListeners.onCallTapped(position);
        });

        // Reschedule and cancel get their labels set on each bind, while the repeat button keeps
        // the label from its layout.
        if (!TextUtils.isEmpty(appointmentDatum.getRescheduleStatus()) && appointmentDatum.getRescheduleStatus().contentEquals(true + "")) {
            holder.btnReSchedule.setVisibility(View.VISIBLE);
            holder.btnReSchedule.setText(context.getResources().getString(R.string.reschedule));
            holder.btnReSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListeners.onRescheduleTapped(position);
                }
            });
        } else {
            // A hidden button keeps any listener from an earlier bind, which cannot fire while the
            // button is gone.
            holder.btnReSchedule.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(appointmentDatum.getCancelStatus()) && appointmentDatum.getCancelStatus().contentEquals(true + "")) {
            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnCancel.setText(context.getResources().getString(R.string.cancel));
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListeners.onCancelTapped(position);
                }
            });
        } else {
            holder.btnCancel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(appointmentDatum.getRepeatStatus()) && appointmentDatum.getRepeatStatus().contentEquals(true + "")) {
            holder.btnRepeat.setVisibility(View.VISIBLE);
            holder.btnRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListeners.onRepeatTapped(position);
                }
            });
        } else {
            holder.btnRepeat.setVisibility(View.GONE);
        }

        // The cancelled label depends only on isCancelled and not on the action flags, so a row
        // can show both.
        if (!TextUtils.isEmpty(appointmentDatum.isCancelled()) && appointmentDatum.isCancelled().contentEquals(true + "")) {
            holder.txtCancelled.setVisibility(View.VISIBLE);
        } else {
            holder.txtCancelled.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces the list reference and calls notifyDataSetChanged, so all rows rebind with
     * positions into the new list.
     */
    public void update(ArrayList<MemberAppointment> appointmentArray){
        this.appointmentsArray = appointmentArray;
        notifyDataSetChanged();
    }

    public class AppointmentsHolder extends RecyclerView.ViewHolder {

        private TextView textName, txtDocName, textTime, textSpeciality, textDate, btnReSchedule, btnCancel, btnRepeat, txtCancelled;
        private LinearLayout layoutReset;
        private ImageView imgCallOnline;

        /**
         * Each view is found once per inflated row; the action buttons and the cancelled label are
         * plain TextViews in this holder.
         */
        public AppointmentsHolder(@NonNull View itemView) {
            super(itemView);

            textName = itemView.findViewById(R.id.textName);
            txtDocName = itemView.findViewById(R.id.txtDocName);
            textTime = itemView.findViewById(R.id.textTime);
            textSpeciality = itemView.findViewById(R.id.textSpeciality);
            textDate = itemView.findViewById(R.id.textDate);
            imgCallOnline = itemView.findViewById(R.id.imgCallOnline);
            btnReSchedule = itemView.findViewById(R.id.btnReSchedule);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnRepeat = itemView.findViewById(R.id.btnRepeat);
            layoutReset = itemView.findViewById(R.id.layoutReset);
            txtCancelled = itemView.findViewById(R.id.txtCancelled);

        }
    }
}
