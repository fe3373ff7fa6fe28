// Stand-in for CardForm's com.craftman.cardform.CardForm (not served): a form with card number,
// expiry (MM/YY) and CVC fields and a "Pay <amount>" button. getCard builds a Card from the fields;
// the pay button hands it to the listener when the number passes the Luhn check, the expiry is a
// month not yet past and the CVC has 3 or 4 digits, and otherwise marks the wrong field.
// Written from this app's callers.
package com.craftman.cardform;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CardForm extends LinearLayout {

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private final Button payButton;
    private OnPayBtnClickListner payBtnClickListner;

    public CardForm(Context context) {
        this(context, null);
    }

    public CardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvcField = field(context, "CVC", InputType.TYPE_CLASS_NUMBER);
        payButton = new Button(context);
        payButton.setText("Pay");
        addView(payButton);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate() && payBtnClickListner != null) payBtnClickListner.onClick(getCard());
            }
        });
    }

    private EditText field(Context context, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public void setAmount(String amount) {
        payButton.setText("Pay " + amount);
    }

    public void setPayBtnClickListner(OnPayBtnClickListner payBtnClickListner) {
        this.payBtnClickListner = payBtnClickListner;
    }

    public Card getCard() {
        int[] expiry = expiry();
        return new Card(digits(numberField), expiry[0], expiry[1], digits(cvcField));
    }

    private boolean validate() {
        boolean ok = true;
        if (!luhn(digits(numberField))) {
            numberField.setError("Invalid card number");
            ok = false;
        }
        int[] expiry = expiry();
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR) % 100;
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (expiry[0] < 1 || expiry[0] > 12 || expiry[1] < thisYear
                || (expiry[1] == thisYear && expiry[0] < thisMonth)) {
            expiryField.setError("Invalid expiry date");
            ok = false;
        }
        int cvcLength = digits(cvcField).length();
        if (cvcLength < 3 || cvcLength > 4) {
            cvcField.setError("Invalid CVC");
            ok = false;
        }
        return ok;
    }

    /** {month, two-digit year}, or {0, 0} when the field is not MM/YY. */
    private int[] expiry() {
        String[] parts = expiryField.getText().toString().trim().split("/");
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) % 100};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("[^0-9]", "");
    }

    private static boolean luhn(String number) {
        if (number.length() < 12 || number.length() > 19) return false;
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
