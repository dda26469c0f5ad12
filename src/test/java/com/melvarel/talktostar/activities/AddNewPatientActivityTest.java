package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.start.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddNewPatientActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        DataManager.getDataManager().setUrl("http://127.0.0.1:" + server.getPort() + "/api/");
        DataManager.getDataManager().init();
        Session.setUserId("S3001"); // the kiosk staff, signed in
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        AddNewPatientActivity add = Robolectric.buildActivity(AddNewPatientActivity.class).setup().get();
        add.findViewById(R.id.btn_manual).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(ManualRegistrationActivity.class.getName(), next.getComponent().getClassName());

        ManualRegistrationActivity form = Robolectric.buildActivity(ManualRegistrationActivity.class, next).setup().get();
        ViewGroup layoutForm = form.findViewById(R.id.layoutForm);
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
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnSubmit).performClick();
        AppStart.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        next = shadowOf(form).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), next.getComponent().getClassName());

        List<JsonObject> patients = server.getStore().table("patients");
        JsonObject added = patients.get(patients.size() - 1);
        assertEquals("Mali", added.get("first_name").getAsString());
        assertEquals("2", added.get("gender").getAsString());
        assertEquals(added.get("patient_id").getAsString(), Session.getPatientId());
    }
}
