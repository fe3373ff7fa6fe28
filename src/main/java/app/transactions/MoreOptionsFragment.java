/*
 * Shows a menu of four rows (transactions, settings, deposit and add bank) and turns each tap into
 * an activity launch. onCreateView inflates the layout and caches the user's phone number and
 * country code from UserSession. bindViews then sets this fragment as the click listener of every
 * row. onClick picks one target per row: transactions and settings always open their screen, while
 * deposit and add bank pass through checks on network state and session values and may build no
 * intent at all. A non-null intent is started at the end of onClick, and the add-bank path can
 * instead open a dialog that offers the deposit screen.
 */
package app.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.settings.SettingsActivity;
import com.obrador.masolo.additions.AddWalletBalanceActivityb;
import com.obrador.masolo.additions.ui.DepositActivity;
import com.obrador.masolo.additions.ui.TransactionsActivity;
import com.obrador.masolo.additions.ui.buckzy.BankPlaidActivity;

import app.action.AppUtils;
import app.dialog.CustomAlertDialog;
import app.store.NetworkUtils;
import app.store.UserSession;

public class MoreOptionsFragment extends Fragment implements View.OnClickListener{
    private LinearLayout transactionsLayout, settingsLayout, depositLayout, addBankLayout;
    private TextView depositText;
    private String tag = MoreOptionsFragment.class.getName();
    private String firstArgument;
    private String secondArgument;
    private String phoneNumber, countryCode;
    public MoreOptionsFragment() {
        // Constructeur par d√©faut requis
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_more_options, container, false);
        // Read once per view creation. The add-bank branch later compares this cached countryCode,
        // while the other checks ask UserSession again on each tap.
        phoneNumber = UserSession.getPhoneNumber();
        countryCode = UserSession.getCountryCode();
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        transactionsLayout = root.findViewById(R.id.transc);
        settingsLayout = root.findViewById(R.id.paramters);
        depositLayout = root.findViewById(R.id.depot);
        depositText = root.findViewById(R.id.depotex);
        depositText.setText(getString(R.string.cashin, ""));
        addBankLayout = root.findViewById(R.id.ajoutpasserel);
        // All four rows share one listener; onClick tells them apart by view id.
        depositLayout.setOnClickListener(this);
        addBankLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        transactionsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null when a branch decides not to navigate, so the launch block at the end is
        // skipped and the tap has no visible effect.
        Intent intent = null;
        switch (view.getId()){
            case R.id.transc:
               intent = new Intent(getActivity(),
                        TransactionsActivity.class);
                // setFlags replaces the whole flag set, so after the next line only
                // FLAG_ACTIVITY_CLEAR_TOP is set; the same pair appears in every branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Every launched intent carries an action extra: depot for these screens, bank for
                // the bank-linking screen.
                intent.putExtra("action", "depot");
                break;
            case R.id.paramters:
                intent = new Intent(getActivity(),
                        SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("action", "depot");
                break;
            case R.id.depot:
                // Offline taps do nothing. If the identity flag is 1, the user must also have
                // verification status yes, or no intent is built. Country gates then decide:
                // primary country not in list A opens AddWalletBalanceActivityb, primary in A with
                // secondary in B also opens it, and primary in A with secondary outside B opens
                // DepositActivity. Example: flag 1, status yes, primary in A, secondary outside B
                // leads to DepositActivity.
                if (NetworkUtils.isOnline(getActivity())) {
                    if (UserSession.getValue("isPiecesIdentiteOk").equals("1")) {
                        if (UserSession.getVerificationStatus().equals("yes")) {
                            if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getSecondaryCountryCode())) {
                                    intent = new Intent(getActivity(),
                                            AddWalletBalanceActivityb.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("action", "depot");
                                } else {
                                    Log.e(tag, "Compte pass 3 : ");
                                    intent = new Intent(getActivity(),
                                            DepositActivity.class);
                                    intent.putExtra("action", "depot");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            } else {
                                intent = new Intent(getActivity(),
                                        AddWalletBalanceActivityb.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("action", "depot");
                            }
                        }
                    }else {
                        // The same country routing as the verified branch, reached when the
                        // identity flag is not 1 and run without any verification check.
                        if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                            if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getSecondaryCountryCode())) {
                                intent = new Intent(getActivity(),
                                        AddWalletBalanceActivityb.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("action", "depot");
                            } else {
                                Log.e(tag, "Compte pass 3 : ");
                                intent = new Intent(getActivity(),
                                        DepositActivity.class);
                                intent.putExtra("action", "depot");
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        } else {
                            intent = new Intent(getActivity(),
                                    AddWalletBalanceActivityb.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("action", "depot");
                        }
                    }
                }
                break;
            case R.id.ajoutpasserel:
                // Acts only when online, when the identity flag is 1 with status yes or the flag
                // is not 1, when the primary country is in list A and when the secondary country
                // is not in list B. Every other combination leaves intent null. In that case a
                // cached country code of US opens BankPlaidActivity; any other code shows the
                // not-allowed dialog instead.
                if (NetworkUtils.isOnline(getActivity())) {
                    if (UserSession.getValue("isPiecesIdentiteOk").equals("1")) {
                        if (UserSession.getVerificationStatus().equals("yes")) {
                            if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                if (!UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getSecondaryCountryCode())) {
                                    // Compares the countryCode cached in onCreateView, not a fresh
                                    // UserSession read.
                                    if (countryCode.equals("US")) {
                                        intent = new Intent(getActivity(),
                                                BankPlaidActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("action", "bank");
                                    } else {
                                        // No intent is set here, so the dialog is the only outcome
                                        // of this tap.
                                        showCountryNotAllowedDialog();
                                    }
                                }
                            }
                        }
                    } else {
                        if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                            if (!UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getSecondaryCountryCode())) {
                                if (countryCode.equals("US")) {
                                    intent = new Intent(getActivity(),
                                            BankPlaidActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("action", "bank");
                                } else {
                                    showCountryNotAllowedDialog();
                                }
                            }
                        }
                    }
                }
                break;
        }

        // Launch failures, such as an activity that cannot be resolved, are caught and reported
        // with a short error toast instead of ending the app.
        if(intent != null){
            try{
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(getActivity(),
                        R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the message from the app name and AppUtils' display name for the cached countryCode.
     * The positive button opens DepositActivity with the depot action, and the negative button
     * runs no code.
     */
    private void showCountryNotAllowedDialog() {
        CustomAlertDialog.with(getActivity())
                .setTitle(getString(R.string.alertetitr))
                .setMessage(getString(R.string.quicknotallowedcountry, getString(R.string.app_name), AppUtils.countryNameForCode(countryCode)))
                .setIcon(R.drawable.ic_baseline_account_balance_wallet_24)
                .setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.fund))
                .setListener(new CustomAlertDialog.Listener() {
                    @Override
                    public void onPositiveClick() {
                        Log.e(tag, "Compte pass 3 : ");
                        Intent intent = new Intent(getActivity(),
                                DepositActivity.class);
                        intent.putExtra("action", "depot");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                })
                .show();
    }
}
