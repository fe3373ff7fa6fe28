/*
 * A custom RelativeLayout that inflates a card for entering a payment amount and currency, which
 * opens and closes with a circular reveal. Country preferences read from UserSession at
 * construction decide which currency buttons show, and the radio group keeps currencySymbol in
 * step with the checked button. getPaymentDetails and computePaymentDetails turn the amount into
 * an amount;symbol;fee string with a 3 percent integer fee. A click on any of the three option
 * layouts reports its view id to the registered listener and closes the card through the stored
 * anchor view.
 */
package com.obrador.masolo.additions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.obrador.masolo.R;

import app.store.UserSession;

public class AttachmentViewQ extends RelativeLayout implements View.OnClickListener {

    private AttachmentClickListener clickListener;
    private String logTag = AttachmentViewQ.class.getName();
    private CardView cardView;
    /**
     * True while the card is open or opening. animateReveal reads it to choose a direction, and
     * the closing animation clears it only when it ends.
     */
    private boolean revealed = false;
    private EditText amountInput;
    private RadioGroup modeGroup;
    private  LinearLayout audioLayout, locationLayout, contactLayout;
    Context context;
    /**
     * Anchor stored by setAnchorView or showPrefilled. When it is set, a valid option click closes
     * the card.
     */
    private View pendingView;
    /**
     * Label of the checked currency button, or the currency passed to showPrefilled.
     */
    private String selectedCurrency = "";
    private RadioButton usdButton, cdfButton, usdOnlyButton;
    private AppCompatTextView currencyText;
    private TextView feesText;
    /**
     * currencySymbol is stripped from the amount text before parsing and becomes the second field
     * of the payment string. It starts as $ and then follows the radio group.
     */
    private String currencySymbol, allowedCountry;

    public AttachmentViewQ(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        // The views are built in the constructor, so every view field is set before any public
        // method runs.
        initViews(context);
    }

    /**
     * shows or hides the CardView with a circular reveal from its bottom edge
     */
    private void animateReveal(View v) {
        // The radius is the card's diagonal, so a circle centred on one corner covers the whole
        // card; a 300 by 400 card gives 500.
        int radius = (int) Math.hypot(cardView.getWidth(), cardView.getHeight());
        // createCircularReveal takes centerX and then centerY, so this bottom coordinate is passed
        // as the centre's y, with x fixed at 0.
        int cx = cardView.getBottom();
        int cy = 0;

        Log.e(logTag,cx+" and "+cy);
        if (!revealed) {

            final Animator reveal = ViewAnimationUtils.createCircularReveal(cardView, 0, cx, 0, radius);
            // The card is made visible before the animation starts, so the growing circle is drawn
            // over a shown view.
            cardView.setVisibility(View.VISIBLE);

            //plays the entrance animation as soon as the reveal starts
            reveal.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    playEntranceAnimation();
                }
            });
            reveal.start();
            // The flag is set right after start rather than at the end, so a second call during
            // opening runs the closing branch.
            revealed = true;
        } else {

            final Animator reveal = ViewAnimationUtils.createCircularReveal(cardView, 0, cx, radius, 0);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The card is hidden only when the shrink ends, so it stays on screen while
                    // the circle closes, and revealed is cleared at the same moment.
                    cardView.setVisibility(INVISIBLE);
                    revealed = false;
                }
            });

            reveal.start();
        }

    }

    /**
     * plays flashy animation on the views :)
     */
    private void playEntranceAnimation() {
        // The three option layouts grow from zero to full size in both axes, all at once, over 250
        // ms. The anticipate-overshoot interpolator makes them dip, then pass full size before
        // settling.
        ObjectAnimator iconYAnim = ObjectAnimator.ofFloat(audioLayout, "scaleY", new float[]{0, 1});
        ObjectAnimator iconXAnim = ObjectAnimator.ofFloat(audioLayout, "scaleX", new float[]{0, 1});
        ObjectAnimator iconYAnim1 = ObjectAnimator.ofFloat(locationLayout, "scaleY", new float[]{0, 1});
        ObjectAnimator iconXAnim1 = ObjectAnimator.ofFloat(locationLayout, "scaleX", new float[]{0, 1});
        ObjectAnimator iconYAnim2 = ObjectAnimator.ofFloat(contactLayout, "scaleY", new float[]{0, 1});
        ObjectAnimator iconXAnim2 = ObjectAnimator.ofFloat(contactLayout, "scaleX", new float[]{0, 1});
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(250);
        animSet.setInterpolator(new AnticipateOvershootInterpolator());
        animSet.playTogether(iconXAnim, iconYAnim, iconXAnim1, iconYAnim1, iconXAnim2, iconYAnim2);
        animSet.start();
    }

    /**
     * inflates the views and sets listeners
     */
    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.attachments_quick_dialog, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(view);

        amountInput = (EditText)view.findViewById(R.id.amountopay);
        modeGroup = (RadioGroup) view.findViewById(R.id.radioGroupMode);
        currencyText = (AppCompatTextView) view.findViewById(R.id.txtcurrency);
        usdButton = (RadioButton) view.findViewById(R.id.usd);
        cdfButton = (RadioButton) view.findViewById(R.id.cdf);
        usdOnlyButton = (RadioButton) view.findViewById(R.id.usdo);
        // The USD-only button starts hidden and appears only through the second preference check
        // below.
        usdOnlyButton.setVisibility(GONE);
        feesText = (TextView) view.findViewById(R.id.frais);
        feesText.setText("");
        currencySymbol = "$";
        this.cardView = (CardView) view.findViewById(R.id.card_view_attachments);
        this.audioLayout = (LinearLayout) view.findViewById(R.id.attachment_audio);
        this.locationLayout = (LinearLayout) view.findViewById(R.id.attachment_location);
        this.contactLayout = (LinearLayout) view.findViewById(R.id.attachment_contact);


        this.audioLayout.setOnClickListener(this);
        this.locationLayout.setOnClickListener(this);
        this.contactLayout.setOnClickListener(this);

        // When this preference is 1, CA hides CDF, CD keeps USD and CDF, and any other country
        // keeps USD only. Otherwise CD shows USD and CDF, and others show USD only.
        allowedCountry = UserSession.getPref("allowedBuckzyCountry");

        if(allowedCountry.equals("1")) {
            if (UserSession.getCountryCode().equals("CA")) {
                cdfButton.setVisibility(GONE);
            }else if (UserSession.getCountryCode().equals("CD")) {
                usdOnlyButton.setVisibility(GONE);
            }else {
                usdOnlyButton.setVisibility(GONE);
                cdfButton.setVisibility(GONE);
            }
        }else{
            Log.e(logTag,"cccc "+UserSession.getCountryCode());
            if(UserSession.getCountryCode().equals("CD")) {
                usdOnlyButton.setVisibility(GONE);
                cdfButton.setVisibility(VISIBLE);
                usdButton.setVisibility(VISIBLE);
            }else{
                usdOnlyButton.setVisibility(GONE);
                cdfButton.setVisibility(GONE);
                usdButton.setVisibility(VISIBLE);
            }
        }

        Log.e(logTag,"logaaa1 : "+UserSession.getRegion());
        // String.contains makes this a substring test on the stored list. A listed country outside
        // a CD region switches the card to the single pre-checked $CA button and hides USD and
        // CDF.
        if(UserSession.getPref("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
            Log.e(logTag,"logaaa2 : "+UserSession.getPref("allowedBuckZyCountryA")+" vs "+UserSession.getCountryCode());
            if(UserSession.getRegion().contains("CD")){
                Log.e(logTag,"logaaa3 : "+UserSession.getRegion());
                usdOnlyButton.setVisibility(GONE);
            }else{
                Log.e(logTag,"logaaa4 : "+UserSession.getRegion());
                usdOnlyButton.setVisibility(VISIBLE);
                usdOnlyButton.setChecked(true);
                currencyText.setText("$CA");
                currencySymbol = "$CA";
                usdButton.setVisibility(GONE);
                cdfButton.setVisibility(GONE);
            }
        }

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is -1 when the group is cleared, and that case leaves the symbol
                // unchanged, as does any label other than USD, CDF or CAD.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);


                if (null != rb && checkedId > -1) {
                    selectedCurrency = rb.getText().toString();

                    if(selectedCurrency.equals("USD")){
                        currencySymbol = "$";
                        currencyText.setText("$");


                    }
                    if(selectedCurrency.equals("CDF")){
                        currencySymbol = "Fc";
                        currencyText.setText("Fc");

                    }
                    if(selectedCurrency.equals("CAD")){
                        currencySymbol = "$CA";
                        currencyText.setText("$CA");

                    }

                }

            }
        });
    }

    public String getPaymentDetails(View view){

        String parms="";

        // A button must be checked, since its text is read on the next line.
        RadioButton radioButton = (RadioButton) findViewById(modeGroup.getCheckedRadioButtonId());

        Log.d(logTag,"Quickaction les cu "+ radioButton.getText().toString());

        Float frais = 0f;
        if(currencySymbol.isEmpty() || currencySymbol == null)
            currencySymbol = radioButton.getText().toString();

        Log.d(logTag,"Quickaction les cu 11 "+currencySymbol);

        if(currencySymbol != null) {
            parms += amountInput.getText().toString().replace(currencySymbol, "")+";"+currencySymbol;
            // The amount left after removing the symbol must be a plain integer, or parseInt
            // throws. The fee is 3 percent with integer division: 250 gives 750/100 = 7, and the
            // result is 250;$;7.0.
            int commission = Integer.parseInt(amountInput.getText().toString().replace(currencySymbol, ""))*3/100;
            Log.e(logTag, "les frais "+commission);
            frais = Float.parseFloat(commission+"");
        }

        Log.d(logTag,"Quickaction les cu 12 "+currencySymbol);
        Log.d(logTag,"Quickaction les cu 13 "+parms);

        // Only a remainder of exactly one space replaces the amount and symbol with RIEN; the fee
        // field is still appended.
        return parms =  ((amountInput.getText().toString().replace(currencySymbol, "").equals(" ") ||
                amountInput.getText().toString().replace(currencySymbol,"") == null)? "RIEN" :
                parms)+";"+frais;

    }

    public String computePaymentDetails(View view, String montant, String monnaie){

        String parms="";
        RadioButton radioButton = (RadioButton) findViewById(modeGroup.getCheckedRadioButtonId());
        Log.e(logTag,radioButton.getText().toString());

        Float frais = 0f;

        // The given amount is truncated to an integer and written into the field, so 12.75 becomes
        // 12.
        int mt = (int) Double.parseDouble(montant);
        amountInput.setText(""+mt);
        feesText.setText("");

        // The caller's currency text is used as the symbol as given, and the checked button's
        // label is used when that text is empty.
        currencySymbol = monnaie;
        if(currencySymbol.isEmpty() || currencySymbol == null)
            currencySymbol = radioButton.getText().toString();

        if(currencySymbol != null) {
            parms += amountInput.getText().toString().replace(currencySymbol, "")+";"+currencySymbol;
            // For example, montant 12.75 and monnaie USD give 12*3/100 = 0 and the result
            // 12;USD;0.0.
            int commission = Integer.parseInt(amountInput.getText().toString().replace(currencySymbol, ""))*3/100;
            Log.e(logTag, "les frais "+commission);
            frais = Float.parseFloat(commission+"");
        }

        return parms =  ((amountInput.getText().toString().replace(currencySymbol, "").equals(" ") ||
                amountInput.getText().toString().replace(currencySymbol,"") == null)? "RIEN" :
                parms)+";"+frais;

    }

    TextWatcher amountWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editableText) {

            // Accepts only a dollar-prefixed amount with optional thousands commas and two
            // decimals, such as $1,250.00. Anything else is reduced to its digits, so 1,250
            // becomes 1250.
            String pattern = "^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$";
            if(!editableText.toString().matches(pattern)) {

                String userInput = "" + editableText.toString().replaceAll("[^\\d]", "");
                StringBuilder cashAmountBuilder = new StringBuilder(userInput);


                // The watcher is removed while the text is rewritten, because setText would
                // otherwise call afterTextChanged again and recurse.
                amountInput.removeTextChangedListener(this);
                amountInput.setText(cashAmountBuilder.toString( ));

                amountInput.setTextKeepState(cashAmountBuilder.toString( ) );
                amountInput.addTextChangedListener(this);
            }
        }
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    public void showWithAnimation(View v) {
        // Because revealed is set first, animateReveal takes its closing branch.
        revealed = true;

        animateReveal(v);

    }

    @Override
    public void onClick(View v) {
        // Runs for each of the three option layouts. An empty amount only shows a red prompt in
        // the fees text and leaves the card open.
        if (TextUtils.isEmpty(amountInput.getText().toString() )) {
            feesText.setTextColor(getResources().getColor(R.color.red));
            feesText.setText("Merci de mettre le montant");
        }else {

            // Same 3 percent integer fee as getPaymentDetails: 1000 gives 30.
            int commission = Integer.parseInt(amountInput.getText().toString().replace(currencySymbol, ""))*3/100;
            Toast.makeText(getContext(), "Frais : "+commission, Toast.LENGTH_LONG).show();

            if (clickListener != null) {
                clickListener.onAttachmentClicked(v.getId());
            }

            // While the card is open, revealed is true, so this call runs the closing branch of
            // animateReveal.
            if (pendingView!=null)
                animateReveal(pendingView);
        }

    }

    public void clearAmount(){
        amountInput.setText("");
        feesText.setText("");
    }

    public void setAnchorView(View v) {

        // Toggles the card and keeps the view, so a later option click can toggle it back.
        animateReveal(v);
        pendingView = v;

    }

    public void showPrefilled(View v, String montant, String monnaie) {

        // The amount is truncated and locked against editing, and the audio option and currency
        // group are hidden, so the caller's currency cannot be changed.
        animateReveal(v);

        int mt = (int) Double.parseDouble(montant);
        amountInput.setText(""+mt);
        feesText.setText("");
        amountInput.setFocusable(false);
        amountInput.setCursorVisible(false);
        this.audioLayout.setVisibility(GONE);
        modeGroup.setVisibility(GONE);

        selectedCurrency= monnaie;

        // Only USD and CDF set a symbol here; any other currency leaves the previous symbol in
        // place.
        if(selectedCurrency.equals("USD")){
            currencySymbol = "$";
            currencyText.setText("$");

        }
        if(selectedCurrency.equals("CDF")){
            currencySymbol = "Fc";
            currencyText.setText("Fc");

        }

        pendingView = v;


    }

    public boolean isAttachmentVisible() {
        // A card left INVISIBLE after closing counts as hidden.
        return cardView.getVisibility() == VISIBLE;
    }

    /**
     * sets a listener for the click events
     *
     * @param clickListener
     */
    public void setOnAttachmentClick(AttachmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * can be implemented to listen for attachment click events
     */
    public interface AttachmentClickListener {
        /**
         * Receives the id of the option layout that was clicked.
         */
        void onAttachmentClicked(int clickId);
    }
}
