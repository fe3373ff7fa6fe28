package dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The one-button result dialog: a title, a custom layout (success_dialog, dialog_feedback) that the
 * caller fills through getCustomView() or getView(), and an OK button. It is a MaterialDialog
 * built from the Builder below.
 */
public class ResultDialog extends MaterialDialog {

    protected ResultDialog(MaterialDialog.Builder builder) {
        super(builder);
    }

    /**
     * Called when the positive button is pressed. The three methods are one event under the
     * names the callers use; all three run, and each does nothing unless overridden. The dialog
     * is dismissed after them.
     */
    public abstract static class ButtonCallback {
        public void onPositive(ResultDialog dialog) {
        }

        public void onPositiveClick(ResultDialog dialog) {
        }

        public void onClick(ResultDialog dialog) {
        }
    }

    /**
     * Every setter returns this builder, so calls chain. Colours are colour resource ids.
     */
    public static class Builder {
        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder title(String title) {
            builder.title(title);
            return this;
        }

        public Builder titleGravity(DialogGravity gravity) {
            builder.titleGravity(gravity.value);
            return this;
        }

        /** Places the title and the button. */
        public Builder gravity(DialogGravity gravity) {
            builder.titleGravity(gravity.value);
            builder.buttonsGravity(gravity.value);
            return this;
        }

        /** The layout is inflated into the dialog; wrapInScrollView puts it in a ScrollView. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            builder.customView(layoutRes, wrapInScrollView);
            return this;
        }

        public Builder layout(int layoutRes, boolean wrapInScrollView) {
            return customView(layoutRes, wrapInScrollView);
        }

        /** Without a text the dialog has no button; the custom layout must then close it. */
        public Builder positiveText(String text) {
            builder.positiveText(text);
            return this;
        }

        public Builder buttonText(String text) {
            return positiveText(text);
        }

        public Builder cancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        /** Colour of the button text. */
        public Builder positiveColorRes(int colorRes) {
            builder.positiveColorRes(colorRes);
            return this;
        }

        public Builder colorRes(int colorRes) {
            return positiveColorRes(colorRes);
        }

        public Builder primaryColor(int colorRes) {
            return positiveColorRes(colorRes);
        }

        public Builder headerColor(int colorRes) {
            return positiveColorRes(colorRes);
        }

        public Builder callback(final ButtonCallback callback) {
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    ResultDialog resultDialog = (ResultDialog) dialog;
                    callback.onPositive(resultDialog);
                    callback.onPositiveClick(resultDialog);
                    callback.onClick(resultDialog);
                }
            });
            return this;
        }

        /** Creates the dialog without showing it, so the custom view can be filled first. */
        public ResultDialog build() {
            return new ResultDialog(builder);
        }

        public ResultDialog create() {
            return build();
        }
    }
}
