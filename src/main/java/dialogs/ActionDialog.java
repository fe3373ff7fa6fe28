package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks the user to confirm an action: an icon, a title, a message, a positive and a negative
 * button. with() starts it, every setter returns it, show() builds and shows the dialog.
 */
public class ActionDialog {
    private final Context context;
    private String title;
    private String message;
    private int iconRes;
    private String positiveText;
    private String negativeText;
    private Callback callback;

    private ActionDialog(Context context) {
        this.context = context;
    }

    public static ActionDialog with(Context context) {
        return new ActionDialog(context);
    }

    public ActionDialog title(String title) {
        this.title = title;
        return this;
    }

    public ActionDialog message(String message) {
        this.message = message;
        return this;
    }

    /** A drawable resource id; 0 shows no icon. */
    public ActionDialog icon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public ActionDialog positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public ActionDialog negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public ActionDialog callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                })
                .show();
    }

    /**
     * Called after the dialog has closed through one of its buttons.
     */
    public interface Callback {
        void onPositive();

        void onNegative();
    }
}
