/*
 * Builds outgoing chat messages for each kind of content, stores them through DataManager and
 * opens the chat with the recipient. MessageBuilder gathers the inputs through its with...
 * setters. build then picks one private creator by type, and buildAll handles lists of contacts.
 * Each creator takes a new push key from messagesRef as the message id and stamps the current
 * time. It sets the current uid as sender and the recipient uid as both toId and chatId.
 * forwardMessage copies an existing message to a new recipient and saves it itself.
 */
package app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.Place2;
import com.obrador.masolo.model.realms.RealmMessage;
import com.obrador.masolo.model.realms.User;

import model.PendingItem;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import constants.MessageTypes;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import store.DataManager;

/**
 * The creators start each message at messageStat 0 and call setGroup(true) for group recipients.
 * The audio, file, image, video and voice creators also set downloadUploadStat 1 and a localPath.
 */
public class MessageFactory {
    /**
     * The size is read from the source file before the copy. If the copy into the media folder
     * throws, this returns null, and build then returns null without saving anything.
     */
    private static Message createAudioMessage(User user, String path, String mediaDuration) {
        String toId = user.getUid();
        Message record = new Message();
        // push().getKey() only produces a fresh child key locally to use as the id; nothing is
        // written to the database here.
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        File file = new File(path);
        String fileSize = MediaUtils.formatFileSize(file.length(), true);
        File mediaFile = MediaFiles.getMediaFile(MessageTypes.SENT_AUDIO, MediaUtils.fileExtension(path));
        try {
            FileUtils.copyFile(file, mediaFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        record.setLocalPath(path);
        record.setType(MessageTypes.SENT_AUDIO);
        record.setFromId(FirebaseUsers.currentUid());
        record.setToId(toId);
        // Timestamps are epoch milliseconds kept as strings; MessageListChecks parses them back
        // with parseLong.
        record.setTimestamp(String.valueOf(new Date().getTime()));
        record.setChatId(toId);
        record.setMessageStat(0);
        record.setDownloadUploadStat(1);
        record.setMessageId(messageId);
        record.setMetadata(fileSize);
        // mediaDuration arrives already formatted, taken from the builder's title field.
        record.setMediaDuration(mediaDuration);
        if (user.isGroupBool()) record.setGroup(true);
        return record;
    }

    /**
     * Builds one SENT_CONTACT message per item, each with its own push key. Every item must be a
     * CheckedExpandableGroup, or the cast throws.
     */
    private static List<Message> createContactMessages(List<PendingItem> items, User user) {
        List<Message> contentMessages = new ArrayList<>();
        String toId = user.getUid();
        for (PendingItem i : items) {
            ExpandableGroup item = (CheckedExpandableGroup) i;
            String key = FirebaseRefs.messagesRef.push().getKey();
            Message contentRecord = new Message();
            contentRecord.setFromId(FirebaseUsers.currentUid());
            contentRecord.setContent(item.getTitle());
            contentRecord.setToId(toId);
            contentRecord.setChatId(toId);
            contentRecord.setType(MessageTypes.SENT_CONTACT);
            contentRecord.setTimestamp(String.valueOf(new Date().getTime()));
            contentRecord.setMessageStat(0);
            contentRecord.setMessageId(key);
            if (user.isGroupBool()) contentRecord.setGroup(true);
            /** content record **/
            ArrayList content = new ArrayList(item.getItems());
            ChatGroup record = new ChatGroup(item.getTitle(), content);
            contentRecord.setContact(record);
            contentMessages.add(contentRecord);
        }
        return contentMessages;
    }

    /**
     * Here metadata holds the file name and the size goes into fileSize, whereas the audio and
     * image creators put the size in metadata.
     */
    private static Message createDocumentMessage(User user, String path) {
        String toId = user.getUid();
        File file = new File(path);
        Message message = new Message();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        String fileName = MediaUtils.fileName(path);
        String fileSize = MediaUtils.formatFileSize(file.length(), true);
        message.setLocalPath(path);
        message.setType(MessageTypes.SENT_FILE);
        message.setFromId(FirebaseUsers.currentUid());
        message.setToId(toId);
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setChatId(toId);
        message.setMessageStat(0);
        message.setDownloadUploadStat(1);
        message.setMessageId(messageId);
        message.setMetadata(fileName);
        message.setFileSize(fileSize);
        if (user.isGroupBool()) message.setGroup(true);
        return message;
    }

    /**
     * The copy gets a new push key and time, is marked forwarded, and toSentType maps its type to
     * the sent form, so it shows as sent by fromId. setGroup is set from the recipient either way,
     * so a group flag taken from the source is cleared for a non-group recipient. Unlike the
     * private creators, this saves the record and creates the chat itself.
     */
    public static Message forwardMessage(Message message, User user, String fromId) {
        Message record = message.shallowCopy();
        record.setMessageId(FirebaseRefs.messagesRef.push().getKey());
        record.setTimestamp(String.valueOf(new Date().getTime()));
        record.setForwarded(true);
        record.setFromId(fromId);
        record.setToId(user.getUid());
        record.setChatId(user.getUid());
        record.setType(MessageTypes.toSentType(record.getType()));
        record.setMessageStat(0);
        record.setGroup(user.isGroupBool());
        // Media is copied to a new file chosen for the sent type. If that copy throws, the record
        // keeps the source path.
        if (record.getLocalPath() != null) {
            File destination = MediaFiles.getMediaFileForType(record.getType());
            try {
                FileUtils.copyPathToFile(record.getLocalPath(), destination);
                record.setLocalPath(destination.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DataManager.getInstance().saveRecord(record);
        DataManager.getInstance().createChatWithUser(record, user);
        return record;
    }

    /**
     * GIFs are copied byte for byte so that the animation survives; other images go through
     * copyImage. The original is deleted only after the copy attempt. The path then points at the
     * copy, so the size and the thumbnail are read from it. A failed GIF copy keeps the original,
     * and the path points at it.
     */
    private static Message createPhotoMessage(User user, String path, boolean deleteOriginal) {
        Message message = new Message();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        String toId = user.getUid();
        File mediaFile = MediaFiles.getMediaFileForType(MessageTypes.SENT_IMAGE);
        String ext = MediaUtils.fileExtension(path);
        // The comparison is case-sensitive, so an extension written "GIF" goes through copyImage.
        if (ext.equals("gif")) {
            try {
                FileUtils.copyPathToFile(path, mediaFile);
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the original file itself becomes the message file, which is why
                // deleting it is turned off.
                mediaFile = new File(path);
                deleteOriginal = false;
            }
        } else {
            ImageUtils.copyImage(path, mediaFile);
        }
        if (deleteOriginal) FileUtils.deleteFile(path);
        path = mediaFile.getPath();
        String fileSize = MediaUtils.formatFileSize(mediaFile.length(), true);
        message.setLocalPath(path);
        String thumb = ImageUtils.createThumbnail(path, true);
        message.setType(MessageTypes.SENT_IMAGE);
        message.setFromId(FirebaseUsers.currentUid());
        message.setToId(toId);
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setChatId(toId);
        message.setMessageStat(0);
        message.setDownloadUploadStat(1);
        message.setMessageId(messageId);
        message.setThumb(thumb);
        message.setMetadata(fileSize);
        if (user.isGroupBool()) message.setGroup(true);
        return message;
    }

    /**
     * The place must have a name and an address, since toString is called on both. The name
     * becomes the content, and the coordinates, address and name are stored together in a Place2.
     */
    private static Message createLocationMessage(User user, Place place) {
        String toId = user.getUid();
        Message message = new Message();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        String name = place.getName().toString();
        String address = place.getAddress().toString();
        LatLng latLng = place.getLatLng();
        message.setFromId(FirebaseUsers.currentUid());
        message.setContent(name);
        message.setToId(toId);
        message.setChatId(toId);
        message.setType(MessageTypes.SENT_LOCATION);
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setMessageStat(0);
        message.setMessageId(messageId);
        message.setLocation(new Place2(latLng.latitude, latLng.longitude, address, name));
        if (user.isGroupBool()) message.setGroup(true);
        return message;
    }

    /**
     * The builder passes its content field as name; only that text is set, with no media fields.
     */
    private static Message createMoneyMessage(User user, String name) {
        String toId = user.getUid();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        Message message = new Message();
        message.setFromId(FirebaseUsers.currentUid());
        message.setContent(name);
        message.setToId(toId);
        message.setChatId(toId);
        message.setType(MessageTypes.SENT_MONEY);
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setMessageStat(0);
        message.setMessageId(messageId);
        if (user.isGroupBool()) message.setGroup(true);
        return message;
    }

    /**
     * messageTag is the tag given to the builder's constructor; this is the only creator that
     * stores a tag.
     */
    private static Message createTextMessage(User user, String content, String messageTag) {
        String toId = user.getUid();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        Message message = new Message();
        message.setFromId(FirebaseUsers.currentUid());
        message.setContent(content);
        message.setToId(toId);
        message.setChatId(toId);
        message.setType(MessageTypes.SENT_TEXT);
        message.setTag(messageTag);
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setMessageStat(0);
        message.setMessageId(messageId);
        if (user.isGroupBool()) message.setGroup(true);
        Log.e("MessageCreator", toId);
        return message;
    }

    /**
     * One decoded bitmap feeds both the thumb and the videoThumb encodings. The context is passed
     * on to read the duration, so withContext should be set before build for videos.
     */
    private static Message createVideoMessage(Context context, User user, String path) {
        Message message = new Message();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        String fileSize = MediaUtils.formatFileSize(new File(path).length(), true);
        String toId = user.getUid();
        /** thumbnail **/
        Bitmap imageBmp = ImageUtils.decodeBitmap(path);
        String thumbnailImage = ImageUtils.toThumbnail(imageBmp);
        String videoThumb = ImageUtils.toVideoThumbnail(imageBmp);
        message.setLocalPath(path);
        message.setThumb(thumbnailImage);
        message.setVideoThumb(videoThumb);
        message.setMetadata(fileSize);
        message.setMediaDuration(MediaUtils.formatMediaDuration(context, path));
        message.setType(MessageTypes.SENT_VIDEO);
        message.setFromId(FirebaseUsers.currentUid());
        message.setToId(toId);
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setChatId(toId);
        message.setMessageStat(0);
        message.setDownloadUploadStat(1);
        message.setMessageId(messageId);
        if (user.isGroupBool()) message.setGroup(true);
        return message;
    }

    /**
     * Unlike audio, the recording is not copied: localPath stays at the given path, and
     * convertedTime comes from the builder's title.
     */
    private static Message createVoiceMessage(User user, String path, String convertedTime) {
        String toId = user.getUid();
        Message messageRecord = new Message();
        String messageId = FirebaseRefs.messagesRef.push().getKey();
        messageRecord.setLocalPath(path);
        messageRecord.setType(MessageTypes.SENT_VOICE_MESSAGE);
        messageRecord.setFromId(FirebaseUsers.currentUid());
        messageRecord.setToId(toId);
        messageRecord.setTimestamp(String.valueOf(new Date().getTime()));
        messageRecord.setChatId(toId);
        messageRecord.setMessageStat(0);
        messageRecord.setDownloadUploadStat(1);
        messageRecord.setMessageId(messageId);
        messageRecord.setMediaDuration(convertedTime);
        if (user.isGroupBool()) messageRecord.setGroup(true);
        return messageRecord;
    }

    /**
     * Holds the inputs for one message. build and buildAll read only the fields their type uses;
     * unset fields stay null, and deleteSource stays false.
     */
    public static class MessageBuilder {
        private User user;
        /**
         * Already formatted duration, read only for audio and voice messages.
         */
        private String title;
        private String content;
        private String path;
        /**
         * Tag from the constructor, read only for text messages.
         */
        private String extra;
        private Place place;
        private Context context;
        private boolean deleteSource;
        private int type;
        private List<PendingItem> items;
        private Message replyTo;

        public MessageBuilder(User user, int messageType, String tag) {
            this.user = user;
            this.type = messageType;
            this.extra = tag;
        }

        /**
         * Dispatches on type. A type with no case, such as contacts, leaves msg null, so nothing
         * is saved and null is returned. Each call takes a new message id, so calling build twice
         * stores two separate messages. For images with deleteSource set, the first call may
         * already have deleted the source file.
         */
        public Message build() {
            Message msg = null;
            switch (type) {
                case MessageTypes.SENT_TEXT:
                    msg = createTextMessage(user, content, extra);
                    break;
                case MessageTypes.SENT_IMAGE:
                    msg = createPhotoMessage(user, path, deleteSource);
                    break;
                case MessageTypes.SENT_VIDEO:
                    msg = createVideoMessage(context, user, path);
                    break;
                case MessageTypes.SENT_AUDIO:
                    msg = createAudioMessage(user, path, title);
                    break;
                case MessageTypes.SENT_VOICE_MESSAGE:
                    msg = createVoiceMessage(user, path, title);
                    break;
                case MessageTypes.SENT_FILE:
                    msg = createDocumentMessage(user, path);
                    break;
                case MessageTypes.SENT_LOCATION:
                    msg = createLocationMessage(user, place);
                    break;
                case MessageTypes.SENT_MONEY:
                    msg = createMoneyMessage(user, content);
                    break;
            }
            if (msg == null) return null;
            if (msg != null) {
                if (replyTo != null) {
                    // The quote is turned into a RealmMessage from replyTo at build time.
                    msg.setQuotedMessage(RealmMessage.fromMessage(replyTo));
                }
            }
            // The main message is marked incoming before the member copies are taken. Each copy is
            // stored with the member's uid as both chatId and toId, and createChatWithUser opens
            // that member's chat.
            if (user.isBroadcastBool()) {
                msg.setIncoming(true);
                // every broadcast member gets its own copy sharing the same message id
                for (User member : user.getBroadcast().listUsers()) {
                    Message forwarded = msg.copy();
                    forwarded.setChatId(member.getUid());
                    forwarded.setToId(member.getUid());
                    forwarded.setMessageId(msg.getMessageId());
                    DataManager.getInstance().saveRecord(forwarded);
                    DataManager.getInstance().createChatWithUser(forwarded, member);
                }
            }
            // The main message is saved last, under the chat of the user passed to the
            // constructor, whether broadcast or direct.
            DataManager.getInstance().saveRecord(msg);
            DataManager.getInstance().createChatWithUser(msg, user);
            return msg;
        }

        /**
         * Used for contact lists and needs withItems first, since createContactMessages iterates
         * the list. Each contact message gets the same quote and is saved to the recipient's chat.
         * Unlike build, there is no fan-out to broadcast members here.
         */
        public List<Message> buildAll() {
            List<Message> messages = MessageFactory.createContactMessages(items, user);
            for (Message message : messages) {
                /** QUOTED MESSAGE **/
                if (replyTo != null) {
                    message.setQuotedMessage(RealmMessage.fromMessage(replyTo));
                }
                DataManager.getInstance().saveRecord(message);
                DataManager.getInstance().createChatWithUser(message, user);
            }
            return messages;
        }

        public MessageBuilder withItems(List<PendingItem> items) {
            this.items = items;
            return this;
        }

        public MessageBuilder withContext(Context context) {
            this.context = context;
            return this;
        }

        public MessageBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Only image messages read this. True deletes the picked file once it has been copied,
         * except when a GIF copy fails.
         */
        public MessageBuilder withDeleteSource(boolean deleteSource) {
            this.deleteSource = deleteSource;
            return this;
        }

        public MessageBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public MessageBuilder withPlace(Place place) {
            this.place = place;
            return this;
        }

        public MessageBuilder withReplyTo(Message replyTo) {
            this.replyTo = replyTo;
            return this;
        }

        public MessageBuilder withContent(String content) {
            this.content = content;
            return this;
        }
    }
}
