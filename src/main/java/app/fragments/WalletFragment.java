/*
 * Builds a wallet menu screen. onCreateView inflates the layout and calls bindViews to look up the
 * views. It registers this fragment as click listener on most of them, then calls
 * updateServiceVisibility to hide entries switched off in UserSession preferences. onClick checks
 * connectivity, maps the clicked view id to an activity intent with extras and starts it.
 * onActivityResult treats request code 1 as a contact pick: it collects the contact's phone
 * numbers and emails and opens SendMoneyActivity, directly for one number or through a choice
 * dialog for several. showSuccessDialog is the shared dialog for offline and unavailable cases.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.settings.SettingsActivity;
import com.obrador.masolo.additions.ActivityQRCode;
import com.obrador.masolo.additions.AddWalletBalanceActivityRetrait;
import com.obrador.masolo.additions.AddWalletBalanceActivityRetraitCode;
import com.obrador.masolo.additions.DonsActivity;
import com.obrador.masolo.additions.LokelembaActivity;
import com.obrador.masolo.additions.PayerListActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.additions.ui.ScanpayActivity;
import com.obrador.masolo.additions.ui.ServicePaymentActivity;
import com.obrador.masolo.additions.ui.StatistiquesActivity;
import com.obrador.masolo.additions.ui.TransactionsActivity;
import com.obrador.masolo.shopping.activities.BoutiqueActivity;

import java.util.ArrayList;
import java.util.List;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

/**
 * The view fields are null until bindViews runs from onCreateView, so updateServiceVisibility and
 * the click handling depend on that call having happened.
 */
public class WalletFragment extends Fragment implements View.OnClickListener {
    private String tag = WalletFragment.class.getName();
    private LinearLayout sendMoneyLayout, requestMoneyLayout, statsLayout, settingsLayout,paymentServicesLayout,paymentServicesAltLayout;
    private LinearLayout donLayout, ristourneLayout, ajoutPasserelLayout, retraitLayout, depotLayout,myQrCodeLayout,privacyLayout,payerLayout;
    private ImageView addAccountImage, depotAccountImage, retraitAccountImage,payerImage,myQrCodeImage,privacyImage,donImage,ristourneImage,retraitTidImage;
    private TextView sendMoneyText, requestMoneyText,depotText, ristourneNonText;
    private String firstArgument;
    private String secondArgument;
    /**
     * Cached copies of service preferences, refreshed from UserSession each time
     * updateServiceVisibility runs.
     */
    private String ristourneValue,savingsValue,payRapValue;


    /**
     * Field names do not always match the ids they are bound to. For example, retraitLayout uses
     * R.id.retraitAccountp and retraitAccountImage uses R.id.retraitAccountpi. onClick switches on
     * ids, so changing which id a field binds to changes the case that handles its clicks.
     */
    private void bindViews( View v) {
        addAccountImage = (ImageView) v.findViewById(R.id.addAccountp);
        depotAccountImage = (ImageView) v.findViewById(R.id.depotAccountp);
        ajoutPasserelLayout = (LinearLayout) v.findViewById(R.id.ajoutpasserel);
        depotLayout = (LinearLayout) v.findViewById(R.id.depot);
        depotText = (TextView) v.findViewById(R.id.depotex);
        retraitAccountImage = (ImageView) v.findViewById(R.id.retraitAccountpi);
        retraitLayout = (LinearLayout) v.findViewById(R.id.retraitAccountp);
        payerLayout = (LinearLayout) v.findViewById(R.id.payerlyt);
        payerImage = (ImageView) v.findViewById(R.id.payerbtn);
        myQrCodeLayout = (LinearLayout) v.findViewById(R.id.myqrcodelyt);
        myQrCodeImage = (ImageView) v.findViewById(R.id.myqrcode);
        privacyLayout = (LinearLayout) v.findViewById(R.id.privacylyt);
        privacyImage = (ImageView) v.findViewById(R.id.privacybtn);
        donLayout = (LinearLayout) v.findViewById(R.id.donlyt);
        donImage = (ImageView) v.findViewById(R.id.donbtn);
        ristourneLayout = (LinearLayout) v.findViewById(R.id.ristournelyt);
        ristourneImage = (ImageView) v.findViewById(R.id.ristournebtn);
        ristourneNonText = (TextView) v.findViewById(R.id.ristournenon);
        // The label defaults to the ristournelibanda string and switches to the ristourne string
        // only when the upper-cased country code is "CD", so "cd" also matches. The withdrawal
        // checks in onClick compare with "CD" without upper-casing.
        ristourneNonText.setText(getString(R.string.ristournelibanda));
        if (UserSession.getCountryCode().toUpperCase().equals("CD")) {
            ristourneNonText.setText(getString(R.string.ristourne));
        }
        sendMoneyLayout = (LinearLayout) v.findViewById(R.id.sendMoneyl);
        requestMoneyLayout = (LinearLayout) v.findViewById(R.id.reqMoneyl);
        sendMoneyText = (TextView) v.findViewById(R.id.sendMoneyltxt);
        requestMoneyText = (TextView) v.findViewById(R.id.reqMoneyltxt);
        retraitTidImage = (ImageView) v.findViewById(R.id.retraitAccountpiTid);
        paymentServicesLayout = (LinearLayout) v.findViewById(R.id.paymentservices);
        paymentServicesAltLayout = (LinearLayout) v.findViewById(R.id.paymentservicesa);
        statsLayout = (LinearLayout) v.findViewById(R.id.statsly);
        settingsLayout = (LinearLayout) v.findViewById(R.id.paramters);
    }


    /**
     * Builds a dialog that cannot be cancelled and uses the success_dialog custom view; only its
     * OK button closes it. Any nonzero hideImage hides the success image, and every caller here
     * passes 1 for warning messages.
     */
    private void showSuccessDialog(String title, String message, int hideImage) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                }).build();

        // The custom view exists only after build(), so the message and image visibility are set
        // between build() and show().
        View dialogView = dialog.getCustomView();
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.success);

        if (hideImage != 0 ) {
            imageView.setVisibility(View.GONE);
        }
        messageTextView.setText(message);
        dialog.show();
    }

    /**
     * Only hides entries and never makes them visible again. A preference equal to exactly "0"
     * hides its entry; any other value leaves the layout as inflated. Calling it again after a
     * preference returns to "1" does not restore a hidden view.
     */
    public void updateServiceVisibility() {
        // ************* ENABLE SERVICES  *****************
        ristourneValue = UserSession.getPreference("ristourne");
        savingsValue = UserSession.getPreference("epargne");
        payRapValue = UserSession.getPreference("paierap");
        // Only paymentServicesLayout is hidden; paymentServicesAltLayout stays visible and onClick
        // sends it to the same ServicePaymentActivity.
        if (UserSession.getPreference("servicepaiementUI").equals("0")){ paymentServicesLayout.setVisibility(LinearLayout.GONE); }
        if (ristourneValue.equals("0")) { ristourneLayout.setVisibility(LinearLayout.GONE); }
        if (savingsValue.equals("0")) {}
        // "paierap" controls the privacy entry, which onClick opens as ActivityQRCode with action
        // "payrap".
        if (payRapValue.equals("0")) {privacyLayout.setVisibility(LinearLayout.GONE); }

        // When the wallet is disabled, both the deposit and withdrawal layouts are hidden
        // together.
        if (UserSession.getPreference("isWalletEnabled").equals("0")) {
            depotLayout.setVisibility(LinearLayout.GONE);
            retraitLayout.setVisibility(LinearLayout.GONE);
        }
        // ************* ENABLE SERVICES  *****************
    }



    // Contact List
    @Override
    @SuppressLint("Range")
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; every other result is just logged.
        super.onActivityResult(reqCode, resultCode, data);
        Log.e(tag, "requestCode " + reqCode + " and resultCode : " + resultCode);
        List<String> list = new ArrayList<>();
        List<String> phoneList = new ArrayList<>();
        List<String> emailList = new ArrayList<>();
        if (reqCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                ContentResolver cr = getActivity().getContentResolver();
                String Name = "";
                // The picked contact's URI yields one row, whose _ID and DISPLAY_NAME drive the
                // phone and email lookups. The lookups run only when HAS_PHONE_NUMBER is above
                // zero, so a contact without a number leaves both lists empty and nothing is
                // launched.
                Cursor c = cr.query(contactData, null, null, null, null);
                if (c.getCount() > 0) {
                    if (c.moveToNext()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        Name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Log.e(tag, "Names " + Name);
                        if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            Cursor pCur = getActivity().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);
                            while (pCur.moveToNext()) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Spaces are removed before duplicate removal, so "081 234 5678"
                                // and "0812345678" count as the same number.
                                phoneNo = phoneNo.replaceAll(" ", "");
                                phoneList.add(phoneNo);
                                Log.e(tag, "Numbers " + phoneNo);
                            }
                            pCur.close();
                            Cursor emailCur = getActivity().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{String.valueOf(id)}, null);
                            while (emailCur.moveToNext()) {
                                String emailStr = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                emailStr = emailStr.replaceAll(" ", "");
                                emailList.add(emailStr);
                                Log.e(tag, "Emails " + emailStr);
                            }
                            emailCur.close();
                        }
                    }
                }
                c.close();
                ///// Remove duplicates
                List<String> phoneLists = AppUtils.removeDuplicates(phoneList);
                final String[] items = phoneLists.toArray(new String[phoneLists.size()]);
                // The target array is sized from phoneList, and toArray fills the slots past the
                // emails with null. With two numbers and no email, itemsEmail is {null, null}, so
                // the "email" extra sent is null.
                final String[] itemsEmail = emailList.toArray(new String[phoneList.size()]);
                // A one-element array lets the anonymous click listener below assign the chosen
                // number.
                final String[] fingal = {""};
                // With several numbers, a single-choice dialog titled with the contact's name
                // opens with index 1 preselected. Tapping any row launches at once and closes the
                // dialog, so there is no confirm button.
                if (items.length > 1) {
                    // Copied to a final local so the anonymous listener can read the contact name.
                    final String finalName = Name;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(finalName);
                    Log.e("Item length->", " " + items.length);
                    builder.setSingleChoiceItems(items,1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("selected RadioButton->", which + " " + items[which]);
                            fingal[0] = "" + items[which];
                            Log.e("Item valeu items[0] ->", " " + items[0]);
                            Log.e("Item itemsEmail[0] ->", " " + itemsEmail[0]);
                            // This path sends UserSession.getMsisdn() as "amsisdn", while the
                            // single-number path below sends getPaymentAccount().
                            String phanyMsisdn = UserSession.getMsisdn();
                            // The chosen number is formatted with AppUtils.formatPhone for the
                            // user's country code and used as both "bmsisdn" and "groupcollectid".
                            String bmsisdnx = AppUtils.formatPhone(getActivity(), UserSession.getCountryCode(), items[which]);
                            Intent intent = new Intent(getActivity(), SendMoneyActivity.class);
                            intent.putExtra("bname", finalName);
                            intent.putExtra("bmsisdn", bmsisdnx);
                            intent.putExtra("amsisdn", phanyMsisdn);
                            intent.putExtra("groupcollectid", bmsisdnx);
                            intent.putExtra("email", itemsEmail[0]);
                            intent.putExtra("comptebox", "no");
                            intent.putExtra("chatChild",  "Normal");
                            intent.putExtra("userOrGroupId", "Transfert");
                            intent.putExtra("Quickaction", "Transfert");
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = builder.create();
                    // Touches outside do not dismiss the dialog. Back can still cancel it, and
                    // then nothing is launched.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else if (items.length == 1) {
                    // A single number skips the dialog and launches SendMoneyActivity straight
                    // away.
                    fingal[0] = "" + items[0];
                    Log.e("Item valeu->", " " + items[0]);
                    Log.e("Item valeu items[0] ->", " " + items[0]);
                    String phanyMsisdn = UserSession.getPaymentAccount();
                    String bmsisdnx = AppUtils.formatPhone(getActivity(), UserSession.getCountryCode(), items[0]);
                    Intent intent = new Intent(getActivity(), SendMoneyActivity.class);
                    intent.putExtra("bname", Name);
                    intent.putExtra("bmsisdn", bmsisdnx);
                    intent.putExtra("amsisdn", phanyMsisdn);
                    intent.putExtra("groupcollectid", bmsisdnx);
                    intent.putExtra("email", itemsEmail[0]);
                    intent.putExtra("comptebox", "no");
                    intent.putExtra("chatChild",  "Normal");
                    intent.putExtra("userOrGroupId", "Transfert");
                    intent.putExtra("Quickaction", "Transfert");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        String phanyMsisdn = UserSession.getMsisdn();
        // This outer check covers every case. When offline, no case runs and the no-connection
        // dialog is shown instead.
        if (NetworkUtils.isOnline(getActivity())) {
            Intent intent = null;
            // Cases that show a dialog, or that start their activity themselves such as ristourne
            // and sendMoney, leave intent null and skip the launch below. Registered ids without a
            // case, such as sendMoneyltxt or reqMoneyltxt, also leave intent null, so the click
            // does nothing.
            switch (v.getId()) {
                // The depot layout and its image both open ScanpayActivity with action
                // "retraitcode".
                case R.id.depot:
                    if(NetworkUtils.isOnline(getActivity())){
                        intent = new Intent(getActivity(), ScanpayActivity.class);
                        intent.putExtra("action", "retraitcode");
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.no_internet_connection1),1);
                    }
                    break;
                case R.id.depotAccountp:
                    Log.e(tag, "OKDDDDDDDDDDDDDDDDDDDdd");
                    if(NetworkUtils.isOnline(getActivity())){
                        intent = new Intent(getActivity(), ScanpayActivity.class);
                        intent.putExtra("action", "retraitcode");
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.no_internet_connection1),1);
                    }
                    break;
                case R.id.donlyt:
                    intent = new Intent(getActivity(), TransactionsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // setFlags replaces the whole flag set, so after these two calls only
                    // FLAG_ACTIVITY_CLEAR_TOP remains. Cases such as privacylyt combine both flags
                    // with | instead.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("action", "depot");
                    break;
                case R.id.privacylyt:
                    intent = new Intent(getActivity(), ActivityQRCode.class);
                    intent.putExtra("action", "payrap");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case R.id.myqrcodelyt:
                    intent = new Intent(getActivity(), ActivityQRCode.class);
                    intent.putExtra("action", "qrcode");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case R.id.payerlyt:
                    if(NetworkUtils.isOnline(getActivity())){
                        intent = new Intent(getActivity(), PayerListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.no_internet_connection1),1);
                    }
                    break;
                case R.id.payerbtn:
                    if(NetworkUtils.isOnline(getActivity())){
                        intent = new Intent(getActivity(), PayerListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.no_internet_connection1),1);
                    }
                    break;
                // Withdrawal opens only when the country code equals "CD" exactly. Any other code
                // shows the nondispo dialog and leaves intent null.
                case R.id.retraitAccountp:
                    if(NetworkUtils.isOnline(getActivity())){
                        if (UserSession.getCountryCode().equals("CD")) {
                            intent = new Intent(getActivity(), AddWalletBalanceActivityRetrait.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("action", "retrait");
                        }else {
                            showSuccessDialog(getString(R.string.alertetitr),getString(R.string.nondispo),1);
                        }
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.no_internet_connection1),1);
                    }
                    break;
                case R.id.retraitAccountpi:
                    if(NetworkUtils.isOnline(getActivity())){
                        if (UserSession.getCountryCode().equals("CD")) {
                            intent = new Intent(getActivity(), AddWalletBalanceActivityRetrait.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("action", "retrait");
                        }else {
                            showSuccessDialog(getString(R.string.alertetitr),getString(R.string.nondispo),1);
                        }
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.no_internet_connection1),1);
                    }
                    break;
                // Opens AddWalletBalanceActivityRetraitCode under the same exact "CD" rule as the
                // other withdrawal ids.
                case R.id.retraitAccountpiTid:
                    if (UserSession.getCountryCode().equals("CD")) {
                        intent = new Intent(getActivity(), AddWalletBalanceActivityRetraitCode.class);
                        intent.putExtra("action", "retraitcode");
                    }else {
                        showSuccessDialog(getString(R.string.alertetitr),getString(R.string.nondispo),1);
                    }
                    break;
                case R.id.ristournebtn:
                case R.id.ristournelyt:
                    // Started directly rather than through intent, so a launch failure here is not
                    // caught by the try block below.
                    startActivity(new Intent(getActivity(), LokelembaActivity.class));
                    break;
                case R.id.paramters:
                    intent = new Intent(getActivity(), SettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("action", "depot");
                    break;
                case R.id.paymentservices:
                case R.id.paymentservicesa:
                    intent = new Intent(getActivity(), ServicePaymentActivity.class);
                    intent.putExtra("action", "payservices");
                    break;
                case R.id.sendMoney:
                case R.id.sendMoneyl:
                    // Both send-money ids open BoutiqueActivity directly, which also bypasses the
                    // try block below.
                    startActivity(new Intent(getActivity(), BoutiqueActivity.class));
                    break;
                case R.id.reqMoney:
                case R.id.reqMoneyl:
                    // Both request-money ids open DonsActivity with action "retrait".
                    intent = new Intent(getActivity(), DonsActivity.class);
                    intent.putExtra("action", "retrait");
                    break;
                case R.id.statsly:
                    intent = new Intent(getActivity(), StatistiquesActivity.class);
                    intent.putExtra("action", "payservices");
                    break;

            }

            if (intent != null) {
                // Any exception from starting the chosen activity, such as
                // ActivityNotFoundException, is caught and shown as an error toast instead of
                // crashing the fragment.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } else {
            showSuccessDialog(getString(R.string.alertetitr), getString(R.string.no_internet_connection1), 1);
        }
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
        View rootView = inflater.inflate(R.layout.fragment_monargentx, container, false);

        // Must run before the listener calls and updateServiceVisibility, which all dereference
        // the bound fields.
        bindViews(rootView);
        addAccountImage.setOnClickListener(this);
        depotAccountImage.setOnClickListener(this);
        depotLayout.setOnClickListener(this);
        ajoutPasserelLayout.setOnClickListener(this);
        retraitAccountImage.setOnClickListener(this);
        retraitLayout.setOnClickListener(this);
        payerLayout.setOnClickListener(this);
        payerImage.setOnClickListener(this);
        myQrCodeImage.setOnClickListener(this);
        myQrCodeLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        privacyImage.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        sendMoneyLayout.setOnClickListener(this);
        requestMoneyLayout.setOnClickListener(this);
        sendMoneyText.setOnClickListener(this);
        requestMoneyText.setOnClickListener(this);
        ristourneLayout.setOnClickListener(this);
        ristourneImage.setOnClickListener(this);
        donImage.setOnClickListener(this);
        donLayout.setOnClickListener(this);
        retraitTidImage.setOnClickListener(this);
        paymentServicesLayout.setOnClickListener(this);
        paymentServicesAltLayout.setOnClickListener(this);
        statsLayout.setOnClickListener(this);

        // Services
        updateServiceVisibility();
        String nCompte = UserSession.getMsisdn();
        nCompte = nCompte.replaceAll("\\+", "");
        // After "+" is removed, a number starting with "243" keeps characters 3 to 11, so
        // "243812345678" becomes "812345678". This requires at least 12 characters, or substring
        // throws StringIndexOutOfBoundsException.
        if (nCompte.replaceAll("\\+", "").startsWith("243")) {
            nCompte = nCompte.replaceAll("\\+", "").substring(3, 12);
        }
        Log.e(tag, "pesa prenom yango x " + UserSession.getUserName());
        return rootView;
    }

}
