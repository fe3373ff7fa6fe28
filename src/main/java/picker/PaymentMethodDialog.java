package picker;

import java.util.List;

import ui.sharedialog.PaymentMethodItem;

/**
 * The account picker set up by PaymentMethodDialogBuilder; it reports its buttons through a
 * SelectionListener.
 */
public class PaymentMethodDialog extends PaymentDialog {

    /**
     * onSelected runs on OK with the ticked rows, onBack on Cancel. Both buttons are shown only in
     * multi-select mode.
     */
    public interface SelectionListener {
        void onSelected(List<PaymentMethodItem> selectedItems);

        void onBack();
    }
}
