/*
 * Shows a numbered list of MissCallUser sender names, one list_item_queue row each.
 * DoctorsListAdapter builds a fresh instance of it for each queue update and sets it into an
 * expanded doctor row.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.MissCallUser;

import java.util.ArrayList;

public class DoctorQueueListAdapter extends  RecyclerView.Adapter<DoctorQueueListAdapter.QueueHOlder>{

    ////////////  InstanceVariable  /////////////

    private Context context;
    /**
     * Held by reference with no update method, so a changed queue needs a new adapter.
     */
    private ArrayList<MissCallUser> missCallUsers;


    ////////////  Constructor /////////////////

    public DoctorQueueListAdapter(Context context,ArrayList<MissCallUser> missCallUsers) {
        this.context=context;
        this.missCallUsers=missCallUsers;
    }

    /////////  Override Methods  //////////


    @Override
    public int getItemCount() {
        return missCallUsers.size();
    }

    @Override
    public QueueHOlder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself.
        View v= LayoutInflater.from(context).inflate(R.layout.list_item_queue,parent,false);

        return new QueueHOlder(v);
    }

    @Override
    public void onBindViewHolder(QueueHOlder holder, int position) {

        MissCallUser missCallUser=missCallUsers.get(position);

        // Numbering is one-based: position 0 shows as 1. followed by the sender name.
        holder.txtName.setText((position+1)+". "+missCallUser.getSenderName());

    }


    public class QueueHOlder extends RecyclerView.ViewHolder{

        private TextView txtName;

        public QueueHOlder(View itemView) {
            super(itemView);

            txtName=(TextView)itemView.findViewById(R.id.txtName);
        }
    }
}
