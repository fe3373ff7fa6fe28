// Stand-in for CurrencyEditText's com.cottacush.android.currencyedittext.CurrencyEditText (not
// served): an amount field that reformats what is typed or set as "<symbol> 12,345.67" (grouped
// digits, at most two decimals); an empty amount leaves the field empty. The symbol is the XML
// attribute app:currencySymbol when set, otherwise the default locale's currency symbol.
// Written from this app's callers.
package com.cottacush.android.currencyedittext;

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

public class CurrencyEditText extends EditText {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private String currencySymbol;
    private boolean formatting;

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        currencySymbol = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "currencySymbol");
        if (currencySymbol == null) {
            try {
                currencySymbol = Currency.getInstance(Locale.getDefault()).getSymbol();
            } catch (IllegalArgumentException e) {
                currencySymbol = "$";
            }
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
                String formatted = format(s.toString());
                if (formatted.equals(s.toString())) return;
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
            }
        });
    }

    private String format(String raw) {
        // Whatever is not a digit or the first decimal point (symbol, spaces, grouping commas) is
        // dropped before the amount is written back.
        StringBuilder whole = new StringBuilder();
        StringBuilder decimals = null;
        String withoutSymbol = raw.replace(currencySymbol, "");
        for (int i = 0; i < withoutSymbol.length(); i++) {
            char c = withoutSymbol.charAt(i);
            if (c == '.' && decimals == null) {
                decimals = new StringBuilder();
            } else if (c >= '0' && c <= '9') {
                if (decimals == null) whole.append(c);
                else if (decimals.length() < 2) decimals.append(c);
            }
        }
        if (whole.length() == 0 && decimals == null) return "";
        String digits = whole.toString().replaceFirst("^0+(?=\\d)", "");
        String grouped = digits.isEmpty() ? "0" : new DecimalFormat("#,##0").format(new BigInteger(digits));
        return currencySymbol + " " + grouped + (decimals == null ? "" : "." + decimals);
    }
}
