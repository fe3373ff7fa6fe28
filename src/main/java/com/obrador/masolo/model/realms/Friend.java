/*
 * Stores one contact link: a user id, a favorite flag and an int status. The two-argument
 * constructor takes the status from DataManager's getNextJobId rather than from the caller, while
 * the empty constructor leaves status 0 and favorite false.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;

import store.DataManager;

public class Friend extends RealmObject {
    private String userId;
    private boolean favorite;
    /**
     * There is no public setter; only the constructor or realmSet$status writes it.
     */
    private int status;

    public Friend() {
    }

    /**
     * Status is not a parameter; it is read from DataManager at construction time, so the DataManager
     * instance must be available here.
     */
    public Friend(String userId, boolean favorite) {
        realmSet$userId(userId);
        realmSet$status(DataManager.getInstance().getNextJobId());
        realmSet$favorite(favorite);
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    /**
     * Public name for the stored userId.
     */
    public String getId(){
        return realmGet$userId();
    }

    public boolean realmGet$favorite() {
        return favorite;
    }

    public void realmSet$favorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int realmGet$status() {
        return status;
    }

    public void realmSet$status(int status) {
        this.status = status;
    }

    public int getStatus() {
        return realmGet$status();
    }
}
