package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.y1_2;

/**
 * Realm entity pairing a key and value with an enabled flag.
 */
public class Toggle extends RealmObject implements y1_2 {
    private String key;
    private String value;
    private boolean enabled;

    public Toggle() {
    }

    /**
     * The first argument becomes the key read back by getKey.
     */
    public Toggle(String fp, String val, boolean enabled) {
        c(fp);
        y(val);
        r1(enabled);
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
    public void r1(boolean val) {
        this.enabled = val;
    }

    /**
     * Only accessor for the enabled flag; no public getter wraps it.
     */
    @Override
    public boolean M1() {
        return this.enabled;
    }

    public String getValue() {
        return D();
    }

}
