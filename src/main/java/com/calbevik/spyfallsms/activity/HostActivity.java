/*
 * Builds the list of players for a hosted game. Numbers come from typing or from the contact
 * picker, and a number already in the list is rejected. Rows can be reordered by dragging or
 * removed by flinging. Every edit goes through the adapter's own list and is followed by
 * notifyDataSetChanged, so the numbered rows redraw. One confirmation dialog serves going back,
 * clearing and restoring: the caller sets confirmationType before showing it, and the Yes callback
 * switches on that value. Starting needs at least two players; the group is stored as JSON for
 * later restoring and the same JSON is handed to GameActivity.
 */
package com.calbevik.spyfallsms.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pierry.simpletoast.SimpleToast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.calbevik.spyfallsms.R;
import com.calbevik.spyfallsms.model.ContactDetails;
import com.calbevik.spyfallsms.model.ParticipantsDetails;
import com.calbevik.spyfallsms.utils.Constants;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class HostActivity extends AppCompatActivity {

    /**
     * Drag and remove settings, read once by initList and buildController; changing them
     * afterwards does not reconfigure the list that already exists.
     */
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean removeEnabled = true;
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;
    MyAdapter adapter;
    private DragSortListView mDslv;
    private MyDSController mController;
    private DragSortListView.DropListener onDrop;
    private DragSortListView.RemoveListener onRemove;
    /**
     * Initial backing list handed to the adapter. After loadLastParticipants the adapter can hold
     * a different list, so the code reads adapter.getItems() rather than this field.
     */
    private List<ContactDetails> list = new ArrayList<>();
    Toolbar toolbar;
    SharedPreferences sharedpreferences;
    EditText etPhone;
    MaterialDialog confirmationDialog;
    /**
     * Set just before confirmationDialog is shown, so the shared Yes callback knows which action
     * was asked for.
     */
    CONFIRMATION_TYPE confirmationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);


        // The toolbar, click handlers and dialog are set up before the list. This works because
        // the handlers only run on user clicks, after initList has created the adapter they use.
        initToolbar();
        initElements();
        initList();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setTitle("Select players");
    }

    private void initElements() {
        sharedpreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        final ImageView btnAddFromContacts = (ImageView) findViewById(R.id.ivGetContact);
        btnAddFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult checks for. The Phone content type
                // makes the picker return a phone entry rather than a whole contact.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1);
            }
        });

        Button btnAddPhone = (Button) findViewById(R.id.btnAddPhone);
        btnAddPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String addedPhone = etPhone.getText().toString();

                if (addedPhone.length() > 0) {
                    if (!phoneAlreadyAdded(adapter.getItems(), addedPhone)) {

                        // The typed text is passed for both constructor arguments, matching the
                        // (name, number) order used for picked contacts, so the row shows the
                        // number itself.
                        ContactDetails newContact = new ContactDetails(addedPhone, addedPhone);

                        adapter.getItems().add(newContact);
                        adapter.notifyDataSetChanged();
                        // The field is cleared only after a successful add, so a rejected
                        // duplicate stays in place for editing.
                        etPhone.setText("");
                    } else {
                        SimpleToast.error(HostActivity.this, "Player already added");
                    }
                } else {
                    SimpleToast.error(HostActivity.this, "Enter a phone number or select one from your contacts.");
                }
            }
        });

        etPhone = (EditText) findViewById(R.id.etPhone);
        // Tints the field's background drawable with the primary colour; SRC_ATOP keeps the
        // drawable's own shape.
        etPhone.getBackground().setColorFilter(getResources().getColor(R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);

        Button btnAddLastGroup = (Button) findViewById(R.id.btnAddLastPlayers);
        btnAddLastGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring replaces the current list, so confirmation is asked for only when
                // there are players to lose.
                if (adapter.getItems().size() > 0) {
                    confirmationDialog.setContent("Remove currently added players to restore last used group?");
                    confirmationType = CONFIRMATION_TYPE.LOAD_PLAYERS;
                    confirmationDialog.show();
                } else {
                    loadLastParticipants();
                }

            }
        });

        Button btnRemovePlayers = (Button) findViewById(R.id.btnClearPlayers);
        btnRemovePlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog.setContent("Remove all added players?");
                confirmationType = CONFIRMATION_TYPE.CLEAR_PLAYERS;
                confirmationDialog.show();

            }
        });

        // Built after the click handlers above are registered, which works because they only use
        // it on a click. The content is blank here and is set by each caller before show.
        confirmationDialog = new MaterialDialog.Builder(this)
                .title("Confirmation")
                .content("")
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The type is whatever the last caller set. On Yes, BACK closes the
                        // activity, CLEAR_PLAYERS empties the list in place, and LOAD_PLAYERS
                        // swaps in the saved group.
                        switch (confirmationType) {

                            case BACK:
                                finish();
                                break;
                            case CLEAR_PLAYERS:
                                adapter.getItems().clear();
                                adapter.notifyDataSetChanged();
                                break;
                            case LOAD_PLAYERS:
                                loadLastParticipants();
                                break;
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).build();
    }


    private void initList() {
        onDrop = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Dropping an item where it started needs no change. Example: with [A,B,C] dragged
                // from 0 to 2, removing A gives [B,C], then inserting at 2 gives [B,C,A].
                if (from != to) {
                    // reorder the list the adapter actually displays
                    ContactDetails item = adapter.getItems().remove(from);
                    adapter.getItems().add(to, item);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        onRemove = new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
                // Called after a fling removal, with which as the row's position; the notify
                // renumbers the rows that remain.
                adapter.getItems().remove(which);
                adapter.notifyDataSetChanged();
            }
        };

        mDslv = (DragSortListView) findViewById(R.id.listView);

        TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        mDslv.setEmptyView(tvEmpty);

        adapter = new MyAdapter(list);
        mDslv.setAdapter(adapter);

        // The same controller is both the float view manager and the touch listener, so it decides
        // where drags start and detects flings for removal.
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);

        mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Compares whole strings ignoring case, with no normalising of spaces or dashes, so "555 1234"
     * and "5551234" count as different players. An empty list returns false.
     */
    private boolean phoneAlreadyAdded(List<ContactDetails> contactList, String phone) {
        boolean found = false;

        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).phone.compareToIgnoreCase(phone) == 0) {
                found = true;
                break;
            }
        }

        return found;
    }

    private void loadLastParticipants() {

        // The empty default stands for no saved group; startGame is the writer of this key in this
        // activity.
        String json = sharedpreferences.getString(Constants.PREFS_LAST_PARTICIPANTS, "");

        if (json.length() > 0) {
            Gson gson = new Gson();
            // The saved list replaces the adapter's list outright rather than being merged, which
            // drops current players; that is why the button asks for confirmation first when the
            // list is not empty.
            ParticipantsDetails participantsDetails = gson.fromJson(json, ParticipantsDetails.class);

            adapter.setItems(participantsDetails.list);
            adapter.notifyDataSetChanged();
        } else {
            SimpleToast.error(this, "No hosting data present.");
        }

    }


    private void startGame() {
        List<ContactDetails> contactDetailsList = adapter.getItems();


        // Fewer than two players is refused before anything is saved or started.
        if (contactDetailsList.size() < 2) {
            SimpleToast.error(this, "You must add at least 2 players to start the game.");
        } else {
            ParticipantsDetails participantsDetails = new ParticipantsDetails(contactDetailsList);

            Gson gson = new Gson();
            String json = gson.toJson(participantsDetails);

            // commit writes synchronously, so the group is stored before GameActivity opens and
            // can be restored next time.
            sharedpreferences.edit().putString(Constants.PREFS_LAST_PARTICIPANTS, json).commit();

            Intent intent = new Intent(this, GameActivity.class);
            // isHost and the participants JSON are the extras GameActivity receives on this path;
            // the join button in MenuActivity opens it with none.
            intent.putExtra("isHost", true);
            intent.putExtra("participants", json);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers the contact picker started with request code 1. A cancelled pick does not
        // return RESULT_OK and changes nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                // The URI of the selected contact
                Uri contactUri = data.getData();

                // A null projection returns every column, so NUMBER and DISPLAY_NAME can be looked
                // up by name; getColumnIndexOrThrow throws if either column is absent.
                Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int numberIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(numberIndex);

                    int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                    String name = cursor.getString(nameIndex);


                    // Uses the same duplicate test as manual entry, so a picked number equal to a
                    // typed one is rejected even though the names differ.
                    if (!phoneAlreadyAdded(adapter.getItems(), number)) {

                        ContactDetails newContact = new ContactDetails(name, number);

                        adapter.getItems().add(newContact);
                        adapter.notifyDataSetChanged();
                    } else {
                        SimpleToast.error(HostActivity.this, "Player already added");
                    }
                }
                // Closed whenever a cursor was returned, including when moveToFirst finds no row.
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving discards the players, so when any are present the BACK confirmation is shown and
        // finish happens only on Yes.
        if (adapter.getItems().size() > 0) {
            confirmationDialog.setContent("Going back deletes the added players. Are you sure?");
            confirmationType = CONFIRMATION_TYPE.BACK;
            confirmationDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    public enum CONFIRMATION_TYPE {
        BACK,
        CLEAR_PLAYERS,
        LOAD_PLAYERS
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_host, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // Start runs startGame. The toolbar up arrow finishes directly, without the confirmation
        // the back key shows.
        if (id == R.id.actionStart) {
            startGame();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the controller from the public setting fields. Drags start only from the view with id
     * drag_handle in each row, ON_DOWN starts a drag on the first touch of that handle, and
     * FLING_REMOVE removes a row that is flung sideways.
     */
    public MyDSController buildController(DragSortListView dslv) {
        MyDSController controller = new MyDSController(dslv);

        controller.setDragHandleId(R.id.drag_handle);

        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);

        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    private class MyDSController extends DragSortController {
        DragSortListView mDslv;

        public MyDSController(DragSortListView dslv) {
            super(dslv);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // A null convertView makes getView inflate a new row, so the floating copy never
            // shares a view with the list itself.
            return adapter.getView(position, null, mDslv);
        }

        /**
         * The float view is a separately inflated row that is not kept, so nothing is released
         * here.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
        }
    }

    private class MyAdapter extends ArrayAdapter<ContactDetails> {
        private static final int LAYOUT_RESOURCE = R.layout.item_handle_players_editor;

        /**
         * getView and getCount both read this reference, so replacing it through setItems changes
         * what the list shows once notifyDataSetChanged is called.
         */
        List<ContactDetails> adapterList;

        public MyAdapter(List<ContactDetails> contacts) {
            super(HostActivity.this, LAYOUT_RESOURCE, contacts);
            adapterList = contacts;
        }

        /**
         * Returns the live list, not a copy. Callers change it directly and must call
         * notifyDataSetChanged afterwards.
         */
        public List<ContactDetails> getItems() {
            return adapterList;
        }

        public void setItems(List<ContactDetails> list) {
            adapterList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only the label is reset. Position is zero-based, so
            // position 0 reads "1. " followed by the name, and numbers shift after a drop or
            // removal.
            ContactDetails contact = adapterList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(LAYOUT_RESOURCE, parent, false);
            }

            final TextView tvName = (TextView) convertView.findViewById(R.id.text);
            tvName.setText((position + 1) + ". " + contact.name);

            return convertView;
        }

        @Override
        public int getCount() {
            return adapterList.size();
        }
    }
}
