// Stand-in for the unidentified two-button alert-dialog library that the tree calls id.a_2 (a static
// factory per style, chained setters, one listener for both buttons). It shows an AlertDialog with the
// icon, title, subtitle and message set, a negative and a positive button with the texts set, and
// calls the listener's onPositive / onNegative before closing. Written from this app's callers.
package twobuttondialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TwoButtonDialog {

    public interface Listener {
        void onPositive();

        void onNegative();
    }

    private final Context context;
    private final int defaultIcon;
    private String title;
    private String subtitle;
    private String message;
    private int icon;
    private String negativeText = "Cancel";
    private String positiveText = "OK";
    private Listener listener;

    private TwoButtonDialog(Context context, int defaultIcon) {
        this.context = context;
        this.defaultIcon = defaultIcon;
    }

    /** A dialog for warnings and prompts. */
    public static TwoButtonDialog warning(Context context) {
        return new TwoButtonDialog(context, android.R.drawable.ic_dialog_info);
    }

    /** A dialog for errors. */
    public static TwoButtonDialog error(Context context) {
        return new TwoButtonDialog(context, android.R.drawable.ic_dialog_alert);
    }

    public TwoButtonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwoButtonDialog setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public TwoButtonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TwoButtonDialog setIcon(int drawableRes) {
        this.icon = drawableRes;
        return this;
    }

    public TwoButtonDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public TwoButtonDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public TwoButtonDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        String body = subtitle == null ? message : (message == null ? subtitle : subtitle + "\n\n" + message);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(icon != 0 ? icon : defaultIcon)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onPositive();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onNegative();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
