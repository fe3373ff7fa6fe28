// Stand-in for the Realm annotation processor's generated io.realm.com_obrador_masolo_model_realms_AccountRealmProxyInterface (accessor interface of
// model Account), declaring the accessors the model overrides.
package io.realm;

public interface com_obrador_masolo_model_realms_AccountRealmProxyInterface {
}
