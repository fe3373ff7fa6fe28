/*
 * A card-entry screen that copies four input fields onto a drawn card with a front and a back
 * face. Typed digits appear on the front in four groups of up to four, with a brand image chosen
 * from the leading digits. The name and expiry are copied as typed, and a slash is added after the
 * second expiry character. Focus on the CVV field flips the card: gaining focus shows the back and
 * losing it shows the front, using two animator sets loaded once in onCreate. If the intent has no
 * extras, onCreate returns before any view is looked up, so no watcher or listener is attached.
 */
package com.obrador.masolo.additions;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.action.AppUtils;
import com.obrador.masolo.R;

public class CardProcessingActivity extends AppCompatActivity {
    /**
     * The two card faces; after any flip one is VISIBLE and the other INVISIBLE.
     */
    ConstraintLayout cardFront;
    ConstraintLayout cardBack;
    /**
     * outAnimator always runs on the face being hidden and inAnimator on the face being shown;
     * both are retargeted on every flip.
     */
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;

    ImageView cardFlag;

    TextView cardNumberView1;
    TextView cardNumberView2;
    TextView cardNumberView3;
    TextView cardNumberView4;

    TextView cardNameView;
    TextView validThruView;
    TextView cvvView;

    EditText cardNumberInput;
    EditText cardNameInput;
    EditText validThruInput;
    EditText cvvInput;

    Button saveButton;
    private String logTag = CardProcessingActivity.class.getName();

    /**
     * The casts require each animator resource to inflate to an AnimatorSet; any other root type
     * throws ClassCastException here.
     */
    private void loadAnimators() {
        outAnimator =
                (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
    }

    private void setCardCameraDistance() {
        // Scaling by screen density keeps the flip's perspective alike across screens, e.g.
        // density 2.0 gives a camera distance of 16000. A small distance makes the rotating face
        // appear to swing toward the viewer.
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;

        cardFront.setCameraDistance(scale);
        cardBack.setCameraDistance(scale);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maincard);
        // getSupportActionBar returns null when the theme has no action bar, so this line needs a
        // theme that provides one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Envoyer A : ");
        Bundle extras = getIntent().getExtras();

        // Returning here leaves every view field null, so nothing after this point may be reached
        // without extras.
        if (extras == null) {
            return;
        }

        String AmoutPay = extras.getString("amountpay");
        String AmoutPayCurrency = extras.getString("currency");
        String AmsisdnText = extras.getString("amsisdn");
        String BmsisdnText = extras.getString("bmsisdn");
        // The first character is dropped only when AppUtils.isValidPhone returns "1"; with any
        // other result the extra is kept as received.
        if (AppUtils.isValidPhone(BmsisdnText,"").equals("1"))
            BmsisdnText = BmsisdnText.substring(1);
        String QuickActionGroup = extras.getString("isQuick");
        String Bname = extras.getString("bname");
        String ChatChild = extras.getString( "chatChild");
        String userOrGroupId = extras.getString("userOrGroupId");
        String QuickAction = extras.getString( "Quickaction" );
        String classe = extras.getString( "classe" );
        String ComptepaiementHandler = extras.getString( "Comptepaiement" );
        String trcommentsNbre = extras.getString( "trcomments_nbre" );


        cardFront = findViewById(R.id.clCardFront);
        cardBack = findViewById(R.id.clCardBack);
        cardFlag = findViewById(R.id.cardFlag);
        cardNumberView1 = findViewById(R.id.tvCardNumber);
        cardNumberView2 = findViewById(R.id.tvCardNumber2);
        cardNumberView3 = findViewById(R.id.tvCardNumber3);
        cardNumberView4 = findViewById(R.id.tvCardNumber4);
        cardNameView = findViewById(R.id.tvCardName);
        validThruView = findViewById( R.id.tvCardValidThru);
        cvvView = findViewById(R.id.tvCardCvv);
        cardNumberInput = findViewById(R.id.etCardNumber);
        cardNameInput = findViewById(R.id.etCardName);
        validThruInput = findViewById( R.id.etCardValidThru);
        cvvInput = findViewById(R.id.etCardCvv);
        saveButton =  findViewById(R.id.btnSaveCard);

        // Both calls use cardFront and cardBack, so they must stay after the findViewById lookups
        // above.
        loadAnimators();
        setCardCameraDistance();

        cardNumberInput.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the flag. When no brand prefix matches, the flag shows no
                // image.
                if(s.length() > 0) {
                    // Set the card brand flag from the leading digits
                    cardFlag.setImageDrawable(null);
                    if(s.charAt(0) == '4') // Visa
                        cardFlag.setImageDrawable(getResources().getDrawable(R.drawable.visa));
                    else if(s.length() > 1 && s.charAt(0) == '5' && (s.charAt(1) == '1' || s.charAt(1) == '2')) // Mastercard
                        cardFlag.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
                    else if(s.length() > 1 && s.charAt(0) == '3' && s.charAt(1) == '7' ) // American Express
                        cardFlag.setImageDrawable(getResources().getDrawable(R.drawable.americanexpress));
                    cardFlag.setVisibility(View.VISIBLE);
                }
                else
                    cardFlag.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every group is refreshed from the full text, each holding up to four characters.
                // With 10 characters, group three shows characters 8 and 9. Groups past the end of
                // the text are cleared.
                cardNumberView1.setText(s.subSequence(0, Math.min(4, s.length())));
                cardNumberView2.setText(s.length() > 4 ? s.subSequence(4, Math.min(8, s.length())) : "");
                cardNumberView3.setText(s.length() > 8 ? s.subSequence(8, Math.min(12, s.length())) : "");
                // The last group has no upper bound, so 19 characters put 7 of them in group four.
                cardNumberView4.setText(s.length() > 12 ? s.subSequence(12, s.length()) : "");
            }
        } );

        cardNameInput.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cardNameView.setText(s);
            }
        } );

        validThruInput.addTextChangedListener( new TextWatcher() {
            private boolean deleting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recorded before the edit so that afterTextChanged can tell a deletion from
                // typing, e.g. a backspace gives count 1 and after 0.
                deleting = after < count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText here runs this watcher again. The text is then 3 long, so the slash is
                // not added twice. Deleting back to 2 characters leaves the text as it is.
                if(s.length() == 2 && !deleting) {
                    // Typing "1" then "2" turns the field into "12/". setText puts the cursor at
                    // the start, so the next line moves it back to the end.
                    validThruInput.setText(s + "/");
                    validThruInput.setSelection(validThruInput.getText().length());
                }
                // The field is read again rather than s, so the mirrored expiry includes any slash
                // just added.
                validThruView.setText(validThruInput.getText());
            }
        });

        cvvInput.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // flipCards takes the face to show first, so focus shows the back and
                        // losing focus restores the front.
                        if (hasFocus) {
                            flipCards(cardBack, cardFront);
                        } else {
                            flipCards(cardFront, cardBack);
                        }
                    }
                });
        cvvInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cvvView.setText(s);
            }
        });

        // The button only writes a log line; nothing is saved or sent.
        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card number and CVV are not written to the log
                Log.d(logTag, "Card details entered");
            }
        });
    }

    /**
     * Both animations start at the same time. Visibility is set at once instead of when the
     * animations end, and a flip started during another one reuses the same two sets.
     */
    public void flipCards(View viewToShow, View viewToHide) {
        outAnimator.setTarget(viewToHide);
        inAnimator.setTarget(viewToShow);
        outAnimator.start();
        inAnimator.start();
        viewToShow.setVisibility(View.VISIBLE);
        viewToHide.setVisibility(View.INVISIBLE);
    }
}
