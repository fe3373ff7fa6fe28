/*
 * Records one change in a group as a user id, an int change type and the GroupEvent it belongs to.
 * The full constructor sets all three, and since there are no public setters, only the realmSet$
 * methods can alter them afterwards.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;

public class GroupChange extends RealmObject {

    private String userId;
    private int type;
    private GroupEvent event;


    public GroupChange() {
    }

    public GroupChange(String userId, int type, GroupEvent event) {
        realmSet$userId(userId);
        realmSet$type(type);
        realmSet$event(event);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return realmGet$type();
    }

    public int realmGet$type() {
        return type;
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    public GroupEvent getEvent() {
        return realmGet$event();
    }

    public GroupEvent realmGet$event() {
        return event;
    }

    public void realmSet$event(GroupEvent event) {
        this.event = event;
    }


}
