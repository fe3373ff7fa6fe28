/*
 * Runs a card checkout against a backend and the Stripe SDK. On creation it reads the payment
 * extras and posts credentials for a bearer token. After a fixed delay it fetches a publishable
 * key and, when the session has no customer id, creates a customer. Once the key arrives, Stripe
 * is initialised and the pay button is wired: the card input becomes a payment method, which is
 * posted with the customer and plan ids to the subscription endpoint. A reply can end in an error,
 * a success, or a next action whose result returns through onActivityResult. Every network
 * callback holds the activity weakly and switches to the UI thread for view work.
 */
package com.obrador.masolo.additions.ui.stripe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.MainActivity;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.store.UserSession;

import logging.Logger;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import org.json.JSONException;
import org.json.JSONObject;


public class CheckoutActivityJava extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Log tag used by the activity's own log calls; the nested callbacks also use it or a literal
     * class name.
     */
    private static final String TAG = CheckoutActivityJava.class.getName();
    private String amount;
    private String currency;
    private String description;
    /**
     * Set from the "amountpay" extra and shown on the pay button; it stays null when the intent
     * carries no extras.
     */
    private String amountPay;
    private String amountPayBon;
    private String partnerId;
    /**
     * Price id sent to create-subscription and reported by CheckPaymentEndTask; onCreate replaces
     * it with the "planIdSouscrQS" preference when subscribe equals "sousc".
     */
    private String planId;
    private String subscribe;

    /**
     * Null until initStripe runs after the key fetch; submitPayment, onActivityResult and
     * SubscriptionCallback all go through it.
     */
    private Stripe stripe;
    /**
     * Raw body of the authentication reply, written on the UI thread by AuthTokenCallback and sent
     * as the Bearer header of every later backend call.
     */
    private String authToken;

    Button payButton;
    private ProgressBar progressBar;

    /**
     * A single client shared by every enqueued call, so they share its connection pool and
     * dispatcher threads.
     */
    private OkHttpClient apiClient = new OkHttpClient();

    private TextView alertText;
    /**
     * Static, so it outlives the activity. CheckPaymentEndTask writes it on its worker thread, and
     * showPaymentResult writes it again with the task's return value.
     */
    public static String paymentResult;

    /**
     * Both delayed runnables in onCreate use this value, so the customer check and the key fetch
     * fire at about the same moment, 3 seconds after creation.
     */
    private final int delayMillis = 3000;

    /**
     * Stripe delivers the outcome of handleNextActionForPayment here. onPaymentResult hands it to
     * a fresh PaymentResultCallback, which reads the final intent status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the result of stripe.handleNextActionForPayment

        stripe.onPaymentResult(requestCode, data, new PaymentResultCallback(this));
    }

    /**
     * Wires the views, reads the extras and starts three asynchronous steps: the token request
     * now, then the customer check and the key fetch after delayMillis.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_java);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.futabandayango);

        amount = "";
        currency = "";
        description = "";

        payButton = (Button) findViewById(R.id.payButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        alertText = (TextView) findViewById(R.id.alertetext);
        // A URL from preferences that becomes the href of the link built into the alert text.
        String termEncours = UserSession.getPreference("swimqstermes");

        // Html.fromHtml turns the anchor markup into a link span. LinkMovementMethod on the next
        // line makes that span respond to taps.
        alertText.setText(Html.fromHtml(getString(R.string.alerteregispayst, getString(R.string.envoyer)) + " <a href='"+termEncours+"' > " + getString(R.string.alerteregispayst1) +" </a> " + getString(R.string.alerteregispayst2)));
        alertText.setMovementMethod(LinkMovementMethod.getInstance());
        Logger.debug("stripeCusId is %s", UserSession.getStripeCustomerId());
        Bundle extras = this.getIntent().getExtras();
        // Without extras, every payment field stays null, including currency, which the extras
        // would otherwise overwrite.
        if (extras != null) {
            amountPay = extras.getString("amountpay");
            amountPayBon = extras.getString("amountpaybon");
            currency = extras.getString("currency");
            partnerId = extras.getString("idp");
            planId = extras.getString("planId");
            subscribe = extras.getString("sousc");
        }

        // Calling equals on the literal keeps this check working when the "sousc" extra is missing
        // and subscribe is null.
        if ("sousc".equals(subscribe)) {
            planId = UserSession.getPreference("planIdSouscrQS");
        }

        amount = amountPay;

        // The amount and currency are appended in parentheses, so for "10" and "EUR" the button's
        // formatted string receives " (10 EUR)".
        payButton.setText(getString(R.string.envoyers, " (" + amountPay + " " + currency + ")" ));

        Logger.debug("amount " + amountPay + " d " + currency);

        // Returns at once; the token lands later on the UI thread through
        // AuthTokenCallback.setAuthToken.
        loadAuthToken();

        Logger.debug("stripeCusId is %s", UserSession.getStripeCustomerId());

        Log.e(TAG, "stripeCusId is %s" + UserSession.getStripeCustomerId());

        // A Handler created on the main thread posts to the main looper, so both runnables run on
        // the UI thread. They read authToken when they run, so they see the token only if the
        // authentication reply has arrived within those 3000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A customer is created only when the session's stored customer id is empty. Plus
                // signs are stripped from the phone, so "+123456" is sent as "123456".
                if (UserSession.getStripeCustomerId().isEmpty() || UserSession.getStripeCustomerId() == null) {
                    Logger.debug("stripeCusId null is %s ", UserSession.getStripeCustomerId());
                    Log.e(TAG, "stripeCusId null is %s " + UserSession.getStripeCustomerId() + " phone " + UserSession.getPhone().replaceAll("\\+", ""));
                    createCustomer(UserSession.getFirstName() + " " + UserSession.getLastName(),
                            UserSession.getEmail(),
                            UserSession.getPhone().replaceAll("\\+", ""));
                }
            }
        }, delayMillis);

        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                loadStripeKey();
            }
        }, delayMillis);

    }

    /**
     * Posts a JSON body with userName and password to the authenticate endpoint. The reply is
     * handled asynchronously by AuthTokenCallback on an OkHttp worker thread.
     */
    private void loadAuthToken() {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String json = "{\n" +
                "    \"userName\": \"YOUR_USERNAME\",\n" +
                "    \"password\": \"YOUR_PASSWORD\"\n" +
                "}";

        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url("https://api.service.example:8543/serviceapi/v1/authenticate")
                .post(body)
                .build();
        apiClient.newCall(request).enqueue(new AuthTokenCallback(this));
    }

    /**
     * OkHttp callback for the token request. The weak reference lets a finished activity be
     * collected, and each method returns early once the activity is gone.
     */
    private static final class AuthTokenCallback implements Callback {
        private final WeakReference<CheckoutActivityJava> activityRef;

        /**
         * Holds the response text between onResponse on the worker thread and applyToken on the UI
         * thread.
         */
        private String token;


        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
                throws IOException {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // A non-2xx reply only shows a toast, so authToken stays unset and later requests
            // carry no valid token.
            if (!response.isSuccessful()) {
                activity.runOnUiThread(() -> showTokenError(activity, response));
                Log.e("CheckoutActivityJava", "onFailure Error on tokenServ " + response.toString());
                return;
            }
            else {


                ResponseBody responseBody = response.body();
                // string() reads the whole body in one go, and an OkHttp body can be read only
                // once.
                token = responseBody.string();
                Log.e("CheckoutActivityJava", "authoTokenx on tokenServ " + (token != null));


                if (token != null) {

                    // The token is stored from the UI thread, the same thread on which the delayed
                    // runnables later read it.
                    activity.runOnUiThread(() -> applyToken(activity));
                }


            }
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> showIoError(activity, e));
            Log.e("CheckoutActivityJava", "onFailure start " + e.toString());
        }

        private static void showIoError(@NonNull CheckoutActivityJava activity, @NonNull IOException e) {
            Toast.makeText(activity,
                    "Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }

        private static void showTokenError(@NonNull CheckoutActivityJava activity, @NonNull Response response) {
            Toast.makeText(activity,
                    "Error on tokenServ: " + response.toString(), Toast.LENGTH_LONG).show();
        }

        private void applyToken(@NonNull CheckoutActivityJava activity) {

            activity.setAuthToken(token);

        }

        private AuthTokenCallback(@NonNull CheckoutActivityJava activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Fetches the publishable key with the bearer token. It runs once after the startup delay and
     * again after each successful payment, which also wipes the card widget a second time.
     */
    private void loadStripeKey() {

        // Permet de vider les infos bancaires precedemment saisie dans la vue Stripe
        CardMultilineWidget cardInputWidget = findViewById(R.id.cvStripe);
        cardInputWidget.clear();

        Log.e(TAG, "loadPage start ");

        // A plain GET; the reply is parsed by StripeKeyCallback.
        Request request = new Request.Builder()
                .url("https://api.service.example:8543/serviceapi/v1/stripe-key")
                .get()
                .header("Authorization", "Bearer " + authToken)
                .build();

        apiClient.newCall(request).enqueue(new StripeKeyCallback(this));
    }

    /**
     * Handles the key reply. It parses the body as a string-to-string map and passes the
     * "publishableKey" value to initStripe on the UI thread.
     */
    private static final class StripeKeyCallback implements Callback {
        private final WeakReference<CheckoutActivityJava> activityRef;

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
                throws IOException {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (!response.isSuccessful()) {
                activity.runOnUiThread(() -> showResponseError(activity, response));
                return;
            }

            final Gson gson = new Gson();
            final Type type = new TypeToken<Map<String, String>>() {
            }.getType();

            // Starts as an empty map, so when there is no body the lookup below yields null
            // instead of throwing.
            Map<String, String> responseMap = new HashMap<>();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                responseMap = gson.fromJson(responseBody.string(), type);

            }

            String publishableKey = responseMap.get("publishableKey");

            Log.e("CheckoutActivityJava", "loadPage End " + publishableKey);

            // Without a key, nothing is shown to the user and the pay button keeps no click
            // listener.
            if (publishableKey != null) {
                activity.runOnUiThread(() -> initStripeFromKey(activity, publishableKey));
            }
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> showIoError(activity, e));
            Log.e("CheckoutActivityJava", "loadPage Error " + e.toString());
        }

        private static void showIoError(@NonNull CheckoutActivityJava activity, @NonNull IOException e) {
            Toast.makeText(activity,
                    "Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }

        private static void showResponseError(@NonNull CheckoutActivityJava activity, @NonNull Response response) {
            Toast.makeText(activity,
                    "Error: " + response.toString(), Toast.LENGTH_LONG).show();
        }

        private static void initStripeFromKey(@NonNull CheckoutActivityJava activity, @NonNull String publishableKey) {
            activity.initStripe(publishableKey);
        }

        private StripeKeyCallback(@NonNull CheckoutActivityJava activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * PaymentConfiguration.init registers the key for the SDK's own components, and the Stripe
     * instance serves this activity's calls. The pay button gets its listener only here, so it
     * does nothing until a key has arrived.
     */
    private void initStripe(String publishableKey) {

        final Context applicationContext = getApplicationContext();

        PaymentConfiguration.init(applicationContext, publishableKey);

        stripe = new Stripe(applicationContext, publishableKey);
        payButton.setOnClickListener((View view) -> onPayClicked(view));
    }

    private void onPayClicked(View view) {
        submitPayment();

    }

    /**
     * Turns the card widget input into a Stripe payment method and, on success, starts the
     * subscription request with its id.
     */
    private void submitPayment() {

        CardMultilineWidget display = findViewById(R.id.cvStripe);

        // The widget returns null when the card details are incomplete or invalid. That case is
        // handled below with an error dialog.
        PaymentMethodCreateParams params2 = display.getPaymentMethodCreateParams();

        // Shown first and hidden again on the null branch. Otherwise it stays visible until
        // SubscriptionCallback or the createPaymentMethod error path hides it.
        progressBar.setVisibility(View.VISIBLE);

        if (params2 == null) {
            progressBar.setVisibility(View.INVISIBLE);
            showErrorDialog(getString(R.string.quickchampsvidex), getString(R.string.erreur));
            return;
        }
        Log.e(TAG, "pay start");

        // Runs asynchronously in the SDK. Passing a null intent id to createSubscription selects
        // its first body shape, with payment method, customer and price ids.
        stripe.createPaymentMethod(params2, new ApiResultCallback<PaymentMethod>() {
            @Override
            public void onSuccess(@NonNull PaymentMethod paymentMethod) {

                Log.e(TAG, "onSuccess start " + paymentMethod.id);

                createSubscription(
                        paymentMethod.id, null);
            }

            // Only hides the progress bar and logs; the user gets no message.
            @Override
            public void onError(@NonNull Exception e) {
                Log.e(TAG, "onError start " + e.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A simple modal with a single OK button that cancels it. submitPayment uses it when the card
     * input is unusable.
     */
    public void showErrorDialog(String message, String title) {
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

                dialog.cancel();
            }
        });

        // create and show
        // the alert dialog
        alertBuilder.show();
    }

    /**
     * Builds one of two bodies. With a method id it sends
     * {"paymentMethodId":"pm_1","customerId":"cus_1","priceId":"price_1"}; otherwise
     * {"paymentIntentId":"pi_1"}, which the RequiresConfirmation branch of PaymentResultCallback
     * uses. Either way the reply goes to SubscriptionCallback.
     */
    private void createSubscription(
            @Nullable String paymentMethodId,
            @Nullable String paymentIntentId) {

        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");


        final String jSon;
        if (paymentMethodId != null) {

            Log.e(TAG, "pay paymentMethodId In " + paymentMethodId);

            jSon = "{" +
                    "\"paymentMethodId\":" +
                    "\"" + paymentMethodId + "\"" +
                    "," +
                    "\"customerId\":" +
                    "\"" + UserSession.getStripeCustomerId() + "\"" +
                    "," +
                    "\"priceId\":" +
                    "\"" + planId + "\"" +
                    "}";
        } else {

            Log.e(TAG, "pay paymentMethodId Out " + paymentIntentId);

            jSon = "{" +
                    "\"paymentIntentId\":" +
                    "\"" + paymentIntentId + "\"" +
                    "}";

        }

        Log.e(TAG, "pay start " + jSon);

        RequestBody body = RequestBody.create(JSON, jSon);

        Request request = new Request.Builder()
                .url("https://api.service.example:8543/serviceapi/v1/create-subscription")
                .post(body)
                .header("Authorization", "Bearer " + authToken)
                .build();

        // The callback receives the current Stripe instance so it can start a next action without
        // going back through the activity.
        apiClient.newCall(request).enqueue(new SubscriptionCallback(this, stripe));
    }

    /**
     * Reads the subscription reply. An "error" key shows a failure, a "clientSecret" shows
     * success, or, when "requiresAction" is "true", it starts the SDK's next action. With neither
     * key, nothing further happens.
     */
    private static final class SubscriptionCallback implements Callback {
        private final WeakReference<CheckoutActivityJava> activityRef;
        private final Stripe stripe;

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
                throws IOException {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Posted before the success check, so the progress bar is hidden for every reply,
            // successful or not.
            activity.runOnUiThread(() -> hideProgressOnResponse(activity));

            if (!response.isSuccessful()) {
                activity.runOnUiThread(() -> showResponseError(activity, response));
                return;
            }
            final Gson gson = new Gson();
            final Type type = new TypeToken<Map<String, String>>() {
            }.getType();

            Map<String, String> responseMap;
            ResponseBody responseBody = response.body();

            Log.e("CheckoutActivityJava", "responseBody start " + response.body().toString());

            // With no body the map stays empty, so all three lookups below return null and no
            // result is shown.
            if (responseBody != null) {
                responseMap = gson.fromJson(responseBody.string(), type);
            } else {
                responseMap = new HashMap<>();
            }

            Log.e("CheckoutActivityJava", "responseMap start " + responseMap.keySet());

            String error = responseMap.get("error");
            String clientSecret = responseMap.get("clientSecret");
            String requiresAction = responseMap.get("requiresAction");

            // An error wins over a client secret when both are present. showResultOnUi posts to
            // the UI thread itself, so it is safe to call here from the worker thread.
            if (error != null) {
                activity.showResultOnUi("Error", error, false);
            } else if (clientSecret != null) {

                if ("true".equals(requiresAction)) {

                    // The next action opens SDK screens, so it is started on the UI thread. Its
                    // outcome comes back through onActivityResult.
                    activity.runOnUiThread(() ->
                            handleNextAction(activity, clientSecret));

                } else {
                    // On this success path the message is not displayed, because showPaymentResult
                    // shows fixed strings when success is true.
                    activity.showResultOnUi("Payment succeeded", clientSecret, true);
                }
            }
        }

        /**
         * Hides the progress bar and toasts the I/O error, both through separate posts to the UI
         * thread.
         */
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> hideProgressOnFailure(activity));
            activity.runOnUiThread(() -> showIoError(activity, e));
        }

        private static void hideProgressOnFailure(@NonNull CheckoutActivityJava activity) {
            activity.hideProgress();
        }

        private static void hideProgressOnResponse(@NonNull CheckoutActivityJava activity) {
            activity.hideProgress();
        }

        private static void showIoError(@NonNull CheckoutActivityJava activity, @NonNull IOException e) {
            Toast.makeText(activity,
                    "Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }

        private static void showResponseError(@NonNull CheckoutActivityJava activity, @NonNull Response response) {
            Toast.makeText(activity,
                    "Error: " + response.toString(), Toast.LENGTH_LONG).show();
        }

        private void handleNextAction(@NonNull CheckoutActivityJava activity, @NonNull String clientSecret) {
            stripe.handleNextActionForPayment(activity, clientSecret);
        }

        private SubscriptionCallback(@NonNull CheckoutActivityJava activity, @NonNull Stripe stripe) {
            this.activityRef = new WeakReference<>(activity);
            this.stripe = stripe;
        }
    }

    /**
     * Receives the intent after a next action. Succeeded and RequiresPaymentMethod show a result,
     * RequiresConfirmation sends the intent id back to the backend, and any other status is
     * ignored.
     */
    private static final class PaymentResultCallback
            implements ApiResultCallback<PaymentIntentResult> {
        private final WeakReference<CheckoutActivityJava> activityRef;

        PaymentResultCallback(@NonNull CheckoutActivityJava activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The SDK reports the intent's final state after the authentication screen closes.
            PaymentIntent paymentIntent = result.getIntent();
            StripeIntent.Status status = paymentIntent.getStatus();
            if (status == StripeIntent.Status.Succeeded) {
                activity.runOnUiThread(() -> showSuccess(activity, paymentIntent));

            } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                activity.runOnUiThread(() -> showFailure(paymentIntent, activity));

            } else if (status == StripeIntent.Status.RequiresConfirmation) {
                // Send the PaymentIntent id back to the backend so it can confirm the payment.
                activity.createSubscription(
                        null,
                        paymentIntent.getId());
            }
        }

        @Override
        public void onError(@NonNull Exception e) {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> showError(activity, e));
        }

        /**
         * Serialises the whole intent to indented JSON as the message, though the success branch
         * of showPaymentResult does not display it.
         */
        private static void showSuccess(@NonNull CheckoutActivityJava activity, @NonNull PaymentIntent paymentIntent) {
            activity.showResultOnUi("Payment completed", new GsonBuilder()
                    .setPrettyPrinting()
                    .create().toJson(paymentIntent), true);
        }

        /**
         * Falls back to "Unknown error" when the intent has no last error or that error has no
         * message.
         */
        private static void showFailure(@NonNull PaymentIntent paymentIntent, @NonNull CheckoutActivityJava activity) {
            PaymentIntent.Error error = paymentIntent.getLastPaymentError();
            String errorMessage = "Unknown error";
            if (error != null && error.getMessage() != null) {
                errorMessage = error.getMessage();
            }
            activity.showResultOnUi("Payment failed", errorMessage, false);
        }

        private static void showError(@NonNull CheckoutActivityJava activity, @NonNull Exception e) {
            activity.showResultOnUi("Error", e.toString(), false);
        }
    }

    /**
     * Bridges from any thread to the UI thread and reorders the arguments for showPaymentResult,
     * which expects the success flag first.
     */
    private void showResultOnUi(String label, String message, boolean statti) {

        runOnUiThread(() -> showPaymentResult(statti, label, message));
    }

    /**
     * A statti of 0 keeps the success image visible, and any other value hides it; the only caller
     * passes 0. The dialog cannot be cancelled, so OK is the only way out.
     */
    private void showSuccessDialog(String label, String message, int statti) {


        ResultDialog dialog = new ResultDialog.Builder(this)
                .title(label)
                .titleGravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog dialog) {
                        super.onPositive(dialog);

                        dialog.dismiss();
                        // OK opens MainActivity with the "resppayfirstx" and "resppay" extras,
                        // then finishes this activity.
                        Intent intent = new Intent(CheckoutActivityJava.this, MainActivity.class);
                        intent.putExtra("resppayfirstx", "1");
                        intent.putExtra("resppay", "resppay");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .build();

        // The inflated success_dialog layout supplies the message text and the status image.
        View view = dialog.getCustomView();

        TextView msg = (TextView) view.findViewById(R.id.message);
        ImageView imgstat = (ImageView) view.findViewById(R.id.success);

        if (statti != 0) {
            imgstat.setVisibility(View.GONE);
        }

        msg.setText(message);
        dialog.show();

    }


    /**
     * Parses the create-customer reply with org.json. The "customer" value is read as text and
     * parsed again as an object, whose "id" is stored in UserSession. A missing key throws
     * JSONException, which is only printed.
     */
    private static final class CreateCustomerCallback implements Callback {
        private final WeakReference<CheckoutActivityJava> activityRef;

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response)
                throws IOException {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (!response.isSuccessful()) {
                activity.runOnUiThread(() -> showResponseError(activity, response));
                return;
            }

            final Gson gson = new Gson();
            final Type type = new TypeToken<Map<String, String>>() {
            }.getType();

            Map<String, String> responseMap = new HashMap<>();

            Log.e(TAG, "responseBody cc type " + type);

            ResponseBody responseBody = response.body();

            Log.e(TAG, "responseBody start " + response.body().toString());

            if (responseBody != null) {

                try {
                    JSONObject json = new JSONObject(responseBody.string());
                    Log.e(TAG, "responseBody obj " + json.toString());
                    Log.e(TAG, "responseBody obj customer " + json.getString("customer"));
                    // getString on a nested object returns its JSON text, so this second parse
                    // yields the customer object itself.
                    JSONObject cusJson = new JSONObject(json.getString("customer"));
                    Log.e(TAG, "responseBody obj id " + cusJson.getString("id"));
                    if (json.getString("customer") != null) {

                        // Storing the id here means later subscription bodies read it from
                        // UserSession.getStripeCustomerId.
                        UserSession.setStripeCustomerId(cusJson.getString("id"));

                        activity.runOnUiThread(() -> showClientCreated(activity));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            final CheckoutActivityJava activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(() -> showIoError(activity, e));
        }

        private static void showIoError(@NonNull CheckoutActivityJava activity, @NonNull IOException e) {
            Toast.makeText(activity,
                    "Error: " + e.toString(), Toast.LENGTH_LONG).show();
        }

        private static void showResponseError(@NonNull CheckoutActivityJava activity, @NonNull Response response) {
            Toast.makeText(activity,
                    "Error: " + response.toString(), Toast.LENGTH_LONG).show();
        }

        private static void showClientCreated(@NonNull CheckoutActivityJava activity) {
            Toast.makeText(activity,
                    "Client Created ", Toast.LENGTH_LONG).show();
        }


        private CreateCustomerCallback(@NonNull CheckoutActivityJava activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Each value goes through String.valueOf before JSONObject.quote, so a null email is sent as
     * the string "null". Quote escapes embedded quotes, so A "B" becomes "A \"B\"".
     */
    private void createCustomer(
            @NonNull String name,
            @Nullable String email,
            @Nullable String msidn) {

        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        final String jSon;

        jSon = "{" +
                "\"name\":" +
                JSONObject.quote(String.valueOf(name)) +
                "," +
                "\"email\":" +
                JSONObject.quote(String.valueOf(email)) +
                "," +
                "\"phone\":" +
                JSONObject.quote(String.valueOf(msidn)) +
                "," +
                "\"description\":\"Souscription App\"" +
                "}";

        Log.e(TAG, "json request" + jSon);
        Log.e(TAG, "Tokenieee " + (authToken != null));

        RequestBody body = RequestBody.create(JSON, jSon);
        Request request = new Request.Builder()
                .url("https://api.service.example:8543/serviceapi/v1/create-customer")
                .post(body)
                .header("Authorization", "Bearer " + authToken)
                .build();

        // The reply is handled by CreateCustomerCallback, which stores the new id if one is
        // returned.
        apiClient.newCall(request).enqueue(new CreateCustomerCallback(this));
    }


    /**
     * On success it reloads the key, which clears the card and re-initialises Stripe, marks the
     * session paid and runs CheckPaymentEndTask. get() waits for the task's result, so the success
     * dialog appears only after the report request has completed or failed. On failure it shows a
     * plain dialog with the given title and message.
     */
    private void showPaymentResult(boolean success, String title, String message) {
        new GsonBuilder().setPrettyPrinting().create();

        if (success) {

            loadStripeKey();
            UserSession.setPaid(Boolean.TRUE);

            CheckPaymentEndTask bgTaskB = new CheckPaymentEndTask();
            try {
                // If get() throws, the exception is printed and paymentResult keeps whatever the
                // task itself wrote.
                paymentResult = (String) bgTaskB.execute(UserSession.getPhone(), UserSession.getEmail()).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.e(TAG, "Sending Payment Update to the SrVr checkPaymentEnd Res--> " + paymentResult);


            showSuccessDialog(getString(R.string.quickstitre), getString(R.string.success_subscription), 0);



        } else {
            // Failure path: the title and message come from the caller, such as "Payment failed"
            // with the intent's last error.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", null);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * INVISIBLE keeps the bar's space in the layout, so nothing shifts when it hides.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void setAuthToken(String token) {
        this.authToken = token;
    }

    /**
     * The action bar's up arrow, enabled in onCreate, closes the checkout.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        finish();
    }


    /**
     * Reports the completed payment with the older com.squareup.okhttp client, running a
     * synchronous call inside doInBackground. The body reads the phone and email from UserSession
     * again; the params passed in only appear in the logs.
     */
    private class CheckPaymentEndTask extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... params) {
            com.squareup.okhttp.Response Payres = null;

            com.squareup.okhttp.OkHttpClient clientMake = new com.squareup.okhttp.OkHttpClient();
            // Only the connect phase is bounded at 15 seconds on this client.
            clientMake.setConnectTimeout(15, TimeUnit.SECONDS);

            com.squareup.okhttp.MediaType JSON = com.squareup.okhttp.MediaType.parse("application/json");

            Log.d(TAG, "checkPaymentEnd Request : " + params[1] + " - " + params[0]);
            Log.d(TAG, "checkPaymentEnd Url : " + "https://api.service.example:8543/api/service/v1/createcustomer");

            String cusStat = "";
            // Phone and email are quoted the same way as in createCustomer, while planId is
            // inserted between literal quotes.
            String jSon = "{\n    \"msisdn\":" + JSONObject.quote(String.valueOf(UserSession.getPhone())) + ",\n" +
                    "    \"email\":" + JSONObject.quote(String.valueOf(UserSession.getEmail())) + ",\n" +
                    "    \"ispay\":true,\n" +
                    "    \"exdatepay\":" + "\"" + "" + "\",\n" +
                    "    \"priceplan\":" + "\"" + planId + "\",\n" +
                    "    \"cusstatus\":1,\n" +
                    "    \"createddate\":null,\n" +
                    "    \"appid\" : " +  2 + ",\n" +
                    "    \"lastregledt\":null\n" +
                    "}";

            Log.d(TAG, "checkPaymentEnd jSon : " + jSon);

            com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(JSON, jSon);
            com.squareup.okhttp.Request request3 = new com.squareup.okhttp.Request.Builder()
                    .url("https://api.service.example:8543/api/service/v1/createcustomer")
                    .post(body)
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "YOUR_POSTMAN_TOKEN")
                    .build();
            try {
                Payres = clientMake.newCall(request3).execute();

                String Don = Payres.body().string();
                // The status comes from the network response, not the cached one.
                int httpres = Payres.networkResponse().code();
                Log.d(TAG, "Don httpres avant checkPaymentEnd : " + httpres);

                Log.d(TAG, "Don response checkPaymentEnd : " + Don);
                JSONObject json = new JSONObject(Don);

                Log.d(TAG, "Payement httpres checkPaymentEnd: " + httpres);


                // Fields are read only on HTTP 201. Any other code, such as 200, sets
                // paymentResult to "11". A missing field makes getString throw, which falls into
                // the catch below and also yields "11".
                if (httpres == 201) {

                    String cusid = json.getString("cusid");
                    String msisdn2 = json.getString("msisdn");
                    String email = json.getString("email");

                    Boolean ispay = json.getBoolean("ispay");
                    String exdatepay = json.getString("exdatepay");
                    String priceplan = json.getString("priceplan");
                    cusStat = json.getString("cusstatus");
                    String createddate = json.getString("createddate");
                    String appid = json.getString("appid");

                    // Both branches store the cusstatus text, so the ispay value affects only the
                    // log.
                    if (ispay) {
                        paymentResult = cusStat;
                    } else {
                        paymentResult = cusStat;
                    }
                    Log.d(TAG, "createddate Response getAccountInfoTaskBCheck: " + createddate);
                    Log.d(TAG, "ispay Response getAccountInfoTaskBCheck: " + ispay);
                    Log.d(TAG, "cusstatus Response getAccountInfoTaskBCheck: " + cusStat);
                } else {
                    paymentResult = "11";
                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();

                paymentResult = "11";

                Log.d(TAG, "Payement IOException getAccountInfoTaskBCheck: " + e.getMessage());
            }

            // Returns the static field, so the caller receives the same value the task already
            // stored.
            return paymentResult;
        }

    }

}
