/*
 * Wraps one Realm handle per thread with the queries and writes for the app's local store: chats,
 * messages, users and their groups, broadcasts, calls, statuses and several small record types.
 * Reads return live RealmResults or single objects straight from a query, while write methods open
 * and commit their own transactions, so a write method must not be called while another
 * transaction on the same instance is open. A new message goes through saveRecord, then
 * createChatForMessage or createChatWithUser, then updateChatLastMessage. addMessageToChat and
 * clearUnreadMessages keep each chat's unread list and counter in step. Deletions such as
 * deleteMessage and deleteMessages first adjust the owning chat, then remove or rewrite the
 * message, and remove local media through FileCopier.
 */
package store;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.FireCall;
import com.obrador.masolo.model.realms.Friend;
import com.obrador.masolo.model.realms.Group2;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.GroupChange;
import com.obrador.masolo.model.realms.Label;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.Setting;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.Toggle;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.model.realms.UserStatuses;

import app.store.ContactSync;
import app.store.DateFormatter;
import app.store.FileCopier;
import app.store.Settings2;
import app.store.UserLists;
import app.store.UserSession;
import config.ApiConfig;
import constants.MessageTypes;
import events.GroupAdminEvent;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Instances are bound to the thread that created them, and every object they return belongs to
 * that thread's Realm, so results must not be handed to other threads.
 */
public class DataManager {

    /**
     * One instance per thread, because a Realm instance and the objects read from it may only be
     * used on the thread that opened it.
     */
    private static final ThreadLocal<DataManager> instance = new ThreadLocal<>();

    /**
     * The default-configuration Realm opened in the constructor; every query and transaction in
     * this class runs on it.
     */
    private Realm realm;


    /**
     * Private, so instances come only from getInstance.
     */
    private DataManager(){
        this.realm = Realm.getDefaultInstance();
    }

    /**
     * Each thread gets one DataManager, built on its first call, so its Realm handle is opened
     * once and reused by every later call on that thread.
     */
    public static DataManager getInstance(){
        if (instance.get() == null) {
            instance.set(new DataManager());
        }

        return instance.get();
    }

    /**
     * Matches on message id alone. When several messages share the id, as getMessagesById allows,
     * the first match is returned.
     */
    public Message findMessageById(String messageID){
        return realm.where(Message.class).equalTo(ApiConfig.MESSAGE_ID, messageID).findFirst();
    }

    /**
     * Messages of the chat whose message state is not 3, the value markChatRead writes.
     */
    public RealmResults<Message> getUnreadMessages(String chatKey){
        return realm.where(Message.class).equalTo(ApiConfig.CHAT_ID, chatKey)
                .notEqualTo(ApiConfig.MESSAGE_STATE, 3).findAll();
    }

    /**
     * Case-insensitive substring match on the linked user's name, so "an" matches both "Dan" and
     * "ANNA".
     */
    public RealmResults<Chat> findChatsByUserName (String username){

        return realm.where(Chat.class)
                .contains("user.userName", username, Case.INSENSITIVE).findAll();
    }

    public Chat findChat(String chatKey) {
        return realm.where(Chat.class).equalTo(ApiConfig.CHAT_ID, chatKey).findFirst();
    }

    public RealmResults<GroupChange> getAllGroups() {
        return realm.where(GroupChange.class).findAll();
    }

    /**
     * Returns every message with the id, not just one. deleteMessages, updateMessagesState and the
     * other by-id writers change all of them.
     */
    public RealmResults<Message> getMessagesById (String messageId){
        return realm.where(Message.class).equalTo(ApiConfig.MESSAGE_ID, messageId).findAll();
    }

    /**
     * Two or-branches, one for each text type. The chat id and the query are repeated after or()
     * so that each branch carries the full set of conditions. Media messages never match.
     */
    public RealmResults<Message> searchMessages(String chatId, String query){
        return realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, chatId)
                .contains(ApiConfig.CONTENT, query, Case.INSENSITIVE)
                .equalTo(ApiConfig.TYPE, MessageTypes.SENT_TEXT).or()
                .equalTo(ApiConfig.CHAT_ID, chatId)
                .contains(ApiConfig.CONTENT, query, Case.INSENSITIVE)
                .equalTo(ApiConfig.TYPE, MessageTypes.RECEIVED_TEXT).findAll();
    }

    /**
     * Marks the id's messages as deleted instead of removing them: media files go, the type
     * becomes a deleted marker and the message leaves its chat's unread list. When no message has
     * the id, createEntry stores a Label with the id instead, and no transaction is opened here.
     */
    public void deleteMessages(String messageId) {
        RealmResults<Message> messages = getMessagesById(messageId);

        if(messages.isEmpty()){
            createEntry(messageId);
        }else {
            realm.beginTransaction();

            for (Message message : messages) {
                // Messages that already carry a deleted type are skipped, so a repeated call
                // touches neither files nor the unread counter again.
                if (!MessageTypes.isDeleted(message.getType())) {
                    if (message.hasMedia()) {
                        FileCopier.deleteFile(message.getLocalPath());
                        // The stored path is cleared so the message no longer refers to the
                        // removed file.
                        message.setLocalPath(null);
                    }
                    // Sent and received messages get different marker types, so the
                    // two directions stay distinguishable after deletion.
                    if(MessageTypes.isSentType(message.getType())){
                        message.setType(MessageTypes.SENT_DELETED_MESSAGE);
                    }else {
                        message.setType(MessageTypes.RECEIVED_DELETED_MESSAGE);
                    }

                    Chat chat = findChat(message.getChatId());
                    if (chat != null) {
                        // The chat's message list holds its unread messages, since
                        // addMessageToChat appends to it and adds one to the counter. So the
                        // removal is paired with a decrement floored at zero: a count of 3 becomes
                        // 2, and a count of 0 stays 0.
                        chat.getMessageList().remove(message);

                        int unReadCount = chat.getUnReadCount();

                        if (unReadCount > 0) {
                            unReadCount--;
                            chat.setUnReadCount(unReadCount);
                        }
                    }
                }
            }

            realm.commitTransaction();
            // deleteEntry opens its own transaction, so it runs after the commit.
            deleteEntry(messageId);
        }
    }

    /**
     * Deletes every message of the chat in one transaction. With deleteFiles set, each message's
     * local file is removed first.
     */
    public void clearChatMessages(String contactUid, boolean deleteFiles) {

        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, contactUid)
                .findAll();

        if(messages.isEmpty()){
            return;
        }

        realm.beginTransaction();

        // Paths are read while the objects are still valid; after deleteAllFromRealm the managed
        // messages can no longer be read.
        if(deleteFiles) {
            for (Message message : messages) {
                FileCopier.deleteFile(message.getLocalPath());
            }
        }

        messages.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public User findUserByUid (String uid){
        return realm.where(User.class).equalTo("uid", uid).findFirst();
    }

    public User findUserByPhone(String phone){
        return realm.where(User.class).equalTo("phone", phone).findFirst();
    }

    /**
     * Incoming messages of the chat, meaning any sender but the current user, that have not yet
     * reached message state 3.
     */
    public RealmResults<Message> getOwnedMessages(String uid){
        return realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, uid)
                .notEqualTo(ApiConfig.FROM_ID, IdGenerator.currentUid())
                .notEqualTo(ApiConfig.MESSAGE_STATE, 3).findAll();
    }

    /**
     * Messages in message state 0 across all chats, leaving out group events and messages whose
     * transfer state is 4.
     */
    public RealmResults<Message> getUnsentMessages(){
        return realm.where(Message.class)
                .notEqualTo(ApiConfig.TYPE, MessageTypes.GROUP_EVENT)
                .equalTo(ApiConfig.MESSAGE_STATE, 0)
                .notEqualTo(ApiConfig.TRANSFER_STATE, 4).findAll();
    }

    public RealmResults<Message> getFlaggedMessages(){
        return realm.where(Message.class)
                .equalTo(ApiConfig.TRANSFER_STATE, 1).findAll();
    }

    /**
     * Collects the newest seven unseen incoming messages and returns them oldest first. With 10
     * matches sorted newest first, limit is 7, subList(0, 7) takes the 7 newest, and the reverse
     * puts the oldest of those at index 0. With 3 matches, all 3 are returned, reversed.
     */
    public List<Message> getRecentImportantMessages() {
        RealmResults<Message> results = realm.where(Message.class)
                .notEqualTo(ApiConfig.FROM_ID, IdGenerator.currentUid())
                .notEqualTo(ApiConfig.TYPE, MessageTypes.GROUP_EVENT)
                .notEqualTo(ApiConfig.TYPE, MessageTypes.RECEIVED_DELETED_MESSAGE)
                .notEqualTo(ApiConfig.MESSAGE_STATE, 3)
                .equalTo("seen", false).findAll().sort(ApiConfig.TIMESTAMP, Sort.DESCENDING);

        int limit = results.size() < 7 ? results.size() : 7;

        // A plain ArrayList copy, so the reverse reorders the copy and not the live results.
        List<Message> unseen = new ArrayList<>();

        unseen.addAll(results.subList(0, limit));

        Collections.reverse(unseen);

        return unseen;
    }

    /**
     * Removes the chat, its messages, the user whose uid is the chat id and any Group2 whose title
     * is that id, all in one transaction so they disappear together. Every lookup runs before
     * beginTransaction. The chat and the user are expected to exist.
     */
    public void deleteChatAndUser(String chatId) {
        User user = realm.where(User.class).equalTo("uid", chatId).findFirst();
        Chat chat = realm.where(Chat.class).equalTo(ApiConfig.CHAT_ID, chatId).findFirst();
        Group2 broadcast = findBroadcast(chatId);
        RealmResults<Message> messages = getMessagesOfChat(chatId);

        realm.beginTransaction();

        chat.deleteFromRealm();
        if (broadcast != null) {
            broadcast.deleteFromRealm();
        }
        messages.deleteAllFromRealm();
        user.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Brings the stored group for uid in line with the server snapshots. signatureSnap supplies
     * the name, thumbnail and onlyAdminsCanPost flag, and usersSnap maps each member uid to an
     * admin boolean. Returns null when no User has the uid. Otherwise it returns the uids of added
     * members for which no User is stored.
     */
    public List<String> syncGroup(String uid, DataSnapshot signatureSnap, DataSnapshot usersSnap) {
        User user = findUserByUid(uid);

        if(user == null){
            return null;
        }

        Group3 group = user.getGroup();

        Boolean onlyAdminsCanPost = signatureSnap.child("onlyAdminsCanPost").getValue(Boolean.class);
        String groupName = signatureSnap.child("name").getValue(String.class);
        String groupThumb = signatureSnap.child("thumbImg").getValue(String.class);

        // Live RealmLists, so changes made to them inside the transaction below are written to the
        // group. The tags list holds admin uids.
        RealmList<User> users = group.getUsers();
        RealmList<String> admins = group.getTags();

        List<String> phones = new ArrayList<>();

        List<String> allExisting = new ArrayList<>();
        List<String> allServer = new ArrayList<>();


        //store existing uids
        for (User member : group.getUsers()) {
            allExisting.add(member.getUid());
        }

        // Every change below shares this one transaction, which is committed only after membership
        // is reconciled.
        realm.beginTransaction();

        // The group's pinned flag stores onlyAdminsCanPost, as setOnlyAdminsCanPost also does.
        if(group.isPinned() != onlyAdminsCanPost.booleanValue()){
            group.setPinned(onlyAdminsCanPost);
        }

        if (!user.getUserName().equals(groupName)) {
            user.setUserName(groupName);
        }

        // Null-aware comparison: a null stored thumb is replaced only when the server thumb is
        // non-null, and a non-null stored thumb whenever it differs.
        if (user.getThumbImg() == null ? groupThumb != null : !user.getThumbImg().equals(groupThumb)) {
            user.setThumbImg(groupThumb);
        }


        //sync group admins
        for (DataSnapshot ds : usersSnap.getChildren()) {
            // Each child key is a member uid and its value says whether that member is an admin.
            // Every server uid is also recorded in allServer for the difference below.
            String memberUid = ds.getKey();
            Boolean isAdmin = ds.getValue(Boolean.class);

            allServer.add(memberUid);

            //handle removing/adding admin
            if(isAdmin){
                if(!admins.contains(memberUid)){
                    admins.add(memberUid);
                }
            }else if(admins.contains(memberUid)){
                admins.remove(memberUid);
            }
        }

        // Each pending uid found in allServer is handled as a new member, and any other pending
        // uid as a member who left.
        List<String> pending = UserLists.difference(allExisting, allServer);

        for (String pendingUid : pending) {
            //add user
            if (allServer.contains(pendingUid)) {
                User userToAdd = findUserByUid(pendingUid);

                // Only members already stored locally can be linked into the group; the rest are
                // collected for the caller.
                if (userToAdd != null) {
                    users.add(userToAdd);

                    Boolean isAdmin = usersSnap.child(pendingUid).getValue(Boolean.class);

                    if(isAdmin && !admins.contains(pendingUid)){
                        admins.add(pendingUid);
                    }
                } else {
                    phones.add(pendingUid);
                }

                // When the current user is among the added members, the group becomes active and a
                // GroupAdminEvent with true is posted on the default EventBus. The removal branch
                // does the reverse and posts false.
                if(pendingUid.equals(IdGenerator.currentUid())){
                    group.setActive(true);
                    EventBus.getDefault().post(new GroupAdminEvent(uid, true));
                }

                //remove user
            } else {
                User userById = UserLists.findOrFetchUser(pendingUid, users);
                if (userById != null) {
                    users.remove(userById);

                    if(pendingUid.equals(IdGenerator.currentUid())){
                        group.setActive(false);
                        EventBus.getDefault().post(new GroupAdminEvent(uid, false));
                    }
                }
            }
        }

        realm.commitTransaction();

        // Holds uids, despite the name, of added members that had no stored User.
        return phones;
    }

    /**
     * Creates the chat only when no chat with the message's chat id exists, for the stored User or,
     * when there is none, a placeholder. The last-message pointer is updated in every case.
     */
    public void createChatForMessage (Context context, Message message, String phone) {
        String chatKey = message.getChatId();

        if (!chatExists(chatKey)) {
            Chat chat = new Chat();
            chat.setChatId(chatKey);

            User user = findUserByUid(chatKey);
            // Placeholder user: the phone is used to look up the display name and the contact
            // flag, and the chat id becomes its uid.
            if (user == null) {
                user = new User();
                user.setPhone(phone);
                user.setUserName(ContactSync.lookupDisplayName(context, phone));
                user.setStoredInContacts(ContactSync.hasContactForNumber(context, user.getPhone()));
                user.setUid(chatKey);
                // saveRecord commits in its own transaction, so the user is stored before the chat
                // links to it.
                saveRecord(user);
            }

            chat.setUser(user);
            chat.setNotificationId(getNextNotificationId());
            // Epoch milliseconds as a string, the same type as the message timestamps that
            // updateChatLastMessage copies in later.
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));

            saveRecord(chat);
        }

        // Runs for new and existing chats alike, and only after the chat is saved, because it
        // returns early when no chat is found.
        updateChatLastMessage(chatKey, message);
    }

    /**
     * Same flow as createChatForMessage, but it links the given user directly, with no lookup and
     * no placeholder.
     */
    public void createChatWithUser(Message message, User user){
        String chatKey = message.getChatId();

        if (!chatExists(chatKey)) {
            Chat chat = new Chat();
            chat.setChatId(chatKey);

            chat.setUser(user);
            chat.setNotificationId(getNextNotificationId());
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));

            saveRecord(chat);
        }

        updateChatLastMessage(chatKey, message);
    }

    /**
     * Sorted by timestamp in ascending order, so the last element is the newest.
     * refreshLastMessage relies on this order.
     */
    public RealmResults<Message> getMessagesOfChat(String chatId) {
        return realm.where(Message.class).equalTo(ApiConfig.CHAT_ID, chatId).findAll().sort(ApiConfig.TIMESTAMP);
    }

    /**
     * The chat's images and videos: sent ones always, received ones only once their transfer state
     * is 2. The result is sorted by timestamp in ascending order.
     */
    public List<Message> getChatMessagesFiltered(String chatId) {
        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, chatId).equalTo(ApiConfig.TYPE, MessageTypes.SENT_IMAGE).or()
                .equalTo(ApiConfig.CHAT_ID, chatId).equalTo(ApiConfig.TYPE, MessageTypes.RECEIVED_IMAGE).equalTo(ApiConfig.TRANSFER_STATE, 2).or()
                .equalTo(ApiConfig.CHAT_ID, chatId).equalTo(ApiConfig.TYPE, MessageTypes.SENT_VIDEO).or()
                .equalTo(ApiConfig.CHAT_ID, chatId).equalTo(ApiConfig.TYPE, MessageTypes.RECEIVED_VIDEO).equalTo(ApiConfig.TRANSFER_STATE, 2).findAll();

        return messages.sort(ApiConfig.TIMESTAMP);
    }

    /**
     * Writes only when the status exists and the count differs, so an unchanged count opens no
     * transaction.
     */
    public void updateStatusSeenCount(String statusId, int seenCount){
        Status status = findStatus(statusId);

        if(status == null){
            return;
        }else if(seenCount == status.getSeenCount()){
            return;
        }

        realm.beginTransaction();
        status.setSeenCount(seenCount);

        realm.commitTransaction();
    }

    /**
     * With more than six messages, returns a new list of the six newest in ascending time order.
     * For nine messages, the sort is descending, the first six are taken, and the reverse puts
     * them oldest first. With six or fewer, the list passed in is returned as it is, in its own
     * order.
     */
    public List<Message> getLastMessages(RealmList<Message> messages) {
        List<Message> sorted = messages.sort(ApiConfig.TIMESTAMP, Sort.DESCENDING);

        if (messages.size()>6){
            int lim = 6;

            List<Message> limitedList = new ArrayList<>(sorted.subList(0, lim));

            Collections.reverse(limitedList);

            return limitedList;
        }

        return messages;
    }

    /**
     * Works on the unmanaged copy returned by realm.copyFromRealm, re-resolves the last message by id, and then
     * empties the chat's message list before saving.
     */
    public void updateChat(Chat chat){
        Chat realChat = realm.copyFromRealm(chat);

        realm.beginTransaction();
        if(realChat.getLastMessage() != null){
            // Resolving by id and chat links the stored message rather than the copy's detached
            // one.
            Message realChatLastMessage = findMessage(realChat.getLastMessage().getMessageId(), realChat.getChatId());
            realChat.setLastMessage(realChatLastMessage);
        }

        // Because the copy's list is cleared, insertOrUpdate writes the chat with an empty message
        // list. This empties the unread list but leaves the unread counter as the copy holds it.
        realChat.getMessageList().clear();
        realm.insertOrUpdate(realChat);
        realm.commitTransaction();
    }

    /**
     * The message is saved first, so the last-message step inside createChatWithUser can find it
     * by id and chat.
     */
    public void insertMessageWithUser(Message message, User user) {
        saveRecord(message);
        createChatWithUser(message, user);
    }

    /**
     * Saves the message before creating the chat, for the same lookup reason as
     * insertMessageWithUser. contactId is passed on as the phone for any placeholder user.
     */
    public void insertMessageWithChat(Context context, Message message, String contactId) {
        saveRecord(message);
        createChatForMessage(context, message, contactId);
    }

    public void updateUserName(String uid, String userName){
        User user = findUserByUid(uid);

        if(user == null){
            return;
        }

        realm.beginTransaction();
        user.setUserName(userName);

        realm.commitTransaction();
    }

    /**
     * Does nothing when the user, the group or the member list is missing, or when the member is
     * already in the list, so no duplicate is added.
     */
    public void addUserToGroup(String uid, User userAdded){
        User user = getInstance().findUserByUid(uid);

        if(user == null){
            return;
        }else if(user.getGroup() == null){
            return;
        }

        RealmList<User> users = user.getGroup().getUsers();

        if(users == null){
            return;
        }else if(users.contains(userAdded)){
            return;
        }

        realm.beginTransaction();
        users.add(userAdded);

        realm.commitTransaction();
    }

    /**
     * Unlike addUserToGroup, it adds the whole list without checking for members already present.
     */
    public void addUsersToGroup(String uid, ArrayList<User> userAdded){
        User user = getInstance().findUserByUid(uid);

        if(user == null){
            return;
        }else if(user.getGroup() == null){
            return;
        }

        RealmList<User> users = user.getGroup().getUsers();

        if(users == null){
            return;
        }

        realm.beginTransaction();
        users.addAll(userAdded);

        realm.commitTransaction();
    }

    public void updateGroupUserName(String uid, String userName){
        User user = findUserByUid(uid);

        if(user == null){
            return;
        }else if(user.getGroup() == null){
            return;
        }

        realm.beginTransaction();

        // The name is compared with the new name, so the new name is written only when it
        // differs from the current name.
        if(!user.getUserName().equals(userName)){
            user.setUserName(userName);
        }

        realm.commitTransaction();
    }

    public void updateUserThumb(String uid, String thumbImg){
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();

        if(user == null) {
            return;
        }

        realm.beginTransaction();
        user.setThumbImg(thumbImg);

        realm.insertOrUpdate(user);
        realm.commitTransaction();
    }

    /**
     * Removes the member from the group and, when present, from the admin tags in one transaction.
     */
    public void removeUserFromGroup(String uid, String userId) {
        User user = findUserByUid(uid);
        User member = findUserByUid(userId);

        // findUserByUid may return null, so a missing user ends the call before its group is
        // read, as does a missing member.
        if(user == null || user.getGroup() == null){
            return;
        }else if(member == null){
            return;
        }

        RealmList<User> users = user.getGroup().getUsers();
        RealmList<String> tags = user.getGroup().getTags();

        realm.beginTransaction();
        users.remove(member);

        if(tags.contains(userId)){
            tags.remove(userId);
        }

        realm.commitTransaction();

    }

    /**
     * Deactivates the group, drops every admin tag and removes the current user from its members,
     * while the other members stay.
     */
    public void clearGroup(String uid) {

        User user = getInstance().findUserByUid(uid);

        if(user == null){
            return;
        }

        if(user.getGroup() == null){
            return;
        }

        Group3 group = user.getGroup();

        realm.beginTransaction();

        group.setActive(false);
        group.getTags().clear();
        RealmList<User> users = group.getUsers();

        // The current user from UserSession is matched against the member list, and nothing is
        // removed when it is not there.
        User logged = UserSession.getCurrentUser();
        if(users.contains(logged)){
            users.remove(logged);
        }

        realm.commitTransaction();
    }

    /**
     * Writes the online photo URL when it is new or changed, always records the local photo URL,
     * and after the commit deletes the file at localPhotoPath.
     */
    public void updateUserPhoto(String uid, String onlinePhotoUrl, String localPhotoUrl, String localPhotoPath){
        User user = realm.where(User.class).equalTo("uid", uid).findFirst();

        if(user == null){
            return;
        }

        realm.beginTransaction();

        if(user.getPhoto()==null){
            user.setPhoto(onlinePhotoUrl);
        }else if(!user.getPhoto().equals(onlinePhotoUrl)) {
            user.setPhoto(onlinePhotoUrl);
        }

        user.setUserLocalPhoto(localPhotoUrl);

        realm.commitTransaction();

        // Done after the commit, so the file is removed only once the new values are stored.
        FileCopier.deleteFile(localPhotoPath);
    }

    /**
     * Finds the Group3 by groupId directly rather than through its User; value becomes the group's
     * photo.
     */
    public void setGroupValue(String gid, String value){
        Group3 group = realm.where(Group3.class).equalTo("groupId", gid).findFirst();

        if(group == null){
            return;
        }

        realm.beginTransaction();
        group.setPhoto(value);

        realm.commitTransaction();
    }

    /**
     * Resets the chat's unread state. The counter goes to 0, the unread list is emptied and, when
     * the mark-seen setting is on, each listed message is flagged seen first.
     */
    public void clearUnreadMessages(String userId){
        Chat chat = findChat(userId);

        if(chat == null){
            return;
        }

        RealmList<Message> messages = chat.getMessageList();

        realm.beginTransaction();

        chat.setUnReadCount(0);

        //update messages seen (if setting enabled)
        boolean markSeen = Settings2.isMarkSeenEnabled();

        if(markSeen){
            for (Message message: messages) {
                message.setSeen(true);
            }
        }

        // Must follow the seen loop, because the list is empty afterwards. Clearing removes the
        // links from the chat's list only; the Message objects stay stored.
        messages.clear();

        realm.commitTransaction();
    }

    /**
     * Sums unReadCount over chats that are not muted. For unmuted chats at 2 and 0 and a muted
     * chat at 5, the result is 2.
     */
    public long getTotalUnreadCount(){
        return realm.where(Chat.class).notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true).sum("unReadCount").longValue();
    }

    /**
     * Counts the chats that getTotalUnreadCount sums; in that example the result is 1.
     */
    public long countUnreadUnmutedChats(){
        return realm.where(Chat.class).notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true).count();
    }

    /**
     * When isAdmin is true, the member uid is added to the admin tags once. When it is false, the
     * uid is removed, and nothing happens if it is absent.
     */
    public void updateGroupMember(String uid, String member, boolean isAdmin) {
        User user = findUserByUid(uid);

        if(user == null){
            return;
        }else if(user.getGroup() == null){
            return;
        }

        realm.beginTransaction();
        RealmList<String> tags = user.getGroup().getTags();

        if(!isAdmin){
            tags.remove(member);
        }else{
            if(!tags.contains(member)) {
                tags.add(member);
            }
        }

        realm.commitTransaction();

    }

    public void updateMessageText(String messageId, String chatId, String content) {
        Message message = findMessage(messageId, chatId);

        if(message == null){
            return;
        }

        realm.beginTransaction();
        message.setContent(content);

        realm.commitTransaction();
    }

    /**
     * Sets the transfer state on every message with the id, with one transaction per message,
     * unlike updateChatMessagesState, which uses one for all.
     */
    public void updateMessagesState(String messageId, int state){
        RealmResults<Message> messages = getMessagesById(messageId);

        for (Message message: messages) {
            realm.beginTransaction();

            message.setDownloadUploadStat(state);
            realm.commitTransaction();
        }
    }

    /**
     * A transfer state of 2 also sets the message state to 1; any other state leaves the message
     * state as it is.
     */
    public void updateChatMessagesState(String messageId, int state) {
        RealmResults<Message> messages = getMessagesById(messageId);

        realm.beginTransaction();

        for (Message message: messages) {
            if(state == 2) {
                message.setMessageStat(1);
            }
            message.setDownloadUploadStat(state);
        }

        realm.commitTransaction();
    }

    /**
     * Same updates as updateChatMessagesState, plus the local path. Here the query runs inside the
     * transaction.
     */
    public void updateChatMessages(String messageId, int state, String localPhotoPath) {
        realm.beginTransaction();

        RealmResults<Message> messages = getMessagesById(messageId);

        for (Message message: messages) {

            if(state == 2) {
                message.setMessageStat(1);
            }
            message.setDownloadUploadStat(state);
            message.setLocalPath(localPhotoPath);
        }

        realm.commitTransaction();

    }

    /**
     * Stores the flag as the group's pinned value and skips the write when the value already
     * matches. Expects gid to name a User that has a group.
     */
    public void setOnlyAdminsCanPost(String gid, boolean onlyAdminsCanPost){
        User user = findUserByUid(gid);

        if(user == null){
            return;
        }else if(user.getGroup().isPinned() == onlyAdminsCanPost){
            return;
        }

        realm.beginTransaction();
        user.getGroup().setPinned(onlyAdminsCanPost);

        realm.commitTransaction();
    }

    /**
     * Stores state in the call's type field. markCallMissed and markCallDeclined are fixed-value
     * forms of this method.
     */
    public void updateCallState(String callId, int state){
        FireCall fireCall = findCall(callId);

        if(fireCall == null) {
            return;
        }

        realm.beginTransaction();
        fireCall.setType(state);

        realm.commitTransaction();
    }

    /**
     * Links the chat to the stored message with the added message's id and chat, so even an
     * unmanaged messageAdded yields a managed link. The timestamp is copied from messageAdded.
     */
    public void updateChatLastMessage(String chatKey, Message messageAdded){
        Chat chat = findChat(chatKey);

        if(chat == null){
            return;
        }

        realm.beginTransaction();
        chat.setLastMessage(findMessage(messageAdded.getMessageId(), chatKey));

        chat.setLastMessageTimestamp(messageAdded.getTimestamp());
        realm.insertOrUpdate(chat);

        realm.commitTransaction();
    }

    public FireCall findCall(String callId){
        return realm.where(FireCall.class).equalTo("callId", callId).findFirst();
    }

    /**
     * Called before a message is deleted. If the message is the chat's last, the chat moves to the
     * newest other message, or only its timestamp is reset when at most one message remains.
     */
    private void refreshLastMessage (String chatId, Message message, Chat chat) {

        if (chat == null){
            return;
        }

        Message lastMessage = chat.getLastMessage();

        if (lastMessage != null){
            // Only a chat whose last message is the one being deleted is changed.
            if (lastMessage.getMessageId().equals(message.getMessageId())){

                // Runs before the message is deleted, so these results still include it.
                RealmResults<Message> messages = getMessagesOfChat(chatId);

                // With s at 3 and the deleted message the newest, index 1 becomes the last
                // message. With s at 1, the only result is the message being deleted, so the else
                // branch sets the chat timestamp to that message's own timestamp.
                int s = messages.size();

                // The result is sorted by timestamp, so the newest message other than the deleted
                // one becomes the last, even when the deleted one arrived late with an older time.
                if (s > 1){
                    Message newest = messages.get(s - 1);
                    updateChatForMessage(newest.getMessageId().equals(message.getMessageId()) ? messages.get(s - 2) : newest);
                }else {
                    //update chat's last message timestamp
                    updateChatTimestamp(chat, messages.last().getTimestamp());
                }
            }
        }

    }

    /**
     * Appends a stored message to the chat's unread list and adds one to the counter, so 4 unread
     * becomes 5. The call does nothing when the message or the chat is missing.
     */
    public void addMessageToChat(String messageId, String chatKey) {
        Message message = findMessage(messageId, chatKey);

        if(message == null){
            return;
        }

        Chat chat = findChat(chatKey);

        if(chat != null) {
            int unReadCount = chat.getUnReadCount();
            RealmList<Message> messages = chat.getMessageList();

            realm.beginTransaction();
            messages.add(message);
            chat.setUnReadCount(unReadCount + 1);

            // Written only while the id is empty, so it keeps pointing at the earliest message
            // added while it was empty, and later calls leave it alone.
            if(chat.getFirstUnreadMessageId().equals("")){
                chat.setFirstUnreadMessageId(message.getMessageId());
            }

            realm.commitTransaction();
        }
    }

    /**
     * A null chatKey falls back to a lookup by message id alone.
     */
    public Message findMessage(String messageId, String chatKey){
        return chatKey == null? findMessageById(messageId) :
                realm.where(Message.class)
                        .equalTo(ApiConfig.MESSAGE_ID, messageId)
                        .equalTo(ApiConfig.CHAT_ID, chatKey).findFirst();
    }

    public void markStatusSeen(String statusId){
        Status seenStatus = findStatus(statusId);

        if(seenStatus == null){
            return;
        }

        realm.beginTransaction();
        seenStatus.setSeen(true);

        realm.commitTransaction();
    }

    /**
     * Sets the all-seen flag on the user's status group; addStatus clears it again when a new
     * status arrives.
     */
    public void markStatusesSeen(String userId){
        UserStatuses userStatuses = findUserStatuses(userId);

        if(userStatuses == null){
            return;
        }

        realm.beginTransaction();
        userStatuses.setAreAllSeen(true);

        realm.commitTransaction();
    }

    /**
     * Makes message the chat's last message, re-read by id and chat, and copies its timestamp.
     * refreshLastMessage uses it to move the pointer.
     */
    public void updateChatForMessage(Message message){
        String chatKey = message.getChatId();
        Chat chat = findChat(chatKey);

        if(chat == null){
            return;
        }

        realm.beginTransaction();

        //set last message
        Message lastMessage = findMessage(message.getMessageId(), chatKey);

        chat.setLastMessage(lastMessage);

        //update chat's last message timestamp
        chat.setLastMessageTimestamp(message.getTimestamp());

        realm.insertOrUpdate(chat);

        realm.commitTransaction();

    }

    /**
     * Creates a chat keyed by the user's uid only when none exists; an existing chat is left
     * unchanged.
     */
    public void createChatForUser(User user){
        String chatId = user.getUid();

        if (!chatExists(chatId)) {
            Chat chat = new Chat();
            chat.setChatId(chatId);

            chat.setUser(user);
            chat.setLastMessageTimestamp(String.valueOf(new Date().getTime()));
            chat.setNotificationId(getNextNotificationId());

            saveRecord(chat);
        }
    }

    /**
     * Removes GroupChange records whose userId is the group id, and skips the transaction when
     * there are none.
     */
    public void deleteGroupCalls(String groupId) {
        RealmResults<GroupChange> groupCalls = realm.where(GroupChange.class).equalTo("userId", groupId).findAll();

        if(!groupCalls.isEmpty()) {
            realm.beginTransaction();
            groupCalls.deleteAllFromRealm();

            realm.commitTransaction();
        }
    }

    /**
     * A null id or a call that is not stored counts as declined. Otherwise the result is true only
     * for type 3, the value markCallDeclined writes.
     */
    public boolean isCallDeclined(String callId){
        if(callId == null){
            return true;
        }

        FireCall fireCall = findCall(callId);

        if(fireCall == null){
            return true;
        }

        return fireCall.getType() == 3;
    }

    /**
     * Links the user to the call only when both are stored.
     */
    public void setCallUser(String uid, String callId){

        User user = findUserByUid(uid);

        FireCall fireCall = findCall(callId);

        if(user == null || fireCall == null){
            return;
        }

        realm.beginTransaction();
        fireCall.setUser(user);

        realm.commitTransaction();

    }

    public void markCallMissed(String callId){
        FireCall fireCall = findCall(callId);

        if(fireCall == null){
            return;
        }

        realm.beginTransaction();
        // Type 2 is not the value isCallDeclined checks for, so a missed call does not count as
        // declined.
        fireCall.setType(2);

        realm.commitTransaction();
    }

    public void markCallDeclined(String callId){
        FireCall fireCall = findCall(callId);

        if(fireCall == null){
            return;
        }

        realm.beginTransaction();
        fireCall.setType(3);

        realm.commitTransaction();
    }

    /**
     * Writes only while the flag is still false, so repeat calls open no transaction.
     */
    public void markVoiceMessageSeen(String messageId){
        Message message = findMessageById(messageId);

        if(message == null){
            return;
        }else if(message.isVoiceMessageSeen()){
            return;
        }

        realm.beginTransaction();
        message.setVoiceMessageSeen(true);

        realm.commitTransaction();
    }


    /**
     * Same as markVoiceMessageSeen, but the lookup also matches the chat.
     */
    public void markVoiceMessageSeenInChat(String messageId, String chatId){
        Message message = findMessage(messageId, chatId);

        if(message == null){
            return;
        }else if(message.isVoiceMessageSeen()){
            return;
        }

        realm.beginTransaction();
        message.setVoiceMessageSeen(true);

        realm.commitTransaction();
    }

    /**
     * Matched by id alone, so when several messages share the id only the first one found changes.
     * updateMessageStateInChat narrows the match by chat.
     */
    public void updateMessageState(String messageId, int state){
        Message message = findMessageById(messageId);

        if(message == null){
            return;
        }

        realm.beginTransaction();
        message.setMessageStat(state);

        realm.commitTransaction();
    }

    public void updateMessageStateInChat(String messageId, String chatId, int state){
        Message message = findMessage(messageId, chatId);

        if(message == null){
            return;
        }

        realm.beginTransaction();
        message.setMessageStat(state);

        realm.commitTransaction();
    }

    /**
     * Messages of chatKey from fromId in message state 1 or 2, as two or-branches that each repeat
     * the chat and the sender.
     */
    public RealmResults<Message> getPendingMessagesFrom(String chatKey, String fromId){
        return realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, chatKey)
                .equalTo(ApiConfig.FROM_ID, fromId)
                .equalTo(ApiConfig.MESSAGE_STATE, 1).or()
                .equalTo(ApiConfig.CHAT_ID, chatKey)
                .equalTo(ApiConfig.FROM_ID, fromId)
                .equalTo(ApiConfig.MESSAGE_STATE, 2).findAll();
    }

    /**
     * Stores a Label built from the given value in its own transaction. deleteMessages calls this
     * with a message id when no stored message has that id.
     */
    public void createEntry (String userId) {
        Label label = new Label(userId);
        saveRecord(label);
    }

    /**
     * Removes one message for good, unlike deleteMessages, which only marks it. The file is
     * deleted only for outgoing messages, and only when deleteFile is set.
     */
    public void deleteMessage (String userId, String messageId, boolean deleteFile) {
        Message message = findMessage(messageId, userId);

        if(message == null){
            return;
        }

        if(deleteFile){
            if(!message.isIncoming()){
                FileCopier.deleteFile(message.getLocalPath());
            }
        }

        Chat chat = findChat(userId);

        if (chat != null) {
            // Runs before beginTransaction, because it opens its own transactions through
            // updateChatForMessage or updateChatTimestamp and Realm rejects nested ones. It also
            // needs the message still stored.
            refreshLastMessage(userId, message, chat);
        }

        realm.beginTransaction();
        message.deleteFromRealm();

        realm.commitTransaction();

    }

    /**
     * One above the largest status value among Friend records, or 1 when there are none: with 3
     * and 7 stored, it returns 8.
     */
    public int getNextJobId() {

        Number number = realm.where(Friend.class).max("status");
        return number != null ? number.intValue() + 1 : 1;
    }

    /**
     * One above the highest stored notificationId, or 1 when no chat exists: with 5 as the
     * highest, it returns 6.
     */
    public int getNextNotificationId() {

        Number number = realm.where(Chat.class).max("notificationId");
        return number != null ? number.intValue() + 1 : 1;
    }

    /**
     * Opens and commits its own transaction, so callers must not be inside one.
     */
    public void saveRecord (RealmObject object) {
        realm.beginTransaction();

        // Messages are saved through realm.insert and all other objects through realm.insertOrUpdate; keep this
        // split when adding types.
        if (object instanceof Message){
            realm.insert(object);
        }else {
            realm.insertOrUpdate(object);
        }

        realm.commitTransaction();
    }

    /**
     * Active groups plus non-group users other than the account's own phone, sorted by userName
     * from Z to A.
     */
    public RealmResults<User> getVisibleUsers(){
        return realm.where(User.class).equalTo("isGroupBool", true)
                .equalTo("group.active", true).or()
                .equalTo("isGroupBool", false)
                .not().in("phone", new String[]{UserSession.getPhoneNumber()})
                .findAll().sort("userName", Sort.DESCENDING);
    }

    public RealmResults<Toggle> getAllRequests () {
        return realm.where(Toggle.class).findAll();
    }

    public RealmResults<Setting> getAllEvents () {
        return realm.where(Setting.class).findAll();
    }

    /**
     * With searchInCome true, it matches name or phone over active groups and non-group users.
     * With false, it matches only non-group users stored in contacts. Names match
     * case-insensitively and phones by plain substring.
     */
    public RealmResults<User> searchUsers(String s, boolean searchInCome){
        RealmQuery<User> query = searchInCome? realm
                .where(User.class).contains("userName", s, Case.INSENSITIVE).equalTo("group.active", true).equalTo("isGroupBool", true)
                .or().contains("userName", s, Case.INSENSITIVE).equalTo("isGroupBool", false)
                .or().contains("phone", s).equalTo("isGroupBool", true)
                .equalTo("group.active", true)

                .or().contains("phone", s).equalTo("isGroupBool", false).not().in("phone", new String[]{UserSession.getPhoneNumber()})
                : realm
                .where(User.class).equalTo("isStoredInContacts", true)
                .equalTo("isGroupBool", false)
                .contains("userName", s, Case.INSENSITIVE)

                .or().equalTo("isStoredInContacts", true).equalTo("isGroupBool", false)
                .contains("phone", s).not().in("phone", new String[]{UserSession.getPhoneNumber()});

        return query.findAll();
    }

    /**
     * Matches the Group2 whose title equals the given id.
     */
    private Group2 findBroadcast(String broadcastDocumentId){
        return realm.where(Group2.class).equalTo("title", broadcastDocumentId).findFirst();
    }

    /**
     * Appends without checking for duplicates, and does nothing when the broadcast or its user
     * list is missing.
     */
    public void addUserToBroadcast(String broadcastId, User user){

        Group2 broadcast = findBroadcast(broadcastId);

        if(broadcast == null){
            return;
        }

        RealmList<User> users = broadcast.listUsers();

        if(users == null){
            return;
        }

        realm.beginTransaction();
        users.add(user);

        realm.commitTransaction();
    }

    public void removeUserFromBroadcast(String broadcastId, String uid){

        Group2 broadcast = findBroadcast(broadcastId);

        if(broadcast == null){
            return;
        }

        RealmList<User> users = broadcast.listUsers();

        realm.beginTransaction();

        users.remove(UserLists.findOrFetchUser(uid, users));

        realm.commitTransaction();
    }

    /**
     * Matches Labels on their value field.
     */
    public Label findEntry(String userId){
        return realm.where(Label.class).equalTo("value", userId).findFirst();
    }

    /**
     * Deletes every Setting with the key in one transaction; when nothing matches, the transaction
     * commits with no change.
     */
    public void deleteEvent(String key){
        realm.beginTransaction();
        realm.where(Setting.class).equalTo("key", key)
                .findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Deletes every Toggle with the key in one transaction, the Toggle counterpart of deleteEvent.
     */
    public void deleteRequest(String key){
        realm.beginTransaction();
        realm.where(Toggle.class).equalTo("key", key)
                .findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Sets message state 3 on the chat's incoming messages that are neither group events nor
     * already in state 3, each in its own transaction. The chat's unread counter is not changed.
     */
    public void markChatRead(String chatKey){
        Chat chat = findChat(chatKey);

        if(chat == null){
            return;
        }

        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, chatKey)
                .notEqualTo(ApiConfig.FROM_ID, IdGenerator.currentUid())
                .notEqualTo(ApiConfig.TYPE, MessageTypes.GROUP_EVENT)
                .notEqualTo(ApiConfig.MESSAGE_STATE, 3).findAll();

        for (Message iMessage: messages){
            realm.beginTransaction();

            iMessage.setMessageStat(3);
            realm.commitTransaction();
        }
    }

    /**
     * Friend records act as job entries. getJobId maps userId and favorite to status,
     * getVoiceMessageId maps status and favorite back to getId, and getNextJobId reads the highest
     * status.
     */
    public void saveJobId (Friend jobIdRecord) {
        realm.beginTransaction();
        realm.insert(jobIdRecord);
        realm.commitTransaction();
    }

    /**
     * Returns -1 when no record matches the id and flag.
     */
    public int getJobId(String id, boolean isVoiceMessage){
        Friend jobIdRecord = realm.where(Friend.class).equalTo("userId", id)
                .equalTo("favorite", isVoiceMessage).findFirst();

        if(jobIdRecord == null) {
            return -1;
        }

        return jobIdRecord.getStatus();
    }

    /**
     * Returns an empty string when no record matches the job id and flag.
     */
    public String getVoiceMessageId(int jobId,
                                           boolean isVoiceMessage){
        Friend jobIdRecord = realm.where(Friend.class)
                .equalTo("status", jobId)
                .equalTo("favorite", isVoiceMessage).findFirst();

        return jobIdRecord != null? jobIdRecord.getId() : "";
    }

    public void deleteJobId (String id, boolean isVoiceMessage) {

        Friend jobIdRecord = realm.where(Friend.class).equalTo("userId", id)
                .equalTo("favorite", isVoiceMessage).findFirst();

        if(jobIdRecord != null) {
            realm.beginTransaction();

            // Delete the object
            jobIdRecord.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    public void setChatMuted(String chatId, boolean isMuted){
        Chat chat = findChat(chatId);

        if(chat == null){
            return;
        }

        realm.beginTransaction();
        chat.setMuted(isMuted);

        realm.commitTransaction();
    }

    /**
     * All chats, with the newest last-message timestamp first.
     */
    public RealmResults<Chat> getAllChats() {
        return realm.where(Chat.class).findAll().sort(ApiConfig.LAST_MESSAGE_TIMESTAMP, Sort.DESCENDING);
    }

    /**
     * Unread, unmuted chats, with the oldest last-message timestamp first.
     */
    public List<Chat> getUnreadUnmutedChats() {
        return realm.where(Chat.class).notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true).findAll().sort(ApiConfig.LAST_MESSAGE_TIMESTAMP, Sort.ASCENDING);
    }

    /**
     * Called only from refreshLastMessage, outside any open transaction.
     */
    private void updateChatTimestamp(Chat chat, String lastMessageTimestamp){
        realm.beginTransaction();

        chat.setLastMessageTimestamp(lastMessageTimestamp);

        realm.commitTransaction();
    }

    /**
     * True exactly when countUnreadUnmutedChats would be above zero.
     */
    public boolean hasUnreadUnmutedChats(){
        return realm.where(Chat.class).notEqualTo("unReadCount", 0)
                .notEqualTo("isMuted", true).count() > 0;
    }

    /**
     * Type 11 messages of the chat whose voice-seen flag is still false.
     */
    public RealmResults<Message> getPendingDownloads(String userId){
        return realm.where(Message.class)
                .equalTo(ApiConfig.CHAT_ID, userId)
                .equalTo(ApiConfig.TYPE, 11)
                .equalTo(ApiConfig.VOICE_MESSAGE_SEEN, false)
                .findAll();
    }

    /**
     * Removes the first chat that matches the id and all of its messages in one transaction; the
     * linked user stays, unlike in deleteChatAndUser.
     */
    public void deleteChat (String userId) {
        realm.beginTransaction();

        realm.where(Chat.class).equalTo(ApiConfig.CHAT_ID, userId)
                .findAll().deleteFirstFromRealm();

        getMessagesOfChat(userId).deleteAllFromRealm();

        realm.commitTransaction();
    }

    public void setUserBlocked(User user, boolean blocked){
        if(user == null){
            return;
        }

        realm.beginTransaction();
        user.setBlocked(blocked);

        realm.insertOrUpdate(user);

        realm.commitTransaction();
    }

    /**
     * Writes the content to every message with the id inside one transaction.
     */
    public void updateMessageContent(String messageId, String content){

        RealmResults<Message> messages = getMessagesById(messageId);

        realm.beginTransaction();

        for (Message message:messages) {
            if(message.isForwarded()) {
                String parent = message.getMessageId();
                if (parent != null) {
                    RealmResults<Message> parentMessages = getMessagesById(parent);
                    for (Message parentMessage : parentMessages) {
                        parentMessage.setContent(content);
                    }
                }
            }

            message.setContent(content);
        }

        realm.commitTransaction();
    }

    /**
     * Stores a Toggle built from key, value and type in its own transaction. getAllRequests lists
     * these records and deleteRequest removes them by key.
     */
    public void addRecord (String value, String key, boolean type) {
        Toggle record = new Toggle(key, value, type);

        realm.beginTransaction();
        realm.insertOrUpdate(record);

        realm.commitTransaction();
    }

    /**
     * Stores a Setting built from key, value and description in its own transaction. getAllEvents
     * lists these records and deleteEvent removes them by key.
     */
    public void addEvent (String value, String key, int description) {
        Setting record = new Setting(key, value, description);

        realm.beginTransaction();
        realm.insertOrUpdate(record);

        realm.commitTransaction();
    }

    public RealmResults<Status> getOtherUsersStatuses(){
        return realm.where(Status.class)
                .notEqualTo("userId", IdGenerator.currentUid()).findAll();
    }

    public Status findStatus(String statusId){
        return realm.where(Status.class).equalTo("statusId", statusId).findFirst();
    }

    /**
     * Only other users' statuses have their local file removed, so the current user's file stays.
     * The status is taken out of its owner's list and then deleted, in one transaction.
     */
    public void deleteStatus(String userId, String statusId){
        Status status = findStatus(statusId);
        UserStatuses userStatuses = findUserStatuses(userId);

        if(status == null || userStatuses == null){
            return;
        }

        realm.beginTransaction();
        if(!userId.equals(IdGenerator.currentUid()) && status.getLocalPath() != null) {
            FileCopier.deleteFile(status.getLocalPath());
        }

        userStatuses.getStatuses().remove(status);

        status.deleteFromRealm();

        realm.commitTransaction();
    }

    public void markSeenCountSent(String statusId) {
        Status status = findStatus(statusId);

        if(status == null) {
            return;
        }

        realm.beginTransaction();
        status.setSeenCountSent(true);

        realm.commitTransaction();
    }

    public void removeStaleStatuses(List<String> statusIds){

        // statusIds lists the ids to keep, so an empty list deletes every status of other users.
        RealmResults<Status> statuses = getOtherUsersStatuses();

        for (Status status: statuses) {
            // Other users' statuses whose ids are not in the given list are deleted; each deletion runs in
            // its own transaction through deleteStatus.
            if(!statusIds.contains(status.getStatusId())){
                deleteStatus(status.getUserId(), status.getStatusId());
            }
        }
    }

    /**
     * findUserStatuses ignores records whose statuses list is empty, so an owner whose list was
     * emptied takes the first branch and gets a new UserStatuses written with insertOrUpdate.
     */
    public void addStatus(String uid, Status status) {
        UserStatuses userStatuses = findUserStatuses(uid);

        User user = findUserByUid(uid);

        realm.beginTransaction();

        if(userStatuses == null){
            RealmList<Status> allStatuses = new RealmList<>();
            allStatuses.add(status);

            userStatuses = new UserStatuses(uid, status.getTimestamp(), user, allStatuses);

            realm.insertOrUpdate(userStatuses);
        }else {
            userStatuses.getStatuses().add(status);
            userStatuses.setLastStatusTimestamp(status.getTimestamp());
            userStatuses.setUser(user);
            // A new status makes the group unseen again and moves its timestamp to the new
            // status's timestamp.
            userStatuses.setAreAllSeen(false);
        }

        realm.commitTransaction();
    }

    public RealmResults<UserStatuses> getUserStatuses(){
        // Other users' status groups whose latest status falls between yesterdayMillis and now and
        // that still hold statuses. Unseen groups come first, since false sorts before true, and
        // each part is ordered newest first.
        long yesterday = DateFormatter.yesterdayMillis();

        long today = new Date().getTime();

        return realm.where(UserStatuses.class)
                .not().in("userId", new String[]{IdGenerator.currentUid()})
                .between("lastStatusTimestamp", yesterday, today)
                .isNotEmpty("statuses").findAll()
                .sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    /**
     * Returns null both when no record exists and when its statuses list is empty.
     */
    public UserStatuses findUserStatuses(String userId){
        return realm.where(UserStatuses.class).equalTo("userId", userId)
                .isNotEmpty("statuses").findFirst();
    }

    /**
     * Same time window and order as getUserStatuses, filtered by a substring of the owner's name,
     * but without the non-empty check.
     */
    public RealmResults<UserStatuses> findStatusesByUserName(String username){
        long yesterday = DateFormatter.yesterdayMillis();

        long today = new Date().getTime();

        return realm.where(UserStatuses.class)
                .not().in("userId", new String[]{IdGenerator.currentUid()})
                .between("lastStatusTimestamp", yesterday, today)
                .contains("user.userName", username, Case.INSENSITIVE).findAll()
                .sort("areAllSeen", Sort.ASCENDING, "lastStatusTimestamp", Sort.DESCENDING);
    }

    public void setStatusLocalPath(String statusId, String localPath){
        Status status = findStatus(statusId);

        if(status == null){
            return;
        }

        realm.beginTransaction();
        status.setLocalPath(localPath);

        realm.commitTransaction();
    }

    /**
     * Updates the stored temp from user in one transaction. The name and the contact flag come
     * from the arguments; the status, thumbnail and app version come from user.
     */
    public void copyUserFields(User user, User temp, String userName,
                               boolean isStoredInContacts){

        realm.beginTransaction();

        if(temp.getStatus()==null){
            temp.setStatus(user.getStatus());
        }else if(!temp.equals(user.getStatus())){
            temp.setStatus(user.getStatus());
        }

        // The name is written when temp has none or it differs from userName.
        if(temp.getUserName()==null){
            temp.setUserName(userName);
        }else if(!temp.getUserName().equals(userName)){
            temp.setUserName(userName);
        }

        if(temp.getThumbImg()==null){
            temp.setThumbImg(user.getThumbImg());
        }else if(!temp.getThumbImg().equals(user.getThumbImg())) {
            temp.setThumbImg(user.getThumbImg());
        }

        if(temp.isStoredInContacts() != isStoredInContacts){
            temp.setStoredInContacts(isStoredInContacts);
        }

        // The app version is copied when temp has none and user has one, or when the two differ;
        // when both are null it is left as it is.
        if(temp.getAppVer() == null && user.getAppVer() != null){
            temp.setAppVer(user.getAppVer());
        }else if(temp.getAppVer() != null && !temp.getAppVer().equals(user.getAppVer())){
            temp.setAppVer(user.getAppVer());
        }

        realm.commitTransaction();
    }

    /**
     * Non-group users stored in contacts, excluding the account's own phone, sorted by name in
     * ascending order.
     */
    public RealmResults<User> getRegisteredContacts(){
        return realm.where(User.class).not()
                .in("phone", new String[]{UserSession.getPhoneNumber()})
                .equalTo("isGroupBool", false)
                .equalTo("isStoredInContacts", true).findAll().sort("userName");
    }

    /**
     * True when at least one chat has the id.
     */
    public boolean chatExists(String chatId){
        return !realm.where(Chat.class).equalTo(ApiConfig.CHAT_ID, chatId).findAll().isEmpty();
    }

    /**
     * True when at least one message has the id, in any chat.
     */
    public boolean messageExists(String messageId){
        return !realm.where(Message.class).equalTo(ApiConfig.MESSAGE_ID, messageId).findAll().isEmpty();
    }

    /**
     * Brings this thread's Realm up to the latest committed data.
     */
    public void refreshRealm(){
        realm.refresh();
    }

    /**
     * Removes the Label for key, if there is one, in its own transaction. deleteMessages calls it
     * only after its own commit.
     */
    private void deleteEntry (final String key) {

        Label label = findEntry(key);

        if(label == null){
            return;
        }

        realm.beginTransaction();
        label.deleteFromRealm();

        realm.commitTransaction();
    }
}
