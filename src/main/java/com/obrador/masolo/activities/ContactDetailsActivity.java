/*
 * Shows the phone entries of a contact card that was sent as a chat message. The message is looked
 * up by its id and chat id, and its contact's name becomes the toolbar title. The contact's
 * members feed the list, and each tap, long press and the add button read the number from that
 * same members list by index.
 */
package com.obrador.masolo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactDetailsAdapter;
import app.store.ClipboardUtil;
import app.store.ShareIntents;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.Message;

import store.DataManager;

/**
 * The numbers of a contact shared in a chat (message "messageId" of chat "extra-chat-id"): a tap
 * dials the number, a long press copies it, and the button adds the contact to the device.
 */
public class ContactDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        Toolbar toolbar = findViewById(R.id.toolbar_contact_details);
        RecyclerView recycler = findViewById(R.id.rv_contact_details);
        Button addButton = findViewById(R.id.btn_add_contact_details);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both extras must identify a stored message that carries a contact, because the result
        // and its contact are used directly.
        Message message = DataManager.getInstance().findMessage(
                getIntent().getStringExtra("messageId"), getIntent().getStringExtra("extra-chat-id"));
        final ChatGroup contact = message.getContact();
        getSupportActionBar().setTitle(contact.getName());

        ContactDetailsAdapter adapter = new ContactDetailsAdapter(contact.getMembers());
        // Adapter positions are used as indexes into contact.getMembers(), so the adapter rows
        // must follow that list's order. Each entry's getValue() is the number acted on.
        adapter.setListener(new ContactDetailsAdapter.ContactClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(ShareIntents.dialIntent(contact.getMembers().get(position).getValue()));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                ClipboardUtil.copyToClipboard(ContactDetailsActivity.this, contact.getMembers().get(position).getValue());
                // The toast confirms the copy, since the clipboard change is otherwise invisible.
                Toast.makeText(ContactDetailsActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system new-contact form, prefilled with the card's name and only its
                // first number. The user still confirms the save in that form.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getMembers().get(0).getValue());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
