/*
 * Lists contacts, showing a doctor name and a phone number per row. A tap on a row's call button
 * reports the row's current adapter position through ContactActions, and the receiver resolves
 * that position against its own list.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Contact;

import java.util.ArrayList;

public class ContactAdapter  extends RecyclerView.Adapter<ContactAdapter.EventHolder>
{
    private ArrayList<Contact> contactArrayList;
    /**
     * Receives the call-button taps. It is set once in the constructor and used for every row.
     */
    private ContactActions eventActions;

    public interface ContactActions
    {
        void onItemTapped(int position);
    }

    /**
     * The list is held by reference, not copied, and is replaced only through update.
     */
    public ContactAdapter(ArrayList<Contact> contactArrayList, ContactActions eventActions) {
        this.contactArrayList = contactArrayList;
        this.eventActions = eventActions;
    }

    @Override
    public ContactAdapter.EventHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_group_contact, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, int position)
    {
        Contact contact = contactArrayList.get(position);

        holder.doctorName.setText(contact.getDoctorName());
        holder.textPhone.setText(contact.getPhone());

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows inserts and removals that RecyclerView knows about. While the holder has
                // no position, for example during a removal, this returns RecyclerView.NO_POSITION
                // (-1).
                eventActions.onItemTapped(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactArrayList.size();
    }

    /**
     * Only swaps the reference, without notifying RecyclerView, so the caller must notify the
     * adapter for visible rows to change.
     */
    public void update(ArrayList<Contact> contactArrayList)
    {
        this.contactArrayList = contactArrayList;
    }

    public class EventHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout bodyLayout;
        TextView doctorName, textPhone;
        ImageButton callButton;

        public EventHolder(View itemView)
        {
            super(itemView);
            bodyLayout = itemView.findViewById(R.id.eventLayout);
            doctorName = itemView.findViewById(R.id.textName);
            textPhone = itemView.findViewById(R.id.textPhone);
            callButton = itemView.findViewById(R.id.callButton);
        }
    }
}
