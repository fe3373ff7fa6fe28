// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_ChatGroupRealmProxyInterface (accessor interface of
// model ChatGroup), declaring the accessors the model overrides.
package io.realm;

@SuppressWarnings("rawtypes")
public interface com_obrador_masolo_model_realms_ChatGroupRealmProxyInterface {
    String realmGet$name();
    void realmSet$name(String value);
    RealmList realmGet$members();
    void realmSet$members(RealmList value);
}
