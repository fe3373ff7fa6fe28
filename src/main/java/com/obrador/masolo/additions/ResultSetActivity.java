/*
 * Shows the dialog_response layout as a full activity and looks up its name, phone and image
 * views. The layout's message button is hidden on this screen.
 */
package com.obrador.masolo.additions;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

public class ResultSetActivity extends AppCompatActivity {

        private Button messageButton;
        private TextView nameText;
        private TextView phoneText;
        private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_response);

        nameText = (TextView)findViewById(R.id.dialog_name_id);
        phoneText = (TextView)findViewById(R.id.dialog_phone_id);
        messageButton = (Button)findViewById(R.id.dialog_btn_message);
        imageView = (ImageView)findViewById(R.id.dialog_img);
        messageButton.setVisibility(View.GONE);

    }
}
