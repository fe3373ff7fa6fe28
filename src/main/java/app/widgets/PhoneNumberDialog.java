/*
 * Shows a dialog listing one tappable row per token value; tapping a row reports that value to the
 * listener and closes the dialog. The rows are built inside show(), which also stores the created
 * dialog so the click handlers can dismiss it.
 */
package app.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Token;

import io.realm.RealmList;

public class PhoneNumberDialog extends AlertDialog.Builder {
    Context context;
    RealmList<Token> items;
    NumberListener listener;
    /**
     * Set by show() before any row can be tapped, which the dismiss call in each click handler
     * relies on.
     */
    AlertDialog dialog;

    public PhoneNumberDialog(Context context, RealmList<Token> items) {
        super(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public AlertDialog show() {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (final Token item : items) {
            final TextView view = new TextView(context);
            view.setText(item.getValue());
            // Padding is in raw pixels, so row size changes with screen density.
            view.setPadding(30, 30, 30, 30);
            layout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The reported number is the row's displayed text, which is
                        // item.getValue() as set above.
                        listener.onNumberSelected(view.getText().toString());
                    }
                    dialog.dismiss();
                }
            });
        }

        setTitle(R.string.choose_number);
        setView(layout);

        dialog = super.show();
        return dialog;
    }

    public void setListener(NumberListener listener) {
        this.listener = listener;
    }

    public interface NumberListener {
        void onNumberSelected(String number);
    }
}
