/*
 * Stores an account as a Realm object that pairs a uid with a phone string. The two-argument
 * constructor and getUid go through the realmGet$/realmSet$ accessors from the implemented proxy
 * interface. Phone has no plain getter, only realmGet$phone.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.com_obrador_masolo_model_realms_AccountRealmProxyInterface;

public class Account extends RealmObject implements com_obrador_masolo_model_realms_AccountRealmProxyInterface{

    private String uid; public String getUid() {
        return realmGet$uid();
    }

    public Account(String uid, String phone) {
        realmSet$uid(uid);
        realmSet$phone(phone);
    }
    public Account() {
        //default constructor
    }

    public String realmGet$phone() {
        return phone;
    }

    public String realmGet$uid() {
        return uid;
    }

    public void realmSet$phone(String str) {
        this.phone = str;
    }

    public void realmSet$uid(String str) {
        this.uid = str;
    }

    private String phone;
}
