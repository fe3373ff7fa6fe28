/*
 * Shows a two-button AlertDialog. Either factory returns a Builder, and its chained setters store
 * a title, message, icon, button texts and callback. show() passes them to AlertDialog.Builder and
 * displays the result. Each button dismisses the dialog, then calls the matching callback method.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with an icon, a title, a message and two buttons. builder() and create() both start a
 * Builder; show() on it builds and shows the dialog.
 */
public class ConfirmDialog {

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Same as builder(context).
     */
    public static Builder create(Context context) {
        return new Builder(context);
    }

    /**
     * onConfirm runs on the positive button, onCancel on the negative one. The dialog closes in
     * both cases.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Fields stay null, or 0 for the icon, until their setter is called.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private int iconRes;
        private String positiveText;
        private String negativeText;
        private ConfirmCallback callback;

        /**
         * Package-private, so outside callers obtain a Builder only through the two factories.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** A drawable resource id; 0 shows no icon. */
        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCallback(ConfirmCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the fields as they are now. The click
         * handlers read callback when a button is pressed, so a later setCallback still takes
         * effect.
         */
        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(iconRes)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // With no callback set, the buttons only close the dialog.
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
            return builder.show();
        }
    }
}
