/*
 * Lists family members with their full name and relation, and draws a divider under every row
 * except the last. A tap reports the row position to MemberEventListener. update replaces the list
 * and rebinds all rows.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Family;

import java.util.ArrayList;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberHolder> {
    private Context context;
    private ArrayList<Family> familyArrayList;
    private MemberEventListener eventListener;

    public MemberListAdapter(Context context, ArrayList<Family> familyArrayList, MemberEventListener eventListener) {
        this.context = context;
        this.familyArrayList = familyArrayList;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return familyArrayList.size();
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_member_list, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, final int position) {
        Family family = familyArrayList.get(position);
        // First and last name are joined with one space, and a null part shows as the text "null".
        holder.txtName.setText(family.getFirstName()+" "+family.getLastName());
        holder.txtRelation.setText(family.getRelationName());
        // With 4 members the row at position 3 equals size-1 and hides its divider, while
        // positions 0 to 2 show it. Both cases are set because holders are recycled.
        holder.viewLine.setVisibility(position==familyArrayList.size()-1 ? View.GONE : View.VISIBLE);
        holder.layoutItem.setOnClickListener(view -> {
            eventListener.onItemTapped(position);
        });
    }


    public void update(ArrayList<Family> familyArrayList) {
        this.familyArrayList = familyArrayList;
        // A full rebind also moves the hidden divider when the list size changes the last
        // position.
        notifyDataSetChanged();
    }



    public class MemberHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtRelation;
        private View viewLine;
        private RelativeLayout layoutItem;
        public MemberHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtRelation = itemView.findViewById(R.id.txtRelation);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            viewLine = itemView.findViewById(R.id.viewLine);
        }
    }

    public interface MemberEventListener {
        public void onItemTapped(int position);
    }
}
