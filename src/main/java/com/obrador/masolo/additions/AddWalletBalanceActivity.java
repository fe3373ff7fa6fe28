/*
 * Lets the user type an amount on an on-screen digit keypad, choose a currency from a fixed
 * spinner list and pick one of their bank accounts from a horizontal list loaded from a wallet
 * backend. The accounts are looked up by a shortened form of the session phone number. onCreate
 * binds the views, reads the "action" extra to adjust a label, and wires the keypad, clear, send
 * and spinner listeners. It then attaches the account adapter and sends two Volley requests
 * through the app's shared request queue. The account request fills accountList, which the adapter
 * shows, and the chosen account number and currency are kept in fields that the send button reads.
 */
package com.obrador.masolo.additions;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;

import app.adapters2.CreditAccountAdapter;

import constants.AppConstant;

import java.util.ArrayList;
import java.util.List;

import app.store.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.BankAccount;
import models.CurrencyItem;

/**
 * Acts as the adapter's CreditAccountListener, so a tap on an account card calls back into
 * onCreditAccountSelected here.
 */
public class AddWalletBalanceActivity extends AppCompatActivity implements
    CreditAccountAdapter.CreditAccountListener {

  TextView keypadOne, keypadTwo, keypadThree, keypadFour, keypadFive, keypadSix, keypadSeven, keypadEight, keypadNine, keypadZero;
  ImageView clearButton;
  EditText amountInput;
  /**
   * amountText holds the typed digits as a string and is the only source for the amount field;
   * pressedText is overwritten on every key press.
   */
  String amountText = "", pressedText;
  private RecyclerView paymentMethodsView;
  private List<BankAccount> accountList;
  private List<CurrencyItem> currencyList;

  private CreditAccountAdapter accountAdapter;
  public ProgressBar progressBar;
  private AppCompatSpinner currencySpinner;
  private MyTextView_Roboto_Regular currencySymbolView;
  /**
   * Stays null until the spinner reports a selection; the send listener logs whatever it holds.
   */
  private String selectedCurrency;
  private ImageView sendButton;
  private MyTextView_Roboto_Regular destinationLabel;
  /**
   * Stays null until an account card is selected.
   */
  private String selectedAccountNumber;

  private String TAG = AddWalletBalanceActivity.class.getName();

  /**
   * Runs only after onCreate has created progressBar, accountList and accountAdapter, because the
   * callbacks use all three. The spinner is shown now and hidden in both the success and error
   * callbacks.
   */
  private void fetchBankAccounts(String url) {

    progressBar.setVisibility(View.VISIBLE);

        final JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {
            progressBar.setVisibility(View.INVISIBLE);

            if (response == null) {
              Toast.makeText(AddWalletBalanceActivity.this, "Couldn't fetch the contacts! Please try again.", Toast.LENGTH_LONG).show();
              return;
            }

            Log.e(TAG, response.toString());


            try {
              // A missing key makes getString throw, which leaves the loop at that element;
              // accounts added before it stay in the list.
              for (int n = 0; n < response.length(); n++) {
                JSONObject object = response.getJSONObject(n);

                BankAccount bankAccount = new BankAccount();
                bankAccount.setAccountBal(object.getString("account_bal"));
                bankAccount.setAccountCreate(object.getString("account_create"));
                bankAccount.setAccountName(object.getString("accountname"));
                bankAccount.setAccountNumber(object.getString("accountnumber"));
                bankAccount.setAccountStatus(object.getString("account_status"));
                bankAccount.setAccountType(object.getString("accounttype"));
                bankAccount.setMobileSender(object.getString("mobilesender"));

                // accountList is the same list handed to the adapter, so adding here and notifying
                // makes the new card appear.
                accountList.add(bankAccount);

                accountAdapter.notifyDataSetChanged();

              }
            } catch (JSONException e) {
              Log.d(TAG, "Bank Json Error " + e.getMessage());
              e.printStackTrace();

            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.INVISIBLE);
            Log.e(TAG, "Error: " + error.getMessage());
            Toast.makeText(AddWalletBalanceActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
          }
        });

        // Access the RequestQueue through singleton class.
        MyApp.getInstance().addToRequestQueue(jsonObjectRequest);
      }

  /**
   * Builds the URL as AppConstant.GET_BALANCE + phone + "/v1/balance". It expects a JSON array
   * whose elements carry the two balance strings.
   */
  private void fetchBalance(String phone) {

    String url = AppConstant.GET_BALANCE + phone + "/v1/balance";

    JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
      @Override
      public void onResponse(JSONArray response) {

        if (response == null) {
          Toast.makeText(AddWalletBalanceActivity.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
          return;
        }

        Log.e("INFO", "response categ : " + response.toString());
        JSONObject obj = new JSONObject();
        // The try sits inside the loop, so a bad element is logged and the loop moves on to the
        // next element instead of stopping.
        for (int i = 0; i < response.length(); i++) {
          try {
            obj = response.getJSONObject(i);

            // getString throws JSONException for a missing key, and that is caught below. A
            // non-numeric value makes parseDouble throw NumberFormatException, which is also caught
            // below.
            double balUSD = Double.parseDouble(obj.getString("balancequickusd"));
            double balCDF = Double.parseDouble(obj.getString("balancequickcdf"));

          } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
          }
        }

      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Failures are only logged, so nothing is shown to the user when this request fails.
        Log.e("INFO", "Error: " + error.getMessage());
      }
    });
    // Access the RequestQueue through singleton class.
    MyApp.getInstance().addToRequestQueue(jsonObjectRequest);
  }

  @Override
  public void onCreditAccountSelected(BankAccount contact) {
    Log.e(TAG, "contactxx.getAccountname() " + contact.getAccountName());
    Log.e(TAG, "contactxx.getId() " + contact.getId());
    Log.e(TAG, "contactxx.getPhone() " + contact.getId());
    Log.e(TAG, "contactxx.getAccountnumber() " + contact.getAccountNumber());

    // Kept for the send button listener, which reads selectedAccountNumber when it is clicked.
    selectedAccountNumber=contact.getAccountNumber();

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_wallet_balance);

    keypadOne = findViewById(R.id.one);
    keypadTwo = findViewById(R.id.two);
    keypadThree = findViewById(R.id.three);
    keypadFour = findViewById(R.id.four);
    keypadFive = findViewById(R.id.five);
    keypadSix = findViewById(R.id.six);
    keypadSeven = findViewById(R.id.seven);
    keypadEight = findViewById(R.id.eight);
    keypadNine = findViewById(R.id.nine);
    keypadZero = findViewById(R.id.zero);
    clearButton = findViewById(R.id.clear);
    amountInput = findViewById(R.id.edtxt);
    paymentMethodsView=findViewById(R.id.paimentmtdadd);
    progressBar=findViewById(R.id.progressBar);
    currencySpinner=findViewById(R.id.sp_currency);
    sendButton=findViewById(R.id.sendM);
    currencySymbolView=findViewById(R.id.symbol_currency);
    destinationLabel=findViewById(R.id.textv);

    currencyList=new ArrayList<>();

    // Keeps the system keyboard hidden on entry, so the amount is typed only through the on-screen
    // keypad.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("Envoyer l'argent ");

    Bundle extras = this.getIntent().getExtras();
    // Without extras, onCreate returns here, so none of the listeners, the currency list, the
    // account adapter or the two requests below are set up.
    if (extras == null) {
      return;
    }else {
      // "depot" leaves the layout's label unchanged, "retrait" replaces it, and any other value
      // also leaves it unchanged.
      String action=extras.getString("action");
      if (action.equals("depot")){
        // a deposit keeps the default label
      }else if (action.equals("retrait")){
        destinationLabel.setText("Vers le compte :");
      }
    }

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e("contact accounNumber Ch",selectedAccountNumber+" AND "+selectedCurrency);

      }
    });

    keypadOne.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Appending an int to a String concatenates its digit, so "12" becomes "121".
        amountText = amountText + 1;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadTwo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The pressed key's own text is shown for a moment, then the next setText replaces it with
        // the whole amount. For example, with "12" already typed, pressing 3 ends with the field
        // showing "123".
        pressedText = (String) keypadTwo.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 2;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadThree.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadThree.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 3;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadFour.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadFour.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 4;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadFive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadFive.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 5;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadSix.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadSix.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 6;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadSeven.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadSeven.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 7;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadEight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadEight.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 8;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadNine.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadNine.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 9;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    keypadZero.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        pressedText = (String) keypadZero.getText();
        amountInput.setText(pressedText);
        amountText = amountText + 0;
        amountInput.setText(amountText);
        Log.e("number", amountText);

      }
    });
    clearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Guards the empty case, where substring(0, -1) would throw.
        if (amountText.isEmpty()) {
          return;
        }
        // Drops the last digit: "123" becomes "12".
        amountText = amountText.substring(0, amountText.length()-1);
        amountInput.setText(amountText);
      }
    });


    // Initializing the spinner with currency data
    currencyList.add(new CurrencyItem("Id1", "USD", "RDC1"));
    currencyList.add(new CurrencyItem("Id2", "CDF", "RDC"));
    currencyList.add(new CurrencyItem("Id3", "Euro", "Europe"));
    currencyList.add(new CurrencyItem("Id4", "CAN", "Canada"));

    // The spinner shows each CurrencyItem through its toString, in the order added here, so a
    // position maps directly to an index in currencyList.
    ArrayAdapter<CurrencyItem> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencyList);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    currencySpinner.setAdapter(adapter);


    currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Get the selected currency item
        CurrencyItem currencyItem = currencyList.get(position);
        // Marks the chosen item on the CurrencyItem object itself; the item stays in currencyList.
        currencyItem.select();

        // Get the currency name and update the symbol
        String currencyName = currencyItem.getCode();

        selectedCurrency=currencyName;

        // At most one branch matches. For "Euro" or "CAN" the symbol is cleared.
        if (selectedCurrency.equals("USD")){
          currencySymbolView.setText("$");
        } else if (selectedCurrency.equals("CDF")){
          currencySymbolView.setText("Fc");
        } else {
          currencySymbolView.setText("");
        }

        Toast.makeText(AddWalletBalanceActivity.this, "Currency Name: " + currencyName, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // Nothing selected
      }
    });


    // RecyclerView for bank accounts
    accountList = new ArrayList<>();
    // The cast works because accountList was just created as an ArrayList; the adapter and this
    // activity share that one list.
    accountAdapter = new CreditAccountAdapter(this, (ArrayList<BankAccount>) accountList, this);
    // Horizontal and not reversed, so the account cards scroll sideways in list order.
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

    paymentMethodsView.setLayoutManager(mLayoutManager);
    paymentMethodsView.setItemAnimator(new DefaultItemAnimator());
    paymentMethodsView.setAdapter(accountAdapter);

    String phoneNumber = UserSession.getPhoneNumber();
    // Strips every '+' from the stored number; replaceAll takes a regex, so the plus sign is
    // escaped.
    String rePhonedNumber = phoneNumber.replaceAll("\\+", "");

    // Keeps the nine characters at indices 3 to 11: "+111222333444" becomes "111222333444" and
    // then "222333444". A number shorter than 12 characters after stripping makes substring throw.
    String shortenedPhone = rePhonedNumber.substring(3,12);

    // Both requests are queued one after the other, and their callbacks may arrive in either
    // order.
    fetchBankAccounts("https://api.wallet-backend.example:8543/api/wallet/" + shortenedPhone + "/v1/bank");
    fetchBalance(shortenedPhone);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar's up arrow closes this screen; any other item goes to the superclass, whose
    // result is returned.
    switch (id) {
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Reached only for the home item, and reports it as handled.
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back closes the screen directly with finish, without calling the superclass.
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning true makes the inflated menu visible in the toolbar.
    getMenuInflater().inflate(R.menu.menu_mainbx, menu);
    return true;
  }

}
