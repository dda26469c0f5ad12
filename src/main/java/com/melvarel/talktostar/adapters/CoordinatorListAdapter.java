/*
 * Lists coordinators with their name, email, organisation, attending technician and a call icon
 * that shows their busy state. Each row can expand to show a nested list of queued calls. The down
 * arrow records that row's holder and position and then calls onQueueTapped. updateQueueList later
 * puts a DoctorQueueListAdapter into the recorded holder. Binding collapses any row that is not
 * that exact holder at that exact position, so a recycled row never shows another coordinator's
 * queue.
 */
package com.melvarel.talktostar.adapters;

import android.annotation.SuppressLint;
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

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Coordinator;
import com.melvarel.talktostar.models.MissCallUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CoordinatorListAdapter extends RecyclerView.Adapter<CoordinatorListAdapter.CoordinatorHolder>
{
    private ArrayList<Coordinator> contactArrayList;
    private Context context;
    private CoordinatorListEventListener eventListener;
    /**
     * Holds the row whose down arrow was tapped most recently. It is null until the first expand
     * and again once that holder is bound to another coordinator, and updateQueueList fills only this holder.
     */
    private CoordinatorListAdapter.CoordinatorHolder coordinatorHolder;
    /**
     * Starts at RecyclerView.NO_POSITION (-1), so no row counts as expanded before the first tap.
     * It is written together with coordinatorHolder, and neither field is cleared by the up arrow.
     */
    private int expandedPosition = RecyclerView.NO_POSITION;

    public CoordinatorListAdapter(Context context, ArrayList<Coordinator> contactArrayList, CoordinatorListEventListener eventListener)
    {
        this.contactArrayList = contactArrayList;
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount()
    {
        return contactArrayList.size();
    }

    @Override
    public CoordinatorListAdapter.CoordinatorHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_coordinator, parent, false);
        return new CoordinatorHolder(view);
    }

    public class CoordinatorHolder extends RecyclerView.ViewHolder
    {
        private CircleImageView imageDoctor;
        private TextView textDocName, textSpeciality, textHospital;
        private ImageView imgArrowDown, imgCallOnline, imgArrowUp;
        private LinearLayout layoutQueueData;
        private RecyclerView recyclerView;
        private TextView txtAttendingTech;

        public CoordinatorHolder(View itemView)
        {
            super(itemView);
            imageDoctor = itemView.findViewById(R.id.imageDoctor);
            textDocName = itemView.findViewById(R.id.textName);
            textSpeciality = itemView.findViewById(R.id.textEmail);
            textHospital = itemView.findViewById(R.id.textHospital);
            layoutQueueData = itemView.findViewById(R.id.layoutQueueData);
            imgArrowDown = itemView.findViewById(R.id.imgArrowDown);
            imgCallOnline = itemView.findViewById(R.id.imgCallOnline);
            imgArrowUp = itemView.findViewById(R.id.imgArrowUp);
            txtAttendingTech = itemView.findViewById(R.id.txtAttendingTech);
            recyclerView = itemView.findViewById(R.id.recyclerView);

            // The nested list does not scroll on its own, so it moves with the outer list. Its
            // layout manager uses the adapter's context.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void onBindViewHolder(final CoordinatorListAdapter.CoordinatorHolder holder, @SuppressLint("RecyclerView")  final int position)
    {
        Coordinator coordinator = contactArrayList.get(position);

        // The row stays expanded only when both the holder and the position match. Example: row 3
        // is expanded in holder H, then H is rebound to row 9. The holder matches but 9 != 3, so
        // the reference is dropped and H collapses. If H is rebound to row 3 again, both match and
        // its queue adapter is kept.
        if(holder != coordinatorHolder || position != expandedPosition)
        {
            if(holder == coordinatorHolder)
            {
                coordinatorHolder = null;
            }
            holder.imgArrowDown.setVisibility(View.VISIBLE);
            holder.layoutQueueData.setVisibility(View.GONE);
            // Removes any queue adapter left from an earlier coordinator shown in this recycled
            // holder.
            holder.recyclerView.setAdapter(null);
        }

        holder.textDocName.setText(coordinator.getCoordinator_name());
        holder.textSpeciality.setText(coordinator.getEmail());
        holder.textHospital.setText(coordinator.getOrg_name());
        holder.txtAttendingTech.setText(coordinator.getAttending_technician());

        // Busy "0" shows the online icon and "1" shows the busy icon. Any other value leaves
        // whatever drawable the holder already had.
        switch(coordinator.getBusy())
        {
            case "0"://Online
            {
                holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_online));
                break;
            }

            case "1"://Busy
            {
                holder.imgCallOnline.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_call_busy));
                break;
            }

            default:
            {
                break;
            }
        }

        holder.imgCallOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Reports the position captured at bind time, which the receiver resolves against
                // its own coordinator list.
                eventListener.onCallTapped(position);
            }
        });

        holder.imgArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                holder.imgArrowDown.setVisibility(View.GONE);
                holder.layoutQueueData.setVisibility(View.VISIBLE);
                // The holder and position are recorded before the callback, so an updateQueueList
                // call made during onQueueTapped already targets this row.
                coordinatorHolder = holder;
                expandedPosition = position;
                eventListener.onQueueTapped(position);
            }
        });

        holder.imgArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Collapses the row on screen only. The recorded holder and position stay set, so
                // a later updateQueueList still fills this row, and rebinding it at the same
                // position keeps it out of the reset.
                holder.imgArrowDown.setVisibility(View.VISIBLE);
                holder.layoutQueueData.setVisibility(View.GONE);
            }
        });
    }

    public interface CoordinatorListEventListener
    {
        void onCallTapped(int position);

        void onQueueTapped(int position);
    }

    public void update(ArrayList<Coordinator> contactArrayList)
    {
        this.contactArrayList = contactArrayList;

        // Rebinds every row. The reset check in onBindViewHolder then collapses any holder that is
        // no longer the recorded holder at the recorded position.
        notifyDataSetChanged();
    }

    /**
     * Installs a new queue adapter in the last expanded row. Does nothing if no row has been
     * expanded yet or that row has since been bound to another coordinator.
     */
    public void updateQueueList(ArrayList<MissCallUser> queueArrayList)
    {
        if(coordinatorHolder != null)
        {
            DoctorQueueListAdapter queueListAdapter = new DoctorQueueListAdapter(context, queueArrayList);
            coordinatorHolder.recyclerView.setAdapter(queueListAdapter);
        }
    }
}
