/*
 * Shows intake insurance entries in list_item_intake_insurance rows. Each row converts a numeric
 * priority id to a label and reformats the date of birth. Taps on the row, its delete button and
 * its attachment button go to the ClickListener as positions. update replaces the held list and
 * redraws all rows.
 */
package com.melvarel.talktostar.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.IntakeInsurance;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class IntakeInsuranceListAdapter extends RecyclerView.Adapter<IntakeInsuranceListAdapter.EventHolder> {

    /**
     * Held by reference and read directly on every bind, so it must be non-null.
     */
    private ArrayList<IntakeInsurance> intakeInsuranceArrayList;
    private ClickListener clickListener;

    public IntakeInsuranceListAdapter(ArrayList<IntakeInsurance> intakeInsuranceArrayList,
                                      ClickListener clickListener) {
        this.intakeInsuranceArrayList = intakeInsuranceArrayList;
        this.clickListener = clickListener;
    }

    /**
     * Each callback receives the bind-time position of the row that was tapped.
     */
    public interface ClickListener {
        void onItemTapped(int position);

        void onDeleteItemTapped(int position);

        void onAttachmentTapped(int position);

    }

    public class EventHolder extends RecyclerView.ViewHolder {
        private final LinearLayout insuranceLayout;
        private final ImageButton deleteButton;
        private final ImageButton attachmentButton;
        private final TextView type;
        private final TextView plan;
        private final TextView payerName;
        private final TextView serviceTypeCode;
        private final TextView contractNO;
        private final TextView groupNo;
        private final TextView subscribersName;
        private final TextView dob;

        public EventHolder(View itemView) {
            super(itemView);
            insuranceLayout = itemView.findViewById(R.id.insuranceLayout);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            attachmentButton = itemView.findViewById(R.id.attachmentButton);
            type = itemView.findViewById(R.id.type);
            plan = itemView.findViewById(R.id.plan);
            payerName = itemView.findViewById(R.id.payerName);
            serviceTypeCode = itemView.findViewById(R.id.serviceTypeCode);
            contractNO = itemView.findViewById(R.id.contractNO);
            groupNo = itemView.findViewById(R.id.groupNo);
            subscribersName = itemView.findViewById(R.id.subscribersName);
            dob = itemView.findViewById(R.id.dob);
        }
    }

    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_intake_insurance, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, final int position) {
        // The entry is read by adapter position while the three listeners capture the position
        // parameter; these can differ if rows move without a rebind.
        int currentPosition = holder.getAdapterPosition();
        IntakeInsurance intakeInsurance = intakeInsuranceArrayList.get(currentPosition);

        String priorityId = intakeInsurance.getPriorityId();
        int priorityIdInt = -1;
        // A switch on a String throws NullPointerException when the priority id is null, so every
        // entry needs a non-null id. Any id other than "1", "2" or "3" leaves the index at -1.
        switch (priorityId) {
            case "1":
                priorityIdInt = 0;
                break;
            case "2":
                priorityIdInt = 1;
                break;
            case "3":
                priorityIdInt = 2;
                break;
        }
        String priorityIdString = "";
        // Index 0 is "Primary", 1 is "Secondary" and 2 is "Tertiary"; an index of -1 matches no
        // case, so the type label is empty. For example, id "2" gives index 1, which gives
        // "Secondary".
        switch (priorityIdInt) {
            case 0:
                priorityIdString = "Primary";
                break;
            case 1:
                priorityIdString = "Secondary";
                break;
            case 2:
                priorityIdString = "Tertiary";
                break;
        }
        holder.type.setText(priorityIdString);
        holder.plan.setText(intakeInsurance.getPlanName());
        holder.payerName.setText(intakeInsurance.getPayerName());
        holder.serviceTypeCode.setText(intakeInsurance.getServiceName());
        holder.contractNO.setText(intakeInsurance.getContractNumber());
        holder.groupNo.setText(intakeInsurance.getGroupNumber());
        holder.subscribersName.setText(intakeInsurance.getSubscribersName());
        // An empty or null birth date shows as a single space. Otherwise the stored yyyy-MM-dd
        // string goes to Utils.convertDate and is shown in MM-dd-yyyy form.
        holder.dob.setText(TextUtils.isEmpty(intakeInsurance.getDob()) ? " " : Utils.convertDate("yyyy-MM-dd", intakeInsurance.getDob(), "MM-dd-yyyy"));

        holder.insuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemTapped(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onDeleteItemTapped(position);
            }
        });

        // The attachment button only reports the position; the host decides what opening an
        // attachment does.
        holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onAttachmentTapped(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return intakeInsuranceArrayList.size();
    }

    /**
     * Replaces the list reference and rebinds every visible row, which refreshes the positions the
     * listeners capture.
     */
    public void update(ArrayList<IntakeInsurance> intakeInsuranceArrayList) {
        this.intakeInsuranceArrayList = intakeInsuranceArrayList;
        notifyDataSetChanged();
    }
}
