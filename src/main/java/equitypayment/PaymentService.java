package equitypayment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obrador.masolo.additions.ui.equity.EquityBCDCPaymentActivity;

import bcdcpayment.OrderIdHolder;

/**
 * Opens the Equity checkout page in the Equity WebView screen; its answer comes back to
 * PaymentActivity.onActivityResult under REQUEST_CODE.
 */
public final class PaymentService {
    public static final int REQUEST_CODE = 9812;

    private PaymentService() {
    }

    public static void send(PaymentPayload payload, String url, Activity activity) {
        Log.d(PaymentParams.tag(), "send " + payload);
        OrderIdHolder.setOrderId(null);
        Intent intent = new Intent(activity, EquityBCDCPaymentActivity.class);
        intent.putExtra("redirectionUrl", url);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
