/*
 * Stores a group as a Realm object keyed by its title, with a thread id, a list of member Users
 * and a long timestamp shown as a day label. The change* methods and setTimestamp write through
 * the realmSet$ accessors, and listUsers reads through realmGet$users.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obrador_masolo_model_realms_Group2RealmProxyInterface;

import app.store.DateFormatter;

public class Group2 extends RealmObject implements com_obrador_masolo_model_realms_Group2RealmProxyInterface {
    /**
     * title is the primary key, so changeTitle rewrites the field that identifies the stored row.
     */
    @PrimaryKey
    private String title;
    private String threadId;

    @Override
    public String realmGet$threadId() {
        return threadId;
    }

    private long timestamp;

    /**
     * The timestamp is held as a long. DateFormatter.formatDay turns it into a day label for display.
     */
    public String getFormattedTimestamp() {
        return DateFormatter.formatDay(realmGet$timestamp());
    }

    public RealmList<User> listUsers() {
        return realmGet$users();
    }

    /**
     * The no-argument constructor is empty, so all fields start null or zero until the change*
     * methods and setTimestamp run.
     */
    public Group2() {
    }

    public void changeTitle(String title) {
        realmSet$title(title);
    }

    public void changeThreadId(String threadId) {
        realmSet$threadId(threadId);
    }

    /**
     * Replaces the whole member list reference rather than merging with the users already held.
     */
    public void changeUsers(RealmList<User> users) {
        realmSet$users(users);
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    private RealmList<User> users;

    @Override
    public RealmList realmGet$users() {
        return users;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long l) {
        this.timestamp = l;
    }

    public void setTimestamp(long l) {
        realmSet$timestamp(l);
    }

    @Override
    public void realmSet$threadId(String str) {
        this.threadId = str;
    }

    @Override
    public void realmSet$users(RealmList realmList) {
        this.users = realmList;
    }
}
