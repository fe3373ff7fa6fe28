/*
 * Shows a bottom-sheet confirmation for paying an amount from a mobile-money number or a bank
 * card, using values from the fragment arguments. onCreateView copies those arguments into fields
 * and fills the amount and account views. It wires the pay button to start CartPinAskActivity for
 * a result with request code 1986. onActivityResult turns that activity's result code into a
 * feedback dialog through showResultDialog, which reads the same fields (amount, currency,
 * accountNumber, isBankPay), so the arguments must be set before the sheet is shown.
 */
package app.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;

import app.action.MobileMoneyOperator;
import dialogs.DialogGravity;
import dialogs.ResultDialog;
import app.store.UserSession;

public class BankTransferSheet extends BottomSheetDialogFragment {
    private String logTag = BankTransferSheet.class.getName();
    private TextView amountView, labelView, label1View, label2View, label3View, accountNameView, bankLinkView;
    private Button payButton;
    private ImageView cancelImage, accountImage;
    private String accountLabel = "Vers le compte", amount, accountNumber, bankName, bankMsisdn, transactionId, action, expiredPeriod, code, currency;
    /**
     * Filled from the commission argument; Bundle.getDouble yields 0.0 when the key is absent.
     */
    private Double commission = 0.0;
    /**
     * Selects the card branch instead of the phone-number branch in onCreateView and
     * showResultDialog.
     */
    private boolean isBankPay = false;

    private void bindViews(View view) {
        payButton = (Button) view.findViewById(R.id.proceedpaysend);
        labelView = (TextView) view.findViewById(R.id.tv_label);
        amountView = (TextView) view.findViewById(R.id.amount);
        label1View = (TextView) view.findViewById(R.id.tv_label1);
        label2View = (TextView) view.findViewById(R.id.tv_label2);
        label3View = (TextView) view.findViewById(R.id.tv_label3);
        accountNameView = (TextView) view.findViewById(R.id.compte_name);
        bankLinkView = (TextView) view.findViewById(R.id.tv_comptepasserel);
        accountImage = (ImageView) view.findViewById(R.id.img_compte);
        cancelImage = (ImageView) view.findViewById(R.id.img_cancel);
    }

    /**
     * Builds a non-cancelable feedback dialog from dialog_feedback. On success (failure 0) it
     * shows the amount with currency, the label "Retiré de" and a header made of a fixed prefix
     * plus the operator MobileMoneyOperator.detectOperator reports for the receiver. A nonzero
     * failure hides those three views and the success image, leaving only pesan. The btnSend
     * button dismisses the dialog.
     */
    private void showResultDialog(final String key, final String pesan, final int failure) {
        View dialog;
        ResultDialog.Builder paddu = new ResultDialog.Builder(getActivity())
                .gravity(DialogGravity.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .colorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onClick(ResultDialog dialog) {
                        super.onClick(dialog);
                        dialog.dismiss();
                    }
                });

        final ResultDialog modpad = paddu.build();
        dialog = modpad.getCustomView();
        modpad.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
        final TextView sendchat = (AppCompatTextView) dialog.findViewById(R.id.message);
        final TextView tvMoney = (TextView) dialog.findViewById(R.id.tvMoney);
        final TextView tvto = (TextView) dialog.findViewById(R.id.tvto);
        final TextView username = (TextView) dialog.findViewById(R.id.tv_userName);
        final ImageView successDialog = (ImageView) dialog.findViewById(R.id.success);
        Button btnpay = (Button) dialog.findViewById(R.id.btnSend);
        // For a card payment the phone number is replaced by the text "Carte Bancaire" before
        // operator detection.
        String receiverphone = accountNumber.replaceAll("\\+", "");
        if (isBankPay) {
            receiverphone = "Carte Bancaire";
        }

        String operatorName = MobileMoneyOperator.detectOperator(receiverphone);
        String usernameText = "PayLink --> " + operatorName;

        tvMoney.setText(amount + " " + currency);
        tvto.setText("Retiré de");
        username.setText(usernameText);
        if (failure != 0) {
            successDialog.setVisibility(View.GONE);
            tvMoney.setVisibility(View.GONE);
            tvto.setVisibility(View.GONE);
            username.setVisibility(View.GONE);
        }
        btnpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                modpad.dismiss();

            }
        });
        sendchat.setText(pesan);
        modpad.show();
    }

    /**
     * Sets the logo and label from the first two digits of the 9-digit local number sauf: 84, 85
     * or 80 pick the first operator, 81 or 82 the second, and 97, 99 or 98 the third. The tests
     * are independent and their prefixes do not overlap, so at most one applies. Any other prefix
     * leaves the layout's default image and text.
     */
    public void setOperatorLogo(String comptewhatsappMember, String sauf) {
        if (sauf.startsWith("84") || sauf.startsWith("85") || sauf.startsWith("80")) {
            accountImage.setImageResource(R.drawable.orangemoney372b);
            accountNameView.setText("Orange Money ( " + comptewhatsappMember + ")");
        }

        if (sauf.startsWith("81") || sauf.startsWith("82")) {
            accountImage.setImageResource(R.drawable.mpesalogo72b);
            accountNameView.setText("Mpesa ( " + comptewhatsappMember + ")");
        }

        if (sauf.startsWith("97") || sauf.startsWith("99") || sauf.startsWith("98")) {
            accountImage.setImageResource(R.drawable.airtelmonb72);
            accountNameView.setText("Airtel Money ( " + comptewhatsappMember + ")");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1986, started by the pay button, is handled. Result 1983 shows quicksuccess
        // as a success, while 1987 and 252 show quickpending and quickechec as failures. data must
        // be non-null in these branches.
        if (requestCode == 1986 && resultCode == 1983) {
            String info = data.getStringExtra("MESSAGE");
            String loghead = "Titre";
            showResultDialog("Titre", getString(R.string.quicksuccess), 0);
        } else if (requestCode == 1986 && resultCode == 1987) {
            // Needs a "-" in MESSAGE: without one, split yields a single element and split[1]
            // throws.
            String split[] = data.getStringExtra("MESSAGE").split("\\-");
            String titre = split[0].toString();
            String logdes = split[1].toString();
            showResultDialog("Titre", getString(R.string.quickpending), 1);
        } else if (requestCode == 1986 && resultCode == 252) {
            String loginfo = data.getStringExtra("MESSAGE");
            showResultDialog("Titre", getString(R.string.quickechec), 1);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheetretrait, container, false);
        bindViews(view);
        final String sender = UserSession.getPhoneNumber();
        // getArguments() must be non-null and carry these keys; getString returns null for a
        // missing key and getBoolean returns false.
        Bundle passedLData = getArguments();
        accountNumber = passedLData.getString("comptepasserel");
        bankName = passedLData.getString("bname");
        bankMsisdn = passedLData.getString("bmsisdn");
        transactionId = passedLData.getString("tid");
        action = passedLData.getString("action");
        currency = passedLData.getString("currency");
        amount = passedLData.getString("montant");
        isBankPay = passedLData.getBoolean("isbankpay");
        commission = passedLData.getDouble("commission");
        code = passedLData.getString("code");

        // Currency comes before the amount here: currency "X" and amount "10" give "X 10". The
        // result dialog uses the reverse order.
        amountView.setText(currency + " " + amount);

        if (isBankPay) {
            accountImage.setImageResource(R.drawable.visa_mastercard);
            accountNameView.setText("Carte Bancaire" + " ( " + "Apprêtez-la" + ")");
        } else {
            // The account number needs at least 12 characters after "+" is removed. Example:
            // "+243971234567" gives "971234567", whose prefix "97" selects the third logo in
            // setOperatorLogo.
            String sauf = accountNumber.replaceAll("\\+", "").substring(3, 12);
            setOperatorLogo(accountNumber, sauf);
        }


        Log.e(logTag, "Compte : " + accountNumber);

        payButton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Everything the PIN screen needs travels as extras,
                                             // with action sent under two keys. Starting the
                                             // activity from the fragment routes its result back
                                             // to this fragment's onActivityResult.
                                             Intent intent = new Intent(getContext(), CartPinAskActivity.class);
                                             intent.putExtra("amountpay", amount);
                                             intent.putExtra("currency", currency);
                                             intent.putExtra("bname", bankName);
                                             intent.putExtra("bmsisdn", bankMsisdn);
                                             intent.putExtra("amsisdn", sender);
                                             intent.putExtra("Comptepaiement", accountNumber);
                                             // Unlike showResultDialog, this detection uses the
                                             // account number even when isBankPay is true.
                                             intent.putExtra("accountselected", app.action.MobileMoneyOperator.detectOperator(accountNumber.replaceAll("\\+", "")));
                                             intent.putExtra("chatChild", "Normal");
                                             intent.putExtra("tid", transactionId);
                                             intent.putExtra("commission", commission);
                                             intent.putExtra("userOrGroupId", code);
                                             intent.putExtra("Quickaction", action);
                                             intent.putExtra("trcomments_nbre", action);
                                             intent.putExtra("expiredperiod", expiredPeriod);
                                             intent.putExtra("classe", "MoneyViewActivity");
                                             startActivityForResult(intent, 1986);
                                             Log.e(logTag, "Compte : " + accountNumber);
                                             Log.e(logTag, "currency : " + currency);
                                         }
                                     }

        );

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack of the activity's platform fragment manager, then dismisses
                // this sheet itself.
                getActivity().getFragmentManager().popBackStack();
                BankTransferSheet.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
