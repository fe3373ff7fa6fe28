package app.store;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * The database and storage locations the messenger reads and writes. Several names point at one
 * path because writers and readers use different names for it:
 * <ul>
 * <li>messageStat/&lt;recipient uid&gt;/&lt;messageId&gt; = state int, written as userInts by the
 * recipient, read as messageStatus/messageStatRef by the sender (keyed by the chat, which is the
 * recipient's uid).</li>
 * <li>voiceMessageStat/&lt;listener uid&gt;/&lt;messageId&gt; = true, written as markedFlags, read as
 * likes/voiceMessageStatRef.</li>
 * <li>typingStat/&lt;writer uid&gt;/&lt;peer uid&gt; = typing state (chatStates; readers go through
 * root/mainRef), groupTypingStat/&lt;groupId&gt;/&lt;member uid&gt; (groupChatStates, read as rooms).</li>
 * <li>presence/&lt;uid&gt; = "Online" or a timestamp (presence, USERS).</li>
 * </ul>
 */
public class FirebaseRefs {
    private static final FirebaseDatabase database = FirebaseDatabase.getInstance();

    public static final DatabaseReference root = database.getReference();
    public static final DatabaseReference mainRef = root;

    public static final DatabaseReference users = database.getReference("users");
    public static final DatabaseReference usersRef = users;
    public static final DatabaseReference uidsByPhone = database.getReference("uidsByPhone");
    public static final DatabaseReference presence = database.getReference("presence");
    public static final DatabaseReference USERS = presence;
    public static final DatabaseReference constantsRef = database.getReference("constants");
    /** notificationTokens/&lt;uid&gt; = the push token of the user's device. */
    public static final DatabaseReference notificationTokens = database.getReference("notificationTokens");
    /** Where message ids are drawn from (push keys); the records themselves go to AppSession.messagesRef. */
    public static final DatabaseReference messagesRef = database.getReference("messages");

    public static final DatabaseReference groups = database.getReference("groups");
    public static final DatabaseReference groupsRef = groups;
    public static final DatabaseReference groupsByUser = database.getReference("groupsByUser");
    public static final DatabaseReference groupsEventsRef = database.getReference("groupEvents");
    public static final DatabaseReference broadcastsRef = database.getReference("broadcasts");
    public static final DatabaseReference broadcastsByUser = database.getReference("broadcastsByUser");
    public static final DatabaseReference inviteCodes = database.getReference("inviteCodes");
    public static final DatabaseReference groupInviteCodes = database.getReference("groupInviteCodes");
    public static final DatabaseReference memberEntries = database.getReference("memberEntries");

    public static final DatabaseReference statusRef = database.getReference("statuses");

    public static final DatabaseReference userInts = database.getReference("messageStat");
    public static final DatabaseReference messageStatus = userInts;
    public static final DatabaseReference messageStatRef = userInts;
    public static final DatabaseReference markedFlags = database.getReference("voiceMessageStat");
    public static final DatabaseReference likes = markedFlags;
    public static final DatabaseReference voiceMessageStatRef = markedFlags;
    public static final DatabaseReference userFlags = database.getReference("blockedUsers");

    public static final DatabaseReference chatStates = database.getReference("typingStat");
    public static final DatabaseReference groupChatStates = database.getReference("groupTypingStat");
    public static final DatabaseReference rooms = groupChatStates;

    /**
     * Longest text message, in bytes of its default encoding.
     */
    public static final int maxMessageBytes = 10240;

    public static final StorageReference storage = FirebaseStorage.getInstance().getReference();
    public static final StorageReference images = storage.child("images");
    public static final StorageReference profilePhotos = storage.child("profilePhotos");
    public static final StorageReference imageMessageFiles = storage.child("imageMessages");
    public static final StorageReference videoMessageFiles = storage.child("videoMessages");
    public static final StorageReference audioMessageFiles = storage.child("audioMessages");
    public static final StorageReference voiceMessageFiles = storage.child("voiceMessages");
    public static final StorageReference statusFiles = storage.child("statusFiles");
    public static final StorageReference otherFiles = storage.child("files");

    /**
     * The signed-in user's statuses; needs a signed-in user.
     */
    public static DatabaseReference statuses() {
        return statusRef.child(FirebaseUsers.currentUid());
    }

    /**
     * Marks a message deleted for everyone: deletedMessages/(users|groups|broadcasts)/chatId/messageId.
     */
    public static DatabaseReference deletedMessageRef(String messageId, boolean isGroup, boolean isBroadcast, String chatId) {
        String kind = isGroup ? "groups" : isBroadcast ? "broadcasts" : "users";
        return database.getReference("deletedMessages").child(kind).child(chatId).child(messageId);
    }
}
