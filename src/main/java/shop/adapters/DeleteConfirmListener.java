/*
 * On Yes, normalises the session phone number and starts DeleteCartItemTask with it and the row's
 * product id.
 */
package shop.adapters;

import android.content.DialogInterface;

import app.store.UserSession;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CartDeleteClickListener listener;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        String phone = UserSession.getPhoneNumber();
        String sanitizedPhone = phone.replaceAll("\\+", "");
        // drop the 243 country code when present
        if (sanitizedPhone.startsWith("243")) {
            phone = phone.replaceAll("\\+", "").substring(3, 12);
        } else phone = sanitizedPhone;
        // The id is read from the holder's idText when Yes is pressed, so it belongs to the row
        // the holder shows then.
        new DeleteCartItemTask(listener).execute(phone, listener.viewHolder.idText.getText().toString());

    }

    DeleteConfirmListener(CartDeleteClickListener listener) {
        this.listener = listener;
    }
}
