/*
 * Shows the signed-in user's members and two bonus totals, and starts a withdrawal of either
 * total. onCreate derives a per-user base URL from the session phone number and binds the views
 * and the shared members list to MemberAdapter. It then queues two independent Volley requests
 * through MyApp, whose callbacks write into the totals and the list. Each withdraw image opens an
 * amount dialog; accepted input launches CartPinAskActivity for result with request code 1986, and
 * the two images differ only in currency. onActivityResult turns the returned result code into a
 * success, pending or failure dialog.
 */
package com.obrador.masolo.additions.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Member;
import app.store.UserSession;
import app.transactions.InsetDividerDecoration;
import app.transactions.MemberAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.utils.MyApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's members and bonus balances and lets the user withdraw
 * the CDF or USD balance.
 */
public class RxListMemberActivity extends AppCompatActivity {
    private RecyclerView rxRecyclerView;
    private MemberAdapter membersAdapter;
    public ProgressBar progressBar;
    /**
     * Backing list owned here and handed to MemberAdapter by reference. loadMembers appends to it
     * and then notifies the adapter, so it must exist before any request is queued.
     */
    private List<Member> members;
    private MoneyTextView usdTotal;
    private MoneyTextView cdfTotal;
    private CircleImageView usdWithdrawImage;
    private CircleImageView cdfWithdrawImage;
    /**
     * Holds the last result dialog; each handled result in onActivityResult builds a new one and
     * overwrites this reference.
     */
    Dialog responseDialog;

    /**
     * Activity context kept for the anonymous click listeners, where this refers to the listener
     * rather than the activity.
     */
    final Context context = this;

    private String logTag = RxListMemberActivity.class.getName();


    /**
     * Requests the bonus balances from the server and shows them.
     * @param loadUrlBalances the url of the balances
     */
    private void loadBalance(String loadUrlBalances) {
        // Volley parses the body as a JSON array. A body that is not an array goes to the error
        // listener, which only logs.
        JsonArrayRequest bankReq = new JsonArrayRequest(loadUrlBalances,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray responseJson) {
                        // On a null array nothing is shown and the totals keep their previous
                        // values, 0 after onCreate.
                        if (responseJson == null) {
                            return;
                        }
                        Log.e(logTag, responseJson.toString());
                        try {
                            // Each element overwrites both totals, so with several elements the
                            // last one wins: for [{usd 5}, {usd 7}] the USD total shows 7. An
                            // empty array leaves the totals untouched.
                            for (int i = 0; i < responseJson.length(); i++) {
                                JSONObject jsonObject = responseJson.getJSONObject(i);
                                String usdbal=jsonObject.getString("balancebonususd");
                                String cdfbal=jsonObject.getString("balancebonuscdf");
                                // balancedevice must be present too, since getString throws
                                // JSONException on a missing key and the catch then skips every
                                // remaining element.
                                String devicesbal=jsonObject.getString("balancedevice");
                                // parseFloat throws NumberFormatException, which the catch below
                                // logs, if a balance is not numeric.
                                Float usdblnsw = Float.parseFloat(usdbal);
                                Float cdfblnsw = Float.parseFloat(cdfbal);

                                usdTotal.setAmount(usdblnsw);
                                cdfTotal.setAmount(cdfblnsw);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            Log.d(logTag, "Balance Json Error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });

        // The request runs asynchronously, and Volley delivers its listeners on the main thread,
        // so they can update views directly.
        MyApp.getInstance().addToRequestQueue(bankReq);
    }
    /**
     * Requests the member list from the server and adds it to the adapter.
     * @param loadUrl the url of the member list
     */
    private void loadMembers(String loadUrl) {
        // Each response appends to the list without clearing it, so calling this twice shows every
        // member twice.
        JsonArrayRequest bankReq = new JsonArrayRequest(loadUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray responseJson) {

                        // A null array is treated as a failed fetch and reported with a toast.
                        if (responseJson == null) {
                            Toast toast = Toast.makeText(RxListMemberActivity.this, "Couldn't fetch the Activities! Pleas try again.", Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }
                        Log.e(logTag, "Response : " + responseJson.toString());
                        try {
                            // Each element becomes one Member with only accountchild and
                            // statusparent filled. A JSONException part way through keeps the
                            // members already added and drops the rest.
                            for (int i = 0; i<responseJson.length(); i++) {
                                JSONObject jsonObject = responseJson.getJSONObject(i);
                                Member newMember = new Member();
                                newMember.setAccountChild(jsonObject.getString("accountchild"));

                                newMember.setStatusParent(jsonObject.getString("statusparent"));

                                members.add(newMember);
                                // Notifying inside the loop redraws the list after each added
                                // member, so a partial list stays visible if a later element
                                // fails.
                                membersAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Log.d(logTag, "Bank Json Error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse errors are both logged and shown briefly with the error
                // message, which may be null and then prints as "null".
                Log.e(logTag, "Error: " + error.getMessage());
                Toast.makeText(RxListMemberActivity.this, "Error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        MyApp.getInstance().addToRequestQueue(bankReq);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three withdraw dialogs use request code 1986. Result 1983 means success, 1987 means
        // pending and 252 means failure; any other result shows nothing.
        if (requestCode == 1986 && resultCode == 1983) {
            String payeSuccess = data.getStringExtra("MESSAGE");
            // All three branches build the same dialog_response layout and differ only in icon and
            // texts.
            responseDialog = new Dialog(RxListMemberActivity.this);
            responseDialog.setContentView(R.layout.dialog_response);
            // Clearing the window background leaves only what dialog_response itself draws.
            responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textViewNom = (TextView) responseDialog.findViewById(R.id.dialog_name_id);
            TextView textViewTelephone = (TextView) responseDialog.findViewById(R.id.dialog_phone_id);
            ImageView textViewImage = (ImageView) responseDialog.findViewById(R.id.dialog_img);
            textViewImage.setImageResource(R.drawable.icons8_ok_100);
            textViewNom.setText("Transaction Effectué");
            textViewTelephone.setText("");
            responseDialog.show();
        }else if(requestCode == 1986 && resultCode == 1987){
                // The pending message is split on '-': for "500-0812345678" the first block is
                // "500" and the second "0812345678". A message without '-' has no second block, so
                // indexing it throws, as does a missing MESSAGE extra.
                String[] waitingBlocks = data.getStringExtra("MESSAGE").split("\\-");
                String waitingAmount = waitingBlocks[0].toString();
                String waitingPhone = waitingBlocks[1].toString();
                responseDialog = new Dialog(RxListMemberActivity.this);
                responseDialog.setContentView(R.layout.dialog_response);
                responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView textViewNom = (TextView) responseDialog.findViewById(R.id.dialog_name_id);
                TextView textViewTelephone = (TextView) responseDialog.findViewById(R.id.dialog_phone_id);
                ImageView textViewImage = (ImageView) responseDialog.findViewById(R.id.dialog_img);
                textViewImage.setImageResource(R.drawable.icons8_donnees_en_attente_100);
                textViewNom.setText("Transaction en attente.");
                textViewTelephone.setText("Création du Compte du Destinataire");
                responseDialog.show();
        }
        else if(requestCode == 1986 && resultCode == 252){
            String payeSuccess = data.getStringExtra("MESSAGE");
            responseDialog = new Dialog(RxListMemberActivity.this);
            responseDialog.setContentView(R.layout.dialog_response);
            responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView textViewNom = (TextView) responseDialog.findViewById(R.id.dialog_name_id);
            TextView textViewTelephone = (TextView) responseDialog.findViewById(R.id.dialog_phone_id);
            ImageView textViewImage = (ImageView) responseDialog.findViewById(R.id.dialog_img);
            textViewImage.setImageResource(R.drawable.icons8_annuler_100);
            textViewNom.setText("Echec de la Transaction");
            textViewTelephone.setText("");
            responseDialog.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rx_list_member);

        String rawPhone =  UserSession.getPhoneNumber();
        // Every '+' is removed, so "+123456789012" becomes "123456789012".
        String newPhone = rawPhone.replaceAll("\\+","");
        String bchupServer = "https://api.wallet-service.example:8543/api/wallet";
        // The nine characters at indexes 3 to 11 form the user segment: from "123456789012" it
        // takes "456789012", giving .../wallet/456789012/v1. A stripped phone shorter than 12
        // characters throws StringIndexOutOfBoundsException and onCreate fails.
        String newbPhone = bchupServer+"/"+newPhone.substring(3,12)+"/v1";
        // The member list and the balances come from two sub-paths of the same per-user base.
        String aChupPhone = newbPhone+"/rx";
        String loadBalUrl = newbPhone+"/balance";


        // The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.mlmlist);
        rxRecyclerView = (RecyclerView) findViewById(R.id.rx_recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressBarxv);
        usdTotal = (MoneyTextView) findViewById(R.id.totalPriceamountusd);
        cdfTotal = (MoneyTextView) findViewById(R.id.totalPriceamountcdf);
        // Totals show 0 until the balance response arrives, and stay 0 if it fails.
        usdTotal.setAmount( 0F );
        cdfTotal.setAmount( 0F );
        cdfWithdrawImage = (CircleImageView) findViewById(R.id.user_img_setupx);
        usdWithdrawImage = (CircleImageView) findViewById(R.id.user_img_setup);
        // The list and adapter are set up before either request is queued, since the member
        // callback writes into both.
        members = new ArrayList<>();
        membersAdapter = new MemberAdapter(this, members);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rxRecyclerView.setLayoutManager(layoutManager);
        rxRecyclerView.setItemAnimator(new DefaultItemAnimator());
        rxRecyclerView.addItemDecoration(new InsetDividerDecoration(
                this, LinearLayoutManager.VERTICAL, 36));

        rxRecyclerView.setAdapter(membersAdapter);

        // The two requests are independent and may complete in either order.
        loadBalance(loadBalUrl);
        loadMembers(aChupPhone);

        // Clicking the CDF image asks for an amount and starts a CDF withdrawal; the USD image
        // below does the same with USD.
        cdfWithdrawImage.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
                // Inflated with no parent because the dialog, not this activity's layout, becomes
                // its container.
                View mView = layoutInflaterAndroid.inflate(R.layout.view_enter_amountp, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                alertDialogBuilderUserInput.setView(mView);

                // A fresh view is inflated on each click, so the amount field starts empty every
                // time.
                final EditText amountToSend =  mView.findViewById(R.id.et_msg);
                // With setCancelable(false), back presses and outside taps do not close the
                // dialog; only its two buttons do.
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("RETIRER", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                // The amount must be filled in and must not start with 0
                                if (!TextUtils.isEmpty(amountToSend.getText().toString()) &&
                                        !amountToSend.getText().toString().startsWith("0")) {
                                    String phoneFrom = UserSession.getPhoneNumber();
                                    // The session account number is sent as both bmsisdn and
                                    // Comptepaiement, while the session phone number is sent as
                                    // amsisdn.
                                    String phoneTo   = UserSession.getAccountNumber();
                                    Intent LoadUp = new Intent(RxListMemberActivity.this,  CartPinAskActivity.class);
                                    LoadUp.putExtra("amountpay", amountToSend.getText().toString() );
                                    LoadUp.putExtra("currency", "CDF" );
                                    LoadUp.putExtra("bname", UserSession.getUserName() );
                                    LoadUp.putExtra("bmsisdn", phoneTo);
                                    LoadUp.putExtra("amsisdn", phoneFrom);
                                    LoadUp.putExtra("Comptepaiement", phoneTo);
                                    LoadUp.putExtra("accountselected", "QuickShare");
                                    LoadUp.putExtra("chatChild", "Normal");
                                    LoadUp.putExtra("userOrGroupId", "Retirer");
                                    LoadUp.putExtra("Quickaction", "Retirer");
                                    LoadUp.putExtra("classe", "MoneyViewActivity");
                                    // Request code 1986 is the one onActivityResult checks before
                                    // showing a result dialog.
                                    startActivityForResult(LoadUp,1986);
                                } else {

                                    Toast.makeText(getApplicationContext(), "Le montant ne doit pas commencer par " +
                                            "0 ni " +
                                            "le champs ne doit pas être vide ! ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("ANNULER",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        // cancel() only closes the dialog; no activity is started.
                                        dialogBox.cancel();
                                    }
                                });

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

            }


        });

        // Identical to the CDF handler except that the currency extra is USD, so a change to the
        // shared extras must be made in both.
        usdWithdrawImage.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
                View mView = layoutInflaterAndroid.inflate(R.layout.view_enter_amountp, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                alertDialogBuilderUserInput.setView(mView);

                final EditText amountToSend =  mView.findViewById(R.id.et_msg);
                alertDialogBuilderUserInput
                        .setCancelable(false)
                        .setPositiveButton("RETIRER", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                // The amount must be filled in and must not start with 0
                                if (!TextUtils.isEmpty(amountToSend.getText().toString()) &&
                                        !amountToSend.getText().toString().startsWith("0")) {
                                    String phoneFrom = UserSession.getPhoneNumber();
                                    String phoneTo   = UserSession.getAccountNumber();
                                    Intent LoadUp = new Intent(RxListMemberActivity.this,  CartPinAskActivity.class);
                                    LoadUp.putExtra("amountpay", amountToSend.getText().toString() );
                                    LoadUp.putExtra("currency", "USD" );
                                    LoadUp.putExtra("bname", UserSession.getUserName() );
                                    LoadUp.putExtra("bmsisdn", phoneTo);
                                    LoadUp.putExtra("amsisdn", phoneFrom);
                                    LoadUp.putExtra("Comptepaiement", phoneTo);
                                    LoadUp.putExtra("accountselected", "QuickShare");
                                    LoadUp.putExtra("chatChild", "Normal");
                                    LoadUp.putExtra("userOrGroupId", "Retirer");
                                    LoadUp.putExtra("Quickaction", "Retirer");
                                    LoadUp.putExtra("classe", "MoneyViewActivity");
                                    startActivityForResult(LoadUp,1986);
                                } else {

                                    Toast.makeText(getApplicationContext(), "Le montant ne doit pas commencer par " +
                                            "0 ni " +
                                            "le champs ne doit pas être vide ! ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("ANNULER",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogBox, int id) {
                                        dialogBox.cancel();
                                    }
                                });

                AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
                alertDialogAndroid.show();

            }


        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Other items fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        // Only delegates, so back finishes this activity as the default does.
        super.onBackPressed();
    }


}
