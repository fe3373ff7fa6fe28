/*
 * Stores one keyed setting with a string value and an integer priority as a Realm object. Because
 * the key is the primary key, Realm keeps at most one Setting per key. Values are set only through
 * the constructor and read through getters that call the realmGet$ accessors.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obrador_masolo_model_realms_SettingRealmProxyInterface;

public class Setting extends RealmObject implements com_obrador_masolo_model_realms_SettingRealmProxyInterface{
    @PrimaryKey
    private String key;
    private String value;
    /**
     * Carried as given; nothing here orders or bounds it.
     */
    private int priority;

    public Setting() {
    }

    public Setting(String key, String val, int priority) {
        realmSet$key(key);
        realmSet$value(val);
        realmSet$priority(priority);
    }

    public String getKey() {
        return realmGet$key();
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$value(String val) {
        this.value = val;
    }

    @Override
    public String realmGet$value() {
        return this.value;
    }

    @Override
    public void realmSet$priority(int p) {
        this.priority = p;
    }

    @Override
    public int realmGet$priority() {
        return this.priority;
    }

    public String getValue() {
        return realmGet$value();
    }

    public int getPriority() {
        return realmGet$priority();
    }
}
