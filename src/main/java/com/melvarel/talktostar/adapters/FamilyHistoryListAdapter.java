/*
 * Shows family history entries as rows of relationship, name and status, and reports taps on a
 * row's relationLayout to a ClickListener as an adapter position. update swaps in a new list and
 * redraws every row.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.FamilyMember;

import java.util.ArrayList;

public class FamilyHistoryListAdapter extends RecyclerView.Adapter<FamilyHistoryListAdapter.EventHolder>{

    ////////////////  Inner Interface

      public interface ClickListener{
          /**
           * Receives the adapter position of the tapped row, never NO_POSITION.
           */
          void onItemTapped(int pos);
      }

    ////////////////  Instance Variables  /////////////////////

      private ClickListener clickListener;
    private ArrayList<FamilyMember> familyHistoryArrayList;

    ////////////////  Constructor  /////////////////////

    public FamilyHistoryListAdapter( ArrayList<FamilyMember> familyHistoryArrayList,ClickListener clickListener) {
        this.familyHistoryArrayList=familyHistoryArrayList;
        this.clickListener=clickListener;
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter needs no Context of its own;
        // attachToRoot is false because RecyclerView adds the row.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_family_history,parent,false);

        return new EventHolder(v);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int pos) {
        // Row data is read at pos as bound. The tap callback reports the holder's adapter
        // position at tap time.
        final int position=pos;

        FamilyMember familyMember=familyHistoryArrayList.get(position);

        holder.relationTextView.setText(familyMember.getRelationship());
        holder.nameTextView.setText(familyMember.getName());
        holder.statusTextView.setText(familyMember.getStatus());

        // Only relationLayout takes taps, not the whole row, and the listener is set anew on each
        // bind.
        holder.relationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int tapped=holder.getAdapterPosition();
                // getAdapterPosition() returns NO_POSITION when the holder has no current
                // position, for example after notifyDataSetChanged and before the next layout, and
                // such taps are dropped.
                if (tapped!=RecyclerView.NO_POSITION) {
                    clickListener.onItemTapped(tapped);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count reads the current list, so a null list passed to the constructor or update
        // throws here.
        return familyHistoryArrayList.size();
    }

    public class EventHolder extends RecyclerView.ViewHolder{

        TextView relationTextView,nameTextView,statusTextView;
        LinearLayout relationLayout;

        public EventHolder( View itemView) {
            super(itemView);

            relationLayout=(LinearLayout)itemView.findViewById(R.id.relationLayout);
            relationTextView=(TextView)itemView.findViewById(R.id.relation);
            nameTextView=(TextView)itemView.findViewById(R.id.name);
            statusTextView=(TextView)itemView.findViewById(R.id.status);
        }
    }

    public void update(ArrayList<FamilyMember> familyHistoryArrayList) {
        // The new list replaces the old reference and every row is rebound.
        this.familyHistoryArrayList = familyHistoryArrayList;
        notifyDataSetChanged();
    }
}
