/*
 * Shows the user's recent chat threads and keeps the list current while the fragment is started.
 * On resume, and whenever the socket connects, reconnects or a chat message arrives, it asks
 * SocketConnection for recent chats. The reply comes back as a CHAT_RECENT broadcast carrying a
 * parcelable list, which replaces chatRecentArrayList and the adapter's data. The receiver is
 * registered in onStart and unregistered in onStop, so replies arriving while the fragment is
 * stopped are not seen. Tapping a row copies that thread's ids and doctor name into Session, then
 * opens ChatActivity.
 */
package com.melvarel.talktostar.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.ChatActivity;
import com.melvarel.talktostar.adapters.ChatRecentAdapter;
import com.melvarel.talktostar.models.ChatRecent;

import java.util.ArrayList;

public class ChatRecentThreadFragment extends BaseFragment {

    private View view;
    private TextView txtNoData;

    private RecyclerView recyclerView;
    private ChatRecentAdapter chatRecentAdapter;
    /**
     * The list last delivered by broadcast; the adapter reports tap positions that are looked up
     * here, so it must stay the same list the adapter was given.
     */
    private ArrayList<ChatRecent>chatRecentArrayList;
    private BroadcastReceiver receiver;

    @Override
    protected int getFragmentLayout() {
        // Returns 0 because onCreateView below inflates the layout itself.
        return 0;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept in a field because initViews finds its children through it; initViews
        // must run before initControls, which attaches the adapter to the RecyclerView that
        // initViews configures.
        view = inflater.inflate(R.layout.fragment_recent_chat_thread,null);
        initViews();
        initControls();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When isSocketConnection reports false no fetch is made here; the connected and
        // reconnected actions handled by the receiver request the list instead.
        if(!isSocketConnection()){
            return;
        }
        SocketConnection.fetchRecentChats();

    }

    private void registerBroadcast(){


        // A fresh receiver is built on each onStart, replacing the one unregistered in the
        // previous onStop.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Connection events and new messages only request a refresh; the list itself is
                // applied in one place, the CHAT_RECENT case.
                switch (intent.getAction()) {
                    case "com.tiatech.rapidresponzcph.Services.socketconnected":
                    case "com.tiatech.rapidresponzcph.Services.socketReconnected":
                    case SocketService.CHAT_MESSAGE_RECEIVE:
                        SocketConnection.fetchRecentChats();
                        break;
                    case SocketService.CHAT_RECENT:

                        // A broadcast without the extra leaves the current list untouched; an
                        // empty list shows txtNoData, a list of three hides it.
                        if (intent.hasExtra("chat_recent")){
                            chatRecentArrayList = intent.getParcelableArrayListExtra("chat_recent");
                            chatRecentAdapter.update(chatRecentArrayList);
                            txtNoData.setVisibility(chatRecentArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter(SocketService.CHAT_RECENT);
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketReconnected");
        intentFilter.addAction(SocketService.CHAT_MESSAGE_RECEIVE);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(getActivity(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiver!=null){
            // Unregistered on the activity because that is the context it was registered with.
            getActivity().unregisterReceiver(receiver);
        }

    }

    private void initViews() {
        chatRecentArrayList = new ArrayList<>();
        txtNoData = view.findViewById(R.id.txtNoData);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initControls() {
        // The adapter starts with its own empty list and shows nothing until the first CHAT_RECENT
        // broadcast calls update.
        chatRecentAdapter = new ChatRecentAdapter(getActivity(),new ArrayList<>(),new ChatRecentAdapter.ChatEventListener() {
            @Override
            public void onChatTapped(int position) {
                if(!isSocketConnection()){
                    return;
                }
                // The member is switched on the socket before Session is filled and ChatActivity
                // opened, so the chat screen starts with the selected thread's member, broadcast,
                // doctor and name.
                SocketConnection.changeStarHealthMember(chatRecentArrayList.get(position).getMemberId());
                Session.setChatBroadCastId(chatRecentArrayList.get(position).getBroadcastId());
                Session.setChatReceiverId(chatRecentArrayList.get(position).getDoctorId());
                Session.setChatDoctorName(chatRecentArrayList.get(position).getDocName());
                Session.setSelectedUserId(chatRecentArrayList.get(position).getMemberId());
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("from_chat_history",true));
            }
        });
        recyclerView.setAdapter(chatRecentAdapter);

    }
}
