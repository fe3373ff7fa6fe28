/*
 * Lets the user subscribe to a network package. On creation it fetches the package list for the
 * user's number into a spinner and keeps each package's amount in a parallel list at the same
 * index. The OK button looks up the amount at the selected position and starts CartPinAskActivity
 * for a result with request code 1986. onActivityResult reads the returned result code and shows a
 * success, pending or failure dialog. On success it also builds a JSON body and runs AddMlmTask,
 * which posts it off the main thread and reports the server's response code in a second dialog.
 */
package com.obrador.masolo.additions.modeles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.store.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class SouscrireMLMActivity extends AppCompatActivity {
	private static final String TAG = "SouscrireMLMActivity";
	private TextView label;
	private Spinner spinner;
	private Button okButton;
	private Button cancelButton;
	private TextView selectedItemText;
	private EditText phonnum;
	/**
	 * Holds the latest result dialog built in onActivityResult; each handled result replaces it
	 * with a new Dialog.
	 */
	Dialog confirmDialog;
	/**
	 * Name of the selected package, set by the spinner's selection listener; it stays null until
	 * that listener fires, which the OK button treats as nothing chosen.
	 */
	private String selecItem;
	/**
	 * Server amounts, index-aligned with the spinner adapter's names; replaced whole on each
	 * successful load and empty before then, so the OK button's bounds check fails until the list
	 * arrives.
	 */
	private ArrayList<String> packAmounts = new ArrayList<>();

	/**
	 * Fetches the package list with a Volley GET and fills the spinner asynchronously; Volley
	 * delivers the callbacks on the main thread, so the adapter and packAmounts are set directly.
	 * The response must be a JSON array of objects with packagename and amountsouscusd strings.
	 */
	private void loadSpinnerData(String url) {

		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Results are built in fresh lists, so a parse failure partway through leaves
					// the previous adapter and amounts in place.
					ArrayList<String> newpack = new ArrayList<>();
					ArrayList<String> newamounts = new ArrayList<>();
					Log.e(TAG, "la reponse " +response.toString());
					// JSON Array
					JSONArray array = new JSONArray(response);
					for (int i = 0; i < array.length(); i++) {
						// Get current json object
						JSONObject pack = array.getJSONObject(i);

						// Get the current package data
						String packname = pack.getString("packagename");
						// Only the package name is shown in the spinner. The amount is kept in a
						// parallel list at the same position for the OK button.
						String amount = pack.getString("amountsouscusd");
						Log.e(TAG, "Packagename : "+ packname+"-"+amount);
						newpack.add(packname);
						newamounts.add(amount);
					}

					// Show the packages in the spinner
					spinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item,newpack));
					// Set right after the adapter from the same loop, so spinner position i maps
					// to amount i.
					packAmounts = newamounts;
				} catch (JSONException e) {
					// A malformed body or a missing key is only logged; the user sees no dialog
					// and the spinner keeps its previous content.
					e.printStackTrace();
					Log.e(TAG, "JSONException : "+e.getMessage());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are printed and reported to the user. The spinner stays empty.
				error.printStackTrace();
				showErrorDialog("Impossible de charger les packages");
			}
		});

		// Each attempt may take up to 30 seconds; the retry count and backoff multiplier stay at
		// Volley's defaults.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	/**
	 * Shows a modal message whose only button closes it; touching outside does not dismiss it,
	 * though the back key still can.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {}
		});
		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();

	}

	/* Payment Management here! */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* the intent requestCode must be the same as expected with the pinaskactivity 1986 */
		Toast.makeText(getApplicationContext(), "Code : " +requestCode + " - "+resultCode, Toast.LENGTH_SHORT).show();
		// CartPinAskActivity reports its outcome through the result code: 1983 means success, 1987
		// means pending and 252 means failure. Every other combination shows only the toast.
		if (requestCode == 1986 && resultCode == 1983) {
			// The MESSAGE extra holds the paid amount text; it is used for the amount and also
			// sent unchanged as the package name.
			String message = data.getStringExtra("MESSAGE");
			Toast.makeText(getApplicationContext(), "message : " + message, Toast.LENGTH_SHORT).show();

			// Removes plus signs and keeps characters 3 to 11. For example, "+123456789012"
			// becomes "123456789012" and then "456789012". The stripped number needs at least
			// twelve characters, or substring throws.
			String msisdnstr = UserSession.getPhoneNumber().replaceAll("\\+", "");
			msisdnstr = msisdnstr.substring(3, 12);

			// Removes the currency tag and spaces, so "25 USD" gives "25".
			String amountStr = message.replace("USD", "").replace(" ", "")	;
			String mlmOrigin = message;
			String statuUserMlm = "1";
			// The body has the keys accountid, amountsousc, packagename and statussousc, with the
			// status fixed at "1".
			String inputJson = "{\"accountid\":\"" + msisdnstr + "\",\n" +
					"\"amountsousc\":\"" + amountStr + "\",\n" +
					"\"packagename\":\"" + mlmOrigin + "\",\n" +
					"\"statussousc\":\"" + statuUserMlm + "\"}";
			// The body and the account id go to the task. The success dialog below opens at once,
			// so it reflects the payment result, and the subscription outcome arrives later in
			// another dialog.
			new SouscrireMLMActivity.AddMlmTask().execute(inputJson, msisdnstr);
			confirmDialog = new Dialog(SouscrireMLMActivity.this);
			confirmDialog.setContentView(R.layout.dialog_response);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView dialog_name_id = confirmDialog.findViewById(R.id.dialog_name_id);
			TextView dialog_phone_id = confirmDialog.findViewById(R.id.dialog_phone_id);
			ImageView dialog_img = confirmDialog.findViewById(R.id.dialog_img);
			dialog_img.setImageResource(R.drawable.icons8_ok_100);

			dialog_name_id.setText("Transaction Effectué avec Success");
			dialog_phone_id.setText("");
			confirmDialog.show();
		} else if (requestCode == 1986 && resultCode == 1987) {
			String message = data.getStringExtra("MESSAGE");
			// A pending message must contain a hyphen, or reading separated[1] throws; only the
			// part before the first hyphen goes into the toast.
			String[] separated = message.split("\\-");
			String msg = separated[0].toString();
			String temp = separated[1].toString();
			Toast.makeText(getApplicationContext(), "message : " + msg, Toast.LENGTH_SHORT).show();

			confirmDialog = new Dialog(SouscrireMLMActivity.this);
			confirmDialog.setContentView(R.layout.dialog_response);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView dialog_name_id = confirmDialog.findViewById(R.id.dialog_name_id);
			TextView dialog_phone_id = confirmDialog.findViewById(R.id.dialog_phone_id);
			ImageView dialog_img = confirmDialog.findViewById(R.id.dialog_img);
			dialog_img.setImageResource(R.drawable.icons8_donnees_en_attente_100);


			dialog_name_id.setText("Transaction en attente.");
			dialog_phone_id.setText("Création du Compte du Destinataire");
			confirmDialog.show();

		} else if (requestCode == 1986 && resultCode == 252) {
			// On failure the returned message appears only in the toast, and the dialog shows a
			// fixed text.
			String message = data.getStringExtra("MESSAGE");
			Toast.makeText(getApplicationContext(), "message : " + message, Toast.LENGTH_SHORT).show();
			confirmDialog = new Dialog(SouscrireMLMActivity.this);
			confirmDialog.setContentView(R.layout.dialog_response);
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			TextView dialog_name_id = confirmDialog.findViewById(R.id.dialog_name_id);
			TextView dialog_phone_id = confirmDialog.findViewById(R.id.dialog_phone_id);
			ImageView dialog_img = confirmDialog.findViewById(R.id.dialog_img);
			dialog_img.setImageResource(R.drawable.icons8_annuler_100);

			dialog_name_id.setText("Echec de la Transaction");
			dialog_phone_id.setText("");
			confirmDialog.show();

		}

	}

	/* ***********************************************
	* Add member ***********************************
	* ******************************************/

	private class AddMlmTask extends AsyncTask<String, Void, String> {
		/**
		 * params[0] is the JSON body and params[1] the account id, which becomes a URL path
		 * segment. Posts synchronously with OkHttp on the background thread. Returns
		 * "responseCode;accountId;responsedescription", or "UNDEFINED" when the call or the JSON
		 * parse fails.
		 */
		@Override
		protected String doInBackground(String... params) {
			OkHttpClient client = new OkHttpClient();
			// Only the connect timeout is set to 15 seconds; read and write timeouts stay at the
			// client defaults.
			client.setConnectTimeout(15, TimeUnit.SECONDS);
			MediaType mediaType = MediaType.parse("application/json");
			RequestBody body = RequestBody.create(mediaType, params[0]);
		
			Log.d(TAG, "AddMember Request : " + params[1] + " - "+ params[0]);
			com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
					.url("https://api.service.example:8543/api/app/" + params[1] + "/v1/mlm")
					.post(body)
					.addHeader("Content-Type", "application/json")
					.addHeader("Cache-Control", "no-cache")
					.addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
					.build();
			try {
				com.squareup.okhttp.Response httpres = client.newCall(request).execute();
				String responseBody = httpres.body().string();
				// The HTTP status is only logged; the returned string is the same for any status,
				// so the body's responseCode alone decides the outcome.
				int httpCode = httpres.networkResponse().code();
				
				Log.d(TAG, "AddMLM httpres avant : " + httpCode );
				// The body must be a JSON object with responseCode, responsedescription and
				// transactionId; a missing key throws JSONException, and the task then returns
				// UNDEFINED.
				JSONObject obj = new JSONObject(responseBody);
				String responsecode = obj.getString("responseCode");
				String msgresp = obj.getString("responsedescription");
				String requestor = obj.getString("transactionId");
				
				Log.d(TAG, "AddMLM Response: " + responseBody); 
				Log.d(TAG, "AddMLM responseCode: " + responsecode);
				Log.d(TAG, "AddMLM httpres: " + httpCode);
				
				if (httpCode == 200) {
					// For example, code "001", account "456789012" and description "OK" give
					// "001;456789012;OK".
					return responsecode + ";" + params[1] + ";" + msgresp;
				} else {
					return responsecode + ";" + params[1] + ";" + msgresp;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only after an I/O or JSON failure; onPostExecute treats it as a failure with
			// an empty message.
			return "UNDEFINED";
		}


		/**
		 * Runs on the main thread. Splits the result on semicolons: field 0 is the server code and
		 * field 2 the description, which is empty when there are fewer than three fields, as with
		 * UNDEFINED.
		 */
		@Override
		protected void onPostExecute(String response) {
			String tempphn = UserSession.getPhoneNumber();
			Log.d(TAG, "AddMLM GETTING OnPost Code : " + response);
			/* Get response here */
			String[] separated = response.split(";");
			String responsecodetemp = separated[0].toString();
			String message = separated.length > 2 ? separated[2].toString() : "";

			tempphn = tempphn.replaceAll("\\+", "");
			tempphn = tempphn.substring(3, 12);

			Log.d(TAG, "AddMLM GETTING OnPost ON CODE ONLY  : " + responsecodetemp);
			// Success depends on the whole string, with spaces removed, starting with "001".
			// "001;456789012;OK" opens the confirmation dialog, and "UNDEFINED" opens the error
			// dialog with the bare prefix.
			if (response.replaceAll(" ", "").startsWith("001")) {
				Log.d(TAG, "AddMLM Response OnPost Code SUCCESS: " + response);
				showConfirmationDialog("Souscription au réseau fait avec succes");
			} else {
				showErrorDialog("Echec de Souscription " +message);
				Log.d(TAG, "AddMLM Response OnPost Code FAILED: " + response);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds the views, hides the phone field, starts the package load for the user's number,
		// then wires the selection listener and both buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mlmsouscrip);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		label = findViewById(R.id.txt_file_path);
		label.setText("Souscription au réseau");
		selectedItemText = (TextView) findViewById(R.id.et_textpack);
		phonnum = (EditText) findViewById(R.id.et_username); phonnum.setVisibility(View.GONE);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		okButton = (Button) findViewById(R.id.btn_okay);
		spinner = (Spinner) findViewById(R.id.package_mlm);

		String phoneid = UserSession.getPhoneNumber();
		String phone = phoneid.replaceAll("\\+", "");
		// Same trimming as in onActivityResult: the stripped number keeps characters 3 to 11 and
		// needs at least twelve characters.
		phone = phone.substring(3, 12);

		String BASRURL = "https://api.service.example:8543/api/app/";
		String newurlapi = "/v1/mlmpack";
		// The trimmed number becomes a path segment between the base URL and "/v1/mlmpack".
		String packageurl = BASRURL + phone + newurlapi;

		// Load the available packages into the spinner
		loadSpinnerData(packageurl);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The name is read through getSelectedItemPosition, not the callback's index
				// argument, and echoed in the label below.
				selecItem = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
				selectedItemText.setText("Vous avez choisi : " + selecItem);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/* Recuperer le montant correspondant au package selectionner */
				String paymentAccount = UserSession.getPaymentAccount();
				// The amount comes from the server list at the selected spinner position. A tap
				// before any package is selected shows an error instead.
				int pos = spinner.getSelectedItemPosition();
				// Rejects the tap if no selection has been reported or the position is outside the
				// amounts list, for example before the package request has returned.
				if (selecItem == null || pos < 0 || pos >= packAmounts.size()) {
					showErrorDialog("Veuillez choisir un package");
					return;
				}
				// Amounts are strings as the server sent them and go to the PIN screen unchanged.
				String amountpay = packAmounts.get(pos); // amount
				Log.e(TAG, "Amount "+ amountpay);
				
				Intent inner = new Intent(SouscrireMLMActivity.this, CartPinAskActivity.class);
				inner.putExtra("amountpay", amountpay);
				inner.putExtra("currency", "USD");
				inner.putExtra("bname", "souscrire");
				inner.putExtra("bmsisdn", "SouscriptionMLM");
				inner.putExtra("amsisdn", phoneid);
				inner.putExtra("Comptepaiement", paymentAccount);
				inner.putExtra("accountselected", "QuickShare");
				inner.putExtra("chatChild", "Normal");
				inner.putExtra("userOrGroupId", "SouscriptionMLM");
				inner.putExtra("Quickaction", "SouscriptionMLM");
				inner.putExtra("classe", "MoneyViewActivity");
				// The result comes back in onActivityResult, which acts only on request code 1986.
				startActivityForResult(inner, 1986);  
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the screen without starting a payment or setting a result.
				finish();
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The action-bar up arrow, enabled in onCreate, is handled like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Shows a non-cancelable dialog with the given message and a thank-you line; only its button
	 * dismisses it. onPostExecute calls it on a success code.
	 */
	public void showConfirmationDialog(String messageShown) {
		Dialog dialog = new Dialog(this);
		// The title bar is removed before setContentView, because requestWindowFeature must come
		// before content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.dialog_response);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialog_name_id = dialog.findViewById(R.id.dialog_name_id);
		TextView dialog_phone_id = dialog.findViewById(R.id.dialog_phone_id);

		dialog_name_id.setText(messageShown);
		dialog_phone_id.setText("Merci pour votre confiance!");
		// The OK button lives in the dialog_response layout; the result dialogs in
		// onActivityResult use the same layout but wire no listener to it.
		Button okdialog = (Button) dialog.findViewById(R.id.dialog_btn_message);

		String phoneid = UserSession.getPhoneNumber();
		final String phone = phoneid.replaceAll("\\+", "");
		phone.substring(3, 12);

		okdialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
