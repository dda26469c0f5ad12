/*
 * Drives GenerateOTPActivity against a StubServer. A valid number requests an OTP and hands off to
 * OTPAuthenticationActivity; empty or short numbers are refused before any request. Focusing the
 * field starts a phone-number hint picker whose result fills the field without its +91 prefix. The
 * activity and its phone field are built again before each test.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GenerateOTPActivityTest {

    private StubServer server;
    private GenerateOTPActivity activity;
    private EditText phone;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startServer();
        activity = Robolectric.buildActivity(GenerateOTPActivity.class).setup().get();
        phone = activity.findViewById(R.id.edtPhoneNumber);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aValidNumberGetsAnOtpAndOpensTheOtpScreen() throws Exception {
        phone.setText("9876543210");
        activity.findViewById(R.id.btnGenerate).performClick();
        // Waits for both the server to record an OTP for this number and the screen to finish, so
        // the toast and intent checks below see the completed hand-off.
        SignedInSession.await(() -> server.lastOtp("9876543210") != null && activity.isFinishing());

        assertEquals("OTP sent to 9876543210", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTPAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The number reaches the OTP screen in the phone_number extra.
        assertEquals("9876543210", next.getStringExtra("phone_number"));
    }

    @Test
    public void anEmptyOrShortNumberIsRefusedBeforeAnyRequest() {
        // An empty field comes first, then a five-digit number; each gets its own message.
        activity.findViewById(R.id.btnGenerate).performClick();
        assertEquals(activity.getString(R.string.enter_phone_number), ShadowToast.getTextOfLatestToast());

        phone.setText("98765");
        activity.findViewById(R.id.btnGenerate).performClick();
        assertEquals(activity.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        // The server has no OTP recorded for the short number, which shows the check happened
        // before any request.
        assertNull(server.lastOtp("98765"));
    }

    @Test
    public void focusOffersTheHintPickerAndAPickedNumberLosesItsPlus91() {
        phone.requestFocus();
        // Focusing the field starts the picker for a result; the captured intent is needed to
        // route the result back to the activity.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(picker);

        // The picked credential id carries +91; returning it with RESULT_OK under the credential
        // extra key must leave only the remaining ten digits in the field.
        Credential picked = new Credential.Builder("+919876543210").build();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.credentials.Credential", picked));
        assertEquals("9876543210", phone.getText().toString());
    }
}
