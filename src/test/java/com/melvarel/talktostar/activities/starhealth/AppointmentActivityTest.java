/*
 * Tests AppointmentActivity's booking checks when it is opened from the appointment list for one
 * patient. tap moves main-looper time on before each click and runs posted work after it.
 * pickTomorrow opens the date picker and chooses TOMORROW. pickSlot chains speciality, doctor,
 * date and slot. Save reports speciality, doctor, date and time in that order, and a slot booked
 * by someone else after it was shown is refused with the server's message. The helpers are static
 * so other tests in the package can reuse them.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.activities.starhealth.AppointmentsListActivityTest.TOMORROW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// Booking for Asha (P2001) as the member picker opens the screen.
@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {

    private StubServer server;
    private AppointmentActivity booking;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startThroughOtpScreen();
        // The extras match what the member picker sends, so the screen books for that patient.
        booking = Robolectric.buildActivity(AppointmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class)
                .putExtra("from_appointment_list", true).putExtra("patient_id", "P2001")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A tap a second after the last one: OnSingleClickListener drops quicker ones. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Idling after the click runs what it posted, so callers can assert on toasts or dialogs
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks tomorrow in the date field's picker. */
    static void pickTomorrow(AppointmentActivity booking) {
        tap(booking.findViewById(R.id.edtTextDate));
        // The picker is a library dialog fragment held by the framework fragment manager under the
        // tag "tag".
        DatePickerDialog picker = (DatePickerDialog) booking.getFragmentManager().findFragmentByTag("tag");
        // The picker takes zero-based months, while java.time's getMonthValue is one-based, hence
        // the minus one.
        picker.onDayOfMonthSelected(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        // The day is committed only when the picker's OK button is pressed.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /** Chooses the speciality at that position, its first doctor, tomorrow and the slot at that position. */
    static void pickSlot(AppointmentActivity booking, int speciality, int slot) throws InterruptedException {
        Spinner specialities = booking.findViewById(R.id.spinnerSpeciality);
        Spinner doctors = booking.findViewById(R.id.spinnerDoctor);
        await(() -> specialities.getCount() > 1);
        specialities.setSelection(speciality);
        await(() -> doctors.getCount() > 1);
        // Position 1 is taken as the speciality's first doctor, as the helper's description says.
        doctors.setSelection(1);
        pickTomorrow(booking);
        RecyclerView slots = booking.findViewById(R.id.recyclerView);
        // The wait lasts until the requested slot index exists, so the row lookup below finds a
        // holder.
        await(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() > slot);
        // Tapping a slot's card selects that time for the booking.
        AppointmentsListActivityTest.row(slots, slot).findViewById(R.id.cardView).performClick();
    }

    private void assertToast(int message) {
        assertEquals(booking.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForSpecialityDoctorDateAndSlotInTurn() throws Exception {
        Spinner specialities = booking.findViewById(R.id.spinnerSpeciality);
        Spinner doctors = booking.findViewById(R.id.spinnerDoctor);
        View save = booking.findViewById(R.id.btnSave);
        await(() -> specialities.getCount() > 1);
        tap(save);
        assertToast(R.string.select_speciality);
        // The date field checks the same fields before opening, so with no speciality it toasts
        // and opens no picker, as the next line confirms.
        tap(booking.findViewById(R.id.edtTextDate)); // the date field makes the same checks
        assertToast(R.string.select_speciality);
        assertNull(booking.getFragmentManager().findFragmentByTag("tag"));

        // Choosing a speciality loads its doctors, hence the wait before the next save.
        specialities.setSelection(1);
        await(() -> doctors.getCount() > 1);
        tap(save);
        assertToast(R.string.select_doctor);

        doctors.setSelection(1);
        tap(save);
        assertToast(R.string.please_select_date);

        pickTomorrow(booking);
        RecyclerView slots = booking.findViewById(R.id.recyclerView);
        // Slots must have loaded before the time check is what save reports.
        await(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() > 0);
        tap(save);
        assertToast(R.string.please_select_time);
    }

    @Test
    public void aSlotBookedMeanwhileIsRefusedWithTheServersReason() throws Exception {
        pickSlot(booking, 1, 0); // General Medicine, Dr. Meera Iyer, 09:00
        // This seeds another patient's booking for the same doctor and slot after the screen
        // listed it. The screen still offers the slot, but the server refuses it.
        AppointmentsListActivityTest.seed(server, "X1", "P2002", "D101", TOMORROW + " 09:00:00");
        tap(booking.findViewById(R.id.btnSave));

        // The expected string is compared first, so an absent toast just keeps the wait going
        // instead of throwing.
        await(() -> "This time slot is not available, please choose another".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(booking.isFinishing());
    }
}
