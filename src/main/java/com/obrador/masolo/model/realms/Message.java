/*
 * Holds one chat message for local storage and for passing between Android components through
 * Parcel. It keeps the sender, recipient and chat ids, an int type that the type checks sort into
 * text, media, contact or location, content and media details, upload/download and read flags, and
 * an optional quoted message, contact and location. toMap builds the map for a Firebase write
 * using a server timestamp placeholder, while writeToParcel and the Parcel constructor carry the
 * message as a fixed sequence of fields. Identity rests on messageId: equals, findMessageIndex and
 * isStored all compare by it, and compareTo orders messages by their numeric timestamp string.
 */
package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.ServerValue;

import io.realm.RealmObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ApiConfig;
import store.DataManager;
import app.store.DateFormatter;
import app.store.FirebaseUsers;
import app.store.UserSession;

/**
 * Chat Message model class
 */

public class Message extends RealmObject implements Parcelable, Comparable {

    /**
     * Identity of the message: equals, findMessageIndex and isStored all key on it, and it must be
     * non-null before equals is called on this message.
     */
    private String messageId;
    private String fromId;
    private String fromPhone;
    private String toId;
    private int type;
    private String content;
    private String tag;
    /**
     * Kept as a String but parsed with Long.parseLong in compareTo, so it must hold a plain
     * number; toMap does not send it and asks the server for its own time instead.
     */
    private String timestamp;
    private String chatId;
    private int messageStat;
    private String localPath;
    /**
     * Also read through getUploadStat; a value of 4 hides the message in isDisplayable.
     */
    private int downloadUploadStat;
    private String metadata;
    private boolean voiceMessageSeen;
    private String mediaDuration;
    private String thumb;
    private boolean forwarded;
    private String videoThumb;
    private String fileSize;

    /**
     * Sent by toMap as the ChatGroup's member map and parceled with writeParcelable.
     */
    private ChatGroup contact;
    /**
     * Only the quoted message's uid is sent by toMap.
     */
    private RealmMessage quotedMessage;
    private Place2 location;
    /**
     * When true, toMap adds the signed-in user's phone from UserSession as fromPhone.
     */
    private boolean isGroup;
    /**
     * Accessed through realmGet$isSeen/realmSet$isSeen, not through accessors named after the
     * field.
     */
    private boolean seen;
    private boolean incoming;

    /**
     * Starts with every string null, so equals, compareTo and isFromSystem need their fields set
     * before use.
     */
    public Message() {
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    public void setFromId(String fromId) {
        realmSet$fromId(fromId);
    }

    public void realmSet$fromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        realmSet$toId(toId);
    }

    public void realmSet$toId(String toId) {
        this.toId = toId;
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public void setTag(String tag) {
        realmSet$tag(tag);
    }

    public void setTimestamp(String timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setChatId(String chatId) {
        realmSet$chatId(chatId);
    }

    public void setDownloadUploadStat(int downloadUploadStat) {
        realmSet$downloadUploadStat(downloadUploadStat);
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public void setMetadata(String metadata) {
        realmSet$metadata(metadata);
    }

    public void setVoiceMessageSeen(boolean voiceMessageSeen) {
        realmSet$voiceMessageSeen(voiceMessageSeen);
    }

    public void setThumb(String thumb) {
        realmSet$thumb(thumb);
    }

    public void setForwarded(boolean forwarded) {
        realmSet$forwarded(forwarded);
    }

    public void setFileSize(String fileSize) {
        realmSet$fileSize(fileSize);
    }

    public void setContact(ChatGroup contact) {
        realmSet$contact(contact);
    }

    public void setQuotedMessage(RealmMessage quotedMessage) {
        realmSet$quotedMessage(quotedMessage);
    }

    public void setLocation(Place2 location) {
        realmSet$location(location);
    }

    public void setFromPhone(String fromPhone) {
        realmSet$fromPhone(fromPhone);
    }

    public void setGroup(boolean group) {
        realmSet$isGroup(group);
    }

    public void setMediaDuration(String mediaDuration) {
        realmSet$mediaDuration(mediaDuration);
    }

    public void setSeen(boolean seen) {
        realmSet$isSeen(seen);
    }

    public void setVideoThumb(String videoThumb) {
        realmSet$videoThumb(videoThumb);
    }

    public void setIncoming(boolean incoming) {
        realmSet$incoming(incoming);
    }

    /**
     *  Copies Message to new instance
     * @return new instance
     */
    public Message copy() {

        // Copies every field one by one through the setters. Object fields such as location,
        // contact and quoted message are shared by reference rather than duplicated, so changing
        // one of them changes it for both messages.
        Message messageCopy = new Message();
        messageCopy.setMessageId(realmGet$messageId());
        messageCopy.setFromId(realmGet$fromId());
        messageCopy.setToId(realmGet$toId());
        messageCopy.setType(realmGet$type());
        messageCopy.setContent(realmGet$content());
        messageCopy.setTag(realmGet$tag());
        messageCopy.setTimestamp(realmGet$timestamp());
        messageCopy.setChatId(realmGet$chatId());
        messageCopy.setMessageStat(realmGet$messageStat());
        messageCopy.setDownloadUploadStat(realmGet$downloadUploadStat());
        messageCopy.setLocalPath(realmGet$localPath());
        messageCopy.setMetadata(realmGet$metadata());
        messageCopy.setVoiceMessageSeen(realmGet$voiceMessageSeen());
        messageCopy.setThumb(realmGet$thumb());
        messageCopy.setVideoThumb(realmGet$videoThumb());
        messageCopy.setMediaDuration(realmGet$mediaDuration());
        messageCopy.setFileSize(realmGet$fileSize());
        messageCopy.setForwarded(realmGet$forwarded());
        messageCopy.setLocation(realmGet$location());
        messageCopy.setContact(realmGet$contact());
        messageCopy.setGroup(realmGet$isGroup());
        messageCopy.setQuotedMessage(realmGet$quotedMessage());
        messageCopy.setIncoming(realmGet$incoming());
        messageCopy.setGroup(realmGet$isGroup());
        messageCopy.setFromPhone(realmGet$fromPhone());
        messageCopy.setSeen(realmGet$isSeen());
        return messageCopy;
    }

    /**
     * Copies the same fields as copy except quotedMessage, incoming, fromPhone and seen, which
     * stay null or false on the new message.
     */
    public Message shallowCopy(){
        Message messageCopy = new Message();
        messageCopy.setMessageId(realmGet$messageId());
        messageCopy.setFromId(realmGet$fromId());
        messageCopy.setToId(realmGet$toId());
        messageCopy.setType(realmGet$type());
        messageCopy.setContent(realmGet$content());
        messageCopy.setTag(realmGet$tag());
        messageCopy.setTimestamp(realmGet$timestamp());
        messageCopy.setChatId(realmGet$chatId());
        messageCopy.setMessageStat(realmGet$messageStat());
        messageCopy.setDownloadUploadStat(realmGet$downloadUploadStat());
        messageCopy.setLocalPath(realmGet$localPath());
        messageCopy.setMetadata(realmGet$metadata());
        messageCopy.setVoiceMessageSeen(realmGet$voiceMessageSeen());
        messageCopy.setThumb(realmGet$thumb());
        messageCopy.setVideoThumb(realmGet$videoThumb());
        messageCopy.setMediaDuration(realmGet$mediaDuration());
        messageCopy.setFileSize(realmGet$fileSize());
        messageCopy.setForwarded(realmGet$forwarded());
        messageCopy.setLocation(realmGet$location());
        messageCopy.setContact(realmGet$contact());
        messageCopy.setGroup(realmGet$isGroup());

        return messageCopy;
    }

    /**
     * Builds a probe Message that holds only the id and relies on equals comparing by messageId.
     * List.indexOf then returns the position of the first message with that id, or -1 if there is
     * none; for example, searching ids a, b, c for b gives 1. The id must not be null while the
     * list is non-empty, because the probe's equals calls equals on it.
     */
    public static int findMessageIndex(String messageId, List<Message> messages){
        Message msg = new Message();
        msg.setMessageId(messageId);

        return messages.indexOf(msg);
    }

    /**
     * Lets Android rebuild a Message from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        // Parses both timestamps as longs and compares them as Dates, which orders by the numbers
        // themselves: "1000" against "2000" gives -1, and equal strings give 0. Anything that is
        // not a Message compares as 0, and a non-numeric timestamp makes parseLong throw
        // NumberFormatException.
        if(o instanceof Message){
            Message obj = (Message) o;
            Date date1 = new Date(Long.parseLong(realmGet$timestamp()));
            Date date2 = new Date(Long.parseLong(obj.getTimestamp()));
            return date1.compareTo(date2);
        }
        return 0;
    }

    /**
     * Messages are equal when their message IDs are equal
     */
    @Override
    public boolean equals(Object o) {
        // Compares only messageId, so two messages with the same id but different content are
        // equal; any non-Message, including null, is unequal.
        if(o instanceof Message){
            Message obj = (Message) o;
            return realmGet$messageId().equals(obj.getMessageId());
        }
        return false;
    }

    /**
     * Checks if the message type is one of the media types
     */
    public boolean hasMedia() {

        // Types 1 and 3, counted by isTextType, are not in this media list.
        return realmGet$type() == 2
                || realmGet$type() == 4
                || realmGet$type() == 5
                || realmGet$type() == 6
                || realmGet$type() == 9
                || realmGet$type() == 10
                || realmGet$type() == 11
                || realmGet$type() == 12
                || realmGet$type() == 14
                || realmGet$type() == 13;

    }
    /**
     * The video types 5 and 6 and the voice types 11 and 12 checked below all fall inside
     * hasMedia's set, while the contact types 16 and 17 and the location types 18 and 19 fall
     * outside it.
     */
    public boolean isTextType(){
        return realmGet$type() == 1
                || realmGet$type() == 3;
    }

    public boolean isVideoType(){
        return realmGet$type() == 5
                || realmGet$type() == 6;
    }

    public boolean isVoiceType(){
        return realmGet$type() == 11 ||
                realmGet$type() == 12;
    }

    /**
     * Neither this check nor isLocationType overlaps hasMedia, so code that branches on hasMedia
     * does not treat these messages as media.
     */
    public boolean isContactType() {
       return realmGet$type() == 16
               || realmGet$type() == 17;
    }

    public boolean isLocationType() {
        return realmGet$type() == 18
                || realmGet$type() == 19;
    }

    /**
     * Always puts the sender, type, content and tag, then adds each optional field only when it is
     * non-null, so an absent value leaves out its key instead of storing null. The timestamp key
     * holds Firebase's ServerValue.TIMESTAMP placeholder, which the database replaces with its own
     * time on write, so the local timestamp field is not sent.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(ApiConfig.FROM_ID, realmGet$fromId());
        result.put(ApiConfig.TYPE, realmGet$type());
        result.put(ApiConfig.CONTENT, realmGet$content());
        result.put(ApiConfig.TAG, realmGet$tag());
        result.put(ApiConfig.TIMESTAMP, ServerValue.TIMESTAMP);

        // Every message carries its recipient (a user, a group or a broadcast list), which the
        // server passes it on to; group messages also carry the sender's phone from UserSession.
        if(realmGet$isGroup()){
            result.put("fromPhone", UserSession.getPhoneNumber());
        }
        result.put("toId", realmGet$toId());

        if(realmGet$mediaDuration() != null)
            result.put("mediaDuration", realmGet$mediaDuration());

        if(realmGet$thumb() != null)
            result.put("thumb", realmGet$thumb());

        if(realmGet$metadata() != null)
            result.put("metadata", realmGet$metadata());
        if(realmGet$fileSize() != null)
            result.put("fileSize", realmGet$fileSize());
        // Nested objects are flattened for the write: the contact as its member map, the location
        // through its own toMap, and a quoted message as only its uid under quotedMessageId.
        if(realmGet$contact() != null)
            result.put("contact", realmGet$contact().getMemberMap());
        if(realmGet$location() != null)
            result.put("location", realmGet$location().toMap());

        if(realmGet$quotedMessage() != null)
            result.put("quotedMessageId", realmGet$quotedMessage().getUid());
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire order: the Parcel constructor reads the same fields in the
        // same order and types, so any field that is added, removed or moved must change both
        // methods together. Booleans travel as a byte of 1 or 0.
        dest.writeString(realmGet$messageId());
        dest.writeString(realmGet$fromId());
        dest.writeString(realmGet$toId());
        dest.writeInt(realmGet$type());
        dest.writeString(realmGet$content());
        dest.writeString(realmGet$tag());
        dest.writeString(realmGet$timestamp());
        dest.writeString(realmGet$chatId());
        dest.writeInt(realmGet$messageStat());
        dest.writeString(realmGet$localPath());
        dest.writeInt(realmGet$downloadUploadStat());
        dest.writeString(realmGet$metadata());
        dest.writeByte((byte) (realmGet$voiceMessageSeen() ? 1 : 0));
        dest.writeString(realmGet$mediaDuration());
        dest.writeString(realmGet$thumb());
        dest.writeByte((byte) (realmGet$forwarded() ? 1 : 0));
        dest.writeString(realmGet$videoThumb());
        dest.writeString(realmGet$fileSize());
        // writeParcelable records the class name along with the object, so a null contact or
        // location reads back as null.
        dest.writeParcelable(realmGet$contact(), 0);
        dest.writeParcelable(realmGet$location(), 0);
        dest.writeByte((byte) (realmGet$isGroup() ? 1 : 0));
        dest.writeString(realmGet$fromPhone());
    }

    /**
     * Reads back in the exact order that writeToParcel writes; any byte other than 0 reads as
     * true.
     */
    protected Message(Parcel in) {
        realmSet$messageId(in.readString());
        realmSet$fromId(in.readString());
        realmSet$toId(in.readString());
        realmSet$type(in.readInt());
        realmSet$content(in.readString());
        realmSet$tag(in.readString());
        realmSet$timestamp(in.readString());
        realmSet$chatId(in.readString());
        realmSet$messageStat(in.readInt());
        realmSet$localPath(in.readString());
        realmSet$downloadUploadStat(in.readInt());
        realmSet$metadata(in.readString());
        realmSet$voiceMessageSeen(in.readByte() != 0);
        realmSet$mediaDuration(in.readString());
        realmSet$thumb(in.readString());
        realmSet$forwarded(in.readByte() != 0);
        realmSet$videoThumb(in.readString());
        realmSet$fileSize(in.readString());
        // The ChatGroup and Place2 class loaders let readParcelable find those classes when it
        // rebuilds them.
        realmSet$contact(in.readParcelable(ChatGroup.class.getClassLoader()));
        realmSet$location(in.readParcelable(Place2.class.getClassLoader()));
        realmSet$isGroup(in.readByte() != 0);
        realmSet$fromPhone(in.readString());
    }

    public boolean realmGet$forwarded() {
        return forwarded;
    }

    public String getChatId(){
        return realmGet$chatId();
    }

    public void realmSet$forwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public ChatGroup getContact(){
        return realmGet$contact();
    }

    /**
     * Returns the contact info class
     */
    public ChatGroup realmGet$contact() {
        return contact;
    }

    /**
     * Sets contact info class
     */
    public void realmSet$contact(ChatGroup contact) {
        this.contact = contact;
    }

    public String realmGet$messageId() {
        return messageId;
    }

    public RealmMessage realmGet$quotedMessage() {
        return quotedMessage;
    }

    /**
     * Sets a quoted message to the current one
     */
    public void realmSet$quotedMessage(RealmMessage quotedMessage) {
        this.quotedMessage = quotedMessage;
    }

    public String realmGet$fromId() {
        return fromId;
    }

    public String realmGet$chatId() {
        return chatId;
    }

    public void realmSet$chatId(String chatId) {
        this.chatId = chatId;
    }

    public String realmGet$localPath() {
        return localPath;
    }

    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    public String realmGet$toId() {
        return toId;
    }

    public void realmSet$thumb(String thumb) {
        this.thumb = thumb;
    }

    public void realmSet$videoThumb(String thumb) {
        this.videoThumb = thumb;
    }

    public String realmGet$thumb() {
        return thumb;
    }

    public String realmGet$videoThumb() {
        return videoThumb;
    }

    public int realmGet$downloadUploadStat() {
        return downloadUploadStat;
    }

    public void realmSet$downloadUploadStat(int downloadUploadStat) {
        this.downloadUploadStat = downloadUploadStat;
    }

    public void realmSet$metadata(String metadata) {
        this.metadata = metadata;
    }

    public String realmGet$metadata() {
        return metadata;
    }

    public String realmGet$mediaDuration() {
        return mediaDuration;
    }

    public void realmSet$mediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public void realmSet$fileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String realmGet$fileSize() {
        return fileSize;
    }

    public String realmGet$tag() {
        return tag;
    }

    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    public int realmGet$messageStat() {
        return messageStat;
    }

    public void realmSet$messageStat(int messageStat) {
        this.messageStat = messageStat;
    }

    public void setMessageStat(int messageStat) {
        realmSet$messageStat(messageStat);
    }

    public void realmSet$location(Place2 location) {
        this.location = location;
    }

    public Place2 realmGet$location() {
        return location;
    }

    /**
     * Same value as downloadUploadStat under another name; isDisplayable reads it.
     */
    public int getUploadStat(){
        return realmGet$downloadUploadStat();
    }

    public boolean realmGet$voiceMessageSeen() {
        return voiceMessageSeen;
    }

    public void realmSet$voiceMessageSeen(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    public void realmSet$fromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public void realmSet$isGroup(boolean group) {
        isGroup = group;
    }

    public String realmGet$fromPhone() {
        return fromPhone;
    }

    public boolean realmGet$isGroup() {
        return isGroup;
    }

    public int getType() {
        return realmGet$type();
    }

    public String realmGet$content() {
        return content;
    }

    public void realmSet$content(String content) {
        this.content = content;
    }

    public String realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    /**
     * The field is named seen, but these accessors use the name isSeen, and setSeen writes through
     * them.
     */
    public boolean realmGet$isSeen() {
        return seen;
    }

    public void realmSet$isSeen(boolean seen) {
        this.seen = seen;
    }

    /**
     * Returns message ID
     */
    public String getMessageId(){
        return realmGet$messageId();
    }

    /**
     * Returns message sender/receiver id
     */
    public String getFromId(){
        return realmGet$fromId();
    }

    /**
     * Returns message sender/receiver id
     */
    public String getToId(){
        return realmGet$toId();
    }

    /**
     * Returns message sender/receiver phone
     */
    public String getFromPhone(){
        return realmGet$fromPhone();
    }

    /**
     * Returns message media duration - for audio and video messages
     */
    public String getMediaDuration(){
        return realmGet$mediaDuration();
    }

    public String getContent(){
        return realmGet$content();
    }

    public String getLocalPath(){
        return realmGet$localPath();
    }

    public String getTimestamp(){
        return realmGet$timestamp();
    }

    /**
     * Hands the raw timestamp string to DateFormatter.formatTimeFromString without parsing it
     * here.
     */
    public String getFormattedTime(){
        return DateFormatter.formatTimeFromString(realmGet$timestamp());
    }

    public String getThumb(){
        return realmGet$thumb();
    }

    public String getVideoThumb(){
        return realmGet$videoThumb();
    }

    public String getTag(){
        return realmGet$tag();
    }

    public String getMetadata(){
        return realmGet$metadata();
    }

    public String getFileSize(){
        return realmGet$fileSize();
    }

    public Place2 getLocation(){
        return realmGet$location();
    }

    public RealmMessage getQuotedMessage(){
        return realmGet$quotedMessage();
    }
    public int getMessageStat() {
        return realmGet$messageStat();
    }

    /**
     * Returns voice message listen status
     */
    public boolean isVoiceMessageSeen() {
        return realmGet$voiceMessageSeen();
    }

    /**
     * Returns forward status
     */
    public boolean isForwarded(){
        return realmGet$forwarded();
    }

    /**
     * Returns group message status
     */
    public boolean isGroupMessage() {
        return realmGet$isGroup();
    }

    /**
     * Checks if the message was sent by the current (signed-in) user
     */
    public boolean isFromSystem() {
        // fromId must not be null, because equals is called on it.
        return realmGet$fromId().equals(FirebaseUsers.currentUid());
    }

    /**
     * Asks DataManager by message id, so the result reflects storage, not this instance.
     */
    public boolean isStored() {
        return DataManager.getInstance().messageExists(realmGet$messageId());
    }

    /**
     * Returns incoming message status
     */
    public boolean isIncoming() {
        return realmGet$incoming();
    }

    public void realmSet$incoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean realmGet$incoming() {
        return this.incoming;
    }

    @Override
    public String toString() {
        // Thumbnails are printed as fixed text instead of their contents, and quotedMessage, seen
        // and incoming are left out.
        return "Message{" +
                "messageId='" + realmGet$messageId() + '\'' +
                ", fromId='" + realmGet$fromId() + '\'' +
                ", fromPhone='" + realmGet$fromPhone() + '\'' +
                ", toId='" + realmGet$toId() + '\'' +
                ", type=" + realmGet$type() +
                ", content='" + realmGet$content() + '\'' +
                ", tag='" + realmGet$tag() + '\'' +
                ", timestamp='" + realmGet$timestamp() + '\'' +
                ", chatId='" + realmGet$chatId() + '\'' +
                ", messageStat=" + realmGet$messageStat() +
                ", localPath='" + realmGet$localPath() + '\'' +
                ", downloadUploadStat=" + realmGet$downloadUploadStat() +
                ", metadata='" + realmGet$metadata() + '\'' +
                ", voiceMessageSeen=" + realmGet$voiceMessageSeen() +
                ", mediaDuration='" + realmGet$mediaDuration() + '\'' +
                ", thumb='" + "a thumb here " + '\'' +
                ", isForwarded=" + realmGet$forwarded() +
                ", videoThumb='" + "Video thumb here" + '\'' +
                ", fileSize='" + realmGet$fileSize() + '\'' +
                ", contact=" + realmGet$contact() +
                ", location=" + realmGet$location() +
                ", isGroup=" + realmGet$isGroup() +
                '}';
    }

    // messages with upload state 4 and message types 30 and 31 are not shown
    public boolean isDisplayable(){
        // Example: a type 1 message with upload state 0 is shown, while the same message with
        // upload state 4, or any message of type 30 or 31, is not.
        return getUploadStat() != 4
                && getType() != 30
                && getType() != 31;
    }
}
