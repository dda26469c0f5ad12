// Stand-in for the socket side of the app's backend server (stubs/server), which cannot be had: a
// Socket.IO server (netty-socketio) that answers every event Connectors.SocketConnection emits, from the
// same Store as the REST side.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Json.s;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Socket.IO side, on 127.0.0.1 at the socket port. An app connection is the user whose user_id it
 * sent in set_user, speaking for the member of set_user / change_star_health_member. A call joins two
 * parties by id: an app user (all its connections) or a doctor or coordinator (its DoctorSide, see
 * StubServer.doctor), so what one side does reaches the other whichever kind it is. A chat joins a
 * doctor and a member; the member's account holder (patients.owner_id) gets the chat's events.
 * Tables in the Store: chats, chat_messages (bodies kept and delivered encrypted as the app's AESCrypt
 * decrypts them, with the setting stub.chatKey), calls and group_calls.
 *
 * Rules beyond a plain relay:
 * - a call to a party that is not online is refused: call_initiated with broadcast_id "0";
 * - a call to a party already in a call rings all the same; the caller gets server_message with its
 *   place in the callee's queue (fetch_scheduled_call_list lists that queue);
 * - an emergency request rings the first free doctor, one in the sent city first; none free:
 *   emergency_failed;
 * - the device that answers gets the call; the user's other devices get call_accepted_elsewhere, and
 *   one that answers after that gets call_accepted;
 * - ending: a ringing call ended by its caller gives the callee call_cancelled, by its callee the caller
 *   call_rejected; an answered call gives the other side hang_up with a message (remote_hang_up for an
 *   emergency call); a party whose last connection goes gives the other side call_dropped;
 * - a call's broadcast id is also a chat thread between its two sides, the chat of the call screen.
 */
final class SocketSide {

    private static final Gson GSON = new Gson();

    /** One app connection. */
    private static final class Conn {
        final SocketIOClient client;
        String userId = "";
        String userName = "";
        String memberId = "";

        Conn(SocketIOClient client) {
            this.client = client;
        }

        String member() {
            return memberId.isEmpty() ? userId : memberId;
        }
    }

    private interface Handler {
        void handle(Conn conn, JsonObject data);
    }

    final Store store;
    private final SocketIOServer io;
    private final Map<UUID, Conn> conns = new ConcurrentHashMap<>();
    private final Map<String, DoctorSide> doctors = new ConcurrentHashMap<>();
    private final SecretKeySpec key;

    /** Listens on 127.0.0.1:port; the chat key is the setting stub.chatKey (the app's chat_encryption_key text by default). */
    SocketSide(Store store, int port) {
        this.store = store;
        try {
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(StubServer.setting("stub.chatKey",
                    "STUB_CHAT_KEY", "talktostar-chat").getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        Configuration config = new Configuration();
        config.setHostname(StubServer.HOST);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        // long-polling only: with the client's upgrade to WebSocket, an event it sent during the
        // upgrade was now and then lost
        config.setTransports(Transport.POLLING);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> conns.put(client.getSessionId(), new Conn(client)));
        io.addDisconnectListener(client -> {
            synchronized (store) {
                Conn gone = conns.remove(client.getSessionId());
                if (gone != null && !gone.userId.isEmpty() && !online(gone.userId)) {
                    dropped(gone.userId);
                }
            }
        });
        listen();
        io.start();
    }

    void stop() {
        io.stop();
    }

    /** The doctor's or coordinator's side, or null if no doctor or coordinator has this user id. */
    DoctorSide doctor(String id) {
        JsonObject row = store.find("doctors", "doctor_user_id", id);
        String name = row != null ? s(row, "name") : s(store.find("coordinators", "coordinator_user_id", id), "coordinator_name");
        return name.isEmpty() ? null : doctors.computeIfAbsent(id, k -> new DoctorSide(this, id, name));
    }

    private void listen() {
        on("set_user", (c, d) -> {
            c.userId = s(d, "user_id");
            c.userName = s(d, "user_name");
            c.memberId = s(d, "member_id");
        });
        on("socket_logout", (c, d) -> c.userId = "");
        on("change_star_health_member", (c, d) -> c.memberId = s(d, "member_id"));
        on("update_cart_location", (c, d) -> {
            JsonObject user = store.find("users", "user_id", c.userId);
            if (user != null) {
                user.addProperty("location", s(d, "location"));
            }
        });
        on("fetch_patient_list", this::patientList);
        on("fetch_contacts", (c, d) -> contacts(c));
        on("fetch_scheduled_call_list", (c, d) -> {
            JsonArray queued = new JsonArray();
            for (JsonObject call : ringingTo(s(d, "doctor_user_id"))) {
                queued.add(obj("sender_name", s(call, "caller_name")));
            }
            send(c, "scheduled_call_list", obj("queued_list", queued));
        });
        on("quick_appointment", (c, d) -> {
            JsonObject booking = store.find("appointments", "booking_id", s(d, "booking_id"));
            JsonObject doctor = booking == null ? null : store.find("doctors", "doctor_id", s(booking, "doctor_id"));
            if (doctor != null) {
                toParty(s(doctor, "doctor_user_id"), "quick_appointment", obj("booking_id", s(d, "booking_id"),
                        "patient_id", s(booking, "patient_id"), "star_date", s(booking, "star_date"), "user_id", c.userId));
            }
        });

        // calls
        on("connect_to_doctor", (c, d) -> placeCall(c.userId, s(d, "user_name"), s(d, "doctor_id"), "call",
                "normal", s(d, "patient_id"), ""));
        on("initiate_direct_call_to_user", (c, d) -> placeCall(c.userId, s(d, "sender_name"), s(d, "receiver_id"),
                "call", "normal", s(d, "patient_id"), s(d, "appointment_id")));
        on("send_rapid_emergency_request_new", (c, d) -> {
            String doctor = freeDoctor(s(d, "city"));
            if (doctor == null) {
                send(c, "emergency_failed", obj());
            } else {
                placeCall(c.userId, c.userName, doctor, "emergency", "normal", "", "");
            }
        });
        on("accept_call_from_mobile", (c, d) -> accept(c.userId, c, s(d, "broadcast_id")));
        on("reject_call_from_member", (c, d) -> {
            for (JsonObject call : ringingTo(c.userId)) {
                if (s(call, "caller").equals(s(d, "sender_user_id"))) {
                    hangUp(c.userId, c, call);
                }
            }
        });
        on("send_hang_up", (c, d) -> hangUp(c.userId, c, store.find("calls", "broadcast_id", s(d, "broadcast_id"))));
        on("send_rapid_emergency_hang_up", (c, d) -> hangUp(c.userId, c, store.find("calls", "broadcast_id", s(d, "broadcast_id"))));
        on("send_offer", (c, d) -> relay(c.userId, s(d, "broadcast_id"), "offer", obj("sdp", s(d, "sdp"))));
        on("send_answer", (c, d) -> relay(c.userId, s(d, "broadcast_id"), "answer", obj("sdp", s(d, "sdp"))));
        on("send_candidate", (c, d) -> relay(c.userId, s(d, "broadcast_id"), "candidate",
                obj("id", s(d, "id"), "label", s(d, "label"), "candidate", s(d, "candidate"))));
        on("accept_group_call", (c, d) -> {
            JsonObject group = store.find("group_calls", "group_id", s(d, "group_id"));
            if (group != null) {
                Json.arr(group, "joined").add(c.userId);
                toParty(s(group, "host"), "accept_group_call", obj("group_id", s(d, "group_id"), "user_id", c.userId));
            }
        });

        // chat
        on("send_chat_request", (c, d) -> {
            for (JsonObject chat : store.where("chats", "member_id", c.member())) {
                if (s(chat, "status").equals("requested") || s(chat, "status").equals("active")) {
                    send(c, "chat_request_exists", obj("message", "A chat for " + s(chat, "member_name") + " is already open."));
                    return;
                }
            }
            send(c, "chat_request_sent", obj("broadcast_id", s(newChat("", c.member(), "requested"), "broadcast_id")));
        });
        on("fetch_chat_requests", (c, d) -> send(c, "chat_requests", obj("chat_requests", chats(c.userId, "pending"))));
        on("fetch_recent_chats", (c, d) -> send(c, "recent_chats", obj("chat_recent", chats(c.userId, "active"))));
        on("accept_chat_request_from_doctor", (c, d) -> answerChatRequest(s(d, "broadcast_id"), "active", "chat_request_accepted"));
        on("reject_chat_request_from_doctor", (c, d) -> answerChatRequest(s(d, "broadcast_id"), "rejected", "chat_request_rejected"));
        on("fetch_chat_thread", (c, d) -> {
            JsonObject chat = chatOrCall(s(d, "broadcast_id"), c.userId);
            boolean open = chat != null && s(chat, "status").equals("active");
            List<JsonObject> messages = open ? store.where("chat_messages", "broadcast_id", s(d, "broadcast_id")) : new ArrayList<>();
            // offset counts back from the newest message: 0 is the newest page of 10, oldest first
            int end = Math.max(0, messages.size() - num(s(d, "offset")));
            send(c, "chat_thread", obj("status", open ? "1" : "0", "chat_data", messages.subList(Math.max(0, end - 10), end),
                    "total_count", String.valueOf(messages.size()), "scroll", Boolean.parseBoolean(s(d, "scroll"))));
        });
        on("send_chat_private_message", (c, d) -> {
            JsonObject chat = chatOrCall(s(d, "broadcast_id"), c.userId);
            if (chat != null && s(chat, "status").equals("active")) {
                chatMessage(chat, c.member(), s(chat, "user_id"), s(d, "message"));
            }
        });
        on("on_file_upload", (c, d) -> {
            JsonObject chat = store.find("chats", "broadcast_id", s(d, "broadcast_id"));
            if (chat != null) {
                toParty(s(chat, "user_id"), "chat_message", d);
            }
        });
        on("chat_start_typing", (c, d) -> toChatDoctor(s(d, "broadcast_id"), "start_typing"));
        on("chat_end_typing", (c, d) -> toChatDoctor(s(d, "broadcast_id"), "stop_typing"));
        on("send_chat_request_end", (c, d) -> {
            JsonObject chat = store.find("chats", "broadcast_id", s(d, "broadcast_id"));
            if (chat != null) {
                chat.addProperty("status", "ended");
                toParty(s(chat, "owner_id"), "chat_ended", obj());
                toParty(s(chat, "user_id"), "chat_ended", obj("broadcast_id", s(chat, "broadcast_id")));
            }
        });
    }

    /** Runs the handler for the event under the store's lock; a failure is logged. */
    @SuppressWarnings("rawtypes")
    private void on(String event, Handler handler) {
        io.addEventListener(event, Map.class, (client, data, ack) -> {
            Conn conn = conns.get(client.getSessionId());
            StubServer.log("socket " + event + " from " + (conn == null ? "?" : conn.userId));
            synchronized (store) {
                try {
                    handler.handle(conn, GSON.toJsonTree(data).getAsJsonObject());
                } catch (RuntimeException e) {
                    StubServer.log("socket " + event + " failed: " + e);
                }
            }
        });
    }

    // ---- sending ----

    private static void send(Conn conn, String event, JsonObject data) {
        conn.client.sendEvent(event, GSON.fromJson(data, Map.class));
    }

    /** To the doctor's side, or else to every connection of that app user. */
    void toParty(String id, String event, JsonObject data) {
        DoctorSide doctor = doctor(id);
        if (doctor != null) {
            doctor.receive(event, data);
            return;
        }
        for (Conn conn : conns.values()) {
            if (conn.userId.equals(id)) {
                send(conn, event, data);
            }
        }
    }

    private boolean online(String id) {
        DoctorSide doctor = doctor(id);
        if (doctor != null) {
            return doctor.online;
        }
        for (Conn conn : conns.values()) {
            if (conn.userId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** A doctor's or coordinator's name, else the app user's or patient's, else the id. */
    private String name(String id) {
        DoctorSide doctor = doctor(id);
        if (doctor != null) {
            return doctor.name;
        }
        JsonObject user = store.find("users", "user_id", id);
        JsonObject patient = store.find("patients", "user_id", id);
        return user != null ? s(user, "user_name") : patient != null ? CareApi.name(patient) : id;
    }

    // ---- lists ----

    /** Patients whose name or MRN contains search_text, 10 from offset. */
    private void patientList(Conn c, JsonObject d) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.table("patients")) {
            if (Json.contains(CareApi.name(p) + " " + s(p, "mrn"), s(d, "search_text").trim())) {
                found.add(p);
            }
        }
        JsonArray patients = new JsonArray();
        for (var e : Json.page(found, num(s(d, "offset")), 10)) {
            JsonObject p = e.getAsJsonObject();
            String[] age = Json.age(s(p, "dob"));
            patients.add(obj("patient_id", s(p, "patient_id"), "patient_name", CareApi.name(p), "last_name", s(p, "last_name"),
                    "patient_firstname", s(p, "first_name"), "patient_lastname", s(p, "last_name"), "mrn", s(p, "mrn"), "fin", s(p, "fin"),
                    "gender", s(p, "gender"), "dob", s(p, "dob"), "age", age[0], "dobmonth", age[1],
                    "phone_number", s(p, "phone_number"), "total_count", String.valueOf(found.size())));
        }
        send(c, "patient_list", obj("search_text", s(d, "search_text"), "is_fresh", Boolean.parseBoolean(s(d, "is_fresh")),
                "patients", patients));
    }

    /**
     * Doctors by speciality and coordinators as contacts; scheduled is the count of the doctor's
     * booked appointments. The groups are those the contacts are in (the app adds "all" and "scheduled").
     */
    private void contacts(Conn c) {
        JsonArray all = new JsonArray();
        Set<JsonObject> groups = new LinkedHashSet<>();
        for (JsonObject d : store.table("doctors")) {
            int booked = 0;
            for (JsonObject a : store.where("appointments", "doctor_id", s(d, "doctor_id"))) {
                booked += s(a, "status").equals("booked") ? 1 : 0;
            }
            JsonObject speciality = store.find("specialities", "id", s(d, "speciality_id"));
            all.add(obj("id", s(d, "doctor_user_id"), "doctor_name", s(d, "name"), "phone", s(d, "phone"),
                    "scheduled", String.valueOf(booked), "group_id", s(d, "speciality_id"), "group_name", s(speciality, "name")));
            groups.add(obj("group_id", s(d, "speciality_id"), "group_name", s(speciality, "name")));
        }
        for (JsonObject co : store.table("coordinators")) {
            all.add(obj("id", s(co, "coordinator_user_id"), "doctor_name", s(co, "coordinator_name"), "phone", s(co, "phone"),
                    "scheduled", "0", "group_id", "coordinators", "group_name", "Coordinators"));
            groups.add(obj("group_id", "coordinators", "group_name", "Coordinators"));
        }
        send(c, "contacts", obj("allList", all, "group_array", new ArrayList<>(groups)));
    }

    // ---- calls ----

    /** Rings the callee, or refuses at once if it is not online; returns the call or null. */
    JsonObject placeCall(String caller, String callerName, String callee, String kind, String alertType,
                         String patientId, String appointmentId) {
        if (!online(callee)) {
            toParty(caller, "call_initiated", obj("broadcast_id", "0", "message", name(callee) + " is not available right now."));
            return null;
        }
        JsonObject call = obj("broadcast_id", store.newId(), "caller", caller, "caller_name", callerName, "callee", callee,
                "kind", kind, "status", "ringing", "patient_id", patientId, "appointment_id", appointmentId, "created_at", Json.now());
        store.table("calls").add(call);
        String id = s(call, "broadcast_id");
        toParty(caller, "call_initiated", obj("broadcast_id", id, "message", "Calling " + name(callee) + "..."));
        if (activeCall(callee) != null) {
            toParty(caller, "server_message", obj("message", name(callee) + " is in another call. You are number "
                    + ringingTo(callee).size() + " in the queue."));
        }
        toParty(callee, "incoming_call", obj("broadcast_id", id, "alert_type", alertType, "sender_name", callerName,
                "sender_user_id", caller));
        return call;
    }

    /** The callee answers from a device (null: the doctor's side). */
    void accept(String by, Conn device, String broadcastId) {
        JsonObject call = store.find("calls", "broadcast_id", broadcastId);
        if (call == null || !s(call, "callee").equals(by) || s(call, "status").equals("ended")) {
            reply(by, device, "hang_up", obj("message", "This call has ended."));
        } else if (s(call, "status").equals("active")) {
            reply(by, device, "call_accepted", obj("message", "The call was answered on another device."));
        } else {
            call.addProperty("status", "active");
            toParty(s(call, "caller"), "ready", obj("status", "1", "receiver_id", by));
            for (Conn other : conns.values()) {
                if (other != device && other.userId.equals(by)) {
                    send(other, "call_accepted_elsewhere", obj("broadcast_id", broadcastId));
                }
            }
        }
    }

    /** Ends a call that the party is in; see the class comment for what the other side gets. */
    void hangUp(String by, Conn device, JsonObject call) {
        if (call == null || s(call, "status").equals("ended") || !(by.equals(s(call, "caller")) || by.equals(s(call, "callee")))) {
            return;
        }
        String other = other(call, by);
        if (s(call, "status").equals("ringing") && by.equals(s(call, "caller"))) {
            toParty(other, "call_cancelled", obj("broadcast_id", s(call, "broadcast_id")));
        } else if (s(call, "status").equals("ringing")) {
            toParty(other, "call_rejected", obj("message", name(by) + " declined the call."));
            for (Conn conn : conns.values()) {
                if (conn != device && conn.userId.equals(by)) {
                    send(conn, "call_cancelled", obj("broadcast_id", s(call, "broadcast_id")));
                }
            }
        } else if (s(call, "kind").equals("emergency")) {
            toParty(other, "remote_hang_up", obj());
        } else {
            toParty(other, "hang_up", obj("message", name(by) + " ended the call."));
        }
        call.addProperty("status", "ended");
    }

    /** The party's connection is gone: its calls end. */
    void dropped(String party) {
        for (JsonObject call : store.table("calls")) {
            String status = s(call, "status");
            if (status.equals("ended") || !(party.equals(s(call, "caller")) || party.equals(s(call, "callee")))) {
                continue;
            }
            if (status.equals("active")) {
                toParty(other(call, party), "call_dropped", obj());
            } else if (party.equals(s(call, "caller"))) {
                toParty(other(call, party), "call_cancelled", obj("broadcast_id", s(call, "broadcast_id")));
            } else {
                toParty(other(call, party), "call_rejected", obj("message", name(party) + " is offline."));
            }
            call.addProperty("status", "ended");
        }
    }

    /** Passes call signalling to the other side of the party's call. */
    void relay(String by, String broadcastId, String event, JsonObject data) {
        JsonObject call = store.find("calls", "broadcast_id", broadcastId);
        if (call != null && !s(call, "status").equals("ended")) {
            toParty(other(call, by), event, data);
        }
    }

    JsonObject activeCall(String party) {
        for (JsonObject call : store.table("calls")) {
            if (s(call, "status").equals("active") && (party.equals(s(call, "caller")) || party.equals(s(call, "callee")))) {
                return call;
            }
        }
        return null;
    }

    /** The calls ringing for the callee, oldest first. */
    List<JsonObject> ringingTo(String callee) {
        List<JsonObject> ringing = new ArrayList<>();
        for (JsonObject call : store.where("calls", "callee", callee)) {
            if (s(call, "status").equals("ringing")) {
                ringing.add(call);
            }
        }
        return ringing;
    }

    /** The digits of a number sent as text; 0 if none. */
    private static int num(String text) {
        return Integer.parseInt("0" + text.replaceAll("\\D", ""));
    }

    static String other(JsonObject call, String party) {
        return party.equals(s(call, "caller")) ? s(call, "callee") : s(call, "caller");
    }

    private void reply(String by, Conn device, String event, JsonObject data) {
        if (device != null) {
            send(device, event, data);
        } else {
            toParty(by, event, data);
        }
    }

    /** The first online, not busy doctor in no call, one in the city first; null if none. */
    private String freeDoctor(String city) {
        String any = null;
        for (JsonObject d : store.table("doctors")) {
            String id = s(d, "doctor_user_id");
            if (!s(d, "busy").equals("1") && online(id) && activeCall(id) == null) {
                if (s(d, "city").equalsIgnoreCase(city)) {
                    return id;
                }
                any = any == null ? id : any;
            }
        }
        return any;
    }

    // ---- chat ----

    /** A chat between the doctor (may be "" until one accepts) and the member, owned by the member's account holder. */
    JsonObject newChat(String doctor, String member, String status) {
        JsonObject patient = store.find("patients", "user_id", member);
        String owner = patient != null && !s(patient, "owner_id").isEmpty() ? s(patient, "owner_id") : member;
        JsonObject chat = obj("broadcast_id", store.newId(), "user_id", doctor, "user_name", doctor.isEmpty() ? "" : name(doctor),
                "member_id", member, "member_name", name(member), "owner_id", owner, "status", status, "created_at", Json.now());
        store.table("chats").add(chat);
        return chat;
    }

    /**
     * The chat of that broadcast id, else the chat of the party's call of that id (a call's broadcast id is
     * also its chat thread): the app user's side owns it, the doctor's side is its user_id; active until the
     * call ends. Null if neither.
     */
    JsonObject chatOrCall(String broadcastId, String party) {
        JsonObject chat = store.find("chats", "broadcast_id", broadcastId);
        JsonObject call = store.find("calls", "broadcast_id", broadcastId);
        if (chat != null || call == null || !(party.equals(s(call, "caller")) || party.equals(s(call, "callee")))) {
            return chat;
        }
        String member = doctor(party) != null ? other(call, party) : party;
        return obj("broadcast_id", broadcastId, "owner_id", member, "member_id", member, "user_id", other(call, member),
                "status", s(call, "status").equals("ended") ? "ended" : "active");
    }

    /** The user's chats in that status as ChatRecent / ChatRequest rows, with the last message (encrypted). */
    private JsonArray chats(String owner, String status) {
        JsonArray rows = new JsonArray();
        for (JsonObject chat : store.where("chats", "owner_id", owner)) {
            if (s(chat, "status").equals(status)) {
                List<JsonObject> messages = store.where("chat_messages", "broadcast_id", s(chat, "broadcast_id"));
                JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
                rows.add(obj("broadcast_id", s(chat, "broadcast_id"), "user_id", s(chat, "user_id"), "user_name", s(chat, "user_name"),
                        "member_id", s(chat, "member_id"), "member_name", s(chat, "member_name"), "message", s(last, "message"),
                        "created_at", s(chat, "created_at")));
            }
        }
        return rows;
    }

    private void answerChatRequest(String broadcastId, String status, String event) {
        JsonObject chat = store.find("chats", "broadcast_id", broadcastId);
        if (chat != null && s(chat, "status").equals("pending")) {
            chat.addProperty("status", status);
            toParty(s(chat, "user_id"), event, obj("broadcast_id", broadcastId, "member_id", s(chat, "member_id")));
        }
    }

    /** Stores the text encrypted, stamped in seconds; the sender side gets chat_message_sent, the other chat_message. */
    void chatMessage(JsonObject chat, String sender, String receiver, String text) {
        JsonObject message = obj("broadcast_id", s(chat, "broadcast_id"), "sender_id", sender, "receiver_id", receiver,
                "message", encrypt(text), "type", "text", "file_path", "", "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        store.table("chat_messages").add(message);
        boolean fromDoctor = sender.equals(s(chat, "user_id"));
        toParty(s(chat, "owner_id"), fromDoctor ? "chat_message" : "chat_message_sent", message);
        toParty(s(chat, "user_id"), fromDoctor ? "chat_message_sent" : "chat_message", message);
    }

    private void toChatDoctor(String broadcastId, String event) {
        JsonObject chat = store.find("chats", "broadcast_id", broadcastId);
        if (chat != null) {
            toParty(s(chat, "user_id"), event, obj("broadcast_id", broadcastId));
        }
    }

    String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text; a body that is no cipher text (an uploaded file's name) as it is. */
    String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return text;
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(new byte[16]));
        return cipher;
    }
}
