/*
 * Shows the local chat list and keeps its rows current with remote state while the fragment is
 * resumed. onCreateView loads chats from DataManager, builds the ChatListAdapter and creates the
 * shared Firebase value listeners. onResume attaches those listeners through the ListenerRegistry
 * for the typing, voice-message seen and delivery paths, starts an OnlineUsersTracker for each
 * active group and watches the Realm results; onPause undoes each of these steps. Typing updates
 * go into the adapter's typing status map and, for rows on screen, straight into their views,
 * while delivery and seen updates are written back through DataManager.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ChatListAdapter;
import store.DataManager;
import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import app.store.ListenerRegistry;
import app.store.OnlineUsersTracker;
import constants.MessageTypes;
import app.util.TypingStatus;
import constants.PresenceFormatter;

public class ChatsFragment extends BaseAdFragment implements OnlineUsersTracker.Listener {
    private RecyclerView recyclerView;
    ChatListAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Holds every Firebase value listener added for this fragment, so onPause can remove them all
     * in one call.
     */
    ListenerRegistry typingManager;
    RealmResults<Chat> chats;
    /**
     * A Realm listener that attaches a delivery listener for a chat whose last message has just
     * been inserted or changed.
     */
    OrderedRealmCollectionChangeListener<RealmResults<Chat>> chatsListener;
    /**
     * Each of these three value listeners is a single instance shared by many references. The
     * handlers work out which chat and message changed from the snapshot's key and its parent's
     * key.
     */
    ValueEventListener typingListener;
    ValueEventListener presenceListener;
    ValueEventListener deliveryListener;
    /**
     * Created lazily by listenGroupTyping and emptied in onPause.
     */
    List<OnlineUsersTracker> groupTypingListeners;
    AdView adBanner;

    private void listenPresence() {
        for (Chat chat : chats) {
            Message lastMessage = chat.getLastMessage();
            // Broadcast chats, chats with no last message, and group events are skipped.
            // Only an own voice message that is not yet marked seen gets a listener.
            if (chat.getUser().isBroadcastBool() || lastMessage == null || lastMessage.getType() == MessageTypes.GROUP_EVENT) continue;
            if (lastMessage.isVoiceType() && lastMessage.getFromId().equals(FirebaseUsers.currentUid()) && !lastMessage.isVoiceMessageSeen()) {
                // The path is the voice message stat node, then the chat id, then the message id.
                // This lets presenceListener read the message id from the key and the chat id from
                // the parent key.
                DatabaseReference reference = FirebaseRefs.voiceMessageStatRef
                        .child(lastMessage.getChatId())
                        .child(lastMessage.getMessageId());

                typingManager.addValueListener(reference, presenceListener);
            }

        }
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.rv_chats);
        adBanner = root.findViewById(R.id.ad_view);

    }

    private void setupAdapter() {
        adapter = new ChatListAdapter(chats, true, getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void listenDelivery() {
        for (Chat chat : chats) {
            Message lastMessage = chat.getLastMessage();

            // Broadcast chats, chats with no last message, group events and messages whose stat is
            // already 3 get no delivery listener.
            if (!chat.getUser().isBroadcastBool()
                    && lastMessage != null
                    && lastMessage.getType() != MessageTypes.GROUP_EVENT
                    && lastMessage.getMessageStat() != 3) {

                // Keyed by chat id and then message id, which is the layout that deliveryListener
                // parses back.
                DatabaseReference reference = FirebaseRefs.messageStatRef
                        .child(chat.getChatId())
                        .child(lastMessage.getMessageId());

                typingManager.addValueListener(reference, deliveryListener);
            }
        }
    }

    /**
     * Applies the same filter as listenDelivery to a single message, but without the broadcast
     * check. The chats change listener calls it.
     */
    private void listenDeliveryFor(String chatId, Message message) {
        if (message == null
                || message.getType() == MessageTypes.GROUP_EVENT
                || message.getMessageStat() == 3)
            return;

        DatabaseReference reference = FirebaseRefs.messageStatRef
                .child(chatId)
                .child(message.getMessageId());

        typingManager.addValueListener(reference, deliveryListener);
    }

    private void listenGroupTyping() {
        // Without a signed-in uid the per-user typing path cannot be built, so no typing listeners
        // or trackers are started at all.
        if (FirebaseUsers.currentUid() == null)
            return;

        for (Chat chat : chats) {
            final User user = chat.getUser();

            if (user.isGroupBool() && user.getGroup().isActive()) {
                if (groupTypingListeners == null)
                    groupTypingListeners = new ArrayList<>();

                // Each active group gets a tracker built from the group's member list and uid,
                // with this fragment as the listener for onUserUpdated and onUserLeft.
                OnlineUsersTracker tracker = new OnlineUsersTracker(
                        user.getGroup().getUsers(),
                        user.getUid(),
                        this);

                groupTypingListeners.add(tracker);
            } else {
                // Every other chat, including groups that are not active, listens at typingStat
                // under the other uid and then the current uid. typingListener later takes that
                // other uid as the chat id.
                final String fromId = user.getUid();
                DatabaseReference reference = FirebaseRefs.mainRef
                        .child("typingStat")
                        .child(fromId)
                        .child(FirebaseUsers.currentUid());

                typingManager.addValueListener(reference, typingListener);
            }
        }
    }

    @Override
    public void onUserLeft(String chatId) {
        // A probe Chat carrying only the id is looked up with indexOf; -1 means no listed chat
        // matches, and nothing changes.
        Chat itemChat = new Chat();
        itemChat.setChatId(chatId);

        int index = chats.indexOf(itemChat);

        if (index == -1)
            return;

        Chat chat = chats.get(index);

        ChatListAdapter.ChatViewHolder holder =
                (ChatListAdapter.ChatViewHolder)
                        recyclerView.findViewHolderForAdapterPosition(index);

        // The map entry is dropped before the holder check, so the adapter's map stays current
        // even for rows that are off screen.
        adapter.getTypingStatus().remove(chat.getChatId());

        // Rows that are off screen have no holder and their views are left untouched.
        if (holder == null)
            return;

        TextView typingTextView = holder.typingView;
        TextView lastMessageView = holder.lastMessage;
        ImageView readImg = holder.readTag;

        typingTextView.setVisibility(View.GONE);
        lastMessageView.setVisibility(View.VISIBLE);

        Message lastMessage = chats.get(index).getLastMessage();

        // The read tag reappears only when the last message is the current user's own, of a type
        // that shows a tag, and not a group event; otherwise its visibility is left as it was.
        if (lastMessage != null
                && lastMessage.getType() != MessageTypes.GROUP_EVENT
                && !MessageTypes.hidesReadTag(lastMessage.getType())
                && lastMessage.getFromId().equals(FirebaseUsers.currentUid())) {
            readImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserUpdated(int type, String chatId, User user) {
        Chat itemChat = new Chat();

        itemChat.setChatId(chatId);

        int index = chats.indexOf(itemChat);

        if (index == -1)
            return;

        if (user == null)
            return;

        Chat chat = chats.get(index);

        ChatListAdapter.ChatViewHolder holder =
                (ChatListAdapter.ChatViewHolder)
                        recyclerView.findViewHolderForAdapterPosition(index);

        // Every reported type is recorded in the map, but the row views change only for typing or
        // recording.
        adapter.getTypingStatus().put(chat.getChatId(), type);

        if (holder == null)
            return;

        TextView typingTextView = holder.typingView;
        TextView lastMessageView = holder.lastMessage;
        ImageView readImg = holder.readTag;

        if (type == PresenceFormatter.TYPING || type == PresenceFormatter.RECORDING) {
            lastMessageView.setVisibility(View.GONE);
            readImg.setVisibility(View.GONE);
            typingTextView.setVisibility(View.VISIBLE);
            // The text is the member's name, then " is ", then the text TypingStatus gives for the
            // type.
            typingTextView.setText(user.getUserName() + " is " + TypingStatus.getStatusText(getActivity(), type));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chats, container, false);

        // Order matters: views are bound first, then chats are loaded and the adapter is built on
        // them. The listeners are created here so that onResume can attach them.
        bindViews(view);

        typingManager = new ListenerRegistry();

        loadChats();

        setupAdapter();

        createTypingListener();

        createPresenceListener();

        createDeliveryListener();

        createChatsListener();

        // The banner found in bindViews is handed to the base class here, before onActivityCreated
        // makes the ad request.
        setAdView(adBanner);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes every value listener that onResume added through the registry, so resuming again
        // does not stack duplicates.
        typingManager.removeAllListeners();

        // The trackers are stopped and the list is cleared, since each onResume adds new trackers.
        if (groupTypingListeners != null) {
            for (OnlineUsersTracker l : groupTypingListeners) {
                l.stopListening();
            }
            groupTypingListeners.clear();
        }

        // Removed here and re-added in onResume, which keeps Realm notifications paired with the
        // other listeners.
        chats.removeChangeListener(chatsListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        listenGroupTyping();

        listenPresence();

        listenDelivery();

        chats.addChangeListener(chatsListener);
    }

    @Override
    public boolean isAdEnabled() {
        return getResources().getBoolean(R.bool.is_calls_ad_enabled);
    }

    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);

        // Filtering is left to the adapter; the fragment's chats results are not changed.
        adapter.filterChats(query);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // reset the underlying data with a new adapter
        adapter = new ChatListAdapter(chats, true, getActivity());
        // recyclerView is null until onCreateView has run, and in that case only the adapter field
        // is replaced.
        if (recyclerView != null)
            recyclerView.setAdapter(adapter);
    }

    private void loadChats() {
        chats = DataManager.getInstance().getAllChats();
    }

    /*
     * listens for the delivery status
     * of the last message of a chat
     * */
    private void createDeliveryListener() {
        deliveryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot deliverySnapshot) {
                // A missing value means no status is stored yet, so nothing is updated.
                if (deliverySnapshot.getValue() == null)
                    return;

                int status = deliverySnapshot.getValue(Integer.class);
                // The key and the parent key follow the message stat, chat id, message id path,
                // giving the message id and the chat id.
                String messageId = deliverySnapshot.getKey();
                String chatId = deliverySnapshot.getRef().getParent().getKey();

                //now lets set the message status
                DataManager.getInstance().updateMessageStateInChat(messageId, chatId, status);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }

    private void createChatsListener() {
        chatsListener = new OrderedRealmCollectionChangeListener<RealmResults<Chat>>() {
            @Override
            public void onChange(RealmResults<Chat> chats, OrderedCollectionChangeSet changeSet) {
                // Insertion ranges are checked first, and change ranges are used only when there
                // are none; a change set holding only deletions ends here.
                OrderedCollectionChangeSet.Range[] chatsChanges = changeSet.getInsertionRanges();

                if (chatsChanges.length == 0)
                    chatsChanges = changeSet.getChangeRanges();

                //lets check that we have changed elements in the collection
                if (chatsChanges.length == 0)
                    return;

                // Only the first range's start index is used. For example, an insertion range
                // starting at 0 selects chats.get(0), and any further rows in the same batch are
                // ignored.
                Chat chat = chats.get(chatsChanges[0].startIndex);

                Message message = chat.getLastMessage();

                // && binds tighter than ||, so this condition means a non-null message whose stat
                // is 0 or 1.
                if (message != null && message.getMessageStat() == 0
                        || message != null && message.getMessageStat() == 1) {
                    listenDeliveryFor(chat.getChatId(), message);
                }
            }
        };
    }

    private void createTypingListener() {
        typingListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot typing) {
                if (typing.getValue() == null)
                    return;

                int type = typing.getValue(Integer.class);

                // The parent key is the other user's uid, which is used directly as the chat id to
                // find the row.
                String fromId = typing.getRef().getParent().getKey();

                Chat itemChat = new Chat();
                itemChat.setChatId(fromId);

                int index = chats.indexOf(itemChat);

                if (index == -1)
                    return;

                ChatListAdapter.ChatViewHolder holder =
                        (ChatListAdapter.ChatViewHolder)
                                recyclerView.findViewHolderForAdapterPosition(index);

                // For rows that are off screen only the adapter's map is updated: typing or
                // recording is stored, and any other type clears the entry.
                if (holder == null) {
                    if (type == PresenceFormatter.TYPING || type == PresenceFormatter.RECORDING)
                        adapter.getTypingStatus().put(itemChat.getChatId(), type);
                    else
                        adapter.getTypingStatus().remove(itemChat.getChatId());
                    return;
                }

                // The type is stored first and removed again below when it is neither typing nor
                // recording.
                adapter.getTypingStatus().put(itemChat.getChatId(), type);

                TextView typingTextView = holder.typingView;
                TextView lastMessageView = holder.lastMessage;
                ImageView readImg = holder.readTag;


                if (type == PresenceFormatter.TYPING || type == PresenceFormatter.RECORDING) {
                    lastMessageView.setVisibility(View.GONE);
                    readImg.setVisibility(View.GONE);

                    typingTextView.setVisibility(View.VISIBLE);

                    if (type == PresenceFormatter.TYPING) {
                        typingTextView.setText(getResources().getString(R.string.typing));
                    } else if (type == PresenceFormatter.RECORDING) {
                        typingTextView.setText(getResources().getString(R.string.recording));
                    }
                } else {

                    adapter.getTypingStatus().remove(itemChat.getChatId());

                    typingTextView.setVisibility(View.GONE);
                    lastMessageView.setVisibility(View.VISIBLE);

                    // The read tag follows the same rule as in onUserLeft: it is shown only for
                    // the current user's own last message of a tag-showing, non-group-event type.
                    Message lastMessage = chats.get(index).getLastMessage();

                    if (lastMessage != null
                            && lastMessage.getType() != MessageTypes.GROUP_EVENT
                            && !MessageTypes.hidesReadTag(lastMessage.getType())
                            && lastMessage.getFromId().equals(FirebaseUsers.currentUid())) {
                        readImg.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    private void createPresenceListener() {
        presenceListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot presenceSnapshot) {
                // Any non-null value at the seen path counts as seen. The voice message is then marked
                // seen locally.
                if (presenceSnapshot.getValue() == null)
                    return;

                // The key is the message id and the parent key is the chat id, following the voice
                // message stat path built in listenPresence.
                String messageId = presenceSnapshot.getKey();
                String chatId = presenceSnapshot.getRef().getParent().getKey();

                //now lets mark the voice message as seen
                DataManager.getInstance().markVoiceMessageSeenInChat(messageId, chatId);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    public ChatListAdapter getAdapter() {
        return adapter;
    }
}
