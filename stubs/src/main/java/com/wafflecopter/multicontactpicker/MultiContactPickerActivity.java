// Stand-in for MultiContactPicker's picker screen com.wafflecopter.multicontactpicker.MultiContactPickerActivity
// (not served): lists the device's contacts that have phone numbers (ContactsContract), lets the user
// tick several and answers RESULT_OK with them as ContactResults under MultiContactPicker.EXTRA_RESULT_SELECTION.
package com.wafflecopter.multicontactpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wafflecopter.multicontactpicker.RxContacts.PhoneNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiContactPickerActivity extends Activity {

    static final String EXTRA_HANDLE_COLOR = "multicontactpicker_handle_color";
    static final String EXTRA_BUBBLE_COLOR = "multicontactpicker_bubble_color";

    private final List<ContactResult> contacts = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContacts();
        List<String> names = new ArrayList<>();
        for (ContactResult contact : contacts) {
            names.add(contact.getDisplayName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        // In the library, the bubble and handle colours tint the list's fast-scroll bubble and
        // handle. This stub has no fast scroller, never reads the handle colour, and uses the
        // bubble colour as the OK button's text colour.
        int color = getIntent().getIntExtra(EXTRA_BUBBLE_COLOR, 0);
        if (color != 0) {
            done.setTextColor(color);
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    private void loadContacts() {
        Map<String, String> namesById = new LinkedHashMap<>();
        Map<String, List<PhoneNumber>> phonesById = new LinkedHashMap<>();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL};
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (!namesById.containsKey(id)) {
                    namesById.put(id, cursor.getString(1));
                    phonesById.put(id, new ArrayList<PhoneNumber>());
                }
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                        cursor.getInt(3), cursor.getString(4));
                phonesById.get(id).add(new PhoneNumber(String.valueOf(label), cursor.getString(2)));
            }
        }
        for (Map.Entry<String, String> entry : namesById.entrySet()) {
            contacts.add(new ContactResult(entry.getKey(), entry.getValue(), phonesById.get(entry.getKey())));
        }
    }

    private void finishWithSelection() {
        ArrayList<ContactResult> picked = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < contacts.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(contacts.get(i));
            }
        }
        Intent result = new Intent();
        result.putExtra(MultiContactPicker.EXTRA_RESULT_SELECTION, (Serializable) picked);
        setResult(RESULT_OK, result);
        finish();
    }
}
