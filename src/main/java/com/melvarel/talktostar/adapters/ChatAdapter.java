/*
 * Shows a chat conversation as a list in which every row holds both a sent bubble and a received
 * bubble, and binding shows only one of them. A message goes to the sent bubble when its sender
 * equals Session.getSelectedUserId(). Text messages are decrypted with the single AESCrypt created
 * in the constructor. File messages are sorted by the MIME type of their path into images, which
 * load through Glide behind a progress bar, or PDFs, which show an icon. Taps on either kind pass
 * the file path to ChatEventListener.
 */
package com.melvarel.talktostar.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melvarel.talktostar.Encryption.AESCrypt;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder>
{
    /**
     * The caller's list is kept by reference, not copied, so later changes to that same list show
     * up on the next bind once RecyclerView has been notified.
     */
    private ArrayList<ChatMessage> chatMessagesArray;
    private Context context;
    private ChatEventListener chatEventListener;
    /**
     * One cipher instance serves every row. If its constructor throws, the exception is printed
     * and this field stays null. Every later decrypt call then throws a NullPointerException,
     * which the catch blocks in onBindViewHolder turn into an empty text view.
     */
    private AESCrypt aesCrypt;

    public ChatAdapter(ArrayList<ChatMessage> chatMessagesArray, Context context, ChatEventListener chatEventListener)
    {
        this.context = context;
        this.chatMessagesArray = chatMessagesArray;
        this.chatEventListener = chatEventListener;

        try {
            aesCrypt = new AESCrypt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every row inflates the views for both directions: card, text, time, image, PDF icon,
     * progress bar and image area. Binding decides which of them are visible.
     */
    public class ChatHolder extends RecyclerView.ViewHolder
    {
        private CardView cardViewReceive, cardViewSend;
        private TextView txtChatReceive, txtChatSend, txtChatSendTime, txtChatReceiveTime;

        private ImageView imgImageReceive;
        private ImageView imgPdfReceive;
        private ImageView imgImageSend;
        private ImageView imgPdfSend;

        private ProgressBar progressBarReceive;
        private ProgressBar progressBarSend;

        private RelativeLayout layoutImageSend;
        private RelativeLayout layoutImageReceive;

        public ChatHolder(View itemView)
        {
            super(itemView);

            cardViewReceive = itemView.findViewById(R.id.cardViewReceive);
            cardViewSend = itemView.findViewById(R.id.cardViewSend);
            txtChatReceive = itemView.findViewById(R.id.txtChatReceive);
            txtChatSend = itemView.findViewById(R.id.txtChatSend);
            txtChatSendTime = itemView.findViewById(R.id.txtChatSendTime);
            txtChatReceiveTime = itemView.findViewById(R.id.txtChatReceiveTime);

            imgImageReceive = itemView.findViewById(R.id.imgImageReceive);
            imgPdfReceive = itemView.findViewById(R.id.imgPdfReceive);
            imgImageSend = itemView.findViewById(R.id.imgImageSend);
            imgPdfSend = itemView.findViewById(R.id.imgPdfSend);

            progressBarReceive = itemView.findViewById(R.id.progressBarReceive);
            progressBarSend = itemView.findViewById(R.id.progressBarSend);

            layoutImageSend = itemView.findViewById(R.id.layoutImageSend);
            layoutImageReceive = itemView.findViewById(R.id.layoutImageReceive);
        }
    }

    @Override
    public int getItemCount()
    {
        return chatMessagesArray.size();
    }

    @Override
    public ChatAdapter.ChatHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with attachToRoot false applies the layout params from the XML while
        // leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChatAdapter.ChatHolder holder, @SuppressLint("RecyclerView") final int position)
    {
        final ChatMessage chatMessage = chatMessagesArray.get(position);
        // Any sender other than the selected user goes to the receive branch. Holders are
        // recycled, so each branch sets both cards' visibility before it fills one, and every view
        // it relies on must be set again rather than assumed.
        if(chatMessage.getSender().contentEquals(Session.getSelectedUserId()))//Send Block
        {
            holder.cardViewSend.setVisibility(View.VISIBLE);
            holder.cardViewReceive.setVisibility(View.GONE);
            holder.txtChatSendTime.setText(Utils.getUTCLongDate(Long.valueOf(chatMessage.getTimestamp())));

            // Only a type of exactly "file" takes the attachment path. A null type or any other
            // value is treated as encrypted text.
            if (chatMessage.getType() != null && chatMessage.getType().contentEquals("file"))
            {
                holder.txtChatSend.setVisibility(View.GONE);
                holder.layoutImageSend.setVisibility(View.VISIBLE);

                // getMimeType is called again for each test below. When it returns null, the whole
                // send card is hidden and the row shows no bubble at all for this message.
                if (Utils.getMimeType(chatMessage.getFilePath()) != null)
                {
                    // Only the exact strings image/jpeg and image/png count as images. For
                    // example, image/gif fails here, fails the PDF test and ends in the last else.
                    if (Utils.getMimeType(chatMessage.getFilePath()).contentEquals("image/jpeg") || Utils.getMimeType(chatMessage.getFilePath()).contentEquals("image/png"))
                    {
                        holder.layoutImageSend.setVisibility(View.VISIBLE);
                        holder.imgPdfSend.setVisibility(View.GONE);
                        holder.imgImageSend.setVisibility(View.VISIBLE);
                        // The spinner is shown before the load begins and hidden by both listener
                        // callbacks. Returning false from either callback lets Glide still put the
                        // loaded image, or its error handling, on the target view.
                        holder.progressBarSend.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(chatMessage.getFilePath())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        holder.progressBarSend.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.progressBarSend.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(holder.imgImageSend);

                        // In the send branch the whole image area, not only the image view, takes
                        // the tap and passes the file path on.
                        holder.layoutImageSend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chatEventListener.onImageViewTapped(chatMessage.getFilePath());
                            }
                        });
                    }
                    else if (Utils.getMimeType(chatMessage.getFilePath()).contains("application/pdf"))
                    {
                        // Shows the PDF icon and hides the image area. A tap on the icon passes
                        // the file path to onPdfViewTapped.
                        holder.imgPdfSend.setVisibility(View.VISIBLE);
                        holder.layoutImageSend.setVisibility(View.GONE);

                        holder.imgPdfSend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chatEventListener.onPdfViewTapped(chatMessage.getFilePath());
                            }
                        });
                    }
                    else
                    {
                        // An attachment that is neither an image nor a PDF leaves the send card
                        // showing only its time.
                        holder.layoutImageSend.setVisibility(View.GONE);
                        holder.imgPdfSend.setVisibility(View.GONE);
                    }
                }
                else
                {
                    holder.cardViewSend.setVisibility(View.GONE);
                }
            }
            else
            {
                // Hides every attachment view, because a recycled holder may still show them from
                // a file message it displayed earlier.
                holder.txtChatSend.setVisibility(View.VISIBLE);
                holder.imgImageSend.setVisibility(View.GONE);
                holder.progressBarSend.setVisibility(View.GONE);
                holder.imgPdfSend.setVisibility(View.GONE);
                holder.layoutImageSend.setVisibility(View.GONE);

                try {
                    // The message body is stored encrypted. On a decrypt failure the exception is
                    // printed and the text view is cleared.
                    holder.txtChatSend.setText(aesCrypt.decrypt(chatMessage.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.txtChatSend.setText("");
                }
            }
        }
        else
        {
            // Mirrors the send branch using the receive card's views, with the same type and MIME
            // rules.
            holder.cardViewReceive.setVisibility(View.VISIBLE);
            holder.cardViewSend.setVisibility(View.GONE);
            holder.txtChatReceiveTime.setText(Utils.getUTCLongDate(Long.valueOf(chatMessage.getTimestamp())));

            if (chatMessage.getType() != null && chatMessage.getType().contentEquals("file"))
            {
                holder.txtChatReceive.setVisibility(View.GONE);

                if (Utils.getMimeType(chatMessage.getFilePath()) != null)
                {
                    // Uses the same exact jpeg/png rule as the send branch.
                    if (Utils.getMimeType(chatMessage.getFilePath()).contentEquals("image/jpeg") || Utils.getMimeType(chatMessage.getFilePath()).contentEquals("image/png"))
                    {
                        holder.layoutImageReceive.setVisibility(View.VISIBLE);
                        holder.imgPdfReceive.setVisibility(View.GONE);
                        holder.imgImageReceive.setVisibility(View.VISIBLE);
                        // Shows the spinner until either Glide callback hides it. Returning false
                        // lets Glide update the image view as usual.
                        holder.progressBarReceive.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(chatMessage.getFilePath())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        holder.progressBarReceive.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.progressBarReceive.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(holder.imgImageReceive);

                        // Here the tap target is the image view itself, whereas the send branch
                        // uses the surrounding layout.
                        holder.imgImageReceive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chatEventListener.onImageViewTapped(chatMessage.getFilePath());
                            }
                        });
                    }
                    else if (Utils.getMimeType(chatMessage.getFilePath()).contains("application/pdf"))
                    {
                        // Hides the image area and shows the PDF icon, which passes the file path
                        // to onPdfViewTapped when tapped.
                        holder.layoutImageReceive.setVisibility(View.GONE);
                        holder.imgPdfReceive.setVisibility(View.VISIBLE);

                        holder.imgPdfReceive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                chatEventListener.onPdfViewTapped(chatMessage.getFilePath());
                            }
                        });
                    }
                }
                else
                {
                    holder.cardViewReceive.setVisibility(View.GONE);
                }
            }
            else
            {
                // Restores the text view and hides the image area and PDF icon that a recycled
                // holder may still show from a file message.
                holder.txtChatReceive.setVisibility(View.VISIBLE);
                holder.layoutImageReceive.setVisibility(View.GONE);
                holder.imgPdfReceive.setVisibility(View.GONE);

                try {
                    // On a decrypt failure the exception is printed and the text view is cleared.
                    holder.txtChatReceive.setText(aesCrypt.decrypt(chatMessage.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.txtChatReceive.setText("");
                }
            }
        }
    }

    /**
     * Only swaps the list reference. Nothing is notified here, so the caller must notify the
     * adapter before visible rows change. getItemCount reads the new list's size straight away.
     */
    public void update(ArrayList<ChatMessage> chatMessagesArray)
    {
        this.chatMessagesArray = chatMessagesArray;
    }

    /**
     * Both callbacks receive the message's file path exactly as getFilePath returns it.
     */
    public interface ChatEventListener
    {
        void onImageViewTapped(String url);

        void onPdfViewTapped(String url);
    }
}
