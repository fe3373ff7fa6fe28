/*
 * Builds an AlertDialog around one phone-type, single-line EditText, shows it and returns the
 * shown dialog. Both buttons dismiss first and then pass the field's current text to whatever
 * listener is set at tap time; with no listener a tap only dismisses.
 */
package input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for a phone number in a single field with OK and Cancel. The listener gets the text as
 * typed and may be set after show(); the buttons read it when tapped.
 */
public class PhoneInputDialog {
    private final Context context;
    /**
     * Read when a button is tapped, not when show() runs; may stay null.
     */
    private PhoneInputListener listener;

    public PhoneInputDialog(Context context) {
        this.context = context;
    }

    public void setListener(PhoneInputListener listener) {
        this.listener = listener;
    }

    public AlertDialog show() {
        // Each show() call gets a new field, so separate dialogs never share text.
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setSingleLine(true);
        // Back or an outside tap cancels the dialog without running either button listener, so
        // neither onConfirm nor onCancel fires then.
        return new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // The raw text, untrimmed and unchecked, possibly empty.
                            listener.onConfirm(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // Cancel passes the current text as well.
                            listener.onCancel(input.getText().toString());
                        }
                    }
                })
                .show();
    }

    public interface PhoneInputListener {
        void onConfirm(String inputText);

        void onCancel(String inputText);
    }
}
