/*
 * Lists contacts by doctor name in list_doctor_item rows and reports any row tap through
 * VideoCallEventListener. The callback has no arguments, so the listener learns only that a row
 * was tapped, not which one. The contact list is held as passed in, and this class has no method
 * to replace it.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Contact;

import java.util.ArrayList;

public class VideoCallPriorityAdapter extends RecyclerView.Adapter<VideoCallPriorityAdapter.VideoCallHolder> {
    private Context context;
    private VideoCallEventListener eventListener;
    private ArrayList<Contact> contactArrayList;

    public VideoCallPriorityAdapter(Context context,
                                    ArrayList<Contact> contactArrayList,
                                    VideoCallEventListener eventListener) {
        this.contactArrayList = contactArrayList;
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    @NonNull
    @Override
    public VideoCallHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                              int viewType) {
        return new VideoCallHolder(LayoutInflater.from(context).inflate(R.layout.list_doctor_item,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoCallHolder holder,
                                 int position) {

        // Only the doctor name is shown from each Contact.
        holder.textName.setText(contactArrayList.get(position).getDoctorName());
        // Re-set on every bind, and every row triggers the same call.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventListener.onDoctorTapped();
            }
        });
    }

    public class VideoCallHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutDoctor;
        private TextView textName;

        public VideoCallHolder(@NonNull View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textDocName);

        }
    }

    /**
     * Called with no position or contact, for a tap on any row.
     */
    public interface VideoCallEventListener {
        void onDoctorTapped();
    }
}
