/*
 * Holds one status as a Realm object keyed by statusId. The constructors fill the shared fields,
 * and the video one also sets duration. toMap builds the server record from timestamp, thumbImg,
 * content, type and duration only. Every public getter and setter goes through the matching
 * realmGet$ or realmSet$ method, which reads or writes the plain field.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Realm model for one status (image or video story). The server record holds what toMap writes;
 * its key is the status id and its parent key the user id. localPath, seen, seenCount and
 * seenCountSent are kept on this device only.
 */
public class Status extends RealmObject {

    /**
     * Realm keeps one object per primary key value, so statusId must be unique among stored
     * statuses.
     */
    @PrimaryKey
    private String statusId;
    private String userId;
    private long timestamp;
    private String thumbImg;
    private String content;
    private String localPath;
    private int type;
    /**
     * Stays 0 unless the video constructor or setDuration sets it. toMap writes it even when it is
     * 0.
     */
    private long duration;
    /**
     * No constructor sets seen, seenCount or seenCountSent, so a new status starts with false, 0
     * and false.
     */
    private boolean seen;
    private int seenCount;
    private boolean seenCountSent;

    /**
     * The no-argument constructor leaves every field at its default. Realm models need one to
     * create instances.
     */
    public Status() {
    }

    /**
     * content is the download URL, unknown until the upload finished; localPath is the file on
     * this device.
     */
    public Status(String statusId, String userId, long timestamp, String thumbImg, String content,
                  String localPath, int type) {
        // Fields are set through realmSet$ rather than directly, the same path the public setters
        // use.
        realmSet$statusId(statusId);
        realmSet$userId(userId);
        realmSet$timestamp(timestamp);
        realmSet$thumbImg(thumbImg);
        realmSet$content(content);
        realmSet$localPath(localPath);
        realmSet$type(type);
    }

    /**
     * Video variant: duration is the play time in milliseconds.
     */
    public Status(String statusId, String userId, long timestamp, String thumbImg, String content,
                  String localPath, int type, long duration) {
        // This delegates first and then sets duration, so a duration of 0 gives the same object as
        // the seven-argument constructor.
        this(statusId, userId, timestamp, thumbImg, content, localPath, type);
        realmSet$duration(duration);
    }

    /**
     * The server record of this status; the keys match the setters used when it is read back.
     */
    public Map<String, Object> toMap() {
        // Each call builds a new HashMap. Primitives are boxed, so timestamp and duration become
        // Long and type becomes Integer.
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", realmGet$timestamp());
        map.put("thumbImg", realmGet$thumbImg());
        map.put("content", realmGet$content());
        map.put("type", realmGet$type());
        // Duration is also written for statuses built without it, where it is 0.
        map.put("duration", realmGet$duration());
        return map;
    }

    /**
     * The public accessors below only delegate to the realmGet$/realmSet$ pair of the same field.
     * Any change to how a field is read or written belongs in that pair.
     */
    public String getStatusId() {
        return realmGet$statusId();
    }

    public void setStatusId(String statusId) {
        realmSet$statusId(statusId);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public String getThumbImg() {
        return realmGet$thumbImg();
    }

    public void setThumbImg(String thumbImg) {
        realmSet$thumbImg(thumbImg);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    /**
     * Boolean getters use the is prefix, as with isSeenCountSent.
     */
    public boolean isSeen() {
        return realmGet$seen();
    }

    public void setSeen(boolean seen) {
        realmSet$seen(seen);
    }

    public int getSeenCount() {
        return realmGet$seenCount();
    }

    public void setSeenCount(int seenCount) {
        realmSet$seenCount(seenCount);
    }

    public boolean isSeenCountSent() {
        return realmGet$seenCountSent();
    }

    public void setSeenCountSent(boolean seenCountSent) {
        realmSet$seenCountSent(seenCountSent);
    }

    /**
     * Each realmGet$/realmSet$ pair reads or writes its field with no check or conversion, so any
     * value is accepted, including null for the String fields.
     */
    public String realmGet$statusId() {
        return statusId;
    }

    public void realmSet$statusId(String statusId) {
        this.statusId = statusId;
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String realmGet$thumbImg() {
        return thumbImg;
    }

    public void realmSet$thumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String realmGet$content() {
        return content;
    }

    public void realmSet$content(String content) {
        this.content = content;
    }

    public String realmGet$localPath() {
        return localPath;
    }

    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public long realmGet$duration() {
        return duration;
    }

    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    public boolean realmGet$seen() {
        return seen;
    }

    public void realmSet$seen(boolean seen) {
        this.seen = seen;
    }

    public int realmGet$seenCount() {
        return seenCount;
    }

    public void realmSet$seenCount(int seenCount) {
        this.seenCount = seenCount;
    }

    public boolean realmGet$seenCountSent() {
        return seenCountSent;
    }

    public void realmSet$seenCountSent(boolean seenCountSent) {
        this.seenCountSent = seenCountSent;
    }
}
