/*
 * Asks for a client code for a shop service and checks it with a GET request through the app's
 * Volley queue. When the server reports the code as unpaid, it opens ServicePayCodeListActivity.
 * onCreate copies the shop details from the launching intent into fields, and the submit button
 * either shows an empty-input error or calls checkClientCode. The response listener stores five
 * returned values and forwards the shop details plus the typed code. A paid status, a missing key
 * and a request error all end in the same error dialog.
 */
package com.obrador.masolo.additions.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class ServicePayCodeActivity extends AppCompatActivity {
    private EditText codeEditText;
    private Button submitButton;

    /**
     * These five fields are set from each server response in checkClientCode; paidStatus decides
     * the next step.
     */
    private String serviceId;
    private String merchantId;
    private String clientCode;
    private String clientName;
    private String paidStatus;
    private String logTag = ServicePayCodeActivity.class.getName();

    /**
     * Shop details are read from the launching intent in onCreate, and each is null when its extra
     * is absent. title is also formatted into the error message.
     */
    private String categoryId, boutiqueId;
    private String b_number, title, description, number, status, image;


    private void initViews() {
        this.submitButton = (Button) findViewById(R.id.suivant);
        this.codeEditText = (EditText) findViewById(R.id.userEmailIdab);
    }

    /**
     * Spaces are removed and the code is URL-encoded as UTF-8 before it is appended as the
     * clientcode value; for example, "AB 12 3" is sent as clientcode=AB123. The request runs
     * asynchronously, and its listeners run later on the main thread and drive the rest of the
     * flow.
     */
    public void checkClientCode(String clientCode) {
        // Nothing blocks repeated taps, so every tap sends another request.
        try {
            String url = "https://api.walletservice.example:8543/ushop/productservice?getServClient&clientcode=" + URLEncoder.encode(clientCode.replaceAll(" ", ""), "UTF-8");
            Log.e(this.logTag, "url : " + url);
            JSONObject jsonParamsC = new JSONObject();
            // A GET with a null body. A response that is not a JSON object goes to the error
            // listener instead of onResponse.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e(ServicePayCodeActivity.this.logTag, "response fetchCountryCheckCode : "+response.toString() );
                    try {
                        // getString throws if any of the five keys is absent. The catch then
                        // shows the same error dialog as a request error.
                        ServicePayCodeActivity.this.serviceId = response.getString("srvid");
                        ServicePayCodeActivity.this.merchantId = response.getString("merchandid");
                        ServicePayCodeActivity.this.clientCode = response.getString("clientcode");
                        ServicePayCodeActivity.this.clientName = response.getString("clientname");
                        ServicePayCodeActivity.this.paidStatus = response.getString("paidstatus");
                        Log.e(ServicePayCodeActivity.this.logTag, "response fetchCheckClientCode : "+ServicePayCodeActivity.this.clientCode+" "+ServicePayCodeActivity.this.clientName );
                        // Only unpaid codes ("0") lead to the service list
                        if (ServicePayCodeActivity.this.paidStatus.equals("0")) {
                            Intent intent = new Intent(getApplicationContext(), ServicePayCodeListActivity.class);
                            intent.putExtra("boutique_id", boutiqueId);
                            intent.putExtra("title", title);
                            intent.putExtra("image", image);
                            intent.putExtra("b_description", description);
                            intent.putExtra("b_number", number);
                            intent.putExtra("b_status", status);
                            intent.putExtra("category_id", categoryId);
                            // The code is forwarded as typed, spaces included, while the request
                            // used it with spaces removed.
                            intent.putExtra("clientcode", codeEditText.getText().toString());
                            startActivity(intent);
                        } else {
                            // Any status other than "0" gets the same message as an unknown code,
                            // with the shop title formatted into it.
                            ServicePayCodeActivity.this.showErrorDialog(ServicePayCodeActivity.this.getString(R.string.quickchampscodenotexis, new Object[]{title}), ServicePayCodeActivity.this.getString(R.string.erreur));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ServicePayCodeActivity.this.showErrorDialog(ServicePayCodeActivity.this.getString(R.string.quickchampscodenotexis, new Object[]{title}), ServicePayCodeActivity.this.getString(R.string.erreur));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(ServicePayCodeActivity.this.logTag, "Error : "+error.getMessage() );
                    ServicePayCodeActivity.this.showErrorDialog(ServicePayCodeActivity.this.getString(R.string.quickchampscodenotexis, new Object[]{title}), ServicePayCodeActivity.this.getString(R.string.erreur));
                }
            });

            // The request is queued on the application-wide queue from MyApp, and this call
            // returns without waiting.
            MyApp.getInstance().addToRequestQueue(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument is shown as the dialog body and the second as its title.
     */
    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(title).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_pay_code);
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            // "b_number" is read into both b_number and number, and only number is forwarded to
            // the list screen.
            this.categoryId = intent.getStringExtra("category_id");
            this.boutiqueId = intent.getStringExtra("boutique_id");
            this.b_number = intent.getStringExtra("b_number");
            this.title = intent.getStringExtra("title");
            this.description = intent.getStringExtra("b_description");
            this.number = intent.getStringExtra("b_number");
            this.status = intent.getStringExtra("b_status");
            this.image = intent.getStringExtra("image");
        }
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The untrimmed text is tested, so input of only spaces passes this check. It is
                // then sent as an empty code, because checkClientCode strips every space.
                if (TextUtils.isEmpty(codeEditText.getText().toString())) {
                    showErrorDialog(getString(R.string.quickchampsvide1), getString(R.string.erreur));
                } else {
                    checkClientCode(codeEditText.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and Back both finish directly, with no confirmation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
