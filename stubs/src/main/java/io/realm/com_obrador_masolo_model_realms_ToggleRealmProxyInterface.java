// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_ToggleRealmProxyInterface (accessor interface of
// model Toggle), declaring the accessors the model overrides.
package io.realm;

public interface com_obrador_masolo_model_realms_ToggleRealmProxyInterface {
    String realmGet$key();
    void realmSet$key(String value);
    String realmGet$value();
    void realmSet$value(String value);
    boolean realmGet$enabled();
    void realmSet$enabled(boolean value);
}
