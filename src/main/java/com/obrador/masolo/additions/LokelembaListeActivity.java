/*
 * Shows the members of the group identified by the "likeid" extra and lets the signed-in user
 * either contribute to it or withdraw from it through SendMoneyActivity. onCreate reads the
 * extras, binds the adapter to the shared members list, shows a blocking progress dialog and
 * starts loadMembers. The response fills that list and derives amountDue from montantc and the
 * member count. A row tap reaches onMemberAction, which acts only on the user's own row and opens
 * the withdraw or contribute dialog. The payment outcome returns through onActivityResult under
 * request code 1986 and ends in a feedback dialog.
 */
package com.obrador.masolo.additions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.additions.ui.SendMoneyActivity;

import util.DateUtils;
import app.adapters2.MemberAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import store.DataManager;
import app.store.MessageFactory;
import app.store.ServiceLauncher;
import app.store.UserSession;
import constants.MessageTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.LikelembaMember;

import com.androidnetworking.AndroidNetworking;

import com.androidnetworking.common.Priority;

import com.androidnetworking.error.ANError;

import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import app.transactions.ListDividerDecoration;

/**
 * Implements OnMemberActionListener so that MemberAdapter, which receives this activity as its
 * listener, reports row taps back to onMemberAction.
 */
public class LokelembaListeActivity extends AppCompatActivity implements MemberAdapter.OnMemberActionListener {

    /**
     * Holds members.size() as a string after a load, and is parsed back to an int when the
     * expected total is computed.
     */
    private String memberCount;
    private String groupName;
    /**
     * Expected in "yyyy-MM-dd" form, because onCreate parses it with that pattern for the deadline
     * label.
     */
    private String dateLimite;
    /**
     * Per-member contribution as a decimal string. Every use parses it with Double.parseDouble and
     * truncates to int, so "2500.75" becomes 2500.
     */
    private String montantc;
    private String likeId;
    /**
     * Stays 0 until a load response has been processed, so a withdrawal started before then sends
     * "0" as the amount.
     */
    private int amountDue;
    /**
     * The same list instance is handed to MemberAdapter, so entries appended in onResponse show up
     * once the adapter is notified.
     */
    private List<LikelembaMember> members;
    private MemberAdapter adapter;
    private TextView errorMessageLabel;
    private TextView emptyMessageLabel;
    private RecyclerView recyclerView;
    private TextView totalLabel;
    private TextView totalLabels;
    private TextView withdrawButton;
    private TextView dateLimitLabel;
    private TextView totalPriceLabel;
    /**
     * Looked up with likeId used as the uid. Both payment dialogs read its group name for the
     * "bmsisdn" extra.
     */
    User user;
    /**
     * Shown in onCreate just before loadMembers runs. Both the success and the error callbacks
     * dismiss it.
     */
    private ProgressDialog loadingDialog;
    private String logTag = LokelembaListeActivity.class.getName();
    private String devises;
    private ProgressBar progressBar;

    /**
     * Must run after setContentView, since every lookup relies on the inflated layout. The
     * withdraw label shows placeholder text until onResponse replaces it with the amount due.
     */
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) findViewById(R.id.dataRecyclerView);
        emptyMessageLabel = (TextView) findViewById(R.id.emptyMessageLabel);
        errorMessageLabel = (TextView) findViewById(R.id.errorMessageLabel);
        dateLimitLabel = (TextView) findViewById(R.id.datelimit);
        totalLabel = (TextView) findViewById(R.id.totalLabel);
        totalLabels = (TextView) findViewById(R.id.totalLabels);
        totalPriceLabel = (TextView) findViewById(R.id.totalPriceLabel);
        withdrawButton = (TextView) findViewById(R.id.retirer);
        withdrawButton.setText("RETIRER");

    }


    /**
     * Issues a GET with the group id as the "id" query parameter and reads the body as a JSON
     * array. setTag(this) ties the request to this activity, so it can be cancelled by tag.
     */
    private void loadMembers(String id) {


        String url = "https://api.service.example:8543/api/app/likelembamembres?likemembrebyadmin";

        AndroidNetworking.get(url)
                .setTag(this)
                .addQueryParameter("id", id)
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        Log.d(logTag, " timeTakenInMillis : " + timeTakenInMillis);
                        Log.d(logTag, " bytesSent : " + bytesSent);
                        Log.d(logTag, " bytesReceived : " + bytesReceived);
                        Log.d(logTag, " isFromCache : " + isFromCache);
                    }
                })
                .getAsJSONArray(new JSONArrayRequestListener() {

                    @Override
                    public void onResponse(JSONArray array) {

                        // The dialog is dismissed before parsing starts, so it closes even if a
                        // malformed field aborts the loop.
                        loadingDialog.dismiss();
                        progressBar.setVisibility(View.GONE);

                        Log.d(logTag, "onResponse array : " + array.toString());
                        try {

                            // Members are appended in array order. If one object fails to parse,
                            // the members added before it stay in the list, and the count and
                            // total below are not updated.
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject obj = array.getJSONObject(i);

                                LikelembaMember member = new LikelembaMember();
                                // The server sends every field as a string, so numbers are parsed
                                // here. A non-numeric value throws NumberFormatException, which
                                // the handler below catches along with JSONException.
                                member.setId(Integer.parseInt(obj.getString("idm")));
                                member.setLikeId(obj.getString("likeid"));
                                member.setMaDate(obj.getString("madate"));
                                member.setMemberNumber(obj.getString("membrenumber"));
                                member.setContriCycle(Integer.parseInt(obj.getString("contricycle")));
                                member.setAttribut(obj.getString("attribut"));
                                member.setMontant(Double.parseDouble(obj.getString("montantm")));
                                member.setDevise(obj.getString("devisem"));
                                member.setNoms(obj.getString("noms"));
                                // The balance arrives as a decimal string and is truncated toward
                                // zero, so "120.9" is stored as 120.
                                member.setBalance((int) Double.parseDouble(obj.getString("balance")));
                                member.setPosition(Integer.parseInt(obj.getString("likposition")));

                                Log.e(logTag, obj.getString("likeid"));
                                Log.e(logTag, "ACCCCCCCOUNNNN " + obj.getString("attribut"));

                                members.add(member);

                                // The adapter is notified once per appended member rather than
                                // once after the loop. The final list shown is the same either
                                // way.
                                adapter.notifyDataSetChanged();
                            }
                            memberCount = "" + members.size();
                            totalLabel.setText(memberCount + " Membres");

                            // The expected total is every member's share minus one share. For
                            // example, montantc "5000" with 4 members gives d = 5000, monttotal =
                            // 20000 and amountDue = 15000.
                            int d = 0, monttotal = 0;
                            d = (int) Double.parseDouble(montantc);
                            monttotal = Integer.parseInt(memberCount) * d;
                            amountDue = monttotal - d;

                         totalLabels.setText("Montant attendu : ");
                            withdrawButton.setText(amountDue + " " + devises);
                            Log.d(logTag, "Count ITems " + members.size());

                        } catch (JSONException | NumberFormatException e) {
                            Log.d(logTag, "Bank Json Error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // An error code other than 0 means the server answered with an HTTP error
                    // status, whose body is logged. 0 means no HTTP response was received, so only
                    // the detail is logged.
                    @Override
                    public void onError(ANError anError) {

                        loadingDialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                        if (anError.getErrorCode() != 0) {
                            Log.d(logTag, "onError errorCode : " + anError.getErrorCode());
                            Log.d(logTag, "onError errorBody : " + anError.getErrorBody());
                            Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                        } else {

                            Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());

                        }

                    }
                });
    }


    /**
     * A success_check of 0 keeps the success image visible, and any other value hides it.
     * onMemberAction passes 1 for its refusal messages.
     */
    private void showSuccessDialog(String title, String message, int success_check) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                dialog.dismiss();
                            }
                        }
                )
                .build();

        View v = dialog.getCustomView();
        TextView main_message = (TextView) v.findViewById(R.id.message);
        ImageView success = (ImageView) v.findViewById(R.id.success);
        if (success_check != 0)
            success.setVisibility(View.GONE);
        main_message.setText(message);

        dialog.show();
    }

    /**
     * Asks for confirmation. On OK it sends the truncated montantc as the amount, with likeId
     * reused for the collect id, the target id and the comments field. Request code 1986 routes
     * the outcome to onActivityResult.
     */
    private void showCotiseDialog() {

        new AlertDialog.Builder(this)

                .setTitle(R.string.user_is_check1)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        int d = 0;
                        d = (int) Double.parseDouble(montantc);
                        String email, monMSISDN;

                        email = UserSession.getEmail();
                        monMSISDN = UserSession.getPhoneNumber();

                        Intent iq = new Intent(LokelembaListeActivity.this, SendMoneyActivity.class);
                        iq.putExtra("eamountpay", "" + d);
                        iq.putExtra("ecurrency", devises);
                        iq.putExtra("bname", groupName);
                        iq.putExtra("bmsisdn", user.getGroup().getGroupName());
                        iq.putExtra("amsisdn", monMSISDN);
                        iq.putExtra("groupcollectid", likeId);
                        iq.putExtra("email", email);
                        iq.putExtra("comptebox", "no");
                        iq.putExtra("chatChild", "Normal");
                        iq.putExtra("userOrGroupId", likeId);
                        iq.putExtra("Quickaction", "eLikelemba-cotise");
                        iq.putExtra("trcomments_nbre", likeId);
                        startActivityForResult(iq, 1986);

                    }
                })
                .setNegativeButton(R.string.cancel, null)

                .show();
    }

    /**
     * Mirrors showCotiseDialog but differs in four ways: it sends amountDue instead of one share,
     * strips '+' from the group name passed as "bmsisdn", adds "liste" = "oui" and uses a
     * different Quickaction value.
     */
    private void showWithdrawDialog() {

        new AlertDialog.Builder(this)

                .setTitle(R.string.user_is_check)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String monMSISDN;
                        monMSISDN = UserSession.getPhoneNumber();


                        Intent iw = new Intent(LokelembaListeActivity.this, SendMoneyActivity.class);
                        iw.putExtra("eamountpay", "" + amountDue);
                        iw.putExtra("ecurrency", devises);
                        iw.putExtra("bname", groupName);
                        iw.putExtra("bmsisdn", user.getGroup().getGroupName().replaceAll("\\+", ""));
                        iw.putExtra("amsisdn", monMSISDN);
                        iw.putExtra("groupcollectid", likeId);
                        iw.putExtra("email", UserSession.getEmail());
                        iw.putExtra("comptebox", "no");
                        iw.putExtra("chatChild", "Normal");
                        iw.putExtra("liste", "oui");
                        iw.putExtra("userOrGroupId", likeId);
                        iw.putExtra("Quickaction", "eLikelemba-retirer");
                        iw.putExtra("trcomments_nbre", likeId);
                        startActivityForResult(iw, 1986);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    /**
     * The dialog is not cancelable, and the btnSend button inside the custom layout closes it. A
     * success_image of 0 keeps the success image and any other value hides it.
     */
    private void showFeedbackDialog(String dialogtitle, String feedbackmessage, int success_image) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                dialog.dismiss();
                            }
                        }
                )
                .build();
        View v = dialog.getCustomView();

        AppCompatTextView main_message = (AppCompatTextView) v.findViewById(R.id.message);
        TextView tvMoney = (TextView) v.findViewById(R.id.tvMoney);
        TextView tvTo = (TextView) v.findViewById(R.id.tvto);
        TextView tvUserName = (TextView) v.findViewById(R.id.tv_userName);
        ImageView success = (ImageView) v.findViewById(R.id.success);
        Button btn = (Button) v.findViewById(R.id.btnSend);


        if (success_image != 0)
            success.setVisibility(View.GONE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vi) {
                dialog.dismiss();
            }
        });
        main_message.setText(feedbackmessage);
        dialog.show();
    }

    /**
     * Only acts on the row whose member number equals the session phone number with every '+'
     * removed. Taps on other rows do nothing.
     */
    @Override
    public void onMemberAction(LikelembaMember member) {

        Log.e(logTag, "ça donne  "+member.getMemberNumber()+" vs "+UserSession.getPhoneNumber().replaceAll("\\+", "")+" vs "+member.getAttribut()+" dt "+member.getMaDate());
        // The member date is parsed and reformatted with the same pattern, which turns a leniently
        // parsed value into zero-padded yyyy-MM-dd before the comparison.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sourceFormat.parse(member.getMaDate());

            sourceFormat.applyPattern("yyyy-MM-dd");
            String newDateString = sourceFormat.format(date);
            Log.e(logTag, "daattt newDateString " + newDateString);


                if (member.getMemberNumber().equals(UserSession.getPhoneNumber().replaceAll("\\+", ""))) {
                    // DateUtils.getCurrentDate must start in yyyy-MM-dd form, since it is parsed
                    // with this pattern. A mismatch throws ParseException, which is only logged.
                    Date date_now = sourceFormat.parse(DateUtils.getCurrentDate());
                    Date date_Madate = sourceFormat.parse(newDateString);
                    Log.e(logTag, "date_now vs Madate " + DateUtils.getCurrentDate() + " vs " + newDateString);

                    // An attribut of "1" leads to the withdraw path. compareTo returns a positive
                    // value only when today is strictly after the member date, so withdrawing on
                    // that date itself is refused.
                    if (member.getAttribut().equals("1")) {
                        int res=date_now.compareTo(date_Madate);
                        if (res > 0) {
                            showWithdrawDialog();

                        } else {
                            showSuccessDialog("Echec ", "Vous ne pouvez retirer qu'à la fin du cycle !", 1);
                        }

                    } else {
                        // Any positive montant counts as already contributed for this cycle. Zero
                        // or a negative value opens the contribute dialog.
                        if (member.getMontant() > 0) {
                            showSuccessDialog("Echec ", "Vous avez déjà cotisé à ce likelemba pour ce cycle en cours !", 1);
                        } else {

                            showCotiseDialog();
                        }

                    }

                }





        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(logTag, "ParseException  " + e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1983 means success, 1987 pending and 252 failure. Any other result, or a
        // different request code, is ignored. data is dereferenced on all three paths, so those
        // results must carry an Intent.
        if (requestCode == 1986 && resultCode == 1983) {
            String message = data.getStringExtra("MESSAGE");

            // On success the returned text is wrapped in a SENT_MONEY message for this group's
            // user. Its message and chat ids are then passed to ServiceLauncher for sending.
            Message txt_message_success = new MessageFactory.MessageBuilder(user,
                    MessageTypes.SENT_MONEY,
                    "money_tag")
                    .withContent(message)
                    .build();

            ServiceLauncher.sendNetworkRequest(this, txt_message_success.getMessageId(), txt_message_success.getChatId());

            showFeedbackDialog("Titre", getString(R.string.quicksuccess), 0);

        } else if (requestCode == 1986 && resultCode == 1987) {

            String message = data.getStringExtra("MESSAGE");

            // The pending text is expected in "orderId-status" form. A MESSAGE without '-' leaves
            // the split with a single element, and result[1] then throws.
            String[] result = message.split("\\-");
            String orderId = result[0].toString();
            String orderStatus = result[1].toString();

            showFeedbackDialog("Titre", getString(R.string.quickpending), 1);

        } else if (requestCode == 1986 && resultCode == 252) {


            String message = data.getStringExtra("MESSAGE");
            showFeedbackDialog("Titre", getString(R.string.quickechec), 1);

        }
    }

    /**
     * Call order matters here. The views are bound first, the list and adapter must exist before
     * loadMembers appends to them, and the loading dialog is shown before the request whose
     * callbacks dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokelemba_liste);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();

        Bundle extras = getIntent().getExtras();
        // Without extras the method returns after binding the views. No list, adapter or request
        // is set up, and the screen stays empty.
        if (extras == null) {
            return;
        }


        likeId = extras.getString("likeid");

        montantc = extras.getString("montantc");
        dateLimite = extras.getString("datelimite");
        devises = extras.getString("devises");
        groupName = extras.getString("noms");
        getSupportActionBar().setTitle(groupName + " - Les Membres");


        // The group's id serves as the uid for the user lookup, and that record supplies the group
        // name sent with payments.
        user = DataManager.getInstance().findUserByUid(likeId);

        Log.e(logTag, montantc + " " + devises);
        String emailUser = "", MSISDN = "";

        MSISDN = UserSession.getPhoneNumber();
        emailUser = UserSession.getUserEmail();

        members = new ArrayList<>();
        adapter = new MemberAdapter(this, members, this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, 36));
        recyclerView.setAdapter(adapter);

        loadingDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);
        loadingDialog.setMessage("Chargement en cours. Veuillez patienter. ... ");
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadMembers(likeId);
        Log.e(logTag, montantc);
        totalPriceLabel.setText(montantc + " " + devises);

        // The deadline is converted from "yyyy-MM-dd" to "dd MMM, yyyy" in the default locale. If
        // parsing fails, the label keeps its layout text.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sourceFormat.parse(dateLimite);

            sourceFormat.applyPattern("dd MMM, yyyy");
            String newDateString = sourceFormat.format(date);
            dateLimitLabel.setText("Jusque le " + newDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(logTag, "ParseException  " + e.getMessage());
        }
    }


    /**
     * The action-bar up arrow closes the activity. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                finish();
                return true;
        }
    }

    /**
     * Back simply finishes this activity, the same as the up arrow.
     */
    @Override
    public void onBackPressed() {

        finish();
        return;
    }

    /**
     * Inflates the menu and returns true so that it is shown. Selections are handled by
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mainbx, menu);
        return true;
    }

}
