/*
 * Builds an AlertDialog from values gathered step by step. with() makes the builder, the setters
 * store the title, message, icon, button texts and listener, and show() turns them into a platform
 * dialog. Each button closes the dialog and then reports the click to the listener, if one is set.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with an icon, a title, a message, a positive and a negative button. with() starts it,
 * every setter returns it, show() builds and shows the dialog.
 */
public class CustomAlertDialog {
    private final Context context;
    private String title;
    private String message;
    /**
     * Stays 0 until setIcon is called.
     */
    private int iconRes;
    private String positiveText;
    private String negativeText;
    /**
     * Optional; when null, the buttons only close the dialog.
     */
    private Listener listener;

    /**
     * Private, so with() is the only way to create one.
     */
    private CustomAlertDialog(Context context) {
        this.context = context;
    }

    public static CustomAlertDialog with(Context context) {
        return new CustomAlertDialog(context);
    }

    public CustomAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /** A drawable resource id; 0 shows no icon. */
    public CustomAlertDialog setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public CustomAlertDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CustomAlertDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CustomAlertDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        // Each call builds and shows a new dialog from the current values, so show() can be called
        // again after changing a setter.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the listener runs, so the callback sees the dialog
                        // already closed.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the positive button: close first, then call
                        // onNegativeClick.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                })
                .show();
    }

    /**
     * Called after the dialog has closed through one of its buttons.
     */
    public interface Listener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
