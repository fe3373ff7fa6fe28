package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.w1_2;

/**
 * Realm entity holding a string key, string value and integer priority.
 */
public class Setting extends RealmObject implements w1_2{
    private String key;
    private String value;
    private int priority;

    public Setting() {
    }

    /**
     * Values go through the interface setters, the same path the getters read back from.
     */
    public Setting(String key, String val, int priority) {
        c(key);
        y(val);
        c0(priority);
    }

    public String getKey() {
        return d();
    }

    @Override
    public void c(String key) {
        this.key = key;
    }

    @Override
    public String d() {
        return key;
    }

    @Override
    public void y(String val) {
        this.value = val;
    }

    @Override
    public String D() {
        return this.value;
    }

    @Override
    public void c0(int p) {
        this.priority = p;
    }

    @Override
    public int q0() {
        return this.priority;
    }

    public String getValue() {
        return D();
    }

    /**
     * Returns the stored priority unchanged; no range is enforced here.
     */
    public int getPriority() {
        return q0();
    }
}
