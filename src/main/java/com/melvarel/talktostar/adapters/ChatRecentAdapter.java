/*
 * Lists recent conversations, one row per ChatRecent, showing the member name, doc name, decrypted
 * last message and a short time. A tap on a row reports its bound index to ChatEventListener, and
 * update replaces the list and rebinds every row.
 */
package com.melvarel.talktostar.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Encryption.AESCrypt;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.ChatRecent;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class ChatRecentAdapter extends RecyclerView.Adapter<ChatRecentAdapter.ChatRecentHolder>
{
    private Context context;
    private ArrayList<ChatRecent> chatRecentsArray;
    private ChatEventListener chatEventListener;
    /**
     * Built once in the constructor. If construction fails, it stays null, and each decrypt in
     * onBindViewHolder throws into its catch, which leaves the message text empty.
     */
    private AESCrypt aesCrypt;

    public ChatRecentAdapter(Context context, ArrayList<ChatRecent> chatRecentsArray, ChatEventListener chatEventListener)
    {
        this.context = context;
        this.chatRecentsArray = chatRecentsArray;
        this.chatEventListener = chatEventListener;

        try {
            aesCrypt = new AESCrypt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ChatRecentHolder extends RecyclerView.ViewHolder
    {
        private TextView txtViewName, txtViewMessage, txtViewTime, txtViewCount, txtDocName;
        private LinearLayout layoutChat;

        public ChatRecentHolder(View itemView)
        {
            super(itemView);

            txtViewName = itemView.findViewById(R.id.txtViewName);
            txtViewMessage = itemView.findViewById(R.id.txtViewMessage);
            txtViewTime = itemView.findViewById(R.id.txtViewTime);
            txtViewCount = itemView.findViewById(R.id.txtViewCount);
            layoutChat = itemView.findViewById(R.id.layoutChat);
            txtDocName = itemView.findViewById(R.id.txtDocName);
        }
    }

    @Override
    public int getItemCount()
    {
        return chatRecentsArray.size();
    }

    @Override
    public ChatRecentAdapter.ChatRecentHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with the context given to the constructor rather than the parent's, and lets
        // RecyclerView attach the row.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_chat_recent, parent, false);
        return new ChatRecentHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatRecentAdapter.ChatRecentHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        ChatRecent chatRecent = chatRecentsArray.get(position);

        holder.txtViewName.setText(chatRecent.getMemberName());
        holder.txtDocName.setText(chatRecent.getDocName());
        try {
            // On a decrypt failure the exception is printed and the message view is cleared.
            holder.txtViewMessage.setText(aesCrypt.decrypt(chatRecent.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            holder.txtViewMessage.setText("");
        }
        // createdAt is read with the pattern yyyy-MM-dd HH:mm:ss and shown as hh:mm a, a 12-hour
        // clock. Under those patterns, a stored time of 14:05:00 would show as 02:05 PM.
        holder.txtViewTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", chatRecent.getCreatedAt(), "hh:mm a"));

        // The index is captured when the row is bound. If items move without a rebind, the
        // callback still receives the index the row had at bind time.
        holder.layoutChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatEventListener.onChatTapped(position);
            }
        });
    }

    public interface ChatEventListener
    {
        /**
         * Passes a list index rather than the item, so the receiver must look it up in the same
         * list this adapter currently holds.
         */
        void onChatTapped(int position);
    }

    public void update(ArrayList<ChatRecent> chatRecentsArray)
    {
        this.chatRecentsArray = chatRecentsArray;

        // Every visible row is rebound, which also refreshes the positions captured by the click
        // listeners.
        notifyDataSetChanged();
    }
}
