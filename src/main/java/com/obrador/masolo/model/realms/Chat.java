/*
 * Stores one chat as a Realm object keyed by chatId. It holds the partner User, the message list,
 * the last message with a string timestamp, a mute flag, an unread count, the first unread message
 * id and a notification id. Every public getter and setter delegates to the matching
 * realmGet$/realmSet$ method, so the fields are read and written only through that accessor pair.
 * Equality is decided by chatId alone.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obrador_masolo_model_realms_ChatRealmProxyInterface;

import app.store.DateFormatter;

public class Chat extends RealmObject implements com_obrador_masolo_model_realms_ChatRealmProxyInterface {

    private User user;

    /**
     * Starts firstUnreadMessageId as an empty string rather than null, so callers get a non-null
     * value until a setter replaces it; the other fields keep Java defaults (null, 0, false).
     */
    public Chat() {
        realmSet$firstUnreadMessageId("");
    }

    /**
     * chatId is the primary key, so it identifies the stored row and is the only field that equals
     * compares.
     */
    @PrimaryKey
    private String chatId;

    /**
     * A null or non-Chat argument gives false through instanceof; otherwise the other chat's
     * getChatId must be non-null because equals is called on it, and two chats with the same id
     * are equal even if every other field differs.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Chat && ((Chat) obj).getChatId().equals(realmGet$chatId());
    }

    public Message getLastMessage() {
        return realmGet$lastMessage();
    }

    public String getChatId() {
        return realmGet$chatId();
    }

    public void setUnReadCount(int unReadCount) {
        realmSet$unReadCount(unReadCount);
    }

    public void setNotificationId(int notificationId) {
        realmSet$notificationId(notificationId);
    }

    public void setLastMessage(Message lastMessage) {
        realmSet$lastMessage(lastMessage);
    }

    public boolean isMuted() {
        return realmGet$isMuted();
    }

    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        realmSet$lastMessageTimestamp(lastMessageTimestamp);
    }

    /**
     * The timestamp is stored as a String, so that string itself is handed to
     * DateFormatter.formatTimeFromString for display.
     */
    public String getFormattedLastMessageTime() {
        return DateFormatter.formatTimeFromString(this.realmGet$lastMessageTimestamp());
    }

    public String getLastMessageTimestamp() {
        return realmGet$lastMessageTimestamp();
    }

    public RealmList<Message> getMessageList() {
        return realmGet$messages();
    }

    public void setFirstUnreadMessageId(String firstUnreadMessageId) {
        realmSet$firstUnreadMessageId(firstUnreadMessageId);
    }

    public User getUser() {
        return realmGet$user();
    }

    public String getFirstUnreadMessageId() {
        return realmGet$firstUnreadMessageId();
    }

    public int getUnReadCount() {
        return realmGet$unReadCount();
    }

    public void setChatId(String chatId) {
        realmSet$chatId(chatId);
    }

    /**
     * Typed list of the chat's messages; its accessor is the raw-typed
     * realmGet$messages/realmSet$messages pair, and getMessageList exposes it with the Message
     * type.
     */
    private RealmList<Message> messages;

    public void setMuted(boolean z) {
        realmSet$isMuted(z);
    }

    public User realmGet$user() {
        return user;
    }

    public void realmSet$user(User user) {
        this.user = user;
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    /**
     * There is no range check here: setUnReadCount stores whatever int it is given.
     */
    private int unReadCount;

    public int getNotificationId() {
        return realmGet$notificationId();
    }

    private int notificationId;

    /**
     * Includes every scalar field plus the user, whose own toString is appended, but leaves out
     * the messages list and lastMessage.
     */
    public String toString() {
        return "Chat{chatId='" + realmGet$chatId() + '\'' +
                ", lastMessageTimestamp='" + realmGet$lastMessageTimestamp() + '\'' +
                ", isMuted=" + realmGet$isMuted() +
                ", unReadCount=" + realmGet$unReadCount() +
                ", firstUnreadMessageId='" + realmGet$firstUnreadMessageId() + '\'' +
                ", notificationId='" + realmGet$notificationId() + '\'' +
                ", user=" + realmGet$user() + '}';
    }

    private String lastMessageTimestamp;
    private Message lastMessage;
    private boolean isMuted;
    private String firstUnreadMessageId;

    @Override
    public void realmSet$firstUnreadMessageId(String firstUnreadMessageId) {
        this.firstUnreadMessageId = firstUnreadMessageId;
    }

    @Override
    public RealmList realmGet$messages() {
        return messages;
    }

    @Override
    public void realmSet$messages(RealmList realmList) {
        this.messages = realmList;
    }

    public String realmGet$chatId() {
        return chatId;
    }

    @Override
    public void realmSet$chatId(String chatId) {
        this.chatId = chatId;
    }

    public String realmGet$firstUnreadMessageId() {
        return firstUnreadMessageId;
    }

    public String realmGet$lastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public void realmSet$lastMessageTimestamp(String str) {
        this.lastMessageTimestamp = str;
    }

    public Message realmGet$lastMessage() {
        return lastMessage;
    }

    public void realmSet$lastMessage(Message message) {
        this.lastMessage = message;
    }

    public boolean realmGet$isMuted() {
        return isMuted;
    }

    public void realmSet$isMuted(boolean z) {
        this.isMuted = z;
    }

    public int realmGet$unReadCount() {
        return unReadCount;
    }

    public void realmSet$unReadCount(int i) {
        this.unReadCount = i;
    }

    public void realmSet$notificationId(int i) {
        this.notificationId = i;
    }

    public int realmGet$notificationId() {
        return notificationId;
    }
}
