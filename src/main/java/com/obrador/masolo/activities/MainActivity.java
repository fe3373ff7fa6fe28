/*
 * Hosts the home screen: a four-page ViewPager (chats, transactions, wallet or more-options,
 * statuses) and two floating buttons whose action and visibility follow currentPage. The toolbar
 * switches between a normal menu, a search mode and a chat-selection mode, and back presses leave
 * selection, then search, before closing. onCreate starts background services and jobs, loads the
 * wallet balance and account data over HTTP, pulls contacts' recent statuses from Firebase and
 * opens the invite sheet for a launch link. Send money runs from a contact picker through
 * onActivityResult, where the number is normalized, checked by CountryCheckTask and session
 * country settings, then handed to SendMoneyActivity.
 */
package com.obrador.masolo.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ChatListAdapter;
import app.adapters.TabsPagerAdapter;
import config.ApiConfig;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import twobuttondialog.TwoButtonDialog;
import app.fragments.BaseAdFragment;
import app.fragments.ChatsFragment;
import app.fragments.StatusFragment;
import app.fragments.TransactionsFragment;
import app.fragments.WalletFragment;
import app.action.AppUtils;
import app.widgets.InviteSheet;
import listeners.FragmentHostListener;
import listeners.StatusHostListener;
import model.PendingItem;
import app.transactions.MoreOptionsFragment;
import sync.BackgroundSync;
import sync.StartupSync;
import sync.StatusSync;
import app.store.AppInfo;
import store.DataManager;
import app.store.ContactSync;
import app.store.DateFormatter;
import app.store.DensityUtils;
import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import app.store.GroupInvites;
import app.store.GroupSync;
import app.store.JobSync;
import app.store.ListenerRegistry;
import app.store.NetworkUtils;
import util.PlatformUtils;
import app.store.RotationAnimator;
import app.store.ServiceLauncher;
import app.store.ShareIntents;
import app.store.UserSession;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.settings.SettingsActivity;
import com.obrador.masolo.additions.AddWalletBalanceActivityb;
import com.obrador.masolo.additions.SelectContactNumbersQuickActivity;
import com.obrador.masolo.additions.ui.ContactQuickSelectActivity;
import com.obrador.masolo.additions.ui.DepositActivity;
import com.obrador.masolo.additions.ui.EquityWebActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.additions.ui.IdentityTakePicActivity;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import com.obrador.masolo.job.SaveTokenJob;
import com.obrador.masolo.job.SetLastSeenJob;
import com.obrador.masolo.model.realms.Account;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.Token;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.services.CallingService;
import com.obrador.masolo.services.FCMRegistrationService;
import com.obrador.masolo.services.InternetConnectedListener;
import com.obrador.masolo.services.NetworkService;
import com.obrador.masolo.utils.MyApp;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.android.volley.toolbox.JsonArrayRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * Main activity that holds the tabs.
 * It handles the back button for the selection and search modes.
 */
public class MainActivity extends BaseActivity implements RotationAnimator.RotationListener, FragmentHostListener, StatusHostListener, InviteSheet.InviteListener {
    /**
     * Wallet balances parsed from the latest fetchBalance response. They start at 0.0 and are set
     * only when that asynchronous response arrives, so a quick-send tap made earlier compares 0.0
     * with the minimums; with min_amountusd "5", 0.0 > 5.0 is false and the deposit dialog appears
     * instead.
     */
    private double balanceUsd, balanceCdf;


    /**
     * True while chats are selected and the toolbar holds menu_action_chat_list.
     * enterSelectionMode sets it and exitSelectionMode clears it; onBackPressed, openSearch and
     * the page listener read it to leave selection before doing anything else.
     */
    public boolean selectionMode = false;
    /**
     * True from openSearch until exitSearchMode runs. Search and selection exclude each other:
     * each mode's entry method leaves the other one first.
     */
    private boolean searchMode = false;
    private Toolbar toolbar;
    private TextView selectedChatText;
    private SearchView searchView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Null until setupTabs runs; getChatFragment returns null in that window instead of touching
     * it.
     */
    private TabsPagerAdapter pagerAdapter;
    /**
     * Listener registry created in onCreate and emptied in onPause.
     */
    private ListenerRegistry eventBus;
    /**
     * Produces the RotateAnimation played on newChatFab and, through onRotationEnd, reports the
     * icon to set once the rotation finishes.
     */
    RotationAnimator fabController;
    /**
     * newChatFab acts per page (new chat, new call or camera); newChatFabAlt opens quick send when
     * the balance allows it. The page listener shows or hides both.
     */
    private FloatingActionButton newChatFab, newChatFabAlt;

    /**
     * Registered contacts read once in onCreate; fetchStatuses sends one status query per entry
     * and waits for as many answers as the list has entries.
     */
    private List<User> users;

    private RapidFloatingActionButton rapidFab;
    private RapidFloatingActionLayout rapidFabLayout;
    /**
     * Balance and money shortcut rows; init hides or shows them from the isFrontBalanceEnabled and
     * isWalletFrontEnabled session values, and onCreate attaches the send and request click
     * handlers.
     */
    private LinearLayout balanceCdfLayout, balanceUsdLayout, sendMoneyLayout, requestMoneyLayout;
    private TextView balanceUsdText, balanceCdfText;
    private ImageView balanceUsdIcon, balanceCdfIcon;

    /**
     * Minimum balances read from the session in onCreate as text. Each quick-send tap parses them
     * with Double.parseDouble, so they need to hold numeric text such as "5" or "10000".
     */
    private String minAmountUsd, minAmountCdf;
    /**
     * countryAllowedFlag is "Y" when the country check server answered countrystatus "1" and "no"
     * otherwise; CountryCheckTask writes it and the send-money branches read it.
     * countryRegionBNumber holds the recipient number's region code and is reset before each
     * lookup, so a failed parse never leaves the code of an earlier recipient.
     */
    private String countryAllowedFlag, countryRegionBNumber;
    private Callback callback;
    private List<Object> lConversations = new ArrayList<>();
    // Current page
    private int currentPage = 0;

    /**
     * Tag for this class's log lines: the fully qualified class name.
     */
    private String logTag = MainActivity.class.getName();

    /**
     * The sheet shown for a group invite link and the group it names, while it is open.
     */
    private InviteSheet inviteSheet;
    /**
     * Group id found for the invite code. onJoinClicked does nothing while it is null, which is
     * the case until a code lookup succeeds.
     */
    private String invitedGroupId;


    /**
     * Shows a two-button warning asking the user to verify their identity, with title, message,
     * subtitle and icon taken from resources. Called from onCreate while the identity status is
     * "no", and from the request-money row when identity pieces are required but the status is not
     * "yes".
     */
    private void showIdentityVerificationDialog(String title, String body, int kind) {
        TwoButtonDialog dialog = TwoButtonDialog.warning(MainActivity.this);
        dialog.setTitle(getString(R.string.verifyouracc))
                .setMessage(getString(R.string.verifyouraccmgs) + "\n\n" + getString(R.string.verifyouraccmgs1))
                .setSubtitle(getString(R.string.objecidentity))
                .setIcon(R.drawable.ic_kyc)
                .setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.ok))
                .setListener(new TwoButtonDialog.Listener() {
                    // onPositive() opens the identity photo screen. onNegative() does nothing, so that choice just
                    // closes the prompt.
                    @Override
                    public void onPositive() {
                        Log.e(logTag,"Compte pass 3 : " );
                        // Opens the identity photo screen with no extra; the prompt in
                        // showIdentityPromptDialog opens the same screen but adds action "depot".
                        Intent intent = new Intent(MainActivity.this, IdentityTakePicActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative() {

                    }

                }).show();
    }

    /**
     * Shows the feedback layout as a dialog that back and outside taps cannot dismiss, with body
     * as its message. The layout's own button, not a dialog button, decides what happens: when its
     * label contains the picsenvo string it opens IdentityTakePicActivity with action "depot",
     * otherwise it just closes. Used by the send-money row when identity is required but not yet
     * confirmed.
     */
    private void showIdentityPromptDialog(String title, String body, int kind) {
        MaterialDialog myDialog = new MaterialDialog.Builder(MainActivity.this)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.cancel();
                    }
                })
                .build();
        // getCustomView returns the inflated dialog_feedback layout; the window background is made
        // transparent so the layout's own shape shows instead of the dialog frame.
        View dialogView = myDialog.getCustomView();
        myDialog.getWindow()
                .setBackgroundDrawableResource(R.drawable.dialog_transparent_background);

        TextView bodye = (AppCompatTextView) dialogView.findViewById(R.id.message);
        TextView content1 = (TextView) dialogView.findViewById(R.id.tvMoney);
        TextView content0 = (TextView) dialogView.findViewById(R.id.tvto);
        TextView content0b = (TextView) dialogView.findViewById(R.id.tv_userName);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.success);
        Button btn = (Button) dialogView.findViewById(R.id.btnSend);
        // A non-zero kind turns the feedback layout into a plain notice: the icon and the amount,
        // recipient and name texts are hidden, and the button is relabelled with picsenvo, which
        // the click handler below tests for. With kind 0 the layout keeps its own button label.
        if (kind != 0) {
            icon.setVisibility(View.GONE);
            content1.setVisibility(View.GONE);
            content0.setVisibility(View.GONE);
            content0b.setVisibility(View.GONE);
            btn.setText(getString(R.string.picsenvo));
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is the switch: the relabelled button from a non-zero
                // kind opens the photo screen and cancels the dialog, any other label only
                // dismisses it.
                if (btn.getText().toString().contains(getString(R.string.picsenvo))) {
                    Intent intent = new Intent(MainActivity.this, IdentityTakePicActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("action", "depot");
                    startActivity(intent);
                    myDialog.cancel();
                } else myDialog.dismiss();
            }
        });
        bodye.setText(body);
        myDialog.show();
    }


    /**
     * Shows a titled dialog with the success layout and an OK button that dismisses it; back and
     * outside taps cannot cancel it. A non-zero kind hides the success icon, which is how callers
     * reuse it for notices such as the no-connection message and the incorrect-number message.
     */
    private void showSuccessDialog(String title, String body, int kind) {
        MaterialDialog myDialog = new MaterialDialog.Builder(MainActivity.this)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        View dialogView = myDialog.getCustomView();
        TextView bodye = (TextView) dialogView.findViewById(R.id.message);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.success);
        if (kind != 0) icon.setVisibility(View.GONE);
        bodye.setText(body);
        myDialog.show();
    }

    private void openCamera() {
        // Opens the camera screen for a status: the extras let the camera also pick an existing
        // image and mark the capture as a status. Called by the main button on the statuses page
        // and by onCameraRequested.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("camera-view-show-pick-image", true);
        intent.putExtra("isStatus", true);
        // 9514 must match the check in onActivityResult, which hands the result to the status
        // fragment at index 3.
        startActivityForResult(intent, 9514);
    }

    /**
     * Starts the services and jobs needed at start up.
     */
    private void startBackgroundServices() {
        // Without jobs, the network, connectivity and push registration services start directly.
        // With jobs, the token job is scheduled only when the session says no token was saved, and
        // the last-seen and missing jobs are scheduled on each call. Both paths then start the
        // launcher only while UserSession reports it not launched, and start both sync helpers
        // every time.
        if (!PlatformUtils.shouldUseJobs()) {
            startService(new Intent(this, NetworkService.class));
            startService(new Intent(this, InternetConnectedListener.class));
            startService(new Intent(this, FCMRegistrationService.class));
        } else {
            if (!UserSession.isTokenSaved()) {
                SaveTokenJob.scheduleSaveToken(this, null);
            }
            SetLastSeenJob.scheduleLastSeenUpdate(this);
            JobSync.scheduleMissingJobs(this);
        }
        if (!UserSession.isServiceLaunched()) {
            ServiceLauncher.start(this);
        }
        StartupSync.start();
        BackgroundSync.start();
    }

    /**
     * Shows a full-screen, non-cancelable offer greeting the user by first and last name with the
     * amount stored under SouscriptionAmountSouscrQS. OK opens CheckoutActivityJava with that
     * amount as both amountpay and amountpaybon, currency "USD" and the sousc extra, then closes;
     * Cancel only closes. onCreate shows it when codeidd ends with "PR" and partyid does not end
     * with "SOUSC".
     */
    private void showPromotionDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.AppCompatAlertDialogStyleBig);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.activity_promotion);
        // Match-parent size and a transparent background let activity_promotion cover the screen
        // with its own drawing.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        TextView ivName = (TextView) dialog.findViewById(R.id.ivName);
        ivName.setText(getString(R.string.helloname, UserSession.getFirstName() + " " + UserSession.getLastName()));
        TextView iVamt = (TextView) dialog.findViewById(R.id.ivAmount);
        iVamt.setText(getString(R.string.ivamount, UserSession.getValue("SouscriptionAmountSouscrQS")));
        dialog.findViewById(R.id.tvOk)
                .setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        Intent intentCheck = new Intent(MainActivity.this, CheckoutActivityJava.class);
                        intentCheck.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentCheck.putExtra("sousc", "sousc");
                        intentCheck.putExtra("amountpay", UserSession.getValue("SouscriptionAmountSouscrQS"));
                        intentCheck.putExtra("amountpaybon", UserSession.getValue("SouscriptionAmountSouscrQS"));
                        intentCheck.putExtra("currency", "USD");
                        MainActivity.this.startActivity(intentCheck);
                        dialog.dismiss();
                    }
                });

        dialog.findViewById(R.id.tvCancel)
                .setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Adjusts the selection menu to the chats chosen. The delete item is found only while
     * menu_action_chat_list is inflated, so with the main menu nothing changes. If any selected
     * chat is an active group, delete is hidden and exit-group shows only when all of them are
     * groups; with no group selected, delete is shown and exit-group is left as it was. Example:
     * one group plus one personal chat hides both delete and exit-group.
     */
    private void updateMenuVisibility() {
        if (toolbar.getMenu().findItem(R.id.menu_item_delete) != null) {
            if (containsGroupSelected()) {
                toolbar.getMenu().findItem(R.id.menu_item_delete).setVisible(false);
                if (areAllSelectedGroups()) {
                    toolbar.getMenu().findItem(R.id.exit_group_item).setVisible(true);
                } else {
                    toolbar.getMenu().findItem(R.id.exit_group_item).setVisible(false);
                }
            } else {
                toolbar.getMenu().findItem(R.id.menu_item_delete).setVisible(true);
            }
        }
    }

    /**
     * Starts turning newChatFab toward the given icon; the icon itself is swapped in onRotationEnd
     * once the animation ends.
     */
    private void startRotationAnimation(int imageid) {
        RotateAnimation rotate = fabController.rotateTo(imageid);
        newChatFab.startAnimation(rotate);
    }

    /**
     * Returns false for a null or empty selection, since hasGroupChat stays false, and returns at
     * the first chat that is not an active group. Example: [group, group] gives true, [group,
     * personal] gives false at the second chat.
     */
    private boolean areAllSelectedGroups() {
        List<Chat> selectedChats = getSelectedChats();
        if (selectedChats == null) {
            return false;
        }
        boolean hasGroupChat = false;
        for (Chat chat : selectedChats) {
            User user = chat.getUser();
            // A chat counts as a group only when both isGroupBool() and
            // getGroup().isActive() are true. containsGroupSelected uses the same test.
            if (user.isGroupBool() && user.getGroup().isActive()) {
                hasGroupChat = true;
            } else {
                //Non group chat was found.
                return false;
            }
        }
        //True only if every selected chat is a group
        return hasGroupChat;
    }

    /**
     * Deletes all the conversations that have been selected by the user
     */
    private void confirmDeleteConversations() {
        // Asks for confirmation first. The selected chats are read when yes is tapped, each is
        // deleted through DataManager by chat id, and selection mode ends. No leaves the selection
        // in place; a null selection on yes returns without leaving selection mode.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.delete_conversation_confirmation)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Chat> selectedChats = getSelectedChats();
                        if (selectedChats == null) {
                            return;
                        }
                        for (Chat chat : selectedChats) {
                            DataManager.getInstance().deleteChat(chat.getChatId());
                        }
                        exitSelectionMode();
                    }
                }).show();
    }

    /**
     * Needs a connection and returns silently without one. On yes, each selected chat's group is
     * left through GroupSync for the current user; when a call answers, the local group is cleared
     * and a GroupEvent with code 4 and the user's phone number is created for that chat's user,
     * whatever the exists flag says. Selection mode ends right after the calls are issued, not
     * after they answer.
     */
    private void confirmExitGroup() {
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.exit_group)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Chat> selectedChats = getSelectedChats();
                        if (selectedChats == null) {
                            return;
                        }
                        for (final Chat chat : selectedChats) {
                            GroupSync.exitGroup(chat.getChatId(), FirebaseUsers.currentUid(),
                                    new GroupSync.GroupFetchCallback() {
                                        @Override
                                        public void onResult(boolean exists) {
                                            DataManager.getInstance().clearGroup(chat.getChatId());
                                            GroupEvent groupEvent = new GroupEvent(UserSession.getPhoneNumber(), 4, null);
                                            groupEvent.createGroupEvent(chat.getUser(), null);
                                        }
                                    });
                        }
                        exitSelectionMode();
                    }
                })
                .show();
    }

    /**
     * Syncs the registered contacts' recent statuses from Firebase: one single-value query per
     * contact, new ids stored locally and announced, and stale ones removed once all answers are
     * in.
     */
    private void fetchStatuses() {
        // One list is shared by all the listeners. removeStaleStatuses runs once every query has
        // answered, so it holds the ids from all of them.
        List<String> activeStatuses = new ArrayList<>();
        // A one-element array serves as a counter the anonymous listeners can increment. total is
        // the contact count at the start; with no contacts no query is sent and
        // removeStaleStatuses is not called. A cancelled query does not increment the counter, so
        // that round then skips the stale removal.
        final int[] answered = {0};
        final int total = users.size();
        // Each query reads the contact's status node ordered by timestamp from this cutoff on, so
        // only statuses at or after yesterdayMillis come back and are recorded as active.
        long twentyFourHoursAgo = DateFormatter.yesterdayMillis();
        for (User user : users) {
            FirebaseRefs.statusRef
                    .child(user.getUid())
                    .orderByChild("timestamp")
                    .startAt(twentyFourHoursAgo)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot rootSnapshot) {
                            if (rootSnapshot.getValue() != null) {
                                for (DataSnapshot statusSnapshot : rootSnapshot.getChildren()) {
                                    // The snapshot's parent key is the contact's uid, the node the
                                    // query was made on; the status key itself is the status id.
                                    String uid = statusSnapshot.getRef().getParent().getKey();
                                    String statusId = statusSnapshot.getKey();
                                    // The id and owner come from the snapshot keys and are set on
                                    // the status before it is looked up or stored.
                                    com.obrador.masolo.model.realms.Status status = statusSnapshot.getValue(com.obrador.masolo.model.realms.Status.class);
                                    status.setStatusId(statusId);
                                    status.setUserId(uid);
                                    activeStatuses.add(statusId);
                                    // Statuses already stored are left as they are. Only new ids
                                    // are added, announced to StatusSync, and cause a refresh of
                                    // the status fragment at index 3.
                                    if (DataManager.getInstance().findStatus(status.getStatusId()) == null) {
                                        DataManager.getInstance().addStatus(uid, status);
                                        StatusSync.onStatusAdded(uid, statusId);
                                        // With several new statuses in one answer, the status page
                                        // is refreshed once for each of them.
                                        if (pagerAdapter != null && pagerAdapter.getItem(3) != null) {
                                            ((StatusFragment) pagerAdapter.getItem(3)).refreshStatuses();
                                        }
                                    }
                                }
                            }
                            // Stale removal runs once every contact's query has answered,
                            // against all the ids gathered.
                            if (++answered[0] == total) {
                                // Runs on the answer that brings the counter to total; with three
                                // contacts, the third answer triggers it whichever contact it
                                // belongs to.
                                DataManager.getInstance().removeStaleStatuses(activeStatuses);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                    });
        }
    }


    /**
     * Requests BASE_URL + phone + "/v1/balance" through the app's Volley queue and expects a JSON
     * array. Each element's balancequickusd and balancequickcdf strings are parsed as doubles and
     * written to the texts and the balance fields, so with several elements the last one stays
     * shown. Example: [{"balancequickusd":"12.5","balancequickcdf":"30000"}] shows "$ 12.5" and
     * "Fc 30000.0". A JSONException skips that element; a network error is only logged and the
     * previous balances remain.
     */
    private void fetchBalance(String phone) {

        // phone arrives from onCreate with "+" removed, so "+100200300" is requested as
        // "100200300" in the path.
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(ApiConfig.BASE_URL + phone + "/v1/balance",
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("INFO", "response categ : " + response.toString());
                        JSONObject obj = new JSONObject();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                obj = response.getJSONObject(i);
                                double balanceusdX = Double.parseDouble(obj.getString("balancequickusd"));
                                double balancecdfX = Double.parseDouble(obj.getString("balancequickcdf"));
                                balanceUsdText.setText("$ " + balanceusdX);
                                balanceCdfText.setText("Fc " + balancecdfX);
                                balanceUsd = balanceusdX;
                                balanceCdf = balancecdfX;
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.e("INFO", "Error: " + error.getMessage());
            }
        });

        // The request runs asynchronously on MyApp's request queue; the listener above is called
        // later on the main thread, after onCreate has returned.
        MyApp.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Binds the views and sets up the tabs.
     */
    private void init() {
        // Must run after setContentView, because every view is looked up here, and before
        // setSupportActionBar, which needs the toolbar bound here. setupTabs runs as soon as the
        // pager and tab views are bound.
        newChatFab = findViewById(R.id.open_new_chat_fab);
        newChatFabAlt = findViewById(R.id.open_new_chat_fabx);
        toolbar = findViewById(R.id.toolbar);
        selectedChatText = findViewById(R.id.tv_selected_chat);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        setupTabs();


        // Raises the main button above its siblings in the same parent so overlapping views do not
        // cover it.
        newChatFab.bringToFront();

        rapidFabLayout = findViewById(R.id.label_list_sample_rfal);
        rapidFab = findViewById(R.id.label_list_sample_rfab);

        balanceCdfLayout = findViewById(R.id.balcdf);
        balanceUsdLayout = findViewById(R.id.balusd);
        sendMoneyLayout = findViewById(R.id.sendMoneyl);
        requestMoneyLayout = findViewById(R.id.reqMoneyl);
        balanceUsdText = findViewById(R.id.balancequickusd);
        balanceCdfText = findViewById(R.id.balancequickcdf);
        balanceUsdIcon = findViewById(R.id.balancequickusdx);
        balanceCdfIcon = findViewById(R.id.balancequickcdfx);
        ConstraintLayout toolBarLayoutx = findViewById(R.id.toolbarc);


        // Balance rows are hidden only when isFrontBalanceEnabled is exactly "0"; send and request
        // rows are made visible only when isWalletFrontEnabled is exactly "1", otherwise they keep
        // the visibility set in the layout.
        if (UserSession.getValue("isFrontBalanceEnabled").equals("0")) {
            balanceCdfLayout.setVisibility(View.GONE);
            balanceUsdLayout.setVisibility(View.GONE);
        }
        if (UserSession.getValue("isWalletFrontEnabled").equals("1")) {
            sendMoneyLayout.setVisibility(View.VISIBLE);
            requestMoneyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the adapter of the chats tab.
     *
     * @return {@link ChatListAdapter} object
     */
    private ChatListAdapter getChatFragment() {
        // Null until setupTabs has created the adapter. Index 0 is cast to ChatsFragment, so the
        // chats fragment has to stay first.
        if (pagerAdapter == null) {
            return null;
        }
        ChatsFragment chatsFragment = (ChatsFragment) pagerAdapter.getItem(0);
        return (chatsFragment).getAdapter();
    }

    /**
     * @return The list of selected chats in ChatListFragment
     */
    private List<Chat> getSelectedChats() {
        // Null whenever getChatFragment is null, so every caller checks for null before iterating.
        if (getChatFragment() == null) {
            return null;
        }
        return getChatFragment().getSelectedChats();
    }

    /**
     * Keeps the collapsing title blank while the bar is open and shows the app name only when it
     * is fully collapsed.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.setExpanded(true);
        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleShown = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // scrollRange is cached from the first callback; -1 marks it as not yet read.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed means verticalOffset equals -scrollRange. Example: with
                // scrollRange 300, offset -300 gives 0 and shows the name; offset -150 then gives
                // 150, and since the title is showing it is reset to a single space.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    titleShown = true;
                } else if (titleShown) {
                    collapsingToolbar.setTitle(" ");
                    titleShown = false;
                }
            }
        });
    }

    /**
     * Sets up the tab controller.
     */
    private void setupTabs() {
        // Linking the tabs to the pager before the adapter is set is enough, because the TabLayout
        // creates its tabs when setAdapter is called below.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        // Tab order is fixed. Index 0 is chats, 1 is transactions and 3 is statuses.
        // getChatFragment, setupTabIcons and the page listener depend on this order.
        pagerAdapter.addFragment(new ChatsFragment());
        // Page 2 is WalletFragment when the session country code is "CD" and MoreOptionsFragment
        // for any other code; either way it sits at index 2, where the page listener only hides
        // the buttons.
        pagerAdapter.addFragment(new TransactionsFragment());
        if (UserSession.getCountryCode().equals("CD")) {
            pagerAdapter.addFragment(new WalletFragment());
        } else {
            pagerAdapter.addFragment(new MoreOptionsFragment());
        }
        pagerAdapter.addFragment(new StatusFragment());
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit of 1 keeps the neighbour on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        // Icons can only be set once the adapter has produced tabs, hence this call comes after
        // setAdapter; the count 4 matches the four fragments added.
        setupTabIcons(4);
    }

    /**
     * Checks if the selected chats contain a group chat.
     *
     * @return True if there is a selected group
     */
    private boolean containsGroupSelected() {
        // Returns true at the first selected chat that is an active group; a null or empty
        // selection gives false.
        List<Chat> selectedChats = getSelectedChats();
        if (selectedChats == null) {
            return false;
        }
        for (Chat chat : selectedChats) {
            User user = chat.getUser();
            if (user.isGroupBool() && user.getGroup().isActive()) {
                //There is at least one group in the selected items
                return true;
            }
        }
        return false;
    }

    /**
     * Check if there any muted chats from selected chats
     */
    private boolean anySelectedMuted() {
        // True as soon as one selected chat is muted; a null or empty selection gives false.
        // onSelectionCountChanged uses it to hide the mute item when several chats are selected
        // and any is muted.
        List<Chat> selectedChats = getSelectedChats();
        if (selectedChats == null) {
            return false;
        }
        for (Chat chat : selectedChats) {
            if (chat.isMuted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggle mute state of all selected chats
     */
    private void toggleMuteSelected() {
        // Flips each selected chat on its own rather than applying one state to all: with A muted
        // and B not, A becomes unmuted and B muted. Selection mode ends afterwards; a null
        // selection returns without leaving it.
        List<Chat> selectedChats = getSelectedChats();
        if (selectedChats == null) {
            return;
        }
        for (Chat chat : selectedChats) {
            if (chat.isMuted()) {
                DataManager.getInstance().setChatMuted(chat.getChatId(), false);
            } else {
                DataManager.getInstance().setChatMuted(chat.getChatId(), true);
            }
        }
        exitSelectionMode();
    }

    /**
     * Enters search mode.
     */
    private void openSearch() {
        // Selection mode is left first so the two toolbar modes never overlap; enterSelectionMode
        // does the same in reverse.
        if (selectionMode) {
            exitSelectionMode();
        }
        searchMode = true;
    }

    /**
     * Returns when the toolbar has no menu, and ignores the call when the mute item is not in the
     * inflated menu, as with menu_main.
     */
    private void setMuteMenuVisible(boolean visible) {
        if (toolbar.getMenu() == null) {
            return;
        }
        if (toolbar.getMenu().findItem(R.id.menu_item_mute) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_mute).setVisible(visible);
        }
    }

    /**
     * Setup up tab icons
     */
    private void setupTabIcons(int count) {
        // Index i matches the fragment order from setupTabs. An index above 3 gets no icon or
        // label.
        for (int i = 0; i < count; i++) {
            // Page 2 gets the same more-options icon and label whichever of its two fragments
            // setupTabs placed there.
            switch (i) {
                case 0:
                    tabLayout.getTabAt(i).setIcon(R.drawable.ic_chat_bubble_black_24dp).setText(R.string.chats);
                    break;
                case 1:
                    tabLayout.getTabAt(i).setIcon(R.drawable.ic_baseline_monetization_on_44_blanc).setText(R.string.argent);
                    break;
                case 2:
                    tabLayout.getTabAt(i).setIcon(R.drawable.ic_baseline_more_horiz_24).setText(R.string.opplus);
                    break;
                case 3:
                    tabLayout.getTabAt(i).setIcon(R.drawable.ic_photo_camera).setText(R.string.status_tab);
                    break;


            }
        }
    }

    /**
     * Opens the settings activity.
     */
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Shows an error when more than one contact was selected.
     */
    private void showSelectOneContactError() {
        // Shown by onActivityResult when the contact-number chooser returns any count other than
        // one contact; the OK button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Erreur d'Envoie");

        builder.setMessage("Pour Envoyer de l'argent. Selectionner seulement un contact ! ")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })


                .show();
    }

    /**
     * The message comes first and the title second; callers pass getString(R.string.erreur) as the
     * title. OK only closes the dialog.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })


                .show();
    }


    /**
     * Same feedback layout and rules as showIdentityPromptDialog, but a non-zero kind relabels the
     * button "Faites le Dépôt" and a label containing "Dépôt" opens AddWalletBalanceActivityb with
     * action "depot". Shown when quick send finds both balances at or below their minimums, and by
     * the request-money row when offline.
     */
    private void showDepositDialog(String title, String body, int kind) {
        MaterialDialog myDialog = new MaterialDialog.Builder(MainActivity.this)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.cancel();
                    }
                })
                .build();
        View dialogView = myDialog.getCustomView();
        myDialog.getWindow()
                .setBackgroundDrawableResource(R.drawable.dialog_transparent_background);

        TextView bodye = (AppCompatTextView) dialogView.findViewById(R.id.message);
        TextView content1 = (TextView) dialogView.findViewById(R.id.tvMoney);
        TextView content0 = (TextView) dialogView.findViewById(R.id.tvto);
        TextView content0b = (TextView) dialogView.findViewById(R.id.tv_userName);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.success);
        Button btn = (Button) dialogView.findViewById(R.id.btnSend);
        if (kind != 0) {
            icon.setVisibility(View.GONE);
            content1.setVisibility(View.GONE);
            content0.setVisibility(View.GONE);
            content0b.setVisibility(View.GONE);
            btn.setText("Faites le Dépôt");
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn.getText().toString().contains("Dépôt")) {
                    Intent intent = new Intent(MainActivity.this, AddWalletBalanceActivityb.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("action", "depot");
                    startActivity(intent);
                    myDialog.cancel();
                } else myDialog.dismiss();
            }
        });
        bodye.setText(body);
        myDialog.show();
    }

    /**
     * Opens a contact details.
     *
     * @param user User object for which the contact details is to be shown.
     */
    public void showProfilePhoto(User user) {
        // Opens ProfilePhotoDialog for the user, passing only the uid.
        Intent intent = new Intent(this, ProfilePhotoDialog.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
    }

    /**
     * Shows the count, then updates the mute item: with several chats selected it is hidden if any
     * is muted, otherwise its icon shows the unmuted state; with exactly one, it is shown with
     * that chat's state. A count of 0 only updates the text and the delete and exit-group items.
     */
    public void onSelectionCountChanged(int count) {
        selectedChatText.setText(count + "");
        if (count > 1) {
            if (anySelectedMuted()) {
                setMuteMenuVisible(false);
            } else {
                setMuteIcon(toolbar.getMenu().findItem(R.id.menu_item_mute), false);
            }
        } else if (count == 1) {
            ChatListAdapter adapter = getChatFragment();
            if (adapter != null) {
                // A count of 1 means the adapter's list has exactly one entry, so get(0) is that
                // chat.
                boolean isMuted = adapter.getSelectedChats().get(0).isMuted();
                setMuteMenuVisible(true);
                setMuteIcon(toolbar.getMenu().findItem(R.id.menu_item_mute), isMuted);
            }
        }
        updateMenuVisibility();
    }

    /**
     * Exits the chat selection mode.
     */
    public void exitSelectionMode() {
        // The toolbar menu is rebuilt from menu_main and invalidateOptionsMenu makes
        // onCreateOptionsMenu run again, so the search listeners are wired to the fresh menu.
        if (getChatFragment() != null) {
            getChatFragment().clearSelection();
        }
        selectionMode = false;
        selectedChatText.setVisibility(View.GONE);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_main);
        invalidateOptionsMenu();
    }

    /**
     * Exits the search mode.
     */
    public void exitSearchMode() {
        searchMode = false;
        // The fragment on the current page is refreshed so that its list drops the search filter.
        // The transactions page holds no BaseAdFragment and has no list filter to drop.
        if (pagerAdapter.getItem(currentPage) instanceof BaseAdFragment) {
            ((BaseAdFragment) pagerAdapter.getItem(currentPage)).onRefresh();
        }
    }


    /**
     * Routes four request codes: 9514 for the status camera, 3039 for the multi-contact picker,
     * which leads to 3040 for the numbers chosen from it, and 1 for a single contact from the
     * system contacts picker opened by the send-money row. For 3039, 3040 and 1 nothing happens
     * unless the result is RESULT_OK. 3040 and 1 lead to SendMoneyActivity when the checks pass,
     * otherwise to a notice or error dialog, or to nothing for a contact without numbers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Object> result = new ArrayList<>();
        List<String> sampleNumbers = new ArrayList<String>();
        List<String> sampleEmails = new ArrayList<String>();

        // The camera result is handed to the status fragment at index 3 through handlePickerResult.
        if (requestCode == 9514) {
            // The fragment at index 3 must be the status page; it receives the result code and
            // data as given.
            StatusFragment statusFragment = ((StatusFragment) pagerAdapter.getItem(3));
            if (statusFragment != null) {
                statusFragment.handlePickerResult(resultCode, data);
            }
        } else if (requestCode == 3039 && resultCode == RESULT_OK) {
            // Receive the picked multiple contact
            List<PendingItem> pendingItems = ContactSync.toContactEntries(com.wafflecopter.multicontactpicker.MultiContactPicker.obtainResult(data));

            // The picked contacts are passed on as a Parcelable list and the chooser returns under
            // request code 3040.
            Intent cIntent = new Intent(this, SelectContactNumbersQuickActivity.class);
            cIntent.putParcelableArrayListExtra("contactList", (ArrayList) pendingItems);

            startActivityForResult(cIntent, 3040);
        } else if (requestCode == 3040 && resultCode == RESULT_OK) {
            // The list holds CheckedExpandableGroup entries: each title is a contact's name and
            // each item list holds its Token numbers. Only a list of exactly one contact goes on
            // to the transfer.
            List pickedContacts = data.getParcelableArrayListExtra("contactList");
            int size = pickedContacts.size();

            String senderNumber = UserSession.getMsisdn();

            if (size == 1) {

                String displayName = "", recipientNumber = "";
                // With one entry the loop runs once; the contact name and the value of its first
                // Token become the recipient.
                for (Object entry : pickedContacts) {
                    ExpandableGroup item = (CheckedExpandableGroup) entry;
                    ArrayList getValuesB = (ArrayList) item.getItems();
                    ChatGroup chatGroup = new ChatGroup(item.getTitle(), getValuesB);
                    Log.e("MainActivity", "" + chatGroup.getName());
                    Log.e("MainActivity", "" + ((Token) getValuesB.get(0)).getValue());
                    displayName = chatGroup.getName();
                    recipientNumber = ((Token) getValuesB.get(0)).getValue();
                    Log.e("MainActivity", "size : " + size);
                }

                String countryNamePhone = "";

                // The number is formatted against the sender's country code; a parse failure below
                // leaves countryNamePhone and the region code empty and is only logged.
                String phoneNumberN = AppUtils.formatPhone(this,
                        UserSession.getCountryCode(), recipientNumber);
                Log.e("MainActivity", "phone : " + phoneNumberN);
                countryRegionBNumber = "";

                try {
                    countryNamePhone = AppUtils.countryNameForPhone(phoneNumberN);
                    countryRegionBNumber = AppUtils
                            .regionCodeForPhone(phoneNumberN);
                } catch (NumberParseException e) {
                    e.printStackTrace();

                    Log.e(logTag,
                            "now ========== fetchCountryFees "
                                    + e.getMessage());
                }

               // This path makes no server country check: the transfer opens only when
               // allowedBuckZyCountryB equals the send-to country. bmsisdn gets the formatted
               // number and groupcollectid the number as picked.
               if (UserSession.getValue("allowedBuckZyCountryB").equals(UserSession.getCountryToSendToMoney())) {
                    Intent paymentIntent = new Intent(
                            this,
                            SendMoneyActivity.class);
                    paymentIntent.putExtra("bname", displayName);
                    paymentIntent.putExtra("bmsisdn", phoneNumberN);
                    paymentIntent.putExtra("amsisdn", senderNumber);
                    paymentIntent.putExtra("groupcollectid", recipientNumber);
                    paymentIntent.putExtra("chatChild", "Normal");
                    paymentIntent.putExtra("fromChat", "no");
                    paymentIntent.putExtra("comptebox", "no");
                    paymentIntent.putExtra("userOrGroupId", "Transfert");
                    paymentIntent.putExtra("Quickaction", "Transfert");
                    startActivity(paymentIntent);

                } else {
                    Log.e(logTag, "countryRegionBNumber 5 1 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryA") + " " + UserSession.getCountryCode());
                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                }

            } else {
                // Any other count shows the one-contact dialog and a toast with the same text.
                showSelectOneContactError();
                Toast.makeText(this, "Pour Envoyer de l'argent. Selectionner seulement un contact ! ", Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == 1 && resultCode == RESULT_OK) {

            // Reads the picked contact's id, display name and has-phone flag from the returned
            // URI, then all its phone numbers and email addresses, with spaces removed.
            String name = "";
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null,
                    null);

            // Only the first row is read; a contact without phone numbers leaves both lists empty.
            if (c.getCount() > 0) {
                if (c.moveToNext()) {
                    String id = c
                            .getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    name = c
                            .getString(c
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Log.e(logTag, "Names " + name);

                    String hasPhone = c
                            .getString(c
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is stored as text, so it is parsed; "1" leads to the number
                    // and email queries, "0" skips them.
                    if (Integer.parseInt(hasPhone) > 0) {

                        // You now have the contact id so now query its numbers like this
                        Cursor phones = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{id}, null);
                        while (phones.moveToNext()) {
                            String phoneNumber = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Spaces are removed so that "+1 555 0100" and "+15550100" become the
                            // same string before duplicates are removed below.
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                            sampleNumbers.add(phoneNumber);
                            Log.e(logTag, "Numbers " + phoneNumber);
                        }
                        phones.close();
                        // Get Email
                        Cursor emails = getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                        + " = ?", new String[]{id}, null);
                        while (emails.moveToNext()) {
                            // This would allow you get several email addresses
                            String emailAddress = emails
                                    .getString(emails
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emailAddress = emailAddress.replaceAll(" ", "");
                            sampleEmails.add(emailAddress);
                            Log.e(logTag, "Emails " +emailAddress);
                        }
                        emails.close();
                    }

                }

            }
            c.close();

            // numbers has duplicates removed, but the email array is sized by the number count
            // taken before that step, and toArray fills the extra slots with null. Example: two
            // numbers and one email give emails = [email, null]. emails is then indexed with the
            // chosen number's position.
            List<String> items = AppUtils.removeDuplicates(sampleNumbers);
            String numbers[] = items.toArray(new String[items.size()]);
            String emails[] = sampleEmails.toArray(new String[sampleNumbers.size()]);

            // One-element array so the click listener below can record the chosen number.
            String[] selected = new String[]{""};
            final String contactName = name;
            // Several numbers open a chooser, one number goes straight to the same checks, and no
            // number does nothing.
            if (numbers.length > 1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(name);
                Log.e("Item length->", " " + numbers.length);
                // Index 1, the second number, is preselected. Tapping any item runs the checks at
                // once, with no confirm button.
                builder.setSingleChoiceItems(numbers, 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        final int which) {

                        Log.e("selected RadioButton->", which + " "
                                + numbers[which]);
                        selected[0] = "" + numbers[which];
                        Log.e("Item valeu items[0] ->", " " + numbers[which]);

                        Log.e("Item itemsEmail[0] ->", " " + emails[which]);
                        String senderNumber = UserSession.getPhoneNumber();


                        // Numbers are sorted by prefix, and "00" is tested before "0" since every
                        // "00" number also starts with "0". "00" is replaced with "+", so
                        // "00123456" becomes "+123456"; a single leading "0" is refused as an
                        // incorrect number; anything else is formatted with the sender's country
                        // code.
                        if (numbers[which].startsWith("00")) {

                            String phoneNumber = AppUtils.formatPhone(
                                    MainActivity.this,
                                    UserSession.getCountryCode(),
                                    "+" + numbers[which].substring(2));
                            String countryNamePhone = "";

                            countryRegionBNumber = "";

                            try {
                                countryNamePhone = AppUtils.countryNameForPhone(phoneNumber);
                                countryRegionBNumber = AppUtils
                                        .regionCodeForPhone(phoneNumber);
                            } catch (NumberParseException e) {
                                e.printStackTrace();

                                Log.e(logTag,
                                        "now ========== fetchCountryFees "
                                                + e.getMessage());
                            }

                            // The region code is sent with a leading space, which the task strips,
                            // and app id "1". get() waits for the task's result before the checks
                            // go on; the "no" set just before is only a starting value, since the
                            // task also writes this field itself.
                            AsyncTask<String, Void, String> fetchCountryCheckB = new CountryCheckTask();
                            countryAllowedFlag = "no";
                            try {
                                countryAllowedFlag = fetchCountryCheckB.execute(" " + AppUtils.regionCodeForPhone(phoneNumber), "1").get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException | NumberParseException e) {
                                e.printStackTrace();
                            }

                            // Only a "Y" from the server continues. When the region does not
                            // contain allowedBuckZyCountryB, the sender's country must be in
                            // allowedBuckZyCountryA and neither allowedBuckZyCountryB nor the
                            // send-to country may contain the other. Example with B "XX", send-to
                            // "YY" and region "YY": the region lacks "XX", and if A holds the
                            // sender's country, neither of "XX" and "YY" contains the other, so
                            // SendMoneyActivity opens.
                            if ("Y".equals(countryAllowedFlag)) {

                                Log.e(logTag,
                                        "countryRegionBNumber 1 " + countryRegionBNumber);
                                // When the recipient's region contains allowedBuckZyCountryB, the
                                // transfer needs that value to equal the send-to country.
                                if (countryRegionBNumber.contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                                    if (UserSession.getValue("allowedBuckZyCountryB").equals(UserSession.getCountryToSendToMoney())) {

                                        Intent paymentIntent;

                                        paymentIntent = new Intent(
                                                MainActivity.this,
                                                SendMoneyActivity.class);
                                        // The extras match the other transfer launches; this path
                                        // also passes the email at the chosen position, which may
                                        // be null.
                                        paymentIntent.putExtra("bname", contactName);
                                        paymentIntent.putExtra("bmsisdn", phoneNumber);
                                        paymentIntent.putExtra("amsisdn", senderNumber);
                                        paymentIntent.putExtra("groupcollectid", phoneNumber);
                                        paymentIntent.putExtra("email", emails[which]);
                                        paymentIntent.putExtra("fromChat", "no");
                                        paymentIntent.putExtra("comptebox", "no");
                                        paymentIntent.putExtra("chatChild", "Normal");
                                        paymentIntent.putExtra("userOrGroupId", "Transfert");
                                        paymentIntent.putExtra("Quickaction", "Transfert");
                                        startActivity(paymentIntent);

                                    } else {
                                        Log.e(logTag, "countryRegionBNumber 5 1 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryA") + " " + UserSession.getCountryCode());
                                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                    }

                                } else {
                                    Log.e(logTag, "countryRegionBNumber 4 2 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryB"));
                                    if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                        if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getCountryToSendToMoney())) {
                                            // Containment in either direction between
                                            // allowedBuckZyCountryB and the send-to country
                                            // refuses the transfer.
                                            showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                        } else if (UserSession.getCountryToSendToMoney().contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                                            showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                        } else {
                                            Intent paymentIntent;

                                            paymentIntent = new Intent(
                                                    MainActivity.this,
                                                    com.obrador.masolo.additions.ui.SendMoneyActivity.class);
                                            paymentIntent.putExtra("bname", contactName);
                                            paymentIntent.putExtra("bmsisdn", phoneNumber);
                                            paymentIntent.putExtra("amsisdn", senderNumber);
                                            paymentIntent.putExtra("groupcollectid", phoneNumber);
                                            paymentIntent.putExtra("email", emails[which]);
                                            paymentIntent.putExtra("fromChat", "no");
                                            paymentIntent.putExtra("comptebox", "no");
                                            paymentIntent.putExtra("chatChild", "Normal");
                                            paymentIntent.putExtra("userOrGroupId", "Transfert");
                                            paymentIntent.putExtra("Quickaction", "Transfert");
                                            startActivity(paymentIntent);
                                        }
                                    } else {
                                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                    }
                                }

                            } else {
                                Log.e(logTag, "countryRegionBNumber 5 2 " + countryRegionBNumber);
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                // A refused country also closes the number chooser; the other
                                // refusals leave it open so another number can be picked.
                                dialog.cancel();
                            }


                        } else if (numbers[which].startsWith("0")) {
                            // A number with one leading zero and no international prefix is
                            // refused with the notice form of the success dialog (kind 1, no
                            // icon).
                            showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickincorrectnumber), 1);
                        } else {
                            // Other numbers are formatted with the sender's country code and go
                            // through the same server check and country rules as the "00" branch.
                            String phoneNumber = AppUtils.formatPhone(
                                    MainActivity.this,
                                    UserSession.getCountryCode(), numbers[which]);
                            String countryNamePhone = "";

                            countryRegionBNumber = "";

                            try {
                                countryNamePhone = AppUtils.countryNameForPhone(phoneNumber);
                                countryRegionBNumber = AppUtils.regionCodeForPhone(phoneNumber);
                            } catch (NumberParseException e) {
                                e.printStackTrace();

                                Log.e(logTag,
                                        "now ========== fetchCountryFees "
                                                + e.getMessage());
                            }

                            AsyncTask<String, Void, String> fetchCountryCheckB = new CountryCheckTask();
                            countryAllowedFlag = "no";
                            try {
                                countryAllowedFlag = fetchCountryCheckB.execute(" " + AppUtils.regionCodeForPhone(phoneNumber), "1").get();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException | NumberParseException e) {
                                e.printStackTrace();
                            }

                            if ("Y".equals(countryAllowedFlag)) {

                                Log.e(logTag, "countryRegionBNumber 2 " + countryRegionBNumber);
                                if (countryRegionBNumber.contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                                    if (UserSession.getValue("allowedBuckZyCountryB").equals(UserSession.getCountryToSendToMoney())) {
                                        Intent paymentIntent;

                                        paymentIntent = new Intent(
                                                MainActivity.this,
                                                SendMoneyActivity.class);
                                        paymentIntent.putExtra("bname", contactName);
                                        paymentIntent.putExtra("bmsisdn", phoneNumber);
                                        paymentIntent.putExtra("amsisdn", senderNumber);
                                        paymentIntent.putExtra("groupcollectid", phoneNumber);
                                        paymentIntent.putExtra("email", emails[which]);
                                        paymentIntent.putExtra("fromChat", "no");
                                        paymentIntent.putExtra("comptebox", "no");
                                        paymentIntent.putExtra("chatChild", "Normal");
                                        paymentIntent.putExtra("userOrGroupId", "Transfert");
                                        paymentIntent.putExtra("Quickaction", "Transfert");
                                        startActivity(paymentIntent);

                                    } else {
                                        Log.e(logTag, "countryRegionBNumber 5 2 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryA") + " " + UserSession.getCountryCode());
                                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                    }

                                } else {
                                    Log.e(logTag, "countryRegionBNumber 4 2 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryB"));
                                    if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                        if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getCountryToSendToMoney())) {
                                            showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                        } else if (UserSession.getCountryToSendToMoney().contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                                            showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                        } else {
                                            Intent paymentIntent;

                                            paymentIntent = new Intent(
                                                    MainActivity.this,
                                                    com.obrador.masolo.additions.ui.SendMoneyActivity.class);
                                            paymentIntent.putExtra("bname", contactName);
                                            paymentIntent.putExtra("bmsisdn", phoneNumber);
                                            paymentIntent.putExtra("amsisdn", senderNumber);
                                            paymentIntent.putExtra("groupcollectid", phoneNumber);
                                            paymentIntent.putExtra("email", emails[which]);
                                            paymentIntent.putExtra("fromChat", "no");
                                            paymentIntent.putExtra("comptebox", "no");
                                            paymentIntent.putExtra("chatChild", "Normal");
                                            paymentIntent.putExtra("userOrGroupId", "Transfert");
                                            paymentIntent.putExtra("Quickaction", "Transfert");
                                            startActivity(paymentIntent);
                                        }
                                    } else {
                                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                    }

                                }

                            } else {
                                Log.e(logTag, "countryRegionBNumber 5 3 " + countryRegionBNumber);
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                dialog.cancel();
                            }
                        }

                    }
                });

                // Outside taps do not close the chooser; back does, and picks nothing.
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (numbers.length == 1) {
                // Single-number path: same prefix handling, server check and country rules as in
                // the chooser, but the sender comes from getMsisdn, the contact name from name and
                // the email from index 0.
                selected[0] = "" + numbers[0];
                Log.e("Item valeu->", " " + numbers[0]);

                Log.e("Item valeu items[0] ->", " " + numbers[0]);

                String senderNumber = UserSession.getMsisdn();

                if (numbers[0].startsWith("00")) {
                    String phoneNumber = AppUtils.formatPhone(
                            MainActivity.this,
                            UserSession.getCountryCode(),
                            "+" + numbers[0].substring(2));
                    String countryNamePhone = "";

                    countryRegionBNumber = "";

                    try {
                        countryNamePhone = AppUtils.countryNameForPhone(phoneNumber);
                        countryRegionBNumber = AppUtils
                                .regionCodeForPhone(phoneNumber);
                    } catch (NumberParseException e) {
                        e.printStackTrace();

                        Log.e(logTag,
                                "now ========== fetchCountryFees "
                                        + e.getMessage());
                    }

                    AsyncTask<String, Void, String> fetchCountryCheckB = new CountryCheckTask();
                    countryAllowedFlag = "no";
                    try {
                        countryAllowedFlag = fetchCountryCheckB.execute(" " + AppUtils.regionCodeForPhone(phoneNumber), "1").get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException | NumberParseException e) {
                        e.printStackTrace();
                    }

                    if ("Y".equals(countryAllowedFlag)) {
                        Log.e(logTag, "countryRegionBNumber 3 " + countryRegionBNumber);
                        if (countryRegionBNumber.contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                            if (UserSession.getValue("allowedBuckZyCountryB").equals(UserSession.getCountryToSendToMoney())) {

                                Intent paymentIntent = new Intent(
                                        MainActivity.this,
                                        SendMoneyActivity.class);
                                paymentIntent.putExtra("bname", name);
                                paymentIntent.putExtra("bmsisdn", phoneNumber);
                                paymentIntent.putExtra("amsisdn", senderNumber);
                                paymentIntent.putExtra("groupcollectid", phoneNumber);
                                paymentIntent.putExtra("email", emails[0]);
                                paymentIntent.putExtra("comptebox", "no");
                                paymentIntent.putExtra("fromChat", "no");
                                paymentIntent.putExtra("chatChild", "Normal");
                                paymentIntent.putExtra("userOrGroupId", "Transfert");
                                paymentIntent.putExtra("Quickaction", "Transfert");
                                startActivity(paymentIntent);

                            } else {
                                Log.e(logTag, "countryRegionBNumber 5 3 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryA") + " " + UserSession.getCountryCode());
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                            }

                        } else {
                            Log.e(logTag, "countryRegionBNumber 4 2 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryB"));
                            if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getCountryToSendToMoney())) {
                                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                } else if (UserSession.getCountryToSendToMoney().contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                } else {
                                    Intent paymentIntent;

                                    paymentIntent = new Intent(
                                            MainActivity.this,
                                            com.obrador.masolo.additions.ui.SendMoneyActivity.class);
                                    paymentIntent.putExtra("bname", name);
                                    paymentIntent.putExtra("bmsisdn", phoneNumber);
                                    paymentIntent.putExtra("amsisdn", senderNumber);
                                    paymentIntent.putExtra("groupcollectid", phoneNumber);
                                    paymentIntent.putExtra("email", emails[0]);
                                    paymentIntent.putExtra("comptebox", "no");
                                    paymentIntent.putExtra("fromChat", "no");
                                    paymentIntent.putExtra("chatChild", "Normal");
                                    paymentIntent.putExtra("userOrGroupId", "Transfert");
                                    paymentIntent.putExtra("Quickaction", "Transfert");
                                    startActivity(paymentIntent);
                                }
                            } else {
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                            }

                        }

                    } else {
                        Log.e(logTag, "countryRegionBNumber 5 4 " + countryRegionBNumber);
                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                    }


                } else if (numbers[0].startsWith("0")) {
                    // Same incorrect-number notice as in the chooser.
                    showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickincorrectnumber), 1);
                } else {
                    // Numbers without a leading zero are formatted with the sender's country code
                    // before the server check.
                    String phoneNumber = AppUtils.formatPhone(
                            MainActivity.this,
                            UserSession.getCountryCode(), numbers[0]);
                    String countryNamePhone = "";

                    countryRegionBNumber = "";

                    try {
                        countryNamePhone = AppUtils
                                .countryNameForPhone(phoneNumber);
                        countryRegionBNumber = AppUtils
                                .regionCodeForPhone(phoneNumber);
                    } catch (NumberParseException e) {
                        e.printStackTrace();

                        Log.e(logTag,
                                "now ========== fetchCountryFees "
                                        + e.getMessage());
                    }

                    AsyncTask<String, Void, String> fetchCountryCheckB = new CountryCheckTask();
                    countryAllowedFlag = "no";
                    try {
                        countryAllowedFlag = fetchCountryCheckB.execute(" " + AppUtils.regionCodeForPhone(phoneNumber), "1").get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException | NumberParseException e) {
                        e.printStackTrace();
                    }

                    if ("Y".equals(countryAllowedFlag)) {
                        Log.e(logTag, "countryRegionBNumber 4 " + countryRegionBNumber);

                        if (countryRegionBNumber.contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                            Log.e(logTag, "countryRegionBNumber 4 1 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryB") + " vs " + UserSession.getCountryToSendToMoney());
                            Log.e(logTag, "countryRegionBNumber 4 1x " + UserSession.getCountryCode() + " " + UserSession.getValue("allowedBuckZyCountryA"));
                            if (UserSession.getValue("allowedBuckZyCountryB").equals(UserSession.getCountryToSendToMoney())) {

                                Intent paymentIntent = new Intent(
                                        MainActivity.this,
                                        SendMoneyActivity.class);
                                paymentIntent.putExtra("bname", name);
                                paymentIntent.putExtra("bmsisdn", phoneNumber);
                                paymentIntent.putExtra("amsisdn", senderNumber);
                                paymentIntent.putExtra("groupcollectid", phoneNumber);
                                paymentIntent.putExtra("email", emails[0]);
                                paymentIntent.putExtra("comptebox", "no");
                                paymentIntent.putExtra("fromChat", "no");
                                paymentIntent.putExtra("chatChild", "Normal");
                                paymentIntent.putExtra("userOrGroupId", "Transfert");
                                paymentIntent.putExtra("Quickaction", "Transfert");
                                startActivity(paymentIntent);

                            } else {
                                Log.e(logTag, "countryRegionBNumber 5 5 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryA") + " " + UserSession.getCountryCode());
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                            }

                        } else {
                            Log.e(logTag, "countryRegionBNumber 4 2 " + countryRegionBNumber + " " + UserSession.getValue("allowedBuckZyCountryB"));
                            if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getCountryToSendToMoney())) {
                                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                } else if (UserSession.getCountryToSendToMoney().contains(UserSession.getValue("allowedBuckZyCountryB"))) {
                                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                                } else {
                                    Intent paymentIntent;

                                    paymentIntent = new Intent(
                                            MainActivity.this,
                                            com.obrador.masolo.additions.ui.SendMoneyActivity.class);
                                    paymentIntent.putExtra("bname", name);
                                    paymentIntent.putExtra("bmsisdn", phoneNumber);
                                    paymentIntent.putExtra("amsisdn", senderNumber);
                                    paymentIntent.putExtra("groupcollectid", phoneNumber);
                                    paymentIntent.putExtra("email", emails[0]);
                                    paymentIntent.putExtra("comptebox", "no");
                                    paymentIntent.putExtra("fromChat", "no");
                                    paymentIntent.putExtra("chatChild", "Normal");
                                    paymentIntent.putExtra("userOrGroupId", "Transfert");
                                    paymentIntent.putExtra("Quickaction", "Transfert");
                                    startActivity(paymentIntent);
                                }
                            } else {
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                            }

                        }

                    } else {
                        Log.e(logTag, "countryRegionBNumber 5 6 " + countryRegionBNumber);
                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryNamePhone), getString(R.string.erreur));
                    }
                }

            }


        }


    }

    /**
     * Back leaves selection mode first, then search mode, and only then goes to the default
     * handling, which closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            exitSelectionMode();
        } else if (searchMode) {
            exitSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters: init binds the toolbar before setSupportActionBar uses it, and users is
     * loaded before fetchStatuses at the end. Balance and account data are requested only with a
     * connection, and the button, pager and row listeners are attached before the one-time saves,
     * the identity prompt, the status sync and the invite link handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        setSupportActionBar(toolbar);
        fabController = new RotationAnimator(this);
        eventBus = new ListenerRegistry();

        startBackgroundServices();
        setupCollapsingToolbar();
        users = DataManager.getInstance().getRegisteredContacts();

        String phoneNumber = UserSession.getPhoneNumber();
        // phoneX is the number without "+"; when it starts with "243", characters 3 to 11 are
        // kept, so "243812345678" gives "812345678". That substring needs at least 12 characters.
        String phoneX = phoneNumber.replaceAll("\\+", "");
        if (phoneNumber.replaceAll("\\+", "").startsWith("243")) {
            phoneX = phoneNumber.replaceAll("\\+", "").substring(3, 12);
        }
        Log.e(logTag, "limit check oui MAin === " + UserSession.getLastName() + " dd " + UserSession.getFirstName());
        if (NetworkUtils.isConnected(MainActivity.this)) {
            // The balance request uses every digit of the number, while AccountInfoTask below gets
            // phoneX.
            fetchBalance(phoneNumber.replaceAll("\\+", ""));
        }
        if (NetworkUtils.isConnected(MainActivity.this)) {
            // The task puts phoneX, its second argument, into the account path; it runs in the
            // background and onCreate does not wait for it.
            new AccountInfoTask().execute(new String[]{"Json", phoneX});
        }

        // codeidd and partyid are session values that AccountInfoTask also writes, but this check
        // runs right after the task starts, without waiting for it.
        if (UserSession.getValue("codeidd").endsWith("PR") && (!UserSession.getValue("partyid").endsWith("SOUSC"))) {
            Bundle extras = getIntent().getExtras();
            // The offer is shown when the launching intent has no resppayfirstx extra, or when
            // resppayfirstx is "2".
            String runSousc = extras != null ? extras.getString("resppayfirstx", "2") : "2";
            if (runSousc.equals("2")) {
                showPromotionDialog();
            }
        }


        minAmountUsd = UserSession.getValue("min_amountusd");
        minAmountCdf = UserSession.getValue("min_amountcdf");
        // The balances logged here are still the initial values, because fetchBalance's response
        // arrives later.
        Log.e(logTag, " " + minAmountUsd + " min_amountcdf " + minAmountCdf + " balancesusd " + balanceUsd + " balancescdf " + balanceCdf);
        // Page 0 opens a new chat, page 3 opens the camera, and page 2 opens a new call. The page
        // listener hides this button on pages 1 and 2.
        newChatFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (currentPage) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, NewChatActivity.class));
                        break;
                    case 3:
                        openCamera();
                        break;

                    case 2:
                        startActivity(new Intent(MainActivity.this, NewCallActivity.class));
                        break;

                }
            }
        });
        // Every page runs the same test: quick send opens when either balance is strictly above
        // its minimum, otherwise the deposit dialog explains the shortfall. Example: minimums "5"
        // and "10000" with balances 3.0 and 15000.0 open ContactQuickSelectActivity, since 15000.0
        // > 10000.0. The page listener shows this button on page 0 and hides it on the others.
        newChatFabAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (currentPage) {
                    case 0:

                        if (balanceUsd > Double.parseDouble(minAmountUsd) || balanceCdf > Double.parseDouble(minAmountCdf)) {
                            startActivity(new Intent(MainActivity.this, ContactQuickSelectActivity.class));
                        } else {
                            showDepositDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinsuffisant), 1);
                        }

                        break;
                    case 1:
                        if (balanceUsd > Double.parseDouble(minAmountUsd) || balanceCdf > Double.parseDouble(minAmountCdf)) {
                            startActivity(new Intent(MainActivity.this, ContactQuickSelectActivity.class));
                        } else {
                            showDepositDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinsuffisant), 1);
                        }
                        break;

                    case 2:
                        if (balanceUsd > Double.parseDouble(minAmountUsd) || balanceCdf > Double.parseDouble(minAmountCdf)) {
                            startActivity(new Intent(MainActivity.this, ContactQuickSelectActivity.class));
                        } else {
                            showDepositDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinsuffisant), 1);
                        }
                        break;
                    case 3:
                        if (balanceUsd > Double.parseDouble(minAmountUsd) || balanceCdf > Double.parseDouble(minAmountCdf)) {
                            startActivity(new Intent(MainActivity.this, ContactQuickSelectActivity.class));
                        } else {
                            showDepositDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinsuffisant), 1);
                        }
                        break;


                }
            }
        });
        //Listen for changes in the view pager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only page selection is acted on; scroll events are ignored.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onPageSelected(int position) {
                // currentPage drives the main button's action, the search listeners and
                // exitSearchMode. Search is left only when page 0 is selected, while selection
                // mode ends on any page change.
                currentPage = position;
                if (currentPage == 0 && searchMode) {
                    exitSearchMode();
                }
                if (selectionMode) {
                    exitSelectionMode();
                }

                switch (position) {
                    case 0:


                        if (pagerAdapter.getItem(0) != null) {
                            // The chats fragment is cast to BaseAdFragment to read its ad state;
                            // the button moves up only while that fragment is visible and showing
                            // an ad.
                            BaseAdFragment chatsFragment = (BaseAdFragment) pagerAdapter.getItem(0);
                            adjustFabBottomMargin(chatsFragment.isVisible() && chatsFragment.isAdVisible());
                            newChatFab.setVisibility(View.VISIBLE);
                            newChatFabAlt.setVisibility(View.VISIBLE);
                        }
                        startRotationAnimation(R.drawable.ic_chat);
                        break;

                    case 1:
                        if (pagerAdapter.getItem(1) != null) {
                            newChatFabAlt.setVisibility(View.GONE);
                            newChatFab.setVisibility(View.GONE);
                        }
                        // Pages 1 and 2 hide both buttons but still rotate the hidden main
                        // button's icon.
                        startRotationAnimation(R.drawable.ic_contact_phone_black_24dp);
                        break;

                    case 2:
                        if (pagerAdapter.getItem(2) != null) {
                            newChatFab.setVisibility(View.GONE);
                            newChatFabAlt.setVisibility(View.GONE);
                        }
                        startRotationAnimation(R.drawable.ic_contact_phone_black_24dp);
                        break;


                    // Any page index above 2 (the statuses) shows the main FAB, uses that page's ad
                    // state for the margin, and hides the alternate FAB.
                    default:
                        // Index 3 holds StatusFragment, which must also be a BaseAdFragment for
                        // this cast.
                        if (pagerAdapter.getItem(position) != null) {
                            BaseAdFragment fragment = (BaseAdFragment) pagerAdapter.getItem(position);
                            adjustFabBottomMargin(fragment.isVisible() && fragment.isAdVisible());
                            newChatFab.setVisibility(View.VISIBLE);
                            newChatFabAlt.setVisibility(View.GONE);
                        }
                        startRotationAnimation(R.drawable.ic_photo_camera);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Offline, a no-connection notice shows. Online, when isPiecesIdentiteOk is "1" the
        // identity status must be "yes" or the identity prompt shows; otherwise the system
        // contacts picker opens directly. The picked contact returns to onActivityResult under
        // request code 1.
        sendMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(MainActivity.this)) {
                    if (UserSession.getValue("isPiecesIdentiteOk").equals("1")) {
                        if (UserSession.getIdentityStatus().equals("yes")) {
                            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(i, 1);
                        } else {
                            showIdentityPromptDialog(getString(R.string.idenfic), getString(R.string.idenquick), 1);
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(i, 1);
                    }
                } else {
                    showSuccessDialog(getString(R.string.alertetitr), getString(R.string.no_internet_connection1), 1);
                }
            }
        });


        // Request money, in two steps. The first only logs, except that a sender country missing
        // from allowedBuckZyCountryA sets the default country to "CD" before the checks. Online,
        // identity is gated as for send money, then: country in A and send-to in B opens
        // AddWalletBalanceActivityb; country in A but send-to not in B opens DepositActivity;
        // country not in A opens AddWalletBalanceActivityb. Offline, the deposit dialog shows the
        // no-connection text, and its button still leads to the deposit screen.
        requestMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(logTag, "allowedBuckZyCountryA " + UserSession.isCountryAllowed() + " vs " + UserSession.getCountryCode());
                Log.e(logTag, "allowedBuckZyCountryA 0 ====== " + UserSession.isCountryAllowed());
                Log.e(logTag, "allowedBuckZyCountryA 0a ====== " + UserSession.getCountryToSendToMoney());
                if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                    Log.e(logTag, "allowedBuckZyCountryA 1 ====== " + UserSession.isCountryAllowed());
                    if (!UserSession.isCountryAllowed()) {
                        Log.e(logTag, "allowedBuckZyCountryA 1a ====== " + UserSession.isCountryAllowed());
                    } else {
                        Log.e(logTag, "allowedBuckZyCountryA 2 ====== " + UserSession.isCountryAllowed());
                    }
                } else {
                    UserSession.setDefaultCountry("CD");

                    Log.e(logTag, "allowedBuckZyCountryA ====== on Main");
                }


                Log.e(logTag, "allowedBuckZyCountryA=: " + UserSession.getValue("allowedBuckZyCountryA"));
                Log.e(logTag, "allowedBuckZyCountryB: " + UserSession.getValue("allowedBuckZyCountryB"));
                Log.e(logTag, "allowedBuckZyCountry getCountryToSendToMoney: " + UserSession.getCountryToSendToMoney());

                Log.e(logTag, "allowedBuckZyCountry getCountryCode: " + UserSession.getCountryCode());


                if (NetworkUtils.isConnected(MainActivity.this)) {
                    if (UserSession.getValue("isPiecesIdentiteOk").equals("1")) {
                        if (UserSession.getIdentityStatus().equals("yes")) {
                            if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getCountryToSendToMoney())) {
                                    Intent intent = new Intent(com.obrador.masolo.activities.MainActivity.this, AddWalletBalanceActivityb.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("action", "depot");
                                    startActivity(intent);
                                } else {
                                    Log.e(logTag,"Compte pass 3 : " );
                                    Intent intent = new Intent(MainActivity.this, DepositActivity.class);
                                    intent.putExtra("action", "depot");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(MainActivity.this, AddWalletBalanceActivityb.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("action", "depot");
                                startActivity(intent);
                            }
                        } else {
                            // Identity pieces are required but not confirmed, so the verification
                            // dialog shows and no screen opens.
                            showIdentityVerificationDialog(getString(R.string.idenfic), getString(R.string.idenquick), 1);
                        }
                    } else {
                        if (UserSession.getValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                            if (UserSession.getValue("allowedBuckZyCountryB").contains(UserSession.getCountryToSendToMoney())) {
                                Intent intent = new Intent(MainActivity.this, AddWalletBalanceActivityb.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("action", "depot");
                                startActivity(intent);
                            } else {
                                Log.e(logTag,"Compte pass 3 : " );
                                Intent intent = new Intent(MainActivity.this, DepositActivity.class);
                                intent.putExtra("action", "depot");
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(MainActivity.this, AddWalletBalanceActivityb.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("action", "depot");
                            startActivity(intent);
                        }
                    }
                } else {
                    showDepositDialog(getString(R.string.alertetitr), getString(R.string.no_internet_connection1), 1);
                }


            }
        });

        // Save the app version once
        if (!UserSession.isAppVersionSaved()) {
            // The saved flag is set only when the write succeeds, so a failed write is tried again
            // on the next creation.
            FirebaseRefs.usersRef.child(FirebaseUsers.currentUid()).child("ver")
                    .setValue(AppInfo.getAppVersion(this)).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    UserSession.setAppVersionSaved(true);
                }
            });
        }

        // start sinch service
        if (!UserSession.isCallingServiceStarted()) {
            // Started only while the session reports the calling service not started; this class
            // does not set that flag.
            Intent serviceIntent = new Intent(this, CallingService.class);
            serviceIntent.putExtra("start-sinch", true);
            startService(serviceIntent);
        }

        if (!UserSession.isAccountSaved()) {
            // The Account record is saved once; the flag is set right after saveRecord returns.
            DataManager.getInstance().saveRecord(new Account(FirebaseUsers.currentUid(),
                    FirebaseUsers.getPhoneNumber()));
            UserSession.setAccountSaved(true);
        }
        if (UserSession.getIdentityStatus().equals("no")) {
            // Shown on every creation while the identity status is "no".
            showIdentityVerificationDialog(getString(R.string.idenfic), getString(R.string.idenquick), 1);
        }
        fetchStatuses();
        openInviteLink(getIntent());
    }

    /**
     * A group invite link (http://group_invite_host/code) opens the invite sheet: the code is
     * looked up, the group's name, creator and member count are shown, and joining is offered.
     */
    private void openInviteLink(Intent intent) {
        // Any launch intent carrying data is treated as an invite, and its last path segment is
        // the code. The sheet appears before the lookup answers, then either shows the group or
        // closes with an invalid-link toast. Only the intent that created the activity is
        // inspected here.
        if (intent.getData() == null) {
            return;
        }
        String code = intent.getData().getLastPathSegment();
        inviteSheet = new InviteSheet();
        inviteSheet.show(getSupportFragmentManager(), "invite");
        GroupInvites.findGroupByCode(code, new GroupInvites.InviteCodeCallback() {
            @Override
            public void onCodeMissing() {
                if (inviteSheet != null) inviteSheet.dismiss();
                Toast.makeText(MainActivity.this, R.string.invalid_group_link, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCodeFound(String groupId) {
                // Kept for onJoinClicked even if the sheet is closed later.
                invitedGroupId = groupId;
                FirebaseRefs.groupsRef.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // The sheet may have been closed while the group was loading; onDismiss
                        // then cleared it and the answer is dropped.
                        if (inviteSheet == null) return;
                        User group = new User();
                        group.setUserName(snapshot.child("info").child("name").getValue(String.class));
                        group.setPhoto(snapshot.child("info").child("photo").getValue(String.class));
                        // As in stored groups, the creator is kept in groupName.
                        com.obrador.masolo.model.realms.Group3 info = new com.obrador.masolo.model.realms.Group3();
                        info.setGroupName(snapshot.child("info").child("createdBy").getValue(String.class));
                        // The members shown are the ones stored here; all of them are counted.
                        List<User> members = new ArrayList<>();
                        // Example: five member keys with two of them known locally give a sheet
                        // listing two users and a count of five.
                        int participants = 0;
                        for (DataSnapshot member : snapshot.child("users").getChildren()) {
                            participants++;
                            User known = DataManager.getInstance().findUserByUid(member.getKey());
                            if (known != null) members.add(known);
                        }
                        info.setUsers(members);
                        group.setGroup(info);
                        inviteSheet.showGroupInfo(group, participants);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        });
    }

    /**
     * Joining writes the current user into the group's members and the group into the user's
     * groups, stores the group with its chat, then opens the chat.
     */
    @Override
    public void onJoinClicked() {
        // Two writes are chained: the member entry under the group (value false) first, then the
        // group under the user's groups (value true). continueWithTask runs the second write
        // whatever the first's outcome, so the completion listener sees the second write's result.
        // On success the group is fetched and stored; a null id shows an error, otherwise a chat
        // is created for the group user and ChatActivity opens with that uid.
        if (invitedGroupId == null) {
            return;
        }
        final String groupId = invitedGroupId;
        inviteSheet.showLoading();
        String uid = FirebaseUsers.currentUid();
        FirebaseRefs.groupsRef.child(groupId).child("users").child(uid).setValue(false)
                .continueWithTask(task -> FirebaseRefs.groupsByUser.child(uid).child(groupId).setValue(true))
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    GroupSync.fetchAndCreateGroup(MainActivity.this, groupId, false, id -> {
                        // The sheet closes before either outcome is reported.
                        if (inviteSheet != null) inviteSheet.dismiss();
                        if (id == null) {
                            Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        DataManager.getInstance().createChatForUser(DataManager.getInstance().findUserByUid(id));
                        Intent chat = new Intent(MainActivity.this, ChatActivity.class);
                        chat.putExtra("uid", id);
                        startActivity(chat);
                    });
                });
    }

    /**
     * Clearing the reference makes later lookup and join callbacks skip the sheet; invitedGroupId
     * is left as it was.
     */
    @Override
    public void onDismiss() {
        inviteSheet = null;
    }

    /**
     * Rebuilt whenever the options menu is invalidated, as exitSelectionMode does. Search is
     * hidden on pages 1 and 2; query text reaches the chats fragment only on page 0, and closing
     * or collapsing the search view on page 0 leaves search mode.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (currentPage == 1) {
            menu.findItem(R.id.search_item).setVisible(false);
        }

        if (currentPage == 2) {
            menu.findItem(R.id.search_item).setVisible(false);
        }

        final MenuItem item = menu.findItem(R.id.search_item);
        // The menu's action view must be an androidx SearchView for this cast.
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                Log.e(logTag, "currentPage " + currentPage);
                if (currentPage == 0) {
                    BaseAdFragment fragment = (BaseAdFragment) pagerAdapter.getItem(currentPage);
                    if (fragment != null) {
                        fragment.onQueryChanged(query);
                    }
                }
                // Returning false keeps the SearchView's own handling of the text change.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (currentPage == 0) {
                    exitSearchMode();
                }
                if (currentPage == 1) {
                    menu.findItem(R.id.search_item).setVisible(false);
                }

                if (currentPage == 2) {
                    menu.findItem(R.id.search_item).setVisible(false);
                }
                // Returning true tells the SearchView the close is handled here, so it does not
                // clear and collapse itself.
                return true;
            }
        });

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the item expand and collapse.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (currentPage == 0) {
                    exitSearchMode();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches toolbar items. A broadcast reuses NewGroupActivity with isBroadcast true; search
     * only sets search mode, since the SearchView handles its own expansion. Every item also
     * reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_item:
                openSettings();
                break;
            case R.id.new_group_item:
                openNewGroup();
                break;
            case R.id.new_broadcast_item:
                Intent intentx = new Intent(this, NewGroupActivity.class);
                intentx.putExtra("isBroadcast", true);
                startActivity(intentx);
                break;
            case R.id.search_item:
                openSearch();
                break;
            case R.id.invite_item:
                startActivity(ShareIntents.getInviteIntent(this));
                break;
            case R.id.menu_item_mute:
                toggleMuteSelected();
                break;
            case R.id.menu_item_delete:
                confirmDeleteConversations();
                break;
            case R.id.exit_group_item:
                confirmExitGroup();
                break;
            case R.id.new_web_item:
                startActivity(new Intent(this, EquityWebActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners registered on eventBus are removed each time the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        eventBus.removeAllListeners();
    }

    /**
     * Leaves search first. The action menu is inflated only on the first entry, so calls made
     * while already selecting keep the current menu. The mute icon follows the first selected
     * chat, which needs a non-empty selection; updateMenuVisibility runs after inflation so the
     * delete item is found. The flag is set last.
     */
    public void enterSelectionMode() {
        if (searchMode) {
            exitSearchMode();
        }
        if (!selectionMode) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_action_chat_list);
        }
        List<Chat> selectedChats = getSelectedChats();
        if (selectedChats != null) {
            //Update Mute icon
            setMuteIcon(toolbar.getMenu().findItem(R.id.menu_item_mute),
                    selectedChats.get(0).isMuted());
        }
        //Update visibility of some menu items
        updateMenuVisibility();
        selectionMode = true;
        selectedChatText.setVisibility(View.VISIBLE);
    }

    @Override
    public void adjustFabBottomMargin(boolean isAdVisible) {
        // The main button is raised to 95 dp, converted with DensityUtils, while an ad shows, and
        // otherwise sits at fab_margin pixels. Its layout params must be CoordinatorLayout params.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) newChatFab.getLayoutParams();
        params.bottomMargin = (int) (isAdVisible ? DensityUtils.dpToPx(95.0F, this) :
                getResources().getDimensionPixelSize(R.dimen.fab_margin));
        newChatFab.setLayoutParams(params);
    }

    /**
     * Sets the state of the mute icon to match the the chat item selected.
     */
    private void setMuteIcon(MenuItem item, boolean isMuted) {
        // A null item, as with menu_main inflated, is ignored. A muted chat shows ic_volume_up and
        // an unmuted one ic_volume_off, so the icon shows the state a tap on mute switches to.
        if (item != null) {
            item.setIcon(isMuted ? R.drawable.ic_volume_up :
                    R.drawable.ic_volume_off);
        }
    }

    /**
     * Opens a landing activity for creating a group.
     */
    private void openNewGroup() {
        startActivity(new Intent(this, NewGroupActivity.class));
    }

    public void addViewToContainer(View view) {
    }

    @Override
    public void onCameraRequested() {
        // Lets a hosted fragment request the same status camera the main button opens on page 3.
        openCamera();
    }

    // Detect when configuration has changed
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    // post creation
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public boolean isInSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onRotationEnd(int endImageRes) {
        // Called when fabController's rotation ends; the new icon is set only then, so the old one
        // turns during the animation.
        newChatFab.setImageResource(endImageRes);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
    }

    @Override
    boolean shouldTrackSession() {
        return true;
    }

    /**
     * Loads account data in the background and copies it into UserSession. urls[1] is the number
     * placed in the account path. The result is "code|number|RIEN", such as "200|812345678|RIEN",
     * or "UNDEFINED" after an IO or JSON error; onPostExecute only logs it.
     */
    private class AccountInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String resp = "RIEN";

            OkHttpClient OkHttpClient = new OkHttpClient();

            // Connection attempts give up after 15 seconds.
            OkHttpClient.setConnectTimeout(15L, TimeUnit.SECONDS);


            Request request;
            Response response;

            RequestBody body;
            body = RequestBody.create(MediaType.parse("application/json"), urls[0]);


            Log.d(logTag, "Don Creation Request : " + urls[1] + " - " + urls[0]);

            request = new Request.Builder()
                    .url("https://api.wallet.example:8543/api/account/" + urls[1] + "/v1/account")
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                response = OkHttpClient.newCall(request).execute();
                String responseStr = response.body().string();

                // The status code is read from the network response after the body has been read.
                int responseCode = response.networkResponse().code();


                Log.d(logTag, "Don httpres avant getAccountInfoTask : " + responseCode);

                // The body holds the web pin, so only its length is logged
                Log.d(logTag, "Don response getAccountInfoTask length : " + responseStr.length());
                // The body is parsed before the status is checked, so a body that is not a JSON
                // object ends in the catch and "UNDEFINED" whatever the code.
                JSONObject obj = new JSONObject(responseStr);
                Log.d(logTag, "Payement httpres getAccountInfoTask: " + responseCode);

                // Only a 200 answer stores fields. Every getString runs before the first putValue,
                // so a missing key throws, ends in "UNDEFINED" and leaves no field stored.
                if (responseCode == 200) {
                    String nomsX = obj.getString("noms");
                    String prenomX = obj.getString("prenom");
                    String iduploadedX = obj.getString("iduploaded");
                    String idtypeuploadX = obj.getString("idtypeupload");
                    String translimitX = obj.getString("translimit");
                    String limitjX = obj.getString("limitj");
                    String limitmX = obj.getString("limitm");
                    String limitcountjX = obj.getString("limitcountj");
                    String limitinX = obj.getString("limitin");
                    String limitoutX = obj.getString("limitout");
                    String phoneserialX = obj.getString("phoneserial");
                    String partyidX = obj.getString("partyid");
                    String astatusX = obj.getString("astatus");
                    String promoX = obj.getString("promo");
                    String webpinX = obj.getString("webpin");
                    String codeidX = obj.getString("codeid");

                    UserSession.putValue("iduploaded", iduploadedX);
                    UserSession.putValue("idtypeupload", idtypeuploadX);
                    UserSession.putValue("translimit", translimitX);
                    UserSession.putValue("limitj", limitjX);
                    UserSession.putValue("limitm", limitmX);
                    UserSession.putValue("limitin", limitinX);
                    UserSession.putValue("limitcountj", limitcountjX);
                    UserSession.putValue("limitout", limitoutX);
                    UserSession.putValue("phoneserial", phoneserialX);
                    UserSession.putValue("partyid", partyidX);
                    UserSession.putValue("astatus", astatusX);
                    UserSession.putValue("promo", promoX);
                    UserSession.putValue("webpin", webpinX);
                    // codeid is stored under the key "codeidd", which onCreate's promotion check
                    // reads.
                    UserSession.putValue("codeidd", codeidX);


                    Log.d(logTag, "noms Response getAccountInfoTask: " + nomsX);
                    Log.d(logTag, "prenom Response getAccountInfoTask: " + prenomX);
                    Log.d(logTag, "iduploaded Response getAccountInfoTask: " + iduploadedX);
                    Log.d(logTag, "idtypeupload Response getAccountInfoTask: " + idtypeuploadX);
                    Log.d(logTag, "limitj Response getAccountInfoTask: " + limitjX);
                    // Only the exact text "yes" sets the three identity flags to "yes"; any other
                    // value sets all three to "no".
                    if (iduploadedX.equals("yes")) {
                        UserSession.setIdUploaded("yes");
                        UserSession.setIdTypeUpload("yes");
                        UserSession.setIdChecked("yes");
                    } else {
                        UserSession.setIdUploaded("no");
                        UserSession.setIdTypeUpload("no");
                        UserSession.setIdChecked("no");
                    }


                }
                // The result carries the code even for non-200 answers, such as
                // "404|812345678|RIEN".
                resp = responseCode + "|" + urls[1] + "|" + "RIEN";

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException getAccountInfoTask: " + e.getMessage());
                resp = "UNDEFINED";
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is split on "|", escaped because split takes a regular expression;
            // items[0] is the status code or "UNDEFINED".
            Log.d(logTag, "Payement GETTING OnPost Code getAccountInfoTask : " + result);
            String[] items = result.split("\\|");
            String respayment = items[0].toString();
            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : " + respayment);
        }
    }


    /**
     * Asks the server whether a country code is allowed for an app id and returns "Y" or "no". It
     * writes the result to countryAllowedFlag as well as returning it, and the send-money branches
     * receive it through get().
     */
    private class CountryCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            OkHttpClient OkHttpClient = new OkHttpClient();

            OkHttpClient.setConnectTimeout(15L, TimeUnit.SECONDS);


            Request request;
            Response response;

            RequestBody body;

            // Spaces are stripped from both arguments, so (" XX", "1") puts
            // countryCode=XX&appsId=1 in the query.
            String countryCode = urls[0].replaceAll("\\ ", "");
            String url = "https://api.wallet.example:8543/ushop/countrycheck?CheckCountryCode&" + "countryCode=" + countryCode + "&appsId=" + urls[1].replaceAll("\\ ", "");
            body = RequestBody.create(MediaType.parse("application/json"), countryCode);


            Log.d(logTag, "Don Creation Request : " + urls[1] + " - " + urls[0] + " " + url);

            request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            // The field holds an empty string from here until the call finishes.
            countryAllowedFlag = "";
            try {
                response = OkHttpClient.newCall(request).execute();
                String responseStr = response.body().string();

                int responseCode = response.networkResponse().code();


                Log.d(logTag, "Don httpres avant getAccountInfoTaskBCheck : " + responseCode);

                Log.d(logTag, "Don response fetchCountryCheckCodeReturn : " + responseStr);
                JSONObject obj = new JSONObject(responseStr);
                Log.d(logTag, "Don response getAccountInfoTaskBCheck: " + responseCode);

                // Only countrystatus "1" in a 200 answer gives "Y"; another status, another HTTP
                // code, or an IO or JSON error gives "no".
                if (responseCode == 200) {
                    String countryStatus = obj.getString("countrystatus");
                    Log.d(logTag, "Don response fetchCountryCheckCodeReturn countrystatus : " + countryStatus);
                    if (countryStatus.equals("1")) countryAllowedFlag = "Y";
                    else countryAllowedFlag = "no";

                    Log.d(logTag, "Don response fetchCountryCheckCodeReturn countryallowedFlag : " + countryAllowedFlag);

                } else countryAllowedFlag = "no";

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                countryAllowedFlag = "no";
                Log.d(logTag, "Payement IOException getAccountInfoTaskBCheck: " + e.getMessage());
            }

            return countryAllowedFlag;
        }


    }

}
