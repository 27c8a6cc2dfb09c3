/*
 * Robolectric tests that drive the host screen the way a user does, starting from the main menu
 * and checking the player list through its adapter rows, toasts and confirmation dialogs. Helpers
 * do the repeated steps: openHost goes through the menu's Host button, add types into etPhone and
 * taps Add, rows reads each row's text, confirm checks the newest dialog, and swipe replays a
 * finger drag while stepping the clock. Contacts answers contact queries with a single fixed row.
 * One test spans two host screens to show that starting a game saves the group for a later
 * restore.
 */
package com.calbevik.spyfallsms;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calbevik.spyfallsms.activity.GameActivity;
import com.calbevik.spyfallsms.activity.HostActivity;
import com.calbevik.spyfallsms.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test fresh preferences, which the first assertion of
 * startSavesGroupThatLastPlayersRestores relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    /** The device's contacts provider, played by the test: one phone row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The same row comes back whatever uri, projection or selection is asked for, so any
         * lookup the activity makes for a picked contact gets this number and name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{"555-0199", "Ann"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The write methods answer with null or 0 and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the host screen as the user does: "Host game" on the main menu. */
    private HostActivity openHost() {
        // setup() runs create, start and resume. Using the menu's own intent starts HostActivity
        // with whatever extras the menu adds.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btnHostGame).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // visible() attaches the window so the views are laid out, which swipe needs for view
        // sizes and screen positions.
        return Robolectric.buildActivity(HostActivity.class, intent).setup().visible().get();
    }

    private void add(HostActivity host, String phone) {
        ((EditText) host.findViewById(R.id.etPhone)).setText(phone);
        host.findViewById(R.id.btnAddPhone).performClick();
    }

    private List<String> rows(HostActivity host) {
        ListView list = (ListView) host.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows not on screen are
            // read too. Each row's text has the form "n. player".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    private MaterialDialog confirm(String content) {
        // getLatestDialog returns the last dialog created, so confirm must be called right after
        // the click that opens the dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(content, dialog.getContentView().getText().toString());
        return dialog;
    }

    @Test
    public void addTypedNumber() {
        HostActivity host = openHost();
        add(host, "555-0100");
        add(host, "555-0101");
        // Rows number the players from 1 in the order they were added, and a successful add
        // empties the field.
        assertEquals("[1. 555-0100, 2. 555-0101]", rows(host).toString());
        assertEquals("", ((EditText) host.findViewById(R.id.etPhone)).getText().toString());

        // An empty field and a repeated number are each refused with a toast and leave the list at
        // two rows.
        add(host, "");
        assertEquals("Enter a phone number or select one from your contacts.", ShadowToast.getTextOfLatestToast());
        add(host, "555-0100");
        assertEquals("Player already added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(host).size());
    }

    @Test
    public void addFromContacts() {
        // The provider is registered under the contacts authority before the activity starts, so
        // the activity's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HostActivity host = openHost();
        host.findViewById(R.id.ivGetContact).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.intent.getType());
        // The picker must be started for a result with request code 1. The results below are
        // delivered against this same intent.
        assertEquals(1, picker.requestCode);

        // The appended id only gives the activity a URI to query; Contacts ignores it and always
        // returns its one row.
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7"));
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        // The row shows the contact's display name, not the number.
        assertEquals("[1. Ann]", rows(host).toString());

        // Picking the same contact a second time is refused as a duplicate.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals("Player already added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(host).size());
    }

    /** Moves a finger from the middle of a row's view by (dx, dy) in ten steps, 16 ms apart. */
    private void swipe(HostActivity host, int row, int viewId, float dx, float dy) {
        // Runs pending layout so the list's child views exist and have sizes.
        ShadowLooper.idleMainLooper();
        View view = ((ListView) host.findViewById(R.id.listView)).getChildAt(row).findViewById(viewId);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The touch starts at the view's centre in screen coordinates; for example, a 40x40 view
        // at (0,100) starts at (20,120).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            // Step 0 is DOWN, steps 1-10 are MOVE and step 11 is UP. part goes 0, 0.1 … 1.0 and
            // stays at 1.0 for step 11, so UP lands at the full offset.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(step, 10) / 10f;
            // Every event carries the same down time, which ties them into one gesture.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0);
            host.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
            // The list animates with tasks that post themselves until the clock says they are done.
            for (int frame = 0; frame < (step < 11 ? 1 : 40); frame++) {
                // Moving the clock 16 ms before each task lets time-based animations advance.
                // After UP, 40 frames (about 640 ms) give the drop or removal animation time to
                // finish.
                SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void dragByHandleMovesAndFlingRemoves() {
        HostActivity host = openHost();
        add(host, "A");
        add(host, "B");
        add(host, "C");
        ShadowLooper.idleMainLooper();
        // The drag is sized from the height of the first laid-out row. Dragging 2.2 rows down by
        // the handle carries A past B and C to the bottom.
        int rowHeight = ((ListView) host.findViewById(R.id.listView)).getChildAt(0).getHeight();
        swipe(host, 0, R.id.drag_handle, 0, rowHeight * 2.2f);
        assertEquals("[1. B, 2. C, 3. A]", rows(host).toString());
        // Row 1 now holds C. A 250-pixel sideways drag on its text, not its handle, removes it and
        // leaves B and A.
        swipe(host, 1, R.id.text, 250, 0);
        assertEquals("[1. B, 2. A]", rows(host).toString());
    }

    @Test
    public void clearAfterConfirmation() {
        HostActivity host = openHost();
        add(host, "A");
        host.findViewById(R.id.btnClearPlayers).performClick();
        // NEGATIVE keeps the player; the POSITIVE answer below clears the list.
        confirm("Remove all added players?").getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(1, rows(host).size());
        host.findViewById(R.id.btnClearPlayers).performClick();
        confirm("Remove all added players?").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, rows(host).size());
    }

    @Test
    public void startSavesGroupThatLastPlayersRestores() {
        HostActivity host = openHost();
        // Nothing has been saved yet, so the restore button only shows a toast.
        host.findViewById(R.id.btnAddLastPlayers).performClick();
        assertEquals("No hosting data present.", ShadowToast.getTextOfLatestToast());

        add(host, "555-0100");
        // Start is an options-menu item. With one player it is refused and starts no activity.
        shadowOf(host).clickMenuItem(R.id.actionStart);
        assertEquals("You must add at least 2 players to start the game.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        add(host, "555-0101");
        shadowOf(host).clickMenuItem(R.id.actionStart);
        Intent game = shadowOf(host).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The game intent carries isHost and a participants string that includes the added
        // numbers.
        assertTrue(game.getBooleanExtra("isHost", false));
        assertTrue(game.getStringExtra("participants").contains("555-0101"));

        // A second host screen finds the group saved at start. Because a number is already added,
        // restoring asks first and then replaces the list with the saved group.
        HostActivity next = openHost();
        add(next, "555-0199");
        next.findViewById(R.id.btnAddLastPlayers).performClick();
        confirm("Remove currently added players to restore last used group?")
                .getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[1. 555-0100, 2. 555-0101]", rows(next).toString());
    }

    @Test
    public void backAsksOnlyWithPlayers() {
        HostActivity empty = openHost();
        // With no players, back finishes at once. With players, it asks first and finishes only
        // after POSITIVE.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        HostActivity host = openHost();
        add(host, "A");
        host.onBackPressed();
        assertFalse(host.isFinishing());
        confirm("Going back deletes the added players. Are you sure?")
                .getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(host.isFinishing());
    }
}
