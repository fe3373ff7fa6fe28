// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_ChatRealmProxyInterface (accessor interface of
// model Chat), declaring the accessors the model overrides.
package io.realm;

@SuppressWarnings("rawtypes")
public interface com_obrador_masolo_model_realms_ChatRealmProxyInterface {
    RealmList realmGet$messages();
    void realmSet$messages(RealmList value);
    void realmSet$chatId(String value);
    void realmSet$firstUnreadMessageId(String value);
}
