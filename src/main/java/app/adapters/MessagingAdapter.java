/*
 * Binds a chat's Realm-backed message collection to a RecyclerView, choosing one row holder per
 * message type and drawing sticky day headers over the list. Day headers come from a scan of
 * message timestamps into a position-to-timestamp map at construction, and updateLastDateHeader
 * extends that map as messages are appended. Rows share adapter state: the selected-message list,
 * per-message playback states and a transfer progress map, the last two exposed through getters so
 * they can be written from outside. A row tap toggles selection while the activity's action mode
 * is on. Otherwise it is forwarded to ChatActivity or to the download listener for playback,
 * transfers, opening media and navigation.
 */
package app.adapters;

import ak.sh.ay.musicwave.MusicWave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.ChatActivity;
import com.obrador.masolo.activities.ContactDetailsActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.RealmMessage;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.views.ProgressWithCancelView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.action.AppUtils;
import app.store.FileUtils;
import app.store.FirebaseUsers;
import app.store.ImageUtils;
import app.store.MediaUtils;
import app.store.MessageListChecks;
import app.store.MessageText;
import app.store.ShareIntents;
import app.store.DateFormatter;
import app.store.UserLists;
import app.store.UserSession;

import model.TransferState;
import constants.MessageTypes;
import com.bumptech.glide.Glide;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import org.fabiomsr.moneytextview.MoneyTextView;

// Adapter used to show messages in the messaging view
public class MessagingAdapter extends RealmRecyclerViewAdapter<Message, RecyclerView.ViewHolder>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder>, View.OnLongClickListener {

    // Playback and transfer state of media messages, keyed by message id
    HashMap<String, TransferState> transferStates = new HashMap<>();
    /**
     * Transfer progress keyed by message id and written from outside through getProgressById.
     * Holders read an entry only while the message's upload state is 1, so an entry left over for
     * a message in any other state has no effect on binding.
     */
    HashMap<String, Integer> progressById = new HashMap<>();
    // Date header timestamps, keyed by the position in the underlying data
    HashMap<Integer, Long> dateHeaders = new HashMap<>();
    // The currently selected messages
    List<Message> selectedMessages = new ArrayList<>();
    // The last position of a date header
    int lastHeaderPosition = 0;
    // Whether the selection contains a media message of the own user or one that was already downloaded
    private boolean selectionHasOwn = false;
    // The adapter's message data to be displayed
    private OrderedRealmCollection<Message> messages;
    /**
     * Used for resources, Glide requests and starting activities. It is also cast to ChatActivity
     * in the constructor and to Activity by the received money send button, so it must be a
     * ChatActivity instance.
     */
    private Context context;
    // Chat user
    User chatUser;
    /**
     * Fixed at construction from the chat user. ReceivedMessageViewHolder looks up the group
     * username view only when this is true, and getSenderName and loadSenderThumb switch to member
     * lookups with it.
     */
    private  boolean isGroup;  // is this a group chat
    /**
     * Read once in the constructor and left null for one-to-one chats; getSenderName and
     * loadSenderThumb check it for null. ReceivedMessageViewHolder and GroupEventViewHolder read
     * the member list from chatUser's group again instead of using this field.
     */
    private RealmList<User>
            groupMembers; // Members of the group, only set for group chats
    /**
     * Must be set through setDownloadListener before any image or video tap reaches
     * requestMediaDownload, which calls it without checking for null.
     */
    DownloadListener downloadListener; // Listens for media download requests
    // Own profile thumbnail
    String ownThumb;
    /**
     * Receives every action raised by the rows: action mode, selected count, menu items, playback,
     * seeking, transfers, resending and scrolling. It is assigned last in the constructor, so
     * markDateHeaders runs before it exists and must not use it.
     */
    ChatActivity chatActivity;

    /**
     * All messages present now are scanned once for day changes. Messages appended later are
     * handled only through updateLastDateHeader. The autoUpdate flag is passed straight to the
     * Realm adapter base, which decides whether collection changes notify the list.
     */
    public MessagingAdapter(
            OrderedRealmCollection<Message> messages, boolean autoUpdate,
            Context context, User user) {
        super(messages, autoUpdate);
        this.messages = messages;
        this.context = context;
        this.chatUser = user;
        isGroup = user.isGroupBool();
        // A group chat user must have a group, since getGroup().getUsers() is read without a null
        // check.
        if(isGroup) groupMembers = user.getGroup().getUsers();
        // The own thumbnail is read once per adapter, and SentVoiceViewHolder loads it for every
        // sent voice row.
        ownThumb = UserSession.getProfileThumb();
        markDateHeaders();
        // Throws ClassCastException when the context is not a ChatActivity, and this happens after
        // the headers are already built.
        chatActivity = (ChatActivity) context;
    }

    /**
     * Walks the collection in order and marks position i as a header whenever its day differs from
     * the message just before it, storing that message's timestamp. For example, timestamps on day
     * A, day A and day B give headers at positions 0 and 2, with lastHeaderPosition ending at 2.
     * Each timestamp must be a decimal string, because Long.parseLong throws NumberFormatException
     * otherwise. An empty collection leaves the map empty and lastHeaderPosition at 0.
     */
    private void markDateHeaders(){
        for(int i = 0; i < messages.size(); i++){
            long currentTime = Long.parseLong(messages.get(i).getTimestamp());
            // If it's the first message, set it's date as the header
            if(i == 0){
                dateHeaders.put(i, currentTime);
                lastHeaderPosition = i;
            }
            else {
                // If the current message has different date from last, let it be used as header message
                long lastTime = Long.parseLong(messages.get(i - 1).getTimestamp());
                if(!DateFormatter.isSameDay(currentTime, lastTime)){
                    dateHeaders.put(i, currentTime);
                    lastHeaderPosition = i;
                }
            }
        }
    }

    /**
     * The header id of a day's first position is the timestamp of that position's message, so each
     * day gets a distinct id. Every other position reports none.
     */
    @Override
    public long getHeaderId(int i) {
        // Returns -1 (the decoration's NO_HEADER_ID) for positions that have no date header.
        if(dateHeaders.containsKey(i))
            return dateHeaders.get(i);
        else return -1;

    }

    /**
     * Headers reuse the day row layout, and only its tv_day text is filled, in
     * onBindHeaderViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_day, viewGroup, false);
        return new DateHeaderViewHolder(v);
    }

    /**
     * Reads the stored timestamp back through getHeaderId, and DateFormatter.formatRelativeDay
     * turns it into the label text.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        DateHeaderViewHolder dateHolder = (DateHeaderViewHolder) holder;
        long date = getHeaderId(position);
        // A header whose real timestamp is 0 is hidden. The text view is never made visible again
        // on this branch or the other, so a recycled header view stays GONE.
        if(date == 0){
            dateHolder.dateText.setVisibility(View.GONE);
        }
        else {
            String dateText = DateFormatter.formatRelativeDay(date);
            dateHolder.dateText.setText(dateText);
        }
    }

    /**
     * The stored message type is used directly as the view type. Each MessageTypes constant
     * therefore selects its layout in inflateViewHolder and its binder in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position)
                .getType();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to inflateViewHolder so the type-to-layout table stays in one switch.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Types 20 and 21 use the text holders with money layouts. Any unlisted type falls back to the
     * unsupported layout.
     */
    private RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // SENT_MONEY and RECEIVED_MONEY reuse SentTextViewHolder and ReceivedTextViewHolder. Those
        // constructors look up both the text views and the money views, and any id absent from the
        // inflated layout comes back null from findViewById.
        switch (viewType) {
            case MessageTypes.SENT_TEXT:
                return new SentTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_message_text, parent, false));
            case MessageTypes.SENT_MONEY:
                return new SentTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_money_messageq, parent, false));
            case MessageTypes.RECEIVED_MONEY:
                return new ReceivedTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_message_moneyq, parent, false));
            case MessageTypes.SENT_IMAGE:
                return new SentImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_message_img, parent, false));
            case MessageTypes.RECEIVED_TEXT:
                return new ReceivedTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_message_text, parent, false));
            case MessageTypes.RECEIVED_IMAGE:
                return new ReceivedImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_message_img, parent, false));
            case MessageTypes.SENT_VIDEO:
                return new SentVideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_message_video, parent, false));
            case MessageTypes.RECEIVED_VIDEO:
                return new ReceivedVideoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_message_video, parent, false));
            case MessageTypes.SENT_AUDIO:
                return new SentAudioViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_audio, parent, false));
            case MessageTypes.RECEIVED_AUDIO:
                return new ReceivedAudioViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_audio, parent, false));
            case MessageTypes.SENT_VOICE_MESSAGE:
                return new SentVoiceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_voice_message, parent, false));
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                return new ReceivedVoiceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_message_voice, parent, false));
            case MessageTypes.SENT_CONTACT:
                return new SentContactViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_contact, parent, false));
            case MessageTypes.RECEIVED_CONTACT:
                return new ReceivedContactViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_contact, parent, false));
            case MessageTypes.SENT_FILE:
                return new SentFileViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_file, parent, false));
            case MessageTypes.RECEIVED_FILE:
                return new ReceivedFileViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_file, parent, false));
            // Day rows are a separate view type from the sticky headers drawn by the decoration,
            // though both inflate row_day.
            case MessageTypes.DAY_ROW:
                return new DayViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_day, parent, false));
            case MessageTypes.SENT_LOCATION:
                return new SentLocationViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_location, parent, false));
            case MessageTypes.RECEIVED_LOCATION:
                return new ReceivedLocationViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_location, parent, false));
            case MessageTypes.SENT_DELETED_MESSAGE:
                return new DeletedSentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_sent_deleted_message, parent, false));
            case MessageTypes.RECEIVED_DELETED_MESSAGE:
                return new DeletedReceivedViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_received_deleted_message, parent, false));
            case MessageTypes.GROUP_EVENT:
                return new GroupEventViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_group_event, parent, false));
            // Any type not matched above still gets a holder, so this method never returns null
            // for an unexpected type.
            default:
                return new UnsupportedViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_not_supported, parent, false));
        }
    }

    /**
     * Listeners are set again on every bind because a recycled holder may now show another
     * message. The click listener captures this bind's message, while the long press reads
     * getAdapterPosition at press time so it follows moves in the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        final Message message = messages.get(position);
        // Consumes every long press on the row. onMessageLongPress then decides whether a
        // selection starts.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onMessageLongPress(v, holder.getAdapterPosition());
                return true;
            }
        });
        // A plain tap on the row only toggles selection. Actions such as playing or opening media
        // are set on the holders' own child views.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If action mode isn't started, do nothing
                if(!isSelectionMode()) return;
                if(selectedMessages.contains(message)){
                    deselectMessage(v, message);
                }
                else selectMessage(v, message);
            }
        });
        // If the message the view is about to bind is currently selected, restore its selection state
        if(MessageListChecks.isSelectedInList(message, selectedMessages)) setSelectedBackground(holder.itemView, true);
        else setSelectedBackground(holder.itemView, false);

        // Each case casts to the holder that inflateViewHolder created for the same type, so the
        // two switches must stay in step or the cast throws ClassCastException.
        switch (type) {
            case MessageTypes.GROUP_EVENT:
                ((GroupEventViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_TEXT:
                ((SentTextViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_MONEY:
                ((SentTextViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_MONEY:
                ((ReceivedTextViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_TEXT:
                ((ReceivedTextViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_CONTACT:
                ((SentContactViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_CONTACT:
                ((ReceivedContactViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_IMAGE:
                ((SentImageViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_IMAGE:
                ((ReceivedImageViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_VIDEO:
                ((SentVideoViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_VIDEO:
                ((ReceivedVideoViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_AUDIO:
                ((SentAudioViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_AUDIO:
                ((ReceivedAudioViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_VOICE_MESSAGE:
                ((SentVoiceViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_VOICE_MESSAGE:
                ((ReceivedVoiceViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_FILE:
                ((SentFileViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_FILE:
                ((ReceivedFileViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_LOCATION:
                ((SentLocationViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_LOCATION:
                ((ReceivedLocationViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.SENT_DELETED_MESSAGE:
                ((DeletedSentViewHolder) holder).bindMessage(message);
                break;
            case MessageTypes.RECEIVED_DELETED_MESSAGE:
                ((DeletedReceivedViewHolder) holder).bindMessage(message);
                break;
            // Day rows have no message fields to bind, so nothing is set for them here.
            case MessageTypes.DAY_ROW:
                break;
            // This cast matches the UnsupportedViewHolder created by the default branch of
            // inflateViewHolder.
            default:
                ((UnsupportedViewHolder) holder).bindMessage(message);
                break;
        }
    }

    /**
     * Empties the selection and redraws every row so that selected backgrounds are removed.
     * selectionHasOwn is left as it was, unlike resetSelection.
     */
    public void clearSelection() {
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    // Sets selection back to initial state
    public void resetSelection() {
        selectedMessages.clear();
        selectionHasOwn = false;
    }

    /**
     * Compares the newest message with the timestamp of the latest header, not with the message
     * just before it. For example, with the last header on day A at position 3, a new message at
     * position 9 on day B becomes a header at 9, and lastHeaderPosition becomes 9; another day-A
     * message adds nothing. The collection must hold at least one message, because position size
     * minus one is read. The timestamp must parse as a long.
     */
    public void updateLastDateHeader(){
        int lastMessagePosition = messages.size() - 1;
        long currentTime = Long.parseLong(messages.get(lastMessagePosition).getTimestamp());
        // If the date headers list is empty, just add the time of last message
        if(dateHeaders.isEmpty()) {
            dateHeaders.put(lastMessagePosition, currentTime);
            lastHeaderPosition = lastMessagePosition;
        }
        else {
            long lastHeaderTime = dateHeaders.get(lastHeaderPosition);
            if(!DateFormatter.isSameDay(lastHeaderTime, currentTime)){
                dateHeaders.put(lastMessagePosition, currentTime);
                lastHeaderPosition = lastMessagePosition;
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter the selection without
     * refreshing the action bar or the row backgrounds.
     */
    public List<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Returns the live map that the audio and voice holders read when binding and that
     * applyVoiceSeek writes to.
     */
    public HashMap<String, TransferState> getTransferStates(){
        return transferStates;
    }

    /**
     * Returns the live map. Values written to it appear only when the affected rows are bound
     * again.
     */
    public HashMap<String, Integer> getProgressById() {
        return progressById;
    }

    /**
     * Gives the stored playback position for the message id, or -1 when no state is saved. The
     * value is passed to playVoiceMessage as the starting point.
     */
    private int getSavedProgress(String fileKey) {
        return transferStates.containsKey(fileKey) ? transferStates.get(fileKey)
                .getProgress() : -1;
    }

    /**
     * Names the author of a quoted message. It gives the localized "you" string for the current
     * user, a group member's display name in groups, or the chat partner's name otherwise. In a
     * group, a sender that UserLists.findOrFetchUser cannot find yields an empty string.
     */
    private String getSenderName(Message message) {
        String messageSender = message.getFromId();
        // Check if the message is from the current user
        boolean fromMe = messageSender.equals(FirebaseUsers.currentUid());
        if (fromMe) return context.getResources()
                .getString(R.string.you);
        if(isGroup && groupMembers != null) {
            User user = UserLists.findOrFetchUser(messageSender, groupMembers);
            return user != null ? getUserDisplayName(user) : "";
        }
        else {
           return chatUser.getUserName();
        }
    }

    /**
     * Falls back to the phone number when the username is null or empty.
     */
    private String getUserDisplayName(User user){
        String name = user.getUserName();
        return name != null && !name.equals("") ? name : user.getPhone();
    }

    // Shows the download view, the progress or the play button according to the upload state
    private void applyMediaStateWithButton(View downloadView, FrameLayout uploadProgress,
                                           ImageButton playButton, int state) {
        // State 1 shows only the progress view, state 2 only the play button, and states 3 and 4
        // only the download view. Any other value changes nothing, so a recycled row keeps the
        // visibility left by its previous bind.
        switch (state) {
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                downloadView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                downloadView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                downloadView.setVisibility(View.VISIBLE);
                uploadProgress.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
        }
    }

    // Shows the progress or the retry view according to the upload state
    private void applyMediaState(FrameLayout uploadProgress, View retryButton, int state) {
        // State 2 hides both views, leaving the media itself as the row's content, and states 3
        // and 4 show the retry view. Other values leave both views as they were.
        switch (state) {
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                uploadProgress.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Works like applyMediaState but also drives a placeholder, which is visible only in state 2.
     * In the other states it is INVISIBLE rather than GONE, so it keeps its space and the row's
     * layout does not shift between states. Callers pass the play button or the file icon as the
     * placeholder.
     */
    private void applyMediaStateWithPlaceholder(  FrameLayout uploadProgress, View retryButton,
                                                  View placeholder, int state) {
        switch (state) {
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                placeholder.setVisibility(View.INVISIBLE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                uploadProgress.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // Sets a message as selected
    private void selectMessage(View view, Message message) {
        // Group events cannot be selected
        if(message.getType() == MessageTypes.GROUP_EVENT) return;
        // selectionHasOwn becomes true for a media message sent by the current user, or for
        // another user's media message whose upload state is 2. The flag is only raised here, and
        // deselectMessage lowers it.
        if(message.hasMedia()){
            if(message.getFromId()
                    .equals(FirebaseUsers.currentUid())){
                selectionHasOwn = true;
            }
            else {
                if(message.getUploadStat() == 2)
                    selectionHasOwn = true;
            }
        }
        // The message is added before the count and menu items are refreshed, so both reflect the
        // new list. enterActionMode is called on every selection, not only the first.
        selectedMessages.add(message);
        chatActivity.enterActionMode();
        setSelectedBackground(view, true);
        chatActivity.setSelectedCount(selectedMessages.size());
        updateSelectionActions();
    }


    // Whether the selection has a media message of the own user or one already downloaded
    public boolean hasOwnSelection(){
        return selectionHasOwn;
    }

    // Sets a message as deselected
    private void deselectMessage(View view, Message message) {
        // The flag is cleared whenever a media message is removed, whatever else stays selected.
        if(message.hasMedia()) selectionHasOwn = false;
        setSelectedBackground(view, false);
        selectedMessages.remove(message);
        chatActivity.setSelectedCount(selectedMessages.size());
        // Removing the last selected message leaves action mode. Otherwise the menu items are
        // recalculated for the remaining selection.
        if(selectedMessages.isEmpty()) {
            chatActivity.exitActionMode();
        }
        else updateSelectionActions();
    }

    // It is called on whenever a view is bound to a ViewHolder
    private void refreshSelectionState(View view, Message message) {
        // Called at the end of both base bindMessage methods, so the background that
        // onBindViewHolder set is set again here using List.contains, which compares with
        // Message.equals.
        if(selectedMessages.contains(message)) setSelectedBackground(view, true);
        else setSelectedBackground(view, false);
    }

    // Loads the sender's profile thumbnail into the given view
    private void loadSenderThumb(String fromId, ImageView imageView) {
        // In a group, the member's thumbnail is used, and the method returns even when none is
        // found, so the chat partner's thumbnail never appears on group rows. Thumbnails are
        // converted to bytes with ImageUtils.toBytes and loaded by Glide, center-cropped.
        if (isGroup && groupMembers != null) {
            User user = UserLists.findOrFetchUser(fromId, groupMembers);
            if (user != null && user.getThumbImg() != null) Glide.with(context)
                    .load(ImageUtils.toBytes(user.getThumbImg()))
                    .centerCrop()
                    .into(imageView);
            return;
        }
        if (chatUser.getThumbImg() != null) Glide.with(context)
                .load(ImageUtils.toBytes(chatUser.getThumbImg()))
                .centerCrop()
                .into(imageView);
    }

    /**
     * The action mode flag lives in ChatActivity's actionMode field, so the adapter and the
     * activity read the same state.
     */
    private boolean isSelectionMode() {
        return chatActivity.actionMode;
    }

    private void onMessageLongPress(View view, int position) {
        // -1 while the list is being updated: no message is under the press then.
        if (position == RecyclerView.NO_POSITION) return;
        // Group events cannot be selected
        if(messages.get(position).getType() == MessageTypes.GROUP_EVENT) return;
        // A long press only starts a selection when action mode is off. During action mode it
        // leaves the selection unchanged and only refreshes the menu items.
        if (!isSelectionMode()) selectMessage(view, messages.get(position));
        chatActivity.cancelHighlightAnimation();
        updateSelectionActions();
    }

    // Applies the current seek or reset seek progress
    private void applyVoiceSeek(SeekBar seekbar, int progress, Message message, TextView durationTextView) {
        // The seekbar's max starts at the default 100 and is switched to the media length in
        // milliseconds on the first user seek, whose 0 to 100 value is scaled to milliseconds.
        // Later seeks then report milliseconds directly.
        String durationText = MediaUtils.formatDuration(progress);

        // On the first seek the seekbar still has its default max of 100, switch it to the media duration
        if (seekbar.getMax() == 100) {
            // The length is read from the file at the message's local path. A result of 0 stops
            // the method before the max changes, so the next user seek tries the conversion again.
            int durationMillis = (int) MediaUtils.extractDurationMillis(
                    context, message.getLocalPath());
            if (durationMillis == 0) return;
            // Convert from 100 max seek to milliseconds max
            seekbar.setMax(durationMillis);
            // The division runs first, in integers. For a 65,432 ms file and progress 40, 65,432 /
            // 100 gives 654, and times 40 gives 26,160 ms.
            int seekPosition = durationMillis / 100 * progress;
            progress = seekPosition;
            durationText = MediaUtils.formatDuration(progress);
            seekbar.setProgress(progress);
            // The position is stored so that a later bind restores the seekbar and a play tap
            // resumes from it through getSavedProgress. Only this first, converting seek writes
            // the map here.
            TransferState transferState = transferStates.get(message.getMessageId());
            if (transferState == null) {
                transferStates.put(message.getMessageId(),
                        new TransferState(false, durationText, seekPosition));
            } else {
                transferState.setProgress(seekPosition);
            }
        }
        durationTextView.setText(durationText);
        // The position is passed on in milliseconds.
        chatActivity.seekAudio(message.getMessageId(), progress);
    }

    /**
     * Color 0 is fully transparent, so deselecting clears the highlight instead of painting
     * another color.
     */
    private void setSelectedBackground(View view, boolean selected) {
        int lightGreen = context.getResources()
                .getColor(R.color.item_selected_background_color);
        if (selected) {
            view.setBackgroundColor(lightGreen);
        } else {
            view.setBackgroundColor(0);
        }
    }

    /**
     * The icon goes on the left of the text with its intrinsic bounds. The else branch clears it
     * so a recycled quote view keeps no icon from an earlier message.
     */
    private void setTypeIcon(Message message, TextView textView){
        // Text messages get no icon. A value of -1 means the
        // type has no icon. mutate() stops the grey tint from changing the shared drawable used
        // elsewhere.
        if(!message.isTextType() && MessageText.typeIconRes(message.getType()) != -1){
            Drawable drawable = context.getResources().getDrawable(MessageText.typeIconRes(message.getType()));
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.grey), PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    null, null, null);
        }
        else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    // Determines if the single selected message can be forwarded
    private boolean canForwardSelection() {
        // Decides the reply item in updateSelectionActions. It returns true only for exactly one
        // selected message that is not a non-forwardable type and is not a system message with
        // message state 0. In a group it also needs chatActivity.canPostToGroup().
        if (selectedMessages.size() != 1) {
            return false;
        }
        Message message = selectedMessages.get(0);

        if(MessageTypes.isNonForwardable(message.getType())) {
            return false;
        }
        if (message.isFromSystem() && message.getMessageStat() == 0) {
            return false;
        }
        return !isGroup || chatActivity.canPostToGroup();
    }

    // Updates actionbar action buttons based on the currently selected message
    private void updateSelectionActions() {
        // If any selected message is not text, the share, copy, forward and reply items are all
        // hidden. Otherwise each item is decided on its own: copy by MessageListChecks.allFlagged,
        // forward by allSentWithoutMedia, share by singleVoice, and reply by canForwardSelection.
        if(MessageListChecks.anyNonText(selectedMessages)){
            chatActivity.hideShareMenuItem();
            chatActivity.hideCopyMenuItem();
            chatActivity.hideForwardMenuItem();
            chatActivity.hideReplyMenuItem();
        }
        else {
            if(MessageListChecks.allFlagged(selectedMessages)){
                chatActivity.showCopyMenuItem();
            }
            else chatActivity.hideCopyMenuItem();
            if(MessageListChecks.allSentWithoutMedia(selectedMessages)) chatActivity.showForwardMenuItem();
            else chatActivity.hideForwardMenuItem();
            if(MessageListChecks.singleVoice(selectedMessages)) chatActivity.showShareMenuItem();
            else chatActivity.hideShareMenuItem();
            if(canForwardSelection()) chatActivity.showReplyMenuItem();
            else chatActivity.hideReplyMenuItem();
        }
    }

    // Passes a request to open a media message on to the download listener
    private void requestMediaDownload(String mediaPath, User user, String messageId,
                                      View previewImageView, int position) {
        // Passes the view to use for the transition along with the message id, which the image
        // holders also set as that view's transition name.
        downloadListener.onMediaClick(mediaPath, user, messageId, previewImageView, position);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Used as a listener, the adapter only stops the highlight animation and consumes the press;
     * it selects nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        chatActivity.cancelHighlightAnimation();
        return true;
    }

    /**
     * Receives a request to show media: the local path, the chat user, the message id, the view to
     * animate from and the adapter position at tap time.
     */
    public interface DownloadListener {
        void onMediaClick(String mediaPath, User user, String messageId, View previewImageView,
                                 int position);
    }

    /**
     * Binds only the shared received fields: time, group sender, quote and selection background.
     */
    class UnsupportedViewHolder extends ReceivedMessageViewHolder {
        public UnsupportedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shows only the layout's fixed content plus the shared received fields.
     */
    class DeletedReceivedViewHolder extends ReceivedMessageViewHolder {
        public DeletedReceivedViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Extends the plain ViewHolder, so it has no status icon, quote or refreshSelectionState. Its
     * selected background comes only from onBindViewHolder.
     */
    class DeletedSentViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        public DeletedSentViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
        public void bindMessage(Message message) {
            timeText.setText(message.getFormattedTime());
        }
    }

    // Row showing a day
    public class DayViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        public DayViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }

    /**
     * Not derived from a message base holder, so the row shows only the event text.
     * GroupEvent.extractString builds that text from the content and the group's current members,
     * so chatUser must be a group.
     */
    class GroupEventViewHolder extends RecyclerView.ViewHolder {
        private TextView eventText;
        public GroupEventViewHolder(View itemView) {
            super(itemView);
            eventText = (TextView) itemView.findViewById(R.id.tv_group_event);
        }
        public void bindMessage(Message message){
            eventText.setText(GroupEvent.extractString(message.getContent(), chatUser.getGroup().getUsers()));
        }
    }

    /**
     * Received music row. Playback state comes from transferStates, the wave view replaces the
     * headset icon while playing, and the retry button downloads again.
     */
    public class ReceivedAudioViewHolder extends ReceivedMessageViewHolder {
        private ProgressWithCancelView progressView;
        private ImageButton retryButton;
        public ImageView playButton;
        public TextView durationText;
        public SeekBar seekBar;
        private TextView sizeText;
        public ImageView headsetIcon;
        public MusicWave waveView;
        public ReceivedAudioViewHolder(View itemView) {
            super(itemView);
            waveView = (MusicWave) itemView.findViewById(R.id.wave_view);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = (ImageButton) itemView.findViewById(R.id.btn_retry);
            playButton = (ImageView) itemView.findViewById(R.id.voice_play_btn);
            seekBar = (SeekBar) itemView.findViewById(R.id.voice_seekbar);
            sizeText = (TextView) itemView.findViewById(R.id.tv_audio_size);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            headsetIcon = (ImageView) itemView.findViewById(R.id.img_headset);
        }
        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // Reset the seekbar, will receive callback
            seekBar.setProgress(0);
            // The progress reset and the default icon clear what this recycled holder showed for
            // its previous message, before any saved state is applied below.
            playButton.setImageResource(MessageListChecks.playPauseIconRes(false));
            // The play button is the placeholder here, so it is visible only in state 2.
            applyMediaStateWithPlaceholder(progressView, retryButton, playButton, message.getUploadStat());
            // The size label stays visible until the file reaches state 2.
            if (message.getUploadStat() != 2) {
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(message.getMetadata());
            }
            else sizeText.setVisibility(View.GONE);

            // Restore the saved playback state of this message
            if(transferStates.containsKey(message.getMessageId())) {
                TransferState transferState = transferStates.get(message.getMessageId());
                if(transferState.getDuration() != null) durationText.setText(transferState.getDuration());
                if(transferState.getProgress() != -1) seekBar.setProgress(transferState.getProgress());
                if(transferState.getMax() != -1) {
                    int max = transferState.getMax();
                    seekBar.setMax(max);
                }
                // If the transferState is playing the voice message, set the headset icon to gone and set wave view to be visible
                if(transferState.isPlaying()) {
                    headsetIcon.setVisibility(View.GONE);
                    waveView.setVisibility(View.VISIBLE);
                }
                else {
                    headsetIcon.setVisibility(View.VISIBLE);
                    waveView.setVisibility(View.GONE);
                }
                playButton.setImageResource(MessageListChecks.playPauseIconRes(transferState.isPlaying()));
            }
            else {
                // Use the default duration text
                durationText.setText(message.getMediaDuration());
                headsetIcon.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.GONE);
            }
            // Stored progress is applied only in state 1, the one state where
            // applyMediaStateWithPlaceholder shows the progress view.
            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }
            // Outside action mode, playback starts from the saved position, or -1, at the holder's
            // adapter position at tap time.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        int savedProgress = getSavedProgress(message.getMessageId());
                        chatActivity.playVoiceMessage(message.getMessageId(), message.getLocalPath(),
                                getAdapterPosition(), savedProgress);
                    }
                }
            });

            // Only changes made by the user (b is true) seek. The setProgress calls made during
            // binding and playback updates are ignored.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) applyVoiceSeek(seekBar, i, message, durationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Set up progress click
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling goes straight to the activity, with no action mode check.
                    chatActivity.cancelTransfer(message);
                }
            });

            // Set up download click
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying a received audio message downloads it again rather than resending
                    // it.
                    chatActivity.redownloadMessage(message);
                }
            });
        }
    }

    /**
     * Received contact row with three tap targets: details, messaging the contact, and dialing.
     * While action mode is on, each target toggles selection instead.
     */
    public class ReceivedContactViewHolder extends ReceivedMessageViewHolder {
        private RelativeLayout contactContainer;
        private TextView nameText;
        private Button messageButton, addButton;
        public ReceivedContactViewHolder(View itemView) {
            super(itemView);
            contactContainer = (RelativeLayout) itemView.findViewById(R.id.relative_contact_info);
            nameText = (TextView) itemView.findViewById(R.id.tv_contact_name);
            messageButton = (Button) itemView.findViewById(R.id.btn_message_contact);
            addButton = (Button) itemView.findViewById(R.id.btn_add_contact);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            nameText.setText(message.getContent());
            contactContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        Intent intent = new Intent(context, ContactDetailsActivity.class);
                        // Send the message id so that the contact details can be resolved
                        intent.putExtra("messageId", message.getMessageId());
                        // Send the chat ID
                        intent.putExtra("extra-chat-id", message.getChatId());
                        context.startActivity(intent);
                    }
                }
            });

            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        chatActivity.openSharedContact(message.getContact());
                    }
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        // Dials the value of the contact's first member, so the shared contact
                        // must hold at least one member.
                        Intent intent = ShareIntents.dialIntent(message.getContact().getMembers().get(0).getValue());
                        context.startActivity(intent);
                    }
                }
            });
            // The inner views take their own touches, so each forwards long presses to the row's
            // handler. It passes itemView so the whole row gets the selected background.
            contactContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
            addButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
            messageButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    // In received file rows the retry button starts the download
    public class ReceivedFileViewHolder extends ReceivedMessageViewHolder {
        private ImageView fileIcon;
        private TextView nameText, extensionText, sizeText;
        private ImageButton retryButton;
        private ProgressWithCancelView progressView;
        private LinearLayout rootLayout;
        public ReceivedFileViewHolder(View itemView) {
            super(itemView);
            fileIcon = (ImageView) itemView.findViewById(R.id.file_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_file_name);
            extensionText = (TextView) itemView.findViewById(R.id.tv_file_extension);
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size);
            retryButton = (ImageButton) itemView.findViewById(R.id.btn_retry);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.file_root_container);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // The metadata serves as both the file name and the source of the extension, which is
            // shown upper-cased.
            String extension = MediaUtils.fileExtension(message.getMetadata())
                    .toUpperCase();
            extensionText.setText(extension);
            nameText.setText(message.getMetadata());
            sizeText.setText(message.getFileSize());

            // The file icon is the placeholder, so it shows only in state 2.
            applyMediaStateWithPlaceholder(progressView, retryButton, fileIcon, message.getUploadStat());

            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }

            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelTransfer(message);
                }
            });
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else selectMessage(itemView, message);
                    } else {
                        // Outside action mode, a received file opens only in state 2; taps in
                        // other states are ignored.
                        if (message.getUploadStat() != 2) return;
                        chatActivity.openLocalFile(message);
                    }
                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.redownloadMessage(message);
                }
            });
        }
    }

    public class ReceivedImageViewHolder extends ReceivedMessageViewHolder {
        // File view objects
        ImageView imageView;
        LinearLayout downloadLayout;
        TextView sizeText;
        private ProgressWithCancelView progressView;
        public ReceivedImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_msg);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_img_download);
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size_img_download);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            sizeText.setText(message.getMetadata());
            // Thumbnail bytes are shown when there is no local path or the file no longer exists.
            // The full image is loaded only from an existing file.
            if(message.getLocalPath() == null){
                byte[] thumb = ImageUtils.toBytes(message.getThumb());

                try {
                    Glide.with(context)
                            .load(thumb)
                            .centerCrop()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (!new File(message.getLocalPath()).exists()) {
                byte[] thumb = ImageUtils.toBytes(message.getThumb());
                try {
                    Glide.with(context)
                            .load(thumb)
                            .centerCrop()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                try
                {
                    Glide.with(context)
                            .load(Uri.fromFile(new File(message.getLocalPath())))
                            .into(imageView);}
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The transition name is the message id and is set only when the full image is
                // shown. The view handed to the download listener can then take part in a shared
                // element transition.
                ViewCompat.setTransitionName(imageView, message.getMessageId());
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        // Outside action mode, the image opens only in state 2.
                        if (message.getUploadStat() == 2) {
                            requestMediaDownload(message.getLocalPath(), chatUser, message.getMessageId(),
                                    imageView, getAdapterPosition());
                        }
                    }
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
            downloadLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });

            // The download layout serves as the retry view, so it shows in states 3 and 4.
            applyMediaState(progressView, downloadLayout, message.getUploadStat());
            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                }
            }

            // While action mode is on, the progress view toggles selection; otherwise it cancels
            // the transfer.
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        chatActivity.cancelTransfer(message);
                    }
                }
            });
            // Outside action mode, tapping the download layout downloads the message again.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        chatActivity.redownloadMessage(message);
                    }
                }
            });
        }
    }

    /**
     * The map is created once per holder and prepared asynchronously. bindMessage only records the
     * position, and the marker is drawn by whichever of setPosition or onMapReady runs second, so
     * the order of the two calls does not matter.
     */
    public class ReceivedLocationViewHolder extends ReceivedMessageViewHolder
            implements  OnMapReadyCallback{
        private MapView mapView;
        private GoogleMap map;
        private TextView nameText, addressText;
        private LatLng position;

        public ReceivedLocationViewHolder(View itemView) {
            super(itemView);
            mapView = (MapView) itemView.findViewById(R.id.map_view);
            nameText = (TextView) itemView.findViewById(R.id.place_name);
            addressText = (TextView) itemView.findViewById(R.id.place_address);
            // MapView.onCreate must run before getMapAsync. Passing null means there is no saved
            // state to restore.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            // Initializes the maps library with the adapter's context before the map's settings
            // are used.
            MapsInitializer.initialize(context);
            googleMap.getUiSettings()
                    .setMapToolbarEnabled(false);
            // If the position was set before the map was ready, show it now
            if (position != null) showMarkerAtPosition();
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            LatLng latLng = message.getLocation()
                    .toLatLng();
            addressText.setText(message.getLocation()
                    .getAddress());
            // The place name is hidden when it contains a digit, leaving only the address.
            if (!MediaUtils.containsDigit(message.getLocation()
                    .getName())) {
                nameText.setText(message.getLocation()
                        .getName());
                nameText.setVisibility(View.VISIBLE);
            }
            else nameText.setVisibility(View.GONE);
            setPosition(latLng);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        Intent mapIntent = ShareIntents.mapIntent(
                                message.getLocation());
                        // Check if we have an app to handle this intent
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            // resolveActivity returns null when no installed app handles the
                            // intent, and startActivity would then throw
                            // ActivityNotFoundException, so the tap does nothing instead.
                            context.startActivity(mapIntent);
                        }
                    }
                }
            });
        }

        /**
         * Records the position even before the map is ready, so onMapReady can draw it later.
         */
        public void setPosition(LatLng latLng) {
            position = latLng;
            // Otherwise the marker is shown once the map is ready
            if (map != null) showMarkerAtPosition();
        }

        /**
         * Clears any marker from the message this recycled holder showed before, then adds the new
         * one and moves the camera there at zoom level 17 without animation.
         */
        protected void showMarkerAtPosition() {
            map.clear();
            map.addMarker(new MarkerOptions().position(position));
            // Center the camera on the position
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17.0F);
            map.moveCamera(cameraUpdate);
        }
    }

    /**
     * Serves both plain received text and RECEIVED_MONEY rows. On the money layout, the amount,
     * the symbol, the label and the visible button all come from the message's content string.
     */
    public class ReceivedTextViewHolder extends ReceivedMessageViewHolder {
        EmojiconTextView messageText;
        EmojiconTextView moneyMessageText;
        public MoneyTextView amountText;
        public CircleImageView moneyIcon;
        public ImageButton requestButton;
        public ImageButton sendButton;

        public ReceivedTextViewHolder(View itemView) {
            super(itemView);
            amountText = (MoneyTextView) itemView.findViewById(R.id.totalPrice);
            messageText = (EmojiconTextView) itemView.findViewById(R.id.tv_message_content);
            moneyIcon = (CircleImageView) itemView.findViewById(R.id.money_circle_img);
            requestButton = (ImageButton) itemView.findViewById(R.id.totalPricec);
            sendButton = (ImageButton) itemView.findViewById(R.id.totalPricecV);
            moneyMessageText = (EmojiconTextView) itemView.findViewById(R.id.tv_message_contentmoney);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // Type 21 content is parsed as text. The amount is what remains after removing the
            // known phrases, currency codes and all spaces, and then the first number in what
            // remains. For example, "Argent Envoyé 25 USD TX12" leaves "25".
            if(message.getType() == MessageTypes.RECEIVED_MONEY){
                // Logs the content and tag at error level on every bind of a money row.
                Log.e("MessagingAdp",message.getContent()+" "+message.getTag());

                // strippedContent is used only in the log line below. The amount is computed
                // separately from the full content.
                String strippedContent=message.getContent().replaceAll("Cotisation pour Likelemba","");
                Log.e("MessagingAdp22", strippedContent);
                String amountValue=message.getContent().replaceAll("Cotisation pour Likelemba","");
                amountValue=amountValue.replaceAll("Retirer pour Likelemba","");
                // The phrases are removed before the spaces, because multi-word phrases no longer
                // match once spaces are gone. The last phrase is therefore matched in its
                // space-free form.
                amountValue=amountValue.replace("Cotisation pour Likelemba","");
                amountValue=amountValue.replace("Cotisation Likelemba Envoyé","");
                amountValue=amountValue.replace("Quick-moi","");
                amountValue=amountValue.replace("Envoyé","");
                amountValue=amountValue.replace("Argent","");
                amountValue=amountValue.replace("En Attente","");
                amountValue=amountValue.replace("USD","");amountValue=amountValue.replace("CDF","");
                amountValue=amountValue.replace(" ","");
                amountValue=amountValue.replace("MacotisationLikelemba","");
                // The amount is the first number left, so other text such as a transaction id is dropped.
                amountValue=amountValue.replaceAll("^[^0-9]*([0-9.]+).*$","$1");

                // The currency symbol comes from AppUtils.last4Chars of the full content. USD then
                // becomes $ and CDF becomes Fc.
                String ssymbol= AppUtils.last4Chars(message.getContent());
                ssymbol=ssymbol.replace("USD","$");
                ssymbol=ssymbol.replace("CDF","Fc");
                Log.e("MessagingAdp",amountValue+" and "+ssymbol);
                amountText.setSymbol(ssymbol);
                // When no digits are left, the regex does not match and leaves the text unchanged.
                // Float.parseFloat then throws NumberFormatException, so a money message must
                // carry a number.
                amountText.setAmount(Float.parseFloat(amountValue));

                // The label keeps the content's wording but drops codes, Argent and every digit,
                // and swaps Envoyé for the vousavezrec string. For example, "Argent Envoyé 25 USD"
                // becomes a space, that string, and two spaces.
                String moneyLabel=message.getContent();
                moneyLabel=moneyLabel.replace("USD","");moneyLabel=moneyLabel.replace("CDF","");
                moneyLabel=moneyLabel.replace("Envoyé",(context.getResources()
                        .getString(R.string.vousavezrec)));
                moneyLabel=moneyLabel.replace("Argent","");
                moneyLabel=moneyLabel.replaceAll("[0-9]", "");

                moneyMessageText.setText(moneyLabel);

                // A fixed greeting is shown. The branch below blanks it for messages containing
                // Quick-moi.
                messageText.setText("Félicitation");

                // Quick-moi messages swap the request button for the send button and blank the
                // greeting; other money messages show the request button alone.
                if(message.getContent().contains("Quick-moi")){
                    requestButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    messageText.setText("");
                } else {
                    requestButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
                // Final copies let the click listener capture the symbol and amount computed
                // during this bind.
                final String currncy=ssymbol;
                final String amount=amountValue;
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Rece-MessagingAdapter","tag "+message.getContent());

                        String bmsisdn = UserSession.getMsisdn();
                        String comptepaiement = UserSession.getPaymentAccount();
                        // Undoes the symbol mapping from above, so $ gives USD and Fc gives CDF
                        // for the currency extra.
                        String currncytype=currncy.replace("$","USD");
                        final String  currencyCode=currncytype.replace("Fc","CDF");

                        // The payment screen receives the parsed amount, the currency code, the
                        // chat partner's name and phone, and the session's msisdn and payment
                        // account. The remaining extras are fixed values. It is started for a
                        // result with request code 1986, so the hosting Activity gets the outcome
                        // in onActivityResult.
                        Intent histoire = new Intent(context.getApplicationContext(), SendMoneyActivity.class);
                        histoire.putExtra("amountpay", amount);
                        histoire.putExtra("currency", currencyCode);
                        histoire.putExtra("bname", chatUser.getUserName());
                        histoire.putExtra("bmsisdn", chatUser.getPhone());
                        histoire.putExtra("amsisdn", bmsisdn);
                        histoire.putExtra("Comptepaiement",comptepaiement);
                        histoire.putExtra("comptebox","no");
                        histoire.putExtra("chatChild", "chatChild");
                        histoire.putExtra("userOrGroupId", "Transfert");
                        histoire.putExtra("Quickaction", "Transfert");
                        histoire.putExtra("trcomments_nbre", "Transfert");
                        histoire.putExtra("cardNumber", "No");

                        ((Activity)context).startActivityForResult(histoire,1986);

                    }
                });
                requestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Rece-MessagingAdapter","tag "+message.getContent());

                        UserSession.getMsisdn();
                        UserSession.getPaymentAccount();
                        currncy.replace("$","USD").replace("Fc","CDF");

                    }
                });

            }
            else {

                // For text other than type 21, the money_tag_req branch also changes the icon and
                // hides the request button.
                if(message.getTag() != null && message.getTag().equals("money_tag")){
                    // money_tag text is shown as it is, the same as untagged text, in this holder.
                    messageText.setText(message.getContent());
                }
                else if(message.getTag() != null && message.getTag().equals("money_tag_req")){
                    moneyIcon.setImageResource(R.drawable.icons8_demande_argent_60);
                    requestButton.setVisibility(View.GONE);
                    messageText.setText(message.getContent());
                }
                else messageText.setText(message.getContent());
            }
        }
    }

    // Base holder for received messages: time, group sender name and quoted message
    class ReceivedMessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * usernameText stays null unless the chat is a group when the holder is created;
         * bindMessage checks both conditions.
         */
        TextView timeText, usernameText;
        // Quoted item views
        private FrameLayout quotedFrame;
        private View quotedColor;
        private EmojiconTextView quotedName, quotedText;
        private ImageView quotedThumb;


        public ReceivedMessageViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            quotedFrame = (FrameLayout) itemView.findViewById(R.id.quoted_message_frame);
            quotedColor = itemView.findViewById(R.id.quoted_color);
            quotedName = (EmojiconTextView) itemView.findViewById(R.id.tv_quoted_name);
            quotedText = (EmojiconTextView) itemView.findViewById(R.id.tv_quoted_text);
            quotedThumb = (ImageView) itemView.findViewById(R.id.quoted_thumb);
            if(isGroup) usernameText = (TextView) itemView.findViewById(R.id.tv_username_group);
        }

        /**
         * Subclasses call this first, so the time, sender and quote are set before their own
         * fields, and the selection background is refreshed at the end.
         */
        public void bindMessage(Message message) {
            timeText.setText(message.getFormattedTime());
            // In group chats show the sender's name, or the sender's phone if the sender isn't a known member
            if (isGroup && usernameText != null) {
                usernameText.setVisibility(View.VISIBLE);
                // A found member with a null username leaves the label as it was. A sender not
                // found shows the message's phone.
                User user = UserLists.findOrFetchUser(message.getFromId(),
                        chatUser.getGroup().getUsers());
                if(user != null) {
                    String username = user.getUserName();
                    if (username != null) {
                        usernameText.setText(username);
                    }
                } else usernameText.setText(message.getFromPhone());
            }

            // Check for quoted message
            if (quotedFrame != null){
                // The quote frame is null in layouts without one, and then quotes are skipped.
                if (message.getQuotedMessage() == null) {
                    quotedFrame.setVisibility(View.GONE);
                }
                else {
                    // The stored quote is converted with RealmMessage.toMessage so the same
                    // helpers used for normal messages can name and describe it.
                    Message quotedMessage = RealmMessage.toMessage(message.getQuotedMessage());
                    quotedFrame.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.quoted_received_background_color));
                    quotedName.setTextColor(ContextCompat.getColor(context,
                            R.color.quoted_received_text_color));
                    quotedColor.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.quoted_received_quoted_color));
                    quotedFrame.setVisibility(View.VISIBLE);
                    quotedName.setText(getSenderName(quotedMessage));
                    quotedText.setText(MessageText.describe(quotedMessage, false));
                    setTypeIcon(quotedMessage, quotedText);

                    // A quote without a thumbnail hides the thumb view, so a recycled row shows no
                    // earlier image.
                    if(quotedMessage.getThumb() != null) {
                        quotedThumb.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(ImageUtils.toBytes(quotedMessage.getThumb()))
                                .centerCrop()
                                .into(quotedThumb);
                    } else quotedThumb.setVisibility(View.GONE);
                    quotedFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isSelectionMode()){
                                if(selectedMessages.contains(message)){
                                    deselectMessage(itemView, message);
                                }
                                else selectMessage(itemView, message);
                            }
                            else {
                                // Outside action mode, tapping the quote asks the activity to
                                // scroll to the quoted message.
                                chatActivity.scrollToMessage(message.getQuotedMessage());
                            }
                        }
                    });
                }
            }
            refreshSelectionState(itemView, message);
        }
    }

    /**
     * Received video row. The thumbnail source depends on whether the file is on disk, the play
     * button appears only in state 2, and the download layout fetches the file again.
     */
    public class ReceivedVideoViewHolder extends ReceivedMessageViewHolder {
        private ImageView thumbImage;
        private TextView sizeText, durationText;
        private ImageButton playButton;
        private LinearLayout downloadLayout, containerLayout;
        private ProgressWithCancelView progressView;

        public ReceivedVideoViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_img);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_video_download);
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size_video_download);
            playButton = (ImageButton) itemView.findViewById(R.id.btn_play_video);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.container);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
            durationText = (TextView) itemView.findViewById(R.id.tv_media_duration);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });

            playButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });

            downloadLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });

            durationText.setText(message.getMediaDuration());
            // The size label is set only when there is no local path. In the other two branches it
            // keeps whatever applyMediaStateWithButton and the layout give it.
            if (message.getLocalPath() == null) {
                byte[] thumb = ImageUtils.toBytes(message.getThumb());
                Glide.with(context)
                        .load(thumb)
                        .centerCrop()
                        .into(thumbImage);
                sizeText.setText(message.getMetadata());
            } else if (!FileUtils.fileExists(message.getLocalPath())) {
                byte[] thumb = ImageUtils.toBytes(message.getThumb());
                Glide.with(context)
                        .load(thumb)
                        .centerCrop()
                        .into(thumbImage);

            } else {
                // Once the file exists, the video's own frame thumbnail is used instead of the
                // message thumbnail.
                byte[] videoThumb = ImageUtils.toBytes(message.getVideoThumb());
                Glide.with(context)
                        .load(videoThumb)
                        .centerCrop()
                        .into(thumbImage);
            }
            // The download layout is visible in states 3 and 4, the progress view in state 1, and
            // the play button in state 2.
            applyMediaStateWithButton(downloadLayout, progressView, playButton, message.getUploadStat());

            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        // The container and the play button act alike: outside action mode, both
                        // open the video only in state 2.
                        if (message.getUploadStat() == 2) {
                            requestMediaDownload(message.getLocalPath(), chatUser, message.getMessageId(),
                                    thumbImage, getAdapterPosition());
                        }
                    }
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        if (message.getUploadStat() == 2) {
                            requestMediaDownload(message.getLocalPath(), chatUser, message.getMessageId(),
                                    thumbImage, getAdapterPosition());
                        }
                    }
                }
            });

            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelTransfer(message);
                }
            });

            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        chatActivity.redownloadMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Received voice row. It shows the sender's thumbnail, a seen or unseen mic icon, and the
     * saved playback state, and it seeks through applyVoiceSeek.
     */
    public class ReceivedVoiceViewHolder extends ReceivedMessageViewHolder {
        public ImageView playButton;
        public TextView durationText;
        public SeekBar seekBar;
        private CircleImageView circleImage;
        private ImageView statIcon;
        private ProgressWithCancelView progressView;
        private ImageButton retryButton;

        public ReceivedVoiceViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.voice_play_btn);
            seekBar = (SeekBar) itemView.findViewById(R.id.voice_seekbar);
            circleImage = (CircleImageView) itemView.findViewById(R.id.voice_circle_img);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            statIcon = itemView.findViewById(R.id.voice_message_stat);
            progressView = (ProgressWithCancelView) itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = (ImageButton) itemView.findViewById(R.id.btn_retry);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // Long presses are handled again here with the row itself as the view, just as
            // onBindViewHolder does.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(v, getAdapterPosition());
                    return true;
                }
            });
            // Reset the seekbar, will receive callback
            seekBar.setProgress(0);
            // Resets all play icon to default play icon
            playButton.setImageResource(MessageListChecks.playPauseIconRes(false));
            loadSenderThumb(message.getFromId(), circleImage);

            durationText.setText(message.getMediaDuration());
            applyMediaStateWithPlaceholder(progressView, retryButton, playButton, message.getUploadStat());
            // The mic icon reflects isVoiceMessageSeen and is updated on each bind.
            statIcon.setImageResource(MessageListChecks.micIconRes(message.isVoiceMessageSeen()));
            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }
            // Saved state overrides the duration, progress, max and icon set above. Without saved
            // state, the play icon returns to its default.
            if(transferStates.containsKey(message.getMessageId())){
                TransferState transferState = transferStates.get(message.getMessageId());
                if(transferState.getDuration() != null) durationText.setText(transferState.getDuration());
                if(transferState.getProgress() != -1) seekBar.setProgress(transferState.getProgress());
                if(transferState.getMax() != -1){
                    int max = transferState.getMax();
                    seekBar.setMax(max);
                }
                playButton.setImageResource(MessageListChecks.playPauseIconRes(transferState.isPlaying()));
            }
            else {
                playButton.setImageResource(MessageListChecks.playPauseIconRes(false));
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        // Playback resumes from the saved position, or -1 when none is stored.
                        chatActivity.playVoiceMessage(message.getMessageId(), message.getLocalPath(),
                                getAdapterPosition(), getSavedProgress(message.getMessageId()));
                    }
                }
            });


            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelTransfer(message);
                }
            });

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retrying a received voice message downloads it again.
                    chatActivity.redownloadMessage(message);
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if (b) applyVoiceSeek(seekBar, i, message, durationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }


    /**
     * Sent music row. It mirrors the received one but uses its own progress view id, does not
     * toggle the headset and wave views, and resends on retry.
     */
    public class SentAudioViewHolder extends SentMessageViewHolder {
        private ProgressWithCancelView progressView;
        private ImageButton retryButton;
        public ImageView playButton;
        public TextView durationText;
        public SeekBar seekBar;
        private TextView sizeText;
        public ImageView headsetIcon;
        public MusicWave waveView;
        public SentAudioViewHolder(View itemView) {
            super(itemView);
            waveView = (MusicWave) itemView.findViewById(R.id.wave_view);
            progressView = itemView.findViewById(R.id.progress_voice_message);
            retryButton = (ImageButton) itemView.findViewById(R.id.btn_retry);
            playButton = (ImageView) itemView.findViewById(R.id.voice_play_btn);
            seekBar = (SeekBar) itemView.findViewById(R.id.voice_seekbar);
            sizeText = (TextView) itemView.findViewById(R.id.tv_audio_size);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            headsetIcon = (ImageView) itemView.findViewById(R.id.img_headset);
        }
        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // Reset the seekbar, will receive callback
            seekBar.setProgress(0);
            playButton.setImageResource(MessageListChecks.playPauseIconRes(false));

            // The play button is visible only in state 2, and the progress view only in state 1.
            applyMediaStateWithPlaceholder(progressView, retryButton, playButton, message.getUploadStat());
            if (message.getUploadStat() != 2) {
                sizeText.setVisibility(View.VISIBLE);
                sizeText.setText(message.getMetadata());
            }
            else sizeText.setVisibility(View.GONE);

            // Restore the saved playback state of this message
            if(transferStates.containsKey(message.getMessageId())) {
                TransferState transferState = transferStates.get(message.getMessageId());
                if(transferState.getDuration() != null) durationText.setText(transferState.getDuration());
                if(transferState.getProgress() != -1) seekBar.setProgress(transferState.getProgress());
                if(transferState.getMax() != -1) {
                    int max = transferState.getMax();
                    seekBar.setMax(max);
                }
                playButton.setImageResource(MessageListChecks.playPauseIconRes(transferState.isPlaying()));
            }
            else {
                // Use the default duration text
                durationText.setText(message.getMediaDuration());
            }
            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        int savedProgress = getSavedProgress(message.getMessageId());
                        chatActivity.playVoiceMessage(message.getMessageId(), message.getLocalPath(),
                                getAdapterPosition(), savedProgress);
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) applyVoiceSeek(seekBar, i, message, durationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Set up progress click
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelTransfer(message);
                }
            });

            // Set up upload click
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry resends the upload instead of downloading.
                    chatActivity.resendMessage(message);
                }
            });
        }

    }

    /**
     * Sent contact row. It has no dial button; taps open details or the shared contact unless
     * action mode is on.
     */
    public class SentContactViewHolder extends SentMessageViewHolder {
        private RelativeLayout contactContainer;
        private TextView nameText;
        private Button messageButton;
        private FrameLayout containerLayout;

        public SentContactViewHolder(View itemView) {
            super(itemView);
            contactContainer = (RelativeLayout) itemView.findViewById(R.id.relative_contact_info);
            nameText = (TextView) itemView.findViewById(R.id.tv_contact_name);
            messageButton = (Button) itemView.findViewById(R.id.btn_message_contact);
            containerLayout = (FrameLayout) itemView.findViewById(R.id.container);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            nameText.setText(message.getContent());
            contactContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        Intent intent = new Intent(context, ContactDetailsActivity.class);
                        // Send the message id so that the contact details can be resolved
                        intent.putExtra("messageId", message.getMessageId());
                        // Send the chat ID
                        intent.putExtra("extra-chat-id", message.getChatId());
                        context.startActivity(intent);
                    }
                }
            });
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        chatActivity.openSharedContact(message.getContact());
                    }
                }
            });

            // Each inner view forwards long presses with itemView, so the row is selected as a
            // whole.
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
            contactContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
            messageButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    /**
     * Sent file row. It shows the same fields as the received one, but opens the file in any state
     * and resends on retry.
     */
    public class SentFileViewHolder extends SentMessageViewHolder {
        private TextView sizeText, nameText, extensionText;
        private ProgressWithCancelView progressView;
        private ImageButton retryButton;
        private ImageView fileIcon;
        private RelativeLayout rootLayout;
        public SentFileViewHolder(View itemView) {
            super(itemView);
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size);
            nameText = (TextView) itemView.findViewById(R.id.tv_file_name);
            extensionText = (TextView) itemView.findViewById(R.id.tv_file_extension);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = (ImageButton) itemView.findViewById(R.id.btn_retry);
            fileIcon = (ImageView) itemView.findViewById(R.id.file_icon);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.file_root_container);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            String extension = MediaUtils.fileExtension(message.getMetadata())
                    .toUpperCase();
            extensionText.setText(extension);
            nameText.setText(message.getMetadata());
            sizeText.setText(message.getFileSize());

            applyMediaStateWithPlaceholder(progressView, retryButton, fileIcon, message.getUploadStat());

            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }

            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelTransfer(message);
                }
            });
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else selectMessage(itemView, message);
                    } else {
                        // Unlike the received row, the file opens whatever its upload state.
                        chatActivity.openLocalFile(message);
                    }
                }
            });
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.resendMessage(message);
                }
            });
        }
    }

    /**
     * Sent image row. It shows the local file when present and the thumbnail otherwise, and the
     * download layout resends.
     */
    public class SentImageViewHolder extends SentMessageViewHolder {
        // File view objects
        ImageView imageView;
        ProgressWithCancelView progressView;
        LinearLayout downloadLayout;
        TextView sizeText;

        public SentImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_msg);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_img_download);
            // Size of the file
            sizeText = (TextView) itemView.findViewById(R.id.tv_file_size_img_download);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            sizeText.setText(message.getMetadata());
            // The thumbnail is used unless the local file exists, and the transition name is set
            // only on the full-image branch.
            if (!FileUtils.fileExists(message.getLocalPath())) {
                byte[] thumb = ImageUtils.toBytes(message.getThumb());
                try {
                    Glide.with(context)
                            .load(thumb)
                            .centerCrop()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                try {
                    Glide.with(context)
                            .load(message.getLocalPath())
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViewCompat.setTransitionName(imageView, message.getMessageId());
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                            // Unlike the received row, a tap asks to show the image whatever its
                            // upload state.
                            requestMediaDownload(message.getLocalPath(), chatUser, message.getMessageId(),
                                    imageView, getAdapterPosition());
                    }
                }
            });

            // The download layout serves as the retry view and is visible in states 3 and 4.
            applyMediaState(progressView, downloadLayout, message.getUploadStat());
            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                }
            }

            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        chatActivity.cancelTransfer(message);
                    }
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        // Outside action mode, tapping the download layout resends the message.
                        chatActivity.resendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Sent location row. It works the same way as ReceivedLocationViewHolder, with the marker
     * drawn by whichever of setPosition or onMapReady runs second.
     */
    public class SentLocationViewHolder extends SentMessageViewHolder
            implements OnMapReadyCallback {
        private MapView mapView;
        private GoogleMap map;
        private TextView nameText, addressText;
        private LatLng position;

        public SentLocationViewHolder(View itemView) {
            super(itemView);
            mapView = (MapView) itemView.findViewById(R.id.map_view);
            nameText = (TextView) itemView.findViewById(R.id.place_name);
            addressText = (TextView) itemView.findViewById(R.id.place_address);
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            MapsInitializer.initialize(context);
            googleMap.getUiSettings()
                    .setMapToolbarEnabled(false);
            // If the position was set before the map was ready, show it now
            if (position != null) showMarkerAtPosition();
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            LatLng latLng = message.getLocation()
                    .toLatLng();
            addressText.setText(message.getLocation()
                    .getAddress());
            // A name containing a digit is hidden, leaving only the address visible.
            if (!MediaUtils.containsDigit(message.getLocation()
                    .getName())) {
                nameText.setText(message.getLocation()
                        .getName());
                nameText.setVisibility(View.VISIBLE);
            }
            else nameText.setVisibility(View.GONE);
            setPosition(latLng);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        Intent mapIntent = ShareIntents.mapIntent(
                                message.getLocation());
                        // Check if we have an app to handle this intent
                        if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        }
                    }
                }
            });
        }

        public void setPosition(LatLng latLng) {
            position = latLng;
            // Otherwise the marker is shown once the map is ready
            if (map != null) showMarkerAtPosition();
        }

        /**
         * Clears the previous marker of this recycled holder before adding the new one at zoom
         * level 17.
         */
        protected void showMarkerAtPosition() {
            map.clear();
            map.addMarker(new MarkerOptions().position(position));
            // Center the camera on the position
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17.0F);
            map.moveCamera(cameraUpdate);
        }
    }



    /**
     * Serves both plain sent text and SENT_MONEY rows. For money, the amount and symbol are parsed
     * from the content as in ReceivedTextViewHolder.
     */
    public class SentTextViewHolder extends SentMessageViewHolder {
        public MoneyTextView amountText;
        EmojiconTextView messageText;
        EmojiconTextView moneyMessageText;
        public CircleImageView moneyIcon;
        public ImageButton requestButton;

        public SentTextViewHolder(View itemView) {
            super(itemView);
            amountText = (MoneyTextView) itemView.findViewById(R.id.totalPrice);
            messageText = (EmojiconTextView) itemView.findViewById(R.id.tv_message_content);
            moneyMessageText = (EmojiconTextView) itemView.findViewById(R.id.tv_message_contentmoney);
            moneyIcon = (CircleImageView) itemView.findViewById(R.id.money_circle_img);
            requestButton = (ImageButton) itemView.findViewById(R.id.totalPricec);

        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // Type 20 is parsed the same way as type 21: the amount is the first number that
            // remains after removing the phrases, codes and spaces.
            if(message.getType() == MessageTypes.SENT_MONEY){
                Log.e("MessagingAdp",message.getContent());

                String strippedContent=message.getContent().replaceAll("Cotisation pour Likelemba","");
                Log.e("MessagingAdp22", strippedContent);
                String amountValue=message.getContent().replaceAll("Cotisation pour Likelemba","");
                amountValue=amountValue.replaceAll("Retirer pour Likelemba","");
                amountValue=amountValue.replace("Cotisation pour Likelemba","");
                amountValue=amountValue.replace("Cotisation Likelemba Envoyé","");
                amountValue=amountValue.replace("Quick-moi","");
                amountValue=amountValue.replace("Envoyé","");
                amountValue=amountValue.replace("Argent","");
                amountValue=amountValue.replace("En Attente","");
                amountValue=amountValue.replace("USD","");amountValue=amountValue.replace("CDF","");
                amountValue=amountValue.replace(" ","");
                amountValue=amountValue.replace("MacotisationLikelemba","");
                // The amount is the first number left, so other text such as a transaction id is dropped.
                amountValue=amountValue.replaceAll("^[^0-9]*([0-9.]+).*$","$1");

                String ssymbol= AppUtils.last4Chars(message.getContent());
                ssymbol=ssymbol.replace("USD","$");
                ssymbol=ssymbol.replace("CDF","Fc");
                Log.e("MessagingAdp",amountValue+" and "+ssymbol);
                amountText.setSymbol(ssymbol);
                // Float.parseFloat throws NumberFormatException when no number is left after
                // stripping.
                amountText.setAmount(Float.parseFloat(amountValue));

                String moneyLabel=message.getContent();
                moneyLabel=moneyLabel.replace("USD","");moneyLabel=moneyLabel.replace("CDF","");
                // The sent label uses the vousavezenv string where the received one uses
                // vousavezrec. The digits are still removed afterwards.
                moneyLabel=moneyLabel.replace("Envoyé",(context.getResources()
                        .getString(R.string.vousavezenv)));
                moneyLabel=moneyLabel.replace("Argent","");
                moneyLabel=moneyLabel.replaceAll("[0-9]", "");

                moneyMessageText.setText(moneyLabel);

                // A fixed success string is shown, and it is blanked below when the content
                // contains Quick-moi.
                messageText.setText(context.getResources()
                        .getString(R.string.avsucc));


                if(message.getContent().contains("Quick-moi")){
                    messageText.setText("");
                }
                final String currncy=ssymbol;
                requestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Rece-MessagingAdapter","tag "+message.getContent());

                        UserSession.getMsisdn();
                        UserSession.getPaymentAccount();
                        currncy.replace("$","USD").replace("Fc","CDF");

                    }
                });

            }
            else {

                // Both tagged cases make the money icon visible. The request tag also switches it
                // to the request drawable.
                if(message.getTag() != null && message.getTag().equals("money_tag")){
                    moneyIcon.setVisibility(View.VISIBLE);
                    messageText.setText(message.getContent());
                }
                else if(message.getTag() != null && message.getTag().equals("money_tag_req")){
                    moneyIcon.setImageResource(R.drawable.icons8_demande_argent_60);
                    moneyIcon.setVisibility(View.VISIBLE);
                    messageText.setText(message.getContent());
                }
                else messageText.setText(message.getContent());
            }
        }
    }

    /**
     * Sent video row. It always shows the video thumbnail, shows the duration only in state 2, and
     * resends through its retry button.
     */
    public class SentVideoViewHolder extends SentMessageViewHolder {
        private ImageView thumbImage;
        private ImageButton playButton;
        private TextView durationText;
        private ProgressWithCancelView progressView;
        private Button retryButton;

        public SentVideoViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_img);
            playButton = (ImageButton) itemView.findViewById(R.id.btn_play_video);
            progressView = itemView.findViewById(R.id.progress_bar_cancel);
            retryButton = (Button) itemView.findViewById(R.id.btn_retry);
            durationText = (TextView) itemView.findViewById(R.id.tv_media_duration);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // The duration is only shown for upload state 2
            if (message.getUploadStat() != 2) {
                durationText.setVisibility(View.GONE);
            }
            else {
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(message.getMediaDuration());
            }
            // The thumbnail is always the video frame thumbnail, whatever the upload state.
            byte[] videoThumb = ImageUtils.toBytes(message.getVideoThumb());
            Glide.with(context)
                    .load(videoThumb)
                    .centerCrop()
                    .into(thumbImage);

            // The retry Button is visible in states 3 and 4, and the progress view in state 1.
            applyMediaState(progressView, retryButton, message.getUploadStat());
            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                }
            }
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.resendMessage(message);
                }
            });
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    }
                    else {
                        chatActivity.cancelTransfer(message);
                    }
                }
            });

            thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });

            playButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMessageLongPress(itemView, getAdapterPosition());
                    return true;
                }
            });

            thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    }
                    else {
                        // Outside action mode, the thumbnail and the play button both ask to show
                        // the video in any upload state.
                        requestMediaDownload(message.getLocalPath(), chatUser, message.getMessageId(),
                                thumbImage, getAdapterPosition());
                    }
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectionMode()) {
                        if (selectedMessages.contains(message)) {
                            deselectMessage(itemView, message);
                        } else {
                            selectMessage(itemView, message);
                        }
                    } else {
                        requestMediaDownload(message.getLocalPath(), chatUser, message.getMessageId(),
                                thumbImage, getAdapterPosition());
                    }
                }
            });
        }

    }
    /**
     * Sent voice row. It shows the own profile thumbnail, a mic status icon and saved playback
     * state, and it resends on retry.
     */
    public class SentVoiceViewHolder extends SentMessageViewHolder {
        public ImageView playButton;
        public TextView durationText;
        public SeekBar seekBar;
        public CircleImageView circleImage;
        public ProgressWithCancelView progressView;
        private ImageView statIcon;
        public ImageButton retryButton;

        public SentVoiceViewHolder(View itemView) {
            super(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.voice_play_btn);
            seekBar = (SeekBar) itemView.findViewById(R.id.voice_seekbar);
            circleImage = (CircleImageView) itemView.findViewById(R.id.voice_circle_img);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            progressView = (ProgressWithCancelView) itemView.findViewById(R.id.progress_voice_message);
            statIcon = (ImageView) itemView.findViewById(R.id.voice_message_stat);
            retryButton = (ImageButton) itemView.findViewById(R.id.btn_retry);
        }

        @Override
        public void bindMessage(Message message) {
            super.bindMessage(message);
            // Nothing is loaded when no own thumbnail was found at construction.
            if (ownThumb != null) Glide.with(context)
                    .load(ImageUtils.toBytes(ownThumb))
                    .centerCrop()
                    .into(circleImage);
            durationText.setText(message.getMediaDuration());
            // Reset the seekbar, will receive callback
            seekBar.setProgress(0);
            // Resets all play icon to default play icon
            playButton.setImageResource(MessageListChecks.playPauseIconRes(false));
            applyMediaStateWithPlaceholder(progressView, retryButton, playButton, message.getUploadStat());
            statIcon.setImageResource(MessageListChecks.micIconRes(message.isVoiceMessageSeen()));

            // There is no else branch, because the default icon and zero progress were already set
            // above for messages without saved state.
            if(transferStates.containsKey(message.getMessageId())) {
                TransferState transferState = transferStates.get(message.getMessageId());
                if(transferState.getDuration() != null) durationText.setText(transferState.getDuration());
                if(transferState.getProgress() != -1) seekBar.setProgress(transferState.getProgress());
                if(transferState.getMax() != -1) {
                    int max = transferState.getMax();
                    seekBar.setMax(max);
                }
                playButton.setImageResource(MessageListChecks.playPauseIconRes(transferState.isPlaying()));
            }

            if(progressById.containsKey(message.getMessageId())){
                if(message.getUploadStat() == 1){
                    int progress = progressById.get(message.getMessageId());
                    progressView.setProgress(progress);
                }
            }

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isSelectionMode()){
                        if(selectedMessages.contains(message)){
                            deselectMessage(itemView, message);
                        }
                        else selectMessage(itemView, message);
                    }
                    else {
                        int savedProgress = getSavedProgress(message.getMessageId());
                        chatActivity.playVoiceMessage(message.getMessageId(), message.getLocalPath(),
                                getAdapterPosition(), savedProgress);
                    }
                }
            });
            // Only seeks made by the user are passed on to applyVoiceSeek.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    if(b) applyVoiceSeek(seekBar, i, message, durationText);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatActivity.cancelTransfer(message);
                }
            });

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatActivity.resendMessage(message);
                }
            });
        }
    }

    // Base holder for sent messages: time, status icon and quoted message
    class SentMessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * The status icon is set on every bind from the message state. Unlike timeText, it is used
         * without a null check, so every sent layout must contain it.
         */
        ImageView statusIcon;
        TextView timeText;
        private FrameLayout quotedFrame;
        private View quotedColor;
        private EmojiconTextView quotedName, quotedText;
        private ImageView quotedThumb;

        public SentMessageViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            statusIcon = (ImageView) itemView.findViewById(R.id.message_stat_img);
            quotedFrame = (FrameLayout) itemView.findViewById(R.id.quoted_message_frame);
            quotedColor = itemView.findViewById(R.id.quoted_color);
            quotedName = (EmojiconTextView) itemView.findViewById(R.id.tv_quoted_name);
            quotedText = (EmojiconTextView) itemView.findViewById(R.id.tv_quoted_text);
            quotedThumb = (ImageView) itemView.findViewById(R.id.quoted_thumb);
        }

        public void bindMessage(Message message) {
            // Some sent layouts may lack the time view, and then the time is skipped.
            if (timeText != null) {
                timeText.setText(message.getFormattedTime());
            }
            // MessageListChecks.statusIconRes maps the numeric message state to a drawable.
            statusIcon.setImageResource(MessageListChecks.statusIconRes(message.getMessageStat()));
            if (quotedFrame != null) {
                if (message.getQuotedMessage() == null) {
                    quotedFrame.setVisibility(View.GONE);
                }
                else {
                    quotedFrame.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.quoted_sent_background_color));
                    quotedName.setTextColor(ContextCompat.getColor(context,
                            R.color.quoted_sent_text_color));
                    quotedColor.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.quoted_sent_quoted_color));
                    // The quote uses sent-side colors but is otherwise named, described and given
                    // a thumbnail the same way as on the received side.
                    Message quotedMessage = RealmMessage.toMessage(message.getQuotedMessage());
                    quotedFrame.setVisibility(View.VISIBLE);
                    quotedName.setText(getSenderName(quotedMessage));
                    quotedText.setText(MessageText.describe(quotedMessage, false));
                    setTypeIcon(quotedMessage, quotedText);
                    if(quotedMessage.getThumb() != null) {
                        quotedThumb.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(ImageUtils.toBytes(quotedMessage.getThumb()))
                                .centerCrop()
                                .into(quotedThumb);
                    } else quotedThumb.setVisibility(View.GONE);
                    quotedFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isSelectionMode()){
                                if(selectedMessages.contains(message)){
                                    deselectMessage(itemView, message);
                                }
                                else selectMessage(itemView, message);
                            }
                            else {
                                // Outside action mode, tapping the quote scrolls to the quoted
                                // message.
                                chatActivity.scrollToMessage(message.getQuotedMessage());
                            }
                        }
                    });
                }
            }
            // Runs after the quote binding, so the row's final background reflects the current
            // selection.
            refreshSelectionState(itemView, message);
        }
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the header's date text view.
     */
    static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }
}
