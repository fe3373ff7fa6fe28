/*
 * Lets the user confirm which phone numbers of already picked contacts to return. The PendingItem
 * list arrives in the "contactList" extra and is shown as an expandable checkbox list. Every group
 * is expanded and every number pre-checked. Tapping the send button returns only the checked
 * entries under the same key with RESULT_OK.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactPickerAdapter;
import app.store.ContactSync;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrador.masolo.R;

import model.PendingItem;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class SelectContactNumbersQuickActivity extends AppCompatActivity {

    private RecyclerView contactsRecycler;
    private FloatingActionButton sendFab;

    /**
     * Checks every child of every group, so all numbers start out selected; j indexes children
     * within one group.
     */
    private void selectAllNumbers(ContactPickerAdapter contactPickerAdapter) {
        for (int i = 0; i < contactPickerAdapter.getGroups().size(); i++) {
            MultiCheckExpandableGroup pendingItem = (MultiCheckExpandableGroup) contactPickerAdapter.getGroups().get(i);
            for (int j = 0; j < pendingItem.getItems().size(); j++) {
                pendingItem.checkChild(j);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_numbers_quick);

        contactsRecycler = (RecyclerView) findViewById(R.id.rv_numbers_for_contact_selector);
        sendFab = (FloatingActionButton) findViewById(R.id.fab_send_contact_select);

        // Without the extra the method returns early, leaving an empty list and no send handler.
        // Leaving with back then gives the caller the default RESULT_CANCELED.
        if (!getIntent().hasExtra("contactList")) {
            return;
        }
        getSupportActionBar().setTitle(R.string.select_numbers);

        ArrayList<PendingItem> pickedContactList =
                getIntent().getParcelableArrayListExtra("contactList");

        final ContactPickerAdapter contactPickerAdapter = new ContactPickerAdapter(pickedContactList);
        // Sections are expanded before the children are checked, so all pre-checked numbers are
        // visible as soon as the list appears.
        contactPickerAdapter.expandSections();
        selectAllNumbers(contactPickerAdapter);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsRecycler.setAdapter(contactPickerAdapter);
        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the result from the adapter groups, so it reflects any boxes the user
                // unchecked.
                List<PendingItem> selectedContacts =
                        ContactSync.filterSelectedContacts(contactPickerAdapter.getGroups());

                Intent intent = new Intent();
                // putParcelableArrayListExtra needs an ArrayList, so the cast succeeds only while
                // filterSelectedContacts returns one.
                intent.putParcelableArrayListExtra("contactList",
                        (ArrayList) selectedContacts);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
