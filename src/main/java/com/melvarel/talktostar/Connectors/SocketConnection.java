package com.melvarel.talktostar.Connectors;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.CallActivity;
import com.melvarel.talktostar.activities.SplashActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.constants.AppConstants;
import com.melvarel.talktostar.models.CallEvent;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.models.ChatRecent;
import com.melvarel.talktostar.models.ChatRequest;
import com.melvarel.talktostar.models.ContactResponse;
import com.melvarel.talktostar.models.MissCallUser;
import com.melvarel.talktostar.models.Patient;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

/**
 * The app's one Socket.IO connection (to Session.getSocketUrl()). Screens call the static methods;
 * what the server sends back becomes the broadcasts (sent to this app's package only) and the
 * Session / TiaPerpheralApp state that the screens read. Every event carries one JSON object.
 *
 * Emitted (app to server). Ids the method takes from Session are marked (S).
 * | event                            | fields                                                       | method                         |
 * | set_user                         | user_id, user_name, member_id (S: userId, userName, selectedUserId) | setUser, and on every connect when signed in |
 * | socket_logout                    | user_id (S)                                                  | socketLogout                   |
 * | update_cart_location             | location                                                     | updateCartLocation             |
 * | change_star_health_member        | member_id                                                    | changeStarHealthMember         |
 * | fetch_contacts                   | -                                                            | fetchContacts                  |
 * | fetch_patient_list               | search_text, is_fresh, offset                                | fetchPatientList               |
 * | fetch_scheduled_call_list        | doctor_user_id                                               | fetchScheduledCallList         |
 * | fetch_recent_chats               | -                                                            | fetchRecentChats               |
 * | fetch_chat_requests              | -                                                            | fetchChatRequests              |
 * | accept_chat_request_from_doctor  | broadcast_id                                                 | acceptChatRequestFromDoctor    |
 * | reject_chat_request_from_doctor  | broadcast_id                                                 | rejectChatRequestFromDoctor    |
 * | send_chat_request                | - (for the member set by set_user / change_star_health_member) | sendChatRequest              |
 * | send_chat_request_end            | broadcast_id (S: chatBroadCastId)                            | sendChatRequestEnd             |
 * | send_chat_private_message        | broadcast_id, message (plain text as typed)                  | sendChatPrivateMessage         |
 * | fetch_chat_thread                | broadcast_id, receiver_id, offset, scroll                    | fetchChatThread                |
 * | chat_start_typing                | broadcast_id (S: chatBroadCastId)                            | chatStartTyping                |
 * | chat_end_typing                  | broadcast_id (S: chatBroadCastId)                            | chatEndTyping                  |
 * | on_file_upload                   | the uploaded ChatMessage (sender_id, message, type, file_path, timestamp) + broadcast_id (S) | onFileUpload |
 * | connect_to_doctor                | user_id, user_name, doctor_id, patient_id                    | connectToDoctor                |
 * | initiate_direct_call_to_user     | sender_id, sender_name, patient_id, appointment_id, receiver_id | initiateDirectCallToUser    |
 * | send_rapid_emergency_request_new | city, state, country                                         | sendRapidEmergencyRequestNew   |
 * | accept_call_from_mobile          | broadcast_id, alert_type, sender_name, sender_user_id        | acceptCallFromMobile           |
 * | reject_call_from_member          | user_id, sender_user_id                                      | rejectCallFromMember           |
 * | send_hang_up                     | broadcast_id (S: emergencyId)                                | sendHangUp                     |
 * | send_rapid_emergency_hang_up     | broadcast_id (S: emergencyId)                                | sendRapidEmeregencyHangUp      |
 * | accept_group_call                | group_id (S: emergencyGroupId)                               | acceptGroupCall                |
 * | quick_appointment                | booking_id                                                   | quickAppointment               |
 * | send_offer / send_answer         | broadcast_id (S: emergencyId), sdp                           | sendOffer / sendAnswer         |
 * | send_candidate                   | broadcast_id (S: emergencyId), id, label, candidate          | sendCandidate                  |
 *
 * Listened to (server to app) and what each becomes.
 * | event                   | fields                                              | result                                          |
 * | connect / disconnect / connect_error, manager reconnect / reconnect_error | - | SocketService.SOCKET_CONNECTED / _DISCONNECTED / _CONNECT_ERROR / _RECONNECTED / _RECONNECT_ERROR |
 * | patient_list            | search_text, is_fresh, patients [Patient]           | search_text "": patient list (emptied first when is_fresh) + "100000"; else search list + "100001" |
 * | contacts                | allList [Contact], group_array [Contact]            | contact and contact-group lists + "100003"      |
 * | scheduled_call_list     | queued_list [MissCallUser]                          | "100113" queued_list                            |
 * | cart_not_available      | -                                                   | "100002"                                        |
 * | cart_out_of_focus       | -                                                   | "100005"                                        |
 * | cart_offline            | message                                             | "100007" message                                |
 * | server_message          | message                                             | "100111" message                                |
 * | call_initiated          | broadcast_id ("0" = refused), message               | "10334" broadcast_id, message (answer to connect_to_doctor, initiate_direct_call_to_user and the emergency request) |
 * | emergency_failed        | -                                                   | "10335"                                         |
 * | call_rejected           | message                                             | "10337" message                                 |
 * | call_accepted           | message                                             | SocketService.CALL_ACCEPTED message             |
 * | call_dropped            | -                                                   | SocketService.USER_DROPPED_CALL                 |
 * | remote_hang_up          | -                                                   | SocketService.REMOTE_HANGUP                     |
 * | incoming_call           | broadcast_id, alert_type (normal / forwarding / cart / callback), sender_name, sender_user_id | TiaPerpheralApp.setCallEvent, Session emergencyId, receiverId, isCalling, callFromWebRR and the alert-type flag, then CallActivity |
 * | call_accepted_elsewhere | broadcast_id                                        | "122334" emergency_id                           |
 * | call_cancelled          | broadcast_id                                        | SocketService.NOTIFICATION_HANGUP emergency_id  |
 * | ready                   | status, receiver_id                                 | Session receiverId, then WebRTCEventListeners.onReadyResponseReceived(status) |
 * | offer / answer          | sdp                                                 | onOfferResponseReceived / onAnswerResponseReceived(sdp) |
 * | candidate               | id, label, candidate                                | onCandidateResponseReceived(the JSON text)      |
 * | hang_up                 | message                                             | onRemoteHangUpResponseReceived(message)         |
 * | chat_request_exists     | message                                             | "10222" message                                 |
 * | chat_request_sent       | broadcast_id                                        | Session chatBroadCastId + "10223"               |
 * | chat_request_accepted   | broadcast_id, user_id (doctor), user_name (doctor)  | Session chatBroadCastId, chatReceiverId, chatDoctorName + notification AppConstants.CHAT_ACCEPT_ID + "10226" doctor_name |
 * | chat_ended              | -                                                   | "10224"                                         |
 * | chat_message_sent       | ChatMessage (message encrypted)                     | "10225" chat_send                               |
 * | chat_thread             | status, chat_data [ChatMessage], total_count, scroll | "10227" with the same extras                   |
 * | chat_message            | ChatMessage (message encrypted)                     | "10228" chat_receive + SocketService.NEW_MESSAGE |
 * | chat_closed             | -                                                   | "10229"                                         |
 * | start_typing / stop_typing | -                                                | "1100" / "11105"                                |
 * | recent_chats            | chat_recent [ChatRecent]                            | "10338" chat_recent                             |
 * | new_chat_request        | user_name (doctor)                                  | notification AppConstants.CHAT_REQUEST_ID + "10339" |
 * | chat_requests           | chat_requests [ChatRequest]                         | "10340" chat_requests                           |
 * | group_call_invitation   | group_id                                            | Session emergencyGroupId + groupCallInvitation  |
 */
public class SocketConnection {

    private static final String TAG = "starhealthsocket";
    private static final Gson gson = new Gson();
    private static Socket socket;
    private static String socketUrl;
    private static WebRTCEventListeners webRTCEventListeners;

    /**
     * Signalling from the other side of a call, given to the call screen.
     */
    public interface WebRTCEventListeners {
        void onReadyResponseReceived(String responseStatus);

        void onAnswerResponseReceived(String description);

        void onOfferResponseReceived(String description);

        void onRemoteHangUpResponseReceived(String hangUpResponse);

        void onCandidateResponseReceived(String iceCandidate);
    }

    /**
     * Opens the connection to Session.getSocketUrl(). Nothing happens while no socket URL has been
     * fetched; a changed URL replaces the old socket.
     */
    public static synchronized void connect() {
        String url = Session.getSocketUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (socket != null && !url.equals(socketUrl)) {
            socket.off();
            socket.io().off(Manager.EVENT_RECONNECT);
            socket.io().off(Manager.EVENT_RECONNECT_ERROR);
            socket.disconnect();
            socket = null;
        }
        if (socket == null) {
            try {
                socket = IO.socket(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return;
            }
            socketUrl = url;
            listen();
        }
        socket.connect();
    }

    public static boolean isConnected() {
        return socket != null && socket.connected();
    }

    public void disconnect() {
        synchronized (SocketConnection.class) {
            if (socket != null) {
                socket.disconnect();
            }
        }
    }

    public static void setUser(Context context) {
        emit("set_user", "user_id", Session.getUserId(), "user_name", Session.getUserName(),
                "member_id", Session.getSelectedUserId());
    }

    public static void socketLogout() {
        emit("socket_logout", "user_id", Session.getUserId());
    }

    public static void setOnWebRTCListeners(WebRTCEventListeners listeners) {
        webRTCEventListeners = listeners;
    }

    public static void updateCartLocation(String location) {
        emit("update_cart_location", "location", location);
    }

    public static void changeStarHealthMember(String memberId) {
        emit("change_star_health_member", "member_id", memberId);
    }

    public static void fetchContacts() {
        emit("fetch_contacts");
    }

    public static void fetchPatientList(String searchText, boolean isFresh, String offset) {
        emit("fetch_patient_list", "search_text", searchText, "is_fresh", isFresh, "offset", offset);
    }

    public static void fetchScheduledCallList(String doctorUserId) {
        emit("fetch_scheduled_call_list", "doctor_user_id", doctorUserId);
    }

    public static void fetchRecentChats() {
        emit("fetch_recent_chats");
    }

    public static void fetchChatRequests() {
        emit("fetch_chat_requests");
    }

    /**
     * @param payload JSON text holding the request's broadcast_id
     */
    public static void acceptChatRequestFromDoctor(String payload) {
        emitJson("accept_chat_request_from_doctor", payload);
    }

    public static void rejectChatRequestFromDoctor(String payload) {
        emitJson("reject_chat_request_from_doctor", payload);
    }

    public static void sendChatRequest() {
        emit("send_chat_request");
    }

    public static void sendChatRequestEnd() {
        emit("send_chat_request_end", "broadcast_id", Session.getChatBroadCastId());
    }

    /**
     * Sends the text as typed; the server stores and delivers it encrypted.
     */
    public static void sendChatPrivateMessage(String message, String broadcastId) {
        emit("send_chat_private_message", "broadcast_id", broadcastId, "message", message);
    }

    public static void fetchChatThread(String broadcastId, String receiverId, String offset, boolean scroll) {
        emit("fetch_chat_thread", "broadcast_id", broadcastId, "receiver_id", receiverId,
                "offset", offset, "scroll", scroll);
    }

    public static void chatStartTyping() {
        emit("chat_start_typing", "broadcast_id", Session.getChatBroadCastId());
    }

    public static void chatEndTyping() {
        emit("chat_end_typing", "broadcast_id", Session.getChatBroadCastId());
    }

    /**
     * @param chatMessage JSON text of the ChatMessage the upload returned
     */
    public static void onFileUpload(String chatMessage) {
        try {
            JSONObject data = new JSONObject(chatMessage);
            data.put("broadcast_id", Session.getChatBroadCastId());
            emit("on_file_upload", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void connectToDoctor(String userId, String userName, String doctorId, String patientId) {
        emit("connect_to_doctor", "user_id", userId, "user_name", userName, "doctor_id", doctorId,
                "patient_id", patientId);
    }

    /**
     * @param appointmentData JSON text with sender_id, sender_name, patient_id, appointment_id and
     *                        receiver_id
     */
    public static void initiateDirectCallToUser(String appointmentData) {
        emitJson("initiate_direct_call_to_user", appointmentData);
    }

    public static void sendRapidEmergencyRequestNew(String city, String state, String country) {
        emit("send_rapid_emergency_request_new", "city", city, "state", state, "country", country);
    }

    public static void acceptCallFromMobile(CallEvent callEvent) {
        emitJson("accept_call_from_mobile", gson.toJson(callEvent));
    }

    public static void rejectCallFromMember(String userId, String senderId) {
        emit("reject_call_from_member", "user_id", userId, "sender_user_id", senderId);
    }

    public static void sendHangUp() {
        emit("send_hang_up", "broadcast_id", Session.getEmergencyId());
    }

    public static void sendRapidEmeregencyHangUp() {
        emit("send_rapid_emergency_hang_up", "broadcast_id", Session.getEmergencyId());
    }

    public static void acceptGroupCall() {
        emit("accept_group_call", "group_id", Session.getEmergencyGroupId());
    }

    public static void quickAppointment(String bookingId) {
        emit("quick_appointment", "booking_id", bookingId);
    }

    public static void sendOffer(SessionDescription sessionDescription) {
        emit("send_offer", "broadcast_id", Session.getEmergencyId(), "sdp", sessionDescription.description);
    }

    public static void sendAnswer(SessionDescription sessionDescription) {
        emit("send_answer", "broadcast_id", Session.getEmergencyId(), "sdp", sessionDescription.description);
    }

    public static void sendCandidate(IceCandidate candidate) {
        emit("send_candidate", "broadcast_id", Session.getEmergencyId(), "id", candidate.sdpMid,
                "label", String.valueOf(candidate.sdpMLineIndex), "candidate", candidate.sdp);
    }

    /**
     * Emits one JSON object built from alternating field names and values. Before the first
     * connect() there is no socket and nothing is sent; while disconnected the socket buffers it.
     */
    private static void emit(String event, Object... namesAndValues) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                data.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emit(event, data);
    }

    private static void emitJson(String event, String json) {
        try {
            emit(event, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void emit(String event, JSONObject data) {
        Log.d(TAG, "emit " + event);
        if (socket != null) {
            socket.emit(event, data);
        }
    }

    private static void listen() {
        socket.on(Socket.EVENT_CONNECT, args -> {
            if (!TextUtils.isEmpty(Session.getUserId())) {
                setUser(TiaPerpheralApp.getAppContext());
            }
            send(new Intent(SocketService.SOCKET_CONNECTED));
        });
        socket.on(Socket.EVENT_DISCONNECT, args -> send(new Intent(SocketService.SOCKET_DISCONNECTED)));
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> send(new Intent(SocketService.SOCKET_CONNECT_ERROR)));
        socket.io().on(Manager.EVENT_RECONNECT, args -> send(new Intent(SocketService.SOCKET_RECONNECTED)));
        socket.io().on(Manager.EVENT_RECONNECT_ERROR, args -> send(new Intent(SocketService.SOCKET_RECONNECT_ERROR)));

        on("patient_list", data -> {
            ArrayList<Patient> patients = fromJson(data, "patients", new TypeToken<ArrayList<Patient>>() {}.getType());
            TiaPerpheralApp app = TiaPerpheralApp.getInstance();
            if (TextUtils.isEmpty(data.optString("search_text"))) {
                if (data.optBoolean("is_fresh")) {
                    app.patientArrayList.clear();
                }
                app.insertToPatientList(patients);
                send(new Intent(SocketService.CARE_POINT_EVENT_REFRESH));
            } else {
                app.clearSearchPatientList();
                app.insertToSearchPatientList(patients);
                send(new Intent(SocketService.PATIENT_SEARCH_COMPLETED));
            }
        });
        on("contacts", data -> {
            ContactResponse contacts = gson.fromJson(data.toString(), ContactResponse.class);
            TiaPerpheralApp app = TiaPerpheralApp.getInstance();
            app.clearContactList();
            app.insertToContactList(contacts.getAllList());
            app.clearContactCategoryList();
            app.insertToContactCategoryList(contacts.getGroup_array());
            send(new Intent(SocketService.CARE_CONTACTS_FETCHED));
        });
        on("scheduled_call_list", data -> {
            ArrayList<MissCallUser> queued = fromJson(data, "queued_list", new TypeToken<ArrayList<MissCallUser>>() {}.getType());
            send(new Intent(SocketService.MISSCALL_REFRESH).putParcelableArrayListExtra("queued_list", queued));
        });
        on("cart_not_available", data -> send(new Intent(SocketService.CARE_CART_NOT_AVAILABLE)));
        on("cart_out_of_focus", data -> send(new Intent(SocketService.CARE_CART_OUT_OF_FOCUS)));
        on("cart_offline", data -> send(withMessage(SocketService.CARE_CART_OFFLINE, data)));
        on("server_message", data -> send(withMessage(SocketService.MESSAGE_FROM_SERVER, data)));

        // calls
        on("call_initiated", data -> send(withMessage(SocketService.APPOINTMENT_CALL, data)
                .putExtra("broadcast_id", data.optString("broadcast_id"))));
        on("emergency_failed", data -> send(new Intent(SocketService.EMERGENCY_CALL_FAILED)));
        on("call_rejected", data -> send(withMessage(SocketService.HANGUP_MOBILECALL, data)));
        on("call_accepted", data -> send(withMessage(SocketService.CALL_ACCEPTED, data)));
        on("call_dropped", data -> send(new Intent(SocketService.USER_DROPPED_CALL)));
        on("remote_hang_up", data -> send(new Intent(SocketService.REMOTE_HANGUP)));
        on("incoming_call", data -> {
            CallEvent callEvent = gson.fromJson(data.toString(), CallEvent.class);
            TiaPerpheralApp.getInstance().setCallEvent(callEvent);
            String alertType = data.optString("alert_type");
            Session.setEmergencyId(callEvent.getBroadcastId());
            Session.setReceiverId(callEvent.getSender());
            Session.setIsCalling(true);
            Session.setCallFromWebRR(true);
            Session.setIsNormalCallFromWeb(alertType.equals("normal"));
            Session.setIsCallForwarding(alertType.equals("forwarding"));
            Session.setIsCartCall(alertType.equals("cart"));
            Session.setIsCallback(alertType.equals("callback"));
            Context context = TiaPerpheralApp.getAppContext();
            context.startActivity(new Intent(context, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        on("call_accepted_elsewhere", data -> send(new Intent(SocketService.NOTIFICATION_ACCEPTED)
                .putExtra("emergency_id", data.optString("broadcast_id"))));
        on("call_cancelled", data -> send(new Intent(SocketService.NOTIFICATION_HANGUP)
                .putExtra("emergency_id", data.optString("broadcast_id"))));

        // signalling of the call screen
        on("ready", data -> {
            if (data.has("receiver_id")) {
                Session.setReceiverId(data.optString("receiver_id"));
            }
            if (webRTCEventListeners != null) {
                webRTCEventListeners.onReadyResponseReceived(data.optString("status"));
            }
        });
        on("offer", data -> {
            if (webRTCEventListeners != null) {
                webRTCEventListeners.onOfferResponseReceived(data.optString("sdp"));
            }
        });
        on("answer", data -> {
            if (webRTCEventListeners != null) {
                webRTCEventListeners.onAnswerResponseReceived(data.optString("sdp"));
            }
        });
        on("candidate", data -> {
            if (webRTCEventListeners != null) {
                webRTCEventListeners.onCandidateResponseReceived(data.toString());
            }
        });
        on("hang_up", data -> {
            if (webRTCEventListeners != null) {
                webRTCEventListeners.onRemoteHangUpResponseReceived(data.optString("message"));
            }
        });

        // chat
        on("chat_request_exists", data -> send(withMessage(SocketService.CHAT_REQUEST_ALREADY, data)));
        on("chat_request_sent", data -> {
            Session.setChatBroadCastId(data.optString("broadcast_id"));
            send(new Intent(SocketService.CHAT_REQUEST_SUCCESS));
        });
        on("chat_request_accepted", data -> {
            Session.setChatBroadCastId(data.optString("broadcast_id"));
            Session.setChatReceiverId(data.optString("user_id"));
            Session.setChatDoctorName(data.optString("user_name"));
            showChatRequestNotification(data.optString("user_name"), "fromChatAcceptData", AppConstants.CHAT_ACCEPT_ID);
            send(new Intent(SocketService.CHAT_REQUEST_ACCEPTED).putExtra("doctor_name", data.optString("user_name")));
        });
        on("chat_ended", data -> send(new Intent(SocketService.CHAT_END)));
        on("chat_message_sent", data -> send(new Intent(SocketService.CHAT_MESSAGE_SEND)
                .putExtra("chat_send", gson.fromJson(data.toString(), ChatMessage.class))));
        on("chat_thread", data -> {
            ArrayList<ChatMessage> messages = fromJson(data, "chat_data", new TypeToken<ArrayList<ChatMessage>>() {}.getType());
            send(new Intent(SocketService.CHAT_MESSAGE)
                    .putExtra("status", data.optString("status"))
                    .putParcelableArrayListExtra("chat_data", messages)
                    .putExtra("total_count", data.optString("total_count"))
                    .putExtra("scroll", data.optBoolean("scroll")));
        });
        on("chat_message", data -> {
            send(new Intent(SocketService.CHAT_MESSAGE_RECEIVE)
                    .putExtra("chat_receive", gson.fromJson(data.toString(), ChatMessage.class)));
            send(new Intent(SocketService.NEW_MESSAGE));
        });
        on("chat_closed", data -> send(new Intent(SocketService.CHAT_CLOSE_RECEIVE)));
        on("start_typing", data -> send(new Intent(SocketService.CHAT_MESSAGE_STARTTYPING)));
        on("stop_typing", data -> send(new Intent(SocketService.CHAT_MESSAGE_STOPTYPING)));
        on("recent_chats", data -> {
            ArrayList<ChatRecent> recent = fromJson(data, "chat_recent", new TypeToken<ArrayList<ChatRecent>>() {}.getType());
            send(new Intent(SocketService.CHAT_RECENT).putParcelableArrayListExtra("chat_recent", recent));
        });
        on("new_chat_request", data -> {
            showChatRequestNotification(data.optString("user_name"), "fromChatRequestData", AppConstants.CHAT_REQUEST_ID);
            send(new Intent(SocketService.NEW_CHAT_REQUEST));
        });
        on("chat_requests", data -> {
            ArrayList<ChatRequest> requests = fromJson(data, "chat_requests", new TypeToken<ArrayList<ChatRequest>>() {}.getType());
            send(new Intent(SocketService.CHAT_REQUEST_LIST).putParcelableArrayListExtra("chat_requests", requests));
        });

        // group call: BaseActivity.onStart opens it
        on("group_call_invitation", data -> {
            Session.setEmergencyGroupId(data.optString("group_id"));
            Session.setGroupCallInvitation(true);
        });
    }

    private interface EventHandler {
        void handle(JSONObject data);
    }

    /**
     * Hands the event's JSON object (an empty one when the server sent none) to the handler.
     */
    private static void on(String event, EventHandler handler) {
        socket.on(event, args -> {
            Log.d(TAG, "received " + event);
            handler.handle(args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject());
        });
    }

    /**
     * Reads the JSON array under the given name as a list; a missing array gives an empty list.
     */
    private static <T> ArrayList<T> fromJson(JSONObject data, String name, Type type) {
        return data.has(name) ? gson.fromJson(data.optJSONArray(name).toString(), type) : new ArrayList<>();
    }

    private static Intent withMessage(String action, JSONObject data) {
        Intent intent = new Intent(action);
        if (data.has("message")) {
            intent.putExtra("message", data.optString("message"));
        }
        return intent;
    }

    private static void send(Intent intent) {
        Context context = TiaPerpheralApp.getAppContext();
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Posted under the given id: AppConstants.CHAT_REQUEST_ID, which ChatRequestFragment cancels,
     * where a tap opens the app on the chat requests tab (extra fromChatRequestData), or
     * AppConstants.CHAT_ACCEPT_ID, where it opens the chat over the dashboard (fromChatAcceptData).
     */
    private static void showChatRequestNotification(String doctorName, String extra, int id) {
        Context context = TiaPerpheralApp.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = String.valueOf(AppConstants.CHAT_REQUEST_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.chat_request), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra(extra, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_starhealth_logo)
                .setContentTitle(context.getString(R.string.chat_request))
                .setContentText(doctorName)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
