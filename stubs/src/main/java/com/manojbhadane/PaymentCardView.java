// Stand-in for PaymentCardView's com.manojbhadane.PaymentCardView (not served): a card-details view
// with card number, expiry (MM/YY), CVV and amount fields and Submit / Cancel buttons. Submit hands
// the four values to the listener when the number passes the Luhn check, the expiry is well formed
// and not past, the CVV has 3 or 4 digits and an amount is given; otherwise the listener gets the
// error text. Cancel calls onCancelClick. Written from this app's callers.
package com.manojbhadane;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class PaymentCardView extends LinearLayout {

    public interface OnPaymentCardEventListener {
        void onCardDetailsSubmit(String cardNumber, String expDate, String cvv, String amount);

        void onError(String error);

        void onCancelClick();
    }

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvvField;
    private final EditText amountField;
    private OnPaymentCardEventListener listener;

    public PaymentCardView(Context context) {
        this(context, null);
    }

    public PaymentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvvField = field(context, "CVV", InputType.TYPE_CLASS_NUMBER);
        amountField = field(context, "Amount", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button submit = new Button(context);
        submit.setText("Submit");
        buttons.addView(cancel);
        buttons.addView(submit);
        addView(buttons);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancelClick();
            }
        });
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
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

    public void setOnPaymentCardEventListener(OnPaymentCardEventListener listener) {
        this.listener = listener;
    }

    private void submit() {
        if (listener == null) return;
        String number = numberField.getText().toString().replaceAll("[^0-9]", "");
        String expiry = expiryField.getText().toString().trim();
        String cvv = cvvField.getText().toString().trim();
        String amount = amountField.getText().toString().trim();
        String error = null;
        if (!luhn(number)) {
            error = "Invalid card number";
        } else if (!validExpiry(expiry)) {
            error = "Invalid expiry date";
        } else if (!cvv.matches("\\d{3,4}")) {
            error = "Invalid CVV";
        } else if (amount.isEmpty()) {
            error = "Enter an amount";
        }
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onCardDetailsSubmit(number, expiry, cvv, amount);
        }
    }

    private static boolean validExpiry(String expiry) {
        if (!expiry.matches("\\d{2}/\\d{2}")) return false;
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR) % 100;
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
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
