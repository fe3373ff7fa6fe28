/*
 * Keeps, under one user id, that user's statuses, the time of the latest one and a seen-all flag.
 * The four-argument constructor fills everything but areAllSeen, which stays false until
 * setAreAllSeen is called. getFilteredStatuses runs a query on the stored list each time it is
 * called, so the window it keeps moves with the clock.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import app.store.DateFormatter;

/**
 * Realm model grouping the statuses of one user, with the time of the latest one and whether the
 * current user has seen them all. Field names are the ones the queries use ("userId",
 * "lastStatusTimestamp", "statuses", "areAllSeen", "user.userName").
 */
public class UserStatuses extends RealmObject {

    /**
     * userId is the Realm key, so there is at most one row of statuses per user.
     */
    @PrimaryKey
    private String userId;
    private long lastStatusTimestamp;
    private User user;
    private RealmList<Status> statuses;
    /**
     * The field defaults to false, and neither constructor sets it.
     */
    private boolean areAllSeen;

    public UserStatuses() {
    }

    public UserStatuses(String userId, long lastStatusTimestamp, User user, RealmList<Status> statuses) {
        realmSet$userId(userId);
        realmSet$lastStatusTimestamp(lastStatusTimestamp);
        realmSet$user(user);
        realmSet$statuses(statuses);
    }

    /**
     * The statuses of the last 24 hours (newer than DateFormatter.yesterdayMillis), in stored order.
     */
    public RealmResults<Status> getFilteredStatuses() {
        // The query runs on the RealmList itself, so the results keep the list's order, and
        // yesterdayMillis is read again on each call; a status stamped exactly at that instant is
        // left out, because greaterThan is strict.
        return realmGet$statuses().where()
                .greaterThan("timestamp", DateFormatter.yesterdayMillis())
                .findAll();
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public User getUser() {
        return realmGet$user();
    }

    public void setUser(User user) {
        realmSet$user(user);
    }

    public RealmList<Status> getStatuses() {
        return realmGet$statuses();
    }

    /**
     * Outside the class the timestamp can only be written; it is read through
     * realmGet$lastStatusTimestamp or by queries on the field name.
     */
    public void setLastStatusTimestamp(long lastStatusTimestamp) {
        realmSet$lastStatusTimestamp(lastStatusTimestamp);
    }

    public boolean isAreAllSeen() {
        return realmGet$areAllSeen();
    }

    public void setAreAllSeen(boolean areAllSeen) {
        realmSet$areAllSeen(areAllSeen);
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public long realmGet$lastStatusTimestamp() {
        return lastStatusTimestamp;
    }

    public void realmSet$lastStatusTimestamp(long lastStatusTimestamp) {
        this.lastStatusTimestamp = lastStatusTimestamp;
    }

    public User realmGet$user() {
        return user;
    }

    public void realmSet$user(User user) {
        this.user = user;
    }

    public RealmList<Status> realmGet$statuses() {
        return statuses;
    }

    public void realmSet$statuses(RealmList<Status> statuses) {
        this.statuses = statuses;
    }

    public boolean realmGet$areAllSeen() {
        return areAllSeen;
    }

    public void realmSet$areAllSeen(boolean areAllSeen) {
        this.areAllSeen = areAllSeen;
    }
}
