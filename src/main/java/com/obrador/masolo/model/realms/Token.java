/*
 * Wraps one string value as a stored, Parcelable token. Equality and hashCode both depend only on
 * that value, null included, so tokens behave consistently in hash-based collections. Parceling
 * writes and reads just that one string.
 */
package com.obrador.masolo.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * Token model class
 */
public class Token extends RealmObject implements Parcelable {
    private String value;

    /**
     * The value may be null, and equals and hashCode both handle that case.
     */
    public Token(String value) {
        realmSet$value(value);
    }

    public Token() {
    }

    /**
     * For Parcelable
     * @param in the incoming parcel
     */
    protected Token(Parcel in) {
        // Reads the single string that writeToParcel writes, so the two must stay in step.
        realmSet$value(in.readString());
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }
    };

    /**
     * Compares Token values if they are the same
     */
    @Override
    public boolean equals(Object obj) {
        // Tokens are equal when their values match, including when both are null.
        if(obj instanceof Token){
            Token token = (Token) obj;
            String mine = realmGet$value();
            String other = token.getValue();
            return mine == null ? other == null : mine.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        String v = realmGet$value();
        // A null value hashes to 0, matching equals treating two null values as equal, so equal
        // tokens always share a hash.
        return v == null ? 0 : v.hashCode();
    }

    public String realmGet$value() {
        return value;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }

    public String getValue(){
        return realmGet$value();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the value, which is the whole state of a token.
        dest.writeString(realmGet$value());
    }
}
