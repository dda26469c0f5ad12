/*
 * Lists doctors with their details, a call-status icon, a profile image and a collapsible queue
 * section holding a nested RecyclerView. Tapping the down arrow expands that row and stores its
 * holder and position in doctorHolder and expandedPosition. It then calls onQueueTapped, and the
 * queue the caller later passes to updateQueueList goes into that holder's nested list. Binding
 * collapses every row that is not that holder at that position, so recycled holders do not carry a
 * stale queue.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Doctor;
import com.melvarel.talktostar.models.MissCallUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DoctorsListAdapter extends RecyclerView.Adapter<DoctorsListAdapter.DoctorHolder> {

    //////////  Getter/Setter ////////////////

    public void update(ArrayList<Doctor> arrayList){
        // Only the list reference is replaced; doctorHolder and expandedPosition are kept, so the
        // expanded row survives the redraw only if the same holder is bound again at the same
        // position.
        this.contactArrayList=arrayList;
        notifyDataSetChanged();
    }

    //////////  Inner Interface ////////////////

    public interface DoctorListEventListener{
        void onCallTapped(int pos);
        void onQueueTapped(int pos);
    }

    ////////////  InstanceVariable  /////////////

    private ArrayList<Doctor> contactArrayList;
    private DoctorListEventListener eventListener;
    private Context context;
    /**
     * The holder of the last expanded row, or null once that holder has been rebound to another
     * position.
     */
    private DoctorHolder doctorHolder;
    /**
     * Index of the last expanded row, NO_POSITION (-1) until a down arrow is first tapped.
     */
    private int expandedPosition=RecyclerView.NO_POSITION;

    ////////////  Constructor /////////////////

    public DoctorsListAdapter(Context context,ArrayList<Doctor> contactArrayList,DoctorListEventListener eventListener) {
        this.contactArrayList=contactArrayList;
        this.context=context;
        this.eventListener=eventListener;
    }

    /////////  Override Methods  //////////



    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(context).inflate(R.layout.list_doctor_item,parent,false);

        return new DoctorHolder(v);
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {

        Doctor doctor=contactArrayList.get(position);

        holder.textDocName.setText(doctor.getName());
        holder.textSpeciality.setText(doctor.getSpeciality());
        holder.textHospital.setText(doctor.getHospital());
        holder.textLocation.setText(doctor.getCity());
        holder.txtAttendingTech.setText(doctor.getAttendingTechnician());

        // For example, after expanding row 2, its holder rebound at row 7 fails the position test,
        // so it collapses and doctorHolder is cleared. A different holder bound at row 2 collapses
        // without touching doctorHolder.
        if (doctorHolder!=holder || position!=expandedPosition){
            if (doctorHolder==holder){
                doctorHolder=null;
            }
            holder.imgArrowDown.setVisibility(View.VISIBLE);
            holder.layoutQueueData.setVisibility(View.GONE);
            // Dropping the nested adapter clears any queue this holder showed for an earlier
            // doctor.
            holder.recyclerView.setAdapter(null);
        }


        // getBusy() must be non-null, since a switch on a null String throws. Values other than 0
        // and 1 leave whatever icon a recycled holder showed before.
        switch (doctor.getBusy()){
            case "0":
                holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_call_online));
                break;
            case "1":
                holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_call_busy));
                break;
        }

        // With no profile image any pending load is cleared and the default profile drawable is shown.
        if (doctor.getProfileImg()!=null) {
            Glide.with(context)
                    .load(doctor.getProfileImg())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_image)
                            .error(R.drawable.ic_profile_image)
                            .error(ContextCompat.getDrawable(context, R.drawable.ic_profile_image)))
                    .into(holder.imageDoctor);
        } else {
            Glide.with(context).clear(holder.imageDoctor);
            holder.imageDoctor.setImageResource(R.drawable.ic_profile_image);
        }


        holder.imgCallOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position this row had when bound, not its position at tap time.
                eventListener.onCallTapped(position);
            }
        });

        holder.imgArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.imgArrowDown.setVisibility(View.GONE);
                holder.layoutQueueData.setVisibility(View.VISIBLE);
                // The holder and position are stored before onQueueTapped so that updateQueueList
                // finds this row, even if it is called straight from the callback.
                doctorHolder=holder;
                expandedPosition=position;
                eventListener.onQueueTapped(position);
            }
        });

        holder.imgArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing only hides the section; doctorHolder, expandedPosition and the nested
                // adapter stay, so a later updateQueueList still fills the hidden list.
                holder.imgArrowDown.setVisibility(View.VISIBLE);
                holder.layoutQueueData.setVisibility(View.GONE);
            }
        });
    }


    public void updateQueueList(ArrayList<MissCallUser> list){

        // With no stored holder the list is dropped. Each call builds a new DoctorQueueListAdapter
        // rather than updating the old one.
        if (doctorHolder!=null){

            DoctorQueueListAdapter doctorQueueListAdapter=new DoctorQueueListAdapter(context,list);
            doctorHolder.recyclerView.setAdapter(doctorQueueListAdapter);
        }
    }


    public class DoctorHolder extends RecyclerView.ViewHolder{

        private CircleImageView imageDoctor;
        private LinearLayout layoutQueueData;
        private ImageView imgArrowDown,imgArrowUp,imgCallOnline;
        private TextView textDocName,textSpeciality,textHospital,textLocation,txtAttendingTech;

        private RecyclerView recyclerView;

        public DoctorHolder(View itemView) {
            super(itemView);

            imageDoctor=(CircleImageView)itemView.findViewById(R.id.imageDoctor);
            textDocName=(TextView) itemView.findViewById(R.id.textDocName);
            textSpeciality=(TextView) itemView.findViewById(R.id.textSpeciality);
            textHospital=(TextView) itemView.findViewById(R.id.textHospital);
            textLocation=(TextView) itemView.findViewById(R.id.textLocation);

            layoutQueueData=(LinearLayout)itemView.findViewById(R.id.layoutQueueData);
            imgArrowDown=(ImageView)itemView.findViewById(R.id.imgArrowDown);
            imgCallOnline=(ImageView)itemView.findViewById(R.id.imgCallOnline);
            imgArrowUp=(ImageView)itemView.findViewById(R.id.imgArrowUp);
            txtAttendingTech=(TextView)itemView.findViewById(R.id.txtAttendingTech);

            recyclerView=(RecyclerView)itemView.findViewById(R.id.recyclerView);
            // The nested list is set up once per holder. Nested scrolling is off so it scrolls
            // with the outer list, and a vertical LinearLayoutManager lays out the queue rows.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager=new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

        }
    }
}
