/*
 * Shows family members plus one trailing add row, so the row count is always one more than the
 * list size and the last index is the add row. getItemViewType tags that index ADD and the rest
 * PATIENT. The tag picks which layout onCreateViewHolder inflates, while onBindViewHolder fills
 * only member rows. Taps on a row's card call onItemTapped with the member, or onAddNewTapped for
 * the add row.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Family;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FamilyMemberAdapter extends RecyclerView.Adapter<FamilyMemberAdapter.FamilyHolder>{

    ////////////  InstanceVariable  /////////////

    private ArrayList<Family> familyMembersArray;
    private OnFamilyEventListener familyEventListener;
    private Context context;
    /**
     * View-type tags only; the values just need to differ from each other.
     */
    private int ADD=12,PATIENT=15;
    //////////////// Inner Interface ///////////////

    public interface OnFamilyEventListener{
        void onItemTapped(Family family);
        void onAddNewTapped();
    }

    public FamilyMemberAdapter(Context context,ArrayList<Family> familyMembersArray,OnFamilyEventListener familyEventListener) {
        this.context=context;
        this.familyMembersArray=familyMembersArray;
        this.familyEventListener=familyEventListener;
    }

    public void update(ArrayList<Family> familyMembersArray){
        this.familyMembersArray=familyMembersArray;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 3 members give 4 rows: indices 0 to 2 are members and index 3 is the add
        // row. An empty list gives just the add row.
        return familyMembersArray.size()+1;
    }

    @Override
    public int getItemViewType(int position) {

        return position==familyMembersArray.size()?ADD:PATIENT;
    }

    @Override
    public FamilyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        if (viewType==ADD)
            v= LayoutInflater.from(context).inflate(R.layout.list_item_family_member_add,parent,false);
        else
            v= LayoutInflater.from(context).inflate(R.layout.list_item_family_member,parent,false);

        return new FamilyHolder(v);
    }

    @Override
    public void onBindViewHolder(FamilyHolder holder, int position) {



        // The add row has no member data, so it is left as inflated.
        if (position!=familyMembersArray.size()) {
            Family familyMember=familyMembersArray.get(position);

            holder.layoutMaster.setVisibility(View.VISIBLE);

            holder.txtName.setText(familyMember.getFirstName()+" "+familyMember.getLastName());
            // The relation name is wrapped in square brackets, and a null first or last name shows
            // as the text null.
            holder.txtRelation.setText("["+familyMember.getRelationName()+"]");

            Glide.with(context)
                    .load(familyMember.getProfileImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_profile_image)
                            .error(R.drawable.ic_profile_image)
                            .error(ContextCompat.getDrawable(context, R.drawable.ic_profile_image)))
                    .into(holder.imageDoctor);
        }

        // Both layouts must contain layoutHead, because the same holder and listener serve the add
        // row and member rows.
        holder.layoutHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check compares the position captured at bind time with the list size at tap
                // time.
                if (position==familyMembersArray.size()){

                    familyEventListener.onAddNewTapped();
                } else {
                    familyEventListener.onItemTapped(familyMembersArray.get(position));
                }
            }
        });


    }

    public class FamilyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imageDoctor;
        private RelativeLayout layoutMaster;
        private CardView layoutHead;
        private TextView txtName,txtRelation;

        public FamilyHolder(View itemView) {
            super(itemView);

            // One holder class serves both layouts, so the lookups run against whichever layout
            // was inflated.
            layoutHead=(CardView)itemView.findViewById(R.id.layoutHead);
            txtName=(TextView)itemView.findViewById(R.id.txtName);
            txtRelation=(TextView) itemView.findViewById(R.id.txtRelation);
            layoutMaster=(RelativeLayout) itemView.findViewById(R.id.layoutMaster);
            imageDoctor=(CircleImageView)itemView.findViewById(R.id.imageDoctor);
        }
    }
}
