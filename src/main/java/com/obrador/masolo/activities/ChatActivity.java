/*
 * Runs one chat screen: it shows the messages of a single chat from live local Realm results and
 * sends text, media, voice notes, contacts, locations, forwarded messages and money tags by saving
 * each message and queueing it through ServiceLauncher. onCreate finds contactUser from the "uid"
 * extra, builds the message lists, adapter and listener objects, and wires every control. onResume
 * attaches the EventBus, the headset receiver, the Firebase presence, typing, status and like
 * listeners, and the Realm change listener, and onPause removes them again in mirror order. Audio
 * playback and transfer progress arrive as EventBus events and are written into the adapter's
 * per-item state maps and the visible rows. Wallet quick actions fetch balances and group data
 * over Volley, then launch payment screens whose results return on request 1986 and are posted
 * into the chat as money tags.
 */
package com.obrador.masolo.activities;

import omrecorder.PullableSource;
import omrecorder.PullTransport;
import omrecorder.OmRecorder;
import omrecorder.AudioRecordConfig;
import omrecorder.AudioChunk;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.Matisse;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.AppUtils;
import app.action.MobileMoneyOperator;
import app.adapters.MessagingAdapter;
import config.ApiConfig;
import constants.MessageTypes;
import constants.PresenceFormatter;
import events.AudioCompleteEvent;
import events.AudioErrorEvent;
import events.AudioPauseEvent;
import events.AudioPlayEvent;
import events.AudioProgressEvent;
import events.GroupActiveStateEvent;
import events.GroupUpdateEvent;
import events.HeadsetStateEvent;
import events.NetworkJobEvent;
import events.NetworkProgressEvent;
import events.SetMaxEvent;
import model.PendingItem;
import model.ProgressEntry;
import model.TransferState;
import receivers.HeadsetReceiver;
import store.AudioPathResolver;
import app.store.CallStarter;
import store.DataManager;
import app.store.ClipboardUtil;
import app.store.ContactSync;
import app.store.ContentTypes;
import app.store.DateFormatter;
import app.store.DensityUtils;
import app.store.DownloadManager;
import app.store.FileUtils;
import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import app.store.GroupSync;
import app.store.ImageUtils;
import app.store.KeyboardUtils;
import app.store.ListenerRegistry;
import app.store.MediaFiles;
import app.store.MediaUtils;
import app.store.MessageFactory;
import app.store.MessageListChecks;
import app.store.MessageText;
import app.store.NetworkUtils;
import app.store.OnlineUsersTracker;
import app.store.ServiceLauncher;
import app.store.Settings2;
import app.store.ShareIntents;
import app.store.StringCutter;
import app.store.UserSession;
import app.widgets.DeleteMessagesDialog;
import app.widgets.PhoneNumberDialog;

import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.RecordView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.AddWalletBalanceActivityb;
import com.obrador.masolo.additions.AttachmentViewQ;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.additions.ui.IdentityTakePicActivity;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.RealmMessage;
import com.obrador.masolo.model.realms.Token;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.services.AudioService;
import com.obrador.masolo.utils.MyApp;
import com.obrador.masolo.views.AnimButton;
import com.obrador.masolo.views.AttachmentView;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import io.realm.RealmResults;
import io.realm.OrderedCollectionChangeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.codekidlabs.storagechooser.StorageChooser;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import twobuttondialog.TwoButtonDialog;

import omrecorder.Recorder;

/**
 * Implements OnlineUsersTracker.Listener so that, in active groups, member presence changes
 * rewrite the toolbar status line through onUserUpdated and onUserLeft.
 */
public class ChatActivity extends BaseActivity implements OnlineUsersTracker.Listener {
    /**
     * 120 * 1000 ms = 120000 ms, so the offline "last seen" text is recomputed every two minutes.
     */
    private static final int LAST_SEEN_REFRESH_INTERVAL = 120 * 1000;
    /**
     * pickDocument refuses files larger than this many kilobytes; 40000 KB is about 39 MB. The
     * field is static, so every instance of the screen shares it.
     */
    private static int maxFileSizeKb = 40000;

    /**
     * The text box whose content the TextWatcher in onCreate watches to switch the record button
     * between record and send.
     */
    public EmojiconEditText messageInput;
    private RecyclerView recycler;
    private ImageView emojiButton;
    private ImageView payButton;
    private CircleImageView toolbarAvatar;
    private TextView toolbarName;
    private TextView toolbarStatus;
    private TextView actionCounter;
    private TextView typingStatus;
    private Toolbar toolbar;
    private RecordView recordView;
    private AnimButton recordButton;
    private AttachmentView attachmentView;
    private AttachmentViewQ attachmentViewQuick;
    private ImageView attachmentButton;
    private ImageView cameraButton;
    private ImageButton backButton;
    private SearchView searchView;
    private View rootView;
    private ImageButton searchUpButton;
    private ImageButton searchDownButton;
    /**
     * Shown when the last message is not visible after scrolling stops, and hidden again when the
     * list reaches the bottom.
     */
    private HidelyImageButton scrollButton;
    /**
     * Shows unreadCount; handleIncomingMessage fills it and resetUnreadCount empties and hides it.
     */
    private TextView unreadBadge;
    /**
     * Shown instead of the input area when setGroupActive(false) runs; its text says why sending
     * is not possible.
     */
    private TextView cantSendText;
    private ConstraintLayout contentLayout;
    /**
     * The search arrows and field, visible only between enterSearchMode and exitSearchMode.
     */
    private Group searchGroup;

    /**
     * Runs lastSeenRefreshTask; onPause removes it through cancelLastSeenRefresh.
     */
    Handler handler = new Handler();
    /**
     * True while messages are selected; it stops toolbar taps from opening details and makes
     * updateTypingVisibility return early, because the header views are hidden then.
     */
    public boolean actionMode = false;
    /**
     * True between enterSearchMode and exitSearchMode or the SearchView close callback; it has the
     * same effect on the toolbar as actionMode.
     */
    private boolean searchMode = false;
    /**
     * Holds the typing row; setGroupActive hides it for groups the user cannot post to.
     */
    private ConstraintLayout typingLayoutContainer;


    private String logTag=ChatActivity.class.getName();

    /**
     * Id of the last message handleIncomingMessage counted or passed over, so a second change
     * notification for the same message does not add to unreadCount twice.
     */
    String lastMessageId = "";
    MessagingAdapter chatAdapter;
    private StickyHeaderDecoration itemDecoration;
    LinearLayoutManager layoutManager;
    /**
     * All messages of this chat as live Realm results; adapter positions are indexes into this
     * list, which is why findMessagePosition and the audio handlers index it directly.
     */
    RealmResults<Message> messages;
    /**
     * A separate query whose change listener (messagesListener) is attached in onResume and
     * removed in onPause; its change sets drive handleIncomingMessage.
     */
    RealmResults<Message> unreadMessages;
    io.realm.OrderedRealmCollectionChangeListener<RealmResults<Message>> messagesListener;

    /**
     * WAV file of the voice note being recorded; finishVoiceRecording deletes it on cancel or on a
     * blocked contact, and sends it as a voice note otherwise.
     */
    File tempFile;//record file


    /**
     * Audio id of the item last reported as playing; a non-empty value makes onPause stop the
     * audio service and mark that item paused.
     */
    String playingPath="";
    /**
     * The raw "uid" extra from the launch intent; payment screens receive it as the group, collect
     * and comment id.
     */
    private String uidlikegroupe;
    /**
     * Formatted length of the last finished voice recording, passed as the voice note's title.
     */
    String durationText="";

    /**
     * Empty until presence loads, then either "Online" or a relative time text;
     * lastSeenRefreshTask and updateTypingVisibility both branch on it.
     */
    String lastSeenText = "";


    /**
     * Kept so a new highlight can cancel the running one before starting.
     */
    ValueAnimator highlightAnimator;
    /**
     * Collects the Firebase listeners added while the screen is resumed, so releaseListeners can
     * remove them all at once in onPause.
     */
    ListenerRegistry listenerManager;

    /**
     * Created once in onCreate and reused for every listener path; each callback reads the message
     * id from the snapshot key.
     */
    ValueEventListener messageStatusListener;
    ValueEventListener likeListener;
    ValueEventListener typingListener;
    ValueEventListener presenceListener;

    /**
     * Set in loadProfileImage and cleared in onPause.
     */
    FirebaseUsers.ProfileImageCallback profileImageCallback;

    /**
     * The active voice Recorder, or null when none is active; the delayed start in
     * startVoiceRecorder compares its own recorder to this field before starting.
     */
    Recorder mediaDownloader;


    User contactUser;
    String chatUid;
    /**
     * The local chat row, or null when no chat exists yet; mute handling and the mute menu item
     * depend on it being present.
     */
    Chat chatInfo;

    /**
     * Both presence and typing must have loaded once before a typing value of 0 updates the
     * toolbar; see createTypingListener.
     */
    boolean presenceLoaded = false;
    boolean typingLoaded = false;
    /**
     * True while the message input does not have focus; refocusInputLater gives focus back only in
     * that case.
     */
    boolean inputUnfocused = false;
    /**
     * Mirrors the last setRecordingMode argument: true while the input holds text and the record
     * button acts as a send button.
     */
    boolean recordingActive = false;

    /**
     * Copied from contactUser in onCreate after the launch-mode branch, and read by almost every
     * listener and menu method.
     */
    boolean isGroup = false;
    boolean isBroadcast = false;


    /**
     * Created by setGroupActive(true) to follow group members' presence; stopped in
     * releaseListeners.
     */
    OnlineUsersTracker memberPanel;

    /**
     * -1 means no headset broadcast has arrived since the last onPause; applyHeadsetState skips
     * forwarding in that case.
     */
    int headsetState = -1;
    /**
     * Adapter position and audio id of the current player, updated in onAudioPlay so the previous
     * row can be reset when another item starts.
     */
    int playingPosition = 0;
    /**
     * Index into the current search results; the up and down buttons move it one step at a time.
     */
    int searchIndex = 0;
    /**
     * Messages that arrived outside the visible window since the last reset.
     */
    int unreadCount = 0;

    /**
     * Last value received on the typing path: 0 for none, otherwise a PresenceFormatter status
     * such as TYPING or RECORDING.
     */
    private int typingState = 0;

    /**
     * Registered in onResume for ACTION_HEADSET_PLUG and unregistered in onPause, so every resume
     * needs its matching pause.
     */
    HeadsetReceiver headsetReceiver;
    IntentFilter headsetFilter;

    /**
     * Base vertical offset for the toolbar name animations in updateTypingVisibility, which add or
     * subtract 3 dp from it.
     */
    float baseTranslation = 0;
    /**
     * 0 until a numeric presence value arrives; lastSeenRefreshTask only recomputes the text when
     * it is non-zero.
     */
    long lastSeenTimestamp = 0;


    /**
     * Balances from fetchBalance; sendQuickAction proceeds only if balanceUsd or balanceCdf is
     * greater than the requested amount.
     */
    private Double quickBalanceCdf= 0.0;
    private Double balanceUsd = 0.0;
    private Double balanceCdf = 0.0;
    /**
     * Filled by fetchLikelembaInfo for chats whose uid starts with "LiKE"; they stay null until
     * that request succeeds and are then used to prefill quick actions.
     */
    private String likeAmount;
    private String likeCurrency;

    private String likeStatus;
    private String likeAdminNumber;
    private String likeCycleCount;
    private String likeFrequency;
    private String likeMethod;
    private String likeName;

    /**
     * expireDate and autoPassSuffix are joined with ";" into the "expiredperiod" extra; the suffix
     * is set only when the sendAutoPass setting is "1" and otherwise keeps its previous value.
     */
    private String expireDate;
    private String autoPassSuffix;
    /**
     * Read from settings at the start of sendQuickAction.
     */
    private String acceptedCurrency;
    private String rdcCurrency;

    /**
     * Each value is a percentage setting times the amount divided by 100, computed in
     * sendQuickAction; selectedCommission is the one chosen for the current payer or recipient.
     */
    private Double commissionAmount;
    private Double orangeCommission;
    private Double vdcCommission;
    private Double airtelCommission;
    private Double otherCardCommission;
    private Double orangeCardCommission;
    private Double vodaCardCommission;
    private Double airtelCardCommission;
    private Double bankCardCommission;
    private Double selectedCommission;


    /**
     * Views of the reply preview panel above the input.
     */
    private FrameLayout quotedFrame;
    private ImageView quotedThumb;
    private ImageView cancelImageButton;
    private EmojiconTextView quotedNameText;
    private EmojiconTextView quotedTextView;
    private View quotedColorView;
    private LinearLayout imageBackContainer;


    private LinearLayout typingLayout;

    /**
     * The message being replied to; getQuotedMessage returns it only while quotedFrame is visible.
     */
    private Message quotedMessage = null;


    /**
     * Extras handed back by the fullscreen viewer in onActivityReenter; sharedElementCallback
     * reads them once and then clears them.
     */
    private Bundle reentryExtras;
    private hani.momanii.supernova_emoji_library.Actions.EmojIconActions emojiPopup;

    /**
     * Set when a media viewer is launched and reset in onResume, so a second tap during the
     * transition does not start another viewer.
     */
    private boolean transitionBusy;
    /**
     * Kept so toggleBlock and onResume can update items after the menu is created; it is null
     * before onCreateOptionsMenu runs.
     */
    private Menu optionsMenu;

    /**
     * On return from the fullscreen viewer it maps the shared element to whichever row matches the
     * viewer's current item; on other transitions it adds the system bar backgrounds as shared
     * elements.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            if (reentryExtras != null) {
                // The positions differ only when the viewer was paged away from the tapped item,
                // so the return animation must target another row.
                if (reentryExtras.getInt("extra_starting_item_position")
                        != reentryExtras.getInt("extra_current_item_position")) {
                    String uniqueName = reentryExtras.getString("current_message_id");
                    // Looks up the row whose tag is the message id; when that row is not laid out,
                    // the default mapping stays as it is.
                    View sharedView = recycler.findViewWithTag(uniqueName);
                    if (sharedView != null) {
                        names.clear();
                        names.add(uniqueName);
                        sharedElements.clear();
                        sharedElements.put(uniqueName, sharedView);
                    }
                }
                // Cleared so only the first mapping after a reentry uses these extras, and the
                // return exits without running the bar-background code below.
                reentryExtras = null;
                return;
            }
            // These views can be absent, depending on the window configuration, so each is added
            // only when it is found.
            View navBar = findViewById(android.R.id.navigationBarBackground);
            View statusBar = findViewById(android.R.id.statusBarBackground);
            if (navBar != null) {
                names.add(ViewCompat.getTransitionName(navBar));
                sharedElements.put(ViewCompat.getTransitionName(navBar), navBar);
            }
            if (statusBar != null) {
                names.add(ViewCompat.getTransitionName(statusBar));
                sharedElements.put(ViewCompat.getTransitionName(statusBar), statusBar);
            }
        }
    };

    // refreshes the "last seen" text while the contact is offline
    private Runnable lastSeenRefreshTask = new Runnable() {
        @Override
        public void run() {
            // The loop stops while the status is exactly "Online"; createPresenceListener stores
            // any casing of online as that exact string, and onResume starts a new loop.
            if (!lastSeenText.equals("Online")) {
                // A timestamp of 0 means no numeric presence has arrived yet, so this run only
                // reschedules itself.
                if (lastSeenTimestamp != 0) {
                    lastSeenText = DateFormatter.formatEnglishRelative(lastSeenTimestamp);
                    toolbarStatus.setText(lastSeenText);
                    updateTypingVisibility(false);
                }
                handler.postDelayed(this, LAST_SEEN_REFRESH_INTERVAL);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        init();
        loadWallpaper();
        setSupportActionBar(toolbar);
        // The msisdn with every '+' removed; for example "+243123456789" becomes "243123456789",
        // and for such numbers balancesmsisdnQ2 takes characters 3 to 11, giving "123456789".
        String balancesmsisdnQ = UserSession.getMsisdn();
        String balancesnRDC = balancesmsisdnQ.replaceAll("\\+","");

        String balancesmsisdnQ2="";
        if(balancesmsisdnQ.replaceAll("\\+","").startsWith("243"))
            balancesmsisdnQ2 = balancesmsisdnQ.replaceAll("\\+","").substring(3 , 12);

        // fetch the quick balance when online
        if (NetworkUtils.isOnline(this)) {
            fetchBalance(balancesmsisdnQ.replaceAll("\\+",""));
        }

        // There are three launch modes: shared content (mime_type and uid), a forwarded message,
        // and a plain open. Each one resolves contactUser and loads chatInfo first, because every
        // send method builds messages for contactUser.
        if (getIntent().hasExtra("mime_type") && getIntent().hasExtra("uid")) {
            String mime;
            String uid = getIntent().getStringExtra("uid");
            // The uid must match a stored user, because contactUser is dereferenced on the next
            // line.
            contactUser = DataManager.getInstance().findUserByUid(uid);
            chatUid = contactUser.getUid();
            loadChatSettings();
            mime = getIntent().getStringExtra("mime_type");
            Log.e(logTag, "UIDLIKEGROUPE "+uid);
            uidlikegroupe=uid;
            String path = null;
            if (getIntent().hasExtra("real-path")) {
                path = getIntent().getStringExtra("real-path");
            }
            // The mime values are compared as exact strings ("audio/", "image/", "video/"), so the
            // sender must pass these prefixes and not full types such as "image/png".
            switch (mime) {
                case "audio/":
                    String duration = MediaUtils.formatMediaDuration(this, path);
                    sendAudioFile(path, duration);
                    break;
                case "image/":
                    // With several shared images, each path is sent as its own image message and
                    // the source files are kept (deleteSource false).
                    if (getIntent().hasExtra("real-path-list")) {
                        for (Iterator iterator = getIntent().getParcelableArrayListExtra("real-path-list").iterator(); iterator.hasNext();) {
                            String realImagePath = (String) iterator.next();
                            sendMediaFile(realImagePath, false);
                        }
                    } else {
                        sendMediaFile(path, false);
                    }
                    break;
                case "video/":
                    sendVideoFile(path);
                    break;
                case "text/x-vcard":
                    ArrayList<PendingItem> contactList = getIntent().getParcelableArrayListExtra("contactList");
                    sendContacts(contactList);
                    break;
                case "text/plain":
                    String message = getIntent().getStringExtra("shared_text");
                    // Shared text is only placed in the input, not sent; switching the button to
                    // send mode lets the user send it with one tap.
                    setRecordingMode(true);
                    messageInput.setText(message);
                    break;
                default:
                    break;
            }
        } else if (getIntent().hasExtra("forwarded")) {
            String uid = getIntent().getStringExtra("uid");
            uidlikegroupe=uid;

            Log.e(logTag, "UIDLIKEGROUPE EXTRA_FORWARDED "+uid);
            contactUser = DataManager.getInstance().findUserByUid(uid);
            chatUid = contactUser.getUid();
            loadChatSettings();
            Message message = getIntent().getParcelableExtra("message");
            sendForwardedMessage(message);
        } else {
            String uid = getIntent().getStringExtra("uid");
            uidlikegroupe=uid;
            Log.e(logTag, "UIDLIKEGROUPE MAIN "+uid);
            contactUser = DataManager.getInstance().findUserByUid(uid);
            chatUid = contactUser.getUid();
            loadChatSettings();
        }


        // These flags are set only after the launch-mode branch, so the send calls above run while
        // both still hold their default false.
        isGroup = contactUser.isGroupBool();
        isBroadcast = contactUser.isBroadcastBool();

        // Chats whose uid starts with "LiKE" need the group's amount, currency and name for quick
        // actions, and these are fetched only when online.
        if(contactUser.getUid().startsWith("LiKE")) {
            String balancesmsisdn = UserSession.getMsisdn();
            if (NetworkUtils.isOnline(this)) {
                fetchLikelembaInfo(contactUser.getUid());
            }
        }

        // For groups with a loaded member list, it shows or hides the input for the group's active
        // state and refreshes the group data in the background.
        if (hasGroupMembers()) {
            setGroupActive(contactUser.getGroup().isActive());
            syncGroupInfo();
        }

        // The Realm listener object is created here but attached only in onResume; the adapter
        // must exist before it, because the listener calls chatAdapter.
        loadMessageLists();
        setupRecycler();
        listenerManager = new ListenerRegistry();
        createRealmListener();
        loadProfileImageHeader();
        setExitSharedElementCallback(sharedElementCallback);
        // Broadcasts get none of the Firebase listeners; the subscribe methods also return early
        // for broadcasts, so these fields stay null there.
        if (!isBroadcast) {
            createPresenceListener();
            createTypingListener();
            createMessageStatusListener();
            createLikeListener();
        }
        recordView.setCancelBounds(0);
        // Links the button to the record view so press-and-hold gestures are reported to the
        // OnRecordListener below.
        recordButton.setRecordView(recordView);
        // A click is delivered here when the button is not listening for recording, which
        // setRecordingMode(true) sets once the input holds text.
        recordButton.setOnRecordClickListener(new com.devlomi.record_view.OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                if (contactUser.isBlocked()) {showBlockedDialog();return;}
                String text = messageInput.getText().toString();
                sendTextMessage(text, "normal");
            }
        });
        recordView.setOnRecordListener(new com.devlomi.record_view.OnRecordListener() {
            // Discards the recording and clears the "recording" chat status.
            @Override
            public void onCancel() {
                //cancel
                finishVoiceRecording(true, -1);
                FirebaseUsers.setChatStatus(chatUid, 0, isGroup, isBroadcast);
            }

            // recordTime is in milliseconds and becomes the voice note's duration text; the typing
            // panel is restored before sending.
            @Override
            public void onFinish(long recordTime) {
                //finish
                toggleRecordPanel(true);
                FirebaseUsers.setChatStatus(chatUid, 0, isGroup, isBroadcast);
                finishVoiceRecording(false, recordTime);
                refocusInputLater();

            }

            @Override
            public void onLessThanSecond() {
                //less than 1 second
                Toast.makeText(ChatActivity.this, R.string.voice_message_is_short_toast, Toast.LENGTH_SHORT).show();
                toggleRecordPanel(true);
                FirebaseUsers.setChatStatus(chatUid, 0, isGroup, isBroadcast);
                finishVoiceRecording(true, -1);
                refocusInputLater();
            }

            @Override
            public void onStart() {
                //start
                toggleRecordPanel(false);
                FirebaseUsers.setChatStatus(chatUid, PresenceFormatter.RECORDING, isGroup, isBroadcast);
                startVoiceRecorder();
            }
        });
        recordView.setOnBasketAnimationEndListener(new com.devlomi.record_view.OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                toggleRecordPanel(true);
                refocusInputLater();
            }
        });
        scrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToBottom();
            }
        });
        // In compact input mode the keyboard shows a send action and single-line text, so pressing
        // the action key sends instead of adding a newline.
        if (UserSession.isCompactInput()) {
            messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
            messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is consumed; returning false lets the view handle any other
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTextMessage(messageInput.getText().toString(), "normal");
                    return true;
                }
                return false;
            }
        });
        setupLayoutListener();
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Whitespace-only text counts as empty, so spaces alone do not switch to send mode
                // or publish TYPING.
                if (text.trim().length() > 0) {//not empty
                    setRecordingMode(true);
                    FirebaseUsers.setChatStatus(chatUid,
                            PresenceFormatter.TYPING, isGroup, isBroadcast);
                } else if (text.trim().length() == 0) {
                    // Status is cleared only on the switch back from send mode, so repeated empty
                    // edits do not each write a status.
                    if (recordingActive) {
                        setRecordingMode(false);
                        if (!isBroadcast)
                            FirebaseUsers.setChatStatus(chatUid,
                                    0, isGroup, isBroadcast);
                    }
                }

            }
        });
        // Tapping the input closes the emoji keyboard and the attachment sheet so they do not
        // cover the keyboard.
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.closeEmojIcon();
                if (attachmentView.isShowing()) {
                    attachmentView.hide(attachmentButton);
                }
            }
        });
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick panel is shown before the blocked check, so it appears even for
                // blocked contacts; the full sheet only opens after the check passes.
                attachmentViewQuick.showWithAnimation(ChatActivity.this.attachmentButton);
                if (contactUser.isBlocked()) {showBlockedDialog();return;}
                attachmentView.reveal(view);
                KeyboardUtils.closeKeyboard(ChatActivity.this, messageInput);
            }
        });
        attachmentView.setOnAttachmentClick(new AttachmentView.OnAttachmentClickListener() {
            @Override
            public void onAttachmentClick(int viewId) {
                switch (viewId) {
                    // When the isPiecesIdentiteOk setting is "1", the user's identity status must
                    // be "yes"; otherwise the identity dialog opens with actiontype 1. With any
                    // other setting value, the identity check is skipped.
                    case R.id.attachment_camera:
                        if(UserSession.getSetting("isPiecesIdentiteOk").equals("1")) {
                            if(UserSession.getIdentityStatus().equals("yes")) {
                                openCameraPicker();
                            }else{
                                showIdentityDialog(getString(R.string.idenfic), getString(R.string.idenquick),1);
                            }
                        }else{
                            openCameraPicker();
                        }
                        break;
                    case R.id.attachment_document:
                        pickDocument();
                        break;
                    case R.id.attachment_gallery:
                        pickGallery();
                        break;
                    case R.id.attachment_audio:
                        pickAudio();
                        break;
                    case R.id.attachment_contact:
                        pickContacts();
                        break;
                    case R.id.attachment_location:
                        pickLocation();
                        break;

                }
            }
        });
        // The quick panel reuses the attachment item ids: the contact id starts a transfer or
        // group contribution, the audio id posts a money request.
        attachmentViewQuick.setOnAttachmentClick(new AttachmentViewQ.AttachmentClickListener() {
            @Override
            public void onAttachmentClicked(int viewId) {
                switch (viewId) {
                    case R.id.attachment_contact:
                        if(UserSession.getSetting("isPiecesIdentiteOk").equals("1")) {
                            if(UserSession.getIdentityStatus().equals("yes")) {

                                // "LiKE" chats contribute to the group through
                                // sendQuickAction("LiKE"); every other chat makes a direct
                                // transfer.
                                if (contactUser.getUid().startsWith("LiKE"))
                                    sendQuickAction("LiKE");
                                else
                                    sendQuickAction("no");
                            }else{
                                showIdentityDialog(getString(R.string.idenfic), getString(R.string.idenquick),1);
                            }
                        }else{
                            if (contactUser.getUid().startsWith("LiKE"))
                                sendQuickAction("LiKE");
                            else
                                sendQuickAction("no");
                        }
                        break;
                    case R.id.attachment_audio:
                        sendQuickMoney();
                        break;
                }
            }
        });


        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling stops. With an empty list both sides can be
                // -1, so the button is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = lastVisiblePosition();
                    if (lastVisibleItemPosition != messages.size() - 1) {
                        if (!scrollButton.isVisible()) {
                            //not visible, show with animation
                            scrollButton.show();
                        }
                    } else {
                        //last message is visible
                        scrollButton.hide();
                        resetUnreadCount();
                    }
                }
            }
        });


        // Opens the in-app camera for request 4659 unless the contact is blocked.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactUser.isBlocked()) {
                    showBlockedDialog();
                } else {
                    openCamera();
                }
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiPopup.ShowEmojIcon();
            }
        });

        // "LiKE" chats open the quick panel prefilled with the group amount; other chats only
        // anchor the quick panel.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contactUser.getUid().startsWith("LiKE"))
                    handleLikeAction();
                else
                    openCameraPicker();
            }
        });

        imageBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search starts from the last result and then steps with the arrow buttons.
                // The listeners are replaced on each submit, so they capture that query's results.
                RealmResults<Message> results = DataManager.getInstance().searchMessages(chatUid, query);
                if (!results.isEmpty()) {
                    searchIndex = results.size() - 1;
                    String messageId = results.get(searchIndex).getMessageId();
                    int position = findMessagePosition(messageId);
                    scrollToSearchResult(position);
                    searchDownButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // searchIndex + 2 <= size means there is a later result. With 3
                            // results the index starts at 2, so down reports not found at once,
                            // and up goes to 1 and then 0.
                            if (!results.isEmpty() && searchIndex + 2 <= results.size()) {
                                searchIndex += 1;
                                String messageId = results.get(searchIndex).getMessageId();
                                int position = findMessagePosition(messageId);
                                scrollToSearchResult(position);
                            } else {
                                Toast.makeText(ChatActivity.this, R.string.not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    searchUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!results.isEmpty() && searchIndex - 1 >= 0) {
                                searchIndex -= 1;
                                String messageId = results.get(searchIndex).getMessageId();
                                int position = findMessagePosition(messageId);
                                scrollToSearchResult(position);
                            } else {
                                Toast.makeText(ChatActivity.this, R.string.not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves live typing to SearchView's default handling; searching
                // happens only on submit.
                return false;
            }
        });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                inputUnfocused = !focused;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtils.showKeyboard(ChatActivity.this, v.findFocus());
                }
            }
        });
        // Returning true consumes the close event, so only searchMode is reset; the toolbar menu
        // and header are not restored here.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchMode = false;
                return true;
            }
        });


        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the toolbar are ignored while it shows the selection or search controls.
                if (!actionMode && !searchMode) {
                    openUserDetails();
                }
            }
        });
        chatAdapter.setDownloadListener(new MessagingAdapter.DownloadListener() {
            @Override
            public void onMediaClick(String imagePath, User user, String messageId, View transitionView, int clickedPosition) {
                // The local media file must still exist; a deleted file produces a toast instead
                // of a viewer.
                if (!FileUtils.fileExists(imagePath)) {
                    Toast.makeText(ChatActivity.this, R.string.item_deleted_from_storage, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ChatActivity.this, FullscreenActivity.class);
                intent.putExtra("path", imagePath);
                intent.putExtra("uid", user.getUid());
                intent.putExtra("messageId", messageId);
                // The tapped position comes back in the reentry extras as
                // extra_starting_item_position, which sharedElementCallback compares with the
                // current position.
                intent.putExtra("extra_starting_item_position", clickedPosition);
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                intent.putExtra("extra_first_visible_item_position", firstVisiblePosition);
                intent.putExtra("extra_last_visible_item_position", lastVisiblePosition);
                // Only one viewer launch is allowed until onResume clears transitionBusy.
                if (!transitionBusy) {
                    transitionBusy = true;
                    // The scene transition needs a transition name on the tapped view; without one
                    // the viewer opens with no shared element.
                    if (ViewCompat.getTransitionName(transitionView) == null) {
                        startActivity(intent);
                    } else {
                        //start activity with transition
                        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                                (ChatActivity.this), transitionView,
                                ViewCompat.getTransitionName(transitionView)).toBundle());
                    }
                }
            }
        });
        // load interstitial ad
        if (getResources().getBoolean(R.bool.is_interstitial_ad_enabled)) {
            loadInterstitialAd();
        }

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clearQuotedMessage();
            }
        });

        // Applies the sent-message colours to the reply preview once, because every quote composed
        // here is shown in the sending style.
        applyQuotedColors();
    }

    /**
     * Builds the adapter on the live messages list with a sticky date-header decoration, then
     * picks the starting scroll position.
     */
    private void setupRecycler() {
        chatAdapter = new MessagingAdapter(messages, true, this, contactUser);
        itemDecoration = new StickyHeaderDecoration(chatAdapter);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        // The RecyclerView's own size does not depend on its contents, so content changes do not
        // force a layout of the list itself.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(chatAdapter);
        recycler.addItemDecoration(itemDecoration, 0);
        // When the chat has unread messages, it scrolls to the first element of the chat's message
        // list if messages contains it; otherwise it scrolls to the newest message. An empty list
        // skips scrolling.
        if (messages.size() > 0) {
            Chat chat = DataManager.getInstance().findChat(chatUid);
            if (chat.getUnReadCount() != 0 && !chat.getMessageList().isEmpty()) {
                Message firstUnreadMessage = chat.getMessageList().first();
                if (firstUnreadMessage != null) {
                    int unreadIndex = messages.indexOf(firstUnreadMessage);
                    if (unreadIndex != -1) {
                        recycler.scrollToPosition(unreadIndex);
                    }
                }

            } else {
                recycler.scrollToPosition(messages.size() - 1);
            }
        }
    }

    /**
     * An empty wallpaper path keeps the layout's default background. A null bitmap is ignored
     * silently, and a thrown error is logged and shown as a toast.
     */
    private void loadWallpaper() {
        if (UserSession.getWallpaperPath().equals(""))
            return;
        try {
            Bitmap bitmap = ImageUtils.decodeBitmap(UserSession.getWallpaperPath());
            if (bitmap != null) {
                contentLayout.setBackground(new BitmapDrawable(null, bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_load_wallpaper, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so toggleBlock and onResume can change items after creation.
        optionsMenu = menu;//store for later use over the activity
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        updateBlockMenuItem(menu);
        // For one-to-one chats, "add to contacts" appears only when no device contact has this
        // phone number.
        if (!isGroup && !isBroadcast) {
            MenuItem item = menu.findItem(R.id.add_to_contacts);
            item.setVisible(!ContactSync.hasContactForNumber(this, contactUser.getPhone()));
        } else {
            // hide voice, video call & pay menu items.
            menu.findItem(R.id.voice_call_item).setVisible(false);
            menu.findItem(R.id.video_call_item).setVisible(false);
            menu.findItem(R.id.pay_call_item).setVisible(false);
            // Group contribution chats ("LiKE" uids) keep the pay item while the call items stay
            // hidden.
            if(contactUser.getUid().startsWith("LiKE"))
                menu.findItem(R.id.pay_call_item).setVisible(true);
        }
        // Without a local chat row there is nothing to mute, so the item is hidden.
        if (chatInfo == null) {
            MenuItem muteMenuItem = menu.findItem(R.id.mute_item);
            if (muteMenuItem != null) muteMenuItem.setVisible(false);
        }
        // This reads the toolbar's menu rather than the menu passed in, and returns early when
        // that menu holds no mute item.
        updateMuteMenuItem();
        updateGroupMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A null menu, before onCreateOptionsMenu has run, is ignored; the title shows the action that
     * a tap would perform.
     */
    private void updateBlockMenuItem(Menu menu) {
        if (menu == null) return;
        MenuItem blockMenuItem = menu.findItem(R.id.block_contact);
        if (blockMenuItem != null) {
            blockMenuItem.setTitle(getString(contactUser.isBlocked()
                    ? R.string.unblock_contact : R.string.block_contact));
        }
    }

    private void updateMuteMenuItem() {
        if (toolbar.getMenu().findItem(R.id.mute_item) == null) return;
        MenuItem muteMenuItem = toolbar.getMenu().findItem(R.id.mute_item);
        muteMenuItem.setTitle(getString(chatInfo != null && chatInfo.isMuted()
                ? R.string.unmute_notifications : R.string.mute_notifications));
    }

    /**
     * It needs a chat row; it flips the stored muted flag and then updates the menu title.
     */
    private void toggleMute() {
        if (chatInfo != null) {
            DataManager.getInstance().setChatMuted(chatInfo.getChatId(), !chatInfo.isMuted());
            updateMuteMenuItem();
        }
    }

    /**
     * Stops the audio service so playback started from this chat ends with the screen.
     */
    @Override
    protected void onDestroy() {
        //stop the audio service
        stopService(new Intent(this, AudioService.class));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most cases fall through to super after handling; only the home button returns true
        // directly.
        switch (item.getItemId()) {
            case R.id.voice_call_item:
                // The boolean selects video (true) or voice (false) for the call to this chat's
                // uid.
                new CallStarter(this).startCall(false, chatUid);
                break;
            case R.id.video_call_item:
                new CallStarter(this).startCall(true, chatUid);
                break;
            case R.id.pay_call_item:
                // The pay item behaves the same as the pay button: group contribution for "LiKE"
                // chats, otherwise the quick panel.
                if (contactUser.getUid().startsWith("LiKE"))
                    handleLikeAction();
                else
                    openCameraPicker();
                break;
            case R.id.mute_item:
                toggleMute();
                break;
            case R.id.menu_item_forward:
                forwardMessage();
                break;
            case R.id.menu_item_copy:
                copySelectedMessages();
                break;
            case R.id.menu_item_reply:
                replyToMessage();
                break;
            case R.id.menu_item_delete:
                deleteSelectedMessages();
                break;
            case R.id.menu_item_share:
                shareLocalFile();
                break;
            case R.id.view_contact_menu_item:
                openProfile();
                break;
            case R.id.clear_chat_item:
                clearChatDialog();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.search_item:
                enterSearchMode();
                break;
            case R.id.add_to_contacts:
                callContact();
                break;
            case R.id.block_contact:
                toggleBlock();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A single-file chooser; the selection listener is set after show(), which still works because
     * a selection arrives later from user input.
     */
    private void pickDocument() {
        StorageChooser docPicker = new StorageChooser.Builder()
                .withActivity(this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .setType("file")
                .disableMultiSelect()
                .build();
        docPicker.show();
        docPicker.setOnSelectListener(new StorageChooser.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                // The size is bytes / 1024, rounded down: 41,000,000 bytes gives 40039 KB, which
                // is over the 40000 limit.
                int fileSizeInKB = Integer.parseInt(String.valueOf(new File(path).length() / 1024));
                String ext = MediaUtils.fileExtension(path);
                if (fileSizeInKB > maxFileSizeKb) {
                    Toast.makeText(ChatActivity.this, R.string.file_is_too_big, Toast.LENGTH_SHORT).show();
                } else if (!ContentTypes.isNonMedia(ext)) {
                    Toast.makeText(ChatActivity.this, R.string.type_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    sendDocument(path);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // onAudioPause is called directly as well, because the EventBus is unregistered below and
        // the pause event from the service would arrive too late.
        if (!playingPath.equals("")) {//pause playing song
            ServiceLauncher.stopAudio(this);
            onAudioPause(new AudioPauseEvent(playingPath, playingPosition));
        }
        // Resetting to -1 stops a stale headset state from being forwarded after the next resume.
        headsetState = -1;
        unregisterReceiver(headsetReceiver);
        // Every registration made in onResume is undone here, so pause and resume must stay
        // paired.
        unreadMessages.removeChangeListener(messagesListener);
        releaseListeners();
        MyApp.clearTag();
        cancelLastSeenRefresh();
        profileImageCallback = null;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The EventBus is registered before reportNetworkProgressAll, which calls the progress
        // handler directly to replay transfers that advanced while the screen was paused.
        super.onResume();
        EventBus.getDefault().register(this);
        registerReceiver(headsetReceiver, headsetFilter);
        subscribeTypingStatus();
        reportNetworkProgressAll();
        markChatRead();
        subscribeMessageStatuses();
        unreadMessages.addChangeListener(messagesListener);
        // Re-enables media viewer launches after returning from the viewer.
        transitionBusy = false;
        MyApp.setTag(chatUid);
        scheduleLastSeenRefresh();
        // If the contact was saved to the device contacts while away, the add item is hidden and
        // the device's contact name replaces the toolbar title.
        if (!isGroup && !isBroadcast && ContactSync.hasContactForNumber(this, contactUser.getPhone())) {
            if (optionsMenu != null) {
                if (optionsMenu.findItem(R.id.add_to_contacts) != null) {
                    optionsMenu.findItem(R.id.add_to_contacts).setVisible(false);
                    String userName = ContactSync.lookupDisplayName(this, contactUser.getPhone());
                    toolbarName.setText(userName);
                }
            }
        }
        if (!isBroadcast) loadProfileImage();
        new Settings2(this).setChatOpen(chatUid, true);
        // Groups refresh their header and posting state through the same handler the
        // GroupUpdateEvent uses.
        if (isGroup) updateGroupEvent(new GroupUpdateEvent(contactUser.getUid()));
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Resets this user's chat status to 0 so the other side does not keep seeing typing or
        // recording after the screen is left.
        FirebaseUsers.setChatStatus(chatUid, 0, isGroup, isBroadcast);
    }

    /**
     * Builds a probe Message that carries only the id and returns messages.indexOf of it, which is
     * -1 when no element equals the probe.
     */
    private int findMessagePosition(String messageId) {
        Message probeMessage = new Message();
        probeMessage.setMessageId(messageId);
        return messages.indexOf(probeMessage);
    }

    private void applyHeadsetState() {
        // A state of -1 means none is known yet, so nothing is sent to the audio service.
        if (headsetState != -1) {
            ServiceLauncher.notifyHeadsetState(this, headsetState);
        }
    }

    private void pickAudio() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // The selected track comes back in onActivityResult on request 159.
        startActivityForResult(i, 159);
    }


    /**
     * Creates or updates the TransferState keyed by audio path with the play flag, the position in
     * ms and its formatted text, so rows rebound later show the same progress.
     */
    private void setAudioProgress(String path, boolean isPlaying, int time) {
        String durationText = MediaUtils.formatDuration(time);
        if (chatAdapter.getTransferStates().containsKey(path)) {
            TransferState state = chatAdapter.getTransferStates().get(path);
            state.setPlaying(isPlaying);
            state.setProgress(time);
            state.setDuration(durationText);
        } else {
            chatAdapter.getTransferStates().put(path, new TransferState(isPlaying, durationText, time));
        }
    }

    /**
     * A new entry gets a null duration and -1 progress, meaning neither is known yet; an existing
     * entry only changes its play flag.
     */
    private void setAudioPlaying(String path, boolean isPlaying) {
        if (chatAdapter.getTransferStates().containsKey(path)) {
            chatAdapter.getTransferStates().get(path).setPlaying(isPlaying);
        } else {
            chatAdapter.getTransferStates().put(path, new TransferState(isPlaying, null, -1));
        }
    }

    private void sendAudioFile(String path, String title) {
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_AUDIO, "")
                .withReplyTo(getQuotedMessage())
                .withPath(path)
                .withTitle(title)
                .build();
        // The builder returns null when the message cannot be created; the toast text names
        // storage space or permissions. The quote is cleared in both cases.
        if (message == null) {
            Toast.makeText(this, R.string.space_or_permissions_error_toast, Toast.LENGTH_SHORT).show();
        } else {
            ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
            handleIncomingMessage(message);
        }
        clearQuotedMessage();

    }

    /**
     * Only the row currently on screen is updated; a position that is off screen gives a null
     * holder and nothing changes, while setAudioProgress keeps the state for later binding.
     */
    private void updateAudioProgress(int position, int time, byte[] waveData) {
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        String durationText = MediaUtils.formatDuration(time);

        if (holder instanceof MessagingAdapter.SentVoiceViewHolder) {
            MessagingAdapter.SentVoiceViewHolder voiceViewHolder = (MessagingAdapter.SentVoiceViewHolder) holder;
            voiceViewHolder.seekBar.setProgress(time);
            voiceViewHolder.durationText.setText(durationText);
        } else if (holder instanceof MessagingAdapter.ReceivedVoiceViewHolder) {
            MessagingAdapter.ReceivedVoiceViewHolder voiceViewHolder = (MessagingAdapter.ReceivedVoiceViewHolder) holder;
            voiceViewHolder.seekBar.setProgress(time);
            voiceViewHolder.durationText.setText(durationText);
        } else if (holder instanceof MessagingAdapter.SentAudioViewHolder) {
            MessagingAdapter.SentAudioViewHolder audioViewHolder = (MessagingAdapter.SentAudioViewHolder) holder;
            // Only the audio holders have a wave view, so waveData is used for them and ignored
            // for voice notes.
            audioViewHolder.waveView.updateVisualizer(waveData);
            audioViewHolder.seekBar.setProgress(time);
            audioViewHolder.durationText.setText(durationText);
        } else if (holder instanceof MessagingAdapter.ReceivedAudioViewHolder) {
            MessagingAdapter.ReceivedAudioViewHolder audioViewHolder = (MessagingAdapter.ReceivedAudioViewHolder) holder;
            audioViewHolder.waveView.updateVisualizer(waveData);
            audioViewHolder.seekBar.setProgress(time);
            audioViewHolder.durationText.setText(durationText);
        }
    }

    private void pickGallery() {
        // Up to 9 images or videos, returned on request 4815.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.THREEGPP2, MimeType.JPEG, MimeType.BMP, MimeType.PNG, MimeType.GIF))
                .countable(true)
                .maxSelectable(9)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(4815);
    }

    private void pickContacts() {
        // Picked contacts return on request 5491 and then pass through
        // SelectContactNumbersActivity (request 5517) before sending.
        new MultiContactPicker.Builder(this)
                .handleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .showPickerForResult(5491);
    }

    private void sendContacts(List<PendingItem> contacts) {
        // buildAll makes the message list from the contacts and the current quote, so the quote is
        // built in before it is cleared.
        List<Message> messages = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_CONTACT, "")
                .withReplyTo(getQuotedMessage())
                .withItems(contacts)
                .buildAll();
        clearQuotedMessage();
        for (Message message : messages) {
            ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
            handleIncomingMessage(message);
        }
    }

    /**
     * Results return on request 7125; a Play Services error only logs a stack trace, so the user
     * sees no picker.
     */
    private void pickLocation() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), 7125);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }


    /**
     * The position must index messages, since the message is read from it after playback starts.
     */
    public void playVoiceMessage(String messageId, String path, int position, int progress) {
        ServiceLauncher.startPlayback(this, messageId, path, position, progress);
        Message message = messages.get(position);
        // The voice-message state update is sent only for a stored message that is not yet marked
        // seen, is not from the current user and is not flagged incoming.
        if (message != null && message.isStored() && !message.isVoiceMessageSeen() && !message.getFromId().equals(FirebaseUsers.currentUid())
                && !message.isIncoming()) {
            ServiceLauncher.updateVoiceMessageState(this, message.getMessageId(), message.getChatId(), FirebaseUsers.currentUid());
        }
    }

    public void cancelTransfer(Message message) {
        // Upload types cancel the upload job; every other type cancels a download.
        if (MessageTypes.isUploadType(message.getType())) DownloadManager.cancelUpload(message);
        else DownloadManager.cancelDownload(message);
    }

    /**
     * Resets the message state to 1 and queues the network request again; redownloadMessage below
     * does the same.
     */
    public void resendMessage(Message message) {
        DataManager.getInstance().updateMessagesState(message.getMessageId(), 1);
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
    }

    public void redownloadMessage(Message message) {
        DataManager.getInstance().updateMessagesState(message.getMessageId(), 1);
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
    }

    public void seekAudio(String path, int progress) {
        ServiceLauncher.seekAudio(this, path, progress);
    }

    /**
     * Returns without scrolling when the list is null or has fewer than two messages, since size -
     * 1 <= 0 covers sizes 0 and 1.
     */
    private void scrollToBottom() {
        if (messages == null) return;
        if (messages.size() - 1 <= 0) return;
        recycler.scrollToPosition(messages.size() - 1);
        resetUnreadCount();
        scrollButton.hide();
    }
    private void setupLayoutListener() {
        // A one-shot global layout listener: it removes itself first, so the emoji popup is set up
        // once after the first layout pass.
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                emojiButton.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
                emojiPopup.ShowEmojIcon(); // setup emoji popup
            }
        };
        emojiButton.getViewTreeObserver()
                .addOnGlobalLayoutListener(listener);
    }

    private void sendVoiceNote(String path, String duration) {
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_VOICE_MESSAGE, "")
                .withReplyTo(getQuotedMessage())
                .withPath(path)
                .withTitle(duration)
                .build();
        // A single-value likes listener is attached for the new message id before the message is
        // queued.
        subscribeLikes(message.getMessageId());
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        clearQuotedMessage();


    }

    private void finishVoiceRecording(boolean canceled, long duration) {
        // Stopping can throw, for example when it happens within the 575 ms before the recorder
        // started; such errors are only logged.
        try {
            if (mediaDownloader != null) {
                mediaDownloader.stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the field makes a still-pending delayed start see a different recorder and skip
        // startRecording.
        mediaDownloader = null;

        if (canceled) {
            tempFile.delete();
        } else {
            // A recording finished while the contact is blocked is deleted, not sent.
            if (contactUser.isBlocked()) {tempFile.delete();showBlockedDialog();return;}
            // duration is in milliseconds; -1 is passed only on the cancel paths, which never
            // reach this line.
            durationText = MediaUtils.formatDuration(duration);
            sendVoiceNote(tempFile.getPath(), durationText);

        }
    }

    /**
     * deleteSource is true for camera captures (request 4659, result 101) and false for shared or
     * picked images.
     */
    private void sendMediaFile(String path, boolean deleteSource) {
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_IMAGE, "")
                .withReplyTo(getQuotedMessage())
                .withPath(path)
                .withDeleteSource(deleteSource).build();
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        handleIncomingMessage(message);

        clearQuotedMessage();

    }
    /**
     * Builds each path as SENT_VIDEO; onActivityResult chooses this sender when the first picked
     * path is a video.
     */
    private void sendMediaFiles(List<String> paths) {
        for (String path : paths) {
            Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_VIDEO, "")
                    .withReplyTo(getQuotedMessage())
                    .withPath(path)
                    .withContext(this).build();
            ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
            handleIncomingMessage(message);
        }
        clearQuotedMessage();

    }

    /**
     * Sends each picked path as an image, keeps the source files, and applies the quote to every
     * message.
     */
    private void sendMediaList(List<String> paths) {
        for (String path : paths) {
            Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_IMAGE, "")
                    .withReplyTo(getQuotedMessage())
                    .withPath(path)
                    .withDeleteSource(false).build();
            ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
            handleIncomingMessage(message);
        }
        clearQuotedMessage();

    }

    private void sendVideoFile(String path) {
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_VIDEO, "")
                .withReplyTo(getQuotedMessage())
                .withPath(path)
                .withContext(this).build();
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        handleIncomingMessage(message);
        clearQuotedMessage();

    }

    private PullableSource buildAudioConfig() {
        // Mic input, 16-bit PCM, mono, 44100 Hz with automatic gain control: 44100 samples × 2
        // bytes = 88200 bytes per second, about 5.3 MB per minute of WAV.
        return new PullableSource.AutomaticGainControl(new PullableSource.Default(new AudioRecordConfig.Default(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100)));
    }

    private void startVoiceRecorder() {
        // A new file for each recording; the chunk listener is empty, so audio data goes only to
        // the WAV file.
        tempFile = MediaFiles.getMediaFileForType(MessageTypes.SENT_VOICE_MESSAGE);
        PullTransport.OnAudioChunkPulledListener responseListener = new PullTransport.OnAudioChunkPulledListener() {
            @Override
            public void onAudioChunkPulled(AudioChunk state) {

            }
        };
        PullTransport.Default requestData = new PullTransport.Default(buildAudioConfig(), responseListener);
        final Recorder recorder = OmRecorder.wav(requestData, tempFile);
        // Stored before the delayed start so finishVoiceRecording can stop it or mark it cancelled
        // in the meantime.
        mediaDownloader = recorder;
        // Recording starts 575 ms after the press, unless it was already finished or cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaDownloader == recorder) {
                    recorder.startRecording();
                }
            }
        }, 575);
    }

    @Override
    protected void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "Code : " + requestCode + " - " + resultCode);
        // Each request code matches one launcher in this class: 4815 gallery, 159 audio, 4659
        // camera, 4981 forward, 5491 and 5517 contacts, 7125 location, 1986 payments.
        if (requestCode == 4815
                && resultCode == RESULT_OK) {
            List<String> imageVideoPaths = Matisse.obtainPathResult(data);
            for (String path : imageVideoPaths) {
                // Every picked path must exist; a single missing file stops the whole batch with
                // one toast.
                if (!FileUtils.fileExists(path)) {
                    Toast.makeText(this, R.string.image_video_not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The whole batch is sent as video or as images based on the first path only.
            if (FileUtils.isVideoFile(imageVideoPaths.get(0))) {
                sendMediaFiles(imageVideoPaths);
            } else {
                sendMediaList(imageVideoPaths);
            }
        } else if (requestCode == 159 && resultCode == RESULT_OK) {
            // Returns the path and display name, or null when the chosen item cannot be resolved.
            String[] pathAndName = AudioPathResolver.resolve(this, data.getData());
            if (pathAndName == null) {
                Toast.makeText(this, R.string.could_not_get_audio_file, Toast.LENGTH_SHORT).show();
            } else {
                sendAudioFile(pathAndName[0], pathAndName[1]);
            }
        } else if (requestCode == 4659 && resultCode != 103) {
            if (resultCode == 101) {
                String path = data.getStringExtra("path_result");
                sendMediaFile(path, true);
            } else if (resultCode == 102) {
                String path = data.getStringExtra("path_result");
                sendVideoFile(path);
            }
        } else if (requestCode == 4981 && resultCode == RESULT_OK) {
            ArrayList<User> list = data.getParcelableArrayListExtra("data");
            Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();
            // The selected messages are read before exitActionMode clears the selection.
            forwardMessagesToUsers(chatAdapter.getSelectedMessages(), list);
            exitActionMode();
        } else if (requestCode == 5491 && resultCode == RESULT_OK) {
            List<PendingItem> toSendList = ContactSync.toContactEntries(MultiContactPicker.obtainResult(data));
            // The picked contacts go to a second screen to choose numbers, whose result comes back
            // on request 5517.
            Intent intent = new Intent(this, SelectContactNumbersActivity.class);
            intent.putParcelableArrayListExtra("contactList", (ArrayList<? extends Parcelable>) toSendList);
            startActivityForResult(intent, 5517);
        } else if (requestCode == 5517 && resultCode == RESULT_OK) {
            ArrayList<PendingItem> contacts
                    = data.getParcelableArrayListExtra("contactList");
            sendContacts(contacts);
        } else if (requestCode == 7125 && resultCode == RESULT_OK) {
            Place place = PlacePicker.getPlace(this, data);
            sendLocation(place);
        } else if (requestCode == 1986 && resultCode == 1983) {
            // All payment screens answer on request 1986. Result 1983 posts a sent money tag, 1987
            // a pending one, and 252 only shows a toast.
            String message = data.getStringExtra("MESSAGE");
            Log.d(logTag, "Argent Envoy\u00e9 " + message);
            sendMoneyTag("Argent Envoy\u00e9 " + message, "money_tag");
        } else if (requestCode == 1986 && resultCode == 1987) {
            String message = data.getStringExtra("MESSAGE");
            // MESSAGE is split at '-': the first part is shown as a toast and the second goes into
            // the pending tag; "OK-12345" shows "OK" and posts "En Attente 12345".
            String[] msgArray = message.split("\\-");
            String statut = msgArray[0].toString();
            String statutPending = msgArray[1].toString();
            Toast.makeText(getApplicationContext(), statut, Toast.LENGTH_SHORT).show();
            sendMoneyTag("En Attente " + statutPending, "money_tag");
        } else if (requestCode == 1986 && resultCode == 252) {
            String message = data.getStringExtra("MESSAGE");
            Toast.makeText(getApplicationContext(), message+" - Probleme peut etre avec votre compte.", Toast.LENGTH_SHORT).show();
        }

    }



    private void sendLocation(Place place) {
        // Builds a location message from the picked place with the current quote, queues it and
        // updates scroll and unread state.
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_LOCATION, "")
                .withReplyTo(getQuotedMessage())
                .withPlace(place).build();
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        handleIncomingMessage(message);
        clearQuotedMessage();

    }

    private void sendDocument(String path) {
        // Queues a file message for the picked path with the current quote.
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_FILE, "")
                .withReplyTo(getQuotedMessage())
                .withPath(path).build();
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        clearQuotedMessage();
    }

    private void sendTextMessage(String text, String tag) {
        // Blank text returns silently; the byte length in the platform default charset is
        // compared, so multi-byte characters count more than once (in UTF-8, "é" is 2 bytes).
        if (text.trim().isEmpty()) return;
        if (text.getBytes().length > FirebaseRefs.maxMessageBytes) {
            Toast.makeText(this, R.string.message_is_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        emojiPopup.closeEmojIcon();
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_TEXT, tag)
                .withReplyTo(getQuotedMessage())
                .withContent(text).build();
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        // Clearing the input fires the TextWatcher, which switches back to record mode and clears
        // the typing status.
        messageInput.setText("");
        clearQuotedMessage();
    }

    /**
     * The same checks as sendTextMessage, but the message type is SENT_MONEY and the tag comes
     * from the caller ("money_tag" or "money_tag_req"); the input is also cleared.
     */
    private void sendMoneyTag(String text, String tag) {
        if (text.trim().isEmpty()) return;
        if (text.getBytes().length > FirebaseRefs.maxMessageBytes) {
            Toast.makeText(this, R.string.message_is_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        emojiPopup.closeEmojIcon();
        Message message = new MessageFactory.MessageBuilder(contactUser, MessageTypes.SENT_MONEY, tag)
                .withReplyTo(getQuotedMessage())
                .withContent(text)
                .build();
        ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        messageInput.setText("");
        clearQuotedMessage();
    }

    private void forwardMessagesToUsers(List<Message> messages, List<User> users) {
        // Every message is copied for every recipient, so 2 users and 3 messages queue 6 requests.
        for (User user : users) {
            for (Message message : messages) {
                Message sentMessage = MessageFactory.forwardMessage(message, user, FirebaseUsers.currentUid());
                ServiceLauncher.sendNetworkRequest(this, sentMessage.getMessageId(), sentMessage.getChatId());
            }
        }
        Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();
    }

    private void sendForwardedMessage(Message forwardedMessage) {
        // A forwarded message opened from the launch intent still gets the visible quote attached
        // before it is saved.
        Message quotedMessage = getQuotedMessage();
        if (quotedMessage != null) {
            forwardedMessage.setQuotedMessage(RealmMessage.fromMessage(quotedMessage));
        }
        // The message is saved and the chat row created before the request is queued, so the job
        // is queued for a stored message.
        DataManager.getInstance().saveRecord(forwardedMessage);
        DataManager.getInstance().createChatWithUser(forwardedMessage, contactUser);
        ServiceLauncher.sendNetworkRequest(this, forwardedMessage.getMessageId(), forwardedMessage.getChatId());
        clearQuotedMessage();
    }

    @Override
    boolean shouldTrackSession() {
        // Returns true to BaseActivity's shouldTrackSession hook.
        return true;
    }

    private Message getQuotedMessage() {
        // A hidden frame means no reply, even if quotedMessage still holds a message.
        if (quotedFrame.getVisibility() == View.GONE) return null;
        return quotedMessage;
    }

    private void clearQuotedMessage() {
        // Starts the slide-out before dropping the message.
        toggleQuotedPanel(false);
        quotedMessage = null;
    }

    private void setRecordingMode(boolean isRecording) {
        if (isRecording) {
            // State 2 goes with record listening off (taps send), state 1 with listening on
            // (press-and-hold records).
            recordButton.setState(2);
            recordButton.setListenForRecord(false);
            recordingActive = true;
        } else {
            recordButton.setState(1);
            recordButton.setListenForRecord(true);
            recordingActive = false;
        }
    }

    private void toggleRecordPanel(boolean showTypingPanel) {
        // The recording strip and the typing row replace each other; exactly one of them is
        // visible.
        if (showTypingPanel) {
            recordView.setVisibility(View.GONE);
            typingLayout.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.VISIBLE);
            typingLayout.setVisibility(View.GONE);
        }
    }

    private void loadChatSettings() {
        // May return null when this chat has no local row yet.
        chatInfo = DataManager.getInstance().findChat(chatUid);
    }

    private void init() {
        // Must run right after setContentView, since every other method uses these views.
        recycler = findViewById(R.id.recycler_chat);
        rootView = findViewById(R.id.root_view);
        emojiButton = findViewById(R.id.emoji_btn);
        payButton = findViewById(R.id.paychat);
        messageInput = findViewById(R.id.et_message);
        attachmentButton = findViewById(R.id.img_attachment);
        cameraButton = findViewById(R.id.camera_btn);
        recordView = findViewById(R.id.record_view);
        recordButton = findViewById(R.id.record_button);
        typingLayout = findViewById(R.id.typing_layout);
        // The popup is tied to the root view, the input and the emoji button, with three hex
        // colour strings.
        emojiPopup = new hani.momanii.supernova_emoji_library.Actions.EmojIconActions(getApplicationContext(), rootView, messageInput,
                emojiButton, "#495C66", "#DCE1E2", "#E6EBEF");
        toolbar = findViewById(R.id.toolbar);
        toolbarAvatar = findViewById(R.id.user_img_toolbar_chat_act);
        toolbarName = findViewById(R.id.user_name_toolbar_chat_activity);
        toolbarStatus = findViewById(R.id.available_stat_toolbar);
        typingStatus = findViewById(R.id.tv_typing_stat_toolbar);
        actionCounter = findViewById(R.id.tv_counter_action);
        attachmentView = findViewById(R.id.attachment_view);
        attachmentViewQuick = findViewById(R.id.attachment_viewx);
        backButton = findViewById(R.id.btn_toolbar_back);
        searchView = findViewById(R.id.search_view_toolbar);
        searchUpButton = findViewById(R.id.up_arrow_search_toolbar);
        searchDownButton = findViewById(R.id.down_arrow_search_toolbar);
        scrollButton = findViewById(R.id.btn_scroll);
        unreadBadge = findViewById(R.id.count_unread_badge);
        cantSendText = findViewById(R.id.tv_cant_send_messages);
        typingLayoutContainer = findViewById(R.id.typing_layout_container);
        contentLayout = findViewById(R.id.content_chat);
        searchGroup = findViewById(R.id.search_layout);
        quotedFrame = findViewById(R.id.quoted_message_frame);
        quotedColorView = findViewById(R.id.quoted_color);
        quotedNameText = findViewById(R.id.tv_quoted_name);
        quotedTextView = findViewById(R.id.tv_quoted_text);
        quotedThumb = findViewById(R.id.quoted_thumb);
        cancelImageButton = findViewById(R.id.btn_cancel_image);
        imageBackContainer = findViewById(R.id.img_and_back_container);
        headsetReceiver = new HeadsetReceiver();
        headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    }
    private void fetchLikelembaInfo(String likeuid) {

        // A GET for the group record identified by likeuid; the response fills the like fields
        // used by quick actions.
        String likeUrl = ApiConfig.baseUrl+"likelemba?likebyadmin&id="+likeuid;
        JsonObjectRequest likeRequest = new JsonObjectRequest(Request.Method.GET,
                likeUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(logTag, "response fetchUserLikelemba : " + response.toString());
                        try {
                            // getString throws on a missing key, so later fields stay unset while
                            // earlier ones keep their new values.
                            likeAmount = response.getString("montant");
                            likeCurrency = response.getString("devise");
                            likeStatus = response.getString("likstatus");
                            likeAdminNumber = response.getString("adminnumber");
                            likeCycleCount = response.getString("cyclecount");
                            likeFrequency = response.getString("frequencejours");
                            likeMethod = response.getString("method");
                            likeName = response.getString("name");

                        } catch (JSONException e) {

                            e.printStackTrace();
                            Log.e("INFO", "Error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.e("INFO", "Error: " + error.getMessage());
                    }
                });

        MyApp.getInstance().addToRequestQueue(likeRequest);

    }

    private void fetchBalance(String msisdn) {
        // The URL is baseUrl, then the msisdn without '+', then "/v1/balance"; the response is a
        // JSON array.
        String balanceUrl = ApiConfig.baseUrl+msisdn+"/v1/balance";
        JsonArrayRequest balanceRequest = new JsonArrayRequest(balanceUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response == null) {
                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                    return;
                }

                Log.e("INFO", "response categ : " + response.toString());
                JSONObject jsonObject = new JSONObject();
                // Each element overwrites the balances, so the last element in the array wins.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        jsonObject = response.getJSONObject(i);
                        quickBalanceUsd = Double.parseDouble(jsonObject.getString("balancequickusd"));
                        quickBalanceCdf = Double.parseDouble(jsonObject.getString("balancequickcdf"));
                        balanceUsd=quickBalanceUsd;
                        balanceCdf= quickBalanceCdf;

                        Log.e(logTag, "logaaa1 : " + UserSession.getCountryIso() );
                        // When the allowed-countries setting contains the user's country code and
                        // the ISO code is not CD, the USD balance is replaced by the
                        // balancequickcad value and the CDF balance keeps the quick CDF value.
                        if(UserSession.getSetting("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                            Log.e(logTag, "logaaa2 : " + UserSession.getSetting("allowedBuckZyCountryA")+" vs "+ UserSession.getCountryCode()  );
                            if(UserSession.getCountryIso().contains("CD")){
                                Log.e(logTag, "logaaa3 : " + UserSession.getCountryIso() );
                                balanceUsd=quickBalanceUsd;
                                balanceCdf= quickBalanceCdf;
                            }else {
                                Log.e(logTag, "logaaa4 : " + UserSession.getCountryIso() );
                                balanceUsd=Double.parseDouble(jsonObject.getString("balancequickcad"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Error: " + error.getMessage());
            }
        });
        MyApp.getInstance().addToRequestQueue(balanceRequest);
    }
    /**
     * getPaymentDetails yields "amount;symbol", or text containing "RIEN" when no amount is
     * available; "25;$" posts "Quick-moi 25 USD" as a money_tag_req message.
     */
    private void sendQuickMoney(){
        View cv = getCurrentFocus();

        UserSession.getMsisdn();
        String codeQuickAction = attachmentViewQuick.getPaymentDetails(cv);

        if(codeQuickAction.contains("RIEN")){
            Toast.makeText(getApplicationContext(),"Pas disponible : ",Toast.LENGTH_SHORT).show();
        }else {
            String[]  codeLIKEArray = codeQuickAction.split("\\;");
            String montant = codeLIKEArray[0].toString();
            String codeLIKECurrency = codeLIKEArray[1].toString();
            // "$" maps to USD and "Fc" to CDF; any other symbol leaves the currency text empty.
            String currencyQuickDevise = codeLIKECurrency.equals("$") ? "USD" : "";

            if(codeLIKECurrency.equals("Fc"))
                currencyQuickDevise = "CDF";

            if (contactUser.isBlocked()) {showBlockedDialog();return;}
            // Toggles the quick panel closed before the request is posted.
            attachmentViewQuick.showWithAnimation(attachmentButton);
            sendMoneyTag("Quick-moi "+montant +" "+ currencyQuickDevise, "money_tag_req");
            attachmentViewQuick.clearAmount();

        }
    }
    /**
     * Reads the amount, computes every commission, applies the blocked, country and balance
     * checks, and opens a payment screen on request 1986. The branch depends on the "LiKE" action
     * and on whether the payment account has the 243 prefix.
     */
    private void sendQuickAction(String action) {
        View cv = getCurrentFocus();

        String balancesmsisdnQ = UserSession.getMsisdn();
        String paymentAccount = UserSession.getPaymentAccount();
        String codeQuickAction = attachmentViewQuick.getPaymentDetails(cv);
        acceptedCurrency = UserSession.getSetting("deviseAccepted");
        rdcCurrency = UserSession.getSetting("rdcCurrencymoney");

        String gettypeQ;

        if(action.equals("LiKE")) {
            // For group contributions the amount and currency come from the group data fetched by
            // fetchLikelembaInfo, not from what was typed.
            codeQuickAction = attachmentViewQuick.computePaymentDetails(cv,likeAmount,likeCurrency);
            gettypeQ = "eLikelemba-cotise";
        }else{
            gettypeQ = "Transfert";
        }

        if(codeQuickAction.contains("RIEN")) {
            Toast.makeText(getApplicationContext(),"Pas disponible : ",Toast.LENGTH_SHORT).show();
        }else {
            String[]  codeLIKEArray = codeQuickAction.split("\\;");
            String codeLIKEAmount = codeLIKEArray[0].toString();
            String codeLIKECurrency = codeLIKEArray[1].toString();

            Log.d(logTag, "1========= " + paymentAccount + " AND Quickaction " + gettypeQ + " vv " + likeCurrency + " o  vvv " + codeLIKECurrency);

            // "$" becomes USD, "Fc" CDF and "$CA" CAD; any other symbol gives an empty currency.
            String accountDeviseServer;
            if(codeLIKECurrency.equals("$")) {
                accountDeviseServer = "USD";
            } else {
                accountDeviseServer = "";
            }
            if(codeLIKECurrency.equals("Fc")) {
                accountDeviseServer = "CDF";
            }
            if(codeLIKECurrency.equals("$CA")) {
                accountDeviseServer = "CAD";
            }

            Log.d(logTag, "111 ========= " + paymentAccount + " AND Quickaction " + gettypeQ + " vv " + likeCurrency + " o " + accountDeviseServer + " vvv " + codeLIKECurrency);

            // Each commission is setting percent × amount / 100: a setting of "2" with an amount
            // of "50" gives 1.0. A non-numeric setting or amount throws NumberFormatException
            // here.
            commissionAmount = Double.parseDouble(UserSession.getSetting("commission")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            orangeCommission = Double.parseDouble(UserSession.getSetting("commissionOrangeAutres")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            vdcCommission = Double.parseDouble(UserSession.getSetting("commissionVDCAutres")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            airtelCommission = Double.parseDouble(UserSession.getSetting("commissionAirtelAutres")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            otherCardCommission = Double.parseDouble(UserSession.getSetting("commissionCartesAutres")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            orangeCardCommission = Double.parseDouble(UserSession.getSetting("commissionCartesOrange")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            vodaCardCommission = Double.parseDouble(UserSession.getSetting("commissionCartesVDC")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            airtelCardCommission = Double.parseDouble(UserSession.getSetting("commissionCartesAirtel")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            bankCardCommission = Double.parseDouble(UserSession.getSetting("commissionCartesBanques")) * Double.parseDouble(codeLIKEAmount) / 100.0;
            // A default before the branch-specific rules below pick another value.
            selectedCommission = orangeCommission;

            if (contactUser.isBlocked()) {showBlockedDialog();return;}

            // The expiry is one day ahead; a 5-character upper-case random suffix is generated
            // only when sendAutoPass is "1".
            expireDate = AppUtils.dateAfterDays(1);
            if(UserSession.getSetting("sendAutoPass").equals("1")){

                autoPassSuffix = AppUtils.randomAlphanumeric(5).toUpperCase();
            }


            Log.d(logTag, "========= " +paymentAccount+ " AND Quickaction " +gettypeQ+" vv "+likeCurrency + " o "+ accountDeviseServer);

            if(action.equals("LiKE")) {
                // A payment account outside the 243 prefix (with or without '+') goes ahead only
                // when allowinternational is "1"; otherwise nothing happens.
                if (!paymentAccount.startsWith("+243") && !paymentAccount.startsWith("243")) {
                    if (UserSession.getSetting("allowinternational").equals("1")) {
                        // Matching first five digits, such as "24381" for both numbers, select the
                        // base commission; otherwise the commission follows the label
                        // detectOperator returns for the payer's account.
                        if (AppUtils.leftChars(paymentAccount.replaceAll("\\+", ""), 5).equals(AppUtils.leftChars(contactUser.getPhone().replaceAll("\\+", ""), 5))) {
                            selectedCommission = commissionAmount;
                        } else {
                            // The label checks run in order, and a later match overwrites an
                            // earlier one; for one label the commission is rounded up with
                            // Math.ceil.
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Orange"))
                                selectedCommission = orangeCommission;
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa"))
                                selectedCommission = Math.ceil(vdcCommission);
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Airtel"))
                                selectedCommission = airtelCommission;
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Africel"))
                                selectedCommission = airtelCommission;
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("QuickShare"))
                                selectedCommission = commissionAmount;
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("autres"))
                                selectedCommission = otherCardCommission;
                        }

                        // Amount plus commission, rounded up for the same label: 10 + 0.3 = 10.3
                        // becomes 11.
                        Double montantRecoi = Double.parseDouble(codeLIKEAmount) + selectedCommission;
                        Double montantRecoiArrondi = montantRecoi;
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa"))
                            montantRecoiArrondi = Double.valueOf(Math.ceil(montantRecoi));

                        String countryNumberBCountry = contactUser.getPhone();
                        String countryName = "";
                        String countryRegionBNumber;
                        // When parsing fails the region is "", so the CD restriction below cannot
                        // match.
                        try {
                            countryName = AppUtils.countryNameForPhone(countryNumberBCountry);
                            countryRegionBNumber = AppUtils.regionCodeForPhone(countryNumberBCountry);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            Log.e(logTag, "now ========== fetchCountryFees "+e.getMessage() );
                            countryRegionBNumber = "";
                        }
                        // When the allowed-countries setting lists the user's country code but the
                        // user's ISO code is not CD, recipients whose number belongs to region CD
                        // are refused with an error dialog.
                        if(UserSession.getSetting("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                            Log.e(logTag, "logaaa2 : " + UserSession.getSetting("allowedBuckZyCountryA")+" vs "+ UserSession.getCountryCode()  );
                            if(UserSession.getCountryIso().contains("CD")){
                                Log.e(logTag, "logaaa3 : " + UserSession.getCountryIso() );
                            }else {
                                Log.e(logTag, "logaaa4 : " + UserSession.getCountryIso() );
                                if(countryRegionBNumber.equals("CD"))
                                {
                                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryName), getString(R.string.erreur));
                                    return;
                                }
                            }
                        }

                        // The payment goes ahead if either balance is greater than the amount,
                        // whatever the currency: amount 20 with USD 20 and CDF 50000 goes ahead,
                        // while USD 20 and CDF 0 shows the low-balance dialog.
                        if(!(balanceUsd > Double.parseDouble(codeLIKEAmount)) && !(balanceCdf > Double.parseDouble(codeLIKEAmount))) {
                            showLowBalanceDialog();
                        }else
                        {
                            // The PIN screen returns on request 1986, which onActivityResult turns
                            // into a sent, pending or error result.
                            Intent i = new Intent(ChatActivity.this, CartPinAskActivity.class);
                            i.putExtra("amountpay", ""+codeLIKEAmount);
                            i.putExtra("currency", likeCurrency);
                            i.putExtra("bname", contactUser.getUserName());
                            i.putExtra("bmsisdn", contactUser.getPhone());
                            i.putExtra("amsisdn", balancesmsisdnQ);
                            i.putExtra("Comptepaiement", paymentAccount);
                            i.putExtra("accountselected", MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")));
                            i.putExtra("chatChild", "chatChild");
                            i.putExtra("fromChat", "yes");
                            i.putExtra("comptebox", "quick");
                            i.putExtra("userOrGroupId", uidlikegroupe);
                            i.putExtra("groupcollectid", uidlikegroupe);
                            i.putExtra("expiredperiod", expireDate+";"+autoPassSuffix);
                            i.putExtra("Quickaction", "Transfert-eWalletQ");
                            i.putExtra("trcomments_nbre", uidlikegroupe);
                            i.putExtra("cardNumber", "No");
                            startActivityForResult(i, 1986);
                        }
                    }
                } else {
                    // Toggles the quick panel closed before the checks below.
                    attachmentViewQuick.showWithAnimation(attachmentButton);


                    Log.e(logTag, "Bmsisdn " + contactUser.getPhone());
                    Log.e(logTag, "groupcollectid " + contactUser.getUid() + " = " + uidlikegroupe);

                    // In this branch the group name is used as the beneficiary number for the
                    // prefix match, the country lookup and the "bmsisdn" extra.
                    if (AppUtils.leftChars(paymentAccount.replaceAll("\\+", ""), 5).equals(AppUtils.leftChars(contactUser.getGroup().getGroupName().replaceAll("\\+", ""), 5))) {
                        selectedCommission = commissionAmount;
                    } else {
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Orange"))
                            selectedCommission = orangeCommission;
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa"))
                            selectedCommission = Math.ceil(vdcCommission);
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Airtel"))
                            selectedCommission = airtelCommission;
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Africel"))
                            selectedCommission = airtelCommission;
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("QuickShare"))
                            selectedCommission = commissionAmount;
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("autres"))
                            selectedCommission = otherCardCommission;
                    }

                    Double montantRecoi = Double.parseDouble(codeLIKEAmount) + selectedCommission;
                    Double montantRecoiArrondi = montantRecoi;
                    if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa"))
                        montantRecoiArrondi = Double.valueOf(Math.ceil(montantRecoi));

                    String countryNumberBCountry = contactUser.getGroup().getGroupName();
                    String countryName = "";
                    String countryRegionBNumber;
                    try {
                        countryName = AppUtils.countryNameForPhone(countryNumberBCountry);
                        countryRegionBNumber = AppUtils.regionCodeForPhone(countryNumberBCountry);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        Log.e(logTag, "now ========== fetchCountryFees "+e.getMessage() );
                        countryRegionBNumber = "";
                    }
                    if(UserSession.getSetting("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                        Log.e(logTag, "logaaa2 : " + UserSession.getSetting("allowedBuckZyCountryA")+" vs "+ UserSession.getCountryCode()  );
                        if(UserSession.getCountryIso().contains("CD")){
                            Log.e(logTag, "logaaa3 : " + UserSession.getCountryIso() );

                        }else {
                            Log.e(logTag, "logaaa4 : " + UserSession.getCountryIso() );
                            if(countryRegionBNumber.equals("CD"))
                            {
                                showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryName), getString(R.string.erreur));
                                return;
                            }
                        }
                    }

                    Log.e(logTag, "logaaX balancesusd : " + balanceUsd + " countryRegionBNumber " + countryRegionBNumber + " countryName " + countryName);
                    // The same either-balance rule as above; the entered amount is cleared on
                    // refusal.
                    if(!(balanceUsd > Double.parseDouble(codeLIKEAmount)) && !(balanceCdf > Double.parseDouble(codeLIKEAmount))) {
                        showLowBalanceDialog();
                        attachmentViewQuick.clearAmount();
                    }else
                    {
                        // The group contribution goes through SendMoneyActivity, with the group
                        // name and the fetched amount and currency.
                        Intent i = new Intent(ChatActivity.this, SendMoneyActivity.class);
                        i.putExtra("eamountpay", ""+codeLIKEAmount);
                        i.putExtra("amountpay", ""+codeLIKEAmount);
                        i.putExtra("ecurrency", likeCurrency);
                        i.putExtra("currency", likeCurrency);
                        i.putExtra("bname", likeName);
                        i.putExtra("bmsisdn", contactUser.getGroup().getGroupName().replaceAll("\\+", ""));
                        i.putExtra("amsisdn", balancesmsisdnQ);
                        i.putExtra("groupcollectid", uidlikegroupe);
                        i.putExtra("email", UserSession.getEmail());
                        i.putExtra("comptebox", "no");
                        i.putExtra("fromChat", "yes");
                        i.putExtra("chatChild", "Normal");
                        i.putExtra("Comptepaiement", paymentAccount);
                        i.putExtra("accountselected", MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")));
                        i.putExtra("userOrGroupId", uidlikegroupe);
                        i.putExtra("expiredperiod", expireDate+";"+autoPassSuffix);
                        i.putExtra("Quickaction", gettypeQ);
                        i.putExtra("trcomments_nbre", uidlikegroupe);
                        startActivityForResult(i, 1986);
                        attachmentViewQuick.clearAmount();
                    }
                    attachmentViewQuick.clearAmount();

                }
            }
            else {
                // A recipient without a phone number gets the not-allowed dialog, whose OK button
                // closes the chat.
                if (!contactUser.getPhone().isEmpty() && contactUser.getPhone() != "" && contactUser.getPhone() != null) {

                    // For direct transfers the card commission follows the label detectOperator
                    // returns for the recipient's number, not the payer's account.
                    String transfertMsisdn = contactUser.getPhone();
                    if (MobileMoneyOperator.detectOperator(transfertMsisdn.replaceAll("\\+", "")).contains("Orange"))
                        selectedCommission = orangeCardCommission;
                    if (MobileMoneyOperator.detectOperator(transfertMsisdn.replaceAll("\\+", "")).contains("Mpesa"))
                        selectedCommission = vodaCardCommission;
                    if (MobileMoneyOperator.detectOperator(transfertMsisdn.replaceAll("\\+", "")).contains("Airtel"))
                        selectedCommission = airtelCardCommission;
                    if (MobileMoneyOperator.detectOperator(transfertMsisdn.replaceAll("\\+", "")).contains("Africel"))
                        selectedCommission = airtelCardCommission;
                    if (MobileMoneyOperator.detectOperator(transfertMsisdn.replaceAll("\\+", "")).contains("QuickShare"))
                        selectedCommission = commissionAmount;
                    if (MobileMoneyOperator.detectOperator(transfertMsisdn.replaceAll("\\+", "")).contains("autres"))
                        selectedCommission = bankCardCommission;

                    // A payer account outside the 243 prefix needs allowinternational set to "1";
                    // otherwise nothing happens.
                    if(!paymentAccount.startsWith("+243") && !paymentAccount.startsWith("243")) {
                        if (UserSession.getSetting("allowinternational").equals("1")) {
                            Double montantRecoi = Double.parseDouble(codeLIKEAmount) + selectedCommission;
                            Double montantRecoiArrondi = montantRecoi;
                            if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa"))
                                montantRecoiArrondi = Double.valueOf(Math.ceil(montantRecoi));

                            String countryNumberBCountry = contactUser.getPhone();
                            String countryName = "";
                            String countryRegionBNumber;
                            try {
                                countryName = AppUtils.countryNameForPhone(countryNumberBCountry);
                                countryRegionBNumber = AppUtils.regionCodeForPhone(countryNumberBCountry);
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                                Log.e(logTag, "now ========== fetchCountryFees "+e.getMessage() );
                                countryRegionBNumber = "";
                            }
                            if(UserSession.getSetting("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                Log.e(logTag, "logaaa2 : " + UserSession.getSetting("allowedBuckZyCountryA")+" vs "+ UserSession.getCountryCode()  );
                                if(UserSession.getCountryIso().contains("CD")){
                                    Log.e(logTag, "logaaa3 : " + UserSession.getCountryIso() );
                                }else {
                                    Log.e(logTag, "logaaa4 : " + UserSession.getCountryIso() );
                                    if(countryRegionBNumber.equals("CD"))
                                    {
                                        // balanceUsd is zeroed before refusing and then fetched
                                        // again from the server.
                                        balanceUsd = 0.0;
                                        // The balance is fetched again in the background while the
                                        // error dialog is shown.
                                        fetchBalance(balancesmsisdnQ.replaceAll("\\+",""));
                                        showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryName), getString(R.string.erreur));
                                        return;
                                    }
                                }
                            }
                            // The same either-balance rule as in the group branch.
                            if(!(balanceUsd > Double.parseDouble(codeLIKEAmount)) && !(balanceCdf > Double.parseDouble(codeLIKEAmount))) {
                                showLowBalanceDialog();
                            }else
                            {
                                Intent i = new Intent(ChatActivity.this, CartPinAskActivity.class);
                                i.putExtra("amountpay", ""+codeLIKEAmount);
                                i.putExtra("currency", accountDeviseServer);
                                i.putExtra("bname", contactUser.getUserName());
                                i.putExtra("bmsisdn", contactUser.getPhone());
                                i.putExtra("amsisdn", balancesmsisdnQ);
                                i.putExtra("Comptepaiement", paymentAccount);
                                // This branch passes commissionAmount as the commission extra; the
                                // domestic branch below passes selectedCommission.
                                i.putExtra("commission",commissionAmount);
                                i.putExtra("accountselected", MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")));
                                i.putExtra("chatChild", "chatChild");
                                i.putExtra("fromChat", "yes");
                                i.putExtra("comptebox", "no");
                                i.putExtra("groupcollectid", balancesmsisdnQ);
                                i.putExtra("userOrGroupId", "Transfert-eWalletQ");
                                i.putExtra("Quickaction", "Transfert-eWalletQ");
                                i.putExtra("expiredperiod", expireDate+";"+autoPassSuffix);
                                i.putExtra("trcomments_nbre", "Transfert-eWalletQ");
                                i.putExtra("cardNumber", "No");
                                startActivityForResult(i, 1986);
                            }
                        }
                    } else {
                        // Toggles the quick panel closed before the checks below.
                        attachmentViewQuick.showWithAnimation(attachmentButton);


                        Log.e(logTag, "Bmsisdn " + contactUser.getPhone());
                        Double montantRecoi = Double.parseDouble(codeLIKEAmount) + selectedCommission;
                        Double montantRecoiArrondi = montantRecoi;
                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa"))
                            montantRecoiArrondi = Double.valueOf(Math.ceil(montantRecoi));

                        String countryNumberBCountry = contactUser.getPhone();
                        String countryName = "";
                        String countryRegionBNumber;
                        try {
                            countryName = AppUtils.countryNameForPhone(countryNumberBCountry);
                            countryRegionBNumber = AppUtils.regionCodeForPhone(countryNumberBCountry);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            Log.e(logTag, "now ========== fetchCountryFees "+e.getMessage() );
                            countryRegionBNumber = "";
                        }
                        if(UserSession.getSetting("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                            Log.e(logTag, "logaaa2 : " + UserSession.getSetting("allowedBuckZyCountryA")+" vs "+ UserSession.getCountryCode()  );
                            if(UserSession.getCountryIso().contains("CD")){
                                Log.e(logTag, "logaaa3 : " + UserSession.getCountryIso() );

                            }else {
                                Log.e(logTag, "logaaa4 : " + UserSession.getCountryIso() );
                                if(countryRegionBNumber.equals("CD"))
                                {
                                    showErrorDialog(getString(R.string.quickdcountrynotallowedx, countryName), getString(R.string.erreur));
                                    return;
                                }
                            }
                        }
                        // The same either-balance rule; the PIN screen opens only when it passes.
                        if(!(balanceUsd > Double.parseDouble(codeLIKEAmount)) && !(balanceCdf > Double.parseDouble(codeLIKEAmount))) {
                            showLowBalanceDialog();
                        }else
                        {

                            Intent i = new Intent(ChatActivity.this, CartPinAskActivity.class);
                            i.putExtra("amountpay", ""+codeLIKEAmount);
                            i.putExtra("currency", accountDeviseServer);
                            i.putExtra("bname", contactUser.getUserName());
                            i.putExtra("bmsisdn", contactUser.getPhone());
                            i.putExtra("amsisdn", balancesmsisdnQ);
                            i.putExtra("Comptepaiement", paymentAccount);
                            i.putExtra("accountselected", MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")));
                            i.putExtra("commission",selectedCommission);
                            i.putExtra("chatChild", "chatChild");

                            i.putExtra("comptebox", "no");
                            i.putExtra("fromChat", "yes");
                            i.putExtra("groupcollectid", balancesmsisdnQ);
                            i.putExtra("expiredperiod", expireDate+";"+autoPassSuffix);
                            i.putExtra("userOrGroupId", "Transfert-eWalletQ");
                            i.putExtra("Quickaction", "Transfert-eWalletQ");
                            i.putExtra("trcomments_nbre", "Transfert-eWalletQ");
                            i.putExtra("cardNumber", "No");
                            startActivityForResult(i, 1986);
                            attachmentViewQuick.clearAmount();
                        }

                    }
                }
                else {
                    showNotAllowedDialog();
                }
            }
        }
    }

    private void toggleBlock() {
        // Needs a connection; the local blocked flag and the menu title change only after the
        // server write reports success.
        if (NetworkUtils.isOnline(this)) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.loading));
            dialog.show();
            if (contactUser.isBlocked()) {
                FirebaseUsers.setUserFlag(FirebaseUsers.currentUid(), chatUid,
                        false, new FirebaseUsers.SuccessCallback() {
                            @Override
                            public void onSuccess(boolean succeed) {
                                dialog.dismiss();
                                if (succeed) {
                                    DataManager.getInstance().setUserBlocked(contactUser, false);
                                    updateBlockMenuItem(optionsMenu);
                                }
                            }
                        });
            } else {
                FirebaseUsers.setUserFlag(FirebaseUsers.currentUid(), chatUid,
                        true, new FirebaseUsers.SuccessCallback() {
                            @Override
                            public void onSuccess(boolean succeed) {
                                dialog.dismiss();
                                if (succeed) {
                                    DataManager.getInstance().setUserBlocked(contactUser, true);
                                    updateBlockMenuItem(optionsMenu);
                                }
                            }
                        });
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the add_to_contacts item by starting the intent ShareIntents.callIntent builds for
     * the contact's phone.
     */
    private void callContact() {
        startActivity(ShareIntents.callIntent(contactUser.getPhone()));
    }

    private void updateGroupMenu(Menu menu) {
        // Groups and broadcasts cannot be blocked or added to contacts, and the details item is
        // retitled for them.
        if (isGroup || isBroadcast) {
            menu.findItem(R.id.block_contact).setVisible(false);
            menu.findItem(R.id.add_to_contacts).setVisible(false);
            if (isGroup) {
                menu.findItem(R.id.view_contact_menu_item).setTitle(R.string.group_info);
            } else {
                menu.findItem(R.id.view_contact_menu_item).setTitle(R.string.broadcast_list_info);
            }
        }
    }

    private void setGroupActive(boolean isActive) {
        // Re-anchors the list bottom to the reply frame when posting is allowed, or to the
        // cannot-send text when it is not, so the list never sits under a hidden view.
        androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(contentLayout);
        if (isActive) {
            // A new tracker is created on each call with an active group, so presence callbacks
            // follow the current member list.
            memberPanel = new OnlineUsersTracker(contactUser.getGroup().getUsers(),chatUid, this);
            constraintSet.connect(R.id.recycler_chat, ConstraintSet.BOTTOM, R.id.quoted_message_frame, ConstraintSet.TOP);
            constraintSet.applyTo(contentLayout);
            typingLayoutContainer.setVisibility(View.VISIBLE);
            cantSendText.setVisibility(View.GONE);
        } else {
            constraintSet.connect(R.id.recycler_chat, ConstraintSet.BOTTOM, R.id.tv_cant_send_messages, ConstraintSet.TOP);
            constraintSet.applyTo(contentLayout);
            typingLayoutContainer.setVisibility(View.GONE);
            cantSendText.setVisibility(View.VISIBLE);
        }
    }

    private void toggleQuotedPanel(boolean show) {
        // Showing makes the frame visible before animating; hiding a frame that is already gone
        // returns at once.
        if (show) {
            quotedFrame.setVisibility(View.VISIBLE);
        } else if (quotedFrame.getVisibility() == View.GONE) {
            return;
        }
        float translationY;
        // The slide runs between the typing row's bottom and top: with top 1500 px and bottom 1650
        // px, showing animates 1650 to 1500 and hiding 1500 to 1650, over 250 ms.
        translationY = show ? typingLayout.getBottom() : typingLayout.getTop();
        int clearedTranslationY = show ? typingLayout.getTop() : typingLayout.getBottom();
        TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, translationY, clearedTranslationY);
        slideAnimation.setDuration(250);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams)
                        quotedFrame.getLayoutParams();
                // Setting the same layout params again requests a new layout once the slide ends.
                quotedFrame.setLayoutParams(constraintLayoutParams);
                // The frame is marked gone only after the slide-out, so getQuotedMessage keeps
                // returning the quote until then.
                if (!show) quotedFrame.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        quotedFrame.startAnimation(slideAnimation);
    }

    private void refocusInputLater() {
        // Focus is returned 100 ms later, after the record panel swap, and only when the input had
        // lost it.
        if (inputUnfocused) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                }
            }, 100);
        }
    }


    /**
     * Closes the attachment sheet, stops for blocked contacts, and fills the quick panel with the
     * group amount and currency, which are null until fetchLikelembaInfo succeeds.
     */
    private void handleLikeAction() {
        View cv = getCurrentFocus();

        attachmentView.hide(attachmentButton);
        if (contactUser.isBlocked()) {showBlockedDialog();return;}
        attachmentViewQuick.showPrefilled(cv,likeAmount,likeCurrency);
        KeyboardUtils.closeKeyboard( this, messageInput);
    }

    private void loadMessageLists() {
        messages = DataManager.getInstance().getMessagesOfChat(chatUid);
        // The unread query feeds the Realm listener attached in onResume.
        unreadMessages = DataManager.getInstance().getUnreadMessages(chatUid);
    }

    private void loadProfileImageHeader() {
        // A stored thumbnail is loaded; a broadcast without one gets the broadcast icon, and other
        // chats keep the layout's default image.
        if (contactUser.getThumbImg() != null) {
            Glide.with(this)
                    .load(ImageUtils.toUri(contactUser.getThumbImg()))
                    .asBitmap()
                    .into(toolbarAvatar);

        } else if (contactUser.isBroadcastBool()) {
            toolbarAvatar.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg));
        }


        // Group and broadcast chats show member names in the status line instead of presence.
        if (isGroup || isBroadcast) {
            //group and broadcast chats show member names instead of presence
            updateTypingVisibility(false);
            updateMemberNames();
        }


        toolbarName.setText(contactUser.getUserName());
    }

    private void updateMemberNames() {
        // Names are joined with " , ", the current user shown as the localised "you", and the
        // trailing separator removed: "A , B , You , " becomes "A , B , You".
        String names = "";

        // Groups use the group's users, broadcasts the broadcast's user list.
        List<User> allMembers = isGroup ? contactUser.getGroup().getUsers() : contactUser.getBroadcast().listUsers();
        for (User user : allMembers) {
            if (user.getUid().equals(FirebaseUsers.currentUid())) {
                names += getResources().getString(R.string.you) + " , ";
            } else
                names += user.getUserName() + " , ";
        }

        names = StringCutter.substringBeforeLast(names, " , ");
        toolbarStatus.setText(names);
    }

    /**
     * Only 1:1 chats refresh last-seen. cancelLastSeenRefresh removes this task in onPause.
     */
    private void scheduleLastSeenRefresh() {
        if (!isGroup && !isBroadcast) {
            handler.postDelayed(lastSeenRefreshTask, LAST_SEEN_REFRESH_INTERVAL);
        }
    }

    private void cancelLastSeenRefresh() {
        handler.removeCallbacks(lastSeenRefreshTask);
    }

    private void updateTypingVisibility(boolean isTyping) {
        // The header views are hidden in selection and search modes, so nothing is changed then;
        // the exit methods call this again.
        if (actionMode || searchMode) return;
        if (isGroup || isBroadcast) {
            if (isTyping) {
                typingStatus.setVisibility(View.VISIBLE);
                toolbarStatus.setVisibility(View.GONE);
            } else {
                toolbarStatus.setVisibility(View.VISIBLE);
                typingStatus.setVisibility(View.GONE);
            }
        } else {
            if (isTyping) {
                typingStatus.setVisibility(View.VISIBLE);
                toolbarStatus.setVisibility(View.GONE);
            } else {
                typingStatus.setVisibility(View.GONE);
                // An empty lastSeenText means presence has not loaded, so no blank status line is
                // shown.
                if (lastSeenText.equals("")) {
                    //no online stat is loaded.
                    toolbarStatus.setVisibility(View.GONE);
                } else
                    toolbarStatus.setVisibility(View.VISIBLE);
            }
        }
        // 3 dp converted to pixels: the name moves up by that much when a status line is shown
        // below it and down when none is.
        float translationZ = DensityUtils.dpToPx(3, this);
        if (isGroup) {
            toolbarName.animate().translationY(baseTranslation - translationZ).start();
        } else {
            if (toolbarStatus.getText().toString().equals("") && typingStatus.getText().toString().equals("")) {
                toolbarName.animate().translationY(baseTranslation + translationZ).start();
            } else {
                // This holds whenever 3 dp is a non-zero pixel value; the name is not moved while
                // no presence or typing state is known.
                if (baseTranslation - translationZ != baseTranslation) {
                    if (lastSeenText.equals("") && typingState == 0)
                        return; //keep the toolbar name centered
                    toolbarName.animate().translationY(baseTranslation - translationZ).start();
                    toolbarStatus.animate().translationY(baseTranslation - translationZ).start();
                    typingStatus.animate().translationY(baseTranslation - translationZ).start();
                }
            }
        }
    }

    //hide: true -> remove avatar, name and online status from toolbar
    private void setHeaderVisibility(boolean hide) {
        int visibility = hide? View.GONE : View.VISIBLE;
        toolbarAvatar.setVisibility(visibility);
        toolbarName.setVisibility(visibility);
        typingStatus.setVisibility(visibility);
        toolbarStatus.setVisibility(visibility);
    }

    private void applyQuotedColors() {
        // Uses the sent-message colour set for the reply preview and tints the cancel icon.
        quotedFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_background_color));
        quotedNameText.setTextColor(ContextCompat.getColor(this, R.color.quoted_sent_text_color));
        quotedColorView.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_quoted_color));
        cancelImageButton.setColorFilter(ContextCompat.getColor(this, R.color.quoted_cancel_color), PorterDuff.Mode.SRC_IN);
    }

    private void loadInterstitialAd() {
        // The ad is shown as soon as it loads; the listener is set after loadAd and captures the
        // local ad object.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    /**
     * Closes the attachment sheet, stops for blocked contacts, anchors the quick panel to the
     * focused view and hides the keyboard.
     */
    private void openCameraPicker() {

        View cv = getCurrentFocus();

        attachmentView.hide(attachmentButton);
        if (contactUser.isBlocked()) {showBlockedDialog();return;}
        attachmentViewQuick.setAnchorView(cv);
        KeyboardUtils.closeKeyboard(this, messageInput);
    }

    public boolean canPostToGroup() {
        // Posting is allowed only in a group with a loaded member list that is marked active.
        return hasGroupMembers()
                && contactUser.getGroup().isActive();
    }

    private boolean hasGroupMembers() {
        // True only for groups whose group object and user list are both present.
        return isGroup && contactUser.getGroup() != null
                && contactUser.getGroup().getUsers() != null;
    }


    private void clearChatDialog() {
        DeleteMessagesDialog dialog = new DeleteMessagesDialog(this, true);
        dialog.setCustomTitle(getResources().getString(R.string.confirmation));
        dialog.setMessage(R.string.clear_chat_message);
        // forAll comes from the dialog's choice and is passed to the local clear of this chat's
        // messages.
        dialog.setForMeListener(new DeleteMessagesDialog.ForMeListener() {
            @Override
            public void onForMeSelected(boolean forAll) {
                ProgressDialog progressDialog = new ProgressDialog(ChatActivity.this);
                progressDialog.setMessage(ChatActivity.this.getResources().getString(R.string.deleting));
                DataManager.getInstance().clearChatMessages(chatUid, forAll);
            }
        });
        dialog.show();
    }


    /**
     * The custom view holds the message, recipient fields, a success image and a button; a
     * non-zero actiontype hides all but the message and relabels the button.
     */
    private void showIdentityDialog(String title, String message,final int actiontype) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog resultDialog) {
                        super.onPositive(resultDialog);
                        resultDialog.cancel();
                    }
                })
                .build();
        View v = dialog.getCustomView();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);

        AppCompatTextView messageTitle = v.findViewById(R.id.message);
        TextView bname = v.findViewById(R.id.tvMoney);
        TextView bmsisdn = v.findViewById(R.id.tvto);
        TextView etname = v.findViewById(R.id.tv_userName);
        ImageView success = v.findViewById(R.id.success);
        Button sendButton = v.findViewById(R.id.btnSend);

        if(actiontype != 0){
            success.setVisibility(View.GONE);
            bname.setVisibility(View.GONE);
            bmsisdn.setVisibility(View.GONE);
            etname.setVisibility(View.GONE);
            sendButton.setText(getString(R.string.picsenvo));}

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens identity capture only if its text contains "Envoyer", which
                // depends on the picsenvo string; any other text only closes the dialog.
                if (sendButton.getText().toString().contains("Envoyer")) {
                    Intent iden = new Intent(ChatActivity.this, IdentityTakePicActivity.class);
                    iden.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    iden.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    iden.putExtra("action", "depot");
                    startActivity(iden);
                    dialog.cancel();
                }else {
                    dialog.dismiss();
                }
            }
        });

        messageTitle.setText(message);

        dialog.show();
    }

    private void showBlockedDialog() {
        // Offered when an action is refused because the contact is blocked; its positive button
        // calls toggleBlock, which unblocks.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.user_is_blocked)
                .setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleBlock();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Pressing OK closes the chat screen as well as the dialog.
     */
    private void showNotAllowedDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.user_is_notallowe)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
    /**
     * The message comes before the title in the parameter order.
     */
    private void showErrorDialog(String message, String title) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    /**
     * The positive button opens the wallet deposit screen with action "depot"; the negative button
     * does nothing.
     */
    private void showLowBalanceDialog() {

        TwoButtonDialog.warning(this)

                .setTitle(getString(R.string.alertetitr))
                .setMessage(getString(R.string.quickbalanceinsuffisant))
                .setIcon(R.drawable.ic_app_icon_200dp)
                .setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.now))
                .setListener(new TwoButtonDialog.Listener() {
                    @Override
                    public void onPositive() {
                        Log.e(logTag, "Compte pass 3 : ");
                        Intent iden = new Intent(ChatActivity.this, AddWalletBalanceActivityb.class);
                        iden.putExtra("action", "depot");
                        iden.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        iden.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(iden);
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show();

    }

    private void enterSearchMode() {
        // Selection mode is left first, since both modes replace the toolbar contents.
        if (actionMode) exitActionMode();
        searchMode = true;
        toolbar.getMenu().clear();
        searchGroup.setVisibility(View.VISIBLE);
        setHeaderVisibility(true);
        if (searchView.isIconified()) searchView.onActionViewExpanded();
        searchView.requestFocus();
    }

    private void exitSearchMode() {
        // Restores the chat menu and header, reapplies the typing state and rebinds all rows.
        searchMode = false;
        searchView.onActionViewCollapsed();
        searchGroup.setVisibility(View.GONE);
        toolbar.inflateMenu(R.menu.menu_chat);
        setHeaderVisibility(false);
        updateTypingVisibility(typingState != 0);
        chatAdapter.notifyDataSetChanged();
    }

    private void scrollToSearchResult(int position) {
        // The row lookup waits 100 ms so the scrolled-to row can be laid out; a row still absent
        // is not highlighted.
        recycler.scrollToPosition(position);
        View view = getCurrentFocus();
        if (view != null) {
            KeyboardUtils.hideKeyboard(this, view);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder
                        = recycler.findViewHolderForAdapterPosition(position);
                if (viewHolder == null) return;
                View itemView = viewHolder.itemView;
                // Assumes the row has a tv_message_content view; the highlight replaces that
                // view's text with a highlighted copy.
                TextView messageContent = itemView.findViewById(R.id.tv_message_content);
                messageContent.setText(
                        MediaUtils.highlightText(messageContent.getText().toString()));
            }
        }, 100);

    }


    private void copySelectedMessages() {
        List<Message> messages = chatAdapter.getSelectedMessages();
        // Sorted in Message's natural order, and each content followed by a newline.
        Collections.sort(messages);
        StringBuilder text = new StringBuilder();
        for (Message message : messages) {
            text.append(message.getContent() + "\n");
        }
        ClipboardUtil.copyToClipboard(this, text.toString());
        Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        exitActionMode();
    }

    private void forwardMessage() {
        // The chosen recipients come back on request 4981.
        Intent intent = new Intent(this, ForwardActivity.class);
        startActivityForResult(intent, 4981);
    }


    private void replyToMessage() {
        // Replies to the first selected message; the sender name is "you", the stored user name,
        // or the phone when the user is unknown.
        Message message = chatAdapter.getSelectedMessages().get(0);
        if (message == null) return;
        String name;
        if (message.getFromId().equals(FirebaseUsers.currentUid())) {
            name = getResources().getString(R.string.you);
        } else {
            User user = DataManager.getInstance().findUserByUid(message.getFromId());
            name = user == null ? message.getFromPhone() : user.getUserName();
        }
        showQuotedPreview(name, message);
        // exitActionMode clears the selection, which is safe because the message was already read.
        exitActionMode();
        KeyboardUtils.showKeyboard(this, messageInput.findFocus());
        messageInput.requestFocus();
        // Set after the preview is shown, so getQuotedMessage sees both the visible frame and the
        // message.
        quotedMessage = message;

    }

    private void showQuotedPreview(String name, Message message) {
        cancelImageButton.setVisibility(View.VISIBLE);
        toggleQuotedPanel(true);
        quotedNameText.setText(name);
        quotedTextView.setText(MessageText.describe(message, false));
        if (message.getThumb() != null) {
            quotedThumb.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(ImageUtils.toUri(message.getThumb()))
                    .asBitmap()
                    .into(quotedThumb);
        } else {
            quotedThumb.setVisibility(View.GONE);
        }
        // Text messages and types without an icon (-1) get no leading drawable.
        if (message.isTextType() || MessageText.typeIconRes(message.getType()) == -1) {
            quotedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            int iconResId = MessageText.typeIconRes(message.getType());
            if (iconResId != -1) {
                Drawable iconDrawable = getResources().getDrawable(iconResId);
                iconDrawable.mutate().setColorFilter(
                        ContextCompat.getColor(this, R.color.grey), PorterDuff.Mode.SRC_IN);
                quotedTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
            }
        }
    }

    private void shareLocalFile() {
        // Shares the first selected message's local file; a message without a local path does
        // nothing.
        Message message = chatAdapter.getSelectedMessages().get(0);
        if (message.getLocalPath() == null) return;
        Intent shareIntent = ShareIntents.fileIntent(this, message.getLocalPath());
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(shareIntent);
    }

    /**
     * Holds the USD quick balance from fetchBalance before it is copied into balanceUsd.
     */
    private Double quickBalanceUsd;
    @Subscribe
    public void headsetStateChanged(HeadsetStateEvent event) {
        headsetState = event.getState();
        applyHeadsetState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupActiveStateChanged(GroupActiveStateEvent event) {
        // Events for other groups are ignored.
        if (!event.getGroupId().equals(contactUser.getUid())) return;
        setGroupActive(event.isActive());
    }


    /**
     * A persistent listener on messageStatus/chat/message, kept until status 3 arrives or
     * releaseListeners runs.
     */
    private void subscribeMessageStatus(String messageId) {
        if (isBroadcast) return;
        DatabaseReference reference
                = FirebaseRefs.messageStatus.child(chatUid).child(messageId);
        listenerManager.addValueListener(reference, messageStatusListener);
    }

    private void subscribeLikes(String messageId) {
        if (isBroadcast) return;
        DatabaseReference reference
                = FirebaseRefs.likes.child(chatUid).child(messageId);
        // A single-value listener, so it fires once for the message's likes path.
        listenerManager.addSingleValueListener(reference, likeListener);
    }

    /**
     * 1:1 chats only. Status listeners are added for the messages getPendingMessagesFrom returns for
     * the current user, and like listeners for the messages getPendingDownloads returns. All are
     * removed by releaseListeners in onPause.
     */
    private void subscribeMessageStatuses() {
        if (isGroup || isBroadcast) return;
        List<Message> messageList
                = DataManager.getInstance().getPendingMessagesFrom(
                chatUid, FirebaseUsers.currentUid());
        for (Message message : messageList) {

            DatabaseReference reference
                    = FirebaseRefs.messageStatus.child(chatUid).child(message.getMessageId());
            listenerManager.addValueListener(reference, messageStatusListener);

        }
        List<Message> downloadMessageList
                = DataManager.getInstance().getPendingDownloads(chatUid);
        for (Message message : downloadMessageList) {
            DatabaseReference reference
                    = FirebaseRefs.likes.child(chatUid).child(message.getMessageId());
            listenerManager.addValueListener(reference, likeListener);

        }
    }

    private void subscribeTypingStatus() {
        if (isGroup || isBroadcast) return;
        // Listens on typingStat/<chat uid>/<current uid> and on presence/<chat uid>, one-to-one
        // chats only.
        DatabaseReference reference = FirebaseRefs.root
                .child("typingStat").child(chatUid)
                .child(FirebaseUsers.currentUid());
        listenerManager.addValueListener(reference, typingListener);
        listenerManager.addValueListener(FirebaseRefs.presence.child(chatUid), presenceListener);
    }

    private void reportNetworkProgressAll() {
        // Replays every entry in DownloadManager.progressMap through onNetworkProgress, so rows of
        // this chat show progress made while paused.
        for (ProgressEntry progressEntry : DownloadManager.progressMap.values()) {
            String messageId = progressEntry.getId();
            int percent = progressEntry.getProgress();
            onNetworkProgress(new NetworkProgressEvent(messageId, percent));
        }

    }

    /**
     * Broadcasts are never marked read. A read chat's unread count is reset; groups are marked in
     * the local store; 1:1 chats go through FirebaseUsers.notifyGroupMembers.
     */
    private void markChatRead() {
        if (isBroadcast) return;
        DataManager.getInstance().clearUnreadMessages(chatUid);
        if (isGroup) {
            DataManager.getInstance().markChatRead(chatUid);
        } else {
            FirebaseUsers.notifyGroupMembers(this, chatUid);
        }
    }

    /**
     * Group events are skipped. A new own message scrolls to the bottom, and a new message of this
     * chat either scrolls or counts as unread depending on where the list is.
     */
    private void handleIncomingMessage(Message message) {
        if (message.getType() == MessageTypes.GROUP_EVENT) return;

        if (message.getFromId().equals(FirebaseUsers.currentUid())
                && message.getMessageStat() == 0) {
            scrollToBottom();
        } else if (message.getChatId().equals(chatUid) && message.getMessageStat() == 0) {
            //is the message from the same user of this chat?
            int index = messages.indexOf(message);
            if (index == -1) {
                return;
            }
            int lastVisible = lastVisiblePosition();
            // With 50 messages and the new one at index 49, a last visible position of 48 equals
            // 50 - 2, so the list scrolls instead of counting.
            if (messages.size() - 2 == lastVisible) {
                // the last item is visible, scroll to the bottom instead of counting it as unread
                scrollToBottom();
            } else {
                // A message already in view, or the same id as the last one handled, is not
                // counted again.
                if (lastVisible != index && !message.getMessageId().equals(lastMessageId)
                        && message.getType() != MessageTypes.GROUP_EVENT) {
                    //outside of the window
                    unreadCount++;
                    unreadBadge.setText("" + unreadCount);
                    unreadBadge.setVisibility(View.VISIBLE);
                    scrollButton.show();
                }
                lastMessageId = message.getMessageId();
            }
        }
    }

    private int lastVisiblePosition() {
        // Returns RecyclerView.NO_POSITION (-1) when no item is laid out.
        return layoutManager.findLastVisibleItemPosition();
    }

    private void resetUnreadCount() {
        // The counter, badge text and badge visibility are reset together.
        unreadCount = 0;
        unreadBadge.setText("");
        unreadBadge.setVisibility(View.GONE);
    }

    private void releaseListeners() {
        // Every Firebase listener added since onResume is removed along with the member tracker.
        listenerManager.removeAllListeners();
        if (memberPanel != null) {
            memberPanel.stopListening();
        }
    }

    private void setAudioPlayIcon(int position, boolean isPlaying) {
        // Both audio holder types swap the headset icon and waveform with the play state; voice
        // holders change only the button icon.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder instanceof MessagingAdapter.SentVoiceViewHolder) {
            MessagingAdapter.SentVoiceViewHolder voiceViewHolder = (MessagingAdapter.SentVoiceViewHolder) holder;
            if (isPlaying) voiceViewHolder.playButton.setImageResource(R.drawable.ic_pause);
            else voiceViewHolder.playButton.setImageResource(R.drawable.ic_play_arrow);
        } else if (holder instanceof MessagingAdapter.ReceivedVoiceViewHolder) {
            MessagingAdapter.ReceivedVoiceViewHolder receivedVoiceViewHolder
                    = (MessagingAdapter.ReceivedVoiceViewHolder) holder;
            if (isPlaying) receivedVoiceViewHolder.playButton.setImageResource(R.drawable.ic_pause);
            else receivedVoiceViewHolder.playButton.setImageResource(R.drawable.ic_play_arrow);
        } else if (holder instanceof MessagingAdapter.SentAudioViewHolder) {
            MessagingAdapter.SentAudioViewHolder audioViewHolder = (MessagingAdapter.SentAudioViewHolder) holder;
            if (isPlaying) {
                audioViewHolder.playButton.setImageResource(R.drawable.ic_pause);
                audioViewHolder.headsetIcon.setVisibility(View.GONE);
                audioViewHolder.waveView.setVisibility(View.VISIBLE);
            } else {
                audioViewHolder.playButton.setImageResource(R.drawable.ic_play_arrow);
                audioViewHolder.waveView.setVisibility(View.GONE);
                audioViewHolder.headsetIcon.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof MessagingAdapter.ReceivedAudioViewHolder) {
            MessagingAdapter.ReceivedAudioViewHolder audioViewHolder = (MessagingAdapter.ReceivedAudioViewHolder) holder;
            if (isPlaying) {
                audioViewHolder.playButton.setImageResource(R.drawable.ic_pause);
                audioViewHolder.headsetIcon.setVisibility(View.GONE);
                audioViewHolder.waveView.setVisibility(View.VISIBLE);
            } else {
                audioViewHolder.playButton.setImageResource(R.drawable.ic_play_arrow);
                audioViewHolder.waveView.setVisibility(View.GONE);
                audioViewHolder.headsetIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void enterActionMode() {
        // Search mode is left first; the action menu is inflated only on the first selection, so
        // later selections keep its item visibility.
        if (searchMode) exitSearchMode();
        if (!actionMode) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_action_chat);
            setHeaderVisibility(true);
        }
        actionMode = true;
        actionCounter.setVisibility(View.VISIBLE);
    }

    public void exitActionMode() {
        // The selection is cleared before the chat menu and header are restored.
        chatAdapter.clearSelection();
        actionMode = false;
        actionCounter.setVisibility(View.GONE);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_chat);
        setHeaderVisibility(false);
        updateTypingVisibility(typingState != 0);
    }

    public void showCopyMenuItem() {
        // These toggles check for null because the items exist only while the action menu is
        // inflated.
        if (toolbar.getMenu().findItem(R.id.menu_item_copy) != null)
            toolbar.getMenu().findItem(R.id.menu_item_copy).setVisible(true);
    }

    public void showForwardMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_forward) != null)
            toolbar.getMenu().findItem(R.id.menu_item_forward).setVisible(true);
    }

    public void showReplyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_reply) != null)
            toolbar.getMenu().findItem(R.id.menu_item_reply).setVisible(true);
    }

    public void showShareMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_share) != null)
            toolbar.getMenu().findItem(R.id.menu_item_share).setVisible(true);
    }

    public void hideCopyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_copy) != null)
            toolbar.getMenu().findItem(R.id.menu_item_copy).setVisible(false);
    }

    public void hideForwardMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_forward) != null)
            toolbar.getMenu().findItem(R.id.menu_item_forward).setVisible(false);
    }

    public void hideReplyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_reply) != null)
            toolbar.getMenu().findItem(R.id.menu_item_reply).setVisible(false);
    }

    public void hideShareMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_share) != null)
            toolbar.getMenu().findItem(R.id.menu_item_share).setVisible(false);
    }

    public void openLocalFile(Message message) {
        // When no app can open the file, a toast is shown instead of a crash.
        try {
            startActivity(ShareIntents.openFileIntent(this, message.getLocalPath()));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.cannot_open_this_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void deleteSelectedMessages() {
        List<Message> selected = chatAdapter.getSelectedMessages();
        // When MessageListChecks.allExpired accepts the selection, the three-option dialog is used
        // (0 delete with the forAll choice, 1 nothing, 2 delete for everyone); otherwise the
        // two-way dialog is used.
        if (MessageListChecks.allExpired(selected)) {
            DeleteMessagesDialog deleteMessagesDialog =
                    new DeleteMessagesDialog(this, chatAdapter.hasOwnSelection(), true);
            deleteMessagesDialog.setOptionListener(new DeleteMessagesDialog.OptionListener() {
                @Override
                public void onOptionSelected(int option, boolean forAll) {
                    switch (option) {
                        case 0:
                            for (Message message : selected) {
                                // Messages with upload state 1 have their transfer cancelled
                                // before the local delete.
                                if (message.getUploadStat() == 1) {
                                    //Cancel upload/download if not uploaded.
                                    if (MessageTypes.isUploadType(message.getType())) {
                                        DownloadManager
                                                .cancelUpload(message.getMessageId());
                                    } else {
                                        DownloadManager
                                                .cancelDownload(message.getMessageId());
                                    }
                                }
                                DataManager.getInstance().deleteMessage(
                                        message.getChatId(), message.getMessageId(), forAll);
                            }
                            chatAdapter.resetSelection();
                            exitActionMode();
                            break;
                        case 1:
                            break;
                        case 2:
                            for (final Message message : selected) {
                                // Each message fetches server time separately; deletion for
                                // everyone is refused when the message is more than 15 minutes
                                // older than server time, so one sent 20 minutes earlier gets the
                                // error toast.
                                FirebaseUsers.fetchServerTime(new FirebaseUsers.TimeCallback() {
                                    @Override
                                    public void onTime(long serverTime) {
                                        boolean isGreaterThan = DateFormatter.isMoreThan15MinApart(serverTime, Long.parseLong(message.getTimestamp()));
                                        if (isGreaterThan) {
                                            Toast.makeText(ChatActivity.this, R.string.error,
                                                    Toast.LENGTH_SHORT).show();
                                        } else
                                            FirebaseRefs.deletedMessageRef(message.getMessageId(),
                                                    contactUser.isGroupBool(),
                                                    contactUser.isBroadcastBool(),
                                                    contactUser.getUid())
                                                    .setValue(Boolean.TRUE)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            if (message.getUploadStat() == 1) {
                                                                //Cancel upload/download if not uploaded.
                                                                if (MessageTypes.isUploadType(message.getType())) {
                                                                    DownloadManager
                                                                            .cancelUpload(message.getMessageId());
                                                                } else {
                                                                    DownloadManager
                                                                            .cancelDownload(message.getMessageId());
                                                                }
                                                            }
                                                            DataManager.getInstance()
                                                                    .deleteMessages(message.getMessageId());
                                                        }
                                                    });

                                    }

                                    @Override
                                    public void onTimeFailed() {
                                        Toast.makeText(ChatActivity.this, R.string.error,
                                                Toast.LENGTH_SHORT).show();
                                    }


                                });
                            }
                            // The selection is reset at once, while the server-time callbacks
                            // finish later using the messages they captured.
                            chatAdapter.resetSelection();
                            exitActionMode();
                            break;
                    }
                }
            });
            deleteMessagesDialog.show();
        } else {
            DeleteMessagesDialog deleteMessagesDialog =
                    new DeleteMessagesDialog(this, chatAdapter.hasOwnSelection());
            deleteMessagesDialog.setForMeListener(new DeleteMessagesDialog.ForMeListener() {
                @Override
                public void onForMeSelected(boolean forAll) {
                    for (Message message : selected) {
                        if (message.getUploadStat() == 1) {
                            //Cancel upload/download if not uploaded.
                            if (MessageTypes.isUploadType(message.getType())) {
                                DownloadManager
                                        .cancelUpload(message.getMessageId());
                            } else {
                                DownloadManager
                                        .cancelDownload(message.getMessageId());
                            }
                        }
                        DataManager.getInstance().deleteMessage(
                                message.getChatId(), message.getMessageId(), forAll);
                    }
                    chatAdapter.resetSelection();
                    exitActionMode();
                }
            });
            deleteMessagesDialog.show();
        }
    }

    private void stopPreviousAudio(String previousPath, int previousPosition) {
        // Marks the previous item as not playing in both the state map and its visible row.
        setAudioPlaying(previousPath, false);
        setAudioPlayIcon(previousPosition, false);

    }


    private void openUserDetails() {
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("uid", contactUser.getUid());
        String transitionName = getResources().getString(R.string.profile_translation_name);
        // The toolbar avatar is the shared element for the profile transition.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, toolbarAvatar, transitionName).toBundle());
    }

    private void openProfile() {
        openUserDetails();
    }

    public void setSelectedCount(int count) {
        actionCounter.setText("" + count);
    }


    private void openChatWith(User user) {
        // Opens a new chat screen for the given user.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void scrollToMessage(RealmMessage quotedMessage) {
        // The quoted record's uid is looked up as a message id in the current list; -1 means the
        // quoted message is not loaded, so nothing scrolls.
        int position = Message.findMessageIndex(quotedMessage.getUid(), messages);
        if (position != -1) scrollAndHighlight(position);
    }

    private void scrollAndHighlight(final int position) {
        recycler.scrollToPosition(position);
        // Waits 100 ms for the target row to be laid out; an absent row is not highlighted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder =
                        recycler.findViewHolderForAdapterPosition(position);
                if (viewHolder != null)
                    highlightView(viewHolder.itemView);
            }
        }, 100);
    }

    private void highlightView(View itemView) {
        // Any running highlight is cancelled first, so two rows never fade at once.
        cancelHighlightAnimation();
        if (highlightAnimator != null) highlightAnimator = null;

        int startColor = getResources().getColor(R.color.item_selected_background_color);
        int endColor = Color.TRANSPARENT;
        // ArgbEvaluator blends each colour channel from the selection colour to transparent over
        // 2.5 seconds; plain integer steps would jump through unrelated colours.
        highlightAnimator = ObjectAnimator.ofInt(itemView, "backgroundColor",
                startColor, endColor);
        highlightAnimator.setDuration(2500);
        highlightAnimator.setEvaluator(new ArgbEvaluator());
        highlightAnimator.start();
    }

    public void cancelHighlightAnimation() {
        if (highlightAnimator != null) highlightAnimator.cancel();
    }

    private void openCamera() {
        // Results come back on request 4659 with codes 101 (image), 102 (video) or 103 (ignored).
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 4659);
    }

    private void syncGroupInfo() {
        // Refreshes this group's data; changes arrive later through GroupUpdateEvent.
        GroupSync.syncGroupInfo(this, contactUser.getUid(), null, null);
    }

    private void loadProfileImage() {
        // The callback reloads the avatar from contactUser's stored thumbnail rather than from the
        // value passed in.
        profileImageCallback = new FirebaseUsers.ProfileImageCallback() {
            @Override
            public void onImageChanged(String thumbImg) {
                Glide.with(ChatActivity.this)
                        .load(ImageUtils.toUri(contactUser.getThumbImg()))
                        .asBitmap()
                        .into(toolbarAvatar);
            }
        };
        // Offline, the callback is created but no load is requested.
        if (!NetworkUtils.isOnline(this)) return;
        FirebaseUsers.loadProfileImage(contactUser, profileImageCallback);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroupEvent(GroupUpdateEvent event) {
        // Runs on the main thread; the name, avatar, posting state and member names are refreshed
        // only for this chat's group.
        if (event.getUid().equals(contactUser.getUid())) {
            String name = contactUser.getUserName();
            toolbarName.setText(name);
            loadProfileImage();
            Group3 group = contactUser.getGroup();
            if (group.isActive()) {
                setGroupActive(true);
            } else {
                setGroupActive(false);
                cantSendText.setText(R.string.you_cant_send_messages_to_group);
            }
            // Posting restriction: only users listed in the group's tags may post, which overrides
            // the active result; an active group where the current user is not listed ends up
            // inactive with the "only admins can post" text.
            if (group.isPinned()) {
                if (!FirebaseUsers.currentUserInList(group.getTags())) {
                    setGroupActive(false);
                    cantSendText.setText(R.string.only_admins_can_post);
                } else {
                    setGroupActive(true);
                }
            }
            updateMemberNames();
        }
    }

    @Subscribe
    public void onNetworkJobComplete(NetworkJobEvent event) {
        String messageId = event.getId();
        int position = findMessagePosition(messageId);
        if (position == -1) return;
        if (!messages.get(position).getChatId().equals(chatUid)) return;
        chatAdapter.getProgressById().remove(messageId);
        chatAdapter.notifyItemChanged(position);
    }

    @Subscribe
    public void onNetworkProgress(NetworkProgressEvent event) {
        String messageId = event.getId();
        int position = findMessagePosition(messageId);
        if (position == -1) return;
        if (!messages.get(position).getChatId().equals(chatUid)) return;
        int percent = event.getProgress();
        chatAdapter.getProgressById().put(messageId, percent);
        chatAdapter.notifyItemChanged(position);
    }

    @Subscribe
    public void onSetMax(SetMaxEvent event) {
        int position = event.getPosition();
        String audioId = event.getAudioId();
        int max = event.getMax();
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (chatAdapter.getTransferStates().containsKey(audioId)) {
            chatAdapter.getTransferStates().get(audioId).setMax(max);
        } else {
            chatAdapter.getTransferStates().put(audioId, new TransferState(false, "", -1, max));
        }
        if (holder instanceof MessagingAdapter.SentVoiceViewHolder) {
            ((MessagingAdapter.SentVoiceViewHolder) holder).seekBar.setMax(max);
        } else if (holder instanceof MessagingAdapter.ReceivedVoiceViewHolder) {
            ((MessagingAdapter.ReceivedVoiceViewHolder) holder).seekBar.setMax(max);
        } else if (holder instanceof MessagingAdapter.SentAudioViewHolder) {
            ((MessagingAdapter.SentAudioViewHolder) holder).seekBar.setMax(max);
        } else if (holder instanceof MessagingAdapter.ReceivedAudioViewHolder) {
            ((MessagingAdapter.ReceivedAudioViewHolder) holder).seekBar.setMax(max);
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        reentryExtras = new Bundle(data.getExtras());
        supportPostponeEnterTransition();
        recycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so it runs once; the layout request lays out the row
                // the transition needs.
                recycler.getViewTreeObserver().removeOnPreDrawListener(this);
                recycler.requestLayout();
                supportStartPostponedEnterTransition();
                return true;
            }
        });
    }

    @Subscribe
    public void onAudioComplete(AudioCompleteEvent event) {
        int position = event.getPosition();
        String audioId = event.getAudioId();
        int duration = event.getProgress();

        setAudioProgress(audioId, false, duration);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setAudioPlayIcon(position, false);
    }

    @Subscribe
    public void onAudioError(AudioErrorEvent event) {
        Toast.makeText(this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onAudioPause(AudioPauseEvent event) {
        String audioId = event.getAudioId();
        int position = event.getPosition();

        setAudioPlaying(audioId, false);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        setAudioPlayIcon(position, false);
    }

    @Subscribe
    public void onAudioPlay(AudioPlayEvent event) {
        String audioId = event.getAudioId();
        int position = event.getPosition();
        int streamType = event.getStreamType();

        setAudioPlaying(audioId, true);
        if (playingPosition != position) {
            stopPreviousAudio(playingPath, playingPosition);
        }
        setVolumeControlStream(streamType);
        setAudioPlayIcon(position, true);
        playingPosition = position;
        playingPath = audioId;
    }

    @Subscribe
    public void onAudioProgressUpdate(AudioProgressEvent event) {
        String audioId = event.getAudioId();
        int position = event.getPosition();
        int progress = event.getProgress();
        byte[] waveForm = event.getWaveform();
        setAudioProgress(audioId, true, progress);
        updateAudioProgress(position, progress, waveForm);


    }

    @Override
    public void onUserUpdated(int onlineStat, String chatId, User user) {
        if (user == null) return;
        String name = user.getUserName();
        toolbarStatus.setText(name + " is " + PresenceFormatter.formatStatus(this, onlineStat));
    }

    @Override
    public void onUserLeft(String uid) {
        updateMemberNames();
    }

    /**
     * The presence value is either a status string or a numeric last-seen time.
     */
    private void createPresenceListener() {
        presenceListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) return;
                // Strings other than online leave the stored text in place without updating the
                // toolbar.
                if (dataSnapshot.getValue() instanceof String) {
                    lastSeenText = dataSnapshot.getValue(String.class);
                    // Any casing of "online" is stored as "Online", the exact value
                    // lastSeenRefreshTask compares against.
                    if (lastSeenText.equalsIgnoreCase("Online")) {
                        toolbarStatus.setText(R.string.online);
                        updateTypingVisibility(false);
                        lastSeenText = "Online";
                    }
                } else {
                    // A numeric value is read as a Long and kept so lastSeenRefreshTask can
                    // recompute the relative text while offline.
                    long time = dataSnapshot.getValue(Long.class);
                    lastSeenTimestamp = time;// store for offline refresh
                    lastSeenText = DateFormatter.formatEnglishRelative(time);
                    toolbarStatus.setText(lastSeenText);
                    updateTypingVisibility(false);

                }
                presenceLoaded = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    /**
     * A typing value of 0 updates the toolbar only after presence and typing have each loaded
     * once, so the first 0 after opening does not replace the status line.
     */
    private void createTypingListener() {
        typingListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) return;
                typingState = dataSnapshot.getValue(Integer.class);
                if (typingState == 0 && presenceLoaded && typingLoaded) {
                    typingStatus.setText(PresenceFormatter.formatStatus(ChatActivity.this, typingState));
                    updateTypingVisibility(false);
                } else if (typingState == PresenceFormatter.RECORDING
                        || typingState == PresenceFormatter.TYPING) {
                    typingStatus.setText(PresenceFormatter.formatStatus(ChatActivity.this, typingState));
                    updateTypingVisibility(true);
                }
                typingLoaded = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    /**
     * Writes each status value into the local message row; status 3 is also the value this screen
     * reports for messages it has shown.
     */
    private void createMessageStatusListener() {
        messageStatusListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) return;
                int stat = dataSnapshot.getValue(Integer.class);
                String messageId = dataSnapshot.getKey();
                DataManager.getInstance().updateMessageStateInChat(
                        messageId, contactUser.getUid(), stat);
                // Once status 3 arrives the listener for that message is removed, so no further
                // status changes are followed.
                if (stat == 3) {
                    if (listenerManager != null) {
                        listenerManager.removeValueListener(
                                dataSnapshot.getRef(), messageStatusListener);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }
    /**
     * Any non-null value at a message's likes path marks its voice message seen for this contact.
     */
    private void createLikeListener() {
        likeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) return;
                String messageId = dataSnapshot.getKey();
                DataManager.getInstance().markVoiceMessageSeenInChat(
                        messageId, contactUser.getUid());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    private void createRealmListener() {
        // Reacts to changes in the unread query: unread handling runs once per change set, and
        // then each insertion range is processed.
        messagesListener = new io.realm.OrderedRealmCollectionChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> messageList, OrderedCollectionChangeSet changeSet) {
                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                OrderedCollectionChangeSet.Range[] changes = changeSet.getChangeRanges();

                // A change range takes priority over an insertion; only the first element of the
                // first range is passed to handleIncomingMessage.
                if (changes.length != 0) {
                    handleIncomingMessage(messageList.get(changes[0].startIndex));
                } else if (insertions.length != 0) {
                    handleIncomingMessage(messageList.get(insertions[0].startIndex));
                }
                // Only each range's startIndex element is visited here.
                for (OrderedCollectionChangeSet.Range index : insertions) {
                    final Message message = messageList.get(index.startIndex);
                    // The current user's own new messages get a status listener so delivery and
                    // read marks update.
                    if (!isBroadcast && message.getType() != MessageTypes.GROUP_EVENT && message.getFromId().equals(FirebaseUsers.currentUid())) {
                        subscribeMessageStatus(message.getMessageId());
                    }
                    chatAdapter.updateLastDateHeader();
                    //private chat, incoming message of this chat that is not seen yet
                    if (!isGroup && message.getType() != MessageTypes.GROUP_EVENT && !message.getFromId().equals(FirebaseUsers.currentUid())
                            && message.getChatId().equals(chatUid) && message.getMessageStat() != 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLauncher.updateMessageState(ChatActivity.this, message.getMessageId(),
                                        FirebaseUsers.currentUid(), message.getChatId(),
                                        3);
                            }
                        }, 100);
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (actionMode) exitActionMode();
        else if (searchMode) exitSearchMode();
        else if (attachmentView.isShowing()) attachmentView.hide(attachmentButton);
        else if (attachmentViewQuick.isAttachmentVisible()) attachmentViewQuick.showWithAnimation(attachmentButton);
        else {
            super.onBackPressed();
        }
    }

    public void openSharedContact(ChatGroup group) {
        final ProgressDialog loadDialog = new ProgressDialog(this);
        loadDialog.setTitle(getString(R.string.checking));
        // A shared contact with more than one number opens a number picker first; otherwise the
        // first token's value is looked up directly.
        final io.realm.RealmList<Token> allTokens = group.getMembers();
        if (allTokens.size() > 1) {
            PhoneNumberDialog phoneNumberDialog =
                    new PhoneNumberDialog(this, allTokens);
            phoneNumberDialog.setListener(new PhoneNumberDialog.NumberListener() {
                @Override
                public void onNumberSelected(String selectedNumber) {
                    loadDialog.show();
                    FirebaseUsers.loadUserByPhone(selectedNumber,
                            new FirebaseUsers.UserCallback() {
                                @Override
                                public void onNotFound() {
                                    loadDialog.dismiss();
                                    Snackbar.make(
                                            findViewById(android.R.id.content),
                                            R.string.does_not_have_fireapp,
                                            Snackbar.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFound(User user) {
                                    loadDialog.dismiss();
                                    // From the picker, a number that belongs to this chat's
                                    // contact or to the current user opens nothing.
                                    if (user.getUid().equals(chatUid)
                                            || user.getUid().equals(FirebaseUsers.currentUid()))
                                        return;
                                    openChatWith(user);
                                }
                            });
                }
            });
            phoneNumberDialog.show();
        } else {
            loadDialog.show();
            // A number without an account shows a snackbar; a found user opens a new chat screen.
            FirebaseUsers.loadUserByPhone(allTokens.get(0).getValue(),
                    new FirebaseUsers.UserCallback() {
                        @Override
                        public void onNotFound() {
                            loadDialog.dismiss();
                            Snackbar.make(
                                    findViewById(android.R.id.content),
                                    R.string.does_not_have_fireapp,
                                    Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFound(User user) {
                            loadDialog.dismiss();
                            openChatWith(user);
                        }
                    });

        }
    }

}
