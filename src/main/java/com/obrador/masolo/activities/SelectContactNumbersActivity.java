/*
 * Lets the user confirm which phone numbers of the chosen contacts to send. The contacts arrive as
 * PendingItem sections under "contactList", and each section is expanded with every number ticked
 * before the list is shown. The send button keeps only ticked entries through
 * ContactSync.filterSelectedContacts and returns them under the same "contactList" key with
 * RESULT_OK.
 */
package com.obrador.masolo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactPickerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrador.masolo.R;

import model.PendingItem;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import java.util.ArrayList;
import java.util.List;

import app.store.ContactSync;

public class SelectContactNumbersActivity extends AppCompatActivity {


    private RecyclerView contactsRecycler;
    private FloatingActionButton sendFab;

    /**
     * Ticks every number in every section; each section is cast to CheckedExpandableGroup, so the adapter
     * must hold that type.
     */
    private void markNumbersChecked(ContactPickerAdapter adapter) {

        for (int i = 0; i < adapter.getGroups().size(); i ++) {
            CheckedExpandableGroup pendingItemImpl = (CheckedExpandableGroup) adapter.getGroups().get(i);

            //在最开始时，所有号码都是选中状态
            for (int j = 0; j < pendingItemImpl.getItems().size(); j++) {
                pendingItemImpl.checkChild(j);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_numbers);
        contactsRecycler = findViewById(R.id.rv_numbers_for_contact_selector);
        sendFab = findViewById(R.id.fab_send_contact_select);


        // Without the extra the screen stays empty and the send button has no listener, so nothing
        // is returned.
        if (!getIntent().hasExtra("contactList")) return;

        getSupportActionBar().setTitle(R.string.select_numbers);
        ArrayList<PendingItem> pendingItems = getIntent().getParcelableArrayListExtra("contactList");

        // Expanding and checking happen before setAdapter, so the first layout already shows every
        // section open and ticked.
        final ContactPickerAdapter adapter = new ContactPickerAdapter(pendingItems);
        //expand all sections
        adapter.expandSections();

        //mark all contacts as checked
        markNumbersChecked(adapter);




        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsRecycler.setAdapter(adapter);

        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //only the selected contacts
                List<PendingItem> sections = ContactSync.filterSelectedContacts(adapter.getGroups());
                // Filtering reads the adapter's current groups, so any numbers the user unticked
                // are dropped from the result.
                Intent i = new Intent();
                i.putParcelableArrayListExtra("contactList", (ArrayList) sections);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }


}
