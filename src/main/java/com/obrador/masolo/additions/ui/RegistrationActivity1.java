/*
 * Runs the first registration screen. It collects an email address and a nationality, requires
 * both agreement boxes to be ticked, then stores the values in UserSession and opens
 * EntrepinActivity with the same values as extras. onCreate calls initViews before anything reads
 * the view fields, attaches the validation chain to the next button, and builds the terms and
 * privacy links from UserSession flags and the device language. Every validation failure goes
 * through showErrorDialog and leaves the user on this screen.
 */
package com.obrador.masolo.additions.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;

import java.util.Locale;

import app.action.AppUtils;
import app.store.UserSession;

public class RegistrationActivity1 extends AppCompatActivity {
    private EditText emailField;
    private CountryCodePicker countryPicker;
    private Button nextButton;
    private CheckBox termsCheckBox;
    private CheckBox privacyCheckBox;
    private TextView termsText;
    private TextView privacyText;


    /**
     * Looks up every view that the click handler and the link setup use. It must run after
     * setContentView, since findViewById searches the inflated layout, and before any of these
     * fields is read.
     */
    private void initViews() {
        this.nextButton = (Button) findViewById(R.id.suivant);
        this.termsCheckBox = (CheckBox) findViewById(R.id.check_agreeterm);
        this.privacyCheckBox = (CheckBox) findViewById(R.id.check_agreeprivacy);
        this.emailField = (EditText) findViewById(R.id.userEmailIdab);
        this.countryPicker = (CountryCodePicker) findViewById(R.id.userNationaliteIdab);
        this.termsText = (TextView) findViewById(R.id.check_agreetermt);
        this.privacyText = (TextView) findViewById(R.id.check_agreeprivacyt);
    }

    /**
     * The first argument becomes the dialog body and the second the title. For example,
     * showErrorDialog(getString(R.string.emailerror), getString(R.string.erreur)) shows erreur as
     * the title. OK only dismisses the dialog.
     */
    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);
        initViews();
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first failure decides which dialog appears:
                // empty email or empty country name, then an unticked box, then an email that
                // AppUtils.isValidEmail rejects. The emptiness test uses the untrimmed text, so an
                // email of only spaces passes here and is left to the format check, which sees it
                // trimmed.
                if (!TextUtils.isEmpty(emailField.getText().toString()) && !TextUtils.isEmpty(countryPicker.getSelectedCountryName())) {
                    if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                        if (AppUtils.isValidEmail(emailField.getText().toString().trim())) {
                            // The stored value and the extras use the email text as typed, without
                            // the trim that was applied for validation.
                            UserSession.setEmail(emailField.getText().toString());
                            UserSession.setNationality(countryPicker.getSelectedCountryName());
                            Intent intent = new Intent(RegistrationActivity1.this, EntrepinActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("UserEmailIdab", emailField.getText().toString());
                            intent.putExtra("userNationaliteIdab", countryPicker.getSelectedCountryName());
                            RegistrationActivity1.this.startActivity(intent);
                            return;
                        }
                        // Reached when both boxes are ticked but the trimmed email fails the
                        // format check.
                        showErrorDialog(getString(R.string.emailerror), getString(R.string.erreur));
                        return;
                    }
                    // Reached when both fields are filled but at least one agreement box is
                    // unticked.
                    showErrorDialog(getString(R.string.errorcondit), getString(R.string.condit));
                    return;
                }
                // Reached when the email is empty or the picker returns an empty country name; the
                // title here is a fixed string, not a resource.
                showErrorDialog(getString(R.string.invalemail), "Erreur Email");
            }
        });
        // This is the three-letter ISO 639 code of the default locale; only a code containing
        // "eng" switches to the English link variants below.
        String langCode = Locale.getDefault().getISO3Language();
        // Configured links replace the default ones when the matching flag is "1"
        String privacyLink = UserSession.getValue("urlPolicy").equals("1") ? UserSession.getValue("swimqspolicy") : "https://walletservice.example/privacy_policy.html";
        String termsLink = UserSession.getValue("urlTerms").equals("1") ? UserSession.getValue("swimqstermes") : "http://pay.walletservice.example/ressources/Conditions.pdf";
        // For English, each link is replaced only under the same flag as above, so a flag other
        // than "1" keeps the built-in default in both languages.
        if (langCode.contains("eng")) {
            if (UserSession.getValue("urlPolicy").equals("1")) {
                privacyLink = UserSession.getValue("swimqspolicyeng");
            }
            if (UserSession.getValue("urlTerms").equals("1")) {
                termsLink = UserSession.getValue("swimqstermeseng");
            }
        }
        // The label is wrapped in an anchor and parsed by Html.fromHtml. Setting
        // LinkMovementMethod is what makes a tap on the anchor open the link; without it the text
        // would look like a link but not respond.
        this.termsText.setText(Html.fromHtml("<a href='" + termsLink + "' >" + getString(R.string.termcondit) + " </a>"));
        this.termsText.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyText.setText(Html.fromHtml(" <a href='" + privacyLink + "' > " + getString(R.string.privacy_policyx) + " </a>"));
        this.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
