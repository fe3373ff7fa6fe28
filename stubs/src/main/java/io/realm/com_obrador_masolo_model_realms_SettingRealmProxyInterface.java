// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_SettingRealmProxyInterface (accessor interface of
// model Setting), declaring the accessors the model overrides.
package io.realm;

public interface com_obrador_masolo_model_realms_SettingRealmProxyInterface {
    String realmGet$key();
    void realmSet$key(String value);
    String realmGet$value();
    void realmSet$value(String value);
    int realmGet$priority();
    void realmSet$priority(int value);
}
