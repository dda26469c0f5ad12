// Stand-in for the doctors' side (doctors and coordinators work in a web client that does not exist
// here): what one doctor does, as plain methods for tests, and what that doctor's client received.
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Json.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One doctor or coordinator, by user id (doctors.doctor_user_id or coordinators.coordinator_user_id),
 * reached through StubServer.doctor(id). It works on its current chat (the last one it requested or
 * accepted) and its current call (the answered one, else the latest ringing one it is in).
 */
public final class DoctorSide {

    private final SocketSide side;
    public final String id;
    public final String name;
    boolean online = true;
    private String chatId = "";
    private final List<JsonObject> received = new ArrayList<>();

    DoctorSide(SocketSide side, String id, String name) {
        this.side = side;
        this.id = id;
        this.name = name;
    }

    /** Asks a member (a patient's user_id) for a chat: the account holder gets new_chat_request. Returns the broadcast id. */
    public String sendChatRequest(String memberId) {
        synchronized (side.store) {
            JsonObject chat = side.newChat(id, memberId, "pending");
            chatId = s(chat, "broadcast_id");
            side.toParty(s(chat, "owner_id"), "new_chat_request", obj("user_name", name));
            return chatId;
        }
    }

    /** Takes a member's chat request (the broadcast id of chat_request_sent): the app gets chat_request_accepted. */
    public void acceptChat(String broadcastId) {
        synchronized (side.store) {
            JsonObject chat = side.store.find("chats", "broadcast_id", broadcastId);
            if (chat != null && s(chat, "status").equals("requested")) {
                chat.addProperty("user_id", id);
                chat.addProperty("user_name", name);
                chat.addProperty("status", "active");
                chatId = broadcastId;
                side.toParty(s(chat, "owner_id"), "chat_request_accepted", obj("broadcast_id", broadcastId, "user_id", id, "user_name", name));
            }
        }
    }

    /** Sends the text in the current chat, else in the current call; it is stored and delivered encrypted. */
    public void sendMessage(String text) {
        synchronized (side.store) {
            JsonObject chat = openChat();
            if (chat == null && call() != null) {
                chat = side.chatOrCall(s(call(), "broadcast_id"), id);
            }
            if (chat != null) {
                side.chatMessage(chat, id, s(chat, "member_id"), text);
            }
        }
    }

    public void startTyping() {
        toMember("start_typing");
    }

    public void stopTyping() {
        toMember("stop_typing");
    }

    /** Closes the current chat: the app gets chat_closed. */
    public void endChat() {
        synchronized (side.store) {
            JsonObject chat = openChat();
            if (chat != null) {
                chat.addProperty("status", "ended");
                side.toParty(s(chat, "owner_id"), "chat_closed", obj());
            }
        }
    }

    /** Calls an app user with an alert type (normal, forwarding, cart or callback). Returns the broadcast id, "0" if refused. */
    public String placeCall(String userId, String alertType) {
        synchronized (side.store) {
            JsonObject call = side.placeCall(id, name, userId, "call", alertType, "", "");
            return call == null ? "0" : s(call, "broadcast_id");
        }
    }

    /** Answers the oldest call ringing for this doctor: the caller gets ready. */
    public void answerCall() {
        synchronized (side.store) {
            List<JsonObject> ringing = side.ringingTo(id);
            if (!ringing.isEmpty()) {
                side.accept(id, null, s(ringing.get(0), "broadcast_id"));
            }
        }
    }

    /** Ends the current call, ringing or answered. */
    public void hangUp() {
        synchronized (side.store) {
            side.hangUp(id, null, call());
        }
    }

    public void sendOffer(String sdp) {
        signal("offer", obj("sdp", sdp));
    }

    public void sendAnswer(String sdp) {
        signal("answer", obj("sdp", sdp));
    }

    public void sendCandidate(String sdpMid, String label, String candidate) {
        signal("candidate", obj("id", sdpMid, "label", label, "candidate", candidate));
    }

    /** What the doctor's cart reports in the current call: not_available, out_of_focus or offline (which ends the call). */
    public void cartStatus(String state) {
        synchronized (side.store) {
            JsonObject call = call();
            if (call != null) {
                side.toParty(SocketSide.other(call, id), "cart_" + state,
                        state.equals("offline") ? obj("message", name + "'s cart is offline.") : obj());
                if (state.equals("offline")) {
                    call.addProperty("status", "ended");
                }
            }
        }
    }

    /** The doctor's client goes away: its calls end and calls to it are refused from now on. */
    public void disconnect() {
        synchronized (side.store) {
            online = false;
            side.dropped(id);
        }
    }

    /** Invites app users to a group call that this doctor hosts; returns the group id. */
    public String sendGroupCallInvitation(String... userIds) {
        synchronized (side.store) {
            String groupId = side.store.newId();
            side.store.table("group_calls").add(obj("group_id", groupId, "host", id, "invited", Arrays.asList(userIds),
                    "joined", new JsonArray()));
            for (String user : userIds) {
                side.toParty(user, "group_call_invitation", obj("group_id", groupId));
            }
            return groupId;
        }
    }

    /** All that this doctor received, oldest first, the event's name under "event"; chat messages decrypted. */
    public List<JsonObject> received() {
        synchronized (side.store) {
            return new ArrayList<>(received);
        }
    }

    /** The latest event of that name received, or null. */
    public JsonObject lastReceived(String event) {
        JsonObject last = null;
        for (JsonObject e : received()) {
            last = s(e, "event").equals(event) ? e : last;
        }
        return last;
    }

    void receive(String event, JsonObject data) {
        JsonObject copy = data.deepCopy();
        copy.addProperty("event", event);
        if (event.startsWith("chat_message") && copy.has("message")) {
            copy.addProperty("message", side.decrypt(s(copy, "message")));
        }
        received.add(copy);
        StubServer.log("doctor " + id + " received " + copy);
    }

    private JsonObject openChat() {
        JsonObject chat = side.store.find("chats", "broadcast_id", chatId);
        return chat != null && s(chat, "status").equals("active") ? chat : null;
    }

    private void toMember(String event) {
        synchronized (side.store) {
            JsonObject chat = openChat();
            if (chat != null) {
                side.toParty(s(chat, "owner_id"), event, obj());
            }
        }
    }

    private JsonObject call() {
        JsonObject call = side.activeCall(id);
        if (call == null) {
            for (JsonObject c : side.store.table("calls")) {
                if (s(c, "status").equals("ringing") && (id.equals(s(c, "caller")) || id.equals(s(c, "callee")))) {
                    call = c;
                }
            }
        }
        return call;
    }

    private void signal(String event, JsonObject data) {
        synchronized (side.store) {
            JsonObject call = call();
            if (call != null) {
                side.relay(id, s(call, "broadcast_id"), event, data);
            }
        }
    }
}
