package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.o1_2;

/**
 * Realm entity for a chat message; field names do not match the Message properties they round-trip
 * with, so go by the mapping in fromMessage and toMessage.
 */
public class RealmMessage extends RealmObject implements o1_2 {

    private String uid;
    private String chatId;
    private String content;
    private String summary;
    private String timestamp;
    private ChatGroup group;
    private String senderName;
    private int type;
    private String threadId;
    private boolean read;
    private String subject;
    private String quotedText;
    private Place2 location;

    public RealmMessage() {
    }

    /**
     * Copies Message into a new unmanaged object field by field, e.g. getFileSize lands in
     * threadId and getFromPhone in timestamp; toMessage must mirror every pairing or a round trip
     * scrambles fields.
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
        // The incoming flag is stored in read; toMessage restores it from the same field.
        realmMsg.setRead(message.isIncoming());
        return realmMsg;
    }

    /**
     * Inverse of fromMessage: each line reads back the field its counterpart wrote, so both
     * methods must change together.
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
        // Reads through W, which returns the read field that fromMessage filled from isIncoming.
        msg.setIncoming(realmMsg.W());
        return msg;
    }

    @Override
    public boolean W() {
        return read;
    }

    @Override
    public ChatGroup A() {
        return group;
    }

    @Override
    public String F() {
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
    public Place2 I() {
        return location;
    }

    @Override
    public String T() {
        return senderName;
    }

    @Override
    public String d() {
        return uid;
    }

    @Override
    public String k() {
        return threadId;
    }

    @Override
    public String O() {
        return timestamp;
    }

    /**
     * Public setters delegate to the interface accessors rather than touching fields, so every
     * write goes through the same method pair as the overridden accessors.
     */
    public void setUid(String uid) {
        c(uid);
    }

    @Override
    public String Y() {
        return subject;
    }

    @Override
    public void M(Place2 loc) {
        location = loc;
    }

    @Override
    public void X(boolean read) {
        this.read= read;
    }

    @Override
    public void S(String sum) {
        summary = sum;
    }

    @Override
    public void P(String id) {
        chatId = id;
    }

    @Override
    public void J(String text) {
        quotedText = text;
    }

    @Override
    public void B(String sub) {
        subject = sub;
    }

    @Override
    public void c(String id) {
        uid = id;
    }

    @Override
    public void L(String stamp) {
        timestamp = stamp;
    }

    @Override
    public void Q(String id) {
        threadId = id;
    }

    @Override
    public void j(ChatGroup contact) {
        group = contact;
    }

    @Override
    public void Z(String name) {
        senderName = name;
    }

    @Override
    public String w() {
        return quotedText;
    }

    @Override
    public String s() {
        return summary;
    }

    /**
     * Getters likewise route through the single-letter accessors, keeping one read path per field.
     */
    public ChatGroup getGroup() {
        return A();
    }

    public void setGroup(ChatGroup group) {
        j(group);
    }

    public String getThreadId() {
        return k();
    }

    public void setThreadId(String threadId) {
        Q(threadId);
    }

    public String getChatId() {
        return F();
    }

    public void setRead(boolean read) {
        X(read);
    }

    public String getSenderName() {
        return T();
    }

    public void setSenderName(String senderName) {
        Z(senderName);
    }

    public String getTimestamp() {
        return O();
    }

    public void setTimestamp(String st) {
        L(st);
    }

    public Place2 getLocation() {
        return I();
    }

    public void setLocation(Place2 location) {
        M(location);
    }

    public String getSubject() {
        return Y();
    }

    public String getUid() {
        return d();
    }

    public void setSubject(String subject) {
        B(subject);
    }

    public String getQuotedText() {
        return w();
    }

    public String getSummary() {
        return s();
    }

    public void setQuotedText(String text) {
        J(text);
    }

    public void setSummary(String summary) {
        S(summary);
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

    public void setType(int type) {
        realmSet$type(type);
    }

    public void setChatId(String id) {
        P(id);
    }
}
