/*
 * Robolectric tests of the joining side. receive builds SMS PDUs and sends them as an SMS_RECEIVED
 * broadcast, so they reach the app's SMS receiver the way they would on a device. The assertions
 * read GameActivity's views, the "prefs" counters and the dialogs. The first test checks that an
 * SMS arriving with no game open starts GameActivity, and that a later one reaches the open game
 * in place. The second checks that malformed game messages show an "Invalid location" dialog and
 * that other SMS are ignored.
 */
package com.calbevik.spyfallsms;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calbevik.spyfallsms.activity.GameActivity;
import com.calbevik.spyfallsms.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A player's phone: the round's SMS arrives as a real SMS_RECEIVED broadcast. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers one SMS, each part in a GSM deliver PDU (UCS-2 text) from 5555. */
    private void receive(String... parts) {
        // Each part gets its own PDU. The receiver joins the parts in order, so "SPYFALL|3|Bar|"
        // and "Waiter" arrive as one message.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Two bytes per character; for example, "Waiter" gives 12 bytes.
            byte[] text = parts[i].getBytes(StandardCharsets.UTF_16BE);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x55, 0x00, 0x08, 0x62, 0x21, 0x71, 0x12, 0, 0, 0}, 0, 15);
            // write(int) keeps only the low 8 bits, so a part longer than 255 bytes (127
            // characters) would carry a wrong length.
            pdu.write(text.length);
            pdu.write(text, 0, text.length);
            pdus[i] = pdu.toByteArray();
        }
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus)
                .putExtra("format", "3gpp"));
        // Idling runs the receiver and anything it posts before the assertions look.
        ShadowLooper.idleMainLooper();
    }

    private String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int pref(String key) {
        // Reads a counter the game keeps in "prefs"; a missing key reads 0.
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt(key, 0);
    }

    @Test
    public void smsOpensGameOrReachesTheOpenOne() {
        // No game is open, so the receiver starts GameActivity with the joined message
        // "SPYFALL|3|Bar|Waiter".
        receive("SPYFALL|3|Bar|", "Waiter");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, started).setup();
        GameActivity game = controller.get();
        assertEquals("Bar", text(game, R.id.tvLocation));
        assertEquals("Waiter", text(game, R.id.tvRole));

        // The open game now subscribes, so the message reaches it without starting a new activity,
        // and -1 brings up the spy card.
        receive("SPYFALL|-1|SPY|Master spy");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("You are the spy!", text(game, R.id.tvLocation));
        assertEquals("Master spy", text(game, R.id.tvRole));
        // Both rounds count as played and joined, and neither counts as hosted.
        assertEquals(2, pref("games_played"));
        assertEquals(2, pref("games_joined"));
        assertEquals(0, pref("games_hosted"));
        controller.pause().stop().destroy();
    }

    @Test
    public void brokenMessageShowsInvalidLocationAndOtherSmsIsLeftAlone() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btnJoinGame).performClick();
        // Join opens GameActivity from the menu, so a game is already open when the broken
        // messages arrive.
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();

        // A place that is not a number, too few fields and too many fields each give the dialog.
        // Resetting before each message makes the check see only that message's dialog.
        for (String broken : new String[]{"SPYFALL|x|Bar|Waiter", "SPYFALL|3", "SPYFALL|3|Bar|Waiter|Extra"}) {
            ShadowDialog.reset();
            receive(broken);
            assertEquals("Invalid location", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());
        }
        // Rejected messages add nothing to the games counter.
        assertEquals(0, pref("games_played"));

        ShadowDialog.reset();
        // Without the "SPYFALL|" prefix the receiver returns early, so no dialog appears and no
        // activity starts.
        receive("Hello");
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
