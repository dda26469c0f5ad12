/*
 * Shows the app's contacts in a list filtered by a category dropdown, and places a phone call when
 * a row is tapped. onCreate builds the adapter from the contacts the app already holds, filtered
 * to scheduled ones, and fills the dropdown from the app's category list. While the screen is
 * resumed, a receiver for SocketService.CARE_CONTACTS_FETCHED re-runs the scheduled filter and the
 * dropdown setup. contactArrayList is shared by the adapter and the tap handler, so each filter
 * result replaces it and then goes through updateCartlist.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Widgets.InstantAutoCompleteTextView;
import com.melvarel.talktostar.adapters.ContactAdapter;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.Contact;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserGroupContactActivity extends BaseActivity{
    /**
     * Passed to requestPermissions, with request code 1, when a tap finds CALL_PHONE not yet
     * granted.
     */
    private static final String[] MANDATORY_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    private ContactAdapter contactsAdapter;
    /**
     * Holds the current filtered contacts; the tap handler indexes it by adapter position, so it
     * must be the list last handed to the adapter.
     */
    private ArrayList<Contact> contactArrayList = new ArrayList<>();
    private RecyclerView recyclerView;
    private AutoCompleteTextView autoCompleteContactCategory;
    private TextView noContactsAvailable;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_contact);
        // The lists read below come from what the app holds at this moment. The "100003" receiver
        // rebuilds them once the contacts asked for in onResume arrive.
        recyclerView = findViewById(R.id.recycler_view);
        noContactsAvailable =  findViewById(R.id.noContactsAvailable);
        autoCompleteContactCategory = findViewById(R.id.selectCategory);

        setToolBar();
        setNavigationDrawer();
        // Runs only after the views are found, since it sets noContactsAvailable and recyclerView.
        setupAdapter();
        setContactList();
    }


    /**
     * Set up the contact category dropdown
     */
    private void setContactList(){
        // The categories are Contact objects, and ArrayAdapter shows each one by its toString
        // text.
        ArrayList<Contact> list = TiaPerpheralApp.getInstance().getContactCategoryList();

        autoCompleteContactCategory.setAdapter(new ArrayAdapter<Contact>(this, android.R.layout.simple_list_item_1, list));
        // Starts on the scheduled label to match the "scheduled" filter that setupAdapter has
        // already applied.
        autoCompleteContactCategory.setText(getString(R.string.scheduled));
        autoCompleteContactCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = (Contact) parent.getAdapter().getItem(position);
                // The picked entry's group id selects the filter: "" gives all contacts,
                // "scheduled" gives scheduled ones, and any other value gives an exact group
                // match.
                contactArrayList = filterContactsByCategory(contact.getGroupId());
                updateCartlist();
            }
        });

        autoCompleteContactCategory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the full list on any touch, so no typing is needed; returning false lets
                // the view still handle the touch itself.
                autoCompleteContactCategory.showDropDown();
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are not handled while the screen
        // is paused.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        // Asked only once the receiver is there, so the reply cannot arrive before it.
        SocketConnection.fetchContacts();
    }

    private void registerReceiver() {
        // A new receiver is made on each resume, and mReceiver keeps the latest one so onPause
        // removes that same instance.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case SocketService.CARE_CONTACTS_FETCHED:
                        // Always goes back to the scheduled filter, whatever category was picked
                        // before the fetch.
                        contactArrayList = filterContactsByCategory("scheduled");
                        updateCartlist();
                        // Rebuilds the dropdown from the freshly fetched category list and resets
                        // its text to the scheduled label, matching the filter just applied.
                        setContactList();
                        break;
                }

            }
        };
        IntentFilter filter = new IntentFilter(SocketService.CARE_CONTACTS_FETCHED);
        registerReceiver(mReceiver,  filter);
    }

    /**
     * Setup Adapter
     */
    private void setupAdapter() {
        contactArrayList = filterContactsByCategory("scheduled");

        // The empty-state label shows only when zero contacts match.
        noContactsAvailable.setVisibility(contactArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        contactsAdapter = new ContactAdapter(contactArrayList, new ContactAdapter.ContactActions() {
            @Override
            public void onItemTapped(int position) {
                Contact contact = contactArrayList.get(position);

                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + contact.getPhone()));
                int permission = ContextCompat.checkSelfPermission(UserGroupContactActivity.this,
                        Manifest.permission.CALL_PHONE);

                // Permissions can only be requested at runtime from API 23; below that, the
                // earlier check result alone decides.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                UserGroupContactActivity.this,
                                MANDATORY_PERMISSIONS, 1);
                    }
                }
                // Uses the value read before any request, so a tap that triggers the request
                // places no call; a later tap after the user grants it does.
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }

            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(contactsAdapter);
    }

    /**
     * Update Cart List
     */
    private void updateCartlist() {
        noContactsAvailable.setVisibility(contactArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        // Hands the adapter the new list, then redraws every row.
        contactsAdapter.update(contactArrayList);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Filter Contacts
     * @param categoryId "" for all contacts, "scheduled" for scheduled ones, otherwise a group id
     * @return the matching contacts, without duplicate ids for "" and "scheduled"
     */
    private ArrayList<Contact> filterContactsByCategory(String categoryId) {
        ArrayList<Contact> myList = new ArrayList<>();
        // Keeps the first contact seen for each id; for example, ids A, B, A give A, B.
        if (categoryId.contentEquals("")) {
            myList.clear();
            List<Contact> contactList = TiaPerpheralApp.getInstance().getContactList();
            for (Contact contact : contactList) {
                boolean isContactAdded = false;
                for (Contact c : myList) {
                    if (contact.getId().contentEquals(c.getId()))
                        isContactAdded = true;
                }
                if (!isContactAdded)
                    myList.add(contact);
            }
        }else if( categoryId.contentEquals("scheduled")){
            myList.clear();
            List<Contact> contactList = TiaPerpheralApp.getInstance().getContactList();

            for (Contact contact : contactList) {
                // Any scheduled value other than "0" counts as scheduled.
                if( !contact.getScheduled().contentEquals("0")){
                    boolean isContactAdded = false;
                    for (Contact c : myList) {
                        if (contact.getId().contentEquals(c.getId()))
                            isContactAdded = true;
                    }
                    if (!isContactAdded)
                        myList.add(contact);
                }

            }
        } else {
            // Group matches are not de-duplicated; the cast requires Utils.filter to return an
            // ArrayList.
            myList = (ArrayList<Contact>) Utils.filter(TiaPerpheralApp.getInstance().getContactList(), new Utils.Predicate<Contact>() {
                @Override
                public boolean apply(Contact data) {
                    return data.getGroupId().contentEquals(categoryId);
                }
            });
        }
        return myList;
    }

}
