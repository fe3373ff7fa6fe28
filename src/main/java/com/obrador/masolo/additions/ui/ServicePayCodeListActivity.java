/*
 * Lists the payable service products of one merchant and sends the chosen product into a payment
 * screen. onCreate reads the merchant's extras from the launching intent and wires the
 * RecyclerView to an adapter that shares the items list. It then shows a spinner and a blocking
 * dialog and calls loadProducts, then setupRefreshListener. loadProducts fetches a JSON array over
 * Volley, parses it with Gson and refills that same list in place, so the adapter picks up the
 * change through notifyDataSetChanged. A tap on a product builds an intent of string extras for
 * SendMoneyActivity, and a pull-to-refresh empties the list and reloads after a short delay if the
 * network is up.
 */
package com.obrador.masolo.additions.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.utils.MyApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import serviceadapters.ServiceProductAdapter;

import servicemodels.ServiceProduct;

import app.store.UserSession;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

import app.transactions.InsetDividerDecoration;
import util.NetworkUtil;
import org.json.JSONArray;

public class ServicePayCodeListActivity extends AppCompatActivity implements ServiceProductAdapter.OnServiceProductClickListener {
    private RecyclerView recyclerView;
    private ServiceProductAdapter adapter;
    /**
     * The same list object is handed to the adapter in onCreate and is only cleared and refilled,
     * never reassigned, so the adapter always renders the current contents.
     */
    private List<ServiceProduct> items;
    private ProgressBar progressBar;
    /**
     * Shown in onCreate; both the success and the error callback of loadProducts dismiss it.
     */
    private ProgressDialog progressDialog;

    private String categoryId;
    private String boutiqueId;
    /**
     * Filled from the b_number extra, which accountNumber also reads, so the two fields always
     * hold the same value.
     */
    private String billNumber;
    private String title;
    private String description;
    private String accountNumber;
    private String status;
    private String imageUrl;
    private String clientCode;
    private String invoiceNumber;

    LinearLayout rootLayout ;
    SwipeRefreshLayout swipeRefreshLayout = null;
    private String logTag  = ServicePayCodeListActivity.class.getName();


    private void loadProducts() {

        // The client code is URI-encoded, while billNumber is appended straight after the literal
        // merchandid digits with no separator, so a billNumber of "77" sends merchandid=24377.
        JsonArrayRequest jsonob = new JsonArrayRequest("https://api.shop-service.example:8543/ushop/productservice?getServProducts&clientcode="+Uri.encode(this.clientCode)+"&merchandid=243"+this.billNumber, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Both loaders are hidden before the null check, so they clear on every outcome,
                // including the early return.
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
                if (null == response) {
                    Toast.makeText(ServicePayCodeListActivity.this, ServicePayCodeListActivity.this.getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e(logTag, "response productservice : "+response.toString());

                Gson gson = new Gson();

                Type listType = new TypeToken<List<ServiceProduct>>() {
                }.getType();

                // The TypeToken carries the generic element type, which List.class alone would
                // lose, so Gson builds ServiceProduct objects; an empty JSON array yields an empty
                // list.
                List<ServiceProduct> posts = gson.fromJson(response.toString(), listType);

                // Clearing and refilling, instead of assigning a new list, keeps the adapter's
                // reference valid.
                items.clear();
                items.addAll(posts);
                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path only hides the loaders and logs, so the list keeps what it held
                // before; after a pull-to-refresh, that means it stays empty.
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });
        // Volley delivers both callbacks on the main thread, which is why they can touch views
        // directly.
        MyApp.getInstance().addToRequestQueue(jsonob);

    }


    @Override
    public void onServiceProductClick(ServiceProduct postsm) {

        Intent i_checkout = new Intent(ServicePayCodeListActivity.this, SendMoneyActivity.class);

        // Each value goes out as a string extra; concatenating with "" turns the numeric amount
        // into text.
        i_checkout.putExtra("amountpay", "" + postsm.getAmount());
        i_checkout.putExtra("eamountpay", "" + postsm.getAmount());
        // All spaces are removed from the currency, so "US D" is sent as "USD".
        i_checkout.putExtra("currency", postsm.getCurrency().replaceAll(" ", ""));
        i_checkout.putExtra("ecurrency", postsm.getCurrency().replaceAll(" ", ""));
        // This is the merchant title from the launching intent, not a field of the tapped product.
        i_checkout.putExtra("bname", this.title);
        i_checkout.putExtra("bmsisdn", postsm.getPhoneNumber());
        i_checkout.putExtra("amsisdn", UserSession.getPhoneNumber());

        i_checkout.putExtra("Comptepaiement", UserSession.getPaymentAccount());


        i_checkout.putExtra("chatChild", "Normal");
        i_checkout.putExtra("userOrGroupId", "Shopping-SP");
        i_checkout.putExtra("Quickaction", "Shopping-SP");
        i_checkout.putExtra("email", postsm.getEmail());
        i_checkout.putExtra("action", "Shopping-SP");

        // The merchant, service and reference codes are joined with hyphens, so M1, S2 and R3 give
        // "M1-S2-R3". trcomments_nbre sends the same triple with a "ServicePay-" prefix.
        i_checkout.putExtra("groupcollectid", postsm.getMerchantCode() + "-" + postsm.getServiceCode() + "-" + postsm.getReferenceCode());
        i_checkout.putExtra("comptebox", "no");
        i_checkout.putExtra("classe", "MoneyViewActivity");
        i_checkout.putExtra("trcomments_nbre", "ServicePay-" + postsm.getMerchantCode() + "-" + postsm.getServiceCode() + "-" + postsm.getReferenceCode());
        i_checkout.putExtra("cardNumber", "No");

        startActivityForResult(i_checkout, 1986);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pay_code_list);
        // This must be bound before setupRefreshListener runs at the end of onCreate.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        this.rootLayout = (LinearLayout)findViewById(R.id.lyt_root);

        /** Setup the toolbar **/
        ActionBar toolbar = getSupportActionBar();
        // Assumes the theme supplies an action bar, because getSupportActionBar returns null
        // without one.
        toolbar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        this.categoryId = intent.getStringExtra("category_id");
        this.boutiqueId = intent.getStringExtra("boutique_id");
        this.billNumber = intent.getStringExtra("b_number");
        this.title = intent.getStringExtra("title");
        this.description = intent.getStringExtra("b_description");
        this.accountNumber = intent.getStringExtra("b_number");
        this.status = intent.getStringExtra("b_status");
        this.imageUrl = intent.getStringExtra("image");
        this.clientCode = intent.getStringExtra("clientcode");
        this.invoiceNumber = intent.getStringExtra("facture_nbre");

        // A title of "Shop" gives "Shop - " followed by the resource string; a missing title extra
        // shows as "null".
        setTitle(this.title +" - "+ getString(R.string.lesrayonspay));

        Log.e(logTag, "data : " +this.billNumber +" - "+this.description);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The raw ArrayList cast satisfies the adapter constructor and keeps the activity and the
        // adapter on one shared list.
        this.items = new ArrayList();
        adapter = new ServiceProductAdapter(this, (ArrayList) this.items, this);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBarc);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new InsetDividerDecoration(this, LinearLayoutManager.VERTICAL, 74));
        recyclerView.setAdapter(adapter);
        this.progressBar.setVisibility(View.VISIBLE);

        progressDialog =new ProgressDialog(this, R.style.MyAlertDialogStyle);
		progressDialog.setCancelable(false);
        progressDialog =new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.chargmentencours));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
        // Because the dialog is not cancelable, the screen stays blocked until a callback of this
        // first load dismisses it.
        progressDialog.show();

        this.loadProducts();
        this.setupRefreshListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is notified right after clearing so the view matches the empty list.
                items.clear();
                adapter.notifyDataSetChanged();

                // The Handler posts to the main looper, so the runnable fires 1500 ms later and
                // the refresh spinner keeps turning until then. Both branches stop the spinner,
                // but only the online branch reloads; offline, the list stays empty and a toast is
                // shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(ServicePayCodeListActivity.this)) {
                            swipeRefreshLayout.setRefreshing(false);
                            loadProducts();
                        }else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(ServicePayCodeListActivity.this, ServicePayCodeListActivity.this.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1500);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This only delegates to the default back behaviour.
        super.onBackPressed();
    }
}
