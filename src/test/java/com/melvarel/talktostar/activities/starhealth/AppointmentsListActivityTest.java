/*
 * Robolectric tests that drive AppointmentsListActivity against a StubServer reached by signing in
 * through the OTP screen. Each test puts rows into the server's "appointments" table with seed,
 * then calls open, which builds the activity, waits for its first loads and returns the
 * RecyclerView of the wanted tab's fragment. The test then clicks views in rows fetched with row
 * and replays the intents the screen starts into a real AppointmentActivity or MeetingActivity.
 * Assertions check what the screen shows, the toasts it raises and what the server's store holds
 * afterwards. tearDown disconnects the socket before stopping the server that setUp started.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.DoctorCall;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.MeetingActivity;
import com.melvarel.talktostar.fragments.AppointmentsHistoryFragment;
import com.melvarel.talktostar.fragments.AppointmentsUpcomingFragment;
import com.melvarel.talktostar.models.MemberAppointment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// The Appointments tab, signed in as Asha (U1001, patient P2001, son Ravi P2002).
@RunWith(RobolectricTestRunner.class)
public class AppointmentsListActivityTest {

    /**
     * The day most tests seed into, computed once when the class loads; the screen reaches it
     * either by its right arrow or through the date picker.
     */
    static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    private StubServer server;
    private ActivityController<AppointmentsListActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Signing in first gives the activity a session; the returned server is kept so tests can
        // seed its store and read it back.
        server = SignedInSession.startThroughOtpScreen();
    }

    @After
    public void tearDown() {
        // The socket is closed before the server it is connected to stops.
        new SocketConnection().disconnect();
        server.stop();
    }

    /** An appointment of Asha's account, as the server keeps it. */
    static void seed(StubServer server, String id, String patientId, String doctorId, String start) {
        // The row uses the server's field names, e.g. star_date is "yyyy-MM-dd HH:mm:ss" in local
        // time such as TOMORROW + " 09:00:00"; owner_id is always U1001, so the row belongs to the
        // signed-in account whichever patient_id it names.
        JsonObject a = new JsonObject();
        a.addProperty("booking_id", id);
        a.addProperty("patient_id", patientId);
        a.addProperty("owner_id", "U1001");
        a.addProperty("doctor_id", doctorId);
        a.addProperty("star_date", start);
        a.addProperty("status", "booked");
        // Rows are appended, so store indexes follow seed order; the table already holds one row
        // before any seeding (booking reads the new row at get(1), and the cancel test finds its
        // second seed at get(2)).
        server.getStore().table("appointments").add(a);
    }

    /** The row at that position, scrolled into view. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolling asks the list to bind a holder for the position; binding can come after later
        // layout passes, so await polls until the holder exists and the second lookup cannot
        // return null.
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        // Assumes the id names a TextView inside view; an id missing from the row makes
        // findViewById return null and the call throw.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the screen, lets its first loads finish and returns the list of one of its tabs. */
    private RecyclerView open(Class<? extends Fragment> tab) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible before settle lets
        // the loads finish.
        controller = Robolectric.buildActivity(AppointmentsListActivity.class).setup();
        SignedInSession.settle();
        // The tab is found by fragment class; open(AppointmentsHistoryFragment.class) succeeds
        // before tab 1 is selected, so that fragment already has a view at that point.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recyclerViewAppointments);
            }
        }
        // Fails the test when no attached fragment is of the asked class.
        throw new AssertionError(tab + " not shown");
    }

    private Intent nextStarted() {
        // Robolectric removes the intent from its queue, so each call returns the next activity
        // started after the previous call.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void upcomingShowsThePickedDayTenAtATimeAndARowOfPageTwoActsOnItsOwnAppointment() throws Exception {
        int n = 0; // Dr. Meera Iyer's 8 slots and Dr. Arjun Menon's first 3: the last one is at 15:00
        // Walks the doctors in store order and their slots in order, seeding T0 to T10 for
        // tomorrow; once 11 rows exist the check skips all later slots.
        for (JsonObject doctor : server.getStore().table("doctors")) {
            for (JsonElement slot : doctor.getAsJsonArray("slots")) {
                if (n < 11) {
                    seed(server, "T" + n++, "P2001", doctor.get("doctor_id").getAsString(), TOMORROW + " " + slot.getAsString());
                }
            }
        }
        RecyclerView list = open(AppointmentsUpcomingFragment.class);
        // Tapping the date label opens the DatePickerDialog.
        controller.get().findViewById(R.id.txtViewDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Midnight today in the system zone as epoch milliseconds, which the picker must use as
        // its minimum.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(today, picker.getDatePicker().getMinDate()); // from today on, as the arrows go
        // 2 * 86400000 ms is two days, so the picker must reach at least beyond the day after
        // tomorrow.
        assertTrue(picker.getDatePicker().getMaxDate() > today + 2 * 86400000L);
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        picker.updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first page holds 10 of the 11 appointments.
        await(() -> list.getAdapter().getItemCount() == 10);

        // Scrolling far past the end reaches the last row, which loads the next page; it adds the
        // one remaining appointment, making 11.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 11);
        // The reschedule intent carries the row's appointment as a Parcelable under
        // "appointment_data"; getting the 15:00 slot shows a page-two row is bound to the 11th
        // appointment and not to one from page one.
        row(list, 10).findViewById(R.id.btnReSchedule).performClick();
        MemberAppointment last = nextStarted().getParcelableExtra("appointment_data");
        assertEquals(TOMORROW + " 15:00:00", last.getStarDate());
    }

    @Test
    public void plusBooksAFreeSlotForThePickedMember() throws Exception {
        open(AppointmentsUpcomingFragment.class);
        // The plus layout opens a dialog listing the account's members.
        controller.get().findViewById(R.id.layoutAddAppointment).performClick();
        RecyclerView members = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerVwMembers);
        await(() -> members.getAdapter().getItemCount() == 2);
        // Position 1 is the second member, whom the booking below records as P2002.
        row(members, 1).findViewById(R.id.layoutItem).performClick();

        // Robolectric does not launch the started activity, so its intent is replayed into a real
        // AppointmentActivity.
        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, nextStarted()).setup().get();
        AppointmentActivityTest.pickSlot(booking, 2, 0);
        AppointmentActivityTest.tap(booking.findViewById(R.id.btnSave));
        // The booking screen finishes only after the save, so waiting on isFinishing waits for the
        // server's answer.
        await(booking::isFinishing);

        assertEquals(booking.getString(R.string.appointment_booked), ShadowToast.getTextOfLatestToast());
        // Index 1, because the table held one row before the test and nothing was seeded.
        JsonObject booked = server.getStore().table("appointments").get(1);
        assertEquals("P2002", booked.get("patient_id").getAsString());
        assertEquals("D102", booked.get("doctor_id").getAsString());
        assertEquals(TOMORROW + " 10:00:00", booked.get("star_date").getAsString());
    }

    @Test
    public void rescheduleOffersTheOtherFreeSlotsAndTheListShowsTheNewTime() throws Exception {
        // One appointment tomorrow at 09:00 with D101, the slot the reschedule screen must leave
        // out.
        seed(server, "R1", "P2001", "D101", TOMORROW + " 09:00:00");
        RecyclerView list = open(AppointmentsUpcomingFragment.class);
        // The right arrow moves the shown day from today to tomorrow, where the seeded row lives.
        controller.get().findViewById(R.id.imgDateRight).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.btnReSchedule).performClick();

        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, nextStarted()).setup().get();
        RecyclerView slots = booking.findViewById(R.id.recyclerView);
        // The slot adapter is set and filled only after the slots load, so both are checked.
        await(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() > 0);
        View first = row(slots, 0);
        assertEquals("09:30 AM", text(first, R.id.txtTime)); // 09:00 is booked: this very appointment
        // Picks the 09:30 slot as the new time.
        first.findViewById(R.id.cardView).performClick();
        AppointmentActivityTest.tap(booking.findViewById(R.id.btnSave));
        await(booking::isFinishing);
        assertEquals(booking.getString(R.string.appointment_rescheduled), ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list screen makes it load again, which is how the new time
        // reaches the row.
        controller.pause().resume();
        // List rows show the time in textTime while slot rows use txtTime.
        await(() -> "09:30 AM".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textTime)));
    }

    @Test
    public void cancelAsksFirstAndTheCancelledAppointmentLeavesTheList() throws Exception {
        // Two appointments tomorrow, one per patient, at 09:00 and 10:00.
        seed(server, "C1", "P2001", "D101", TOMORROW + " 09:00:00");
        seed(server, "C2", "P2002", "D102", TOMORROW + " 10:00:00");
        RecyclerView list = open(AppointmentsUpcomingFragment.class);
        controller.get().findViewById(R.id.imgDateRight).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);

        // Row 1 is the 10:00 appointment C2 for P2002.
        row(list, 1).findViewById(R.id.btnCancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's own btnCancel closes it without cancelling, so both rows stay.
        confirm.findViewById(R.id.btnCancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 1).findViewById(R.id.btnCancel).performClick();
        // btnOk confirms, which cancels C2 on the server and drops its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Appointment cancelled", ShadowToast.getTextOfLatestToast());
        // Index 2 is C2: the row already in the table is at 0 and C1 at 1; the store keeps the row
        // with status "cancelled".
        assertEquals("cancelled", server.getStore().table("appointments").get(2).get("status").getAsString());
        // The remaining row is C1, whose patient P2001 is the account holder.
        assertEquals("Asha Rao", text(row(list, 0), R.id.textName));
    }

    @Test
    public void historyPagesPastAppointmentsAndRepeatOpensBookingWithTheSameDoctor() throws Exception {
        // Ten past visits, one to ten days back at 10:00, for P2002 with D102.
        for (int i = 1; i <= 10; i++) {
            seed(server, "H" + i, "P2002", "D102", LocalDate.now().minusDays(i) + " 10:00:00");
        }
        RecyclerView list = open(AppointmentsHistoryFragment.class);
        ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The first history page holds 10 of the 11 past appointments.
        await(() -> list.getAdapter().getItemCount() == 10);

        list.scrollBy(0, 100000);
        // Page two brings only the 11th row, the one the store held before the test, older than
        // all ten seeded visits.
        await(() -> list.getAdapter().getItemCount() == 11);
        row(list, 10).findViewById(R.id.btnRepeat).performClick(); // the seed's visit of 2025 with Dr. Meera Iyer
        Intent repeat = nextStarted();
        // The flag tells the booking screen that it was opened by repeat.
        assertTrue(repeat.getBooleanExtra("from_appointment_list_repeat", false));
        // That old row's patient is P2001, not the P2002 of the seeded visits.
        assertEquals("P2001", repeat.getStringExtra("patient_id"));

        AppointmentActivity booking = Robolectric.buildActivity(AppointmentActivity.class, repeat).setup().get();
        Spinner doctor = booking.findViewById(R.id.spinnerDoctor);
        // Waits until the spinner leaves its first position, which happens once the repeated
        // appointment's doctor has been selected.
        await(() -> doctor.getSelectedItemPosition() > 0);
        assertEquals("Dr. Meera Iyer", doctor.getSelectedItem().toString());
    }

    @Test
    public void theCallButtonOfAnAppointmentDueNowCallsItsDoctorUntilHungUp() throws Exception {
        // The start is the current time in the server's format, so the appointment is due now and
        // its call button acts.
        seed(server, "V1", "P2001", "D101", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        RecyclerView list = open(AppointmentsUpcomingFragment.class);
        await(() -> list.getAdapter().getItemCount() == 1);
        View callButton = row(list, 0).findViewById(R.id.imgCallOnline);
        Session.setSocketUrl(server.socketUrl()); // as SplashActivity takes it from the app resources
        // The first tap, with the socket not yet connected, only connects and shows the connecting
        // toast; no call starts.
        callButton.performClick();
        assertEquals(controller.get().getString(R.string.connecting_to_server), ShadowToast.getTextOfLatestToast());
        await(SocketConnection::isConnected); // the tap connected it

        // The second tap, now connected, starts the call screen.
        callButton.performClick();
        Intent call = nextStarted();
        assertEquals(MeetingActivity.class.getName(), call.getComponent().getClassName());
        // Here "appointment_data" is a JSON string, unlike the Parcelable the reschedule button
        // sends.
        JSONObject data = new JSONObject(call.getStringExtra("appointment_data"));
        assertEquals("V1", data.getString("appointment_id"));
        // The call goes to DU101, the doctor user behind D101.
        assertEquals("DU101", data.getString("receiver_id"));
        DoctorCall doctor = new DoctorCall(server.doctor("DU101"));
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, call).setup().get();
        doctor.answer(meeting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // they talk a second
        // The disconnect button sends "hang_up" to the doctor and finishes the call screen.
        meeting.findViewById(R.id.button_call_disconnect).performClick();
        await(() -> doctor.doctor.lastReceived("hang_up") != null);
        assertTrue(meeting.isFinishing());
    }
}
