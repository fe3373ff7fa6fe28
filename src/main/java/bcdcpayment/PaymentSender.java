package bcdcpayment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obrador.masolo.additions.ui.equity.EquityBCDCPaymentActivity;

/**
 * Opens the Equity BCDC checkout page in EquityBCDCPaymentActivity; its answer comes back to
 * PaymentActivity.onActivityResult under REQUEST_CODE.
 */
public final class PaymentSender {
    public static final int REQUEST_CODE = 9811;

    private PaymentSender() {
    }

    public static void send(PaymentPayload payload, String url, String amountUrl, Activity activity) {
        Log.d(PaymentParams.tag(), "send " + payload);
        OrderIdHolder.setOrderId(null);
        Intent intent = new Intent(activity, EquityBCDCPaymentActivity.class);
        intent.putExtra("redirectionUrl", url);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
