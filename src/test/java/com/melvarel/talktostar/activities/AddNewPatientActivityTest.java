/*
 * Drives the three ways AddNewPatientActivity registers a patient: by hand through
 * ManualRegistrationActivity, from an ID card through CardReaderRegisterActivity, and from a QR
 * code through QRCodeRegistrationActivity. Each test runs against a StubServer started with a
 * signed-in staff session. It follows each started intent by building the next screen from it,
 * then checks the rows the server's patients and appointments tables gained and that Session holds
 * the new patient's id. Card and QR input comes from files the test writes under the app's files
 * directory.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.start.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddNewPatientActivityTest {

    /**
     * Read after each flow through getStore to see which patient and appointment rows the app
     * sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startStaff();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, because JUnit always calls @After methods.
        server.stop();
    }

    /** Puts an ID card with this number in the reader (the reader's stand-in reads the app's files). */
    static void insertCard(String number) throws IOException {
        // The card is a directory named idcard that holds card.json and photo.jpg. mkdirs does
        // nothing when the directory already exists, and a second call overwrites both files,
        // which is how a test swaps one card for another.
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "idcard");
        card.mkdirs();
        // Only the identification number varies between calls. The dates are eight digits, year
        // first; the card screen shows dob 25280203 as 03-02-2528.
        Files.write(new File(card, "card.json").toPath(), ("{\"identification_number\":\"" + number + "\",\"salutation\":\"Mr\","
                + "\"first_name\":\"Somsak\",\"middle_name\":\"\",\"last_name\":\"Dee\",\"dob\":\"25280203\","
                + "\"address\":\"9 Silom Road\",\"issue_date\":\"25650101\",\"expiry_date\":\"25740101\"}").getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream photo = new FileOutputStream(new File(card, "photo.jpg"))) {
            // Writes a 4 by 5 ARGB bitmap compressed as PNG; the card screen only has to end up
            // with some drawable in iv_Photo.
            Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
    }

    /**
     * Returns the stored patient whose identification_number equals number, skipping rows without
     * that field. When no row matches, get throws NoSuchElementException and fails the test.
     */
    private JsonObject patientWith(String number) {
        return server.getStore().table("patients").stream()
                .filter(p -> p.has("identification_number") && p.get("identification_number").getAsString().equals(number)).findFirst().get();
    }

    /**
     * Depth-first walk that adds every EditText and Spinner below view in child order. It checks
     * for a match before checking for ViewGroup, so it never descends into a Spinner. On the
     * manual form this yields the six inputs in the order they are laid out.
     */
    private static void collect(View view, List<View> fields) {
        if (view instanceof EditText || view instanceof Spinner) {
            fields.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    @Test
    public void aPatientRegisteredByHandOnTheServersFormOpensHisHistory() throws Exception {
        // Under Robolectric a click only records the intent it starts, so each next screen is
        // built from that intent by hand.
        AddNewPatientActivity add = Robolectric.buildActivity(AddNewPatientActivity.class).setup().get();
        add.findViewById(R.id.btn_manual).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ManualRegistrationActivity.class.getName(), next.getComponent().getClassName());

        ManualRegistrationActivity form = Robolectric.buildActivity(ManualRegistrationActivity.class, next).setup().get();
        ViewGroup layoutForm = form.findViewById(R.id.layoutForm);
        // layoutForm gets its fields after setup, so the test idles until it has six children
        // before collecting them.
        AppStart.idleUntil(() -> layoutForm.getChildCount() == 6);
        List<View> fields = new ArrayList<>();
        collect(layoutForm, fields); // first name, last name, date of birth, gender, phone, address
        assertEquals(6, fields.size());

        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.txtMandatory).getVisibility()); // the first name is required

        ((EditText) fields.get(0)).setText("Mali");
        ((EditText) fields.get(1)).setText("Chan");
        ((EditText) fields.get(2)).setText("1985-02-03");
        ((Spinner) fields.get(3)).setSelection(2); // Female
        // Idles the main looper so the spinner's new selection reaches its listener before Submit
        // reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnSubmit).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it on the next line.
        AppStart.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        next = shadowOf(form).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), next.getComponent().getClassName());

        List<JsonObject> patients = server.getStore().table("patients");
        // The new patient is the last row of the table. Index 2 of the gender spinner is stored as
        // the string "2", and Session must hold the patient_id the server assigned.
        JsonObject added = patients.get(patients.size() - 1);
        assertEquals("Mali", added.get("first_name").getAsString());
        assertEquals("2", added.get("gender").getAsString());
        assertEquals(added.get("patient_id").getAsString(), Session.getPatientId());
    }

    @Test
    public void aPatientRegisteredFromTheIdCardIsBookedWithTheChosenDoctorAndOpensTheHistory() throws Exception {
        AddNewPatientActivity add = Robolectric.buildActivity(AddNewPatientActivity.class).setup().get();
        // With no idcard files yet, this tap only shows a toast and starts nothing. So the next
        // started activity read below comes from the second tap.
        add.findViewById(R.id.btn_read_card).performClick();
        assertEquals("No card in the reader", ShadowToast.getTextOfLatestToast());
        insertCard("3100600999991");
        add.findViewById(R.id.btn_read_card).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(CardReaderRegisterActivity.class.getName(), next.getComponent().getClassName());

        CardReaderRegisterActivity card = Robolectric.buildActivity(CardReaderRegisterActivity.class, next).setup().get();
        // The card screen fills its views after setup, so the session settles before they are
        // read.
        SignedInSession.settle();
        // The double space sits where the card's empty middle_name falls between the first and
        // last names.
        assertEquals("Mr. Somsak  Dee", ((TextView) card.findViewById(R.id.txtName)).getText().toString());
        assertEquals("03-02-2528", ((TextView) card.findViewById(R.id.txtdob)).getText().toString()); // as the card has it
        assertNotNull(((ImageView) card.findViewById(R.id.iv_Photo)).getDrawable());
        card.findViewById(R.id.btnSubmit).performClick();
        SignedInSession.await(() -> shadowOf(card).peekNextStartedActivity() != null);
        assertEquals(PatientHistoryActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        JsonObject patient = patientWith("3100600999991");
        // The server receives 1985-02-03 while the screen shows the card's 03-02-2528, so the app
        // converts the card's date before saving it. The last appointment row is the booking made
        // with the patient's id.
        assertEquals("1985-02-03", patient.get("dob").getAsString());
        List<JsonObject> appointments = server.getStore().table("appointments");
        JsonObject booked = appointments.get(appointments.size() - 1);
        assertEquals(patient.get("patient_id").getAsString(), booked.get("patient_id").getAsString());
        assertEquals("D101", booked.get("doctor_id").getAsString()); // the first in the list
        assertEquals(patient.get("patient_id").getAsString(), Session.getPatientId());
    }

    @Test
    public void withNoDoctorToChooseTheCardScreenAsksForOneAndBooksNothing() throws Exception {
        // With the doctors table empty, the card screen has no doctor to select. The appointments
        // table keeps the single row it started with, so the count of 1 below shows nothing was
        // booked.
        server.getStore().table("doctors").clear();
        // Here the card is in the reader before the first tap, so that tap starts
        // CardReaderRegisterActivity directly.
        insertCard("3100600999991");
        AddNewPatientActivity add = Robolectric.buildActivity(AddNewPatientActivity.class).setup().get();
        add.findViewById(R.id.btn_read_card).performClick();
        CardReaderRegisterActivity card = Robolectric.buildActivity(CardReaderRegisterActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        SignedInSession.settle();
        card.findViewById(R.id.btnSubmit).performClick();
        SignedInSession.settle();
        // The expected text is read from resources, so the check holds whatever wording
        // please_select_doctor has.
        assertEquals(card.getString(R.string.please_select_doctor), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getStore().table("appointments").size());
    }

    @Test
    public void aPatientRegisteredFromAScannedQrCodeIsBookedAndOpensTheHistory() throws Exception {
        AddNewPatientActivity add = Robolectric.buildActivity(AddNewPatientActivity.class).setup().get();
        add.findViewById(R.id.btn_scanQR).performClick();
        // Without qrcode.txt in the files directory, the scan only shows a toast.
        assertEquals("No QR code in front of the scanner", ShadowToast.getTextOfLatestToast());
        // The QR payload is JSON. Its uid becomes the patient's identification_number, which
        // patientWith looks up below.
        Files.write(new File(add.getFilesDir(), "qrcode.txt").toPath(), ("{\"patient_name\":\"Noi Sukjai\",\"uid\":\"3100600888882\","
                + "\"sex\":\"Female\",\"dob\":\"05/03/1990\",\"address\":\"7 Rama IV Road\"}").getBytes(StandardCharsets.UTF_8));
        add.findViewById(R.id.btn_scanQR).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(QRCodeRegistrationActivity.class.getName(), next.getComponent().getClassName());

        QRCodeRegistrationActivity qr = Robolectric.buildActivity(QRCodeRegistrationActivity.class, next).setup().get();
        SignedInSession.settle();
        assertEquals("Noi Sukjai", ((TextView) qr.findViewById(R.id.txtName)).getText().toString());
        qr.findViewById(R.id.btnRegister).performClick();
        SignedInSession.await(() -> shadowOf(qr).peekNextStartedActivity() != null);
        assertEquals(PatientHistoryActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());

        JsonObject patient = patientWith("3100600888882");
        // The QR's 05/03/1990 is saved as 1990-03-05, so it is read day first. The sex is stored
        // as the word Female, unlike the manual form's "2".
        assertEquals("1990-03-05", patient.get("dob").getAsString());
        assertEquals("Female", patient.get("gender").getAsString());
        List<JsonObject> appointments = server.getStore().table("appointments");
        // The last appointment belongs to the new patient, so a QR registration books an
        // appointment just as the card flow does.
        assertEquals(patient.get("patient_id").getAsString(), appointments.get(appointments.size() - 1).get("patient_id").getAsString());
        assertEquals(patient.get("patient_id").getAsString(), Session.getPatientId());
    }
}
