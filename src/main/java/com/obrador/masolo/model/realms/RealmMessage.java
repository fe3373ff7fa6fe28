/*
 * Persists a chat message in Realm and converts between it and the Message model. fromMessage
 * copies thirteen Message values into fields of this object, and toMessage writes them back using
 * the same pairings in reverse, so any change to one mapping must be mirrored in the other. The
 * group and location fields link to ChatGroup and Place2 objects. All reads and writes go through
 * the realmGet$/realmSet$ accessors of the Realm proxy interface.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.com_obrador_masolo_model_realms_RealmMessageRealmProxyInterface;

public class RealmMessage extends RealmObject implements com_obrador_masolo_model_realms_RealmMessageRealmProxyInterface {

    private String uid;
    private String chatId;
    private String content;
    private String summary;
    private String timestamp;
    /**
     * Link to a ChatGroup object, which fromMessage takes from Message.getContact.
     */
    private ChatGroup group;
    private String senderName;
    private int type;
    private String threadId;
    private boolean read;
    private String subject;
    private String quotedText;
    /**
     * Link to a Place2 object; it stays null until setLocation is called.
     */
    private Place2 location;

    public RealmMessage() {
    }

    /**
     * Each field takes the Message value named on its line, not a same-named one. threadId holds
     * getFileSize, timestamp holds getFromPhone, subject holds getMediaDuration, summary holds
     * getThumb, quotedText holds getMetadata, and read holds isIncoming.
     */
    public static RealmMessage fromMessage(Message message) {
        RealmMessage realmMsg = new RealmMessage();
        realmMsg.setGroup(message.getContact());
        realmMsg.setContent(message.getContent());
        realmMsg.setThreadId(message.getFileSize());
        realmMsg.setSenderName(message.getFromId());
        realmMsg.setTimestamp(message.getFromPhone());
        realmMsg.setLocation(message.getLocation());
        realmMsg.setSubject(message.getMediaDuration());
        realmMsg.setUid(message.getMessageId());
        realmMsg.setSummary(message.getThumb());
        realmMsg.setType(message.getType());
        realmMsg.setChatId(message.getToId());
        realmMsg.setQuotedText(message.getMetadata());
        realmMsg.setRead(message.isIncoming());
        return realmMsg;
    }

    /**
     * Reverses fromMessage pair by pair; for example, chatId goes back to setToId and uid goes
     * back to setMessageId. The thirteen values are set on a new Message.
     */
    public static Message toMessage(RealmMessage realmMsg) {
        Message msg = new Message();
        msg.setContact(realmMsg.getGroup());
        msg.setContent(realmMsg.getContent());
        msg.setFileSize(realmMsg.getThreadId());
        msg.setFromId(realmMsg.getSenderName());
        msg.setFromPhone(realmMsg.getTimestamp());
        msg.setLocation(realmMsg.getLocation());
        msg.setMediaDuration(realmMsg.getSubject());
        msg.setMessageId(realmMsg.getUid());
        msg.setThumb(realmMsg.getSummary());
        msg.setType(realmMsg.getType());
        msg.setToId(realmMsg.getChatId());
        msg.setMetadata(realmMsg.getQuotedText());
        // Reads through realmGet$read, which returns the read field that fromMessage filled from isIncoming.
        msg.setIncoming(realmMsg.realmGet$read());
        return msg;
    }

    /**
     * These are the Realm proxy interface accessors. A managed proxy subclass overrides them to
     * read and write the stored row, while on an unmanaged instance they use these fields
     * directly.
     */
    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public ChatGroup realmGet$group() {
        return group;
    }

    @Override
    public String realmGet$chatId() {
        return chatId;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$content(String str) {
        content = str;
    }

    @Override
    public void realmSet$type(int i) {
        type = i;
    }

    @Override
    public Place2 realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$senderName() {
        return senderName;
    }

    @Override
    public String realmGet$uid() {
        return uid;
    }

    @Override
    public String realmGet$threadId() {
        return threadId;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    /**
     * Setters mirror the getters: each forwards to its realmSet$ accessor, which is the single
     * write path for that field.
     */
    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    @Override
    public String realmGet$subject() {
        return subject;
    }

    @Override
    public void realmSet$location(Place2 loc) {
        location = loc;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read= read;
    }

    @Override
    public void realmSet$summary(String sum) {
        summary = sum;
    }

    @Override
    public void realmSet$chatId(String id) {
        chatId = id;
    }

    @Override
    public void realmSet$quotedText(String text) {
        quotedText = text;
    }

    @Override
    public void realmSet$subject(String sub) {
        subject = sub;
    }

    @Override
    public void realmSet$uid(String id) {
        uid = id;
    }

    @Override
    public void realmSet$timestamp(String stamp) {
        timestamp = stamp;
    }

    @Override
    public void realmSet$threadId(String id) {
        threadId = id;
    }

    @Override
    public void realmSet$group(ChatGroup contact) {
        group = contact;
    }

    @Override
    public void realmSet$senderName(String name) {
        senderName = name;
    }

    @Override
    public String realmGet$quotedText() {
        return quotedText;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    /**
     * Getters likewise route through the realmGet$ accessors, keeping one read path per field.
     */
    public ChatGroup getGroup() {
        return realmGet$group();
    }

    public void setGroup(ChatGroup group) {
        realmSet$group(group);
    }

    public String getThreadId() {
        return realmGet$threadId();
    }

    public void setThreadId(String threadId) {
        realmSet$threadId(threadId);
    }

    public String getChatId() {
        return realmGet$chatId();
    }

    /**
     * setRead is the only public write of read. toMessage reads it back through realmGet$read
     * because the class has no getRead.
     */
    public void setRead(boolean read) {
        realmSet$read(read);
    }

    public String getSenderName() {
        return realmGet$senderName();
    }

    public void setSenderName(String senderName) {
        realmSet$senderName(senderName);
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(String st) {
        realmSet$timestamp(st);
    }

    public Place2 getLocation() {
        return realmGet$location();
    }

    public void setLocation(Place2 location) {
        realmSet$location(location);
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    public String getQuotedText() {
        return realmGet$quotedText();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    public void setQuotedText(String text) {
        realmSet$quotedText(text);
    }

    public void setSummary(String summary) {
        realmSet$summary(summary);
    }

    public String getContent() {
        return realmGet$content();
    }

    public int getType() {
        return realmGet$type();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    /**
     * type is a plain int with no check, so any value Message.getType returns is stored as is.
     */
    public void setType(int type) {
        realmSet$type(type);
    }

    public void setChatId(String id) {
        realmSet$chatId(id);
    }
}
