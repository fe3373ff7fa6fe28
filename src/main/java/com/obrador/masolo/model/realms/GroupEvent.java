package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import constants.MessageTypes;
import store.DataManager;

/**
 * Realm model and Parcelable for a change in a group: who did it (contextStart, a phone number
 * or a uid), what (eventType: 2 member added, 4 member left, 5 group photo changed, 6 group
 * created) and to whom (contextEnd). Also read from the server's group events, which carry eventId.
 * In a chat it is shown as a message of type 9999 whose content is this event as JSON.
 */
public class GroupEvent extends RealmObject implements Parcelable {

    private String contextStart;
    private int eventType;
    private String contextEnd;
    private String eventId;

    public GroupEvent() {
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        realmSet$contextStart(contextStart);
        realmSet$eventType(eventType);
        realmSet$contextEnd(contextEnd);
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected GroupEvent(Parcel in) {
        realmSet$contextStart(in.readString());
        realmSet$eventType(in.readInt());
        realmSet$contextEnd(in.readString());
        realmSet$eventId(in.readString());
    }

    public static final Creator<GroupEvent> CREATOR = new Creator<GroupEvent>() {
        @Override
        public GroupEvent createFromParcel(Parcel in) {
            return new GroupEvent(in);
        }

        @Override
        public GroupEvent[] newArray(int size) {
            return new GroupEvent[size];
        }
    };

    /**
     * Records this event in the chat of the given group user as a type 9999 message, which also
     * becomes the chat's last message. A null eventId gets a new local id; an event whose id is
     * already stored (events are read again from the server) is not recorded twice.
     */
    public void createGroupEvent(User groupUser, String eventId) {
        String messageId = eventId != null ? eventId : UUID.randomUUID().toString();
        DataManager dataManager = DataManager.getInstance();
        if (dataManager.messageExists(messageId)) {
            return;
        }
        Message message = new Message();
        message.setMessageId(messageId);
        message.setType(MessageTypes.GROUP_EVENT);
        message.setContent(toJson());
        message.setChatId(groupUser.getUid());
        message.setToId(groupUser.getUid());
        message.setTimestamp(String.valueOf(new Date().getTime()));
        message.setGroup(true);
        dataManager.insertMessageWithUser(message, groupUser);
    }

    private String toJson() {
        try {
            return new JSONObject()
                    .put("contextStart", realmGet$contextStart())
                    .put("eventType", realmGet$eventType())
                    .put("contextEnd", realmGet$contextEnd())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text shown for a type 9999 message: its event with phone numbers and uids replaced by
     * the names of the matching group members. Content that is not an event is returned as is.
     */
    public static String extractString(String content, List<User> users) {
        try {
            JSONObject event = new JSONObject(content);
            String start = nameOf(event.optString("contextStart", null), users);
            String end = nameOf(event.optString("contextEnd", null), users);
            switch (event.optInt("eventType")) {
                case 2:
                    return start + " a ajouté " + end;
                case 4:
                    return start + " a quitté le groupe";
                case 5:
                    return start + " a changé l'image du groupe";
                case 6:
                    return start + " a créé le groupe";
                default:
                    return start;
            }
        } catch (JSONException e) {
            return content;
        }
    }

    private static String nameOf(String phoneOrUid, List<User> users) {
        if (phoneOrUid != null && users != null) {
            for (User user : users) {
                if (phoneOrUid.equals(user.getPhone()) || phoneOrUid.equals(user.getUid())) {
                    return user.getProperUserName();
                }
            }
        }
        return phoneOrUid;
    }

    public String getContextStart() {
        return realmGet$contextStart();
    }

    public void setContextStart(String contextStart) {
        realmSet$contextStart(contextStart);
    }

    public int getEventType() {
        return realmGet$eventType();
    }

    public void setEventType(int eventType) {
        realmSet$eventType(eventType);
    }

    public String getContextEnd() {
        return realmGet$contextEnd();
    }

    public void setContextEnd(String contextEnd) {
        realmSet$contextEnd(contextEnd);
    }

    public String getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(String eventId) {
        realmSet$eventId(eventId);
    }

    public String realmGet$contextStart() {
        return contextStart;
    }

    public void realmSet$contextStart(String contextStart) {
        this.contextStart = contextStart;
    }

    public int realmGet$eventType() {
        return eventType;
    }

    public void realmSet$eventType(int eventType) {
        this.eventType = eventType;
    }

    public String realmGet$contextEnd() {
        return contextEnd;
    }

    public void realmSet$contextEnd(String contextEnd) {
        this.contextEnd = contextEnd;
    }

    public String realmGet$eventId() {
        return eventId;
    }

    public void realmSet$eventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format that the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$contextStart());
        dest.writeInt(realmGet$eventType());
        dest.writeString(realmGet$contextEnd());
        dest.writeString(realmGet$eventId());
    }
}
