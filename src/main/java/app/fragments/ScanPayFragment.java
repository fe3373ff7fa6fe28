/*
 * Turns a scanned barcode into a payment screen. The BarcodeReader child fragment calls onScanned,
 * which pauses scanning, decodes the raw value and splits it on semicolons. It then picks the
 * target activity from two things: the field count, and whether the user's payment account starts
 * with 243. If it does not, the "allowinternational" preference must be "1". Two fields open a
 * plain payment screen. Three fields ending in "web" carry an extra token with an id, amount and
 * currency. Scanning resumes at once when nothing was launched, and otherwise on the next
 * onResume.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.CarteActivity;
import com.obrador.masolo.additions.MoneyViewActivity;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

import app.action.AppUtils;
import app.crypto.CodeDecoder;
import app.store.UserSession;

public class ScanPayFragment extends Fragment implements BarcodeReader.BarcodeReaderListener {


    private String tag = ScanPayFragment.class.getName();
    private String firstArgument;
    private String secondArgument;
    /**
     * Set in onCreateView from the child fragment with id barcode_scanner and null before that,
     * which is why onResume checks it.
     */
    BarcodeReader scanner ;

    @Override
    public void onScanned(Barcode barcode) {
        // Pausing first stops further callbacks for the same code while this one is handled. Every
        // path that launches nothing reaches the resume at the end of the method.
        scanner.pauseScanning();
        boolean launched = false;
        String decr = CodeDecoder.runLengthDecode(barcode.rawValue);
        // U+FFFD replacement characters left by decoding are stripped, so they cannot end up in
        // the fields or break the "web" suffix check below.
        decr = decr.replace("\ufffd", "");
        Log.e(tag, "Decrypted : " + decr);
        String[] partsys = decr.split("\\;");
        String phanyMsisdn = UserSession.getMsisdn();
        String paymentAccount = UserSession.getPaymentAccount();

        // Accounts starting with "+243" or "243" get the screens below. Any other account is
        // served only when the "allowinternational" preference is "1"; otherwise nothing launches
        // and scanning resumes.
        if (paymentAccount.startsWith("+243")||paymentAccount.startsWith("243")){
            if (partsys.length == 2) {
                String bname = partsys[0].toString().replaceAll("http://", "");
                String bphone = partsys[1].toString();
                // The number from the second field goes through AppUtils.leftChars with a limit of
                // 13 and is then used as both "bmsisdn" and "groupcollectid".
                bphone = AppUtils.leftChars(bphone, 13);
                Log.e(tag, "First 13Ca " + AppUtils.leftChars(bphone, 13));
                Intent intent = new Intent(getContext(), MoneyViewActivity.class);
                // "code" carries the undecoded raw barcode value, not the decoded string.
                intent.putExtra("code", barcode.rawValue);
                intent.putExtra("bname", bname);
                intent.putExtra("bmsisdn", bphone);
                intent.putExtra("amsisdn", phanyMsisdn);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("groupcollectid", bphone);
                intent.putExtra("chatChild", "Normal");
                intent.putExtra("userOrGroupId", "ScanPay");
                intent.putExtra("Quickaction", "ScanPay");
                // Set before starting the activity so the resume at the end is skipped; scanning
                // then stays paused until onResume runs on return.
                launched = true;
                getActivity().startActivity(intent);
            } else if (partsys.length == 3 && decr.endsWith("web")) {
                String bname = partsys[0].toString().replaceAll("http://", "");
                String bphone = partsys[1].toString();
                bphone = AppUtils.leftChars(bphone, 13);
                String token = partsys[2].toString();
                // The third field is decoded again on its own and split on "-". A token that
                // decodes to "A1-500-USD" gives id "A1", amount "500" and currency "USD". With
                // fewer than three pieces nothing launches, and pieces after the third are
                // ignored.
                String decodedToken = CodeDecoder.runLengthDecode(token);
                decodedToken = decodedToken.replace("\ufffd", "");
                String[] details = decodedToken.split("\\-");
                if (details.length >= 3) {
                    Intent intent = new Intent(getContext(), CartPinAskActivity.class);
                    intent.putExtra("amountpay", details[1].toString());
                    intent.putExtra("currency", details[2].toString());
                    intent.putExtra("bname", bname);
                    intent.putExtra("bmsisdn", bphone);
                    intent.putExtra("amsisdn", phanyMsisdn);
                    intent.putExtra("Comptepaiement", paymentAccount);
                    intent.putExtra("accountselected", "QuickShare");
                    intent.putExtra("chatChild", "Normal");
                    intent.putExtra("userOrGroupId", details[0].toString());
                    intent.putExtra("Quickaction", "ScanPay");
                    intent.putExtra("trcomments_nbre", details[0].toString());
                    intent.putExtra("classe", "MoneyViewActivity");
                    launched = true;
                    // Calling startActivityForResult on the fragment routes the result to this
                    // fragment under request code 1986, not to the host activity.
                    startActivityForResult(intent, 1986);
                }
            }
        } else {
            if (UserSession.getPreference("allowinternational").equals("1")){
                if (partsys.length == 2) {
                    // The same parsing as above, but both formats open CarteActivity instead of
                    // the domestic screens.
                    String bname = partsys[0].toString().replaceAll("http://", "");
                    String bphone = partsys[1].toString();
                    bphone = AppUtils.leftChars(bphone, 13);
                    Log.e(tag, "First 13Ca " + AppUtils.leftChars(bphone, 13));
                    Intent intent = new Intent(getContext(), CarteActivity.class);
                    intent.putExtra("code", barcode.rawValue);
                    intent.putExtra("bname", bname);
                    intent.putExtra("bmsisdn", bphone);
                    intent.putExtra("amsisdn", phanyMsisdn);
                    intent.putExtra("Comptepaiement", paymentAccount);
                    intent.putExtra("groupcollectid", bphone);
                    intent.putExtra("chatChild", "Normal");
                    intent.putExtra("userOrGroupId", "ScanPay");
                    intent.putExtra("Quickaction", "ScanPay");
                    launched = true;
                    getActivity().startActivity(intent);
                }else if (partsys.length == 3 && decr.endsWith("web")) {
                    String bname = partsys[0].toString().replaceAll("http://", "");
                    String bphone = partsys[1].toString();
                    bphone = AppUtils.leftChars(bphone, 13);
                    String token = partsys[2].toString();
                    String decodedToken = CodeDecoder.runLengthDecode(token);
                    decodedToken = decodedToken.replace("\ufffd", "");
                    String[] details = decodedToken.split("\\-");
                    if (details.length >= 3) {
                        // Unlike the domestic token branch, this intent sends no "accountselected"
                        // extra.
                        Intent intent = new Intent(getContext(), CarteActivity.class);
                        intent.putExtra("amountpay", details[1].toString());
                        intent.putExtra("currency", details[2].toString());
                        intent.putExtra("bname", bname);
                        intent.putExtra("bmsisdn", bphone);
                        intent.putExtra("amsisdn", phanyMsisdn);
                        intent.putExtra("Comptepaiement", paymentAccount);
                        intent.putExtra("chatChild", "Normal");
                        intent.putExtra("userOrGroupId", details[0].toString());
                        intent.putExtra("Quickaction", "ScanPay");
                        intent.putExtra("trcomments_nbre", details[0].toString());
                        intent.putExtra("classe", "MoneyViewActivity");
                        launched = true;
                        startActivityForResult(intent, 1986);
                    }
                }
            }
        }


        if (partsys.length == 6) {
            if (decr.endsWith("rtrt")) {
            }
        }

        // Reached with launched still false for any unmatched input, such as a code with four
        // fields or a token with only two pieces.
        if (!launched) {
            scanner.resumeScanning();
        }

    }

    @Override
    public void onResume() {
        // Resumes scanning when the user comes back from a launched screen. The null check covers
        // the case where scanner has not been set by onCreateView yet.
        super.onResume();
        if (scanner != null) {
            scanner.resumeScanning();
        }
    }

    @Override
    public void onCameraPermissionDenied() {
        // Without camera permission the scanner cannot run, so the host activity is closed.
        getActivity().finish();
    }

    /**
     * Results holding several barcodes are ignored; only single scans lead to a payment.
     */
    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "param1" and "param2" are optional; both fields stay null when no argument bundle was
        // given.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_scanpay, container, false);

        // The reader is a child fragment declared in fragment_scanpay. Registering this fragment
        // as its listener routes scans and permission results to the callbacks above.
        scanner = (BarcodeReader) getChildFragmentManager().findFragmentById(R.id.barcode_scanner);
        scanner.setListener(this);
        return rootView;

    }

}
