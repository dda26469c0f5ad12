package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.activities.EmergencyActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.models.Vital;
import com.melvarel.talktostar.retrofit.DataManager;

import java.io.File;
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

import stubserver.StubServer;

// Saving the readings of the kiosk's devices to a patient, against the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class PatientListActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        DataManager.getDataManager().setUrl("http://127.0.0.1:" + server.getPort() + "/api/");
        DataManager.getDataManager().init();
        Session.setUserId("U1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> found = new ArrayList<>();
        server.getStore().table(table).stream().filter(r -> r.get("patient_id").getAsString().equals("P2001")).forEach(found::add);
        return found;
    }

    @Test
    public void theDeviceReadingsAndTheEhrImageAreSavedToTheSearchedPatient() throws Exception {
        File image = File.createTempFile("ehr", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ArrayList<Vital> vitals = new ArrayList<>();
        vitals.add(new Gson().fromJson("{title:'Weight',value:'64',unit:'kg',reading_time:'2025-01-10 10:00:00'}", Vital.class));
        vitals.add(new Gson().fromJson("{title:'EHR',value:'',unit:''}", Vital.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class)
                .putParcelableArrayListExtra("selectedVitals", vitals).putExtra("filePath", image.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PatientListActivity screen = Robolectric.buildActivity(PatientListActivity.class, intent).setup().get();

        screen.findViewById(R.id.btn_ok).performClick(); // no patient yet
        assertEquals(screen.getString(R.string.please_select_patient), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("Asha");
        RecyclerView list = screen.findViewById(R.id.recycler_patient);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("64", rows("vitals").get(0).get("value").getAsString());
        assertEquals("5", rows("uploads").get(rows("uploads").size() - 1).get("document_type").getAsString());
    }
}
