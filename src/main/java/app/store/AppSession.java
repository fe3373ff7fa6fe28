package app.store;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;

/**
 * Where message records and their files go. Messages are kept per sender under one node per chat
 * kind: messages/, groupMessages/ or broadcastMessages/, then the sender's uid, then the message id.
 */
public class AppSession {
    /**
     * The storage root; message contents hold storage paths, which are resolved against it.
     */
    public static final StorageReference storage = FirebaseRefs.storage;

    /**
     * isIncoming is the flag MessageFactory sets on broadcast messages.
     */
    public static DatabaseReference messagesRef(boolean isGroup, boolean isIncoming, String fromId) {
        String node = isGroup ? "groupMessages" : isIncoming ? "broadcastMessages" : "messages";
        return FirebaseDatabase.getInstance().getReference(node).child(fromId);
    }
}
