package picker;

import android.app.FragmentManager;

import java.util.List;

import ui.sharedialog.BottomListDialog;
import ui.sharedialog.PaymentMethodItem;

/**
 * Sets up a PaymentMethodDialog; every setter returns this builder. Colours are colour resource
 * ids.
 */
public class PaymentMethodDialogBuilder {
    private final PaymentMethodDialog dialog;

    private PaymentMethodDialogBuilder(int type) {
        dialog = PaymentDialog.prepare(new PaymentMethodDialog(), type);
    }

    /** type: 0 a horizontal row, 1 a vertical list, 2 a grid. */
    public static PaymentMethodDialogBuilder create(int type) {
        return new PaymentMethodDialogBuilder(type);
    }

    public PaymentMethodDialogBuilder title(String title) {
        dialog.setTitle(title);
        return this;
    }

    public PaymentMethodDialogBuilder titleColor(int color) {
        dialog.setTitleColor(color);
        return this;
    }

    public PaymentMethodDialogBuilder negativeText(String text) {
        dialog.setCancelText(text);
        return this;
    }

    public PaymentMethodDialogBuilder positiveText(String text) {
        dialog.setConfirmText(text);
        return this;
    }

    public PaymentMethodDialogBuilder negativeColor(int color) {
        dialog.setCancelTextColor(color);
        return this;
    }

    public PaymentMethodDialogBuilder positiveColor(int color) {
        dialog.setConfirmTextColor(color);
        return this;
    }

    /** Number of columns of the grid. */
    public PaymentMethodDialogBuilder columns(int columns) {
        dialog.setSpanCount(columns);
        return this;
    }

    public PaymentMethodDialogBuilder items(List<PaymentMethodItem> items) {
        dialog.setItems(items);
        return this;
    }

    /** Colour of the header behind the title. */
    public PaymentMethodDialogBuilder itemColor(int color) {
        dialog.setHeaderColor(color);
        return this;
    }

    public PaymentMethodDialogBuilder itemTextColor(int color) {
        dialog.setItemTextColor(color);
        return this;
    }

    public PaymentMethodDialogBuilder backgroundColor(int color) {
        dialog.setBackgroundColor(color);
        return this;
    }

    /** Multi-select rows toggle on tap and the OK and Cancel buttons are shown. */
    public PaymentMethodDialogBuilder multiSelect(boolean multiSelect) {
        dialog.setShowButtons(multiSelect);
        return this;
    }

    /** Background of a ticked row in multi-select mode. */
    public PaymentMethodDialogBuilder dividerColor(int color) {
        dialog.setItemSelectedBackground(color);
        return this;
    }

    /** Text colour of a ticked row in multi-select mode. */
    public PaymentMethodDialogBuilder buttonColor(int color) {
        dialog.setItemSelectedTextColor(color);
        return this;
    }

    /** Accepted for the callers; the list opens with no row ticked. */
    public PaymentMethodDialogBuilder selectedIndex(int index) {
        return this;
    }

    /** Where the window sits, a Gravity value; 0 leaves it centred. */
    public PaymentMethodDialogBuilder gravity(int gravity) {
        dialog.setGravity(gravity);
        return this;
    }

    public PaymentMethodDialogBuilder callback(final PaymentMethodDialog.SelectionListener listener) {
        dialog.setCallback(new BottomListDialog.ShareCallback() {
            @Override
            public void onConfirm(List<PaymentMethodItem> selectedItems) {
                listener.onSelected(selectedItems);
            }

            @Override
            public void onCancel() {
                listener.onBack();
            }
        });
        return this;
    }

    public PaymentMethodDialogBuilder itemClickListener(PaymentMethodListener.OnPaymentMethodSelected listener) {
        dialog.setItemListener(listener);
        return this;
    }

    public PaymentMethodDialog show(FragmentManager manager) {
        dialog.show(manager, PaymentMethodDialog.class.getSimpleName());
        return dialog;
    }
}
