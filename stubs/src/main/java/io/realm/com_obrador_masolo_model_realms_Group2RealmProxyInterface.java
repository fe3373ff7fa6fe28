// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_Group2RealmProxyInterface (accessor interface of
// model Group2), declaring the accessors the model overrides.
package io.realm;

@SuppressWarnings("rawtypes")
public interface com_obrador_masolo_model_realms_Group2RealmProxyInterface {
    String realmGet$title();
    void realmSet$title(String value);
    String realmGet$threadId();
    void realmSet$threadId(String value);
    RealmList realmGet$users();
    void realmSet$users(RealmList value);
    long realmGet$timestamp();
    void realmSet$timestamp(long value);
}
