/*
 * Stores a named chat group and its member tokens as a Realm object that can also travel between
 * Android components as a Parcel. Constructors and public getters go through the
 * realmGet$/realmSet$ accessors of the Realm proxy interface rather than the fields. The Parcel
 * constructor reads back exactly what writeToParcel wrote, in the same order: the name, then the
 * typed member list.
 */
package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_obrador_masolo_model_realms_ChatGroupRealmProxyInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatGroup extends RealmObject implements Parcelable, com_obrador_masolo_model_realms_ChatGroupRealmProxyInterface {

    private String name;
    private RealmList<Token> members;

    public ChatGroup() {
    }

    /**
     * Builds a lookup keyed by each member's token value, with every value true. Members with the
     * same token value collapse into one key, so tokens "a", "b", "a" give a map of size two.
     */
    public HashMap<String, Boolean> getMemberMap() {
        HashMap<String, Boolean> toks = new HashMap<String, Boolean>();
        for (Token member : (RealmList<Token>) realmGet$members())
            toks.put(member.getValue(), true);
        return toks;
    }


    /**
     * Copies the caller's list into a fresh RealmList, so later changes to the ArrayList do not
     * reach the group.
     */
    public ChatGroup(String name, ArrayList<Token> members) {
        realmSet$name(name);
        realmSet$members(new RealmList());
        realmGet$members().addAll(members);
    }

    protected ChatGroup(Parcel in) {
        realmSet$name(in.readString());
        realmSet$members(new RealmList());
        realmGet$members().addAll(in.createTypedArrayList(Token.CREATOR));
    }

    public String getName() {
        return realmGet$name();
    }

    public RealmList<Token> getMembers() {
        return realmGet$members();
    }

    @Override
    public void realmSet$name(String name) {
       this.name = name;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$members() {
        return members;
    }

    @Override
    public void realmSet$members(RealmList members) {
        this.members = members;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(realmGet$name());
        dest.writeTypedList(realmGet$members());
    }

    public static final Creator<ChatGroup> CREATOR = new Creator<ChatGroup>() {
        @Override
        public ChatGroup createFromParcel(Parcel in) {
            return new ChatGroup(in);
        }

        @Override
        public ChatGroup[] newArray(int size) {
            return new ChatGroup[size];
        }
    };
}
