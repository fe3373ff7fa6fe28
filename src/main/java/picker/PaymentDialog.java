package picker;

import java.util.List;

import ui.sharedialog.BottomListDialog;
import ui.sharedialog.PaymentMethodItem;
import ui.sharedialog.ShareAdapter;
import ui.sharedialog.ShareDialogFragment;

/**
 * The account picker: a ShareDialogFragment listing PaymentMethodItem rows, set up by
 * PaymentDialogBuilder. A tap on a row reaches the item listener with this dialog.
 */
public class PaymentDialog extends ShareDialogFragment {

    /**
     * Gives the dialog the share dialog layout and the layout type (0 horizontal, 1 vertical,
     * 2 grid).
     */
    static <T extends PaymentDialog> T prepare(T dialog, int type) {
        dialog.setArguments(ShareDialogFragment.newInstance(type).getArguments());
        dialog.layoutType = type;
        return dialog;
    }

    void setItemListener(final PaymentMethodListener.OnPaymentMethodSelected listener) {
        setItemClickListener(new ShareAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaymentMethodItem item, BottomListDialog dialog) {
                listener.onSelected(item, PaymentDialog.this);
            }
        });
    }

    /**
     * Called by the OK and Cancel buttons, which are shown only in multi-select mode.
     */
    public interface SelectionCallback extends BottomListDialog.ShareCallback {
        @Override
        void onConfirm(List<PaymentMethodItem> selectedItems);

        @Override
        void onCancel();
    }
}
