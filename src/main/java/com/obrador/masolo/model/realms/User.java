/*
 * Keeps one contact, group or broadcast row as a Realm object whose public getters and setters all
 * go through a realmGet$/realmSet$ pair per field, and the Parcel code uses the same pairs. A User
 * travels between screens as a Parcelable: writeToParcel and the Parcel constructor carry the
 * eight strings and the four flags in one fixed order. equals and hashCode look only at uid, so
 * any two instances with the same uid are treated as the same user in sets and maps. toMap turns a
 * list of Users into the member map of a new group.
 */
package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.store.FirebaseUsers;

/**
 * Realm model for a contact. A group or a broadcast list is stored as a User too: its uid is the
 * group or broadcast id, isGroupBool/isBroadcastBool is set and group/broadcast holds the details.
 * Field names are the ones the queries use ("uid", "phone", "userName", "isGroupBool",
 * "isStoredInContacts", "group.active").
 */
public class User extends RealmObject implements Parcelable {

    /**
     * Besides being the Realm key, uid is the only field equals and hashCode compare, so changing
     * its value on an object already held in a HashSet or HashMap strands it under its old hash.
     */
    @PrimaryKey
    private String uid;
    private String userName;
    private String phone;
    private String photo;
    private String thumbImg;
    private String userLocalPhoto;
    private String status;
    private String appVer;
    private boolean isGroupBool;
    private boolean isBroadcastBool;
    private boolean isBlocked;
    private boolean isStoredInContacts;
    /**
     * The group and broadcast links are the only fields writeToParcel skips, so a User rebuilt
     * from a Parcel always has both as null whatever its flags say.
     */
    private Group3 group;
    private Group2 broadcast;

    public User() {
    }

    /**
     * Must read in the same order writeToParcel writes. The group and broadcast links are not
     * parcelled.
     */
    protected User(Parcel in) {
        // The Parcel constructor reads the eight strings first, in field order, then the four flag
        // bytes; moving any line here without the matching line in writeToParcel shifts every
        // later value into the wrong field.
        realmSet$uid(in.readString());
        realmSet$userName(in.readString());
        realmSet$phone(in.readString());
        realmSet$photo(in.readString());
        realmSet$thumbImg(in.readString());
        realmSet$userLocalPhoto(in.readString());
        realmSet$status(in.readString());
        realmSet$appVer(in.readString());
        // Each flag takes one byte, and any nonzero byte reads as true, which matches the 1 or 0
        // that writeToParcel writes.
        realmSet$isGroupBool(in.readByte() != 0);
        realmSet$isBroadcastBool(in.readByte() != 0);
        realmSet$isBlocked(in.readByte() != 0);
        realmSet$isStoredInContacts(in.readByte() != 0);
    }

    /**
     * Android rebuilds a parcelled User through this static CREATOR; newArray only allocates an
     * array of nulls of the asked size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Member map of a new group, as written under the group's "users" child: every member uid maps
     * to false (not admin). With addCurrentUserAsAdmin the current user is added as the admin.
     */
    public static Map<String, Object> toMap(List<User> users, boolean addCurrentUserAsAdmin) {
        // The map is a HashMap, so member order is not kept, and a uid that appears twice in users
        // ends up as one key.
        Map<String, Object> map = new HashMap<>();
        for (User user : users) {
            map.put(user.getUid(), false);
        }
        // The admin entry is put after the loop, so it wins over a false put for the same uid:
        // users [a, me] with the flag gives {a: false, me: true}; without the flag it gives {a:
        // false, me: false}.
        if (addCurrentUserAsAdmin) {
            map.put(FirebaseUsers.currentUid(), true);
        }
        return map;
    }

    /**
     * The name to show: the stored name, or the phone number when there is no name.
     */
    public String getProperUserName() {
        String name = realmGet$userName();
        // The phone is used for an empty name as well as a null one, and that phone may itself be
        // null. For example, a userName of "" returns the phone.
        return name == null || name.isEmpty() ? realmGet$phone() : name;
    }

    /**
     * Users are equal when their uids are; lookups by a probe User holding only a uid rely on it.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof rather than a class comparison lets subclass instances with the same uid
        // compare equal, and two users whose uids are both null also count as equal.
        return obj instanceof User && Objects.equals(((User) obj).getUid(), realmGet$uid());
    }

    @Override
    public int hashCode() {
        // A null uid hashes to 0, which keeps hashCode consistent with equals treating two null
        // uids as equal.
        return Objects.hashCode(realmGet$uid());
    }

    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getPhoto() {
        return realmGet$photo();
    }

    public void setPhoto(String photo) {
        realmSet$photo(photo);
    }

    public String getThumbImg() {
        return realmGet$thumbImg();
    }

    public void setThumbImg(String thumbImg) {
        realmSet$thumbImg(thumbImg);
    }

    public String getUserLocalPhoto() {
        return realmGet$userLocalPhoto();
    }

    public void setUserLocalPhoto(String userLocalPhoto) {
        realmSet$userLocalPhoto(userLocalPhoto);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getAppVer() {
        return realmGet$appVer();
    }

    public void setAppVer(String appVer) {
        realmSet$appVer(appVer);
    }

    /** users/&lt;uid&gt; keeps the app version as "ver" (setup writes it); a record read from there sets appVer. */
    public void setVer(String ver) {
        realmSet$appVer(ver);
    }

    public boolean isGroupBool() {
        return realmGet$isGroupBool();
    }

    public void setGroupBool(boolean groupBool) {
        realmSet$isGroupBool(groupBool);
    }

    public boolean isBroadcastBool() {
        return realmGet$isBroadcastBool();
    }

    public void setBroadcastBool(boolean broadcastBool) {
        realmSet$isBroadcastBool(broadcastBool);
    }

    public boolean isBlocked() {
        return realmGet$isBlocked();
    }

    public void setBlocked(boolean blocked) {
        realmSet$isBlocked(blocked);
    }

    public boolean isStoredInContacts() {
        return realmGet$isStoredInContacts();
    }

    public void setStoredInContacts(boolean storedInContacts) {
        realmSet$isStoredInContacts(storedInContacts);
    }

    public Group3 getGroup() {
        return realmGet$group();
    }

    public void setGroup(Group3 group) {
        realmSet$group(group);
    }

    public Group2 getBroadcast() {
        return realmGet$broadcast();
    }

    public void setBroadcast(Group2 broadcast) {
        realmSet$broadcast(broadcast);
    }

    /**
     * The realmGet$/realmSet$ pairs below are the only code that reads or writes the fields
     * directly; the public getters, the setters and the Parcel code all call them.
     */
    public String realmGet$uid() {
        return uid;
    }

    public void realmSet$uid(String uid) {
        this.uid = uid;
    }

    public String realmGet$userName() {
        return userName;
    }

    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    public String realmGet$photo() {
        return photo;
    }

    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    public String realmGet$thumbImg() {
        return thumbImg;
    }

    public void realmSet$thumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String realmGet$userLocalPhoto() {
        return userLocalPhoto;
    }

    public void realmSet$userLocalPhoto(String userLocalPhoto) {
        this.userLocalPhoto = userLocalPhoto;
    }

    public String realmGet$status() {
        return status;
    }

    public void realmSet$status(String status) {
        this.status = status;
    }

    public String realmGet$appVer() {
        return appVer;
    }

    public void realmSet$appVer(String appVer) {
        this.appVer = appVer;
    }

    public boolean realmGet$isGroupBool() {
        return isGroupBool;
    }

    public void realmSet$isGroupBool(boolean isGroupBool) {
        this.isGroupBool = isGroupBool;
    }

    public boolean realmGet$isBroadcastBool() {
        return isBroadcastBool;
    }

    public void realmSet$isBroadcastBool(boolean isBroadcastBool) {
        this.isBroadcastBool = isBroadcastBool;
    }

    public boolean realmGet$isBlocked() {
        return isBlocked;
    }

    public void realmSet$isBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean realmGet$isStoredInContacts() {
        return isStoredInContacts;
    }

    public void realmSet$isStoredInContacts(boolean isStoredInContacts) {
        this.isStoredInContacts = isStoredInContacts;
    }

    public Group3 realmGet$group() {
        return group;
    }

    public void realmSet$group(Group3 group) {
        this.group = group;
    }

    public Group2 realmGet$broadcast() {
        return broadcast;
    }

    public void realmSet$broadcast(Group2 broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel writes in the same sequence the Parcel constructor reads: eight strings,
        // then the four flags as bytes.
        dest.writeString(realmGet$uid());
        dest.writeString(realmGet$userName());
        dest.writeString(realmGet$phone());
        dest.writeString(realmGet$photo());
        dest.writeString(realmGet$thumbImg());
        dest.writeString(realmGet$userLocalPhoto());
        dest.writeString(realmGet$status());
        dest.writeString(realmGet$appVer());
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (realmGet$isGroupBool() ? 1 : 0));
        dest.writeByte((byte) (realmGet$isBroadcastBool() ? 1 : 0));
        dest.writeByte((byte) (realmGet$isBlocked() ? 1 : 0));
        dest.writeByte((byte) (realmGet$isStoredInContacts() ? 1 : 0));
    }
}
