// Stand-in for EasyMoneyWidgets' com.wajahatkarim3.easymoneywidgets.EasyMoneyEditText (not served):
// an amount field that reformats its text as "<currency> 1,234.5" (grouped digits, at most two
// decimals) and gives the bare amount back through getValueString ("0" when nothing is entered).
// The currency starts as the default locale's symbol. Written from this app's callers.
package com.wajahatkarim3.easymoneywidgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Offers only setCurrency and getValueString of the library's widget, which also has
 * getFormattedString and calls to show or hide the currency symbol and the commas.
 */
public class EasyMoneyEditText extends EditText {

    private String currency;
    private boolean formatting;

    public EasyMoneyEditText(Context context) {
        this(context, null);
    }

    public EasyMoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            currency = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            currency = "$";
        }
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String value = valueOf(s.toString());
                String formatted = value.isEmpty() ? "" : currency + " " + group(value);
                if (formatted.equals(s.toString())) return;
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
            }
        });
    }

    public void setCurrency(String currency) {
        this.currency = currency == null ? "" : currency;
        String value = valueOf(getText().toString());
        setText(value);
    }

    /** The amount without currency or grouping, e.g. "1234.5"; "0" when the field is empty. */
    public String getValueString() {
        String value = valueOf(getText().toString());
        return value.isEmpty() ? "0" : value;
    }

    private String valueOf(String text) {
        String withoutCurrency = currency.isEmpty() ? text : text.replace(currency, "");
        StringBuilder whole = new StringBuilder();
        StringBuilder decimals = null;
        for (int i = 0; i < withoutCurrency.length(); i++) {
            char c = withoutCurrency.charAt(i);
            if (c == '.' && decimals == null) {
                decimals = new StringBuilder();
            } else if (c >= '0' && c <= '9') {
                if (decimals == null) whole.append(c);
                else if (decimals.length() < 2) decimals.append(c);
            }
        }
        if (whole.length() == 0 && decimals == null) return "";
        String digits = whole.toString().replaceFirst("^0+(?=\\d)", "");
        if (digits.isEmpty()) digits = "0";
        return decimals == null ? digits : digits + "." + decimals;
    }

    private static String group(String value) {
        int dot = value.indexOf('.');
        String whole = dot < 0 ? value : value.substring(0, dot);
        String grouped = new DecimalFormat("#,##0").format(new BigInteger(whole));
        return dot < 0 ? grouped : grouped + value.substring(dot);
    }
}
