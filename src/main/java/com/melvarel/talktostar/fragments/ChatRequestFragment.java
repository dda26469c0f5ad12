/*
 * Lists incoming chat requests and lets the user accept or reject each one. The flow matches the
 * recent-chat screen: onResume and socket connected, reconnected or new-request broadcasts call
 * fetchChatRequests, and a CHAT_REQUEST_LIST broadcast delivers the list that replaces
 * chatRequestArrayList and the adapter data. Accepting switches the socket to the request's member
 * and hands the request to UserAgreementActivity. Rejecting goes through a confirmation dialog
 * that sends the request's broadcast id, then fetches the list again. Resuming also cancels any
 * chat-request notification.
 */
package com.melvarel.talktostar.fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.activities.starhealth.UserAgreementActivity;
import com.melvarel.talktostar.adapters.ChatRequestAdapter;
import com.melvarel.talktostar.constants.AppConstants;
import com.melvarel.talktostar.models.ChatRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequestFragment extends BaseFragment {


    private View view;
    private TextView txtNoData;
    private RecyclerView recyclerView;
    private ChatRequestAdapter chatRequestAdapter;
    /**
     * Assigned only from CHAT_REQUEST_LIST broadcasts; adapter positions for accept and reject are
     * resolved against it.
     */
    private ArrayList<ChatRequest>chatRequestArrayList;
    private BroadcastReceiver receiver;

    @Override
    protected int getFragmentLayout() {
        return 0;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses the recent-chat layout; initViews swaps its empty-state text for this screen.
        view = inflater.inflate(R.layout.fragment_recent_chat_thread,null);
        initViews();
        initControls();
        return view;
    }
    /**
     * Cancels the notification posted under AppConstants.CHAT_REQUEST_ID, so opening this screen
     * clears a pending chat-request alert.
     */
    private void removeChatNotifications(){
        if(getActivity()!=null) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AppConstants.CHAT_REQUEST_ID);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the socket check so the notification is cleared even when no fetch is made.
        removeChatNotifications();
        if(!isSocketConnection()){
            return;
        }
        SocketConnection.fetchChatRequests();

    }

    private void registerBroadcast(){


         receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.tiatech.rapidresponzcph.Services.socketconnected":
                    case "com.tiatech.rapidresponzcph.Services.socketReconnected":
                    // A new request only triggers a refetch; the updated list arrives as
                    // CHAT_REQUEST_LIST.
                    case SocketService.NEW_CHAT_REQUEST:
                        SocketConnection.fetchChatRequests();
                        break;
                    case SocketService.CHAT_REQUEST_LIST:
                        // Without the extra the current list stays; an empty list shows the "No
                        // Chat Requests" text.
                        if(intent.hasExtra("chat_requests")){
                            chatRequestArrayList = intent.getParcelableArrayListExtra("chat_requests");
                            chatRequestAdapter.update(chatRequestArrayList);
                            txtNoData.setVisibility(chatRequestArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter(SocketService.NEW_CHAT_REQUEST);
        intentFilter.addAction(SocketService.CHAT_REQUEST_LIST);
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketReconnected");

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(getActivity(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver!=null){
            // Matches the registration in onStart; a new receiver is registered on the next start.
            getActivity().unregisterReceiver(receiver);
        }

    }
    private void initViews() {

        txtNoData = view.findViewById(R.id.txtNoData);
        // The shared layout's empty-state text is replaced so an empty list reads as no requests.
        txtNoData.setText("No Chat Requests");
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    private void initControls() {
        chatRequestAdapter = new ChatRequestAdapter(getActivity(),new ArrayList<>(),new ChatRequestAdapter.ChatRequestEventListener() {
            @Override
            public void onChatAcceptTapped(int position) {
                if(!isSocketConnection()){
                    return;
                }
                // The socket is switched to the request's member before the agreement screen
                // opens.
                SocketConnection.changeStarHealthMember(chatRequestArrayList.get(position).getMemberId());
                // The cast selects the Parcelable overload of putExtra, so the whole request
                // object travels to UserAgreementActivity.
                startActivity(new Intent(getActivity(), UserAgreementActivity.class).putExtra("chat_request", (Parcelable) chatRequestArrayList.get(position)));
            }

            @Override
            public void onChatRejectTapped(int position) {
                rejectChatRequest(position);
            }
        });
        recyclerView.setAdapter(chatRequestAdapter);
    }
    /**
     * Asks for confirmation before rejecting. The position is resolved against the list current
     * when the dialog is opened, not when OK is pressed.
     */
    private void rejectChatRequest(final int position){
        // Holding the object rather than the index means a list broadcast arriving while the
        // dialog is open cannot change which request OK rejects.
        final ChatRequest chatRequest = chatRequestArrayList.get(position);
        View confirmationView = LayoutInflater.from(getActivity()).inflate(R.layout.confirmation_screen, null);
        final Dialog rejectDialog = new Dialog(getActivity());
        rejectDialog.setContentView(confirmationView);
        final Button btnOk = confirmationView.findViewById(R.id.btnOk);
        final Button btnCancel = confirmationView.findViewById(R.id.btnCancel);
        final TextView title = confirmationView.findViewById(R.id.txtHead);
        final TextView content = confirmationView.findViewById(R.id.txtHeadData);
        content.setText(getResources().getString(R.string.reject));
        title.setText(getResources().getString(R.string.reject_chat_request));

        // A transparent window background lets the confirmation layout's own shape show instead of
        // the default dialog frame.
        rejectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        rejectDialog.show();



        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first so the dialog closes whether or not building the payload
                // succeeds.
                rejectDialog.dismiss();

                try {
                    JSONObject payloadObject = new JSONObject();
                    // Payload sent to the socket is a single field, {"broadcast_id": ...}, taken
                    // from the captured request.
                    payloadObject.put("broadcast_id", chatRequest.getBroadcastId());
                    SocketConnection.rejectChatRequestFromDoctor(payloadObject.toString());
                    // The refreshed list, without the rejected request if the server has removed
                    // it, arrives through the CHAT_REQUEST_LIST broadcast.
                    SocketConnection.fetchChatRequests();

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; nothing is sent.
                rejectDialog.dismiss();
            }
        });


    }
}
