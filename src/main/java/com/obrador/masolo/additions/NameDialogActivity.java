/*
 * Shows the dialogquickmoiback layout with a name field and OK and Cancel buttons. The activity is
 * the click listener for both buttons and tells them apart by view id. Each click sets a result on
 * the launching intent and closes the activity.
 */
package com.obrador.masolo.additions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrador.masolo.R;

public class NameDialogActivity extends Activity implements View.OnClickListener {
    private EditText nameEditText;
    private Button okButton, cancelButton;


    @Override
    public void onClick(View view) {
        // The launching intent itself is handed back as the result data.
        Intent intent = getIntent();
        int id = view.getId();

        if (id == R.id.cancel) {
            //  Cancel button clicked
            setResult(Activity.RESULT_CANCELED, intent);
        } else if (id == R.id.ok) {
            //  OK button clicked
            setResult(Activity.RESULT_CANCELED, intent);
        }
        // Both branches end here, and so would a click from any other view.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogquickmoiback);

        nameEditText = findViewById(R.id.name_edit_text);
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
