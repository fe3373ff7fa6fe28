/*
 * Mirrors a payment card form onto a drawn card preview as the user types. onCreate binds every
 * view, loads the two flip animators and sets the camera distance, then attaches one listener per
 * input: the number is split into four-character groups and its prefix picks a brand image, the
 * name and CVV are copied as typed, and the expiry gets a slash after two typed characters. Focus
 * on the CVV field flips the preview to its back and losing it flips back to the front. The save
 * button only writes a log line.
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

import com.obrador.masolo.R;

public class CarteActivity extends AppCompatActivity {
    /**
     * The two card faces. flipCard swaps their visibility, and both need the same camera distance
     * so the flip looks alike either way.
     */
    ConstraintLayout cardFrontLayout;
    ConstraintLayout cardBackLayout;

    ImageView cardFlag;

    /**
     * Each shows one four-character group of the card number, filled by the number watcher's
     * afterTextChanged.
     */
    TextView cardNumberPart1;

    TextView cardNumberPart2;

    TextView cardNumberPart3;

    TextView cardNumberPart4;

    TextView cardNameText;

    TextView validThruText;

    TextView cvvText;

    /**
     * Source fields. Each one's watcher copies its text to the matching preview view above.
     */
    EditText cardNumberInput;

    EditText cardNameInput;

    EditText validThruInput;

    EditText cvvInput;

    Button saveButton;
    /**
     * Loaded once by loadAnimators and reused on every flip; flipCard retargets them each time
     * instead of inflating new sets.
     */
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;

    private static final String TAG = CarteActivity.class.getName();
    private void loadAnimators(){
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
    }

    /**
     * Called from onCreate after both layouts are found, since it uses those fields.
     */
    private void applyCardCameraDistance(){
        //To apply the right camera distance for front and back

        float scale = getResources().getDisplayMetrics().density * 8000;

        cardFrontLayout.setCameraDistance(scale);
        cardBackLayout.setCameraDistance(scale);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maincard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Envoyer A : ");

        cardFrontLayout = findViewById(R.id.clCardFront);
        cardBackLayout = findViewById(R.id.clCardBack);

        cardFlag = findViewById(R.id.cardFlag);

        cardNumberPart1 = findViewById(R.id.tvCardNumber);
        cardNumberPart2 = findViewById(R.id.tvCardNumber2);
        cardNumberPart3 = findViewById(R.id.tvCardNumber3);
        cardNumberPart4 = findViewById(R.id.tvCardNumber4);

        cardNameText = findViewById(R.id.tvCardName);

        validThruText = findViewById(R.id.tvCardValidThru);

        cvvText = findViewById(R.id.tvCardCvv);

        cardNumberInput = findViewById(R.id.etCardNumber);

        cardNameInput = findViewById(R.id.etCardName);

        validThruInput = findViewById(R.id.etCardValidThru);

        cvvInput = findViewById(R.id.etCardCvv);

        saveButton = findViewById(R.id.btnSaveCard);

        // Must run before any CVV focus change, since flipCard uses both animators.
        loadAnimators();
        applyCardCameraDistance();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last digits of the card number are logged; name and CVV are left out
                String number = cardNumberInput.getText().toString();
                // A number of four characters or fewer is logged whole; "1234567" logs "4567".
                String lastDigits = number.length() > 4 ? number.substring(number.length() - 4) : number;
                Log.d(TAG, "**** " + lastDigits + " - " +
                        validThruText.getText().toString() );

            }
        });

        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                // An empty field hides the flag, so clearing the number removes the brand image.
                if (s.length() > 0) {
                    // Visa needs the prefix 4. Mastercard needs
                    // the prefix 51 or 52, and American Express needs 37. Any other prefix shows
                    // no image.
                    cardFlag.setImageDrawable(null);
                    if (s.charAt(0) == '4') {
                        cardFlag.setImageDrawable(getResources().getDrawable(R.drawable.visa));
                    } else if(s.length()>1){
                        if (s.charAt(0) == '5' && (s.charAt(1) == '1' || s.charAt(1) == '2')) {
                            cardFlag.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));

                        } else if ((s.charAt(0) == '3' && s.charAt(1) == '7')) {
                            cardFlag.setImageDrawable(getResources().getDrawable(R.drawable.americanexpress));

                        }
                    }
                    // The flag view is made visible even when no brand matched, so it then shows
                    // nothing.
                    cardFlag.setVisibility(View.VISIBLE);

                } else {
                    cardFlag.setVisibility(View.INVISIBLE);

                }
            }

            public void afterTextChanged(Editable s) {
                // Every four-character group shows its part of the input and groups past the end
                // are cleared. For example, 10 characters set part 3 to characters 8 and 9.
                if (s.length() <= 4) {
                    cardNumberPart1.setText(s);
                    cardNumberPart2.setText("");
                    cardNumberPart3.setText("");
                    cardNumberPart4.setText("");
                } else if (s.length() >= 5 && s.length() <= 8) {
                    CharSequence temp = s.subSequence(4, s.length());
                    cardNumberPart1.setText(s.subSequence(0, 4));
                    cardNumberPart2.setText(temp);
                    cardNumberPart3.setText("");
                    cardNumberPart4.setText("");
                } else if (s.length() >= 9 && s.length() <= 12) {
                    CharSequence temp = s.subSequence(8, s.length());
                    cardNumberPart1.setText(s.subSequence(0, 4));
                    cardNumberPart2.setText(s.subSequence(4, 8));
                    cardNumberPart3.setText(temp);
                    cardNumberPart4.setText("");
                } else if (s.length() >= 13) {
                    CharSequence temp = s.subSequence(12, s.length());
                    cardNumberPart1.setText(s.subSequence(0, 4));
                    cardNumberPart2.setText(s.subSequence(4, 8));
                    cardNumberPart3.setText(s.subSequence(8, 12));
                    cardNumberPart4.setText(temp);

                }

            }
        });

        cardNameInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable s) {

                // Copied on every edit, so deleting in the field also deletes on the card.
                cardNameText.setText(s);
            }
        });

        validThruInput.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged, which runs before afterTextChanged for the same edit, so the
            // check below sees the current edit.
            private boolean adding;

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // True only when more characters were inserted than removed; deleting the slash
                // from "12/" leaves "12" with adding false, so the slash is not put back.
                adding = count > before;
            }

            public void afterTextChanged(Editable editable) {
                // Setting the text here runs this watcher again with length 3, which stops the
                // recursion. Reaching exactly two characters by typing appends
                // the slash.
                if (editable.length() == 2 && adding) {
                    validThruInput.setText(editable + "/");
                    // Moves the cursor after the new slash so the next digits follow it.
                    validThruInput.setSelection(validThruInput.getText().length());
                }
                // Reads the field rather than the editable so the preview gets the text with the
                // slash.
                validThruText.setText(validThruInput.getText());
            }
        });


        cvvInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the back, where the CVV is printed; leaving the field shows
                // the front again.
                if(hasFocus){

                    flipCard(cardBackLayout,cardFrontLayout);

                } else{
                    flipCard(cardFrontLayout,cardBackLayout);

                }
            }
        });

        cvvInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable s) {
                cvvText.setText(s);
            }
        });
    }

    /**
     * Both animators start together: outAnimator runs on the side being hidden and inAnimator on
     * the side being shown.
     */
    public void flipCard(View visibleSide, View invisibleSide){
        outAnimator.setTarget(invisibleSide);
        inAnimator.setTarget(visibleSide);
        outAnimator.start();
        inAnimator.start();
        // Visibility is switched straight after the animations start, without waiting for them to
        // finish.
        visibleSide.setVisibility(View.VISIBLE);
        invisibleSide.setVisibility(View.INVISIBLE);

    }
}
