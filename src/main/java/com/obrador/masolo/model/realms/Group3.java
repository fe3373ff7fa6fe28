/*
 * Holds one stored group conversation keyed by groupId: members, string tags, a timestamp, pinned
 * and active flags, a name and a photo. Each public getter and setter passes through a
 * realmGet$/realmSet$ pair that touches the field directly. The empty constructor leaves both
 * lists null until setUsers or setTags is called. getFormattedTimestamp hands the stored timestamp
 * to DateFormatter.formatDay for display.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import app.store.DateFormatter;

public class Group3 extends RealmObject {

    /**
     * Primary key, so each stored group needs a distinct groupId.
     */
    @PrimaryKey
    private String groupId;
    private boolean active;
    private RealmList<User> users;
    private RealmList<String> tags;
    private long timestamp;
    private boolean pinned;
    private String groupName;
    private String photo;


    public Group3() {
    }

    public String getGroupId() {
        return realmGet$groupId();
    }

    public void setGroupId(String groupId) {
        realmSet$groupId(groupId);
    }

    public String realmGet$groupId() {
        return groupId;
    }

    public void realmSet$groupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isActive() {
        return realmGet$active();
    }

    public boolean realmGet$active() {
        return active;
    }

    public void setActive(boolean active) {
        realmSet$active(active);
    }

    public void realmSet$active(boolean active) {
        this.active = active;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from it changes
     * this group's members; it is null until setUsers or realmSet$users runs.
     */
    public RealmList<User> getUsers() {
        return realmGet$users();

    }
    /**
     * Replaces any earlier list with a new RealmList and copies the given members into it, so
     * later changes to the caller's list do not reach the group.
     */
    public void setUsers(List<User> users) {
        realmSet$users(new RealmList<User>());
        realmGet$users().addAll(users);
    }

    public RealmList<User> realmGet$users() {
        return this.users;
    }

    public void realmSet$users(RealmList<User> users) {
        this.users = users;
    }

    public RealmList<String> getTags() {
        return realmGet$tags();
    }

    /**
     * Unlike setUsers, this keeps the given list object itself rather than copying it.
     */
    public void setTags(RealmList<String> tags) {
        realmSet$tags(tags);
    }

    public RealmList<String> realmGet$tags() {
        return this.tags;
    }

    public void realmSet$tags(RealmList<String> tags) {
        this.tags = tags;
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * No unit conversion happens here, so the day shown depends on the unit the caller stored.
     */
    public String getFormattedTimestamp() {
        return DateFormatter.formatDay(realmGet$timestamp());
    }

    public boolean isPinned() {
        return realmGet$pinned();
    }

    public boolean realmGet$pinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        realmSet$pinned(pinned);
    }

    public void realmSet$pinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getGroupName() {
        return realmGet$groupName();
    }

    public void setGroupName(String groupName) {
        realmSet$groupName(groupName);
    }

    public String realmGet$groupName() {
        return groupName;
    }

    public void realmSet$groupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPhoto() {
        return realmGet$photo();
    }

    public void setPhoto(String photo) {
        realmSet$photo(photo);
    }

    public String realmGet$photo() {
        return photo;
    }

    public void realmSet$photo(String photo) {
        this.photo = photo;
    }



    @Override
    public String toString() {
        // Prints only the id, the active flag and the members.
        return "Group{" +
                "groupId='" + realmGet$groupId() + '\'' +
                ", isActive=" + realmGet$active() +
                ", users=" + realmGet$users() +
                '}';
    }

}
