/*
 * A card-entry screen built on two library views: a PaymentCardView and a CardForm, both in one
 * layout. onCreate reads the intent extras once and captures them in the PaymentCardView listener.
 * On submit, that listener forwards the extras together with the card fields to
 * CartPinAskActivity. The CardForm pay button only shows a toast with the last four digits. With
 * no extras, onCreate returns after setting the title, before any listener is attached.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.action.AppUtils;
import com.craftman.cardform.Card;
import com.craftman.cardform.CardForm;
import com.craftman.cardform.OnPayBtnClickListner;
import com.obrador.masolo.R;
import com.manojbhadane.PaymentCardView;

public class CardProcessingActivity1 extends AppCompatActivity {
    private PaymentCardView paymentCardView;
    private String logTag = CardProcessingActivity1.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_processing);
        paymentCardView = findViewById(R.id.card);
        CardForm cardForm = findViewById(R.id.card_form);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Envoyer A : ");

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            return;
        }

        String AmoutPay = extras.getString("amountpay");
        String AmoutPayCurrency = extras.getString("currency");
        String AmsisdnText = extras.getString("amsisdn");
        String BmsisdnText = extras.getString("bmsisdn");
        // When AppUtils.isValidPhone returns "1", the first character is replaced by "243", e.g.
        // "0812" becomes "243812".
        if (AppUtils.isValidPhone(BmsisdnText,"").equals("1"))
            BmsisdnText = "243"+BmsisdnText.substring(1);
        String QuickActionGroup = extras.getString("isQuick");
        String Bname = extras.getString("bname");
        String ChatChild = extras.getString( "chatChild");
        String userOrGroupId = extras.getString("userOrGroupId");
        String QuickAction = extras.getString( "Quickaction" );
        String classe = extras.getString( "classe" );
        String ComptepaiementHandler = extras.getString( "Comptepaiement" );
        String trcommentsNbre = extras.getString( "trcomments_nbre" );
        // A separate effectively final copy is needed because BmsisdnText may be reassigned above,
        // and the anonymous listener can only capture effectively final locals.
        String finalBmsisdnText = BmsisdnText;

        // The form amount is the "amountpay" extra.
        cardForm.setAmount(AmoutPay);
        // The listener is the only path to the PIN screen: submit opens it, errors show a toast
        // and cancel only hides the card view.
        paymentCardView.setOnPaymentCardEventListener(new PaymentCardView.OnPaymentCardEventListener() {
            @Override
            public void onCardDetailsSubmit(String cardNumber, String expDate, String cvcNumber, String amount) {
                Toast.makeText(CardProcessingActivity1.this, "Card details submitted", Toast.LENGTH_SHORT).show();
                // Card details are not written to the log
                Log.d(logTag, "Card details submitted");
                Intent IntentPin = new Intent( CardProcessingActivity1.this, CartPinAskActivity.class);
                IntentPin.putExtra("amountpay", AmoutPay);
                IntentPin.putExtra("currency", AmoutPayCurrency);
                IntentPin.putExtra("bname", Bname);
                IntentPin.putExtra("bmsisdn", finalBmsisdnText);
                IntentPin.putExtra("amsisdn", AmsisdnText);
                // The "Comptepaiement" key sends the CVC entered here; the incoming extra of that
                // name is not passed on.
                IntentPin.putExtra("Comptepaiement",cvcNumber);
                IntentPin.putExtra("chatChild", ChatChild);
                IntentPin.putExtra("Quickaction",QuickAction);
                IntentPin.putExtra("userOrGroupId", userOrGroupId);
                IntentPin.putExtra("trcomments_nbre", trcommentsNbre);
                IntentPin.putExtra("classe", classe);
                // Number, expiry and amount are joined into one string as number/expiry - amount,
                // so the receiving screen gets them under a single key.
                IntentPin.putExtra("cardNumber", cardNumber+"/"+expDate+" - "+amount);
                IntentPin.putExtra("accountselected", "Carte Bancaire");
                startActivity(IntentPin);
            }

            @Override
            public void onError(String errorText) {
                Toast.makeText(CardProcessingActivity1.this, errorText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelClick() {
                // Cancel only hides the card view; the activity stays open with the CardForm still
                // shown.
                paymentCardView.setVisibility(View.GONE);

            }
        });

        cardForm.setPayBtnClickListner(new OnPayBtnClickListner() {
            @Override
            public void onClick(Card obj) {
                // The last four digits come from cardForm.getCard() rather than the obj passed to
                // the listener.
                Toast.makeText(CardProcessingActivity1.this,"Card details submitted "+cardForm.getCard().getLast4(),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
