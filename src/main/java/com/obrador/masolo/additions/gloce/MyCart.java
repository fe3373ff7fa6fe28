/*
 * Shows the cart for the user whose phone number UserSession holds and takes it through payment to
 * order placement. onCreate fetches the cart in the background, fills per-item arrays for the list
 * adapter, and builds totals and two ';'-separated strings in fields. The checkout button reads
 * those fields and the displayed total, then opens SendMoneyActivity with request code 1986. On a
 * success result, onActivityResult starts PlaceOrderTask to post the order. Both tasks do their
 * network I/O in doInBackground and touch views only in onPostExecute.
 */
package com.obrador.masolo.additions.gloce;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.shopping.activities.BoutiqueActivity;
import com.obrador.masolo.shopping.activities.HomeActivity;
import com.obrador.masolo.shopping.activities.OrderActivity;

import util.StringCounter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.store.UserSession;

import shop.adapters.CartAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCart extends AppCompatActivity {
    
    LinearLayout emptyCartLayout;
    LinearLayout productsLayout;
    LinearLayout itemLayout;
    TextView totalDiscountView;
    TextView totalAmountView;
    Button proceedButton;
    TextView startShoppingView;
    private ProgressBar progressBar;
    /**
     * Running sums over the cart items of price times quantity; nothing resets them, so each holds
     * one cart's total only while LoadCartTask runs once per activity instance.
     */
    double totalDiscount = 0.00;
    double totalAmount = 0.00;
    /**
     * Both strings start null, so the first append yields text beginning with "null", which later
     * uses strip with replaceAll. merchandiseList gets "categoryid-price-supplierid;" per item and
     * boutiqueId gets "supplierid-price-productid-quantity;"; currency ends as the last item's
     * devise.
     */
    private String merchandiseList;
    private String boutiqueId;
    private String currency;

    /**
     * Created in onCreate, shown by onActivityResult before the order is posted and dismissed in
     * PlaceOrderTask.onPostExecute.
     */
    ProgressDialog progressDialog;
    SharedPreferences prefs;

    private final String logTag = MyCart.class.getName();

    /**
     * A simple dialog to show checkout status.
     */
    public void showCheckoutFailure() {

        // The dialog can't be cancelled, so OK is the only way out; it goes to HomeActivity, and
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and finishes the
        // activities above it, this one included.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.checkout_failed_title);
        alertDialogBuilder
                .setMessage(R.string.checkout_failed_msge)
                .setCancelable(false)
                .setPositiveButton(R.string.checkout_option_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A simple dialog to show checkout status.
     */
    public void showMismatchFailure() {

        // Same title, message and action as showCheckoutFailure; the checkout button calls it when
        // the cart's entries don't all share one supplier id.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.checkout_failed_title);
        alertDialogBuilder
                .setMessage(R.string.checkout_failed_msge)
                .setCancelable(false)
                .setPositiveButton(R.string.checkout_option_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent iData) {
        // For every result code handled below, iData must be non-null, because getStringExtra is
        // called on it.
        super.onActivityResult(requestCode, resultCode, iData);
        Log.e(logTag,"PICK_MONEY_REQUEST 1986and " + resultCode );
        // 1986: payment request; result 1983 success, 1987 and 252 failures
        if (requestCode == 1986 && resultCode == 1983) {
            String sMsg = iData.getStringExtra("MESSAGE");
            progressDialog.setTitle(getString(R.string.checkout_submit_title));
            progressDialog.setMessage(getString(R.string.checkout_submit_msg));
            progressDialog.show();
            Log.e(logTag,"BoutiqueId " + boutiqueId );
            String currencyy = totalAmountView.getText().toString().substring(0,3);
            // The total to the cent, without a trailing ".0": "USD 25.0" gives "25", "USD 8.75" gives "8.75".
            String amountt = new BigDecimal(totalAmountView.getText().toString().substring(3).trim()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            // Same account normalisation as in onCreate: after "+" is removed, a number starting
            // with 243 keeps only characters 3 to 11, the nine digits after the prefix; a stripped
            // number shorter than 12 characters makes substring throw.
            String accountNumber = UserSession.getPhoneNumber().replaceAll("\\+","");
            if (accountNumber.startsWith("243")) {
                accountNumber = accountNumber.substring(3, 12);
            }
            // Arguments go in this order: account, "10", amount, "800000000", boutique string
            // without "null", currency without spaces. PlaceOrderTask sends index 2 as ordertotal
            // and index 3 as supplierid.
            new PlaceOrderTask().execute(accountNumber, "10", amountt, "800000000", boutiqueId.replaceAll("null", ""), currency.replaceAll(" ", ""));
        }else if (requestCode == 1986 && resultCode == 1987) {
            String sMsg = iData.getStringExtra("MESSAGE");
            // MESSAGE must contain a '-' here, or parts[1] throws.
            String[] parts = sMsg.split("\\-");
            String part1 = parts[0].toString();
            String part2 = parts[1].toString();

            showCheckoutFailure();
        }else if (requestCode == 1986 && resultCode == 252) {
            String sMsg = iData.getStringExtra("MESSAGE");

            showCheckoutFailure();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mon Panier");
        progressDialog = new ProgressDialog(this);

        prefs = getSharedPreferences("PREFS", 0);

        // The client id sent to the cart endpoint: "+" removed and, for numbers starting with 243,
        // only the nine digits after that prefix; any other number is used whole without "+".
        String clientid = UserSession.getPhoneNumber();
        String strippedClientId = clientid.replaceAll("\\+", "");
        if (clientid.replaceAll("\\+", "").startsWith("243")){
            clientid = clientid.replaceAll("\\+", "").substring(3,12);
        }else{
            clientid = strippedClientId;
        }

        totalDiscountView = findViewById(R.id.total_discount);
        totalAmountView = findViewById(R.id.total_amount);
        proceedButton = findViewById(R.id.proceed);
        progressBar = findViewById(R.id.progressBar);
        productsLayout = findViewById(R.id.ll_item_products);
        itemLayout = findViewById(R.id.ll_item);
        emptyCartLayout= findViewById(R.id.empty_cart);
        startShoppingView = findViewById(R.id.startshopping);

        // finish() takes this activity off the back stack, so Back from the boutique screen skips
        // the cart.
        startShoppingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), BoutiqueActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Setup progress bar
        progressBar.setVisibility(View.VISIBLE);

        // Runs on a background thread with the client id as params[0]; its result string is handed
        // to onPostExecute on the UI thread.
        class LoadCartTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {

                String JSON_URL = "http://api.shop.example/ecommerce/api/api.php?GetCartProducts&clientid=" + params[0];
                // A stored preference value of "2" replaces the default endpoint with the base URL
                // stored under urlCartShoppingUrl.
                if (UserSession.getPreference("urlCartShopping").equals("2")){
                    JSON_URL = UserSession.getPreference("urlCartShoppingUrl")+ "?GetCartProducts&clientid=" + params[0];
                }
                Log.d(logTag,JSON_URL);
                HttpURLConnection httpURLConnection = null;
                BufferedReader bufferedReader = null;
                try {


                    URL url = new URL(JSON_URL);
                    httpURLConnection = (HttpURLConnection)url.openConnection();

                    // The client id is sent twice, in the query string and again as the
                    // form-encoded POST body.
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                    String post_data = URLEncoder.encode("clientid","UTF-8")+"="+URLEncoder.encode(params[0],"UTF-8");
                    Log.d(logTag,post_data);
                    bufferedWriter.write(post_data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                    String result = "";
                    String line = "";
                    // readLine drops line breaks, so a multi-line response is joined into one
                    // line.
                    while((line = bufferedReader.readLine())!= null) {
                        result += line;
                    }
                    Log.d(logTag,result);

                    return result;

                } catch (Exception e) {

                    // On any failure, the exception text is returned instead of JSON;
                    // onPostExecute can't parse that as an array, so it ends in the no-connection
                    // dialog.
                    return e.toString();

                } finally {
                    if (bufferedReader != null) {
                        try { bufferedReader.close(); } catch (IOException ignored) { }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCart.this);
                builder.setTitle("Received Message");

                try {

                    // Expects an array of objects with keys productid, marque, description, photo,
                    // prixunit, supplierid, categoryid, devise and qty. A missing key raises
                    // JSONException and the dialog below. A non-numeric prixunit or qty raises
                    // NumberFormatException, which this catch doesn't cover.
                    JSONArray productArray = new JSONArray(result);
                    if (productArray.length() !=0){
                        // Parallel arrays: index i in each holds the same cart item, in server
                        // order, for CartAdapter.
                        String[] productids = new String[productArray.length()];
                        String[] productnames = new String[productArray.length()];
                        String[] descriptions = new String[productArray.length()];
                        String[] images = new String[productArray.length()];
                        String[] prices = new String[productArray.length()];
                        String[] brands= new String[productArray.length()];
                        String[] MRPs = new String[productArray.length()];
                        String[] discounts = new String[productArray.length()];
                        String[] quantities = new String[productArray.length()];
                        String[] supplierIds = new String[productArray.length()];
                        String[] catIds = new String[productArray.length()];
                        String[] currencies = new String[productArray.length()];

                        Log.e(logTag,"productArray.length() "+productArray.length() );

                        JSONObject jsonObject = new JSONObject();
                        for (int i = 0; i < productArray.length(); i++) {

                            jsonObject = productArray.getJSONObject(i);
                            productids[i] = jsonObject.getString("productid");
                            // Both the name and the brand arrays take the marque field.
                            productnames[i] = jsonObject.getString("marque");
                            descriptions[i] = jsonObject.getString("description");
                            images[i] = jsonObject.getString("photo");
                            // Price strings carry a trailing space, as the MRP strings do.
                            prices[i] = jsonObject.getString("prixunit") + " ";
                            brands[i] = jsonObject.getString("marque");
                            supplierIds[i] = jsonObject.getString("supplierid");
                            catIds[i] = jsonObject.getString("categoryid");
                            currencies[i] = jsonObject.getString("devise");

                            Log.e(logTag,"ValueUSD_selling " + jsonObject.getString("prixunit"));
                            Log.e(logTag,"valinUSD_mrp " + jsonObject.getString("prixunit"));

                            MRPs[i] = (jsonObject.getString("prixunit")) + " ";
                            // Both values are parsed from prixunit.
                            double selling = Double.parseDouble(jsonObject.getString("prixunit"));
                            double mrp= Double.parseDouble(jsonObject.getString("prixunit"));
                            double discoutval = selling - mrp;
                            // The percentage is (selling - mrp) / (selling / 100), cut to an int.
                            // Selling 20 and mrp 20 give 0; a price of 0 gives 0/0 = NaN, which
                            // the int cast turns into 0.
                            discounts[i] = String.valueOf((int) (discoutval / (selling / 100)));
                            quantities[i] = jsonObject.getString("qty");

                            int quant = Integer.parseInt(jsonObject.getString("qty"));

                            // Each item adds price times quantity: prixunit "12.5" with qty "2"
                            // adds 25.0 to totalAmount.
                            totalDiscount = totalDiscount+discoutval*quant;
                            totalAmount = totalAmount+mrp*quant;
                            // With category 4, price 12.5 and supplier 7, this appends
                            // "4-12.5-7;". The supplier id must stay the third '-' field, because
                            // the checkout check reads it from there.
                            merchandiseList = merchandiseList + jsonObject.getString("categoryid") + '-' + mrp + '-' + jsonObject.getString("supplierid") + ';';
                            boutiqueId = boutiqueId + jsonObject.getString("supplierid") + '-' + mrp + '-' + jsonObject.getString("productid") + '-' + quant + ';';
                            currency = jsonObject.getString("devise");
                        }
                        // After the loop, jsonObject is the last item, so its devise labels both
                        // totals, e.g. "USD 25.0". Checkout cuts this text at index 3, which
                        // assumes a three-character devise.
                        totalDiscountView.setText(jsonObject.getString("devise") + " "+Double.toString(totalDiscount));
                        totalAmountView.setText(jsonObject.getString("devise") + " " + Double.toString(totalAmount));



                        productsLayout.setVisibility(View.VISIBLE);
                        itemLayout.setVisibility(View.VISIBLE);
                        // Hide the progress bar
                        progressBar.setVisibility(View.GONE);
                        // Setup recyclerview
                        RecyclerView productList = findViewById(R.id.recyclerview_item_products);
                        productList.setLayoutManager(new LinearLayoutManager(MyCart.this));
                        // Besides the item arrays, the adapter receives both total views and this
                        // activity.
                        productList.setAdapter(new CartAdapter(productids, productnames, descriptions, images, prices, currencies, brands, MRPs, discounts, quantities, totalDiscountView, totalAmountView, MyCart.this));
                    }else{
                        // An empty array hides the spinner and shows the empty-cart layout; the
                        // product and item layouts stay as the layout file sets them.
                        progressBar.setVisibility(View.GONE);
                        emptyCartLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Reached for unparsable results, including the exception text from
                    // doInBackground, so the title points to a connection problem.
                    builder.setCancelable(true);
                    builder.setTitle("Pas de Connection Internet");
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
            }

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }
        }

        // execute returns at once; the cart loads in the background while onCreate goes on to wire
        // the checkout button.
        new LoadCartTask().execute(clientid);
        proceedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(logTag,"BoutiqueId " + boutiqueId.replaceAll("null", ""));
                Log.d(logTag,"merchands_list_final " + merchandiseList.replaceAll("null", ""));
                Log.d(logTag,"tvPayableAmt.getText().toString() " + totalAmountView.getText().toString() +
                        " Currency : "+ totalAmountView.getText().toString().substring(0,3) + " - Amount : "+ totalAmountView.getText().toString().substring(3));

                AlertDialog.Builder Proceedbuilder = new AlertDialog.Builder(MyCart.this);
                Proceedbuilder.setTitle("Passer a la Caisse");
                Proceedbuilder.setMessage("Voulez-vous acheter ces articles ?");
                Proceedbuilder.setCancelable(false);
                Proceedbuilder.setPositiveButton(getResources().getString(R.string.dialog_option_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The charged amount comes from the displayed total text, not the
                        // totalAmount field. "USD 100.0" gives currency "USD" and value "100";
                        // toPlainString keeps it from printing as 1E+2.
                        String amountCurrency = totalAmountView.getText().toString().substring(0,3);
                        String amountInt = totalAmountView.getText().toString().substring(3);
                        String amountValue = new BigDecimal(amountInt.replaceAll(" ", "")).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();


                        Intent amountintent = null;
                        Log.d(logTag,"Amount Currency " + amountCurrency.replaceAll(" ", "") + " ET " + amountValue);

                        String TRWithoutNullMerchsList = merchandiseList.replaceAll("null", "");
                        // Takes the supplier id of the first entry: "null4-12.5-7;..." gives field
                        // 2, "7". The "null" prefix sits in field 0, so it doesn't matter here.
                        String TRSupplierId = merchandiseList.split("\\;")[0].split("-")[2];
                        // Proceed only when the first entry's supplier id occurs once per cart entry
                        int nombreDuMarchand = StringCounter.countOccurrences(TRWithoutNullMerchsList,"-" + TRSupplierId + ";");
                        // split drops the trailing empty piece, so "4-5.0-7;6-3.0-7;" has 2
                        // entries and two "-7;" matches, and checkout proceeds. If the second
                        // entry ends "-9;", only one matches and the mismatch dialog is shown.
                        if (nombreDuMarchand == merchandiseList.split("\\;").length){
                            // The payment screen gets the amount, the currency, the merchandise
                            // string as bmsisdn and the boutique string as trcomments_nbre.
                            // Request code 1986 ties its result to onActivityResult.
                            amountintent = new Intent(MyCart.this,SendMoneyActivity.class);
                            amountintent.putExtra("amountpay", "" + amountValue);
                            amountintent.putExtra("eamountpay", "" + amountValue);
                            amountintent.putExtra("currency",amountCurrency.replaceAll(" ", ""));
                            amountintent.putExtra("ecurrency",amountCurrency.replaceAll(" ", ""));
                            amountintent.putExtra("bname","Shop");
                            amountintent.putExtra("bmsisdn",merchandiseList.replaceAll("null", ""));
                            amountintent.putExtra("amsisdn",UserSession.getPhoneNumber());
                            amountintent.putExtra("Comptepaiement",UserSession.getPaymentAccount());
                            amountintent.putExtra("chatChild","Normal");
                            amountintent.putExtra("userOrGroupId","Shopping");
                            amountintent.putExtra("Quickaction","Shopping");
                            amountintent.putExtra("action","Shopping");
                            amountintent.putExtra("email", UserSession.getEmail());
                            amountintent.putExtra("groupcollectid",UserSession.getPhoneNumber());
                            amountintent.putExtra("comptebox","no");
                            amountintent.putExtra("classe","MoneyViewActivity");
                            amountintent.putExtra("trcomments_nbre",boutiqueId.replaceAll("null", ""));
                            amountintent.putExtra("cardNumber","No");
                            startActivityForResult(amountintent, 1986);
                        }else{
                            showMismatchFailure();
                        }
                    }
                });
                // A null listener makes "no" just dismiss the dialog.
                Proceedbuilder.setNegativeButton(getResources().getString(R.string.dialog_option_no), null);
                Proceedbuilder.setCancelable(false);
                // Display the alert dialog on interface
                Proceedbuilder.show();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow acts like Back and pops this activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts the order built in onActivityResult: account, order count, total, supplier id,
     * boutique string and currency, in params order 0 to 5.
     */
    class PlaceOrderTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpURLConnection = null;
            BufferedReader bufferedReader = null;
            try{
                // Each name and value is URL-encoded. Note the swap: params[3] is sent as
                // supplierid and params[2] as ordertotal.
                String data  = URLEncoder.encode("idaccount", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8");
                data += "&" + URLEncoder.encode("ordercount", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                data += "&" + URLEncoder.encode("supplierid", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
                data += "&" + URLEncoder.encode("ordertotal", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
                data += "&" + URLEncoder.encode("boutiqueid", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");
                data += "&" + URLEncoder.encode("orderdevise", "UTF-8") + "=" + URLEncoder.encode(params[5], "UTF-8");

                // The same form data goes into the query string after base_url2 and into the POST
                // body.
                final String JSON_URL_POST = "?cart=PostOrder&" + data;
                final String JSON_URL = getResources().getString(R.string.base_url2) + JSON_URL_POST;
                URL url = new URL(JSON_URL);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream,"UTF-8"));
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String result = "";
                String line = "";
                while((line = bufferedReader.readLine())!= null) {
                    result += line;
                }

                return result;
            }
            catch (Exception e) {
                // Any failure returns null, the only value onPostExecute treats as failure. This
                // includes an HTTP error status, since getInputStream then throws IOException.
                Log.e(logTag, "Response PlaceOrder : " + e.toString());
                return null;
            }
            finally {
                if (bufferedReader != null) {
                    try { bufferedReader.close(); } catch (IOException ignored) { }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d(logTag,"Response PlaceOrder : " + result);
            progressDialog.dismiss();
            // A non-null response is not inspected; its text is logged and the success dialog
            // shown.
            if (result == null) {
                showCheckoutFailure();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(MyCart.this);
            builder.setTitle(R.string.checkout_success_title)
                    .setMessage(R.string.checkout_success_msg)
                    .setIcon(R.drawable.ic_check_black)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Opens the order list and finishes the cart so Back doesn't
                                    // return to it.
                                    Intent intent = new Intent(MyCart.this, OrderActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

            builder.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onActivityResult has already set this text and shown the dialog before execute, so
            // this only sets it again.
            progressDialog.setTitle(getString(R.string.checkout_submit_title));
            progressDialog.setMessage(getString(R.string.checkout_submit_msg));
        }
    }
}
