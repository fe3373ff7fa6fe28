/*
 * Asks the user to confirm removing a cart line, in a dialog that back presses and outside taps
 * cannot dismiss. Yes hands this listener, which carries the holder and the adapter, to
 * DeleteConfirmListener; No just closes the dialog.
 */
package shop.adapters;

import android.app.AlertDialog;
import android.view.View;

import com.obrador.masolo.R;

class CartDeleteClickListener implements View.OnClickListener {
    final CartAdapter.CartViewHolder viewHolder;
    final CartAdapter adapter;

    @Override
    public void onClick(View v) {
        // AlertDialog needs an Activity context, so adapter.context must be one.
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle("Operation au Panier");
        builder.setMessage("Voulez-vous enlever cet article de votre panier ?");
        builder.setCancelable(false);
        builder.setPositiveButton(adapter.context.getString(R.string.dialog_option_yes), new DeleteConfirmListener(CartDeleteClickListener.this));
        builder.setNegativeButton(adapter.context.getString(R.string.dialog_option_no), null);
        builder.setCancelable(false);
        builder.show();
    }

    CartDeleteClickListener(CartAdapter.CartViewHolder viewHolder, CartAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }
}
