/*
 * Stores one keyed on/off flag with a string value as a Realm object, using a primary key so Realm
 * keeps one Toggle per key. The constructor sets the fields. key and value have getters, while
 * enabled is read only through realmGet$enabled.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obrador_masolo_model_realms_ToggleRealmProxyInterface;

public class Toggle extends RealmObject implements com_obrador_masolo_model_realms_ToggleRealmProxyInterface {
    @PrimaryKey
    private String key;
    private String value;
    /**
     * False on the no-arg constructor path, since Java defaults booleans to false.
     */
    private boolean enabled;

    public Toggle() {
    }

    public Toggle(String key, String val, boolean enabled) {
        realmSet$key(key);
        realmSet$value(val);
        realmSet$enabled(enabled);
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
    public void realmSet$enabled(boolean val) {
        this.enabled = val;
    }

    @Override
    public boolean realmGet$enabled() {
        return this.enabled;
    }

    public String getValue() {
        return realmGet$value();
    }

}
