/*
 * Robolectric tests of the main menu and of the settings screen's purchase path. They seed the
 * "prefs" and "apprater" SharedPreferences to steer what MenuActivity does when it starts: the
 * statistics text, the tutorial shown while "first_launch" is unset, and AppRater's rate dialog.
 * Store answers the in-app billing service binding, so the product requested by a purchase can be
 * checked without a real store. texts flattens a view tree into its text lines for the dialog and
 * list checks.
 */
package com.calbevik.spyfallsms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.android.vending.billing.IInAppBillingService;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calbevik.spyfallsms.activity.GameActivity;
import com.calbevik.spyfallsms.activity.HostActivity;
import com.calbevik.spyfallsms.activity.MenuActivity;
import com.calbevik.spyfallsms.activity.SettingsActivity;
import com.calbevik.spyfallsms.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /** The device's store, played by the test: it notes what is asked for and sells nothing. */
    public static class Store extends IInAppBillingService.Stub {
        /**
         * Holds the product id of the last getBuyIntent call; it stays null until a purchase is
         * requested.
         */
        String asked;
        /**
         * 0 is the billing API's OK response, so the support check passes.
         */
        @Override public int isBillingSupported(int v, String p, String t) { return 0; }
        @Override public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
        @Override public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            asked = sku;
            // Returning null gives no buy intent, so no purchase screen opens and nothing is
            // bought.
            return null;
        }
        @Override public Bundle getPurchases(int v, String p, String t, String token) { return null; }
        @Override public int consumePurchase(int v, String p, String token) { return 0; }
        @Override public int stub(int v, String p, String t) { return 0; }
        @Override public Bundle getBuyIntentToReplaceSkus(int v, String p, java.util.List<String> old, String sku,
                                                          String t, String payload) { return null; }
        @Override public Bundle getBuyIntentExtraParams(int v, String p, String sku, String t, String payload,
                                                        Bundle b) { return null; }
        @Override public Bundle getPurchaseHistory(int v, String p, String t, String token, Bundle b) { return null; }
        @Override public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
    }

    private SharedPreferences prefs() {
        // MenuActivity reads its counters and its first_launch flag from this same preferences
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private String text(MenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsStatisticsAndRefreshesThemOnResume() {
        prefs().edit().putInt("games_played", 5).putInt("games_hosted", 3).putInt("games_joined", 2)
                .putInt("sms_sent", 12).commit();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        assertEquals("Games played: 5", text(activity, R.id.tvGamesPlayed));
        assertEquals("Games hosted: 3", text(activity, R.id.tvGamesHosted));
        assertEquals("Games joined: 2", text(activity, R.id.tvGamesJoined));
        assertEquals("SMS sent: 12", text(activity, R.id.tvSMSSent));

        prefs().edit().putInt("games_played", 6).putInt("sms_sent", 15).commit();
        // The activity goes through restart to resume without being recreated, so the new values
        // show only if the menu rereads the counters when it comes back.
        controller.pause().stop().restart().start().resume();
        assertEquals("Games played: 6", text(activity, R.id.tvGamesPlayed));
        assertEquals("SMS sent: 15", text(activity, R.id.tvSMSSent));
    }

    private String texts(View view) {
        // A TextView adds its text and a newline, and a ViewGroup recurses over its children in
        // order, so the result lists the texts in tree order.
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    @Test
    public void tutorialShowsSixPagesOnFirstLaunchOnly() {
        // Fresh preferences make this a first launch, so setup shows the tutorial's first page.
        Robolectric.buildActivity(MenuActivity.class).setup();
        String[] titles = {"Getting started", "Hosting a game", "Game objective", "How to play", "Accusing others",
                "Suggestions"};
        for (String title : titles) {
            AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(page.getWindow().getDecorView()).contains(title + "\n"));
            // Positive moves to the next page, and idling lets that page's dialog appear before
            // the next check.
            page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        // After the sixth page, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.reset();
        // The second launch sees the flag set by the first run and shows no dialog.
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private MaterialDialog launchAfter(int launches, int days) {
        // Setting first_launch to false skips the tutorial, so the latest dialog can only be the
        // rate dialog.
        prefs().edit().putBoolean("first_launch", false).commit();
        // launches is the count before this launch, and AppRater adds one. For example,
        // launchAfter(6, 4) makes the 7th launch with the first launch 4 days back, which meets
        // both thresholds.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", launches)
                .putLong("first_launch_date", System.currentTimeMillis() - days * 24 * 3600 * 1000L).commit();
        ShadowDialog.reset();
        Robolectric.buildActivity(MenuActivity.class).setup();
        // null when no dialog was created.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateDialogAfterEnoughLaunchesAndDays() {
        // (6, 0) has enough launches but no days; (2, 10) has the days but only 3 launches.
        // Neither prompts.
        assertNull(launchAfter(6, 0));
        assertNull(launchAfter(2, 10));

        MaterialDialog rate = launchAfter(6, 4);
        assertEquals("Rate the app", rate.getTitleView().getText().toString());
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.calbevik.spyfallsms", store.getDataString());
        // After Rate, even 11 launches over 10 days give no prompt, because launchAfter never
        // clears the dont_show_again flag.
        assertNull(launchAfter(10, 10));
    }

    @Test
    public void rateDialogNoThanksStopsItLaterAsksAgain() {
        launchAfter(6, 4).getActionButton(DialogAction.NEUTRAL).performClick();
        // The count is back to 0, so the next launch is only the first and no prompt shows.
        assertNull(launchAfter(0, 4));
        launchAfter(6, 4).getActionButton(DialogAction.NEGATIVE).performClick();
        // No, thanks sets the flag, so the prompt stays away whatever the counts.
        assertNull(launchAfter(10, 10));
    }

    @Test
    public void billingAnswersUnpaidAndReleasesOnDestroy() {
        // isPRO is a static flag that lives across tests. Setting it to true first shows that the
        // menu's billing setup writes false rather than leaving the value as it was.
        Constants.isPRO = true;
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        assertFalse(Constants.isPRO);
        // Destroying the menu runs its billing release path.
        controller.pause().stop().destroy();
    }

    @Test
    public void buttonsOpenHostJoinAndSettings() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btnHostGame).performClick();
        assertEquals(HostActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnJoinGame).performClick();
        Intent join = shadowOf(menu).getNextStartedActivity();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, join).setup();
        // A game opened through Join hides the host panel.
        assertEquals(View.GONE, game.get().findViewById(R.id.layoutHostPannel).getVisibility());
        game.pause().stop().destroy();
    }

    @Test
    public void premiumEntryStartsPurchaseThatStaysUnpaid() {
        Store store = new Store();
        // Binds the billing service intent to Store, so the billing library's connection receives
        // this object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), store);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        // Idling delivers the service connection and lays out the preference list.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        assertTrue(texts(list).startsWith("Premium\n"));
        // Premium is the first entry, so position 0 is clicked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // The click reached the store asking for "premium". Because no buy intent came back, the
        // flag stays false and the screen stays open.
        assertEquals("premium", store.asked);
        assertFalse(Constants.isPRO);
        assertFalse(settings.isFinishing());
    }
}
