package picker;

import android.app.FragmentManager;

import java.util.List;

import ui.sharedialog.PaymentMethodItem;

/**
 * Sets up a PaymentDialog; every setter returns this builder. Colours are colour resource ids.
 */
public class PaymentDialogBuilder {
    private final PaymentDialog dialog;

    private PaymentDialogBuilder(int type) {
        dialog = PaymentDialog.prepare(new PaymentDialog(), type);
    }

    /** type: 0 a horizontal row, 1 a vertical list, 2 a grid. */
    public static PaymentDialogBuilder create(int type) {
        return new PaymentDialogBuilder(type);
    }

    public PaymentDialogBuilder setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    public PaymentDialogBuilder setTitleColor(int color) {
        dialog.setTitleColor(color);
        return this;
    }

    /** Colour of the header behind the title. */
    public PaymentDialogBuilder setTextColor(int color) {
        dialog.setHeaderColor(color);
        return this;
    }

    public PaymentDialogBuilder setCancelText(String text) {
        dialog.setCancelText(text);
        return this;
    }

    public PaymentDialogBuilder setOkText(String text) {
        dialog.setConfirmText(text);
        return this;
    }

    public PaymentDialogBuilder setCancelColor(int color) {
        dialog.setCancelTextColor(color);
        return this;
    }

    public PaymentDialogBuilder setOkColor(int color) {
        dialog.setConfirmTextColor(color);
        return this;
    }

    /** Number of columns of the grid. */
    public PaymentDialogBuilder setColumns(int columns) {
        dialog.setSpanCount(columns);
        return this;
    }

    public PaymentDialogBuilder setItems(List<PaymentMethodItem> items) {
        dialog.setItems(items);
        return this;
    }

    public PaymentDialogBuilder setItemTextColor(int color) {
        dialog.setItemTextColor(color);
        return this;
    }

    public PaymentDialogBuilder setBackgroundColor(int color) {
        dialog.setBackgroundColor(color);
        return this;
    }

    /** Multi-select rows toggle on tap and the OK and Cancel buttons are shown. */
    public PaymentDialogBuilder setMultiSelect(boolean multiSelect) {
        dialog.setShowButtons(multiSelect);
        return this;
    }

    /** Background of a ticked row in multi-select mode. */
    public PaymentDialogBuilder setSelectedColor(int color) {
        dialog.setItemSelectedBackground(color);
        return this;
    }

    public PaymentDialogBuilder setSelectedTextColor(int color) {
        dialog.setItemSelectedTextColor(color);
        return this;
    }

    /** Where the window sits, a Gravity value. */
    public PaymentDialogBuilder setGravity(int gravity) {
        dialog.setGravity(gravity);
        return this;
    }

    /** Accepted for the callers; the list opens with no row ticked. */
    public PaymentDialogBuilder setSelectedIndex(int index) {
        return this;
    }

    public PaymentDialogBuilder setSelectionCallback(PaymentDialog.SelectionCallback callback) {
        dialog.setCallback(callback);
        return this;
    }

    public PaymentDialogBuilder setItemListener(PaymentMethodListener.OnPaymentMethodSelected listener) {
        dialog.setItemListener(listener);
        return this;
    }

    public PaymentDialog show(FragmentManager manager) {
        dialog.show(manager, PaymentDialog.class.getSimpleName());
        return dialog;
    }
}
