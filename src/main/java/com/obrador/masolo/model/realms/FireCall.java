/*
 * Holds one stored phone or video call record keyed by callId: the other party, an int call type,
 * start time, duration, phone number and a video flag. The full constructor fills every field
 * except duration, which only changes later through setDuration, and it normalises the timestamp
 * so stored values are in milliseconds. The public getters and setters route through
 * realmGet$/realmSet$ pairs that read and write the fields directly.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.store.DateFormatter;

/**
 * Phone call model class
 */

public class FireCall extends RealmObject {

    /**
     * Primary key, so each stored call needs a distinct callId.
     */
    @PrimaryKey
    private String callId;
    private User user;
    private int type;
    /**
     * In milliseconds once built through the full constructor; the empty constructor leaves it 0
     * until realmSet$timestamp is called.
     */
    private long timestamp;
    /**
     * Neither constructor sets it, so it stays 0 until setDuration or realmSet$duration is called.
     */
    private int duration;
    private String phoneNumber;
    private boolean isVideo;

    public FireCall() {
    }

    /**
     * Example: a timestamp that DateFormatter judges to be in seconds, such as 1,700,000,000, is
     * stored as 1,700,000,000,000, while one already in milliseconds is stored unchanged.
     */
    public FireCall(String callId, User user, int type, long timestamp, String phoneNumber, boolean isVideo) {
        realmSet$callId(callId);
        realmSet$user(user);
        realmSet$type(type);
        realmSet$phoneNumber(phoneNumber);
        realmSet$isVideo(isVideo);

        // timestamps given in seconds are stored as milliseconds
        if(!DateFormatter.isMillisTimestamp(timestamp))
            realmSet$timestamp(timestamp * 1000);
        else
            realmSet$timestamp(timestamp);

    }

    public String realmGet$callId() {
        return callId;
    }

    public void realmSet$callId(String callId) {
        this.callId = callId;
    }

    public User realmGet$user() {
        return user;
    }

    public void realmSet$user(User user) {
        this.user = user;
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int realmGet$duration() {
        return duration;
    }

    public String getPhoneNumber(){
        return realmGet$phoneNumber();
    }

    public void setDuration(int duration) {
        realmSet$duration(duration);
    }

    public void realmSet$duration(int duration) {
        this.duration = duration;
    }

    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    public void realmSet$phoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean realmGet$isVideo() {
        return isVideo;
    }

    public void realmSet$isVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    @Override
    public String toString() {
        // Lists every field, including the user's own toString, for logging.
        return "FireCall{" +
                "callId='" + realmGet$callId() + '\'' +
                ", user=" + realmGet$user() +
                ", type=" + realmGet$type() +
                ", timestamp=" + realmGet$timestamp() +
                ", duration=" + realmGet$duration() +
                ", phoneNumber='" + realmGet$phoneNumber() + '\'' +
                ", isVideo=" + realmGet$isVideo() +
                '}';
    }

    public int getType() {
        return realmGet$type();
    }

    public void setUser(User user){
        realmSet$user(user);
    }

    public void setType(int type){
        realmSet$type(type);
    }
}
