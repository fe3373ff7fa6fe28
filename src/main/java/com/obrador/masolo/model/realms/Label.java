/*
 * Stores one string label whose value is its primary key, so each stored label value is distinct.
 */
package com.obrador.masolo.model.realms;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Label extends RealmObject {

    @PrimaryKey
    private String value;

    public Label() {
    }

    public Label(String value) {
        realmSet$value(value);
    }

    public void realmSet$value(String value) {
        this.value = value;
    }

    public String realmGet$value() {
        return value;
    }
}
