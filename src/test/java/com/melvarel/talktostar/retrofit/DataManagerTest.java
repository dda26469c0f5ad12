/*
 * Each test sets the JSON the local server returns, then calls a DataManager or LoginPresenter
 * method with a callback that writes a tagged string into result. The await helper polls that slot
 * while idling the main looper, so callbacks posted to the main thread can run. The tests map the
 * reply's "code" field to an outcome: 200 gives success, other codes give the server's status as
 * an error, 401 also ends the session, login's 301 goes to onSuccessFailed, and fetchResources
 * needs 100 and a decodable app code. Unparseable bodies and a stopped server give the app's error
 * strings.
 */
package com.melvarel.talktostar.retrofit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.views.LoginView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// DataManager's handling of the server's reply codes and of transport failures, through a local
// HTTP server that answers every path with the reply the test sets.
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private HttpServer server;
    /**
     * Volatile because the tests assign it while the server's handler thread reads it for each
     * request.
     */
    private volatile String reply;
    /**
     * A one-element array, so the anonymous callbacks can write the outcome. The await helper
     * reads it and clears it.
     */
    private final String[] result = new String[1];

    @Before
    public void startServer() throws Exception {
        // the resource URL's port, so that fetchResources reaches this server too
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.resource_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Every path is answered with HTTP 200 and the current reply, so only the JSON "code"
            // field decides the outcome.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The API base points at this same server; setUrl is called before init.
        DataManager.getDataManager().setUrl("http://127.0.0.1:" + port + "/api/");
        DataManager.getDataManager().init();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Formats an outcome as prefix plus kind:value. A Patient shows its first name, so
     * {"patient_firstname":"Asha"} gives "success:Asha"; any other value uses its toString.
     * onSuccessFailed casts to User, so that branch only fits calls such as login.
     */
    private <T> RetrofitCallback<T> record(String prefix) {
        return new RetrofitCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result[0] = prefix + "success:" + (t instanceof Patient ? ((Patient) t).getfName() : t);
            }

            @Override
            public void onError(String message) {
                result[0] = prefix + "error:" + message;
            }

            @Override
            public void onSuccessFailed(T t) {
                result[0] = prefix + "failed:" + ((User) t).getUserId();
            }
        };
    }

    private String await() throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s in all. It returns null if no callback
        // arrived in that time, and it clears the slot so the next call waits for a fresh outcome.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String value = result[0];
        result[0] = null;
        return value;
    }

    @Test
    public void code200GivesTheDataOrStatusAndOtherCodesTheServerStatus() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        reply = "{\"code\":\"200\",\"status\":\"Found\",\"data\":{\"patient_firstname\":\"Asha\"}}";
        DataManager.getDataManager().searchPatient(params, record(""));
        assertEquals("success:Asha", await());

        // With the same code-200 reply, saveVital succeeds with the status text "Found" rather
        // than with the data.
        DataManager.getDataManager().saveVital(params, record(""));
        assertEquals("success:Found", await());

        reply = "{\"code\":\"404\",\"status\":\"No patient found\"}";
        DataManager.getDataManager().searchPatient(params, record(""));
        assertEquals("error:No patient found", await());
    }

    @Test
    public void code401EndsTheSessionAndOpensTheOtpScreen() throws Exception {
        Session.setSessionId("S1");
        Session.setUserId("U1");
        reply = "{\"code\":\"401\",\"status\":\"Session expired\"}";
        DataManager.getDataManager().searchPatient(new HashMap<>(), record(""));
        // Only the side effects of the 401 are checked, so the callback's outcome is ignored.
        await();

        assertEquals("", Session.getSessionId());
        assertEquals("", Session.getUserId());
        assertEquals(GenerateOTPActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void login301GoesToOnSuccessFailedAndFailuresToTheirMessages() throws Exception {
        reply = "{\"code\":\"301\",\"status\":\"Change password\",\"data\":{\"user_id\":\"K7\"}}";
        DataManager.getDataManager().login(new HashMap<>(), record(""));
        assertEquals("failed:K7", await());

        // A body that is not JSON ends in the unknown_error string.
        reply = "not json";
        DataManager.getDataManager().searchPatient(new HashMap<>(), record(""));
        assertEquals("error:" + RuntimeEnvironment.getApplication().getString(R.string.unknown_error), await());

        // With the server stopped, searchPatient reports net_connection_error, but login's error
        // is the literal "Error".
        server.stop(0);
        DataManager.getDataManager().searchPatient(new HashMap<>(), record(""));
        assertEquals("error:" + RuntimeEnvironment.getApplication().getString(R.string.net_connection_error), await());
        DataManager.getDataManager().login(new HashMap<>(), record(""));
        assertEquals("error:Error", await());
    }

    @Test
    public void fetchResourcesSucceedsOnCode100AndTheAppCodeNeedsABaseUrl() throws Exception {
        // The app data is Base64-encoded with NO_WRAP so that no line break ends up inside the
        // JSON string. Its api value comes back through getBaseUrlNode, and the app code is saved
        // in Session.
        String inner = "{\"server_url\":\"http://127.0.0.1:1/api/\",\"api\":\"http://127.0.0.1:1/node/\"}";
        reply = "{\"code\":\"100\",\"status\":\"ok\",\"data\":{\"appData\":\""
                + Base64.encodeToString(inner.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\",\"isUpdated\":true}}";
        final AppData[] decoded = new AppData[1];
        LoginView view = new LoginView() {
            @Override
            public void onSuccessResource(AppData data, boolean updated) {
                decoded[0] = data;
                result[0] = "resource:" + updated;
            }

            @Override
            public void onError(String message) {
                result[0] = "error:" + message;
            }
        };
        new LoginPresenter(view).fetchResources("CODE1", "1");
        assertEquals("resource:true", await());
        assertEquals("http://127.0.0.1:1/node/", decoded[0].getBaseUrlNode());
        assertEquals("CODE1", Session.getAppCode());

        // This app data decodes to an empty object with no server_url, so the code is rejected
        // with "Please enter correct App code".
        reply = "{\"code\":\"100\",\"status\":\"ok\",\"data\":{\"appData\":\""
                + Base64.encodeToString("{}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}}";
        new LoginPresenter(view).fetchResources("CODE2", "1");
        assertEquals("error:Please enter correct App code", await());

        // Any code other than 100 fails with the server's status, even code 200.
        reply = "{\"code\":\"200\",\"status\":\"Unknown app\",\"data\":null}";
        new LoginPresenter(view).fetchResources("CODE3", "1");
        assertEquals("error:Unknown app", await());
    }
}
