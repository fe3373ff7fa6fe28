package com.obrador.masolo.additions;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

import app.crypto.CodeDecoder;
import app.store.UserSession;
import qr.QrCodeGenerator;

/**
 * Shows the user's own payment QR code: "name;phone" run-length encoded, the two-field form the
 * scan screens decode into an open-amount payment to this user. The "action" extra ("qrcode" or
 * "payrap") only picks the title.
 */
public class ActivityQRCode extends AppCompatActivity {
    private ImageView qrImage;
    private TextView nameText, phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("payrap".equals(getIntent().getStringExtra("action")) ? getString(R.string.qr_pay_title) : getString(R.string.qr_my_code_title));
        qrImage = findViewById(R.id.qr_image);
        nameText = findViewById(R.id.qr_name);
        phoneText = findViewById(R.id.qr_phone);

        String name = UserSession.getUserName();
        String phone = UserSession.getPhoneNumber();
        nameText.setText(name);
        phoneText.setText(phone);
        qrImage.setImageBitmap(QrCodeGenerator.encode(CodeDecoder.runLengthEncode(name + ";" + phone)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
