package alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert with an icon, a title, a message, a positive and a negative button. with() starts it,
 * every setter returns it, show() builds and shows the dialog.
 */
public class AppAlert {
    private final Context context;
    private String title;
    private String message;
    private int iconRes;
    private String positiveText;
    private String negativeText;
    private ClickListener listener;

    private AppAlert(Context context) {
        this.context = context;
    }

    public static AppAlert with(Context context) {
        return new AppAlert(context);
    }

    public AppAlert setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppAlert setMessage(String message) {
        this.message = message;
        return this;
    }

    /** A drawable resource id; 0 shows no icon. */
    public AppAlert setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public AppAlert setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public AppAlert setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public AppAlert setClickListener(ClickListener listener) {
        this.listener = listener;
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
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
    public interface ClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
