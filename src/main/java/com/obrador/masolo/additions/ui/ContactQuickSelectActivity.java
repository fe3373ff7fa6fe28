/*
 * Lists registered contacts from DataManager in a RecyclerView through UserAdapter, and swaps in a
 * new adapter whenever the search text changes. The refresh button shows a progress bar and starts
 * a contact sync; the ContactsSyncedEvent received through EventBus hides it again and rechecks
 * the empty state. Tapping a contact either starts ChoixComptePaiementActivity for a result or
 * opens SendMoneyActivity and finishes, depending on the "tinda" extra. Results for request code
 * 1986 are passed on to the caller together with the uid looked up for the tapped contact's phone.
 * EventBus events are received only between onStart and onStop.
 */
package com.obrador.masolo.additions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.UserAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.ProfilePhotoDialog;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.model.realms.User;

import io.realm.RealmResults;

import store.DataManager;
import app.store.ServiceLauncher;
import app.store.UserSession;
import app.store.ShareIntents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ContactsSyncedEvent;

/**
 * As the adapter's listener, this screen gets a plain tap through onUserClick and the secondary
 * action through onUserAction.
 */
public class ContactQuickSelectActivity extends AppCompatActivity implements UserAdapter.OnUserClickListener {


    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    AdView adView;

    UserAdapter adapter;
    /**
     * Loaded once in onCreate; it restores the full list when a search is cleared or closed, and
     * drives updateEmptyState.
     */
    RealmResults<User> users;
    private String logTag = ContactQuickSelectActivity.class.getName();
    /**
     * Reset to "0" on every tap and returned to the caller as "uid" from onActivityResult.
     */
    private String selectedUid;
    private String tinda;
    private String montant;
    private String currency;

    private ImageButton refreshButton;
    private LinearLayout noContactsContainer;
    private LinearLayout recyclerContainer;
    private Button inviteButton;

    /**
     * The listener is attached before loading, so the banner appears only after a successful load
     * and is hidden on failure. When the boolean resource is false, no request is made.
     */
    private void setupAds() {
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        boolean isAdEnabled = getResources().getBoolean(R.bool.is_new_chat_ad_enabled);
        if (isAdEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

    }

    /**
     * Needs users to be loaded first, because the adapter is built directly from it.
     */
    private void setupContactList() {
        adapter = new UserAdapter(users, true, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The progress bar and button stay in this state until onSyncFinished reverses them.
     */
    private void refreshContacts() {
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        ServiceLauncher.syncContacts(this);
    }

    /**
     * Returns early when users is null. Otherwise an empty result, e.g. zero registered contacts,
     * shows the "no contacts" container and hides the list; any contact does the reverse.
     */
    private void updateEmptyState() {
        if (users == null) return;
        if (users.isEmpty()) {
            noContactsContainer.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.GONE);
        } else {
            noContactsContainer.setVisibility(View.GONE);
            recyclerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before setSupportActionBar(toolbar), which needs the bound toolbar.
     */
    private void init() {
        recyclerView = findViewById(R.id.rv_new_chat);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar_sync);
        adView = findViewById(R.id.ad_view);
        refreshButton = findViewById(R.id.refresh_contacts_btn);
        noContactsContainer = findViewById(R.id.no_contacts_container);
        recyclerContainer = findViewById(R.id.recycler_container);
        inviteButton = findViewById(R.id.btn_invite);
    }

    @Override
    public void onUserClick(User user) {
        String sponsor = UserSession.getMsisdn();

        Log.e(logTag, "bname " + user.getUserName());
        Log.e(logTag, "bmsisdn " + user.getPhone());
        Log.e(logTag, "uid - " + user.getUid());
        Log.e(logTag, "getStatus" + user.getStatus());

        selectedUid = "0";
        if (selectedUid.equals("0")) {
            try {
                // The uid is taken from the stored user found by phone. If the lookup yields null,
                // the exception is caught and selectedUid keeps "0".
                if (DataManager.getInstance().findUserByPhone(user.getPhone()).getUid() != null) {
                    selectedUid = DataManager.getInstance().findUserByPhone(user.getPhone()).getUid();
                    Log.d(logTag, "UID Get " + selectedUid);
                }

            } catch (Exception e) {
                Log.d(logTag, "UID Get " + selectedUid + " Exception " + e.getMessage());
            }
        }

        Log.e(logTag, "uid + " + user.getUid() + " vs " + selectedUid);
        // Only the exact value "tinda" takes the payment-account route; without the extra (as
        // MainActivity starts this screen) the tap opens SendMoneyActivity.
        if("tinda".equals(tinda)){

            // The payment route is started for a result with request code 1986, so its outcome
            // comes back through onActivityResult.
            Intent intent = new Intent(ContactQuickSelectActivity.this, ChoixComptePaiementActivity.class);
            intent.putExtra("tinda", tinda);
            intent.putExtra("operation", "envoie");
            intent.putExtra("comptepasserel", "comptepasserel");
            intent.putExtra("montant", montant);
            intent.putExtra("quick", "quick");
            intent.putExtra("comptebox", "comptebox");
            intent.putExtra("currency",currency);
            intent.putExtra("action", "Transfert-eWalletQ");
            intent.putExtra("bname", user.getUserName());
            intent.putExtra("amsisdn", sponsor);
            // On this route "groupcollectid" is the current user's number, while the other route
            // sends the contact's phone.
            intent.putExtra("groupcollectid", sponsor);
            intent.putExtra("bmsisdn", user.getPhone());
            intent.putExtra("isbankpay", "isbankpay");
            intent.putExtra("email", "email");
            intent.putExtra("expiredperiod", "expiredperiod");
            intent.putExtra("uid", user.getUid());
            startActivityForResult(intent, 1986);
        }else{
            Intent intent = new Intent(ContactQuickSelectActivity.this, SendMoneyActivity.class);
            intent.putExtra("bname", user.getUserName());
            intent.putExtra("bmsisdn", user.getPhone());
            intent.putExtra("amsisdn", sponsor);
            intent.putExtra("groupcollectid", user.getPhone());
            intent.putExtra("chatChild", "Normal");
            intent.putExtra("fromChat", "no");
            intent.putExtra("comptebox", "quick");
            intent.putExtra("userOrGroupId", "Transfert-eWalletQ");
            intent.putExtra("Quickaction", "Transfert-eWalletQ");
            intent.putExtra("action", "Transfert-eWalletQ");
            intent.putExtra("uid", user.getUid());
            // Finishing right after the start means no result from SendMoneyActivity returns here,
            // and back navigation skips this list.
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onUserAction(User user) {
        // Opens the profile photo screen for the tapped contact, identified by its uid.
        Intent viewProfileIntent = new Intent(this,
                ProfilePhotoDialog.class);
        viewProfileIntent.putExtra("uid", user.getUid());
        viewProfileIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        viewProfileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(viewProfileIntent);
    }

    /**
     * Handles request code 1986 with the same six result codes as the add-contact screen. Each
     * branch also adds "uid" set to the selectedUid chosen in onUserClick before finishing;
     * unmatched codes leave the list open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK requestCode : " + requestCode + " - " + resultCode);

        if (requestCode == 1986 && resultCode == 1986) {

            String Result1 = data.getStringExtra("MESSAGE");


            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("uid", selectedUid);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();
        } else if (requestCode == 1986 && resultCode == 1987) {

            String Result1 = data.getStringExtra("MESSAGE");

            // The message must contain a "-" for separated[1] to exist; the unsplit message is
            // what gets forwarded.
            String[] separated = Result1.split("\\-");
            String Result = separated[0];
            String numero = separated[1];

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("uid", selectedUid);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();
        } else if (requestCode == 1986 && resultCode == 252) {

            // This branch sends back MESSAGE and uid without a "Comptepaiement" extra.
            String Result1 = data.getStringExtra("MESSAGE");

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("uid", selectedUid);
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 233) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 233");
            String Result1 = data.getStringExtra("MESSAGE");

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("uid", selectedUid);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);

            finish();

        } else if (requestCode == 1986 && resultCode == 232) {
            String Result1 = data.getStringExtra("MESSAGE");


            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 232");
            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("uid", selectedUid);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 234) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 234");
            String Result1 = data.getStringExtra("MESSAGE");

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("uid", selectedUid);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_quick_select);

        init();

        setSupportActionBar(toolbar);

        // Contacts are loaded before setupContactList builds the adapter from them;
        // updateEmptyState later reads the same result.
        users = loadContacts();
        setupContactList();

        // When there are no extras, tinda stays null, so taps take the SendMoneyActivity route.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tinda = extras.getString("tinda");
            montant = extras.getString("montant");
            currency = extras.getString("currency");
        }

        getSupportActionBar().setTitle(R.string.select_contact);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupAds();

        // Runs after the list is set up so the first screen already shows either contacts or the
        // empty container.
        updateEmptyState();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshContacts();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ShareIntents.createInviteIntent(ContactQuickSelectActivity.this));
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_chat, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // A query that is not blank after trimming gets a new adapter over
        // DataManager.searchUsers(query, false). A blank one, e.g. "  ", restores the full users
        // list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (!query.trim().isEmpty()) {
                    RealmResults<User> searchResults = DataManager.getInstance().searchUsers(query, false);
                    adapter = new UserAdapter(searchResults, true, ContactQuickSelectActivity.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter = new UserAdapter(users, true, ContactQuickSelectActivity.this);
                    recyclerView.setAdapter(adapter);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });

        // Closing the search view also puts back the adapter over the full list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adapter = new UserAdapter(users, true, ContactQuickSelectActivity.this);
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the back handling, and both branches still fall through to
            // the superclass.
            onBackPressed();
        } else if (item.getItemId() == R.id.invite_item) {
            startActivity(ShareIntents.createInviteIntent(this));
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart pairs with unregister in onStop, so each visible period
        // registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread so the progress bar, button and containers can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinished(ContactsSyncedEvent event) {
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        updateEmptyState();
    }

    private RealmResults<User> loadContacts() {
        // The RealmResults come from DataManager's registered-contact query.
        return DataManager.getInstance().getRegisteredContacts();
    }
}
