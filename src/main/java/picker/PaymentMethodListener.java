package picker;

import ui.sharedialog.PaymentMethodItem;

/**
 * Listeners of the account pickers.
 */
public interface PaymentMethodListener {

    /**
     * Called when a row is tapped, with the picker that shows it (to dismiss it).
     */
    interface OnPaymentMethodSelected {
        void onSelected(PaymentMethodItem item, PaymentDialog dialog);
    }
}
