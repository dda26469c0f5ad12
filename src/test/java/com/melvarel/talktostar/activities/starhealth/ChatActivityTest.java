/*
 * Robolectric tests of ChatActivity with a signed-in session whose socket is already connected,
 * and a DoctorSide for DU101 that sends events and records what the app sends it. acceptedChat is
 * the shared path: it asks for a chat through SocketConnection, waits until Session holds the
 * broadcast id, opens the screen in its waiting state, then has the doctor accept and waits for
 * the "10227" broadcast before expecting input to be enabled. Shown text is read with texts, which
 * lays a view out at 1080x1920 and collects the text of every visible TextView depth-first.
 * Session fields filled by one step are read by later ones, so request, accept and open must run
 * in that order.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.signedInAndConnected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Services.SocketService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DoctorSide;
import stubserver.StubServer;

// Asha Rao (U1001) signed in, the socket up; Dr. Meera Iyer (DU101) played by the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private StubServer server;
    /**
     * Handle on DU101 whose lastReceived and received give the events the app sent it.
     */
    private DoctorSide doctor;

    /** Every text shown in the view tree, laid out first. */
    static List<String> texts(View view) {
        // Measuring and laying out first gives a RecyclerView a size so it binds rows; without it
        // the list has no children and nothing is collected.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped with its whole subtree, so a hidden label such as
        // txtTyping adds no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so their text is collected too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = signedInAndConnected();
        doctor = server.doctor("DU101");
    }

    @After
    public void tearDown() {
        new SocketConnection().disconnect();
        server.stop();
    }

    /** The broadcasts of the action that reach the context from now on. */
    private static List<Intent> heard(Context context, String action) {
        // A copy-on-write list lets await read it while the receiver appends.
        List<Intent> heard = new CopyOnWriteArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return heard;
    }

    /** A chat asked for now, opened waiting, taken by Dr. Meera Iyer. */
    private ChatActivity acceptedChat() throws Exception {
        // The server's answer fills Session's chat broadcast id, which the screen and the
        // acceptance both need.
        SocketConnection.sendChatRequest();
        await(() -> !Session.getChatBroadCastId().isEmpty());
        // Opened before the doctor accepts, so it must show the waiting label with the message
        // field disabled.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtWaiting).getVisibility());
        assertFalse(chat.findViewById(R.id.editMessage).isEnabled());
        // taken once the thread the acceptance asks for has come
        List<Intent> threads = heard(chat, "10227");
        // The acceptance names the broadcast id of this request.
        doctor.acceptChat(Session.getChatBroadCastId());
        await(() -> !threads.isEmpty());
        assertTrue(chat.findViewById(R.id.editMessage).isEnabled());
        return chat;
    }

    @Test
    public void theDoctorTakesTheChatAndTextGoesBothWays() throws Exception {
        ChatActivity chat = acceptedChat();
        // Once accepted, the toolbar names the doctor.
        assertEquals("Chat with Dr. Meera Iyer", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recyclerViewChat);

        doctor.sendMessage("Hello Asha, how can I help?");
        await(() -> texts(list).contains("Hello Asha, how can I help?"));
        // The typing label follows the doctor's start_typing and stop_typing events.
        doctor.startTyping();
        await(() -> chat.findViewById(R.id.txtTyping).getVisibility() == View.VISIBLE);
        doctor.stopTyping();
        await(() -> chat.findViewById(R.id.txtTyping).getVisibility() == View.GONE);

        ((EditText) chat.findViewById(R.id.editMessage)).setText("I have had a fever\nsince Monday");
        // Typing into the field makes the app send start_typing before any message is sent.
        await(() -> doctor.lastReceived("start_typing") != null);
        chat.findViewById(R.id.fabSend).performClick();
        // The newline is dropped from the sent text, as both the list and the doctor's received
        // message show.
        await(() -> texts(list).contains("I have had a feversince Monday"));
        assertEquals("I have had a feversince Monday", doctor.lastReceived("chat_message").get("message").getAsString());
        // After a second of main-looper time with no typing, the app has sent stop_typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> doctor.lastReceived("stop_typing") != null);

        // the history, read again on a fresh screen from the recent chats
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("from_chat_history", true)).setup().get();
        // A new screen opened with from_chat_history loads the stored thread, so both sides'
        // messages show.
        await(() -> texts(again.findViewById(R.id.recyclerViewChat)).contains("I have had a feversince Monday"));
        assertTrue(texts(again.findViewById(R.id.recyclerViewChat)).contains("Hello Asha, how can I help?"));
    }

    /** Lays the list out short, scrolls to its end and then back up to the top. */
    private static void scrollToTheTop(RecyclerView list) {
        // Only 300 px tall, so the rows overflow and the list can scroll; going to the end and
        // back up lands on the top, which asks for older messages.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
    }

    @Test
    public void olderMessagesComeOnePageForEachScrollToTheTop() throws Exception {
        // Listens on the application context from before the chat opens, so all 35 arrivals are
        // counted.
        List<Intent> received = heard(RuntimeEnvironment.getApplication(), SocketService.CHAT_MESSAGE_RECEIVE);
        SocketConnection.sendChatRequest();
        await(() -> !Session.getChatBroadCastId().isEmpty());
        doctor.acceptChat(Session.getChatBroadCastId());
        // The receiver id is set once the acceptance has reached the app.
        await(() -> !Session.getChatReceiverId().isEmpty());
        // 35 messages load as pages of 10, 10, 10 and 5.
        for (int i = 1; i <= 35; i++) {
            doctor.sendMessage("Note " + i);
        }
        await(() -> received.size() == 35);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("from_chat_history", true)).setup().get();
        RecyclerView list = chat.findViewById(R.id.recyclerViewChat);
        // the newest 10, then the 10 before them once those are laid out
        await(() -> list.getAdapter().getItemCount() == 20);
        // two scrolls to the top before the page has come ask for it once
        scrollToTheTop(list);
        // A second scroll to the top before page three has come must not ask for it again.
        scrollToTheTop(list);
        await(() -> list.getAdapter().getItemCount() == 30);
        // About a second (40 × 25 ms) of idling gives a duplicate request time to add rows; the
        // count staying 30 shows only one page was asked for.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(30, list.getAdapter().getItemCount());
        scrollToTheTop(list);
        // The third scroll brings the last 5, making 35.
        await(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ChatActivity chat = acceptedChat();
        // Sends with the message field empty.
        chat.findViewById(R.id.fabSend).performClick();
        // Once the doctor's message shows, the earlier tap has been handled, so a null last
        // chat_message means nothing was sent.
        doctor.sendMessage("Are you there?");
        await(() -> texts(chat.findViewById(R.id.recyclerViewChat)).contains("Are you there?"));
        assertNull(doctor.lastReceived("chat_message"));
    }

    @Test
    public void aPdfIsUploadedWithItsTypeAndReachesTheDoctor() throws Exception {
        ChatActivity chat = acceptedChat();
        File pdf = new File(chat.getCacheDir(), "blood-test.pdf");
        // Content beginning with a PDF header, in the cache directory so a file Uri can point to
        // it.
        Files.write(pdf.toPath(), "%PDF-1.4 results".getBytes());
        // Attach opens the menu and Documents starts a picker for a result.
        chat.findViewById(R.id.imgAttach).performClick();
        chat.findViewById(R.id.layoutDocuments).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Answering the picker with the file's Uri starts the upload flow.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        // A dialog lists document types to label the file with.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        await(() -> types.getAdapter() != null);
        assertEquals("Lab report", types.getAdapter().getItem(0).toString());
        // Choosing a type uploads the file and then sends the chat message.
        shadowOf(types).performItemClick(0);
        await(() -> doctor.lastReceived("chat_message") != null);
        JsonObject got = doctor.lastReceived("chat_message");
        // The message is the file name and its type is "file".
        assertEquals("blood-test.pdf file", got.get("message").getAsString() + " " + got.get("type").getAsString());
        // The link points at the server's own port under /files/.
        assertTrue(got.get("file_path").getAsString().startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        // The progress dialog is picked out among all shown dialogs by its upload count view.
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.uploadCountTextView) != null).findFirst().get();
        // It reached "100 %" and was dismissed.
        assertEquals("100 %", ((TextView) progress.findViewById(R.id.uploadCountTextView)).getText().toString());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFileOtherThanPdfJpegOrPngIsRefused() throws Exception {
        ChatActivity chat = acceptedChat();
        File notes = new File(chat.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes());
        // The Documents layout works here without first tapping the attach icon.
        chat.findViewById(R.id.layoutDocuments).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        // A .txt file is refused with the invalid_file toast.
        assertEquals(chat.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endingTheChatGoesToTheDashboard() throws Exception {
        ChatActivity chat = acceptedChat();
        // Ending asks for confirmation first.
        chat.findViewById(R.id.txtEndChat).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Confirm End Chat", ((TextView) confirm.findViewById(R.id.txtHeadData)).getText().toString());
        confirm.findViewById(R.id.btnOk).performClick();
        await(chat::isFinishing);
        assertEquals(DashBoardActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // The concatenation is empty only if both Session chat fields were cleared.
        assertEquals("", Session.getChatBroadCastId() + Session.getChatReceiverId());
        // The final event the doctor received is chat_ended.
        assertEquals("chat_ended", doctor.received().get(doctor.received().size() - 1).get("event").getAsString());
    }

    @Test
    public void theDoctorEndingItOrItsExpiryIsShown() throws Exception {
        ChatActivity chat = acceptedChat();
        // Kept because ending the chat clears it.
        String id = Session.getChatBroadCastId();
        doctor.endChat();
        // The dialog and its head view may not exist yet, so they are null-checked before the text
        // is compared.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtHead) != null
                && chat.getString(R.string.chat_ended_by_doctor).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHead)).getText().toString()));
        // OK on the ended-by-doctor dialog goes to the dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(DashBoardActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // the ended chat opened again from the recent list has expired
        Session.setChatBroadCastId(id);
        // Restores both ids as reopening from the recent list would.
        Session.setChatReceiverId("DU101");
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("from_chat_history", true)).setup().get();
        // The app clears the broadcast id when the server reports the chat expired.
        await(() -> Session.getChatBroadCastId().isEmpty());
        assertEquals(again.getString(R.string.chat_expired),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtHead)).getText().toString());
    }
}
