/*
 * Lists pending chat requests, one row per ChatRequest, showing the member name, doc name and
 * time. Accept and Reject taps report the row's bound index to ChatRequestEventListener, and
 * update replaces the list and rebinds every row.
 */
package com.melvarel.talktostar.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.ChatRequest;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class ChatRequestAdapter extends RecyclerView.Adapter<ChatRequestAdapter.ChatRequestHolder>
{
    private Context context;
    /**
     * Kept by reference, and replaced only by update.
     */
    private ArrayList<ChatRequest> chatRequestArrayList;
    private ChatRequestEventListener requestEventListener;

    public ChatRequestAdapter(Context context, ArrayList<ChatRequest> chatRequestArrayList, ChatRequestEventListener requestEventListener)
    {
        this.context = context;
        this.chatRequestArrayList = chatRequestArrayList;
        this.requestEventListener = requestEventListener;
    }

    @Override
    public int getItemCount() {
        return chatRequestArrayList.size();
    }

    @Override
    public ChatRequestHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_request, parent, false);
        return new ChatRequestHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChatRequestHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        final ChatRequest chatRequest = chatRequestArrayList.get(position);
        holder.txtViewName.setText(chatRequest.getMemberName());
        holder.txtDocName.setText(chatRequest.getDocName());
        // Uses the same conversion as the recent-chat list: the yyyy-MM-dd HH:mm:ss value is shown
        // as a 12-hour hh:mm a time.
        holder.textTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", chatRequest.getCreatedAt(), "hh:mm a"));

        // Both listeners capture the position at bind time, so they report the index the row had
        // when last bound, even if the list has changed since without a rebind.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestEventListener.onChatAcceptTapped(position);
            }
        });

        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestEventListener.onChatRejectTapped(position);
            }
        });
    }

    public void update(ArrayList<ChatRequest> chatRequestArrayList)
    {
        this.chatRequestArrayList = chatRequestArrayList;

        // A full rebind gives every row fresh captured positions to match the new list.
        notifyDataSetChanged();
    }

    public class ChatRequestHolder extends RecyclerView.ViewHolder
    {
        /**
         * Accept and Reject are TextViews used as tap targets.
         */
        private TextView txtViewName, txtDocName, textTime, btnReject, btnAccept;

        public ChatRequestHolder(View itemView)
        {
            super(itemView);

            txtViewName = itemView.findViewById(R.id.txtViewName);
            txtDocName = itemView.findViewById(R.id.txtDocName);
            textTime = itemView.findViewById(R.id.textTime);
            btnReject = itemView.findViewById(R.id.btnReject);
            btnAccept = itemView.findViewById(R.id.btnAccept);
        }
    }

    public interface ChatRequestEventListener
    {
        /**
         * Receives a list index, which the receiver must resolve against the list last passed to
         * this adapter.
         */
        void onChatAcceptTapped(int position);

        void onChatRejectTapped(int position);
    }
}
