/*
 * Carries the parameters of one background action and flattens them into a PersistableBundle.
 * Callers create a PayloadBuilder with the target id, set whichever optional fields apply, call
 * build, then toBundle. The payload's fields are final, so a built instance never changes.
 * toBundle always writes the action type and target id, writes each optional field only when it
 * holds a value, and nests a group event as its own bundle.
 */
package app.store;

import android.os.PersistableBundle;

import com.obrador.masolo.model.realms.GroupEvent;

public class JobPayload {
    private final String actionType;
    private final String messageId;
    private final String myUid;

    private final String targetId;
    private final String chatId;
    private final int stat;
    private final String groupId;
    private final GroupEvent groupEvent;


    /**
     * Stores the event's start context, event type and end context under extra- keys, so the event
     * can travel inside the outer bundle.
     */
    private PersistableBundle eventToBundle(GroupEvent groupEvent)
    {
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString("extra-context-start", groupEvent.getContextStart());
        persistableBundle.putInt("extra-event-type", groupEvent.getEventType());
        persistableBundle.putString("extra-context-end", groupEvent.getContextEnd());
        return persistableBundle;
    }

    public PersistableBundle toBundle()
    {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("action-type", actionType);
        // action-type and id are written even when null, so readers always find both keys.
        bundle.putString("id", targetId);
        if(messageId != null)
            bundle.putString("messageId", messageId);
        if(myUid != null)
            bundle.putString("my_uid", myUid);
        // A stat of 0 counts as unset: calling setStat(0) and never calling setStat both leave the
        // key absent.
        if(stat != 0)
            bundle.putInt("stat", stat);
        if(groupId != null)
            bundle.putString("extra-group-id", groupId);
        if(groupEvent != null)
            bundle.putPersistableBundle("extra-group-event", eventToBundle(groupEvent));
        if(chatId != null)
            bundle.putString("extra-chat-id", chatId);
        return bundle;
    }

    private JobPayload(PayloadBuilder b)
    {
        actionType = b.actionType;
        messageId = b.messageId;
        myUid = b.myUid;
        stat = b.stat;
        groupId = b.groupId;
        groupEvent = b.groupEvent;
        targetId = b.targetId;
        chatId = b.chatId;
    }


    public static class PayloadBuilder{
        private String actionType;
        private String messageId;
        private String myUid;
        private String groupId;
        private GroupEvent groupEvent;

        private String targetId;
        private String chatId;
        private int stat;

        public PayloadBuilder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public PayloadBuilder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public PayloadBuilder setMyUid(String myUid) {
            this.myUid = myUid;
            return this;
        }

        /**
         * The target id is the only value required up front. Every other field stays null or 0
         * until it is set.
         */
        public PayloadBuilder(String targetId) {
            this.targetId = targetId;
        }

        public PayloadBuilder setChatId(String chatId) {
            this.chatId = chatId;
            return this;
        }

        public PayloadBuilder setStat(int stat) {
            this.stat = stat;
            return this;
        }

        public PayloadBuilder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public PayloadBuilder setGroupEvent(GroupEvent groupEvent) {
            this.groupEvent = groupEvent;
            return this;
        }

        public JobPayload build() {
            return new JobPayload(this);
        }
    }
}
