/*
 * Drives GameActivity under Robolectric as a user reaches it, through HostActivity, and checks the
 * texts it sends, the card and timer it shows, the counters it saves and its premium gates. SmsLog
 * replaces SmsManager's sending, so each message lands in one static list that setUp empties.
 * setUp also gives any media source a duration so the ring can play. hostGame builds the game from
 * the intent that the host screen starts. The helpers advance the main looper, because delayed
 * re-enabling, dialog fragments and the countdown only happen when it runs.
 */
package com.calbevik.spyfallsms.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calbevik.spyfallsms.R;
import com.calbevik.spyfallsms.utils.Constants;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameActivityTest.SmsLog.class, instrumentedPackages = "com.calbevik.spyfallsms.activity")
public class GameActivityTest {

    /** Keeps every SMS that the app sends, as "phone message". */
    @Implements(SmsManager.class)
    public static class SmsLog extends ShadowSmsManager {
        /**
         * The list is static, so the tests read the same list that the shadow fills, whichever
         * SmsManager instance sent; it outlives a test, which is why setUp clears it.
         */
        static List<String> sent = new ArrayList<>();

        @Implementation
        protected void sendTextMessage(String phone, String center, String text, PendingIntent sentIntent,
                                       PendingIntent deliveryIntent) {
            // Each entry is stored as phone, a space, then the text; the tests split on the first
            // space only, so the message keeps any spaces it has.
            sent.add(phone + " " + text);
        }
    }

    @Before
    public void setUp() {
        SmsLog.sent.clear();
        // Every data source reports a length of 5000 ms and no preparation delay, so the timer's
        // ring can be prepared and started while the test advances looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        // isPRO is static, so a test that switches premium on would otherwise leave the tests that
        // follow it in premium mode.
        Constants.isPRO = false;
    }

    /**
     * Each hostGame call sets this and replaces the previous controller, so the timer test can
     * pause, stop and destroy the game it started.
     */
    ActivityController<GameActivity> gameController;

    /** The game as the host starts it: players typed on the host screen, then its start action. */
    private GameActivity hostGame(String... phones) {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        for (String phone : phones) {
            ((EditText) host.findViewById(R.id.etPhone)).setText(phone);
            host.findViewById(R.id.btnAddPhone).performClick();
        }
        shadowOf(host).clickMenuItem(R.id.actionStart);
        // clickMenuItem runs the start action, and Robolectric records its startActivity instead
        // of launching it; the game is built from that recorded intent and so gets whatever the
        // host put into it.
        gameController = Robolectric.buildActivity(GameActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return gameController.get();
    }

    private void newLocation(GameActivity game) {
        game.findViewById(R.id.btnNewLocation).performClick();
        // Seven seconds of looper time let the round's delayed work finish, including the button
        // coming back on, which the first test sees after three seconds.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
    }

    private String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int pref(String key) {
        // A key that was never written reads as 0.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt(key, 0);
    }

    /** Types a number on the number picker that the tap opened, then Set. */
    private void pick(GameActivity game, String digit) {
        // The tap shows the picker through a fragment transaction that runs on the main looper, so
        // without idling first findFragmentByTag would give null.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("number_dialog");
        View root = picker.getDialog().getWindow().getDecorView();
        click(root, digit);
        root.findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean click(View view, String label) {
        // Depth-first search for a visible TextView whose text equals the label; a match without a
        // click listener makes performClick return false, so the search goes on.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown())
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), label))
                    return true;
        // pick ignores this result, so a missing key only shows up in a later assertion.
        return false;
    }

    @Test
    public void newLocationTextsEveryPlayerAndShowsHostCard() {
        GameActivity game = hostGame("555-0100", "555-0101", "555-0102");
        // The button turns off at once and is back on after three seconds of looper time.
        game.findViewById(R.id.btnNewLocation).performClick();
        assertFalse(game.findViewById(R.id.btnNewLocation).isEnabled());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(game.findViewById(R.id.btnNewLocation).isEnabled());

        assertEquals(3, SmsLog.sent.size());
        HashSet<String> places = new HashSet<>();
        int spies = 0;
        for (int i = 0; i < 3; i++) {
            String[] sms = SmsLog.sent.get(i).split(" ", 2);
            assertEquals("555-010" + i, sms[0]);
            // Each text has the form SPYFALL|index|place|role; a spy gets index -1 and SPY, and
            // without premium the role is Roles not used!.
            if (sms[1].equals("SPYFALL|-1|SPY|Roles not used!"))
                spies++;
            else
                places.add(sms[1]);
        }
        // The host is a player too, so the one spy is among four: the three phones or the host's
        // own card.
        String card = text(game, R.id.tvLocation);
        if (card.equals("You are the spy!"))
            spies++;
        assertEquals(1, spies);
        assertEquals(1, places.size());
        String[] place = places.iterator().next().split("\\|");
        // For example, SPYFALL|3|name|Roles not used! gives index 3, which must be below
        // FREE_PLACES, and name must equal PLACES[3].
        assertTrue(Integer.parseInt(place[1]) < Constants.FREE_PLACES);
        assertEquals(Constants.PLACES[Integer.parseInt(place[1])], place[2]);
        assertEquals("Roles not used!", place[3]);
        if (!card.equals("You are the spy!")) {
            assertEquals(place[2], card);
            assertEquals("Roles not used!", text(game, R.id.tvRole));
        }
        assertEquals(3, pref("sms_sent"));
        assertEquals(1, pref("games_played"));
        assertEquals(1, pref("games_hosted"));
    }

    @Test
    public void placesComeFromThePoolInPlayAndDoNotRepeat() {
        GameActivity game = hostGame("555-0100", "555-0101");
        List<Integer> drawn = new ArrayList<>();
        for (int round = 0; round < 100; round++) {
            SmsLog.sent.clear();
            newLocation(game);
            // With one spy among the host and two phones, at most one of the two texts belongs to
            // the spy; the test takes the other one.
            String sms = SmsLog.sent.get(SmsLog.sent.get(0).contains("|SPY|") ? 1 : 0);
            drawn.add(Integer.parseInt(sms.split("\\|")[1]));
            assertTrue(drawn.get(drawn.size() - 1) < Constants.FREE_PLACES);
        }
        // Compares each draw with the next 15: an index drawn in round 0 must not appear again in
        // rounds 1 to 15.
        for (int i = 0; i < drawn.size(); i++)
            for (int j = i + 1; j < drawn.size() && j <= i + 15; j++)
                assertTrue("place repeated within 15 rounds", !drawn.get(i).equals(drawn.get(j)));
    }

    @Test
    public void premiumSpiesCountAndRoles() {
        GameActivity game = hostGame("555-0100", "555-0101", "555-0102", "555-0103");
        game.findViewById(R.id.btnSpies).performClick();
        // Without premium the button only shows a toast and opens no picker.
        assertEquals("This feature requires Premium version", ShadowToast.getTextOfLatestToast());
        assertEquals(null, game.getSupportFragmentManager().findFragmentByTag("number_dialog"));

        Constants.isPRO = true;
        game.findViewById(R.id.btnSpies).performClick();
        pick(game, "2");
        assertEquals("Spies: 2", text(game, R.id.btnSpies));
        newLocation(game);

        int spies = text(game, R.id.tvLocation).equals("You are the spy!") ? 1 : 0;
        for (String sms : SmsLog.sent) {
            // The -1 limit keeps empty trailing fields, so parts[3] exists even when the role is
            // empty.
            String[] parts = sms.split(" ", 2)[1].split("\\|", -1);
            if (parts[1].equals("-1")) {
                // With premium a spy's role is Master spy, and every other role comes from the
                // ROLES list of the drawn place.
                assertEquals("Master spy", parts[3]);
                spies++;
            } else {
                assertTrue(Arrays.asList(Constants.ROLES[Integer.parseInt(parts[1])]).contains(parts[3]));
            }
        }
        // Two spies among five players: the four phones and the host.
        assertEquals(2, spies);
    }

    @Test
    public void resendSendsChosenPlayersTheirLastMessage() {
        GameActivity game = hostGame("555-0100", "555-0101");
        game.findViewById(R.id.btnResend).performClick();
        assertEquals("This feature requires Premium version", ShadowToast.getTextOfLatestToast());

        Constants.isPRO = true;
        game.findViewById(R.id.btnResend).performClick();
        MaterialDialog resend = (MaterialDialog) ShadowDialog.getLatestDialog();
        resend.setSelectedIndices(new Integer[]{1});
        resend.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming before any round sends nothing and shows a toast.
        assertEquals("No round is started yet...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SmsLog.sent.size());

        newLocation(game);
        game.findViewById(R.id.btnResend).performClick();
        resend.setSelectedIndices(new Integer[]{1});
        resend.getActionButton(DialogAction.POSITIVE).performClick();
        // Two texts come from the round and one from the resend, which repeats the second text and
        // also counts in sms_sent.
        assertEquals(3, SmsLog.sent.size());
        assertEquals(SmsLog.sent.get(1), SmsLog.sent.get(2));
        assertEquals(3, pref("sms_sent"));
    }

    @Test
    public void timerCountsDownPausesResetsAndRings() {
        GameActivity game = hostGame("555-0100", "555-0101");
        // The default countdown is two minutes, shown as hours : minutes : seconds.
        assertEquals("00 : 02 : 00", text(game, R.id.tvTimer));
        game.findViewById(R.id.layoutTimer).performClick();
        pick(game, "1");
        assertEquals("00 : 01 : 00", text(game, R.id.tvTimer));

        game.findViewById(R.id.ibPlayPause).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // 60 s minus 20 s of running leaves 40 s.
        assertEquals("00 : 00 : 40", text(game, R.id.tvTimer));
        game.findViewById(R.id.ibPlayPause).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // The second tap pauses the timer, so 20 more seconds change nothing.
        assertEquals("00 : 00 : 40", text(game, R.id.tvTimer));

        game.findViewById(R.id.ibReset).performClick();
        MaterialDialog reset = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to reset the current timer?", reset.getContentView().getText().toString());
        reset.getActionButton(DialogAction.POSITIVE).performClick();
        // Reset goes back to the picked minute, not to the two-minute default.
        assertEquals("00 : 01 : 00", text(game, R.id.tvTimer));

        game.findViewById(R.id.ibPlayPause).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Running 61 s passes the 60 s end: the display stops at zero, the timer layout takes taps
        // again and the ring has started.
        assertEquals("00 : 00 : 00", text(game, R.id.tvTimer));
        assertTrue(game.findViewById(R.id.layoutTimer).isEnabled());
        // The test reads mediaPlayer directly because it shares the activity's package.
        ShadowMediaPlayer ring = shadowOf(game.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());

        game.findViewById(R.id.ibPlayPause).performClick();
        assertEquals("Countdown duration cannot be 0", ShadowToast.getTextOfLatestToast());

        // Leaving the screen mid-countdown stops the timer and releases the ring.
        reset.getActionButton(DialogAction.POSITIVE).performClick();
        game.findViewById(R.id.ibPlayPause).performClick();
        gameController.pause().stop().destroy();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // END is the state that a media player reaches once release() has been called.
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());
    }

    @Test
    public void locationsActionSwitchesBetweenListAndCard() {
        GameActivity game = hostGame("555-0100", "555-0101");
        newLocation(game);
        String card = text(game, R.id.tvLocation);

        shadowOf(game).clickMenuItem(R.id.actionToggleLocation);
        ShadowLooper.idleMainLooper();
        // The toggle puts a ListView of places as the first child of layoutContainer; without
        // premium it lists FREE_PLACES entries.
        ListView places = (ListView) ((ViewGroup) game.findViewById(R.id.layoutContainer)).getChildAt(0);
        assertEquals(Constants.FREE_PLACES, places.getAdapter().getCount());

        shadowOf(game).clickMenuItem(R.id.actionToggleLocation);
        ShadowLooper.idleMainLooper();
        // Toggling back shows the card again, with the same location as before.
        assertEquals(card, text(game, R.id.tvLocation));
    }

    @Test
    public void adsOnlyWithoutPremium() {
        ViewGroup ads = (ViewGroup) hostGame("555-0100", "555-0101").findViewById(R.id.layoutAds);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, ads.getVisibility());

        Constants.isPRO = true;
        // A fresh host and game are built with premium on, and this time layoutAds gets no
        // children.
        ads = (ViewGroup) hostGame("555-0100", "555-0101").findViewById(R.id.layoutAds);
        assertEquals(0, ads.getChildCount());
    }
}
