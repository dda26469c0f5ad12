/*
 * Signs in through the OTP screen, then opens LanguageActivity from the navigation menu and from a
 * new tele call and checks how a choice is saved in the server's users table. The U1001 row is
 * looked up before each test, so tests can edit it and read back the language_id the screen sent.
 * open() waits for the four-language list and lays it out so rows can be tapped by position. From
 * the menu a choice needs the Change button and finishes the screen; from a tele call a tap saves
 * it and starts the user agreement while the screen stays open.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.LanguageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// LanguageActivity as the menu (change) and a new tele call (first run) open it.
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private StubServer server;
    private JsonObject user;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startThroughOtpScreen();
        // Looked up by user_id; get() throws if no row matches.
        user = server.getStore().table("users").stream()
                .filter(u -> u.get("user_id").getAsString().equals("U1001")).findFirst().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The screen opened with that intent, once its languages are listed. */
    private static LanguageActivity open(Intent intent) throws Exception {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Four items means the languages have arrived; the measure and layout below bind their
        // view holders so row() can reach them.
        SignedInSession.await(() -> list.getAdapter().getItemCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    private static CardView row(LanguageActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Throws if that position has no bound holder, so the list must have been laid out by
        // open() first.
        return (CardView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void fromTheMenuTheChosenLanguageIsSavedAndShownChosenNextTime() throws Exception {
        // With language_id removed, no language is chosen on the first open, so pressing Change
        // straight away gets the select-a-language toast.
        user.remove("language_id");
        NavigationMenuActivity menu = Robolectric.buildActivity(NavigationMenuActivity.class).setup().get();
        menu.findViewById(R.id.text_menu8).performClick();
        Intent fromMenu = shadowOf(menu).getNextStartedActivity();
        LanguageActivity screen = open(fromMenu);

        screen.findViewById(R.id.btnChange).performClick();
        assertEquals(screen.getString(R.string.please_select_lang), ShadowToast.getTextOfLatestToast());

        // Position 2 must be saved as language_id "3", as checked below.
        row(screen, 2).performClick(); // Tamil
        screen.findViewById(R.id.btnChange).performClick();
        SignedInSession.await(screen::isFinishing);
        assertEquals("Language updated", ShadowToast.getTextOfLatestToast());
        assertEquals("3", user.get("language_id").getAsString());

        // Reopening with the same menu intent must show row 2 in the sky_light colour, read from
        // the card's background.
        LanguageActivity again = open(fromMenu);
        assertEquals(ContextCompat.getColor(again, R.color.sky_light), row(again, 2).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void forANewTeleCallATapSavesAndGoesOnToTheAgreement() throws Exception {
        TeleCallActivity call = Robolectric.buildActivity(TeleCallActivity.class).setup().get();
        call.findViewById(R.id.btnStartCall).performClick();
        // Starting a call opens the language screen, built here from the intent the call screen
        // started.
        LanguageActivity screen = open(shadowOf(call).getNextStartedActivity());

        shadowOf(screen).clearNextStartedActivities(); // the dashboard that signing in opened
        row(screen, 1).performClick(); // Hindi
        // Waits for a started intent rather than for finishing, because on this path the screen
        // stays open after starting the agreement.
        SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent agreement = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // The extra must be 21; the default of 0 would mean it was missing.
        assertEquals(21, agreement.getIntExtra("fromScreen", 0));
        assertEquals("2", user.get("language_id").getAsString());
        assertFalse(screen.isFinishing());
    }
}
